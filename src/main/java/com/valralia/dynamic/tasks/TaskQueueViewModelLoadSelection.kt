package com.valralia.dynamic.tasks

import com.valralia.core.models.toRight
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Applies [index] to `state.currentStatus.selected`, then loads the tasks for the
 * effective selection. Picking "All" (item 0) while it is not yet selected narrows the
 * selection to just "All"; otherwise item 0 is dropped from the selection. If that
 * leaves nothing, the previous selection is kept. A selection of just "All" loads the
 * local task queue; any other selection filters the task database by the chosen statuses.
 */
internal suspend fun SimpleSyntax<TaskQueueState, TaskQueueEvent>.loadSelection(
    index: List<Int>,
    viewModel: TaskQueueViewModel,
    completed: () -> Unit,
) {
    // Example: with [1] selected, index [1, 0] gives [0]; with [0] selected, index [0, 2] gives
    // [2].
    val selectAll = index.contains(0) && !state.currentStatus.selected.contains(0)
    // Falling back to the previous selection keeps it from becoming empty.
    val selected = (if (selectAll) listOf(0) else index - 0).ifEmpty { state.currentStatus.selected }

    // The selection is stored before loading starts, so it stays even if the load fails.
    reduce {
        state.copy(
            currentStatus = state.currentStatus.copy(selected = selected)
        )
    }

    if (selected.size == 1 && selected.contains(0)) {
        viewModel.launchOperation(
            { viewModel.loadLocalTaskQueueUseCase.invoke(this, LoadLocalTaskQueueUseCase.Params()) },
            success = { tasks ->
                with(viewModel) { this@loadSelection.reduceLocal { state.copy(tasks = tasks) } }
                completed()
            }
        )
    } else {
        // Selected positions index into state.statuses; each name must match a TaskStatusEnum
        // constant or valueOf throws.
        val status = state.statuses.filterIndexed { statusIndex, _ -> selected.contains(statusIndex) }.map { it.name }
            .map { TaskStatusEnum.valueOf(it) }
        viewModel.launchOperation(
            { viewModel.taskDBRepository.filterBy(status).toRight() },
            success = { list ->
                with(viewModel) { this@loadSelection.reduceLocal { state.copy(tasks = list) } }
                completed()
            }
        )
    }
}
