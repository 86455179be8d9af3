/*
 * Both shadows take effect once a test lists them in @Config: posts are kept in fields for
 * assertions instead of being sent, and a chooser result becomes a one-element array of the
 * intent's data.
 */
package kr.prinevo.willmsg;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView provider's part that Robolectric lacks: postUrl is recorded, and parseResult gives the picked file.
 */
public class HostShadows {

	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Package-private so tests in this package read the last posted URL and body directly;
		 * both stay null until postUrl runs.
		 */
		String postedUrl;
		byte[] postData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.postedUrl = url;
			this.postData = postData;
		}
	}

	@Implements(WebChromeClient.FileChooserParams.class)
	public static class FileChooserParams {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent intent) {
			return new Uri[]{intent.getData()};
		}
	}
}
