/*
 * Renders a row of five robot task buttons and sends each tap to the shared
 * RobotSelectedViewModel. RobotControl lays the buttons out, and RobotControlItem reads the
 * selected robot's info, position and status flows to decide whether a button is enabled and which
 * icon it shows. Taps call view-model actions, some of them behind a confirmation dialog. Remote
 * talk first walks a chain of runtime permission requests. Active states are drawn with an
 * animated image loaded through Coil.
 */
package com.teltanor.rms.ui.compose

import android.Manifest
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.teltanor.rms.app.R
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

/**
 * Order matters: RobotControlItem picks its action and icon by comparing against indices 0 to 4,
 * and any name other than indices 0 to 3 gets the alarm icon.
 */
val robotTaskNames = arrayOf("原地驻守", "前往地点", "广播通知", "远程通话", "启动警报")
@Composable
fun RobotControl() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.White)
            .padding(start = 42.dp, top = 42.dp, end = 42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each item takes its natural width, and the weighted spacers between items share the
        // leftover width equally, so the five buttons spread across the row.
        for (name in robotTaskNames) {
            RobotControlItem(name)
            // Compares by value, so no spacer is added after the last entry and the row ends flush
            // with the end padding.
            if (name != robotTaskNames[4]) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun RobotControlItem(taskName: String) {
    // viewModel() returns the instance scoped to the current owner, so all five items read and
    // change the same state.
    val vm: RobotSelectedViewModel = viewModel()
    val currentRobotInfo = vm.currentRobotInfo.collectAsState()
    // A null robot info gives false, so every button is disabled until a robot with online == 1 is
    // loaded and checkPermission allows this task.
    val enabled = currentRobotInfo.value?.online == 1 && vm.checkPermission(taskName)
    val currentRobotPosition = vm.currentRobotPosition.collectAsState()
    val isForceStop =
        currentRobotPosition.value != null && currentRobotPosition.value?.status == 6
    val currentRobotStatus = vm.currentRobotStatus.collectAsState()
    // The alarm counts as on only when strobelightSwitch is present and converts to 1.
    val isAlarm =
        currentRobotStatus.value?.strobelightSwitch != null && currentRobotStatus.value?.strobelightSwitch!!.toInt() == 1
    val isTalking = vm.isRemoteTalking.collectAsState()
    val isPlayingTts = vm.isPlayingTts.collectAsState()
    val context = LocalContext.current
    // Built again on each recomposition; it decodes the animated active icons, using
    // ImageDecoderDecoder on API 28 and above and GifDecoder below that.
    val imageLoader = ImageLoader.Builder(context)
        .components {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()
    // Last link of the remote-talk chain: the order is audio, then phone state, then storage, and
    // remoteTalk runs once the final grant arrives. The states are declared in reverse so each
    // callback can refer to the next one.
    val storageState = rememberPermissionState(permission = Manifest.permission.READ_EXTERNAL_STORAGE,
        onPermissionResult = { isGranted ->
            if (isGranted) {
                vm.remoteTalk()
            }
        })
    val readPhoneState = rememberPermissionState(permission = Manifest.permission.READ_PHONE_STATE,
        onPermissionResult = { isGranted ->
            if (isGranted) {
                // If storage is already granted the chain ends here; otherwise the storage request
                // continues it. A denial at any step stops the chain without a message.
                if (storageState.status.isGranted) {
                    vm.remoteTalk()
                } else {
                    storageState.launchPermissionRequest()
                }
            }
        })
    val audioState = rememberPermissionState(permission = Manifest.permission.RECORD_AUDIO,
        onPermissionResult = { isGranted ->
            if (isGranted) {
                if (readPhoneState.status.isGranted) {
                    vm.remoteTalk()
                } else {
                    readPhoneState.launchPermissionRequest()
                }
            }
        })
    val modifier = Modifier
        .padding(2.dp)
        .clickable(
            enabled = enabled,
            onClick = {
                if (taskName == robotTaskNames[0]) {
                    // The same forceStop call runs on confirm whether force stop is being turned
                    // on or off; only the dialog text follows isForceStop.
                    vm.showDialog(
                        content = if (isForceStop) {
                            "您将解除原地驻守"
                        } else {
                            "您将开启原地驻守"
                        }
                    ) {
                        vm.forceStop()
                    }
                } else if (taskName == robotTaskNames[1]) {
                    if (!isForceStop) {
                        vm.openForceToDestination(true)
                    } else {
                        // The empty lambda makes this dialog informational only, because
                        // confirming does nothing.
                        vm.showDialog(content = "请在解除原地驻守后进行该操作！") {
                        }
                    }
                } else if (taskName == robotTaskNames[2]) {
                    // A null playing flag counts as not playing, so the tap opens the TTS
                    // settings; while playing, the tap cancels playback instead.
                    if (isPlayingTts.value != true) {
                        vm.openTtsSetting(true)
                    } else {
                        vm.cancelPlayTts()
                    }
                } else if (taskName == robotTaskNames[3]) {
                    // An active call asks for confirmation before hanging up; otherwise the
                    // permission chain starts.
                    if (isTalking.value == true) {
                        vm.showDialog("您将取消远程通话") {
                            vm.hangup()
                        }
                    } else {
                        // With audio already granted, the chain skips straight to the phone-state
                        // request, and its callback carries it on.
                        if (!audioState.status.isGranted) {
                            audioState.launchPermissionRequest()
                        } else readPhoneState.launchPermissionRequest()
                    }
                } else if (taskName == robotTaskNames[4]) {
                    // Sends the opposite of the current alarm state, for example switch value 1
                    // gives controlAlarm(false).
                    if (isAlarm) {
                        vm.controlAlarm(false)
                    } else {
                        vm.controlAlarm(true)
                    }
                }
            }
        )
    Column(modifier, Arrangement.Top, Alignment.CenterHorizontally) {
        // Picks the static icon for the idle state, with a separate inactive artwork when the
        // button is disabled.
        val image = if (taskName == robotTaskNames[0]) {
            if (enabled) R.mipmap.robot_force_stop
            else R.mipmap.robot_force_stop_inactive
        } else if (taskName == robotTaskNames[1]) {
            if (enabled) R.mipmap.robot_force_go_destination
            else R.mipmap.robot_force_to_go_destination_inactive
        } else if (taskName == robotTaskNames[2]) {
            if (enabled) R.mipmap.robot_play_tts
            else R.mipmap.robot_play_tts_inactive
        } else if (taskName == robotTaskNames[3]) {
            if (enabled) R.mipmap.robot_remote_talk
            else R.mipmap.robot_remote_talk_inactive
        } else {
            if (enabled) R.mipmap.robot_alarm_light
            else R.mipmap.robot_alarm_inactive
        }
        // Force stop, TTS, talk and alarm swap to an animated icon while their state is active,
        // even if the button is disabled. Going to a destination always uses the static icon.
        Image(
            painter = if (taskName == robotTaskNames[0]) {
                if (isForceStop) {
                    rememberAsyncImagePainter(R.mipmap.robot_force_stop_active, imageLoader)
                } else {
                    painterResource(image)
                }
            } else if (taskName == robotTaskNames[2]) {
                if (isPlayingTts.value == true) rememberAsyncImagePainter(
                    R.mipmap.robot_play_tts_active,
                    imageLoader
                )
                else painterResource(image)
            } else if (taskName == robotTaskNames[3]) {
                if (isTalking.value == true) rememberAsyncImagePainter(
                    R.mipmap.robot_remote_talk_active,
                    imageLoader
                )
                else painterResource(image)
            } else if (taskName == robotTaskNames[4]) {
                if (isAlarm) {
                    rememberAsyncImagePainter(
                        R.mipmap.robot_alarm_light_active,
                        imageLoader
                    )
                } else {
                    painterResource(image)
                }
            } else painterResource(image),
            contentDescription = taskName,
            modifier = Modifier
                .width(88.dp)
                .height(88.dp)
                .padding(bottom = 18.dp)
        )
        Text(
            text = taskName,
            color = Color(if (enabled) 0xFF333333 else 0xFF999999),
            fontSize = 24.sp,
        )
    }
}
