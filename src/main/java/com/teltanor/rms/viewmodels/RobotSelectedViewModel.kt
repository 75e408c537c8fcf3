/*
 * Holds the screen state for one selected robot as StateFlows and runs the calls that change it.
 * Area cells load first, then the first cell's robots, and the first robot becomes current, which
 * fetches its info and status. A single OkHttp WebSocket carries subscriptions and remote-walk
 * commands, and it brings in position, video-heartbeat and WebRTC messages; socketIsActive decides
 * whether a connect call is skipped and whether a failure starts a reconnect. Video preview runs
 * inside previewWebView through JavaScript calls, and the WebView tag records which URL is
 * playing. Most REST calls run in viewModelScope, catch exceptions and report problems through
 * toasts.
 */
package com.teltanor.rms.viewmodels

import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltanor.rms.App
import com.teltanor.rms.Constants
import com.teltanor.rms.showToast
import com.teltanor.rms.openUniApp
import com.teltanor.rms.toJsonString
import com.teltanor.rms.jsonAdapter
import com.teltanor.rms.dto.Req
import com.teltanor.rms.dto.SocketData
import com.teltanor.rms.dto.SocketResJsonAdapter
import com.teltanor.rms.dto.request.Alarm
import com.teltanor.rms.dto.request.ForcePoint
import com.teltanor.rms.dto.request.ForceStop
import com.teltanor.rms.dto.request.LifterAction
import com.teltanor.rms.dto.request.MapId
import com.teltanor.rms.dto.request.Path
import com.teltanor.rms.dto.request.PtzAction
import com.teltanor.rms.dto.request.RobotId
import com.teltanor.rms.dto.request.RobotParam
import com.teltanor.rms.dto.request.RobotParamChange
import com.teltanor.rms.dto.request.StreamParam
import com.teltanor.rms.dto.request.TtsContent
import com.teltanor.rms.dto.request.WalkCmd
import com.teltanor.rms.dto.request.WebsocketConnect
import com.teltanor.rms.dto.request.RemoteStreamListener
import com.teltanor.rms.dto.request.hideLoadingAfterDelay
import com.teltanor.rms.dto.request.lifterControl as lifterControlTask
import com.teltanor.rms.dto.request.logout as logoutTask
import com.teltanor.rms.dto.request.sendPtzCommand
import com.teltanor.rms.dto.request.submitTtsContent as submitTtsContentTask
import com.teltanor.rms.dto.request.uploadCapture as uploadCaptureTask
import com.teltanor.rms.dto.response.AreaCell
import com.teltanor.rms.dto.response.InterestPoint
import com.teltanor.rms.dto.response.LoginInfo
import com.teltanor.rms.dto.response.Robot
import com.teltanor.rms.dto.response.RobotInfo
import com.teltanor.rms.dto.response.RobotStatus
import com.teltanor.rms.dto.response.websocket.RobotPosition
import com.teltanor.rms.network.Api
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.teltanor.rms.webrtc.previous.impl.SignalingSenderImpl
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.webrtc.SurfaceViewRenderer

/**
 * 通过 StateFlow 观测到数据的变化
 * 由获取机器人列表触发选择列表中的第一个机器人
 * 播放器最终出现在前台就可以 check播放列表更新，刷新播放地址
 *
 */
class RobotSelectedViewModel : ViewModel() {
    /**
     * 当前选择播放的相机索引
     * 0-> 前
     * 1-> 后
     * 2-> 左
     * 3-> 右
     */
    private val _selectedIndex = MutableStateFlow(0)

    /**
     * 机器人列表
     */
    private val _robots: MutableStateFlow<List<Robot>> = MutableStateFlow(listOf())

    /**
     * 区域列表
     */
    private val _areaCells: MutableStateFlow<List<AreaCell>> = MutableStateFlow(listOf())

    /**
     * 当前的区域
     */
    private val _currentAreaCell = MutableStateFlow<AreaCell?>(null)

    /**
     * 当前的机器人
     */
    private val _currentRobot = MutableStateFlow<Robot?>(null)

    /**
     * 当前的机器人信息
     */
    private val _currentRobotInfo = MutableStateFlow<RobotInfo?>(null)

    /**
     * 当前的机器人状态
     */
    private val _currentRobotStatus = MutableStateFlow<RobotStatus?>(null)

    /**
     * 当前机器人的实时位置
     */
    private val _currentRobotPosition = MutableStateFlow<RobotPosition?>(null)

    /**
     * 当前预览页面点选的功能索引
     * 此时不处于任何功能标记为 0
     * 调整界面标记为 1
     * 升降调节标记为 2
     */
    private val _previewContentCheck = MutableStateFlow(0)

    /**
     * 是否全屏
     */
    private val _toFullScreen = MutableStateFlow(false)

    /**
     * 需要截屏
     */
    private val _needCapture = MutableStateFlow(false)

    /**
     * TTS广播弹窗显示状态
     */
    private val _showTtsSetting = MutableStateFlow(false)

    /**
     * 正在进行TTS广播
     */
    internal val _isPlayingTts = MutableStateFlow(false)

    /**
     * 底盘运动按钮偏移值
     */
    private val _remoteWalkBtnOffset = MutableStateFlow(Offset.Zero)

    /**
     * 强制去目的地弹窗显示状态
     */
    private val _showForceDestinationContent = MutableStateFlow(false)

    /**
     * 是否展示confirm对话框
     */
    private val _showConfirmDialog = MutableStateFlow(false)

    /**
     * 是否展示加载状态对话框
     */
    private val _showLoadingDialog = MutableStateFlow(false)

    /**
     * 对话框点击确定执行的操作
     */
    private var dialogEnsure: (() -> Unit)? = null

    /**
     *  dialog文案内容
     */
    private val _dialogContent = MutableStateFlow("")

    /**
     * 兴趣点列表，用于强制去目的点弹窗
     */
    private val _interestPoints = MutableStateFlow(listOf<InterestPoint>())

    /**
     * 选中的兴趣点
     */
    private val _selectedPoints = MutableStateFlow(arrayListOf<InterestPoint>())

    /**
     * are u talking?
     */
    internal val _isRemoteTalking = MutableStateFlow(false)

    /**
     *  wss连接状态活跃情况
     */
    internal var socketIsActive = false

    /**
     * websocket连接
     */
    private var webSocket: WebSocket? = null

    /**
     * Must be assigned before any preview, capture or mute call that reaches it, because those
     * methods read it without an initialization check, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException. Its tag is "" after stopPreview and holds the loaded
     * URL after startPreview.
     */
    lateinit var previewWebView: WebView

    /**
     * Read-only views of the private flows follow, so the UI can collect them while only this
     * class writes the backing MutableStateFlows; _isPlayingTts and _isRemoteTalking are internal
     * and can also be written from the same module.
     */
    val selectedIndex = _selectedIndex.asStateFlow()
    val robots = _robots.asStateFlow()
    val areaCells = _areaCells.asStateFlow()
    val currentRobot = _currentRobot.asStateFlow()
    val currentRobotInfo = _currentRobotInfo.asStateFlow()
    val currentRobotPosition = _currentRobotPosition.asStateFlow()
    val currentRobotStatus = _currentRobotStatus.asStateFlow()
    val currentAreaCell = _currentAreaCell.asStateFlow()
    val interestPoints = _interestPoints.asStateFlow()
    /**
     * selectedPoints exposes an ArrayList, so addPoint, removePoint and clearPoint change its
     * contents in place without assigning a new value; openForceToDestination(false) is what puts
     * a new list in place.
     */
    val selectedPoints = _selectedPoints.asStateFlow()
    val toFullScreen = _toFullScreen.asStateFlow()
    val needCapture = _needCapture.asStateFlow()
    val previewContentCheck = _previewContentCheck.asStateFlow()
    val showTtsSetting = _showTtsSetting.asStateFlow()
    val remoteWalkBtnOffset = _remoteWalkBtnOffset.asStateFlow()
    val showForceDestinationContent = _showForceDestinationContent.asStateFlow()
    val showConfirmDialog = _showConfirmDialog.asStateFlow()
    val dialogContent = _dialogContent.asStateFlow()
    val isRemoteTalking = _isRemoteTalking.asStateFlow()
    val showLoadingDialog = _showLoadingDialog.asStateFlow()
    val isPlayingTts = _isPlayingTts.asStateFlow()

    /**
     * 全屏操作
     */
    fun toFullScreen(ensure: Boolean) {
        // Only records the request; whatever collects toFullScreen performs the change.
        _toFullScreen.value = ensure
    }

    /**
     * 添加兴趣点的操作
     */
    fun addPoint(interestPoint: InterestPoint) {
        // Duplicates are allowed, so adding the same point twice stores it twice; submitForcePoint
        // later uses only element 0 of this list.
        selectedPoints.value.add(interestPoint)
    }

    /**
     * 删除兴趣点选点
     */
    fun removePoint(interestPoint: InterestPoint) {
        // ArrayList.remove drops only the first element equal to the argument, so a point added
        // twice needs two removals, and a point not in the list is ignored.
        selectedPoints.value.remove(interestPoint)
    }

    fun clearPoint() {
        selectedPoints.value.clear()
    }

    /**
     * 获取机器人兴趣点
     */
    private fun getInterestPoints(mapId: Int) {
        // Called only from openForceToDestination(true), always with the current robot's nonzero
        // mapId.
        viewModelScope.launch {
            val req =
                Req(MapId(mapId), Constants.EVENT_GET_INTEREST, App.loginInfo!!.token)

            try {
                val resp = Api.instance.mapService.getMapInterestPoints(req)

                // The list is replaced only for statusCode 200; any other status keeps the
                // previous list and shows statusInfo.
                if (resp.statusCode == 200) _interestPoints.value = resp.data!!
                else showToast(resp.statusInfo)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("获取数据失败：${e.message}")
            }
        }
    }

    /**
     * 请求机器人推流
     */
    fun requestStream() {
        // Sends the current robot's id to notifyPushStream and reads nothing from the reply, so
        // success gives no feedback and only a thrown exception produces a toast.
        viewModelScope.launch {
            val req = Req(
                param = StreamParam(
                    robotId = currentRobot.value!!.id
                ),
                event = Constants.EVENT_REQUEST_STREAM,
                token = App.loginInfo!!.token
            )

            try {
                Api.instance.robotService.notifyPushStream(req)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("发送命令失败：${e.message}")
            }
        }
    }

    /**
     * 弹出loading效果的对话框
     */
    fun showLoading(open: Boolean) {
        _showLoadingDialog.value = open
    }

    /**
     * 弹出弹窗，并设置确定操作
     */
    fun showDialog(content: String, ensure: () -> Unit) {
        // The callback replaces any earlier one; hideDialog does not clear it, so it stays stored
        // until the next showDialog.
        _showConfirmDialog.value = true
        _dialogContent.value = content
        dialogEnsure = ensure
    }

    /**
     * 确定的响应，以及操作
     */
    fun ensureDialog() {
        // The flag is cleared before the callback runs, so a callback that calls showDialog again
        // leaves the new dialog showing instead of having it hidden afterward.
        _showConfirmDialog.value = false
        dialogEnsure?.invoke()
    }

    /**
     * 关闭弹窗
     */
    fun hideDialog() {
        // Dismisses without invoking dialogEnsure.
        _showConfirmDialog.value = false
    }

    /**
     * 切换索引
     * 返回索引有效性
     */
    fun changeCameraIndex(index: Int): Boolean {
        // Returns true only when info is loaded, the index is 0 to 3 and that camera's HTTP URL is
        // non-empty, and only then is selectedIndex changed. With an empty videoServerLeftHttp,
        // index 2 returns false and the previous camera stays selected; index 4 matches no branch
        // and also returns false.
        var isPreviewable = false
        currentRobotInfo.value?.also {
            when (index) {
                0 -> {
                    if (it.video.videoServerFrontHttp.isNotEmpty()) isPreviewable = true
                }
                1 -> {
                    if (it.video.videoServerBackHttp.isNotEmpty()) isPreviewable = true
                }
                2 -> {
                    if (it.video.videoServerLeftHttp.isNotEmpty()) isPreviewable = true
                }
                3 -> {
                    if (it.video.videoServerRightHttp.isNotEmpty()) isPreviewable = true
                }
            }
            if (isPreviewable) _selectedIndex.value = index
        }
        return isPreviewable
    }

    /**
     * 获取允许拖动贴边的最大值
     */
    private var maxDrag = 0f

    /**
     * 远程操控按钮拖动处理
     */
    fun updateRemoteWalkBtnOffset(quadrantBorder: Float, dragAmount: Offset) {
        // maxDrag is taken from the first call's quadrantBorder and never updated afterward;
        // startSendWalkCmd divides by it to turn the offset into a fraction of full deflection.
        if (maxDrag == 0f) maxDrag = quadrantBorder
        // Read before the update so the send loop starts only on the move away from Zero, not on
        // every drag event.
        val zeroPosition = remoteWalkBtnOffset.value == Offset.Zero
        val offset =
            Offset(
                x = remoteWalkBtnOffset.value.x + dragAmount.x,
                y = remoteWalkBtnOffset.value.y + dragAmount.y
            )
        when {
            // A new offset is accepted only inside the circle of radius quadrantBorder. With a
            // border of 100, (60, 70) gives 3600 + 4900 = 8500 ≤ 10000 and is stored. (80, 70)
            // gives 11300, so that drag event is dropped and the button stays at its last accepted
            // position.
            offset.x * offset.x + offset.y * offset.y <= quadrantBorder * quadrantBorder -> {
                _remoteWalkBtnOffset.value = offset
                if (zeroPosition) {
                    // 如果原先位置为0
                    startSendWalkCmd()
                }
            }
        }
    }

    /**
     * Only toggles the TTS dialog flag; submitting and cancelling are separate calls.
     */
    fun openTtsSetting(open: Boolean) {
        _showTtsSetting.value = open
    }

    fun openForceToDestination(open: Boolean) {
        // A mapId of 0 only shows a toast and leaves the dialog flag and both lists unchanged, for
        // closing as well as opening; this also applies to the false calls made by
        // submitPathContent and submitForcePoint.
        if (currentRobot.value!!.mapId == 0) showToast("当前机器人未配置地图，请配置地图后重试！")
        else {
            _showForceDestinationContent.value = open
            if (open) {
                // Opening loads the map's interest points asynchronously, so the dialog flag is
                // set before the list arrives.
                getInterestPoints(currentRobot.value!!.mapId)
            } else {
                // Closing assigns fresh empty lists rather than clearing the old ArrayList, which
                // is why submitForcePoint can keep the reference it read beforehand.
                _interestPoints.value = listOf()
                _selectedPoints.value = arrayListOf()
            }
        }
    }

    /**
     * Starts an audio-only WebRTC call to the current robot through initRtcParam.
     */
    fun remoteTalk() {
        initRtcParam()
    }

    /**
     * 下发播报任务
     */
    fun submitTtsContent(ttsContent: TtsContent) {
        // Runs submitTtsContentTask on the IO dispatcher; this method neither catches exceptions
        // nor sets _isPlayingTts itself.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                submitTtsContentTask(ttsContent)
            }
        }
    }

    /**
     * 取消任务
     */
    fun cancelPlayTts() {
        viewModelScope.launch {
            try {
                // This endpoint uses the code/message response shape, where 0 means success,
                // unlike the statusCode 200 shape of the Req-based calls; _isPlayingTts is cleared
                // only on success.
                val res = Api.instance.robotService.stopTtsPlay(currentRobot.value!!.id)
                if (res.code == 0) {
                    showToast("取消广播通知成功")
                    _isPlayingTts.value = false
                } else {
                    showToast("取消广播通知失败：${res.message}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("取消广播通知失败：${e.message}")
            }
        }
    }

    /**
     * 新增序列路线
     */
    fun submitPathContent() {
        viewModelScope.launch {
            // An empty selection closes the dialog and stops before any request is built.
            if (selectedPoints.value.isEmpty()) {
                showToast("兴趣点为空，无效的操作")
                openForceToDestination(false)
                return@launch
            }

            // Interests are sent as the ids of the selected points in selection order; the route
            // name is the current epoch time in milliseconds, as text.
            val request = Req(
                param = Path(
                    name = "${System.currentTimeMillis()}",
                    mapId = currentRobot.value!!.mapId,
                    robotId = currentRobot.value!!.id,
                    userId = App.loginInfo!!.userId,
                    interests = selectedPoints.value.map { it.id }.toMutableList()
                ),
                event = Constants.EVENT_ADD_ROUTE,
                token = App.loginInfo!!.token
            )

            try {
                // The dialog is closed after the request whatever its outcome, because the empty
                // case has already returned.
                val resp = Api.instance.mapService.addRoute(request)
                if (resp.statusCode == 200) {
                    showToast("操作成功")
                } else {
                    showToast(resp.statusInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("发送命令失败：${e.message}")
            }

            // 走到这里一定是有几个点~在这里行结束操作就够了
            openForceToDestination(false)
        }
    }

    /**
     * 强制去兴趣点，下属功能
     */
    fun submitForcePoint() {
        viewModelScope.launch {
            // 关闭弹窗会重置选中列表，先保留当前选中的兴趣点
            val points = selectedPoints.value
            openForceToDestination(false)
            if (points.isEmpty()) {
                showToast("兴趣点为空，无效的操作")
                return@launch
            }
            // hideLoadingAfterDelay runs in its own coroutine alongside the request, and
            // showLoading(false) at the end also closes the dialog once the request returns or
            // throws.
            showLoading(true)
            viewModelScope.launch { hideLoadingAfterDelay() }
            // Only the first selected point is sent. Its coordinate is split on commas, so
            // "12.5,3.0" yields "12.5" and "3.0", which are passed positionally after
            // positionAngle.
            val selectedPoint = points[0]
            val coordinates = selectedPoint.coordinate.split(",")
            val data = Req(
                param = ForcePoint(
                    robotId = currentRobot.value!!.id,
                    userId = App.loginInfo!!.userId.toString(),
                    positionAngle = selectedPoint.angle.toString(),
                    coordinates[0],
                    coordinates[1]
                ),
                event = Constants.EVENT_FORCE_POINT,
                token = App.loginInfo!!.token
            )
            try {
                // An exception here is only printed, with no toast, unlike the other commands in
                // this class.
                val resp = Api.instance.robotService.forceToGoPoint(data)
                if (resp.statusCode == 200) {
                    showToast("操作成功")
                } else {
                    showToast(resp.statusInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 走到这里一定是有几个点~
            showLoading(false)
        }
    }

    /**
     * 进入调整界面前检查操作合法性
     */
    fun previewAdjustCheck() {
        // Status 6 blocks the adjust panel and shows a toast; otherwise the index toggles between
        // 1 and 0, so two calls return to 0.
        if (currentRobotPosition.value != null && currentRobotPosition.value!!.status == 6) {
            showToast("原地驻守状态，不能遥控，请先解除原地驻守")
        } else if (previewContentCheck.value != 1) _previewContentCheck.value = 1
        else _previewContentCheck.value = 0
    }

    fun previewLiftCheck() {
        // The same toggle with 2. Coming from 1 jumps straight to 2, because both panels share one
        // index.
        if (previewContentCheck.value != 2) _previewContentCheck.value = 2
        else _previewContentCheck.value = 0
    }

    fun requestCapture() {
        // needCapture is set before the checks, so it is true even when the toast below reports
        // that no video is playing; nothing in this class resets it.
        _needCapture.value = true

        // The URL and the status flag are both taken for the selected camera, and a capture needs
        // a non-empty URL and a status of exactly 1.
        val path = when (selectedIndex.value) {
            0 -> currentRobotInfo.value?.video?.videoServerFrontHttp
            1 -> currentRobotInfo.value?.video?.videoServerBackHttp
            2 -> currentRobotInfo.value?.video?.videoServerLeftHttp
            3 -> currentRobotInfo.value?.video?.videoServerRightHttp
            else -> null
        }

        val hasVideo = when (selectedIndex.value) {
            0 -> currentRobotInfo.value?.video?.videoStatusFront == 1
            1 -> currentRobotInfo.value?.video?.videoStatusBack == 1
            2 -> currentRobotInfo.value?.video?.videoStatusLeft == 1
            3 -> currentRobotInfo.value?.video?.videoStatusRight == 1
            else -> false
        }

        // evaluateJavascript is given no callback, so the page's snapshot() runs and nothing comes
        // back through this method.
        if (path.isNullOrEmpty() || !hasVideo) {
            showToast("未播放视频，无法截图")
        } else previewWebView.evaluateJavascript("javascript:snapshot()", null)
    }

    /**
     * 切换区域
     * 获取机器人列表，并更新当前机器人
     * 刷新当前机器人状态信息
     */
    fun fetchRobotsByCellId(cellId: Int) {
        viewModelScope.launch {
            // The cell is looked up in the cached list; an unknown id leaves currentAreaCell
            // unchanged but still fetches robots for that id.
            for (cell in areaCells.value) {
                if (cell.id == cellId) {
                    _currentAreaCell.value = cell
                    break
                }
            }
            try {
                val res = Api.instance.robotService.getAreaCellRobots(cellId)
                // Like the area list, only code 0 carries data; any other code shows its message.
                if (res.code != 0) {
                    showToast(res.message)
                    return@launch
                }
                val areaCellRobots = res.data!!

                // The list is replaced even when empty, and in that case the current robot is left
                // as it was.
                _robots.value = areaCellRobots.robots
                // 默认选择列表中第一台车
                if (areaCellRobots.robots.isNotEmpty()) changeCurrentRobot(areaCellRobots.robots[0].id)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("获取数据失败：${e.message}")
            }
        }
    }

    fun fetchAreaCells() {
        viewModelScope.launch {
            try {
                val res = Api.instance.robotService.getAreaCells()
                if (res.code == 0) {
                    // This runs only for code 0 and is where first-launch loading starts: with no
                    // robots yet, the first cell's robots are fetched.
                    _areaCells.value = res.data!!.cells
                    // 确保首次进入应用的时候能加载数据
                    if (robots.value.isEmpty() && areaCells.value.isNotEmpty()) {
                        fetchRobotsByCellId(areaCells.value[0].id)
                    }
                } else if (400 == res.code && res.message.contains("token")) {
                    openUniApp("/views/user/login")
                    showToast(res.message)
                } else showToast(res.message)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("获取数据失败：${e.message}")
            }
        }
    }

    /**
     * 更新当前使用操作的机器人
     */
    fun changeCurrentRobot(robotId: String) {
        // Selecting the robot that is already current does nothing, so its info is not fetched
        // again.
        if (robotId == _currentRobot.value?.id) {
            return
        } else {
            // Old state is dropped before the lookup: the TTS flag is cleared, the old robot is
            // unsubscribed on the WebSocket, and its position is cleared.
            _isPlayingTts.value = false
            _currentRobot.value?.also { unSubscribeRobotInfo(it.id) }
            _currentRobotPosition.value = null
            robots.value.forEach {
                if (it.id == robotId) {
                    _currentRobot.value = it
                    // The return ends the whole method at the first match, while refreshInfo
                    // continues asynchronously.
                    refreshInfo(robotId)

                    return
                }
            }
        }
    }

    /**
     * 点开机器人后同步机器人信息
     */
    private fun refreshInfo(robotId: String) {
        viewModelScope.launch {
            // The panel and camera index are reset to 0 before any request, so each refresh starts
            // on camera 0 with no panel open.
            _previewContentCheck.value = 0
            _selectedIndex.value = 0

            try {
                // 1.机器人信息同步
                val res = Api.instance.robotService.getRobotInfoById(robotId)
                if (res.code == 0) {
                    _currentRobotInfo.value = res.data!!
                } else {
                    showToast(res.message)
                }
                // 2.机器人状态信息同步
                val req = Req(
                    param = RobotId(robotId),
                    event = Constants.EVENT_GET_STATUS,
                    token = App.loginInfo!!.token
                )
                val statusResp =
                    Api.instance.robotService.getRobotStatus(req)
                // Like the info request, a failed status request only shows a toast.
                if (statusResp.statusCode == 200) {
                    _currentRobotStatus.value = statusResp.data!!
                } else {
                    showToast(statusResp.statusInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("获取数据失败：${e.message}")
            }
        }
    }

    /**
     * 急停功能
     */
    fun forceStop() {
        viewModelScope.launch {
            // With no current robot nothing is sent. Status 6 sends "release"; any other status,
            // or no position received yet, sends "press", so the same button switches between the
            // two.
            val robot = currentRobot.value ?: return@launch
            val button = currentRobotPosition.value?.let {
                if (it.status == 6) "release" else "press"
            } ?: "press"
            val data = Req(
                param = ForceStop(
                    button = button,
                    robotId = robot.id,
                    userId = App.loginInfo!!.userId
                ),
                event = Constants.EVENT_FORCE_STOP,
                token = App.loginInfo!!.token
            )
            try {
                val resp = Api.instance.robotService.forceStop(data)
                if (resp.statusCode == 200) {
                    showToast("发送命令成功")
                } else {
                    showToast("发送命令失败：" + resp.statusInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("发送命令超时")
            }
        }
    }

    fun lifterControl(action: LifterAction) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Runs on IO, and any exception thrown by lifterControlTask becomes a toast
                    // with its message.
                    lifterControlTask(action)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("发送升降命令失败：${e.message}")
            }
        }
    }

    /**
     * 设置报警开关
     */
    fun controlAlarm(open: Boolean) {
        viewModelScope.launch {
            val robot = currentRobot.value ?: return@launch
            // open maps to lightSwitch 1 and closed to 0. On success, refreshInfo reloads info and
            // status, which also resets the camera index and panel to 0.
            val statusInt = if (open) 1 else 0
            val userId = App.loginInfo!!.userId
            val data = Req(
                param = RobotParamChange(
                    userId = userId,
                    robotId = robot.id,
                    param = RobotParam(
                        robotParam = Alarm(
                            lightSwitch = statusInt
                        )
                    )
                ),
                event = Constants.EVENT_SETTING_ROBOT_PARAM,
                token = App.loginInfo!!.token
            )
            try {
                val resp = Api.instance.robotService.controlAlarm(data)
                if (200 == resp.statusCode) {
                    showToast("发送命令成功")
                    refreshInfo(robot.id)
                } else {
                    showToast("发送命令失败：${resp.statusInfo}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("发送命令失败：${e.message}")
            }
        }
    }

    fun uploadCapture(bitmap: Bitmap) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Runs the upload on IO; an exception becomes a toast, and nothing is returned
                    // to the caller.
                    uploadCaptureTask(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("拍照上传失败：${e.message}")
            }
        }
    }

    /**
     * 登录并成功之后，需要手动开启wss连接
     */
    fun webSocketConnect(loginInfo: LoginInfo) {
        // The guard reads socketIsActive, which becomes true only in onOpen and false only in
        // closeWebsocket.
        if (socketIsActive) println("已建立websocket连接")
        else {
            val reqData = Req(
                WebsocketConnect(loginInfo.userId, loginInfo.companyId),
                Constants.EVENT_WEBSOCKET,
                loginInfo.token
            )

            // The connect payload is serialized to JSON with a fresh Moshi instance and appended
            // to wsUrl as is; only wsUrl, not the full URL with the token, is printed.
            val t: ParameterizedType = Types.newParameterizedType(Req::class.java, WebsocketConnect::class.java)
            val adapter: JsonAdapter<Req<WebsocketConnect>> = Moshi.Builder().build().adapter(t)
            val webSocketUrl = loginInfo.wsUrl + adapter.toJson(reqData)
            println("webSocketUrl = ${loginInfo.wsUrl}")

            val request = Request.Builder()//构建请求
                .url(webSocketUrl)
                .build()

            // The returned socket is kept in the field webSocket, which subscribe, unsubscribe and
            // websocketSendMessage use. onOpen also stores the socket it receives in
            // App.webSocket, which is the one closeWebsocket closes.
            webSocket = Api.instance.createWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.e("webSocket", "onOpen = ${response.code}")

                    // After the socket opens, the current robot, if any, is subscribed at once,
                    // and the heartbeat is launched on IO in viewModelScope, so its coroutine is
                    // tied to this ViewModel's lifetime.
                    App.webSocket = webSocket
                    socketIsActive = true

                    // 连接成功之后，立即订阅机器人
                    currentRobot.value?.also {
                        subscribeRobotInfo(
                            App.loginInfo!!.userId.toString(),
                            it.id
                        )
                    }

                    viewModelScope.launch(Dispatchers.IO) {
                        SocketHeartbeat(this@RobotSelectedViewModel, webSocket).run()
                    }
                }

                // OkHttp calls this on its own background thread; the values set from here go
                // through MutableStateFlow, whose value can be set from any thread.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // text is JsonString
                    Log.e("webSocket", "onMessage = $text")

                    // 消息中包含了目前订阅的机器人信息
                    val event = socketJsonAdapter.fromJson(text)

                    // 确保event非空
                    event?.also {
                        // Messages for other robots skip this block. For the current robot, a
                        // local online value of 0 triggers refreshInfo; after that, position
                        // messages update currentRobotPosition and video heartbeats refresh info
                        // again.
                        if (!it.robotId.isNullOrEmpty() && it.robotId == currentRobot.value?.id) {
                            // 检查本地机器人在线状态
                            if (currentRobotInfo.value?.online == 0) {
                                // 如果本地机器人离线
                                println("机器人上线")
                                refreshInfo(it.robotId)
                            }

                            // 对于该机器人的实时位置信息
                            when (it.event) {
                                Constants.SOCKET_ROBOT_POSITION -> {
                                    onReceivedPositionMsg(text)
                                }
                                Constants.SOCKET_VIDEO_HEART -> {
                                    // 刷新机器人状态信息
                                    refreshInfo(currentRobot.value!!.id)
                                }
                            }
                        }

                        // WebRTC messages are checked whatever their robotId. The exact body
                        // {"orderType":"webrtc"} is dropped, and any other text is passed whole to
                        // the signaling handler.
                        if (it.orderType == "webrtc") {
                            println("webrtc消息: $text")
                            if (text == """{"orderType":"webrtc"}""") {
                                // 忽略不带内容的webrtc消息
                            } else WebRtcClient2.getInstance().signalingHandler.onWebrtcRespEvent(
                                text
                            )
                        }
                    }
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e("webSocket", "onFailure = ${t.message}")

                    t.printStackTrace()

                    // A reconnect starts only if the socket had been open; a failure during the
                    // first connect leaves socketIsActive false and starts no retry.
                    // closeWebsocket clears the flag before ReconnectAfterFailure runs.
                    if (socketIsActive) {
                        closeWebsocket()

                        viewModelScope.launch(Dispatchers.IO) {
                            ReconnectAfterFailure(this@RobotSelectedViewModel).run()
                        }
                    }
                }
            })
        }
    }

    /**
     * 订阅机器人状态信息
     */
    fun subscribeRobotInfo(userId: String, robotId: String) {
        // The frame is {"event":"subscribe","param":{"userId":…,"robotId":…}} with no token,
        // unlike websocketSendMessage. The result is null when no socket exists; otherwise it is
        // OkHttp's send result, which is false when the socket is closing or its queue is full.
        val param = HashMap<String, Any>()
        param["event"] = "subscribe"
        param["param"] = hashMapOf(
            "userId" to userId,
            "robotId" to robotId
        )
        val jsonString = toJsonString(param)
        Log.e("webSocket", jsonString)
        val result = webSocket?.send(jsonString)
        Log.e("webSocket", "发送订阅机器人结果 = $result")
    }

    /**
     * 解除订阅机器人状态信息
     */
    private fun unSubscribeRobotInfo(robotId: String) {
        // Unsubscribing carries only robotId and is serialized with jsonAdapter instead of
        // toJsonString.
        val param = HashMap<String, Any>()
        param["event"] = "unSubscribe"
        param["param"] = hashMapOf(
            "robotId" to robotId
        )
        val jsonString = jsonAdapter.toJson(param)
        Log.e("webSocket", jsonString)
        val result = webSocket?.send(jsonString)
        Log.e("webSocket", "发送解除订阅机器人结果 = $result")
    }

    /**
     * Nothing is sent without a current robot; the robot itself is not passed to sendPtzCommand
     * here.
     */
    fun controlPtz(action: PtzAction) {
        currentRobot.value?.also {
            viewModelScope.launch {
                sendPtzCommand(action)
            }
        }
    }

    /**
     * 组装数据并通过websocket发送
     */
    internal fun websocketSendMessage(event: String, param: Map<String, Any?>) {
        // The envelope is {event, token, param}, and the token is read from App.loginInfo on every
        // send.
        val hashMap = HashMap<String, Any?>()
        hashMap["event"] = event
        hashMap["token"] = App.loginInfo!!.token
        hashMap["param"] = param
        val jsonString = toJsonString(hashMap)
        Log.e("webSocket", "发送信息 = event=$event, param=${toJsonString(param)}")
        val result = webSocket?.send(jsonString)
        Log.e("webSocket", "发送结果 = $result")
    }

    /**
     * 解析socket数据
     */
    private fun onReceivedPositionMsg(msg: String) {
        // The whole message text is parsed again as SocketData<RobotPosition>; a null parse or
        // null data clears the position.
        val t: ParameterizedType = Types.newParameterizedType(SocketData::class.java, RobotPosition::class.java)
        val adapter: JsonAdapter<SocketData<RobotPosition>> = moshi.adapter(t)
        val event = adapter.fromJson(msg)
        _currentRobotPosition.value = event?.data
    }

    /**
     * json解析
     */
    private val moshi: Moshi = Moshi.Builder().build()

    /**
     * Must stay declared after moshi, because property initializers run in declaration order and
     * placing this first would hand it an uninitialized moshi.
     */
    private val socketJsonAdapter = SocketResJsonAdapter(moshi)

    /**
     * 发送遥控指令的循环
     */
    private var walkCmdJob: Job? = null

    private fun startSendWalkCmd() {
        // A loop still waiting out its 50 ms after a quick release and grab is cancelled, so only
        // one loop sends.
        walkCmdJob?.cancel()
        walkCmdJob = viewModelScope.launch(Dispatchers.IO) {
            // The loop has no real count limit. It ends when stopSendWalkCmd resets the offset to
            // Zero or a new loop replaces it, and the offset is read again on each pass so live
            // drags are sent.
            for (i in 0 until Int.MAX_VALUE) {
                if (_remoteWalkBtnOffset.value == Offset.Zero) {
                    println("退出遥控")
                    return@launch
                }

                val param = HashMap<String, Any?>()
                // currentRobot is read again on each pass, so switching robots during a drag sends
                // the next commands to the new robot.
                param["robotId"] = currentRobot.value!!.id
                param["orderType"] = Constants.SOCKET_EVENT_REMOTE_WALK

                // 计算速度，并封装数据
                val percentX = remoteWalkBtnOffset.value.x / maxDrag
                val percentY = remoteWalkBtnOffset.value.y / maxDrag
                val walkCmd = WalkCmd(
                    lineSpeed = (-percentY * 30).toString(),
                    angleSpeed = (-percentX * 40).toString()
                )
                param["param"] = walkCmd

                // 如果不为0，不断发送(此处限制50ms发送一次)
                websocketSendMessage(Constants.SOCKET_EVENT_REMOTE_WALK, param)
                // The 50 ms delay limits sending to about 20 commands a second and is where the
                // loop can be cancelled.
                delay(50)
            }
        }
    }

    /**
     * 迅速清空数据
     */
    fun stopSendWalkCmd() {
        // Setting Zero is the only stop signal. The loop sees it at the start of its next pass,
        // and no separate stop command is sent from here.
        _remoteWalkBtnOffset.value = Offset.Zero
    }

    fun hangup() {
        WebRtcClient2.getInstance().disconnect(true)
    }

    /**
     * 初始化Rtc参数并发起语音呼叫
     */
    private fun initRtcParam() {
        // The client is a shared singleton, so each call configures the same instance again:
        // remote id, listeners and both renderers are set before startPeerClient.
        val instance = WebRtcClient2.getInstance()
        // 设置信令目标ID
        instance.setRemoteId(currentRobot.value!!.id)

        // 初始化配置参数
        val callParam = WebRtcClient2.CallParam()
        // The call is audio only, this side is the caller, and the TURN/STUN base address comes
        // from login info.
        callParam.videoEnable = false
        callParam.context = App.appContext

        /**
         * 是呼叫者
         */
        callParam.isCaller = true

        /**
         * 这个是stun和turn的服务器基地址
         */
        callParam.turnServer = App.loginInfo!!.turnServer

        /**
         * uid连接状态改变
         */
        instance.setConnectStateListener {
            println("disconnect--断开连接UI通知")

            instance.signalingSender.sendEvent("stop")

            // 设置正在通话中状态为false
            _isRemoteTalking.value = false
            // 无条件关闭Loading状态
            showLoading(false)

            // The uni-app is told which robot stopped through a fastjson object; robotId is null
            // if no robot is current when the listener fires.
            val jsonObject = com.alibaba.fastjson.JSONObject()
            jsonObject["robotId"] = currentRobot.value?.id
            App.uniApp?.sendUniMPEvent("stop", jsonObject.toJSONString())
        }

        /**
         * webrtc事件监听
         */
        instance.setPeerConnectionEvents(RemoteStreamListener(instance, this))

        /**
         * 远端视频流渲染
         */
        instance.setPipRenderer(SurfaceViewRenderer(App.appContext))
        // Each call creates two new SurfaceViewRenderers on the application context.
        instance.setFullscreenRenderer(SurfaceViewRenderer(App.appContext))

        /**
         * 执行呼叫方法, 建立连接创建本地渲染，并进行拉流等操作
         */
        instance.startPeerClient(callParam)

        /**
         * 设置摄像头画面交换显示
         */
        instance.setSwappedFeeds(true)

        /**
         * 向对端发送呼叫方式
         */

        val jObject = JSONObject()
        // The init message announcing an audio call goes out after startPeerClient. It needs
        // signalingSender to be a SignalingSenderImpl, because any other implementation makes the
        // cast throw ClassCastException.
        jObject.put("call_type", "audio")
        (instance.signalingSender as SignalingSenderImpl).sendMessage("init", jObject)
    }

    fun logout() {
        // Local state and App.loginInfo are cleared first, so logoutTask starts with App.loginInfo
        // already null.
        _currentRobot.value = null
        _robots.value = listOf()
        // 登出之后清空信息
        App.loginInfo = null

        // 执行退出登录的接口
        viewModelScope.launch { logoutTask() }
    }

    fun closeWebsocket() {
        // The flag is cleared first, then the socket stored in App is closed with status 1000, the
        // WebSocket normal-closure code, and the reference is dropped.
        socketIsActive = false
        App.webSocket?.close(1000, "客户端主动关闭")
        App.webSocket = null
    }

    fun checkPermission(itemName: String): Boolean {
        // Matching is by substring, so "robot" matches a menu item named "robotControl"; no login,
        // or no menu items, gives false.
        App.loginInfo?.menuItems?.forEach {
            if (it.name.contains(itemName)) return true
        }
        return false
    }

    /**
     * The page is blanked and loading stopped before JavaScript is disabled and caches are
     * cleared. destroy comes last because a destroyed WebView must not be used again. Each step is
     * skipped when webview is null.
     */
    fun webViewRelease(webview: WebView?) {
        //加载null内容
        webview?.loadUrl("about:blank")
        //停止加载
        webview?.stopLoading()
        //关闭javascript执行
        webview?.settings?.javaScriptEnabled = false
        //清空历史记录
        webview?.clearHistory()
        //清空缓存
        webview?.clearCache(true)
        //移除布局内所有视图
        webview?.removeAllViewsInLayout()
        //remove self view
        webview?.removeAllViews()
        //去除WevChromeClient
        webview?.webChromeClient = null
        //最后销毁
        webview?.destroy()
    }

    fun resumePreview() {
        // Acts only when the tag is "", which stopPreview sets; while the tag holds a URL the
        // stream counts as loaded and nothing is restarted.
        if (previewWebView.tag == "") {
            var path: String? = when (selectedIndex.value) {
                0 -> currentRobotInfo.value?.video?.videoServerFrontHttp
                1 -> currentRobotInfo.value?.video?.videoServerBackHttp
                2 -> currentRobotInfo.value?.video?.videoServerLeftHttp
                3 -> currentRobotInfo.value?.video?.videoServerRightHttp
                else -> null
            }
            if (path != null) {
                // A path without ":" is treated as relative and prefixed with baseUrl, so
                // "/live/1" becomes baseUrl + "/live/1"; a path with a scheme or port is used as
                // is.
                if (!path.contains(":")) path = App.loginInfo!!.baseUrl + path
            }
            val hasVideo = when (selectedIndex.value) {
                0 -> currentRobotInfo.value?.video?.videoStatusFront == 1
                1 -> currentRobotInfo.value?.video?.videoStatusBack == 1
                2 -> currentRobotInfo.value?.video?.videoStatusLeft == 1
                3 -> currentRobotInfo.value?.video?.videoStatusRight == 1
                else -> false
            }
            if (!path.isNullOrEmpty() && hasVideo) {
                val dm: DisplayMetrics = App.appContext.resources.displayMetrics
                // The height in dp keeps a 750:425 frame. A screen 1080 pixels wide at density 3
                // gives 1080 * 425 = 459000, integer-divided by 750 to 612, then 612 / 3 = 204.0.
                startPreview(path, dm.widthPixels * 425 / 750 / dm.density)
            }
        }
    }

    fun startPreview(url: String, previewHeight: Float) {
        // 转义后再拼入js字符串
        val safeUrl = url.replace("\\", "\\\\").replace("'", "\\'")
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again; a'b becomes a\'b and stays inside the quoted argument.
        previewWebView.evaluateJavascript("javascript:init('$safeUrl',$previewHeight)", null)
        // The tag records the playing URL for previewMute and resumePreview, and every start
        // resets the state to muted.
        previewWebView.tag = url
        _isMute.value = true
    }

    fun stopPreview() {
        // An empty tag marks playback as stopped, which lets resumePreview start it again.
        previewWebView.evaluateJavascript("javascript:stopVideo()", null)
        previewWebView.tag = ""
    }

    /**
     * 切换静音
     * _isMute.value为true说明当前处于静音状态
     */
    private val _isMute = MutableStateFlow(true)
    val isMute = _isMute.asStateFlow()
    fun previewMute() {
        // Acts only with a non-empty tag, that is after startPreview and before the next
        // stopPreview; the cast expects any tag to be a String.
        if (previewWebView.tag != null && (previewWebView.tag as String).length > 0) {
            // Calls the page's cancelMute() or mute() and then stores the flipped state.
            _isMute.value = if (_isMute.value) {
                // 取消静音
                previewWebView.evaluateJavascript("javascript:cancelMute()", null)
                showToast("取消静音")
                false
            } else {
                // 开启静音
                previewWebView.evaluateJavascript("javascript:mute()", null)
                showToast("开启静音")
                true
            }
        }
    }
}
