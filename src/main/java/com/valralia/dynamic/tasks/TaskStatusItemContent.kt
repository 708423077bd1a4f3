/*
 * Renders one task as a vertical list of bold label and value rows, followed by action buttons
 * chosen by the task's status string. The rows come from screen.toList(task), and the two
 * callbacks are passed to the buttons unchanged. The class keeps no state beyond its constructor
 * values, and invoke needs a ColumnScope receiver, so it must be called from inside a Column's
 * content.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valralia.designsystem.buttons.AppOutlineButton
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.task.TaskLocalUI

/**
 * Holds the screen, the task and the delete and retry callbacks used by its composable invoke.
 */
class TaskStatusItemContent(private val screen: TaskQueueScreen,
                            private val task: TaskLocalUI,
                            private val onClickDelete:()-> Unit,
                            private val onClickRetry:()-> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Each entry returned for this task becomes one row, in the order given.
            screen.toList(task).forEach {kv ->
                Row(verticalAlignment = Alignment.CenterVertically)
                {
                    // Weights 0.5 and 1 split the row width one third to the label and two thirds
                    // to the value, so a 300dp row gives 100dp and 200dp.
                    AppText(
                        "${kv.key}: ", modifier = Modifier.weight(0.5f), fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    AppText(
                        kv.value, modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall)
                }
            }
            // Actions offered depend on the task's current status
            when (task.taskStatus){
                "CREATED" -> AppOutlineButton(text = "Delete",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onClickDelete)
                "FAILED" -> {AppOutlineButton(text = "Retry",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onClickRetry)
                    // A FAILED task gets Delete below Retry. Statuses other than these two exact,
                    // case-sensitive strings match no branch and get no buttons.
                    AppOutlineButton(text = "Delete",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onClickDelete)
                }
            }

        }
    }
}
