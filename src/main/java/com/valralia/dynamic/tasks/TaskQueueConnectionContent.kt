/*
 * Shows a task queue's connection screen: on entering composition it asks the view model to
 * auto-start, then watches the server's connection state, showing the state's status text while
 * connected and otherwise a full-width button that starts the server.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.valralia.designsystem.buttons.AppButton

@Composable
fun TaskQueueConnectionContent(
    viewModel: TaskQueueViewModel,
    state: State<TaskQueueState>,
) {
    // Keyed on Unit, so autoStart runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.autoStart()
    }

    val isConnected by viewModel.server.isConnected().collectAsState()
    if (isConnected) {
        Text(text = state.value.status)
    } else {
        AppButton(
            text = "Receive(Server)",
            modifier = Modifier.fillMaxWidth(),
            onClick = { viewModel.server.start() },
        )
    }
}
