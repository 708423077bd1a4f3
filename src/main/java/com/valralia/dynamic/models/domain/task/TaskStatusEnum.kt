/*
 * Statuses a task can have; their names are stored as text in the database.
 */
package com.valralia.dynamic.models.domain.task

enum class TaskStatusEnum {
    CREATED, RECEIVED, SENT, SUCCESS, FAILED, SENT_TO_SERVER
}
