/*
 * Handles each incoming FCM message. It saves a fixed list-page address as "appUrl" in the
 * "setting" preferences, posts a notification built from the message's "message" and "title" data
 * that opens MainActivity, and vibrates for one second. onMessageReceived must set the editor
 * before sendNotification uses it.
 */
package kr.prinevo.willmsg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM 메세지를 받았을 때 동작
 *
 */
public class MessagingService extends FirebaseMessagingService {

	private static final String TAG = "MsgService";
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.d("willmsg", "onMessageReceived start");

		//FCM 메세지 설정
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The preferences and editor are fetched again for every message.
		editor = setting.edit();

		//getData()함수로 message데이터 가져오기
		sendNotification(message.getData().get("message"), message.getData().get("title"));
	}

	private void sendNotification(String messageBody, String title) {

		String appUrl = "http://portal.example/meToList.do";

		editor.putString("appUrl", appUrl);
		// commit writes synchronously, so the value is stored before the notification appears.
		editor.commit();

		Log.d("willmsg","push string = "+setting.getString("appUrl", "없음"));

		Intent intent = new Intent(this, MainActivity.class);

		// FLAG_CANCEL_CURRENT with the fixed request code 1 replaces any earlier pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title)
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// With the fixed id 0, a new message replaces the previous notification instead of adding
		// another.
		notificationManager.notify(0 /* ID of notification */, mBuilder.build());

		// Vibrate
		Vibrator mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(1000);
	}
}
