/*
 * Draws a one-dp line along the bottom edge of any DrawScope it is invoked on, and can be passed
 * wherever a DrawScope lambda is expected.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object DensityLine : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        println("density = ${scope.density}")
        // The width in dp becomes pixels through the density, so at density 2 the stroke is 2 px
        // and its centre sits 1 px above the bottom, keeping all of it inside the bounds.
        val equalsWidth = 1
        // 设置线的宽度
        val lineWidth = equalsWidth * scope.density

        // 设置线的颜色
        val lineColor = Color(0xFFE9EFF4)

        // 设置线的起始点和结束点
        val centerY = scope.size.height - (lineWidth / 2)

        // 绘制底线
        scope.apply {
            drawLine(
                color = lineColor,
                start = Offset(0f, centerY),
                end = Offset(scope.size.width, centerY),
                strokeWidth = lineWidth
            )
        }
    }
}
