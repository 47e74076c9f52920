/*
 * Stand-in for the Kakao Link SDK's KakaoTalkLinkMessageBuilder (com.kakao.KakaoTalkLinkMessageBuilder);
 * the SDK is not served here. Keeps the text and app button it is given and composes them into the
 * plain text that KakaoLink.sendMessage shares.
 */
package com.kakao;

import android.text.TextUtils;

public class KakaoTalkLinkMessageBuilder {

    private String mText;
    private String mButtonText;
    private AppActionBuilder.AppAction mAppAction;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (TextUtils.isEmpty(text)) {
            throw new KakaoParameterException("text is empty");
        }
        mText = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.AppAction appAction)
            throws KakaoParameterException {
        if (TextUtils.isEmpty(text) || appAction == null) {
            throw new KakaoParameterException("app button needs a text and an action");
        }
        mButtonText = text;
        mAppAction = appAction;
        return this;
    }

    /** The message text, then the button text and each platform's store link on its own line. */
    public String build() throws KakaoParameterException {
        if (mText == null && mButtonText == null) {
            throw new KakaoParameterException("message is empty");
        }
        StringBuilder sb = new StringBuilder();
        if (mText != null) {
            sb.append(mText);
        }
        if (mButtonText != null) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(mButtonText);
            for (AppActionInfoBuilder.AppActionInfo info : mAppAction.infos) {
                if (!TextUtils.isEmpty(info.marketParam)) {
                    sb.append('\n').append(info.os).append(": ").append(info.marketParam);
                }
            }
        }
        return sb.toString();
    }
}
