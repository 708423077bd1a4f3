package com.valralia.dynamic.domain.repository

import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum

/**
 * The local task queue. Tasks come back in the order they were inserted.
 */
interface TaskDBRepository {
    fun loadTasks(): List<TaskLocalUI>

    /** Stores a new task with status CREATED and the current time as its creation time. */
    fun insert(name: String, taskTypeGuid: String, parameters: List<TaskParameterUI>)

    /** Stores a task received from another device, keeping the given fields, with status RECEIVED. */
    fun insertFrom(
        name: String,
        taskTypeGuid: String,
        usersGuid: String?,
        tenantsGuid: String?,
        taskCreateDateTime: String?,
        taskReceiveDateTime: String?,
        parameters: List<TaskParameterUI>,
    )

    fun filterBy(statuses: List<TaskStatusEnum>): List<TaskLocalUI>
    fun sent(guid: String)
    fun success(guid: String)
    fun failure(guid: String)
    fun changeStatus(guid: String, status: TaskStatusEnum)
    fun delete(guid: String)
}
