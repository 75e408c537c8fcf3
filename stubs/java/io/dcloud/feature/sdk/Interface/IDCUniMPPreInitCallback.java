// Stand-in for DCloud's uni-MP SDK (see DCUniMPSDK): told when the SDK has started.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
