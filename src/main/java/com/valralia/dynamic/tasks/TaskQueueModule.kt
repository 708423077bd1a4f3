/*
 * Builds the dependency graph for the task queue: settings saved to a properties file, one shared
 * Json, the SQLite repository, the use cases resolved from these, and one notice holder. Every
 * entry is a single, created on first get and reused after that.
 */
package com.valralia.dynamic.tasks

import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import com.valralia.dynamic.data.repository.SqliteTaskDBRepository
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.manager.api.NotificationManager
import com.valralia.dynamic.manager.api.NotificationManagerImpl
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleServer
import java.io.File
import java.util.Properties
import kotlinx.serialization.json.Json
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The program's Koin module: settings and the task database in [dataDir], the use cases on the task
 * server at [taskServerUrl], and the BLE stand-ins on the loopback port [blePort].
 */
fun taskQueueModule(dataDir: File, taskServerUrl: String, blePort: Int) = module {
    // Runs as the module is built, before any single opens a file under dataDir.
    dataDir.mkdirs()
    single<Settings> {
        val file = File(dataDir, "settings.properties")
        val properties = Properties().apply { if (file.exists()) file.reader().use { load(it) } }
        // Existing values are loaded once; each change rewrites the whole file from the changed
        // Properties.
        PropertiesSettings(properties) { changed -> file.writer().use { changed.store(it, null) } }
    }
    // ignoreUnknownKeys lets server answers carry extra fields, and encodeDefaults writes
    // default-valued fields as well.
    single { Json { ignoreUnknownKeys = true; encodeDefaults = true } }
    single<TaskDBRepository> { SqliteTaskDBRepository(File(dataDir, "tasks.db"), get()) }
    single { LoadLocalTaskQueueUseCase(get()) }
    single { AddTaskUseCase(taskServerUrl, get()) }
    single { LoadAllCacheUseCase(taskServerUrl, File(dataDir, "cache")) }
    // One instance serves both NotificationManagerImpl and NotificationManager lookups, so the
    // screen reads what NotificationManager callers write.
    single { NotificationManagerImpl() } bind NotificationManager::class
    single { BleServer(blePort) }
    single { BleClient(blePort) }
}
