/*
 * Follows the same show/hide pattern with the wait_circle layout and WaitDialog style. Any
 * exception from show or dismiss is caught and logged under LOGTAG instead of propagating to the
 * caller.
 */
package kr.prinevo.willmsg;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

/*
 * 대기 상태를 보여주는 대화상자
 **/
public class WaitDialog {

	private Dialog dialog;

	/**
	 * Constructor for loading dialog.
	 *
	 * @param context
	 */
	public WaitDialog(final Context context) {

		if (dialog != null) {
			this.hideDlg();
			dialog = null;
		}

		dialog = new Dialog(context, R.style.WaitDialog);
		dialog.setContentView(((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R
				.layout.wait_circle, null));

	}

	/**
	 * Show loading dialog.
	 *
	 */
	public void showDlg() {

		if (dialog != null) {
			// A failure here is logged, and the caller continues without the dialog.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.show();
			} catch(Exception e) {
				Log.e(CommonConstants.LOGTAG, "Can't show wait dialog", e);
			}
		}
	}

	/**
	 * Hide loading dialog.
	 *
	 */
	public void hideDlg() {

		if (dialog != null) {
			if (dialog.isShowing()) {
				// Only a dialog that is showing is dismissed; a null or hidden dialog is left
				// alone.
				try {
					dialog.dismiss();
				} catch(Exception e) {
					Log.e(CommonConstants.LOGTAG, "Can't hide wait dialog", e);
				}
			}
		}
	}
}
