/*
 * Runs the main Compose screen and connects an embedded uni mini-program to
 * RobotSelectedViewModel. onCreate sets process-wide HTTPS defaults, builds the preview WebView
 * and content, initializes the mini-program SDK with an event callback, and then starts flow
 * collectors. Login info comes either from a mini-program login event or from the JSON stored in
 * DataStore, and both paths pass through onLoginSuccess, which fills App.loginInfo. Later
 * websocket and robot-subscription calls read App.loginInfo with !!, so they depend on that having
 * run first. The collectors send robot changes to WebRtcClient2, open the fullscreen activity, and
 * report talk state back to the mini-program.
 */
package com.teltanor.rms.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.teltanor.rms.App
import com.teltanor.rms.Constants
import com.teltanor.rms.dataStore
import com.teltanor.rms.dto.request.Login
import com.teltanor.rms.dto.response.LoginInfo
import com.teltanor.rms.dto.response.LoginInfoJsonAdapter
import com.teltanor.rms.getUnsafeSslSocketFactory
import com.teltanor.rms.network.Api
import com.teltanor.rms.network.TrustAllHostnameVerifier
import com.teltanor.rms.openUniApp
import com.teltanor.rms.showToast
import com.teltanor.rms.ui.compose.HomeScreen
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.squareup.moshi.Moshi
import io.dcloud.feature.sdk.DCSDKInitConfig
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.MenuActionSheetItem
import io.dcloud.feature.unimp.DCUniMPJSCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import javax.net.ssl.HttpsURLConnection

class MainActivity : ComponentActivity() {
    val viewModel: RobotSelectedViewModel by viewModels()
    /**
     * Stays true until the first onResume, so the resume that directly follows onCreate does not
     * reopen the mini-program or reconnect; only resumes after an onPause do that work.
     */
    private var isFirstIn = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HttpsURLConnection.setDefaultSSLSocketFactory(getUnsafeSslSocketFactory())
        HttpsURLConnection.setDefaultHostnameVerifier(TrustAllHostnameVerifier())
        // Content draws behind the system bars, so the Compose screens have to handle the insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        initView()
        initUniApp()
        observeData()
    }
    override fun onPause() {
        super.onPause()
        // Pausing drops the websocket and stops the preview; onResume restores both.
        viewModel.closeWebsocket()
        viewModel.stopPreview()
    }
    override fun onResume() {
        super.onResume()
        // Both branches open the mini-program; only the websocket connect differs, because it
        // needs a non-null App.loginInfo.
        if (!isFirstIn) {
            if (App.loginInfo == null)
                openUniApp()
            else {
                openUniApp()
                viewModel.webSocketConnect(App.loginInfo!!)
            }
            viewModel.resumePreview()
            viewModel.toFullScreen(false)
        } else {
            isFirstIn = false
        }
    }
    private fun initView() {
        // The WebView is built with the application context and stored on the ViewModel before
        // setContent, so HomeScreen can use it; onDestroy releases it.
        viewModel.previewWebView = createPreviewWebView(App.appContext)
        setContent {
            HomeScreen()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        viewModel.webViewRelease(viewModel.previewWebView)
    }

    private fun initUniApp() {
        val aboutItem = MenuActionSheetItem("关于", "gy")
        val menuActionSheetItemList: MutableList<MenuActionSheetItem> = ArrayList()
        menuActionSheetItemList.add(aboutItem)
        val builder = DCSDKInitConfig.Builder()
            .setCapsule(false)
            .setMenuDefFontSize("16px")
            .setMenuDefFontColor("#ff00ff")
            .setMenuDefFontWeight("normal")
        DCUniMPSDK.getInstance().initialize(this, builder.build()) {}
        // Handles every event the mini-program sends, and silently ignores unknown event names.
        // The JS callback is never invoked.
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack { appId: String?, event: String?, data: Any?, callback: DCUniMPJSCallback? ->
            println("appId = $appId, event = $event, data = $data")
            when(event) {
                Constants.EVENT_LOGIN -> {
                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = LoginInfoJsonAdapter(moshi)
                    // The fastjson object is turned back into a string so the Moshi adapter can
                    // parse it; a null parse result throws here.
                    val result = jsonAdapter.fromJson((data as JSONObject).toString())!!
                    onLoginSuccess(result, result.autoLogin)
                    // onLoginSuccess has just set App.loginInfo, so the !! holds on this path.
                    viewModel.webSocketConnect(App.loginInfo!!)
                }
                "remoteCall" -> {
                    val selfPermission = ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    )
                    //检查录音权限
                    if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                        // An action of 0 hangs up and any other value starts remote talk. Without
                        // the audio permission, only a toast is shown.
                        val action = (data as JSONObject).getIntValue("action")
                        if (action == 0)
                            viewModel.hangup()
                        else viewModel.remoteTalk()
                    } else {
                        showToast("无录音权限")
                    }
                }
                "logout" -> {
                    viewModel.logout()
                }
                "home" -> {
                    App.uniApp?.closeUniMP()
                }
                "killAll" -> {
                    App.uniApp?.closeUniMP()
                    // Closes the mini-program before ending this activity.
                    finish()
                }
                "robotChange" -> {
                    val robotId = (data as JSONObject).getString("robotId")
                    // Skips the change when the selected robot id already matches the current one.
                    if (robotId != viewModel.currentRobot.value?.id)
                        viewModel.changeCurrentRobot(robotId!!)
                }
            }
            return@setOnUniMPEventCallBack
        }
    }

    /**
     * Sets App.loginInfo before anything else, persists only when save is true, and switches the
     * Api host before fetching area cells, so the fetch goes to loginInfo.baseUrl. Saving changes
     * DataStore, and the observeData collector then runs this again with save false, which ends
     * the chain.
     */
    fun onLoginSuccess(loginInfo: LoginInfo, save: Boolean) {
        App.loginInfo = loginInfo
        if (save) saveLoginInfo(loginInfo)
        Api.getInstance().changeHostName(loginInfo.baseUrl)
        //获取业务数据
        viewModel.fetchAreaCells()
    }

    private fun login() {
        lifecycleScope.launch {
            println("当前线程：${Thread.currentThread().name}")
            val login = Login("10000000000", "PASSWORD_PLACEHOLDER")
            try {
                val result = Api.getInstance().userService.login(login)
                println("result = $result")
                if (result.code == 0) {
                    onLoginSuccess(result.data!!, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes to the same "loginInfo" key that observeData reads, serialized with the same Moshi
     * adapter.
     */
    private fun saveLoginInfo(loginInfo: LoginInfo) {
        lifecycleScope.launch {
            val loginInfoKey = stringPreferencesKey("loginInfo")
            App.appContext.dataStore.edit { preferences ->
                val moshi = Moshi.Builder().build()
                preferences[loginInfoKey] = LoginInfoJsonAdapter(moshi).toJson(loginInfo)
            }
        }
    }

    private fun observeData() {
        //检查登录
        lifecycleScope.launch {
            // A missing key maps to an empty string, so the value is never null and an empty value
            // means no stored login.
            val loginInfoKey = stringPreferencesKey("loginInfo")
            App.appContext.dataStore.data.map {
                preferences ->
                preferences[loginInfoKey] ?: ""
            }.collect {
                it?.let {
                    if (it.isNotEmpty()) {
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = LoginInfoJsonAdapter(moshi)
                        val result = jsonAdapter.fromJson(it)
                        onLoginSuccess(result!!, false)
                    } else {
                        println("小程序")
                        // Without a stored login, the mini-program opens at its login page.
                        openUniApp("/views/user/login")
                    }
                }
            }
        }
        // For each non-null robot, subscribes with the logged-in user id, which requires
        // App.loginInfo to be set, and points the WebRTC client at that robot.
        lifecycleScope.launch (Dispatchers.IO){
            viewModel.currentRobot.collect{
                it?.let {
                    println("机器人发生变化：$it")
                    viewModel.subscribeRobotInfo(App.loginInfo!!.userId.toString(), it.id)
                    WebRtcClient2.getInstance().setRemoteId(it.id)
                }
            }
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // Only true emissions start FullscreenActivity; onResume sets the flag back to false.
            viewModel.toFullScreen.collect{
                if (it)
                    startActivity(Intent(this@MainActivity,
                        FullscreenActivity::class.java
                    )
                    )
            }
        }
        // Each change in talk state is reported to the mini-program as "connSucc" or "stop", with
        // the current robot id as a JSON string.
        lifecycleScope.launch  {
            viewModel.isRemoteTalking.collect{
                val data = JSONObject()
                data["robotId"] = viewModel.currentRobot.value?.id
                if (it)
                    App.uniApp?.sendUniMPEvent("connSucc", data.toJSONString())
                else App.uniApp?.sendUniMPEvent("stop", data.toJSONString())
            }
        }
    }
}
