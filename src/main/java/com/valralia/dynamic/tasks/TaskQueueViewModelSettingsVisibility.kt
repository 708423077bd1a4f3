/*
 * Changes one flag of the Orbit screen state through reduce, keeping every other field of the
 * state.
 */
package com.valralia.dynamic.tasks

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Sets the settings visibility in `state.showSettings`.
 */
internal suspend fun SimpleSyntax<TaskQueueState, TaskQueueEvent>.setSettingsVisibility(visible: Boolean) {
    reduce { state.copy(showSettings = visible) }
}
