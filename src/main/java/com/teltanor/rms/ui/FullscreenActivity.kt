package com.teltanor.rms.ui

import android.content.Context
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import com.teltanor.rms.Constants
import com.teltanor.rms.network.WebAppInterface

/**
 * The player page over the whole screen, in landscape (see the manifest); Back returns to
 * MainActivity, whose onResume leaves full screen.
 */
class FullscreenActivity : ComponentActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = createPreviewWebView(this)
        setContentView(webView)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }
}

/**
 * The WebView of the player page, with its JS bridge Android, loading Constants.PREVIEW_URL.
 */
fun createPreviewWebView(context: Context): WebView {
    val view = WebView(context)
    view.settings.javaScriptEnabled = true
    view.isHorizontalScrollBarEnabled = false
    view.isVerticalScrollBarEnabled = false
    view.addJavascriptInterface(WebAppInterface(), "Android")
    view.webViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler,
            error: SslError?
        ) {
            handler.proceed() // 不再让 WebView 加载失败
        }
    }
    view.loadUrl(Constants.PREVIEW_URL)
    return view
}
