package com.valralia.dynamic.models.domain.cache

/**
 * DATA is the data cache; every other key is metadata.
 */
enum class CacheKeyEnum {
    DATA, TASK_TYPES, USERS, TENANTS
}
