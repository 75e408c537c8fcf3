/*
 * Drag-start callback that prints the start offset; the trailing Unit fixes the lambda's return
 * type.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.ui.geometry.Offset

internal val DragStartLogger = { offset: Offset ->
            println("onDragStart, offset = $offset")
    Unit
}
