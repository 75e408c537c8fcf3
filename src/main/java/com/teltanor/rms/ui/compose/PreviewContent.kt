/*
 * Shows the selected robot camera stream in a web view held by RobotSelectedViewModel, with a drag
 * layer that sends direction commands, an infrared thumbnail played by ExoPlayer in the top end
 * corner, and a bottom row of mute and infrared buttons. Robot info and the selected index come
 * from the model's flows. On each recomposition the composable derives the stream address and
 * status flag, then asks the model to start or stop the preview. Drag offset and the gesture latch
 * are remembered locally and reset when a drag ends or is cancelled. The infrared player survives
 * recompositions and is released on dispose.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView
import com.teltanor.rms.App
import com.teltanor.rms.app.R
import com.teltanor.rms.dto.request.PtzAction
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import kotlin.math.absoluteValue

@Composable
fun PreviewContent() {
    // Starts true, so the infrared thumbnail appears whenever its status flag allows. The close
    // icon sets it false and the infrared button sets it true again.
    val showInfraredPreview = remember { mutableStateOf(true) }
    val model = viewModel<RobotSelectedViewModel>()
    val robotInfo by model.currentRobotInfo.collectAsState()
    val selectIndex by model.selectedIndex.collectAsState()
    //选择的推流信息
    val previewSelect = when(selectIndex){
        // Indexes 0 to 3 map to the front, back, left and right streams. Any other index, or a
        // null robotInfo or video, gives null, which leads to the placeholder branch.
        0 -> robotInfo?.video?.videoServerFrontHttp
        1 -> robotInfo?.video?.videoServerBackHttp
        2 -> robotInfo?.video?.videoServerLeftHttp
        3 -> robotInfo?.video?.videoServerRightHttp
        else -> null
    }
    //正真需要拉流的地址
    val previewAddress = previewSelect?.let {
        // An address containing ':' (a scheme or port) is used as is. Otherwise it is treated as a
        // path and prefixed with baseUrl, so "/live/a.flv" becomes baseUrl + "/live/a.flv".
        // App.loginInfo must be set by this point, or the !! throws.
        if (it.contains(":")){
            it
        }else{
            //需要用域名+拼接地址的
            App.loginInfo!!.baseUrl + it
        }
    }
    //根据不同的推流来源查询是否需要显示视频
    val showPreview = when(selectIndex){
        // The stream counts as live only when its status equals 1. A null robotInfo or video gives
        // false.
        0 -> robotInfo?.video?.videoStatusFront == 1
        1 -> robotInfo?.video?.videoStatusBack == 1
        2 -> robotInfo?.video?.videoStatusLeft == 1
        3 -> robotInfo?.video?.videoStatusRight == 1
        else -> false
    }
    println("previewUrl = ${previewSelect}")
    Box(modifier = Modifier) {
        //视频
        val previewOffset = remember { mutableStateOf(Offset.Zero) }
        val previewCanMove = remember { mutableStateOf(false) }
        val localContext = LocalContext.current
        val displayMetrics = localContext.resources.displayMetrics
        // Width is scaled by 425/750 in integer pixels, then divided by density to give dp. For
        // example, 1080 px wide is 1080*425/750 = 612 px, and at density 3 that is 204.
        val previewHeight = displayMetrics.widthPixels*425/750/displayMetrics.density
        //根据远程返回url来访问推流的webview
        if (!previewSelect.isNullOrEmpty() && showPreview) {
            // The factory hands back the model's own web view, so the same view instance is reused
            // across recompositions. Its tag is what update compares against.
            AndroidView(factory = {
                model.previewWebView
                          }, modifier = Modifier
                .width(750.dp)
                .height(425.dp)
                .background(Color.Black)
                //用于执行控制逻辑
                .pointerInput(Unit) {
                    // This is a 50 dp threshold converted to pixels with the pointer scope's
                    // density.
                    val triggerOffset = 50.dp.toPx()
                    detectDragGestures (
                        onDrag =  { _, dragAmount->
                            if (!previewCanMove.value){
                                // Drag amounts add up until one axis passes the threshold. Then
                                // exactly one command is sent, and previewCanMove latches so later
                                // drag events are ignored until end or cancel. X is checked first,
                                // so a diagonal drag that crosses both axes counts as horizontal.
                                // Negative x means left and negative y means up, because screen y
                                // grows downward.
                                previewOffset.value += dragAmount
                                if (previewOffset.value.x.absoluteValue > triggerOffset){
                                    if (previewOffset.value.x < 0) {
                                        println("左滑")
                                        model.controlPtz(PtzAction.LEFT)
                                    } else {
                                        println("右滑")
                                        model.controlPtz(PtzAction.RIGHT)
                                    }
                                    previewCanMove.value = true
                                }else if (previewOffset.value.y.absoluteValue > triggerOffset){
                                    if (previewOffset.value.y < 0) {
                                        println("上滑")
                                        model.controlPtz(PtzAction.UP)
                                    } else {
                                        println("下滑")
                                        model.controlPtz(PtzAction.DOWN)
                                    }
                                    previewCanMove.value = true
                                }
                            }
                        },
                        onDragEnd = {
                            println("手势释放")
                            previewCanMove.value = false
                            previewOffset.value = Offset.Zero
                            model.controlPtz(PtzAction.STOP)
                        },
                        onDragCancel = {
                            println("手势取消")
                            previewCanMove.value = false
                            previewOffset.value = Offset.Zero
                            model.controlPtz(PtzAction.STOP)
                        }
                    )
                }, update = { webView ->
                println("视图更新-${previewAddress}")
                val tag = webView.tag
                if (tag == null) {
                    // A null tag means this view has not started a preview yet. previewAddress is
                    // non-null here because previewSelect was checked as non-empty above.
                    model.startPreview(previewAddress!!, previewHeight)
                } else {
                    // Preview restarts only when the address differs from the view's tag.
                    if (tag != previewAddress) {
                        model.startPreview(previewAddress!!, previewHeight)
                    } else {
                        println("播放地址未变，无需重新播放")
                    }
                }
            })
        } else {
            // stopPreview runs on every recomposition that lands in this branch, not only when the
            // stream first goes away.
            model.stopPreview()
            Box(
                modifier = Modifier
                    .width(750.dp)
                    .height(425.dp)
                    .background(Color.Black), contentAlignment = Alignment.Center
            ) {
                Text(text = "暂无推流", color = Color.White, fontSize = 32.sp)
            }
        }
        //热成像
        val infraredPlayer = remember {
            // The player is built once with the application context. remember keeps that same
            // instance through recompositions, so the stop calls below act on it.
            mutableStateOf(ExoPlayer.Builder(App.appContext).build())
        }
        // Released when the preview leaves the composition; a new composition builds a new player.
        DisposableEffect(Unit) {
            onDispose { infraredPlayer.value.release() }
        }
        // Follows the same status rule as the main stream: only the value 1 shows the thumbnail
        // and the infrared button.
        val showInfrared = robotInfo?.video?.videoStatusInfrared == 1
        if (showInfrared) {
            if (showInfraredPreview.value){
                var infraredAddress = robotInfo?.video?.videoServerInfraredHttp
                //需要做域名拼接的地址
                if (infraredAddress != null){
                    if (!infraredAddress.contains(":")){
                        infraredAddress = App.loginInfo!!.baseUrl + infraredAddress
                    }else if (infraredAddress.startsWith("wss")){
                        infraredAddress = infraredAddress.replace("wss","https")
                            .replace(".flv",".ts")
                    }
                }
                Box(
                    modifier = Modifier
                        .padding(top = 18.dp, end = 28.dp)
                        .background(Color.White, RoundedCornerShape(6.dp))
                        .width(210.dp)
                        .height(130.dp)
                        .padding(4.dp)
                        .align(Alignment.TopEnd),
                ) {
                    // The factory runs once when this view is created. update runs after it and
                    // again on each recomposition while the thumbnail stays shown.
                    AndroidView(
                        factory = { context ->
                            PlayerView(context).apply {
                                println("热成像预览")
                                player = infraredPlayer.value
                                useController = false
                                infraredPlayer.value.apply {
                                    // The media item is set when the view is created. A later
                                    // address change is played by the update block.
                                    setMediaItem(MediaItem.fromUri(infraredAddress!!))
                                    prepare()
                                    play()
                                    volume = 0f
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.Center),
                        update = {
                            val playUrl =
                                it.player?.getMediaItemAt(0)?.localConfiguration?.uri.toString()
                            println("红外视图更新：$playUrl")
                            if (playUrl != infraredAddress) infraredPlayer.value.apply {
                                // playUrl is the string form of the first media item's uri; a
                                // missing uri yields "null". Right after the factory the two
                                // addresses match and nothing restarts. A changed address replaces
                                // the item and prepares it again.
                                setMediaItem(MediaItem.fromUri(infraredAddress!!))
                                prepare()
                                play()
                            }
                        })
                    // Closing only flips the flag. The next recomposition then takes the else
                    // branch, which stops the player.
                    Icon(painter = painterResource(R.mipmap.icon_close),
                         contentDescription = "关闭",
                         modifier = Modifier
                             .padding(4.dp)
                             .size(26.dp)
                             .clickable {
                                 println("关闭热成像")
                                 showInfraredPreview.value = false
                             }
                             .align(Alignment.TopStart),
                         tint = Color(0xff254DC6)
                    )
                    // This box is drawn after the icon, so it sits above it. It catches taps in a
                    // 50 dp square at the top start corner, giving a larger target that does the
                    // same thing.
                    Box(modifier = Modifier
                        .size(50.dp)
                        .align(Alignment.TopStart)
                        .clickable {
                            showInfraredPreview.value = false
                        })
                }
            }else{
                // stop keeps the player for reuse when the thumbnail is reopened. Only onDispose
                // releases it. Like stopPreview, this runs on every recomposition in this branch.
                infraredPlayer.value.stop()
            }
        } else {
            //停止infrared播放
            infraredPlayer.value.stop()
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .padding(start = 44.dp, end = 44.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The icon follows the model's isMute flow. Tapping goes through previewMute, and the
            // icon changes once that flow emits.
            Image(painter = painterResource(
                if (model.isMute.collectAsState().value) R.mipmap.icon_silent
                else R.mipmap.icon_volume
            ),
                  contentDescription = "",
                  modifier = Modifier
                      .width(54.dp)
                      .height(54.dp)
                      .clickable {
                          model.previewMute()
                      })
            // The weighted spacer pushes the infrared button to the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            if (showInfrared) {
                // The button exists only while infrared is live. Tapping it reopens a closed
                // thumbnail, and the factory then sets the media item again.
                Image(painter = painterResource(R.mipmap.icon_infrared),
                      contentDescription = "",
                      modifier = Modifier
                          .width(54.dp)
                          .height(54.dp)
                          .clickable {
                              // This only ever sets the flag to true. Closing is left to the icon
                              // and the tap box on the thumbnail.
                              if (!showInfraredPreview.value) {
                                  showInfraredPreview.value = true
                              }
                          })
            }
        }
    }
}
