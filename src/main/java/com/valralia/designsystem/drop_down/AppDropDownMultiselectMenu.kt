package com.valralia.designsystem.drop_down

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

interface DropDownItem {
    val name: String
}

/**
 * The positions in the list of possible values that are ticked.
 */
data class DropDownMultiSelectState(val selected: List<Int>)

/**
 * A button showing [label] and the ticked values; it opens a menu where each click hands [onChange]
 * the selection with that position toggled: removed when ticked, else appended.
 */
@Composable
fun AppDropDownMultiselectMenu(
    modifier: Modifier,
    currentValue: DropDownMultiSelectState,
    possibleValues: List<DropDownItem>,
    label: String,
    onChange: (List<Int>) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            Text("$label: " + currentValue.selected.joinToString { possibleValues[it].name })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            possibleValues.forEachIndexed { index, item ->
                val ticked = index in currentValue.selected
                DropdownMenuItem(
                    text = { Text(item.name) },
                    leadingIcon = { Checkbox(checked = ticked, onCheckedChange = null) },
                    onClick = { onChange(if (ticked) currentValue.selected - index else currentValue.selected + index) },
                )
            }
        }
    }
}
