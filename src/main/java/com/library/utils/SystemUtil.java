package com.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 단말기 상태 확인
 */
public class SystemUtil {

    /**
     * 네트워크 연결 여부
     *
     * @param context
     * @param showToast true 이면 연결이 없을 때 메인 스레드에서 토스트로 알린다. false 이면 화면을 건드리지 않으므로
     *                  백그라운드 스레드와 서비스에서도 부를 수 있다.
     * @return 연결되어 있으면 true
     */
    public static boolean isNetworkConnected(final Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();

        if (!connected && showToast) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "단말기가 오프라인 상태입니다.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return connected;
    }

}
