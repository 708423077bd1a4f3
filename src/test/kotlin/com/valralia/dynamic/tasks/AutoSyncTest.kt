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
    private val server = TaskServer(port, Files.createTempDirectory("server-cache").toFile())

    @After
    fun stop() {
        GlobalTaskQueueManager.setSyncTime("0")
        server.stop()
        stopKoin()
    }

    @Test
    fun `with an interval set, a pending task reaches the server without the screen`() {
        startProgramKoin(taskServerPort = port)
        val repository = koinGet<TaskDBRepository>()
        repository.insert("one", "type", listOf())
        GlobalTaskQueueManager.setSyncTime("1")
        eventually { repository.loadTasks().single().taskStatus == "SUCCESS" }
        assertEquals(1, server.tasks.size)

        repository.insert("two", "type", listOf())
        eventually { repository.loadTasks().last().taskStatus == "SUCCESS" }
        assertEquals(2, server.tasks.size)
    }
}
