/*
 * Declares a sealed interface with no members, so a when over its subtypes can be exhaustive.
 */
package com.valralia.dynamic.tasks

sealed interface TaskQueueEvent
