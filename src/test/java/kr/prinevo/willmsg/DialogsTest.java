/*
 * Checks that SplashDialog and WaitDialog each show a dialog whose content starts with a
 * ProgressBar, and that hiding it closes that same dialog.
 */
package kr.prinevo.willmsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Takes the dialog opened last and fails unless it is showing and its first content child is a
	 * ProgressBar.
	 */
	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		return dialog;
	}

	@Test
	public void splashAndWaitDialogsShowAndHide() {
		SplashDialog splash = SplashDialog.getDialogInstance(context);
		splash.showDlg();
		Dialog dialog = shown();
		splash.hideDlg();
		assertFalse(dialog.isShowing());

		// WaitDialog is built directly, while SplashDialog comes from getDialogInstance.
		WaitDialog wait = new WaitDialog(context);
		wait.showDlg();
		dialog = shown();
		wait.hideDlg();
		assertFalse(dialog.isShowing());
	}
}
