package com.valralia.core.architecture

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A message for the screen to show; [error] tells a failure from a success.
 */
data class Notice(val text: String, val error: Boolean)

/**
 * Keeps the latest success or error message for the screen to show.
 */
open class Notices {
    val notice = MutableStateFlow<Notice?>(null)

    fun success(message: String) {
        notice.value = Notice(message, error = false)
    }

    fun error(message: String) {
        notice.value = Notice(message, error = true)
    }
}
