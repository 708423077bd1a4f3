package com.valralia.dynamic.models.domain.task

import kotlinx.serialization.Serializable

/**
 * The task server's answer to an added task: the id it gave.
 */
@Serializable
data class CompletedTaskUI(val id: String)
