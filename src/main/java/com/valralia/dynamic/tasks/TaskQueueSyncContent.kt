/*
 * Renders the task queue page as a vertical stack of four full-width buttons, each forwarding its
 * click to a TaskQueueViewModel sync call. The State is read during composition, so a change to
 * syncEnabled recomposes this content and enables or disables the last two buttons together.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valralia.designsystem.buttons.AppButton

/**
 * Page content of the task queue screen: a column of buttons that start the sync jobs.
 */
internal class TaskQueueSyncContent(
    private val viewModel: TaskQueueViewModel,
    private val state: State<TaskQueueState>
) {

    /**
     * Declared as operator invoke so the owner can call the instance like a composable function.
     */
    @Composable
    operator fun invoke(pageContainer: BoxScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Data and metadata sync stay clickable whatever syncEnabled holds, since neither
            // button passes enabled.
            AppButton(
                text = "Sync Data",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                onClick = viewModel::syncData
            )

            AppButton(
                text = "Sync Metadata",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                onClick = viewModel::syncMetaData
            )

            // Calls syncTasks with no argument, relying on its default parameter.
            AppButton(
                text = "Sync Tasks",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                onClick = {
                    viewModel.syncTasks()
                },
                enabled = state.value.syncEnabled
            )

            // Same call as Sync Tasks but passing true, under the same syncEnabled gate.
            AppButton(
                text = "Sync ALL",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                onClick = {
                    viewModel.syncTasks(true)
                },
                enabled = state.value.syncEnabled
            )
        }
    }

}
