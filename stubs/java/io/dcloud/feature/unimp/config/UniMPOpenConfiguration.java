// Stand-in for DCloud's uni-MP SDK (see DCUniMPSDK): how a mini program page is opened.
package io.dcloud.feature.unimp.config;

public class UniMPOpenConfiguration {
    /** The page to open; null opens the home page. */
    public String redirectPath;
}
