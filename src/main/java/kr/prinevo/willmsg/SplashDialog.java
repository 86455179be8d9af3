/*
 * Shows a full-screen loading dialog from the progress_circle layout in the SplashDialog style.
 * getDialogInstance keeps one static instance: it hides the previous one before making another and
 * records screen density. MainActivity's WebView client builds one directly and hides it after the
 * first page.
 */
package kr.prinevo.willmsg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

/*
 * 화면 전체에 LOADING 화면을 보여주는 클래스.
 **/
public class SplashDialog {

	private Dialog dialog;
	static SplashDialog splash;
	private static float DPSCALE;

	public static SplashDialog getDialogInstance(Context context) {

		// The earlier static instance is hidden before it is replaced, so the factory does not
		// stack splashes.
		if (splash != null) {
			splash.hideDlg();
			splash = null;
		}

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		DPSCALE = metrics.density;
		splash = new SplashDialog(context);

		return splash;
	}

	/**
	 * Constructor-loading dialog.
	 *
	 * @param context
	 */
	public SplashDialog(final Context context) {

		if (dialog != null) {
			this.hideDlg();
			dialog = null;
		}

		dialog = new Dialog(context, R.style.SplashDialog);
		dialog.setContentView(((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_circle, null));
	}

	/**
	 * Show loading dialog.
	 *
	 */
	public void showDlg() {

		// Dismissing a dialog that is already showing before calling show leaves a single visible
		// copy when showDlg is called twice.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}
	}

	/**
	 * Hide loading dialog.
	 *
	 */
	public void hideDlg() {

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
