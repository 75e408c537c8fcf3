/*
 * Rewrites the scheme, host and port of each outgoing request to an address set through
 * changeHost, while keeping the path and query. changeHost may be called from another thread while
 * requests run. Requests go out unchanged until an address is set.
 */
package com.teltanor.rms.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HostChangeInterceptor : Interceptor {
    // 替换后的服务地址
    @Volatile
    private var host: String? = null

    fun changeHost(host: String) {
        this.host = host
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // 获取newBaseUrl
        host?.let { host ->
            if (!host.contains(request.url.host)) {
                try {
                    // 分割host, 设置新的host
                    val scheme = if (host.startsWith("https")) "https" else "http"
                    var port = if (scheme == "https") 443 else 80
                    val newHost = if (host.startsWith("https")) {
                        host.substring(8)
                    } else {
                        host.substring(7)
                    }
                    val host = if (newHost.contains(":")) {
                        val portIndex = newHost.indexOf(":")
                        port = newHost.substring(portIndex + 1).toInt()
                        newHost.substring(0, portIndex)
                    } else {
                        newHost
                    }
                    val newUrl = request.url.newBuilder()
                        .scheme(scheme)
                        .host(host)
                        .port(port)
                        .build()

                    //重建新的HttpUrl，修改了请求域名
                    request = request.newBuilder()
                        .url(newUrl)
                        .build()
                }catch (e:Exception){
                    // If parsing fails, for example on a non-numeric port, the request goes to its
                    // original address.
                    e.printStackTrace()
                }
            }
        }
        return chain.proceed(request)
    }

}
