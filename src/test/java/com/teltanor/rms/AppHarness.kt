package com.teltanor.rms

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import com.alibaba.fastjson.JSONObject
import com.teltanor.rms.stubs.RobotServer
import com.teltanor.rms.ui.MainActivity
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import io.dcloud.feature.sdk.DCUniMPSDK
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The app as its start joins it: the server stand-in, MainActivity under Robolectric, and the login
 * answered through the mini program's login page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w760dp-h1400dp-mdpi")
abstract class AppHarness {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: RobotServer
    lateinit var scenario: ActivityScenario<MainActivity>
    val sdk: DCUniMPSDK get() = DCUniMPSDK.getInstance()
    /** What no code caught: on a device each of these ends the app. */
    private val crashes = CopyOnWriteArrayList<Throwable>()

    val vm: RobotSelectedViewModel
        get() {
            var model: RobotSelectedViewModel? = null
            scenario.onActivity { model = it.viewModel }
            return model!!
        }

    @Before
    fun startServer() {
        server = RobotServer().start()
        runBlocking { App.appContext.dataStore.edit { it.clear() } }
        App.loginInfo = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun stopAll() {
        if (::scenario.isInitialized) scenario.close()
        server.stop()
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Starts the app and signs in on the login page, then waits for the first robot and the socket. */
    fun startLoggedIn(login: JSONObject = server.login()) {
        launch()
        waitFor { "/views/user/login" in sdk.openedPages }
        sdk.sendEventToApp("login", login)
        waitFor { vm.currentRobotStatus.value != null && server.socketEvents("subscribe").isNotEmpty() }
    }

    fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        compose.waitUntil(timeoutMillis) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            condition()
        }
        compose.waitForIdle()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun toast(): String? {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** The last JavaScript the app ran on the player page. */
    fun pageScript(): String? = shadowOf(vm.previewWebView).lastEvaluatedJavascript

    fun calls(path: String) = server.calls.filter { it.path == path }
}
