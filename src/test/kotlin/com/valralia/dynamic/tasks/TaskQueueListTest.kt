/*
 * Tests how TaskQueueViewModel lists, deletes and filters tasks, and the status rules of
 * SqliteTaskDBRepository. The view-model tests start Koin on the program module and poll state
 * with eventually. The last test builds the repository on a temporary file without Koin and
 * reopens that file to check what was kept.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.data.repository.SqliteTaskDBRepository
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin

class TaskQueueListTest {

    @After
    fun stop() {
        stopKoin()
    }

    private fun TaskQueueViewModel.names() = state.tasks.map { it.name }

    @Test
    fun `created test tasks are listed, and a deleted one leaves the list and the file`() {
        startProgramKoin()
        val viewModel = TaskQueueViewModel()
        viewModel.create()
        // create makes six tasks named test0 to test5, all CREATED.
        eventually { viewModel.names() == (0..5).map { "test$it" } }
        assertEquals(setOf("CREATED"), viewModel.state.tasks.map { it.taskStatus }.toSet())

        viewModel.delete(viewModel.state.tasks.first())
        eventually { viewModel.names() == (1..5).map { "test$it" } }
        // Five rows left in the repository show the delete reached storage, not just the list.
        assertEquals(5, koinGet<TaskDBRepository>().loadTasks().size)
    }

    @Test
    fun `status selection narrows to All, drops All for a status, and keeps the last choice when emptied`() {
        startProgramKoin()
        val repository = koinGet<TaskDBRepository>()
        repository.insert("created", "type", listOf())
        repository.insert("failed", "type", listOf())
        // The last loaded task is "failed", since tasks come back in insertion order here.
        repository.failure(repository.loadTasks().last().tasksGuid)
        val viewModel = TaskQueueViewModel()
        eventually { viewModel.names() == listOf("created", "failed") }
        // Index 0 is All; the FAILED index is looked up rather than fixed.
        val failed = TaskQueueState.InitState.statuses.indexOfFirst { it.name == "FAILED" }

        // The last index in the list wins. All then FAILED gives [failed], while FAILED then All,
        // on the later call, gives [0] and shows both tasks.
        viewModel.load(listOf(0, failed))
        eventually { viewModel.state.currentStatus.selected == listOf(failed) && viewModel.names() == listOf("failed") }

        val emptied = CountDownLatch(1)
        // An empty choice changes no state for eventually to see, so the callback and latch mark
        // when the load ends.
        viewModel.load(listOf()) { emptied.countDown() }
        assertTrue(emptied.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(failed), viewModel.state.currentStatus.selected)
        assertEquals(listOf("failed"), viewModel.names())

        viewModel.load(listOf(failed, 0))
        eventually { viewModel.state.currentStatus.selected == listOf(0) && viewModel.names() == listOf("created", "failed") }
    }

    @Test
    fun `repository keeps the status rules and the fields on a file`() {
        val file = File(Files.createTempDirectory("tasks").toFile(), "tasks.db")
        val repository = SqliteTaskDBRepository(file, Json)
        val parameters = listOf(TaskParameterUI("k", "v", "t", null))
        repository.insert("a", "type-a", parameters)
        // insertFrom keeps the given user, tenant and two date-times and stores the task as
        // RECEIVED, while insert gives CREATED.
        repository.insertFrom("b", "type-b", "user", "tenant", "2026-01-01T10:00", "2026-01-02T10:00", parameters)
        val (a, b) = repository.loadTasks()
        assertEquals(listOf("CREATED", "RECEIVED"), listOf(a.taskStatus, b.taskStatus))
        assertEquals(parameters, a.parameters)
        assertEquals(listOf("user", "tenant", "2026-01-01T10:00", "2026-01-02T10:00"),
            listOf(b.usersGuid, b.tenantsGuid, b.taskCreateDateTime, b.taskReceiveDateTime))

        repository.sent(a.tasksGuid)
        assertEquals(listOf("a"), repository.filterBy(listOf(TaskStatusEnum.SENT)).map { it.name })
        repository.success(a.tasksGuid)
        repository.failure(b.tasksGuid)
        assertEquals(listOf("a", "b"), repository.filterBy(listOf(TaskStatusEnum.SUCCESS, TaskStatusEnum.FAILED)).map { it.name })
        repository.changeStatus(b.tasksGuid, TaskStatusEnum.SENT_TO_SERVER)
        assertEquals(listOf("b"), repository.filterBy(listOf(TaskStatusEnum.SENT_TO_SERVER)).map { it.name })

        repository.delete(a.tasksGuid)
        // A second repository on the same file shows the delete was written to the file, not held
        // in memory.
        assertEquals(listOf("b"), SqliteTaskDBRepository(file, Json).loadTasks().map { it.name })
    }
}
