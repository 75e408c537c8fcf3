// Stand-in for DCloud's uni-MP SDK (see DCUniMPSDK): a running mini program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean sendUniMPEvent(String event, Object data);

    boolean closeUniMP();
}
