/*
 * A task parameter, kept inside the task's JSON parameters column.
 */
package com.valralia.dynamic.models.domain.screen

import kotlinx.serialization.Serializable

@Serializable
data class TaskParameterUI(
    val key: String,
    val value: String,
    val type: String,
    val label: String?,
)
