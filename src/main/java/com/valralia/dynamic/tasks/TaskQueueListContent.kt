/*
 * Renders the task queue page from the current TaskQueueState and forwards every user action to
 * the view model. The lazy column holds a pinned status header, a status filter whose selection
 * triggers a reload, and one row per task that the screen draws. Each row's delete and retry
 * callbacks capture that row's task. The settings panel appears only while showSettings is true.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valralia.designsystem.drop_down.AppDropDownMultiselectMenu

// Page content of the task queue: status header, status filter, task list and the optional settings panel
class TaskQueueListContent(
	private val state: State<TaskQueueState>,
	private val viewModel: TaskQueueViewModel,
	private val screen: TaskQueueScreen
) {
	@Composable
	operator fun invoke(pageContainer: BoxScope) {
		LazyColumn(
			modifier = Modifier.padding(8.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp),
			content = {
				stickyHeader {
					TaskQueueStatusHeader(viewModel, state)
				}
				item {
					// Picking a status does not change currentStatus here; it calls load, and the
					// menu changes only when new state arrives.
					AppDropDownMultiselectMenu(
						modifier = Modifier,
						currentValue = state.value.currentStatus,
						possibleValues = state.value.statuses,
						label = "Status",
						onChange = {
							viewModel.load(it)
						}
					)
				}
				items(items = state.value.tasks) { task ->
					screen.TaskStatusItem(
						task,
						onDeleteTask = {
							viewModel.delete(task = task)
						},
						onRetryTask = {
							viewModel.retry(task = task)
						}
					)
				}
			}
		)

		// The panel closes only through settingsVisibility(false), which is expected to clear
		// showSettings in later state.
		if (state.value.showSettings) {
			TaskQueueSettings(
				currentBLE = state.value.currentBLE,
				onCloseSettings = {
					viewModel.settingsVisibility(visible = false)
				},
				onSetServerMode = {
					viewModel.setBLEType(type = BLEType.SERVER)
				},
				onSetClientMode = {
					viewModel.setBLEType(type = BLEType.CLIENT)
				}

			)
		}
	}
}
