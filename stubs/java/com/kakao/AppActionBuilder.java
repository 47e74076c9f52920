/*
 * Stand-in for the Kakao Link SDK's AppActionBuilder (com.kakao.AppActionBuilder); the SDK is not
 * served here. Collects the per-platform targets of one app button.
 */
package com.kakao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppActionBuilder {

    private final List<AppActionInfoBuilder.AppActionInfo> mInfos = new ArrayList<>();

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo info) {
        if (info != null) {
            mInfos.add(info);
        }
        return this;
    }

    public AppAction build() {
        return new AppAction(mInfos);
    }

    /** The targets of an app button, in the order they were added. */
    public static class AppAction {
        final List<AppActionInfoBuilder.AppActionInfo> infos;

        AppAction(List<AppActionInfoBuilder.AppActionInfo> infos) {
            this.infos = Collections.unmodifiableList(new ArrayList<>(infos));
        }
    }
}
