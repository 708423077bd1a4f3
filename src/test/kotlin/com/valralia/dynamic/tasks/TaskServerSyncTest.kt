/*
 * Tests the view model's manual sync against TaskServer: sending pending tasks, failing and
 * retrying while the server is down, and fetching cache files per key into the program's data
 * folder. The server is nullable so a test can start it late, after a failed send, and teardown
 * stops whatever was started.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.architecture.Notice
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.manager.api.NotificationManagerImpl
import java.io.File
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import taskserver.TaskServer

class TaskServerSyncTest {
    private val port = freePort()
    private val serverCache = Files.createTempDirectory("server-cache").toFile()
    private var server: TaskServer? = null

    @After
    fun stop() {
        server?.stop()
        stopKoin()
    }

    private fun statuses() = koinGet<TaskDBRepository>().loadTasks().map { it.taskStatus }

    @Test
    fun `sync sends each pending task until all succeed, then says Completed`() {
        server = TaskServer(port, serverCache)
        startProgramKoin(taskServerPort = port)
        val repository = koinGet<TaskDBRepository>()
        repository.insert("one", "type", listOf())
        // A RECEIVED task with null user, tenant and dates is sent as well, so two reach the
        // server.
        repository.insertFrom("two", "type", null, null, null, null, listOf())
        val viewModel = TaskQueueViewModel()
        // Waits until the loaded tasks make sync available.
        eventually { viewModel.state.syncEnabled }

        viewModel.syncTasks()
        eventually { koinGet<NotificationManagerImpl>().notice.value == Notice("Completed", error = false) }
        assertEquals(listOf("SUCCESS", "SUCCESS"), statuses())
        assertEquals(2, server!!.tasks.size)
    }

    @Test
    fun `a task that can't reach the server fails with an error, and retry sends it`() {
        // No server listens on this port yet, so the send fails.
        startProgramKoin(taskServerPort = port)
        koinGet<TaskDBRepository>().insert("one", "type", listOf())
        val viewModel = TaskQueueViewModel()
        eventually { viewModel.state.syncEnabled }

        viewModel.syncTasks()
        eventually { viewModel.state.tasks.singleOrNull()?.taskStatus == "FAILED" }
        assertTrue(koinGet<NotificationManagerImpl>().notice.value!!.error)

        // Started on the same port the program was given, so retry reaches it.
        server = TaskServer(port, serverCache)
        viewModel.retry(viewModel.state.tasks.single())
        eventually { statuses() == listOf("SUCCESS") }
        assertEquals(1, server!!.tasks.size)
    }

    @Test
    fun `data and metadata are stored per key, and a key the server lacks shows an error`() {
        server = TaskServer(port, serverCache)
        // TENANTS is left out, so fetching metadata hits a 404 for that key.
        listOf("DATA", "TASK_TYPES", "USERS").forEach { File(serverCache, it).writeText("content of $it") }
        // startProgramKoin returns the data folder, and fetched files land in its cache subfolder.
        val cache = File(startProgramKoin(taskServerPort = port), "cache")
        val viewModel = TaskQueueViewModel()

        viewModel.syncData()
        eventually { File(cache, "DATA").isFile }
        assertFalse(File(cache, "USERS").exists())

        viewModel.syncMetaData()
        eventually { viewModel.notices.notice.value?.error == true }
        // USERS is stored despite the TENANTS error, so each key is fetched and saved on its own.
        assertEquals("content of USERS", File(cache, "USERS").readText())
        assertFalse(File(cache, "TENANTS").exists())

        File(serverCache, "TENANTS").writeText("content of TENANTS")
        koinGet<TaskDBRepository>().insert("one", "type", listOf())
        viewModel.load()
        eventually { viewModel.state.syncEnabled }
        // With all = true, syncing tasks also fetches metadata, now including TENANTS.
        viewModel.syncTasks(all = true)
        eventually { File(cache, "TENANTS").isFile }
    }
}
