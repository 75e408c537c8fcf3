/*
 * Declares Retrofit suspend calls for robot control and queries, in two styles. Commands wrapped
 * in Req go to the shared Constants.POST_PATH and return Res. Calls on their own REST paths send
 * plain bodies or query parameters and return ResX. Retrofit throws on network or HTTP failure, so
 * callers such as WebAppInterface wrap these calls in try/catch.
 */
package com.teltanor.rms.network.service

import com.teltanor.rms.Constants
import com.teltanor.rms.dto.Req
import com.teltanor.rms.dto.Res
import com.teltanor.rms.dto.ResX
import com.teltanor.rms.dto.request.Alarm
import com.teltanor.rms.dto.request.Capture
import com.teltanor.rms.dto.request.ForcePoint
import com.teltanor.rms.dto.request.ForceStop
import com.teltanor.rms.dto.request.LifterControl
import com.teltanor.rms.dto.request.RobotId
import com.teltanor.rms.dto.request.RobotParamChange
import com.teltanor.rms.dto.request.StreamParam
import com.teltanor.rms.dto.request.TtsContent
import com.teltanor.rms.dto.response.AreaCells
import com.teltanor.rms.dto.response.RobotInfo
import com.teltanor.rms.dto.response.RobotStatus
import com.teltanor.rms.dto.response.Robots
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * All six Req calls share one URL and HTTP method, so the server can only distinguish them by the
 * request content.
 */
interface RobotService {

    /**
     * This is the only Req call here with a typed payload; the others return Res<Any?>, so their
     * callers get no typed data.
     */
    @POST(Constants.POST_PATH)
    suspend fun getRobotStatus(@Body param: Req<RobotId>): Res<RobotStatus>

    @POST(Constants.POST_PATH)
    suspend fun controlLifter(@Body param: Req<LifterControl>): Res<Any?>

    @POST(Constants.POST_PATH)
    suspend fun forceToGoPoint(@Body param: Req<ForcePoint>): Res<Any?>

    /**
     * Alarm settings are nested inside RobotParamChange before being wrapped in Req.
     */
    @POST(Constants.POST_PATH)
    suspend fun controlAlarm(@Body param: Req<RobotParamChange<Alarm>>): Res<Any?>

    @POST(Constants.POST_PATH)
    suspend fun forceStop(@Body param: Req<ForceStop>): Res<Any?>

    /**
     * Tells the server about stream parameters through the same shared path as the control
     * commands.
     */
    @POST(Constants.POST_PATH)
    suspend fun notifyPushStream(@Body param: Req<StreamParam>): Res<Any?>


    // TTS
    // POST /robot/avstream/playWords
    @POST("/robot/avstream/playWords")
    suspend fun ttsPlay(@Body param: TtsContent): ResX<Any?>

    // 停止Tts播放
    @DELETE("/robot/avstream/cancelPlayWords")
    suspend fun stopTtsPlay(@Query("robotId") robotId: String): ResX<Any?>

    // 抓拍
    @POST("/robot/avstream/uploadCapture")
    suspend fun uploadCapture(@Body param: Capture): ResX<Any?>

    // 查询机器人在线状态: none
    @GET("/authority/deviceGroup/devices")
    suspend fun getAreaCellRobots(
        @Query("groupId") groupId: Int,
        @Query("deviceType") type: Int = 1
    ): ResX<Robots>

    // 查询群控列表: none
    @GET("/authority/deviceGroup/list")
    suspend fun getAreaCells(): ResX<AreaCells>

    // 查询机器人车型等信息
    @GET("/robot/common/getParamByRobot")
    suspend fun getRobotInfoById(@Query("robotId") robotId: String): ResX<RobotInfo>
}
