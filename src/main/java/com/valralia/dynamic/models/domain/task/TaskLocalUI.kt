/*
 * One row of the local task table; taskStatus holds a TaskStatusEnum name as text, and user,
 * tenant and receive time are null for tasks made by insert.
 */
package com.valralia.dynamic.models.domain.task

import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import kotlinx.serialization.Serializable

@Serializable
data class TaskLocalUI(
    val tasksGuid: String,
    val name: String,
    val taskTypeGuid: String,
    val usersGuid: String?,
    val tenantsGuid: String?,
    val taskCreateDateTime: String?,
    val taskReceiveDateTime: String?,
    val taskStatus: String,
    val parameters: List<TaskParameterUI>,
)
