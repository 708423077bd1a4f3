/*
 * Draws the task queue page as one column: messages, a progress bar, the sync buttons, then the
 * task list, which takes the remaining height. It reads the view model's state, notices and busy
 * counters, and shows each task in a full-width Card through TaskStatusItem.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.valralia.dynamic.manager.api.NotificationManagerImpl
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import java.util.AbstractMap.SimpleEntry
import org.koin.mp.KoinPlatform

class TaskQueueScreen : Screen {

    @Composable
    override fun Content() {
        // rememberScreenModel keeps one view model for this screen across recompositions.
        val viewModel = rememberScreenModel { TaskQueueViewModel() }
        // Any state change recomposes the composables below that read state.
        val state = viewModel.container.stateFlow.collectAsState()
        Column(Modifier.fillMaxSize()) {
            // Messages of the view model and of the NotificationManager, and progress while busy.
            val notificationManager = remember { KoinPlatform.getKoin().get<NotificationManagerImpl>() }
            // Each holder keeps only its latest message, so at most two lines show: errors in the
            // theme's error color, successes in a fixed color.
            listOf(viewModel.notices, notificationManager).forEach { notices ->
                notices.notice.collectAsState().value?.let {
                    Text(
                        it.text,
                        Modifier.padding(horizontal = 8.dp),
                        color = if (it.error) MaterialTheme.colorScheme.error else Color(0xFF2E7D32),
                    )
                }
            }
            // Progress shows while setStatus(true) is in effect or any launchOperation is running,
            // since operations counts the running ones.
            if (viewModel.loading.collectAsState().value || viewModel.operations.collectAsState().value > 0) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // A new content object is built on each recomposition; it keeps no state of its own.
            Box { TaskQueueSyncContent(viewModel, state)(this) }
            // weight(1f) gives the list all the height left in the column, so it scrolls inside
            // that space instead of running past the window.
            Box(Modifier.weight(1f)) { TaskQueueListContent(state, viewModel, this@TaskQueueScreen)(this) }
        }
    }

    /** The label and value rows that show a task: its own fields, then one row per parameter. */
    fun toList(task: TaskLocalUI): List<Map.Entry<String, String>> = (
        listOf(
            "Name" to task.name,
            "Status" to task.taskStatus,
            "Created" to task.taskCreateDateTime.orEmpty(),
            "Received" to task.taskReceiveDateTime.orEmpty(),
            "User" to task.usersGuid.orEmpty(),
            "Tenant" to task.tenantsGuid.orEmpty(),
        ) + task.parameters.map { (it.label ?: it.key) to it.value }
        ).map { SimpleEntry(it.first, it.second) }

    @Composable
    fun TaskStatusItem(task: TaskLocalUI, onDeleteTask: () -> Unit, onRetryTask: () -> Unit) {
        Card(Modifier.fillMaxWidth()) {
            // Hands this screen, the task and both callbacks to TaskStatusItemContent, whose
            // invoke fills the card.
            with(TaskStatusItemContent(this@TaskQueueScreen, task, onDeleteTask, onRetryTask)) { invoke() }
        }
    }
}
