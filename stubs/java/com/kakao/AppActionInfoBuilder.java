/*
 * Stand-in for the Kakao Link SDK's AppActionInfoBuilder (com.kakao.AppActionInfoBuilder); the SDK
 * is not served here. Keeps the platform and the store link given for one app button target.
 */
package com.kakao;

public class AppActionInfoBuilder {

    private final String mOs;
    private String mMarketParam;

    private AppActionInfoBuilder(String os) {
        mOs = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("Android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("iOS");
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        mMarketParam = marketParam;
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo(mOs, mMarketParam);
    }

    /** One platform's target of an app button. */
    public static class AppActionInfo {
        final String os;
        final String marketParam;

        AppActionInfo(String os, String marketParam) {
            this.os = os;
            this.marketParam = marketParam;
        }
    }
}
