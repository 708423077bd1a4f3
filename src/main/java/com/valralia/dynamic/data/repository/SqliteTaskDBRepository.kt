/*
 * Stores the local task queue in one SQLite table over a single JDBC connection opened at
 * construction. Every read and write goes through statement, which binds positional values and
 * runs under the instance lock; query turns rows into TaskLocalUI, and add is the only place rows
 * are inserted. The public methods only choose the SQL and values: inserts fill in a fresh random
 * guid and a status, while status changes and deletes match on tasksGuid.
 */
package com.valralia.dynamic.data.repository

import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import java.io.File
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.json.Json

/**
 * TaskDBRepository on an SQLite file; the parameters are kept as JSON text.
 */
class SqliteTaskDBRepository(file: File, private val json: Json) : TaskDBRepository {

    /**
     * The table is created on first open; the autoincrement id records insertion order, which
     * every SELECT sorts by, and tasksGuid is UNIQUE, so a repeated guid makes the insert throw.
     */
    private val connection = DriverManager.getConnection("jdbc:sqlite:${file.path}").apply {
        // use closes the DDL statement, while the connection stays open for the repository's
        // lifetime.
        createStatement().use {
            it.execute(
                "CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "tasksGuid TEXT NOT NULL UNIQUE, name TEXT NOT NULL, taskTypeGuid TEXT NOT NULL, " +
                    "usersGuid TEXT, tenantsGuid TEXT, taskCreateDateTime TEXT, taskReceiveDateTime TEXT, " +
                    "taskStatus TEXT NOT NULL, parameters TEXT NOT NULL)"
            )
        }
    }

    /**
     * Locks on this repository, so calls from several threads never interleave statements on the
     * shared connection.
     */
    @Synchronized
    private fun <T> statement(sql: String, values: List<Any?>, run: (PreparedStatement) -> T): T =
        connection.prepareStatement(sql).use { statement ->
            values.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
            // Values are bound 1-based, index 0 to parameter 1; run must finish reading here,
            // because use closes the statement and its result set afterwards.
            run(statement)
        }

    private fun update(sql: String, vararg values: Any?) {
        // The affected row count is dropped, so a guid that matches nothing passes silently.
        statement(sql, values.toList()) { it.executeUpdate() }
    }

    /**
     * Each row becomes a TaskLocalUI and the parameters text is decoded back from JSON, so one
     * malformed value throws out of the whole query.
     */
    private fun query(sql: String, values: List<Any?> = listOf()): List<TaskLocalUI> =
        statement(sql, values) { statement ->
            statement.executeQuery().use { row ->
                buildList {
                    // An empty table, or no matching rows, yields an empty list.
                    while (row.next()) add(
                        TaskLocalUI(
                            tasksGuid = row.getString("tasksGuid"),
                            name = row.getString("name"),
                            taskTypeGuid = row.getString("taskTypeGuid"),
                            usersGuid = row.getString("usersGuid"),
                            tenantsGuid = row.getString("tenantsGuid"),
                            taskCreateDateTime = row.getString("taskCreateDateTime"),
                            taskReceiveDateTime = row.getString("taskReceiveDateTime"),
                            taskStatus = row.getString("taskStatus"),
                            parameters = json.decodeFromString(row.getString("parameters")),
                        )
                    )
                }
            }
        }

    /**
     * The nine values follow the column list in order; parameters are stored as JSON text encoded
     * with the injected Json.
     */
    private fun add(task: TaskLocalUI) = update(
        "INSERT INTO tasks (tasksGuid, name, taskTypeGuid, usersGuid, tenantsGuid, taskCreateDateTime, " +
            "taskReceiveDateTime, taskStatus, parameters) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
        task.tasksGuid, task.name, task.taskTypeGuid, task.usersGuid, task.tenantsGuid, task.taskCreateDateTime,
        task.taskReceiveDateTime, task.taskStatus, json.encodeToString(task.parameters),
    )

    /**
     * ORDER BY id returns tasks oldest insert first.
     */
    override fun loadTasks() = query("SELECT * FROM tasks ORDER BY id")

    /**
     * A new task gets a random UUID, no user, tenant or receive time, status CREATED, and the
     * local clock as ISO-8601 text.
     */
    override fun insert(name: String, taskTypeGuid: String, parameters: List<TaskParameterUI>) = add(
        TaskLocalUI(
            UUID.randomUUID().toString(), name, taskTypeGuid, null, null,
            LocalDateTime.now().toString(), null, TaskStatusEnum.CREATED.name, parameters
        )
    )

    /**
     * The task keeps the given user, tenant and times, but it gets a new local guid and status
     * RECEIVED.
     */
    override fun insertFrom(
        name: String,
        taskTypeGuid: String,
        usersGuid: String?,
        tenantsGuid: String?,
        taskCreateDateTime: String?,
        taskReceiveDateTime: String?,
        parameters: List<TaskParameterUI>,
    ) = add(
        TaskLocalUI(
            UUID.randomUUID().toString(), name, taskTypeGuid, usersGuid, tenantsGuid,
            taskCreateDateTime, taskReceiveDateTime, TaskStatusEnum.RECEIVED.name, parameters
        )
    )

    /**
     * One placeholder per status: [SENT, FAILED] gives "IN (?, ?)" bound to "SENT" and "FAILED".
     */
    override fun filterBy(statuses: List<TaskStatusEnum>) = query(
        "SELECT * FROM tasks WHERE taskStatus IN (${statuses.joinToString { "?" }}) ORDER BY id",
        statuses.map { it.name },
    )

    /**
     * sent, success and failure are shorthands for changeStatus with SENT, SUCCESS and FAILED.
     */
    override fun sent(guid: String) = changeStatus(guid, TaskStatusEnum.SENT)

    override fun success(guid: String) = changeStatus(guid, TaskStatusEnum.SUCCESS)

    override fun failure(guid: String) = changeStatus(guid, TaskStatusEnum.FAILED)

    /**
     * Stores the enum's name, the same text that query reads back into taskStatus.
     */
    override fun changeStatus(guid: String, status: TaskStatusEnum) =
        update("UPDATE tasks SET taskStatus = ? WHERE tasksGuid = ?", status.name, guid)

    /**
     * Removes the row with that guid; if no row matches, there is no error.
     */
    override fun delete(guid: String) = update("DELETE FROM tasks WHERE tasksGuid = ?", guid)
}
