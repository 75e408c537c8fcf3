/*
 * Runs one WebRTC peer connection at a time on a single shared instance, with signaling supplied
 * from outside. SignalingSender carries local SDP, ICE candidates and failures out, and
 * SignalingHandler feeds remote ones back through onRemoteDescription and onRemoteIceCandidate.
 * The sender, handler and renderers must be set before startPeerClient, which creates the
 * connection, adds the local tracks and, for the caller, starts the offer. disconnect closes and
 * clears the connection, after which late created descriptions and remote SDP and candidates are
 * ignored.
 */
package com.teltanor.rms.webrtc.previous;

import android.content.Context;
import android.util.Log;

import com.teltanor.rms.webrtc.previous.base.SignalingEvents;
import com.teltanor.rms.webrtc.previous.base.SignalingHandler;
import com.teltanor.rms.webrtc.previous.base.SignalingSender;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 语音/视频通话客户端：建立对等连接，经自信令(WebSocket)交换 SDP 和候选者
 */
public class WebRtcClient2 implements SignalingEvents {
    private static final String TAG = "WebRtcClient2";
    private static final WebRtcClient2 INSTANCE = new WebRtcClient2();

    public static WebRtcClient2 getInstance() {
        return INSTANCE;
    }

    /**
     * 呼叫参数
     */
    public static class CallParam {
        public boolean videoEnable;
        /**
         * Read only by the first startPeerClient, to initialize the factory; later calls reuse the
         * factory and ignore this value.
         */
        public Context context;
        /**
         * True makes startPeerClient create the offer; false waits for the remote offer in
         * onRemoteDescription.
         */
        public boolean isCaller;
        /**
         * stun/turn 服务器地址，空则不设置
         */
        public String turnServer;
    }

    /**
     * 连接断开的通知
     */
    public interface ConnectStateListener {
        void onDisconnected();
    }

    private SignalingHandler signalingHandler;
    private SignalingSender signalingSender;
    private String remoteId;
    private ConnectStateListener connectStateListener;
    /**
     * Starts as a no-op, so onAddStream can call it without a null check.
     */
    private EmptyPeerConnectionEvents peerConnectionEvents = new EmptyPeerConnectionEvents();
    private SurfaceViewRenderer pipRenderer;
    private SurfaceViewRenderer fullscreenRenderer;
    /**
     * Read when the remote stream arrives: true sends its video to pipRenderer, false to
     * fullscreenRenderer; a later change does not move a track that is already attached.
     */
    private boolean swappedFeeds;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // A description created after disconnect is dropped rather than applied to a closed
            // connection.
            if (peerConnection == null) return;
            peerConnection.setLocalDescription(this, sdp);
            // The type decides the message: the caller's offer, or the answer made in
            // onRemoteDescription.
            if (sdp.type == SessionDescription.Type.OFFER) signalingSender.sendOfferSdp(sdp);
            else signalingSender.sendAnswerSdp(sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            Log.e(TAG, "create sdp failed: " + error);
            // The failure is reported to the other side; the connection itself is left open here.
            signalingSender.sendException();
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "set sdp failed: " + error);
            signalingSender.sendException();
        }
    };

    private final PeerConnection.Observer peerObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each local candidate is sent as soon as it is found, without waiting for gathering
            // to finish.
            signalingSender.sendLocalIceCandidate(candidate);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Only the first video track is rendered; an audio-only stream still reaches
            // peerConnectionEvents.
            if (!stream.videoTracks.isEmpty()) {
                VideoTrack remoteVideo = stream.videoTracks.get(0);
                remoteVideo.addSink(swappedFeeds ? pipRenderer : fullscreenRenderer);
            }
            peerConnectionEvents.onAddRemoteStream(stream);
        }
    };

    public SignalingHandler getSignalingHandler() {
        return signalingHandler;
    }

    public void setSignalingHandler(SignalingHandler signalingHandler) {
        this.signalingHandler = signalingHandler;
    }

    public SignalingSender getSignalingSender() {
        return signalingSender;
    }

    public void setSignalingSender(SignalingSender signalingSender) {
        this.signalingSender = signalingSender;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setConnectStateListener(ConnectStateListener connectStateListener) {
        this.connectStateListener = connectStateListener;
    }

    public void setPeerConnectionEvents(EmptyPeerConnectionEvents peerConnectionEvents) {
        this.peerConnectionEvents = peerConnectionEvents;
    }

    public void setPipRenderer(SurfaceViewRenderer pipRenderer) {
        this.pipRenderer = pipRenderer;
    }

    public void setFullscreenRenderer(SurfaceViewRenderer fullscreenRenderer) {
        this.fullscreenRenderer = fullscreenRenderer;
    }

    public void setSwappedFeeds(boolean swappedFeeds) {
        this.swappedFeeds = swappedFeeds;
    }

    /**
     * 当前的对等连接，未通话时为 null
     */
    public PeerConnection getPeerConnectionClient() {
        return peerConnection;
    }

    /**
     * 建立对等连接并加入本地音频(及视频)轨道；作为呼叫方创建并发送 offer
     */
    public void startPeerClient(CallParam callParam) {
        // initialize runs only once for the shared instance, since the factory is kept for every
        // later call.
        if (factory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                    .builder(callParam.context).createInitializationOptions());
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // A null or empty turnServer leaves the configuration without any ICE server.
        if (callParam.turnServer != null && !callParam.turnServer.isEmpty()) {
            iceServers.add(PeerConnection.IceServer.builder(callParam.turnServer).createIceServer());
        }
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), peerObserver);
        // From here on, remote SDP and candidates from the handler arrive in this object.
        signalingHandler.setSignalingEvents(this);

        // The audio and video tracks share one stream id, so the remote side receives them as one
        // stream.
        List<String> streamIds = Collections.singletonList("ARDAMS");
        MediaConstraints constraints = new MediaConstraints();
        peerConnection.addTrack(factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(constraints)), streamIds);
        if (callParam.videoEnable) {
            peerConnection.addTrack(factory.createVideoTrack("ARDAMSv0", factory.createVideoSource(false)), streamIds);
        }
        // The offer goes to sdpObserver.onCreateSuccess, which sets it locally and sends it.
        if (callParam.isCaller) peerConnection.createOffer(sdpObserver, constraints);
    }

    /**
     * 关闭对等连接；notify 为 true 时通知连接状态监听者
     */
    public void disconnect(boolean notify) {
        // The null check lets disconnect run again: a second disconnect(true) only notifies the
        // listener again.
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (notify && connectStateListener != null) connectStateListener.onDisconnected();
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {
        if (peerConnection == null) return;
        peerConnection.setRemoteDescription(sdpObserver, sdp);
        // Only an offer gets an answer; on the caller's side, the remote answer is just applied.
        // The answer then goes out through sdpObserver.
        if (sdp.type == SessionDescription.Type.OFFER) peerConnection.createAnswer(sdpObserver, new MediaConstraints());
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {
        // Candidates that arrive before startPeerClient or after disconnect are dropped.
        if (peerConnection != null) peerConnection.addIceCandidate(candidate);
    }
}
