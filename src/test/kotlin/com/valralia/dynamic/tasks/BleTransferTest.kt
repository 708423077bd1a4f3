/*
 * Tests the receiving side of a Bluetooth task transfer, with BleClient talking to the program
 * over loopback on a free port. serverAndClient puts the program in server mode, connects the
 * client and waits for both ends to agree. Each test then sends START, the task body and END, and
 * checks the view model, the repository and the notice.
 */
package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import com.valralia.core.architecture.Notice
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleClientListener
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin

class BleTransferTest {
    private val blePort = freePort()
    private val client = BleClient(blePort)
    /**
     * Written by the client's reader thread in onConnected and read by eventually on the test
     * thread.
     */
    @Volatile private var connected = false

    @After
    fun stop() {
        stopKoin()
    }

    /** A server-mode view model of the program, and a client stand-in connected to it. */
    private fun serverAndClient(): TaskQueueViewModel {
        startProgramKoin(blePort = blePort)
        // Stored before the view model is built, so it comes up in server mode; the next line
        // waits for that.
        koinGet<Settings>().putString(TaskQueueViewModel.BLE_SETTINGS_TYPE, BLEType.SERVER.name)
        val viewModel = TaskQueueViewModel()
        eventually { viewModel.state.currentBLE == BLEType.SERVER }
        viewModel.autoStart()
        client.setListener("test client", object : BleClientListener {
            override fun onScanFound(deviceName: String) {}
            override fun onConnected() { connected = true }
            override fun onDisconnected() {}
            override fun onMessageReceived(senderName: String, message: String) {}
            override fun onError(error: String) {}
        })
        client.startScan()
        // Both ends must see the link before messages go out, or sendMessage has no output and
        // only reports an error.
        eventually { connected && viewModel.state.status == "1 client connected" }
        return viewModel
    }

    @Test
    fun `tasks sent in pieces between start and end are stored as received`() {
        val viewModel = serverAndClient()
        val tasks = listOf("first", "second").map {
            TaskLocalUI("guid-$it", it, "type", "user", "tenant", "2026-01-01", null, "CREATED", listOf(TaskParameterUI("k", it, "t", null)))
        }
        client.sendMessage(TaskQueueViewModel.START)
        // Pieces of 200 characters arrive as separate messages, so only joining everything between
        // START and END gives valid JSON.
        Json.encodeToString(tasks).chunked(200).forEach(client::sendMessage)
        client.sendMessage(TaskQueueViewModel.END)

        eventually { viewModel.state.tasks.size == 2 }
        val stored = koinGet<TaskDBRepository>().loadTasks()
        assertEquals(listOf("first", "second"), stored.map { it.name })
        // Received tasks are stored as RECEIVED whatever status they were sent with.
        assertEquals(listOf("RECEIVED", "RECEIVED"), stored.map { it.taskStatus })
        assertEquals(tasks.map { it.parameters }, stored.map { it.parameters })
        assertEquals(Notice("Received", error = false), viewModel.notices.notice.value)
    }

    @Test
    fun `a malformed body stores nothing and shows an error`() {
        val viewModel = serverAndClient()
        // A task already stored shows that a failed read neither adds nor removes anything.
        koinGet<TaskDBRepository>().insert("local", "type", listOf())
        client.sendMessage(TaskQueueViewModel.START)
        client.sendMessage("[{\"name\": ")
        client.sendMessage(TaskQueueViewModel.END)

        eventually { viewModel.notices.notice.value == Notice("The received tasks could not be read", error = true) }
        assertEquals(listOf("local"), koinGet<TaskDBRepository>().loadTasks().map { it.name })
    }
}
