/*
 * Top-level helpers shared across the app: preference storage, JSON map conversion, MD5 hashing,
 * main-thread toasts, an SSL socket factory, launching the uni mini-app, and debug logging. The
 * toast and mini-app helpers read `App.appContext`, so they need `App.onCreate` to have run first.
 */
package com.teltanor.rms

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration
import java.lang.reflect.ParameterizedType
import java.security.MessageDigest
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * Delegate creates one preferences store named "oneway", shared by every `Context`.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "oneway")

val type: ParameterizedType =
  Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java)
/**
 * Built once and reused by `toJsonString`; values may be any JSON-compatible type, including null.
 */
val jsonAdapter: JsonAdapter<Map<String, Any?>> =
  Moshi.Builder().build().adapter(type)

/**
 * Returns 32 lowercase hex characters, because the 16 digest bytes each become two digits.
 */
fun String.md5(): String {
  return MessageDigest.getInstance("MD5")
    .digest(this.toByteArray())
    .hex()
}

fun ByteArray.hex(): String {
  // Negative bytes still give two digits, e.g. -1 formats as "ff".
  return joinToString("") { "%02x".format(it) }
}


fun String.toJsonMap(): Map<String, String> {
  val type: ParameterizedType =
    Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java)
  // Builds a new Moshi adapter on every call; the assertion throws when the text is the JSON
  // literal null.
  return Moshi.Builder().build().adapter<Map<String, String>>(type).fromJson(this)!!
}

fun toJsonString(map: Map<String, Any?>): String = jsonAdapter.toJson(map)


// 全局UI线程Handler
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Posting to the main looper lets callers use this from any thread.
 */
fun showToast(msg: String) {
  mainHandler.post {
    val toast = Toast.makeText(App.appContext, msg, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.TOP, 0, 0)
    toast.show()
  }
}

fun getUnsafeSslSocketFactory(): SSLSocketFactory = SSLContext.getInstance("TLS").apply {
  init(null, null, SecureRandom())
}.socketFactory

/**
 * Replaces any handle already stored in `App.uniApp`.
 */
fun openUniApp(pageName: String) {
  val config = UniMPOpenConfiguration()
  config.redirectPath = pageName
  App.uniApp =
    DCUniMPSDK.getInstance().openUniMP(App.appContext, "__UNI__APPID", config)
}

fun openUniApp() {
  App.uniApp = DCUniMPSDK.getInstance().openUniMP(App.appContext, "__UNI__APPID")
}

/**
 * Writes at debug level under the "oneway" tag unless another tag is given.
 */
fun log(message: String, tag: String = "oneway") {
  Log.d(tag, message)
}
