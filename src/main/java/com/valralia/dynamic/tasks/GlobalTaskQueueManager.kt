package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import com.valralia.core.models.Either
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal data object GlobalTaskQueueManager : KoinComponent {
    private val settings: Settings by inject()
    private const val AUTO_SYNC = "AUTO_SYNC_VALUE_GLOBAL"
    private val addTaskUseCase: AddTaskUseCase by inject()
    private val taskDBRepository: TaskDBRepository by inject()
    @Volatile private var job: Job? = null

    fun getTime(): String {
        val time = settings.getStringOrNull(AUTO_SYNC) ?: ""
        return time.trim()
    }

    /**
     * A blank value, "0" or anything but a whole number of seconds above 0 means auto sync is off.
     */
    private fun String.valid() = (this.trim().toLongOrNull() ?: 0) > 0

    fun init() {
        if (getTime().valid()) {
            sync()
        }
    }

    fun setSyncTime(time: String) {
        val oldTime = getTime()
        settings.putString(AUTO_SYNC, time.trim())
        // Only a switch from off to on starts a loop, and only when none is still running; a
        // running loop reads a new interval at its next wait.
        if (!oldTime.valid() && time.valid() && job?.isActive != true) {
            sync()
        }
    }

    private fun sync() {
        job = GlobalScope.launch {
            // Re-checked here, so turning sync off ends the chain.
            if (getTime().valid()) syncTasks()
        }
    }

    // Sends the first pending task; when none is pending, waits the configured number of seconds and polls again.
    private suspend fun syncTasks() {
        val tasks =
            taskDBRepository.loadTasks()
        val task = tasks.firstOrNull {
            it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED"
        } ?: run {
            // The value is in seconds: "30" waits 30000 ms. A value turned invalid meanwhile ends
            // the chain at sync()'s re-check.
            delay((getTime().toLongOrNull() ?: 0) * 1000)
            sync()
            return
        }

        taskDBRepository.sent(task.tasksGuid)
        addTaskUseCase.invoke(
            scope = GlobalScope,
            params = AddTaskUseCase.Params(
                task.name,
                task.taskTypeGuid,
                task.parameters,
                false,
                false
            )
        ).also { result ->
            when (result) {
                is Either.Right -> {
                    taskDBRepository.success(task.tasksGuid)
                    // After a success, the next task is taken at once with no wait.
                    sync()
                }
                is Either.Left -> {
                    // There is no sync() here, so after a failure the chain stops until init()
                    // runs or setSyncTime switches sync from off to on.
                    taskDBRepository.failure(task.tasksGuid)
                }
            }
        }
    }
}
