package com.valralia.dynamic.manager.api

import com.valralia.core.architecture.Notice
import kotlinx.coroutines.flow.MutableStateFlow

interface NotificationManager {
    fun success(message: String)
    fun error(message: String)
}

/**
 * Keeps the latest message for the screen to show.
 */
class NotificationManagerImpl : NotificationManager {
    val notice = MutableStateFlow<Notice?>(null)

    override fun success(message: String) {
        notice.value = Notice(message, error = false)
    }

    override fun error(message: String) {
        notice.value = Notice(message, error = true)
    }
}
