/*
 * Reads the data folder, server URL and port from the environment with fallbacks, starts Koin,
 * then opens the task queue window.
 */
package com.valralia.dynamic.tasks

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import org.koin.core.context.startKoin

fun main() {
    val dataDir = System.getenv("TASKS_DATA_DIR") ?: (System.getProperty("user.home") + "/.valralia-tasks")
    val taskServerUrl = System.getenv("TASK_SERVER_URL") ?: "http://localhost:8085"
    // A BLE_PORT that isn't a number makes toInt throw before anything starts.
    val blePort = System.getenv("BLE_PORT")?.toInt() ?: 8086
    // Koin starts first, so the screen's KoinPlatform lookups find this module.
    startKoin { modules(taskQueueModule(File(dataDir), taskServerUrl, blePort)) }
    GlobalTaskQueueManager.init()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Task queue") {
            MaterialTheme { Navigator(TaskQueueScreen()) }
        }
    }
}
