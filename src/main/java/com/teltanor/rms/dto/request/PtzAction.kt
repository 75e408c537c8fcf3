package com.teltanor.rms.dto.request

/**
 * Enum class representing different PTZ actions.
 */
enum class PtzAction {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes the ordinals.
     */
    STOP,
    UP,
    DOWN,
    LEFT,
    RIGHT,
    RESET
}
