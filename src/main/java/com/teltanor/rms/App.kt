/*
 * Sets up the process-wide application object. On creation it stores itself so `appContext` can be
 * read from anywhere, starts crash reporting, and wires a signaling handler and sender into the
 * shared `WebRtcClient2` instance. The companion also holds shared mutable state (socket, login
 * info, mini-app handle) that other code reads and writes directly.
 */
package com.teltanor.rms

import android.app.Application
import android.content.Context
import com.teltanor.rms.dto.response.LoginInfo
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.teltanor.rms.webrtc.previous.impl.SignalingHandlerImpl
import com.teltanor.rms.webrtc.previous.impl.SignalingSenderImpl
import com.tencent.bugly.crashreport.CrashReport
import io.dcloud.feature.sdk.Interface.IUniMP
import okhttp3.WebSocket

class App : Application() {
  override fun onCreate() {
    super.onCreate()
    // Must run before anything reads `appContext`.
    instance = this
    CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
    WebRtcClient2.getInstance().setSignalingHandler(SignalingHandlerImpl())
    WebRtcClient2.getInstance().setSignalingSender(SignalingSenderImpl())
  }

  companion object {
    private var instance: Application? = null
    /**
     * Throws if read before `onCreate` has stored the instance.
     */
    val appContext: Context get() = instance!!
    var webSocket: WebSocket? = null
    var loginInfo: LoginInfo? = null
    var uniApp: IUniMP? = null
  }
}
