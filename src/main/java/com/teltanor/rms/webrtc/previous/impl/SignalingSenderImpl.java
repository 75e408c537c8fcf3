/*
 * Turns local SDP offers, answers, ICE candidates and plain events into JSON envelopes and sends
 * them over the application-wide WebSocket. Each public method builds an optional data object and
 * passes it to sendMessage. sendMessage adds the event name, the current remote id from
 * WebRtcClient2, and orderType "webrtc". When the socket is null, nothing is sent and nothing is
 * reported to the caller.
 */
package com.teltanor.rms.webrtc.previous.impl;

import android.util.Log;

import com.teltanor.rms.App;
import com.teltanor.rms.webrtc.previous.WebRtcClient2;
import com.teltanor.rms.webrtc.previous.base.SignalingSender;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 发送端的信令
 */
public class SignalingSenderImpl implements SignalingSender {

    private static final String TAG = "WSRTCClient";

    /**
     * offer {"event":"offer","data":{"sdp":{"type":"offer","sdp":"v=0\./r/no=- 34874142...."}}}
     *
     * @param sdp
     */
    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        Log.i(TAG, "sdp.type.canonicalForm:" + sdp.type.canonicalForm());
        JSONObject data = new JSONObject();
        JSONObject dataSdp = new JSONObject();
        try {
            // A fixed string rather than sdp.type, so the nested type is always "offer" whatever
            // the description holds.
            dataSdp.put("type", "offer");
            dataSdp.put("sdp", sdp.description);
            data.put("sdp", dataSdp);
            sendMessage("offer",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * answer {"event":"answer","data":{"sdp":{"type":"answer","sdp":"v=0\./r/no=- 84380613...."}}}
     *
     * @param sdp
     */
    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        JSONObject data = new JSONObject();
        JSONObject dataSdp = new JSONObject();
        try {
            dataSdp.put("type", "answer");
            dataSdp.put("sdp", sdp.description);
            data.put("sdp", dataSdp);
            sendMessage("answer",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * {"event":"candidate","data":{"label":0,"id":"audio","candidate":"candidate:382607539 1 udp 2122260223 203.0.113.7 61003 typ host generation 0 ufrag AEHQ network-cost 900"}}
     *
     * @param candidate
     */
    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        JSONObject data = new JSONObject();
        try {
            // Keys label, id and candidate match what SignalingHandlerImpl parses when building an
            // IceCandidate.
            data.put("label", candidate.sdpMLineIndex);
            data.put("id", candidate.sdpMid);
            data.put("candidate", candidate.sdp);
            sendMessage("candidate",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendException() {
        // Sent as an "exception" event with no data; SignalingHandlerImpl hangs up when it
        // receives one.
        sendEvent("exception");
    }

    /**
     * 常规消息通知
     *
     * @param event
     */
    @Override
    public void sendEvent(String event) {
        sendMessage(event, null);
    }

    public void sendMessage(String event, JSONObject data) {
        try {

            // 这里进行透传发送，把 SDP 发送到对端，这需要对端的支持透传，否则对端无法与本端进行交互
            JSONObject message = new JSONObject();
            message.put("event", event);
            // JSONObject.put with a null value removes the key, so plain events carry no data
            // field at all.
            message.put("data", data);
            // Read at send time; if the remote id is still null, the key is left out.
            message.put("remoteId", WebRtcClient2.getInstance().getRemoteId());
            message.put("orderType", "webrtc");

            WebSocket webSocket = App.Companion.getWebSocket();
            if (webSocket != null) {
                Log.i(TAG, "webSocket:" + message);
                // send reports whether the message was queued; the result is only logged, so a
                // failed send is neither retried nor returned.
                Log.i(TAG, "发送消息:" + webSocket.send(message.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the default with another no-op, so candidate removals are never sent.
     */
    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {

    }
}
