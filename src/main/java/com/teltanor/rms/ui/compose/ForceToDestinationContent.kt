/*
 * Shows a modal bottom sheet while the view model's force-to-destination flag is true, and
 * provides single- and multi-select grids of interest points. Inside the sheet, density is
 * rescaled so the screen width equals 750 units, matching a 750-wide design. The body comes from
 * ForceToDestinationBody, which gets the same model, coroutine scope and sheet state. Dismissing
 * the sheet clears the flag through openForceToDestination(false). Each viewModel() call here
 * returns the instance held by the nearest ViewModelStoreOwner, so all three composables share one
 * model within the same owner.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teltanor.rms.dto.response.InterestPoint
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import java.util.ArrayList

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForceToDestinationContent() {
    val model: RobotSelectedViewModel = viewModel()

    // Passing false lets the sheet rest half-expanded as well as fully open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val scope = rememberCoroutineScope()

    // Reading the flow as state recomposes this function on each change, so the sheet leaves
    // composition as soon as the flag turns false.
    val showForceDestinationContent by model.showForceDestinationContent.collectAsState()

    when {
        showForceDestinationContent -> {
            ModalBottomSheet(
                onDismissRequest = {
                    model.openForceToDestination(false)
                },
                sheetState = sheetState,
                containerColor = Color(0xFFFFFFFF),
            ) {

                //把sheet还原成750的尺寸，就是设计图的750尺寸
                val originSize = 750f
                val screenWidth = LocalContext.current.resources.displayMetrics.widthPixels
                // For example, a width of 1080 px gives a density of 1.44, so 750 dp spans the
                // whole screen.
                val density = screenWidth / originSize
                // A font scale of 1 makes sp sizes ignore the user's font-size setting.
                val density750 = Density(density, 1f)
                CompositionLocalProvider(LocalDensity provides density750) {

                    with(ForceToDestinationBody(model, scope, sheetState)) { Content() }
                }
            }
        }
    }
}


@Composable
fun InterestedPointGrid(
    interestPoints: List<InterestPoint>,
    selectedPoints: ArrayList<InterestPoint>
) {
    val model: RobotSelectedViewModel = viewModel()

    // Under the 750-unit density, three 220-dp columns plus two 16-dp gaps take 692 units and fit
    // across the screen.
    LazyVerticalGrid(
        columns = GridCells.FixedSize(220.dp),
        modifier = Modifier.padding(top = 20.dp, bottom = 60.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
    ) {
        // A new list is built each time this content lambda runs, and every item in that pass
        // shares it.
        val checkedPoints = ArrayList<InterestPoint>()
        items(interestPoints, key = { point -> InterestPointIdSelector(point) }) { point ->
            InterestedPointItem(interestPoints, checkedPoints, model, selectedPoints, point)
        }
    }
}

@Composable
fun InterestedPointGridRadio(
    interestPoints: List<InterestPoint>,
) {
    val model: RobotSelectedViewModel = viewModel()
    // Starts with the placeholder InterestPoint(0, 0) until a point is picked, and is kept across
    // recompositions.
    val selectedPoint: MutableState<InterestPoint> = remember { mutableStateOf(InterestPoint(0, 0)) }

    LazyVerticalGrid(
        columns = GridCells.FixedSize(220.dp),
        modifier = Modifier.padding(top = 20.dp, bottom = 60.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
    ) {
        items(interestPoints, key = { point -> InterestPointIdSelector(point) }) { point ->
            InterestedPointRadioItem(interestPoints, selectedPoint, model, point)
        }
    }
}
