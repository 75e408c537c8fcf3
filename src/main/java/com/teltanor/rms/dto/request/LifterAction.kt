/*
 * Three lifter commands, which lifterControl maps to the numbers 0, 1 and 2.
 */
package com.teltanor.rms.dto.request

enum class LifterAction {
    STOP,
    UP,
    DOWN
}
