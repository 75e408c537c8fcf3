// Stand-in for DCloud's uni-MP SDK (see DCUniMPSDK): the SDK's start options.
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    public boolean capsule = true;
    public String menuDefFontSize;
    public String menuDefFontColor;
    public String menuDefFontWeight;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            config.menuDefFontSize = size;
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            config.menuDefFontColor = color;
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            config.menuDefFontWeight = weight;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
