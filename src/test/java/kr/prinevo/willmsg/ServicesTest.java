/*
 * Starts InstanceIDService and MessagingService directly and checks what they leave behind: the
 * saved token and its change flag, or a vibrating notification that leads back into MainActivity
 * and changes the page it opens next.
 */
package kr.prinevo.willmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences setting = context.getSharedPreferences("setting", 0);

	@Test
	public void tokenRefreshSavesTokenAsChanged() {
		// startCommand runs onStartCommand, which calls onTokenRefresh; tokenChange "y" marks the
		// token as due for upload at the next setSeq.
		Robolectric.buildService(InstanceIDService.class, new Intent(context, InstanceIDService.class)).create().startCommand(0, 1);

		assertEquals(FirebaseInstanceId.getInstance().getToken(), setting.getString("regid", null));
		assertEquals("y", setting.getString("tokenChange", null));
	}

	@Test
	public void pushNotifiesAndOpensListAtNextStart() {
		// The intent's extras become the message's data map, so "title" and "message" arrive as
		// data keys.
		Intent push = new Intent(context, MessagingService.class).putExtra("title", "새 메시지").putExtra("message", "전할말이 도착했습니다");
		Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

		Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("새 메시지", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("전할말이 도착했습니다", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());

		// A MainActivity started after the push loads the meToList page rather than the portal
		// root.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView browser = activity.findViewById(R.id.browser);
		assertEquals("http://portal.example/meToList.do", shadowOf(browser).getLastLoadedUrl());
	}
}
