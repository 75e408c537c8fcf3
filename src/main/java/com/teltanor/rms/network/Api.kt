/*
 * Builds one shared Api on first use, which creates the Retrofit services and WebSockets over a
 * single OkHttp client carrying the token and host interceptors.
 */
package com.teltanor.rms.network

import com.teltanor.rms.Constants
import com.teltanor.rms.network.interceptor.HostChangeInterceptor
import com.teltanor.rms.network.interceptor.TokenInterceptor
import com.teltanor.rms.network.service.MapService
import com.teltanor.rms.network.service.RobotService
import com.teltanor.rms.network.service.UserService
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * One OkHttp client serves the HTTP services and the WebSocket; the login's api_url moves both
 * from Constants.BASE_URL to its host through HostChangeInterceptor.
 */
class Api private constructor() {
    private val hostChangeInterceptor = HostChangeInterceptor()

    /**
     * Application interceptors run in the order they were added, so TokenInterceptor sees each
     * request before the host is rewritten.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(TokenInterceptor())
        .addInterceptor(hostChangeInterceptor)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(Constants.BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    /**
     * Created once along with the instance; a later host change reaches them through the
     * interceptor, not by rebuilding Retrofit.
     */
    val robotService: RobotService = retrofit.create(RobotService::class.java)
    val mapService: MapService = retrofit.create(MapService::class.java)
    val userService: UserService = retrofit.create(UserService::class.java)

    fun changeHostName(host: String) {
        hostChangeInterceptor.changeHost(host)
    }

    fun createWebSocket(request: Request, listener: WebSocketListener): WebSocket =
        client.newWebSocket(request, listener)

    companion object {
        val instance: Api by lazy { Api() }

        // The getter of the instance property and this function would both compile to
        // getInstance(), so this one is renamed for Java callers.
        @JvmName("instanceOf")
        fun getInstance(): Api = instance
    }
}
