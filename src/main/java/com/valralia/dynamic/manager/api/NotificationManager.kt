package com.valralia.dynamic.manager.api

import com.valralia.core.architecture.Notices

interface NotificationManager {
    fun success(message: String)
    fun error(message: String)
}

/**
 * Keeps the latest message for the screen to show.
 */
class NotificationManagerImpl : Notices(), NotificationManager
