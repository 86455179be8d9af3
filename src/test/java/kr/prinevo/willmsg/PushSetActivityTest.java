/*
 * Drives pushSetActivity through its on-screen buttons and checks the repeating alarm it
 * schedules, the settings it restores on reopening, and what AlarmReceiver does when the alarm's
 * intent is delivered. The alarm's PendingIntent carries a "weekday" boolean array indexed by
 * Calendar day constants, and the receiver checks it against today.
 */
package kr.prinevo.willmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import kr.prinevo.willmsg.util.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushSetActivityTest {

	/**
	 * Toggle ids in Calendar order, Sunday first; day() maps SUNDAY (1) to index 0 and SATURDAY
	 * (7) to index 6.
	 */
	private static final int[] DAYS = {R.id.toggle_sun, R.id.toggle_mon, R.id.toggle_tue, R.id.toggle_wed,
			R.id.toggle_thu, R.id.toggle_fri, R.id.toggle_sat};

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

	private static pushSetActivity open() {
		return Robolectric.buildActivity(pushSetActivity.class).setup().get();
	}

	/**
	 * Matches views whose text contains the word and clicks only Buttons, so the status TextView,
	 * whose text also contains the label, is passed over.
	 */
	private static void press(Activity activity, String word) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (view instanceof Button) {
				view.performClick();
			}
		}
	}

	private static ToggleButton day(Activity activity, int calendarDay) {
		return activity.findViewById(DAYS[calendarDay - 1]);
	}

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.thankText)).getText().toString();
	}

	@Test
	public void registerSetsDailyAlarmAndUnregisterCancelsIt() {
		pushSetActivity activity = open();
		day(activity, Calendar.MONDAY).setChecked(true);
		TimePicker timePicker = activity.findViewById(R.id.timePicker);
		timePicker.setCurrentHour(7);
		timePicker.setCurrentMinute(30);
		press(activity, "등록");

		// Repeats every 24 hours at the chosen time; the chosen days ride in the saved intent.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// Indexed by Calendar constants directly, so SUNDAY is 1 and MONDAY 2.
		boolean[] week = shadowOf(alarm.operation).getSavedIntent().getBooleanArrayExtra("weekday");
		assertTrue(week[Calendar.MONDAY]);
		assertFalse(week[Calendar.SUNDAY]);
		assertEquals("상태 : 등록", status(activity));
		assertEquals("알림이 설정 되었습니다.", ShadowToast.getTextOfLatestToast());

		// A second activity reads back the saved hour, minute, days and status, so all of them
		// outlive the first instance.
		pushSetActivity reopened = open();
		timePicker = reopened.findViewById(R.id.timePicker);
		assertEquals(7, (int) timePicker.getCurrentHour());
		assertEquals(30, (int) timePicker.getCurrentMinute());
		assertTrue(day(reopened, Calendar.MONDAY).isChecked());
		assertFalse(day(reopened, Calendar.SUNDAY).isChecked());
		assertEquals("상태 : 등록", status(reopened));

		// Unregistering leaves no scheduled alarm in the shadow.
		press(reopened, "해지");
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals("상태 : 해지", status(reopened));
		assertEquals("알림이 해지 되었습니다.", ShadowToast.getTextOfLatestToast());

		// A time already passed today first rings tomorrow, not at once.
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(0);
		press(reopened, "등록");
		long first = alarms.getNextScheduledAlarm().getTriggerAtMs() - Calendar.getInstance().getTimeInMillis();
		assertTrue(first > 0 && first <= 24 * 60 * 60 * 1000L);
	}

	@Test
	public void alarmRemindsOnChosenDaysOnly() {
		// Uses the real current weekday so the receiver, which checks today, finds it chosen.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		pushSetActivity activity = open();
		day(activity, today).setChecked(true);
		press(activity, "등록");

		// Hands the alarm's saved intent straight to a new receiver, as a firing alarm would.
		new AlarmReceiver().onReceive(context, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("전할말 감사일기 알림", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
		// Besides notifying and vibrating, the receiver points appUrl at the thank-form page.
		assertEquals("http://app.example/thankForm.do", context.getSharedPreferences("setting", 0).getString("appUrl", null));

		// Clears the first notification so the count below sees only what the second delivery
		// posts.
		notifications.cancelAll();
		day(activity, today).setChecked(false);
		// today % 7 + 1 is tomorrow, wrapping Saturday (7) to Sunday (1); with only that day
		// chosen, nothing is posted today.
		day(activity, today % 7 + 1).setChecked(true);
		press(activity, "등록");
		new AlarmReceiver().onReceive(context, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
		assertEquals(0, shadowOf(notifications).size());
	}
}
