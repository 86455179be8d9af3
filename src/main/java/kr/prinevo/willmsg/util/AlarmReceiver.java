/*
 * Handles each daily alarm set by pushSetActivity. It first stores a form address under "appUrl",
 * then checks today's entry in the "weekday" array. On a selected day it posts a notification that
 * opens MainActivity and vibrates for one second. On other days it returns without notifying.
 */
package kr.prinevo.willmsg.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import kr.prinevo.willmsg.MainActivity;
import kr.prinevo.willmsg.R;

public class AlarmReceiver extends BroadcastReceiver{
    private SharedPreferenceUtil spu;

    @Override
    public void onReceive(Context context, Intent intent) {
        spu = new SharedPreferenceUtil();

        // Written before the weekday check, so it is stored even on days that show no
        // notification.
        spu.setSharedString(context, "appUrl", "http://app.example/thankForm.do");

        boolean _week[]= intent.getBooleanArrayExtra("weekday");
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 to 7, matching the 8-slot array built in onRegist. A missing
        // extra would leave _week null and throw here.
        if (!_week[cal.get(Calendar.DAY_OF_WEEK)]) return;

        Intent pushIntent = new Intent(context, MainActivity.class);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("전할말 감사일기 알림")
                .setContentText("오늘의 추억 잊지말고 기록 하세요.")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 1, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT));


        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so a new reminder replaces one that is still showing.
        notificationManager.notify(0, notificationBuilder.build());

        // 진동 울리게
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Duration is in milliseconds, one second here.
        vibrator.vibrate(1000);
    }
}
