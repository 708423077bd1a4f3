/*
 * Helpers every test uses: free ports, Koin on the program module, Koin lookup and polling.
 */
package com.valralia.dynamic.tasks

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import org.koin.core.context.startKoin
import org.koin.mp.KoinPlatform

/**
 * Port 0 lets the system choose; the socket is closed at once so the port is free to bind.
 */
fun freePort() = ServerSocket(0).use { it.localPort }

/** Starts Koin on the program's own module with a new data folder, and returns that folder. */
fun startProgramKoin(taskServerPort: Int = freePort(), blePort: Int = freePort()): File {
    val dataDir = Files.createTempDirectory("tasks").toFile()
    startKoin { modules(taskQueueModule(dataDir, "http://localhost:$taskServerPort", blePort)) }
    return dataDir
}

inline fun <reified T : Any> koinGet(): T = KoinPlatform.getKoin().get()

/**
 * Polls every 50 ms and throws IllegalStateException after 10 s.
 */
fun eventually(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        check(System.currentTimeMillis() < end) { "not reached in 10 s" }
        Thread.sleep(50)
    }
}
