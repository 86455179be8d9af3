/*
 * Closes the activity on a second back press within two seconds; the first press only shows a
 * toast and starts the timer.
 */
package kr.prinevo.willmsg;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/*
 * 뒤로 버튼을 2초 안에 두번 누르면 앱을 종료하는 클래스.
 **/
public class BackPressCloseHandler {

	private final Activity activity;
	private long backKeyPressedTime = 0;
	private Toast toast;

	public BackPressCloseHandler(final Activity activity) {
		this.activity = activity;
	}

	public void onBackPressed() {

		// The window is measured on uptimeMillis: a press 2001 ms or more after the stamp counts
		// as a first press again, and one at exactly 2000 ms still closes.
		if (toast == null || SystemClock.uptimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = SystemClock.uptimeMillis();
			toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		activity.finish();
		toast.cancel();
	}
}
