/*
 * Defines two constants, SERVER and CLIENT, as the BLEType values.
 */
package com.valralia.dynamic.tasks

enum class BLEType {
    SERVER, CLIENT
}
