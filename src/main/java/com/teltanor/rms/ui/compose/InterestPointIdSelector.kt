/*
 * Maps each interest point to its id, as a key-selecting function.
 */
package com.teltanor.rms.ui.compose

import com.teltanor.rms.dto.response.InterestPoint

object InterestPointIdSelector : Function1<InterestPoint, Any> {
    override fun invoke(point: InterestPoint): Any {
        return point.id
    }
}
