/*
 * Keeps a local queue of tasks, uploads them to the backend one at a time, and exchanges them with
 * a nearby device over BLE. On creation it registers listeners on the injected BLE server and
 * client, restores the saved BLE role and loads the queue. syncTasks picks the first pending task,
 * marks it sent and uploads it; on success the task is marked done and syncTasks is called again
 * from the load callback, so the queue drains one task per round trip. sentByBLE streams pending
 * tasks as framed JSON chunks, and the server listener hands each message to handleMessage, which
 * rebuilds the JSON and inserts the tasks.
 */
package com.valralia.dynamic.tasks

import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import com.valralia.core.architecture.BaseScreenModel
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.manager.api.NotificationManager
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import com.valralia.platform.ble.chat.BLEServerListener
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleClientListener
import com.valralia.platform.ble.chat.BleServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.uuid.Uuid
import org.koin.core.component.inject
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

class TaskQueueViewModel : BaseScreenModel<TaskQueueState, TaskQueueEvent>(TaskQueueState.InitState) {

    companion object {
        /**
         * Marker strings that open and close a BLE transfer; handleMessage compares each whole
         * incoming message against them exactly.
         */
        const val START: String = "start";
        const val END: String = "end";
        /**
         * Settings key under which the name of the chosen BLEType is stored.
         */
        const val BLE_SETTINGS_TYPE = "BLE_SETTINGS_TYPE";
    }

    val notificationManager: NotificationManager by inject()
    internal val loadLocalTaskQueueUseCase: LoadLocalTaskQueueUseCase by inject()
    internal val addTaskUseCase: AddTaskUseCase by inject()
    internal val taskDBRepository: TaskDBRepository by inject()
    internal val loadAllCacheUseCase: LoadAllCacheUseCase by inject()
    private val json: Json by inject()
    private val settings: Settings by inject()
    val client: BleClient by inject()
    val server: BleServer by inject()

    /**
     * Buffer that collects JSON chunks between START and END; it persists across handleMessage
     * calls and is cleared on START.
     */
    private var jsonTemp: String = ""

    init {

        // Turns server events into status text; with connectedCount 1 it reads "1 client
        // connected", with 2 "2 clients connected".
        server.setListener("name", object : BLEServerListener {
            override fun onServerStarted() {
                setStatus("Advertising — waiting for clients")
            }
            override fun onClientConnected(deviceName: String) {
                val count = server.connectedCount
                setStatus("$count client${if (count == 1) "" else "s"} connected")
            }

            override fun onClientDisconnected(deviceName: String) {
                val count = server.connectedCount
                // When the last client leaves, the count is 0 and the text falls back to waiting.
                setStatus(if (count == 0) "Waiting for clients" else "$count client${if (count == 1) "" else "s"} connected")
            }
            override fun onMessageReceived(senderName: String, message: String) {
                handleMessage(message)
            }
            // An error is reported as an error event and as status text, and it clears the loading
            // flag that START set.
            override fun onServerError(error: String) {
                setError(error)
                setStatus("Error: $error")
                stopLoading()
            }
        })

        client.setListener("client", object : BleClientListener {
            override fun onScanFound(deviceName: String) {
                setStatus("Found \"$deviceName\", connecting…")
            }
            override fun onConnected() {
                setStatus("Connected to server")
            }
            override fun onDisconnected() {
                setStatus("Disconnected")
            }
            // Incoming messages on the client side are ignored, so only the server role receives
            // tasks.
            override fun onMessageReceived(senderName: String, message: String) {}
            override fun onError(error: String) {
                setError(error)
                setStatus("Error: $error")
                stopLoading()
            }
        })

        // The saved role is restored before the first load, so the settings panel opens only when
        // no valid role is stored.
        initBLE()
        jsonTemp = ""
        load()
    }

    /**
     * Inserts six sample tasks, test0 to test5 from the inclusive range 0..5, each with a random
     * guid, then reloads.
     */
    fun create() {
        screenModelScope.launch{
            (0..5).forEach {
                taskDBRepository.insert(
                    "test" + it,
                    Uuid.random().toString(),
                    listOf(TaskParameterUI("123" + it, "123", "123", null))
                )
            }
            load()
        }
    }

    // Collects chunks sent between START and END markers, then stores the decoded tasks
    private fun handleMessage(message: String?) {
        // A null message is ignored and leaves the buffer untouched.
        if (message == null) return

        when (message) {
            START -> {
                // Starting a transfer discards any leftover chunks from an earlier transfer that
                // never reached END.
                jsonTemp = ""
                setStatus(true)
            }

            END -> {
                setStatus(false)
                // If decoding fails, the buffer and the exception are printed, an error is shown,
                // and nothing is inserted.
                val data: List<TaskLocalUI> = try {
                    json.decodeFromString<List<TaskLocalUI>>(jsonTemp)
                } catch (e: Exception) {
                    println(jsonTemp);
                    println(e);
                    setError("The received tasks could not be read")
                    return
                }

                // insertFrom keeps each sender task's creation and receive timestamps and its user
                // and tenant guids.
                data.forEach { item ->
                    taskDBRepository.insertFrom(
                        item.name,
                        item.taskTypeGuid,
                        item.usersGuid,
                        item.tenantsGuid,
                        item.taskCreateDateTime,
                        item.taskReceiveDateTime,
                        item.parameters
                    )
                }
                load()
                setSuccess("Received")
            }

            else -> jsonTemp += message
        }
    }

    /**
     * Runs as an orbit intent and passes the optional index list, this model and the completion
     * callback to loadSelection.
     */
    fun load(
        index: List<Int> = listOf(),
        completed: () -> Unit = { }
    ) = intent {
        loadSelection(index, this@TaskQueueViewModel, completed)
    }

    fun syncTasks(all: Boolean = false) {
        // Only tasks whose status string is exactly CREATED or RECEIVED are pending; the first one
        // in state order is chosen.
        val task = state.tasks.firstOrNull { it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED" }
        if(task == null) {
            // When the queue is empty and a full sync was asked for, every cache key is reloaded
            // before completion is reported.
            if(all) reloadCache(CacheKeyEnum.entries)
            notificationManager.success("Completed")
        }
        else {
            // The task is marked as sent in the database before the upload is launched.
            sent(task)
            launchOperation(
                operation = {
                    addTaskUseCase(
                        scope = this,
                        params = AddTaskUseCase.Params(
                            name = task.name,
                            taskTypeGuid = task.taskTypeGuid,
                            parameters = task.parameters,
                            isHidden = false
                        )
                    )
                },
                success = {
                    success(task.tasksGuid, all = all)
                },
                failure = {
                    failure(task.tasksGuid)
                    notificationManager.error(it.message)
                }
            )
        }
    }

    /**
     * With sync true, the reload callback starts syncTasks again, which uploads the next pending
     * task; retry passes false so it stops after one task.
     */
    private fun success(
        tasksGuid: String,
        sync: Boolean = true,
        all: Boolean = false
    ) = intent {
        taskDBRepository.success(tasksGuid)
        load {
            if(sync)
                syncTasks(all = all)
        }
    }

    /**
     * Marks the task failed and reloads; syncTasks is not called again, so a failed upload ends
     * the chain.
     */
    private fun failure(tasksGuid: String) = intent {
        taskDBRepository.failure(tasksGuid)
        load()
    }

    private fun sent(task: TaskLocalUI) = intent {
        taskDBRepository.sent(task.tasksGuid)
        load()
    }

    /**
     * Re-sends a single task through retryTask; on success the task is marked done without
     * continuing the queue.
     */
    fun retry(task: TaskLocalUI) = intent {
        launchOperation(
            operation = {
                retryTask(this@TaskQueueViewModel, task)
            },
            success = { success(task.tasksGuid, false) },
            failure = {
                failure(task.tasksGuid)
                notificationManager.error(it.message)
            }
        )
    }

    fun delete(task: TaskLocalUI) = intent {
        taskDBRepository.delete(task.tasksGuid)
        load()
    }

    /**
     * The inner call takes two arguments, so it runs the reloadCache helper rather than calling
     * this method again.
     */
    fun reloadCache(cacheKeyEnum: List<CacheKeyEnum>) = intent {
        launchOperation(
            operation = {
                reloadCache(this@TaskQueueViewModel, cacheKeyEnum)
            }
        )
    }

    fun syncData() {
        // Reloads only the DATA cache entry.
        reloadCache(listOf(CacheKeyEnum.DATA))
    }

    fun syncMetaData() {
        // Reloads every cache key except DATA.
        val list = CacheKeyEnum.entries.filter { it != CacheKeyEnum.DATA }
        reloadCache(list)
    }

    /**
     * Both the client scan and the server are stopped, whichever role was active.
     */
    override fun onDispose() {
        super.onDispose()
        client.stopScan()
        server.stop()
    }

    /**
     * Writes the status text; a call with a Boolean, as in startLoading, goes to the other
     * setStatus overload, which sets the loading flag.
     */
    private fun setStatus(status: String) = intent {
        reduceLocal { state.copy(status = status) }
    }

    fun startLoading() {
        setStatus(true)
    }
    fun stopLoading() {
        setStatus(false)
    }

    fun setBLEType(type: BLEType) = intent {
        // Saves the role so the next init restores it, then hides the settings panel.
        settings.putString(BLE_SETTINGS_TYPE, type.name)
        reduce { state.copy(showSettings = false, currentBLE = type) }
    }

    fun settingsVisibility(visible: Boolean) = intent {
        setSettingsVisibility(visible)
    }

    private fun initBLE() = intent {
        // A missing stored value, or one that matches no enum name, gives null, and then the
        // settings panel is shown.
        val type = BLEType.entries.firstOrNull { it.name == settings.getStringOrNull(BLE_SETTINGS_TYPE) }
        reduce { state.copy(showSettings = type == null, currentBLE = type) }
    }

    fun autoStart() {
        // The server role starts advertising, the client role starts scanning, and when no role is
        // set nothing happens.
        when (state.currentBLE) {
            BLEType.SERVER -> server.start()
            BLEType.CLIENT -> client.startScan()
            null -> {}
        }
    }


    // Sends pending tasks as JSON in 200-char chunks framed by START/END markers
    fun sentByBLE() {
        screenModelScope.launch {
            // Uses the same pending-status filter as syncTasks.
            val list = state.tasks.filter { it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED" }
            if(list.isNotEmpty()) {
                val data = json.encodeToString<List<TaskLocalUI>>(list)
                // Splits the JSON into 200-character pieces; a 450-character payload gives pieces
                // of 200, 200 and 50.
                val pieces = data.chunked(200)

                setStatus(true)
                client.sendMessage(START)
                // There is a 50 ms pause before each send after START; with three pieces the waits
                // total 250 ms before END goes out.
                delay(50L)
                pieces.forEach {
                    delay(50L)
                    client.sendMessage(it)
                }
                delay(50L)
                client.sendMessage(END)
                // After END, each task in the batch is set to SENT_TO_SERVER, then the queue is
                // reloaded.
                list.forEach {
                    taskDBRepository.changeStatus(guid = it.tasksGuid, status = TaskStatusEnum.SENT_TO_SERVER)
                }
                load()
                setStatus(false)
                setSuccess("Completed")
            }
        }
    }

}
