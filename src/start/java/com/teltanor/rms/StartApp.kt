package com.teltanor.rms

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.teltanor.rms.stubs.RobotServer
import com.teltanor.rms.ui.MainActivity
import io.dcloud.feature.sdk.DCUniMPSDK
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here: the server stand-in, MainActivity (with App),
 * the mini program's login page answered with the login in stubs/data, then the texts on screen are
 * printed and a PNG of it is written to target/screenshots/start.png.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w760dp-h1400dp-mdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = RobotServer().start()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val sdk = DCUniMPSDK.getInstance()
        compose.waitUntil(10_000) { "/views/user/login" in sdk.openedPages }
        // the person signs in on the mini program's login page
        sdk.sendEventToApp("login", server.login())
        compose.waitUntil(20_000) {
            var loaded = false
            scenario.onActivity { loaded = it.viewModel.currentRobotStatus.value != null }
            loaded
        }
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("On screen: " + texts.joinToString(" | "))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val png = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: ${png.absolutePath}")
        }
        scenario.close()
        server.stop()
    }
}
