/*
 * Builds a fresh add-task request from a stored local task and runs it in the caller's scope,
 * returning the use case's Either of failure or completed task.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import kotlinx.coroutines.CoroutineScope

/**
 * Re-runs an existing task by forwarding its name, taskTypeGuid and
 * parameters to [com.valralia.dynamic.domain.usecase.task.AddTaskUseCase].
 */
internal suspend fun CoroutineScope.retryTask(
    viewModel: TaskQueueViewModel,
    task: TaskLocalUI,
): Either<Failure, CompletedTaskUI> {
    // A retry always passes sync as false, and the use case's Either is returned as is, with no
    // mapping of its failure.
    return viewModel.addTaskUseCase.invoke(
        this, AddTaskUseCase.Params(
            name = task.name,
            taskTypeGuid = task.taskTypeGuid,
            parameters = task.parameters,
            sync = false,
        )
    )
}
