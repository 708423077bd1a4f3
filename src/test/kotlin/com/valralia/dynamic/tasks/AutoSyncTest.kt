/*
 * Checks that the timed background sync sends pending tasks to a TaskServer with no screen
 * involved. Koin points at the server's port, tasks enter through the repository,
 * GlobalTaskQueueManager.setSyncTime switches the timer, and eventually polls the stored statuses.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.domain.repository.TaskDBRepository
import java.nio.file.Files
import kotlin.test.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import taskserver.TaskServer

class AutoSyncTest {
    private val port = freePort()
    private val serverCache = Files.createTempDirectory("server-cache").toFile()
    private var server = TaskServer(port, serverCache)

    @After
    fun stop() {
        // The manager's timer outlives the test, so it is switched off before the server and Koin
        // go.
        GlobalTaskQueueManager.setSyncTime("0")
        server.stop()
        stopKoin()
    }

    @Test
    fun `with an interval set, a pending task reaches the server without the screen`() {
        startProgramKoin(taskServerPort = port)
        val repository = koinGet<TaskDBRepository>()
        GlobalTaskQueueManager.setSyncTime("1.5") // not whole seconds: off, so "1" below turns it on
        repository.insert("one", "type", listOf())
        GlobalTaskQueueManager.setSyncTime("1")
        eventually { repository.loadTasks().single().taskStatus == "SUCCESS" }
        assertEquals(1, server.tasks.size)

        repository.insert("two", "type", listOf())
        eventually { repository.loadTasks().last().taskStatus == "SUCCESS" }
        assertEquals(2, server.tasks.size)

        // Off and on again while the loop waits keeps one loop, which a failure then stops.
        Thread.sleep(500)
        server.stop()
        GlobalTaskQueueManager.setSyncTime("0")
        GlobalTaskQueueManager.setSyncTime("1")
        repository.insert("three", "type", listOf())
        // With the server stopped the send fails, and that failure ends the loop.
        eventually { repository.loadTasks().last().taskStatus == "FAILED" }
        server = TaskServer(port, serverCache)
        repository.insert("four", "type", listOf())
        // 2.5 s spans two 1-second intervals, so a running loop would have sent task four; CREATED
        // shows that none runs.
        Thread.sleep(2500)
        assertEquals("CREATED", repository.loadTasks().last().taskStatus)

        // A new off-to-on switch starts a loop again.
        GlobalTaskQueueManager.setSyncTime("0")
        GlobalTaskQueueManager.setSyncTime("1")
        eventually { repository.loadTasks().last().taskStatus == "SUCCESS" }
    }
}
