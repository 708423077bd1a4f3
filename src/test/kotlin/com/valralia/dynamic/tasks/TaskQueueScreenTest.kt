/*
 * Compose UI tests of TaskQueueScreen on the program's Koin module. With no BLE mode in Settings a
 * panel with Close is shown, and choosing Server stores SERVER and closes it. The second test
 * calls each provider on an empty KoinComponent and expects a non-null result.
 */
package com.valralia.dynamic.tasks

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cafe.adriel.voyager.navigator.Navigator
import com.russhwolf.settings.Settings
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.component.KoinComponent
import org.koin.core.context.stopKoin

class TaskQueueScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun `settings panel opens with no stored mode, and choosing Server stores it and closes the panel`() {
        startProgramKoin()
        compose.setContent { Navigator(TaskQueueScreen()) }
        compose.onNodeWithText("Close").assertExists()
        compose.onNodeWithText("Server").performClick()
        // The panel may close after the click returns, so the test waits up to 10 s for no Close
        // node to remain.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Close").fetchSemanticsNodes().isEmpty() }
        assertEquals("SERVER", koinGet<Settings>().getStringOrNull(TaskQueueViewModel.BLE_SETTINGS_TYPE))
    }

    @Test
    fun `every provider resolves its type from the program's module`() {
        startProgramKoin()
        // An empty KoinComponent reaches the Koin started above, which is all the providers
        // resolve through.
        val component = object : KoinComponent {}
        listOf(
            AddTaskUseCaseProvider(component, null, null),
            BleClientProvider(component, null, null),
            BleServerProvider(component, null, null),
            JsonProvider(component, null, null),
            LoadAllCacheUseCaseProvider(component, null, null),
            LoadLocalTaskQueueUseCaseProvider(component, null, null),
            NotificationManagerProvider(component, null, null),
            SettingsProvider(component, null, null),
            TaskDBRepositoryProvider(component, null, null),
        ).forEach { assertNotNull(it(), it::class.simpleName) }
        // The provider must give a Settings equal to the one koinGet returns from the module.
        assertEquals(koinGet<Settings>(), SettingsProvider(component, null, null)())
    }
}
