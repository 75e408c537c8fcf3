// Stand-in for DCloud's uni-MP SDK (see DCUniMPSDK): the mini program's reply channel for an event.
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
    void invoke(Object data);
}
