/*
 * Parses JSON signaling text from the WebSocket and routes it by its event field. A message is
 * dropped when there is no peer connection, or when it comes from a device other than the current
 * remote. Offer, answer and candidate events become WebRTC objects passed to signalingEvents,
 * which must be set first. Stop, cancel, exception, networkError and error hang up through the
 * WebRtcClient2 singleton, and error also shows a toast.
 */
package com.teltanor.rms.webrtc.previous.impl;

import android.util.Log;

import com.teltanor.rms.AppToolsKt;
import com.teltanor.rms.webrtc.previous.WebRtcClient2;
import com.teltanor.rms.webrtc.previous.base.SignalingHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 自信令发来的事件处理，事件消息格式：
 * {
 *      event: "init",
 *      data: {...}
 * }
 */
public class SignalingHandlerImpl extends SignalingHandler {

    /**
     * Captured once when the handler is constructed, so every call uses the instance getInstance
     * returned at that moment.
     */
    WebRtcClient2 rtcClient = WebRtcClient2.getInstance();

    private void showMessage(String message) {
        AppToolsKt.showToast(message);
    }

    /**
     * 挂断
     */
    private void hangUp() {
        rtcClient.disconnect(true);
    }

    /**
     * 收到 WebRTC 信令的消息，进行处理
     *
     * @param message
     */
    @Override
    public void onWebrtcRespEvent(String message) {

        try {
            JSONObject jsonObject = new JSONObject(message);
            String event = jsonObject.getString("event");
            String fromDeviceId = jsonObject.getString("localId"); // 信令消息是由 localId 发过来的

            // With no peer connection, nothing can take SDP or candidates, so every event is
            // logged and dropped here.
            if(rtcClient.getPeerConnectionClient() == null){
                Log.d("SignalingHandlerImpl", "peer连接已经断开，返回");
                switch (event) {
                    case "hide":
                        break;
                    case "init":
                        break;
                    case "stop":
                        break;
                }
                return;
            }

            String remoteDeviceId = rtcClient.getRemoteId();
            // A null remote id means no peer is fixed yet, so any sender passes; with remote id A,
            // a message whose localId is B is ignored.
            if(remoteDeviceId != null){
                if(!remoteDeviceId.equals(fromDeviceId)){
                    Log.d("SignalingHandlerImpl", "对讲中非对方消息，拒绝处理并返回");
                    return;
                }
            }

            Log.d("SignalingHandlerImpl", "EVENT = " + event);
            switch (event) {
                case "offer":
                case "answer": {
                    JSONObject eventData = jsonObject.getJSONObject("data");
                    JSONObject sdpObject = eventData.getJSONObject("sdp");
                    // The type comes from the nested sdp.type string through fromCanonicalForm,
                    // not from the event name, so an "offer" event carrying type "answer" yields
                    // an answer.
                    SessionDescription sdp = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(sdpObject.getString("type")),
                            sdpObject.getString("sdp"));
                    signalingEvents.onRemoteDescription(sdp);
                    break;
                }
                case "candidate": {
                    JSONObject eventData = jsonObject.getJSONObject("data");
                    // The argument order is mid, m-line index, candidate line, read from the id,
                    // label and candidate keys that SignalingSenderImpl writes.
                    IceCandidate candidate = new IceCandidate(eventData.getString("id"),
                            eventData.getInt("label"), eventData.getString("candidate"));
                    signalingEvents.onRemoteIceCandidate(candidate);
                    break;
                }
                case "stop":
                case "cancel":
                case "exception":
                case "networkError":
                    hangUp();
                    break;
                case "error":
                    // Hanging up comes before the message is read, so the call still ends even if
                    // the message key is missing and a JSONException follows.
                    hangUp();
                    // Shows param.message when a param object exists, otherwise data.message.
                    JSONObject param = jsonObject.optJSONObject("param");
                    if(param != null){
                        showMessage(param.getString("message"));
                    }else{
                        showMessage(jsonObject.getJSONObject("data").getString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing required key aborts only this message; events not listed
            // in the switch pass through with no effect.
            e.printStackTrace();
        }
    }

}
