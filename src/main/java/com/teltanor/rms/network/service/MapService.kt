/*
 * Declares Retrofit suspend calls for map data. Both calls post a Req wrapper to the same
 * Constants.POST_PATH, so only the request content can tell them apart.
 */
package com.teltanor.rms.network.service

import com.teltanor.rms.Constants
import com.teltanor.rms.dto.Req
import com.teltanor.rms.dto.Res
import com.teltanor.rms.dto.request.MapId
import com.teltanor.rms.dto.request.Path
import com.teltanor.rms.dto.response.InterestPoint
import retrofit2.http.Body
import retrofit2.http.POST

interface MapService {

    @POST(Constants.POST_PATH)
    suspend fun addRoute(@Body param: Req<Path>): Res<Any?>

    // 机器人地图的兴趣点
    @POST(Constants.POST_PATH)
    suspend fun getMapInterestPoints(@Body param: Req<MapId>): Res<MutableList<InterestPoint>>
}
