/*
 * Builds the body of a bottom sheet for sending a robot to chosen interest points. It has a header
 * row with a title and a close action, then either a grid of points or an empty-state message,
 * then a go button. The view model supplies the point list as a flow and receives the close and
 * submit calls. The coroutine scope and SheetState animate the sheet away before the view model is
 * told it is closed.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the view model, a coroutine scope and the sheet state, so Content can close the sheet and
 * submit without taking parameters.
 */
class ForceToDestinationBody(
    private val model: RobotSelectedViewModel,
    private val scope: CoroutineScope,
    private val sheetState: SheetState
) {

    /**
     * Declared on ColumnScope so children can call align with a horizontal alignment, as the empty
     * text and go button do; it must be called inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth()
                .drawBehind(DensityLine)
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .padding(start = 50.dp, end = 16.dp)
                    .width(6.dp)
                    .height(34.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.0f to Color(0xFF00D5B4),
                                1.0f to Color(0xFFC9FFF6)
                            )
                        ),
                        shape = RoundedCornerShape(20.dp)
                    )
            )
            Text(
                text = "前往地点",
                color = Color(0xFF262626),
                fontSize = 32.sp,
            )
            // Takes all remaining width, which pushes the close text to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "关闭",
                color = Color(0xFF00B498),
                fontSize = 32.sp,
                modifier = Modifier.padding(end = 40.dp)
                    .clickable {
                        // hide suspends while the sheet animates, so it runs in the given scope;
                        // invokeOnCompletion fires when that job ends, whether it finished or was
                        // cancelled.
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // Clears the open flag only if the sheet really ended hidden, so an
                            // interrupted hide leaves the view model still reporting the sheet as
                            // open.
                            if (!sheetState.isVisible) {
                                model.openForceToDestination(false)
                            }
                        }
                    }
            )
        }
        // collectAsState subscribes to the flow, so a new list recomposes this body and switches
        // between the empty message and the grid.
        val points = model.interestPoints.collectAsState().value
        model.selectedPoints.collectAsState()
        if (points.isEmpty()) {
            Text(
                text = "暂无数据",
                fontSize = 30.sp,
                color = Color.Black,
                modifier = Modifier.padding(top = 20.dp, bottom = 60.dp).align(Alignment.CenterHorizontally)
            )
        } else {
            InterestedPointGridRadio(points)
        }
        Box(
            modifier = Modifier
                .padding(bottom = 50.dp)
                .width(164.dp)
                .height(60.dp)
                .background(
                    brush = Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0.0f to Color(0xFF1AABE5),
                            1.0f to Color(0xFF02DED7)
                        )
                    ),
                    shape = RoundedCornerShape(6.dp)
                )
                .align(Alignment.CenterHorizontally)
                .clickable {
                    // Nothing is passed, so the target is whatever selection the view model built
                    // up from the grid toggles.
                    model.submitForcePoint()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "前往",
                fontSize = 26.sp,
                color = Color.White
            )
        }
    }
}
