/*
 * Immutable state for a task queue screen. It holds the tasks, the selected status filter and a
 * status message, and derives the filter options and the sync flag from them.
 */
package com.valralia.dynamic.tasks

import com.valralia.designsystem.drop_down.DropDownItem
import com.valralia.designsystem.drop_down.DropDownMultiSelectState
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum

data class TaskQueueState(
    val tasks: List<TaskLocalUI>,
    val currentStatus: DropDownMultiSelectState,
    val status: String,
    val showSettings: Boolean,
    val currentBLE: BLEType? = null,
) {
    /**
     * "All" sits at index 0 and each TaskStatusEnum entry follows in declaration order, so enum
     * entry i is at index i+1.
     */
    val statuses: List<DropDownItem> = listOf(
        object : DropDownItem {
            override val name: String = "All"
        },
    ) + TaskStatusEnum.entries.map {
        object : DropDownItem {
            override val name: String = it.name
        }
    }

    /**
     * Is false for an empty list and true once any task is "CREATED" or "RECEIVED".
     */
    val syncEnabled = tasks.any { it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED" }
    companion object{
        /**
         * Selects index 0, which is "All", and leaves currentBLE null.
         */
        val InitState = TaskQueueState(
            tasks = emptyList(),
            currentStatus = DropDownMultiSelectState(listOf(0)),
            status = "Initializing\u2026",
            showSettings = false,
        )
    }
}
