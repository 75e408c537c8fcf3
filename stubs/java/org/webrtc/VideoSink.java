// Stand-in for the WebRTC engine (org.webrtc): the served library is native Android code that cannot
// load in the JVM. Called members only, plain, enough for the call's signalling to run.
package org.webrtc;

/** Where a video track's frames are drawn; the stand-in draws none. */
public interface VideoSink {
}
