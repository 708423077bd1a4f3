/*
 * Pinned at the top of the task list, it offers settings and test-task buttons, then shows the
 * part for the current BLE mode: the connection content for server, a status line and send button
 * for client, or a prompt when no mode is chosen.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valralia.designsystem.buttons.AppButton
import com.valralia.designsystem.buttons.AppOutlineButton

/**
 * The BLE part for the chosen mode, with buttons that open the settings and create test tasks.
 */
@Composable
fun TaskQueueStatusHeader(viewModel: TaskQueueViewModel, state: State<TaskQueueState>) {
    // The opaque background stops list items from showing through while they scroll under this
    // sticky header.
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppOutlineButton(text = "Settings", onClick = { viewModel.settingsVisibility(true) })
            AppOutlineButton(text = "Create test tasks", onClick = viewModel::create)
        }
        when (state.value.currentBLE) {
            BLEType.SERVER -> TaskQueueConnectionContent(viewModel, state)
            BLEType.CLIENT -> {
                // Keyed on Unit, so autoStart runs once each time the client branch enters
                // composition; switching to server and back runs it again.
                LaunchedEffect(Unit) { viewModel.autoStart() }
                Text(text = state.value.status)
                AppButton(text = "Send(Client)", modifier = Modifier.fillMaxWidth(), onClick = viewModel::sentByBLE)
            }
            null -> Text(text = "Choose Server or Client in the settings")
        }
    }
}
