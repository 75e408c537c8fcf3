/*
 * Builds the robot home screen in Jetpack Compose; each composable that calls
 * viewModel<RobotSelectedViewModel>() gets the same instance from the current ViewModelStoreOwner,
 * so all of them read and write one shared set of flows. HomeScreen stacks the camera tabs, the
 * preview, the toolbar and the controls. Under them it shows a drag pad or a pair of lifter
 * buttons, chosen by previewContentCheck. User input goes up as view model calls:
 * changeCameraIndex from the tabs, previewAdjustCheck or previewLiftCheck and others from the
 * toolbar, drag handlers from the pad, and lifterControl from the lifter. The flows collected with
 * collectAsState then recompose what is drawn.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.RectangleShape
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teltanor.rms.app.R
import com.teltanor.rms.dto.request.LifterAction
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import com.teltanor.rms.openUniApp
import com.teltanor.rms.showToast
import kotlin.math.roundToInt

/**
 * Camera tab labels; a label's position is the index passed to changeCameraIndex and read back
 * from selectedIndex, so the order matters.
 */
val cameraIndexName = arrayOf("前", "后", "左", "右")
/**
 * Toolbar labels; PreviewControlItem matches them by position, so reordering them changes which
 * action and icon each label gets.
 */
val controlItemName = arrayOf("拍照", "相册", "回看", "遥控", "升降")

/**
 * Lays the screen out top to bottom; the Box with weight(1F) takes whatever height the fixed rows
 * leave, which keeps BottomMenu at the bottom.
 */
@Composable
fun HomeScreen() {
    val viewModel = viewModel<RobotSelectedViewModel>()
    val previewContentCheck by viewModel.previewContentCheck.collectAsState()

    Column(
        modifier = Modifier
            .background(Color(0xFFF5FAFA))
            .navigationBarsPadding()
    ) {
        // The restored value is overwritten on every recomposition just below, so the shown tab
        // always comes from selectedIndex; that index must stay within 0..3 or the array lookup
        // throws.
        var cameraIndex by rememberSaveable { mutableStateOf(cameraIndexName[0]) }
        val selectedIndex by viewModel.selectedIndex.collectAsState()
        // the shown camera always follows the selected index of the view model
        cameraIndex = cameraIndexName[selectedIndex]
        Column(
            modifier = Modifier
                .paint(
                    painterResource(R.mipmap.home_top_bg),
                    contentScale = ContentScale.FillBounds
                )
                .statusBarsPadding()
        ) {
            TopRobotSelect()
            // Maps the tapped label back to its position, e.g. the second label calls
            // changeCameraIndex(1); a false result shows a toast that includes the tapped label,
            // and the else branch cannot be reached with labels from cameraIndexName.
            CameraSelect(cameraIndex) {
                val isSuccess = when (it) {
                    cameraIndexName[0] -> viewModel.changeCameraIndex(0)
                    cameraIndexName[1] -> viewModel.changeCameraIndex(1)
                    cameraIndexName[2] -> viewModel.changeCameraIndex(2)
                    cameraIndexName[3] -> viewModel.changeCameraIndex(3)
                    else -> false
                }
                if (!isSuccess) {
                    showToast("${it}相机无实时画面")
                }
            }
        }

        PreviewContent()
        PreviewControl()
        RobotControl()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1F)
                .padding(bottom = 16.dp)
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            // 1 shows the drag pad and 2 the lifter buttons; any other value leaves the white box
            // empty.
            when (previewContentCheck) {
                1 -> RobotRemoteControl()
                2 -> RobotLifter()
            }
        }
        BottomMenu()

        TtsSettingContent()
        ForceToDestinationContent()
        ConfirmDialog()
        LoadingDialog()
    }
}

/**
 * Turns the press state of two buttons into lifter commands sent through the view model.
 */
@Composable
fun RobotLifter() {
    val viewModel = viewModel<RobotSelectedViewModel>()
    // Each button's clickable reports presses into its own source, and collectIsPressedAsState
    // turns that into State, so each press or release recomposes this function.
    val downClick = remember { MutableInteractionSource() }
    val isDown by downClick.collectIsPressedAsState()
    val upClick = remember { MutableInteractionSource() }
    val isUp by upClick.collectIsPressedAsState()
    // Runs during composition, so a command goes out on first display and on every recomposition.
    // DOWN is checked first and wins if both are held. With neither held, STOP is sent, e.g.
    // releasing the up button recomposes with isUp false and sends STOP.
    when {
        isDown -> viewModel.lifterControl(LifterAction.DOWN)
        isUp -> viewModel.lifterControl(LifterAction.UP)
        else -> viewModel.lifterControl(LifterAction.STOP)
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Spacer(
            Modifier
                .padding(start = 28.dp, top = 28.dp, end = 28.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFE9EFF4), RectangleShape)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 46.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // onClick is empty; clickable is here only so press and release reach upClick, and the
            // fill and text colour follow isUp.
            Box(
                modifier = Modifier
                    .width(284.dp)
                    .height(60.dp)
                    .background(if (isUp) Color(0xFF00D5B4) else Color(0x2604B498), shape = RoundedCornerShape(30.dp))
                    .clickable(
                        interactionSource = upClick,
                        indication = LocalIndication.current,
                        onClick = {}
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "上升", color = if (isUp) Color.White else Color(0xFF00A58B), fontSize = 26.sp)
            }
            Spacer(Modifier.width(54.dp))
            // Same as the up button, but it feeds downClick and follows isDown.
            Box(
                modifier = Modifier
                    .width(284.dp)
                    .height(60.dp)
                    .background(if (isDown) Color(0xFF00D5B4) else Color(0x2604B498), shape = RoundedCornerShape(30.dp))
                    .clickable(
                        interactionSource = downClick,
                        indication = LocalIndication.current,
                        onClick = {}
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "下降", color = if (isDown) Color.White else Color(0xFF00A58B), fontSize = 26.sp)
            }
        }

        Spacer(
            Modifier
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFE9EFF4), RectangleShape)
        )
    }
}

/**
 * Draws a 478dp pad background and a 236dp knob that is moved by the offset kept in the view
 * model. Neither image has a parent layout here, so both go into the caller's centered Box and
 * overlap.
 */
@Composable
fun RobotRemoteControl() {
    val viewModel = viewModel<RobotSelectedViewModel>()
    // Read inside the offset lambda, so the value is taken at placement; float coordinates are
    // rounded to whole pixels, e.g. x = 12.6 becomes 13.
    val walkOffset by viewModel.remoteWalkBtnOffset.collectAsState()
    Image(
        painter = painterResource(R.mipmap.robot_control_bg),
        contentDescription = "",
        modifier = Modifier
            .padding(start = 20.dp)
            .width(478.dp)
            .height(478.dp)
    )
    Image(
        painter = painterResource(R.mipmap.robot_control_center_bg),
        contentDescription = "",
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
            .width(236.dp)
            .height(236.dp)
            .offset { IntOffset(walkOffset.x.roundToInt(), walkOffset.y.roundToInt()) }
            .pointerInput(Unit) {
                // pointerInput(Unit) is not restarted on recomposition, so one dragHandler, built
                // with this PointerInputScope, serves every drag. Each move is passed to it and
                // then consumed, so enclosing gesture detectors do not act on it too.
                val dragHandler = RemoteWalkBtnDragHandler(viewModel, this)
                detectDragGestures(
                    onDragStart = DragStartLogger,
                    onDragEnd = DragEndHandler(viewModel),
                    onDragCancel = DragCancelHandler(),
                    onDrag = { change, dragAmount ->
                        dragHandler(change, dragAmount)
                        change.consume()
                    }
                )
            }
    )
}

/**
 * Draws the four camera tabs in one row and highlights the tab whose label equals cameraIndex.
 */
@Composable
fun CameraSelect(cameraIndex: String, onIndexChange: (selectedName: String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 28.dp, top = 16.dp, end = 28.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        cameraIndexName.forEach {
            CameraSelectItem(indexName = it, it == cameraIndex, onIndexChange)
            // Weighted spacers share the leftover width evenly, three of them between four tabs;
            // none follows the last label, so the row ends flush with its end padding.
            if (it != cameraIndexName[3]) {
                Spacer(Modifier.weight(1F))
            }
        }
    }
}

/**
 * A tap always reports this label, even when the tab is already selected.
 */
@Composable
fun CameraSelectItem(indexName: String, isSelected: Boolean, onIndexChange: (selectedName: String) -> Unit) {
    Box(
        modifier = Modifier
            .width(146.dp)
            .height(60.dp)
            .run {
                // run lets the modifier chain choose between two backgrounds: a gradient when
                // selected, plain white otherwise.
                if (isSelected) {
                    background(
                        Brush.linearGradient(colors = listOf(Color(0xFF1AABE5), Color(0xFF02E2BF))),
                        shape = RoundedCornerShape(8.dp)
                    )
                } else {
                    background(shape = RoundedCornerShape(8.dp), color = Color.White)
                }
            }
            .clickable {
                onIndexChange(indexName)
            },
        contentAlignment = Alignment.Center
    ) {
        Text(text = indexName, color = if (isSelected) Color.White else Color(0xFF00B498), fontSize = 26.sp)
    }
}

@Composable
fun PreviewControl() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(128.dp)
            .background(Color(0xFF212020))
            .padding(start = 64.dp, end = 64.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Same spacing rule as the camera tabs: five items and four spacers, with none after the
        // last label.
        controlItemName.forEach {
            PreviewControlItem(controlName = it)
            if (it != controlItemName[4]) {
                Spacer(Modifier.weight(1F))
            }
        }
    }
}

/**
 * One toolbar button. Its icon, text colour and tap action depend on whether the robot is online,
 * on checkPermission for this label, and on previewContentCheck.
 */
@Composable
fun PreviewControlItem(controlName: String) {
    val viewModel = viewModel<RobotSelectedViewModel>()
    val previewContentCheck by viewModel.previewContentCheck.collectAsState()
    val robotInfo by viewModel.currentRobotInfo.collectAsState()
    val areaCell by viewModel.currentAreaCell.collectAsState()
    // isEnable needs online == 1 and permission; a null robotInfo counts as offline. isClickable
    // relaxes this for labels 1 and 2, which need only permission. For example, an offline robot
    // with permission can still open the album, though its icon shows inactive.
    val isEnable = robotInfo?.online == 1 && viewModel.checkPermission(controlName)
    val isClickable = when (controlName) {
        controlItemName[1] -> viewModel.checkPermission(controlName)
        controlItemName[2] -> viewModel.checkPermission(controlName)
        else -> isEnable
    }

    Column(
        modifier = Modifier
            .padding(2.dp)
            .clickable(enabled = isClickable) {
                // Capture, adjust and lift check isEnable again before acting. Album and playback
                // do not, and open their pages through openUniApp.
                when (controlName) {
                    controlItemName[0] -> {
                        if (isEnable) viewModel.requestCapture()
                    }
                    controlItemName[1] -> {
                        // If robotInfo or areaCell is null, string interpolation puts the text
                        // null into the query.
                        openUniApp("/views/home/photoAlbum?robotId=${robotInfo?.robotId}&placeId=${areaCell?.id}")
                    }
                    controlItemName[2] -> {
                        openUniApp("/views/historyVideo/index?robotId=${robotInfo?.robotId}&placeId=${areaCell?.id}")
                    }
                    controlItemName[3] -> {
                        if (isEnable) viewModel.previewAdjustCheck()
                    }
                    controlItemName[4] -> {
                        if (isEnable) viewModel.previewLiftCheck()
                    }
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each icon has an active and an inactive image chosen by isEnable, so album and playback
        // look inactive while offline even when they can be tapped.
        Image(
            painter = painterResource(
                when (controlName) {
                    controlItemName[0] -> {
                        if (isEnable) {
                            R.mipmap.preview_capture
                        } else {
                            R.mipmap.preview_capture_inactive
                        }
                    }
                    controlItemName[1] -> {
                        if (isEnable) {
                            R.mipmap.preview_photos
                        } else {
                            R.mipmap.preview_photos_inactive
                        }
                    }
                    controlItemName[2] -> {
                        if (isEnable) {
                            R.mipmap.preview_records
                        } else {
                            R.mipmap.preview_records_inactive
                        }
                    }
                    // The adjust icon shows as checked when previewContentCheck is 1, the value
                    // for which HomeScreen shows the drag pad.
                    controlItemName[3] -> {
                        if (isEnable) {
                            if (previewContentCheck != 1) {
                                R.mipmap.preivew_adjust
                            } else {
                                R.mipmap.preview_adjust_checked
                            }
                        } else {
                            R.mipmap.preview_adjust_inactive
                        }
                    }
                    else -> {
                        // The else branch covers the lift label; its icon shows as checked when
                        // previewContentCheck is 2, the value for which HomeScreen shows the
                        // lifter.
                        if (isEnable) {
                            if (previewContentCheck != 2) {
                                R.mipmap.preview_lift
                            } else {
                                R.mipmap.preview_lift_checked
                            }
                        } else {
                            R.mipmap.preview_lift_inactive
                        }
                    }
                }
            ),
            contentDescription = controlName,
            modifier = Modifier
                .width(54.dp)
                .height(54.dp)
                .padding(bottom = 6.dp)
        )
        // The text colour follows isClickable rather than isEnable: alpha 0x87 when the button can
        // be tapped, the dimmer 0x59 otherwise.
        Text(
            text = controlName,
            color = if (isClickable) {
                Color(0x87FFFFFF)
            } else {
                Color(0x59FFFFFF)
            },
            fontSize = 28.sp
        )
    }
}
