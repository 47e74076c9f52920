/*
 * Polls network connectivity every five seconds on a background timer once the service is started,
 * and on the first connected check sends an "SNU.AliveCheckService" broadcast and shuts itself
 * down. onStartCommand creates the timer and schedules the shared timerTask. Each run of the task
 * either logs and waits for the next tick, or broadcasts, cancels itself and the timer, and calls
 * stopSelf. onDestroy then cancels the timer again.
 */
package com.dorvivia.mobilecontact.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvivia.mobilecontact.utils.LogUtil;
import com.library.utils.SystemUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AliveCheckService extends Service {
    private  Timer timer ;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.pointI("AliveCheckService [OnCreate]");
    }

    /**
     * Created once per service instance and scheduled only by the first onStartCommand, so a
     * single polling loop runs per instance.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if( SystemUtil.isNetworkConnected(AliveCheckService.this , false)) {
                Intent intent = new Intent("SNU.AliveCheckService");
                sendBroadcast(intent);
                // Stopping both the task and its timer thread ends polling here, so at most one
                // broadcast goes out even if the service outlives this tick before stopSelf
                // completes.
                cancel();
                timer.cancel();
                stopSelf();
            }else{
                LogUtil.pointI("AliveCheckService Now Network Disable");
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A daemon timer thread does not keep the process alive on its own. A start while the
        // timer already runs leaves it running.
        if (timer == null) {
            timer = new Timer(true);
            // 타이머 실행. 즉시 시작해 5초마다 timerTask.run()을 실행시켜줌
            timer.schedule(timerTask, 0, 5000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        LogUtil.pointI("AliveCheckService [OnDestroy]");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns no binder.
        return null;
    }
}
