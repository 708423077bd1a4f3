/*
 * A settings card with a radio row for each BLE mode and a text field for the auto-sync interval.
 * Mode clicks and Close only call back to the caller, while the interval goes straight to
 * GlobalTaskQueueManager.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valralia.designsystem.buttons.AppButton
import com.valralia.designsystem.text.AppText

/**
 * The BLE mode, the current one marked, and the auto-sync interval in seconds.
 */
@Composable
fun TaskQueueSettings(
    currentBLE: BLEType?,
    onCloseSettings: () -> Unit,
    onSetServerMode: () -> Unit,
    onSetClientMode: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppText("Settings", style = MaterialTheme.typography.titleLarge)
            // Each row pairs a mode with its label and callback; the whole row is the click
            // target, and the mark follows currentBLE, not any local state.
            listOf(Triple(BLEType.SERVER, "Server", onSetServerMode), Triple(BLEType.CLIENT, "Client", onSetClientMode))
                .forEach { (type, label, onClick) ->
                    Row(
                        Modifier.fillMaxWidth().selectable(selected = currentBLE == type, onClick = onClick),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so clicks go only through the row's selectable.
                        RadioButton(selected = currentBLE == type, onClick = null)
                        AppText(label)
                    }
                }
            // Read from GlobalTaskQueueManager when the panel enters composition; because the
            // panel is composed only while it is shown, each opening reads it again.
            var time by remember { mutableStateOf(GlobalTaskQueueManager.getTime()) }
            // Every keystroke sends the raw text to setSyncTime, partial or blank input included;
            // the field shows what was typed, not a value read back.
            OutlinedTextField(
                value = time,
                onValueChange = {
                    time = it
                    GlobalTaskQueueManager.setSyncTime(it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Auto-sync interval (seconds, 0 or blank: off)") },
                singleLine = true,
            )
            // Close only calls back; the caller decides whether the panel goes away.
            AppButton(text = "Close", modifier = Modifier.fillMaxWidth(), onClick = onCloseSettings)
        }
    }
}
