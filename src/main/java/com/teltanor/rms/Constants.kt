/*
 * String constants for the server endpoints and the event names that request and socket messages
 * carry.
 */
package com.teltanor.rms

object Constants {
  const val BASE_URL = "https://cloud.example"
  const val POST_PATH = "/InterfaceServer"
  /**
   * Ends with "request=", so callers append the query value straight after it.
   */
  const val WEBSOCKET_URL = "wss://cloud.example/websocket?request="
  const val PREVIEW_URL = "https://cloud.example/hybrid/html/jessibuca.html"

  // websocket事件
  const val EVENT_WEBSOCKET = "connect"//socket连接
  const val EVENT_SETTING_ROBOT_PARAM = "robotparam"//设置交互参数

  const val EVENT_GET_INTEREST = "getInterest"//标记点
  const val EVENT_ADD_ROUTE = "addPatrolex"//建图添加路径
  const val EVENT_GET_STATUS = "reqRobotStatus"//设备状态

  const val EVENT_FORCE_STOP = "emergencyButton"//急停
  const val EVENT_FORCE_POINT = "singlePointNav"//单点导航
  const val EVENT_LIFTER_CONTROL = "lifterControl"//升降杆

  const val EVENT_REQUEST_STREAM = "reqVideoStream" // 请求媒体流

  const val SOCKET_ROBOT_POSITION = "robotPosition"// 坐标信息
  const val SOCKET_VIDEO_HEART = "VideoHeart" // 视频流心跳
  const val SOCKET_EVENT_REMOTE_WALK = "remoteControlWalkingAndBarrierReport"// 遥控行走和避障

  //登录
  const val EVENT_LOGIN = "login"


}
