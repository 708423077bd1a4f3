/*
 * Wraps Material 3 Text so callers can set weight and style with the app's defaults.
 */
package com.valralia.designsystem.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    style: TextStyle = LocalTextStyle.current,
) {
    // A null fontWeight leaves the weight from style in place, and style defaults to the
    // surrounding LocalTextStyle.
    Text(text = text, modifier = modifier, fontWeight = fontWeight, style = style)
}
