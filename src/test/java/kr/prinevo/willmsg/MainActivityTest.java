/*
 * Drives MainActivity and checks what it does at start, through the page's WillApp bridge, through
 * its WebView clients and on the back key. Each test builds a fresh activity with start(), reaches
 * the WebView shadow through web(), and seeds or reads the "setting" preferences the app uses,
 * such as appUrl, id, pwd, regid and tokenChange. The HostShadows pair captures login posts and
 * feeds picked files back. Work handed to the main looper only takes effect after that looper is
 * idled.
 */
package kr.prinevo.willmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.PostingWebView.class, HostShadows.FileChooserParams.class})
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	// Mode 0 is MODE_PRIVATE, the same file SharedPreferenceUtil opens, so tests see exactly what
	// the app stores.
	private final SharedPreferences setting = context.getSharedPreferences("setting", 0);

	// setup() runs create through resume, so whatever the activity loads or posts during launch
	// has happened by return.
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView browser(Activity activity) {
		return activity.findViewById(R.id.browser);
	}

	// Shadow.extract returns the PostingWebView registered in @Config, which also has every
	// ShadowWebView getter.
	private static HostShadows.PostingWebView web(Activity activity) {
		return Shadow.extract(browser(activity));
	}

	/** Calls the page's WillApp object as the page does, then runs what it posts. */
	private static void callBridge(Activity activity, String name, Object... args) throws Exception {
		Object bridge = web(activity).getJavascriptInterface("WillApp");
		// Reflection reaches methods that are not public; every method with that name is invoked
		// with the same args, so overloads would need to accept them.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		// Without this idle, work handed to the main looper would still be pending when the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the token upload, run on AsyncTask's serial executor, is done. */
	private static void awaitUpload() throws InterruptedException {
		// The serial executor runs tasks in order, so this countdown runs only after every upload
		// queued before it has finished; ten seconds bound the wait.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** A first back press leaves the activity open, a second one right after closes it. */
	private static void assertSecondBackPressCloses(Activity activity) {
		// The clock does not move between the two calls, so the second press falls inside the
		// two-second window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startLoadsPortalWithRefererAndRegistersBridge() {
		// The portal URL is expected as the loaded URL, its Referer header and the saved appUrl;
		// the dialog stays open until onPageFinished.
		MainActivity activity = start();

		ShadowWebView web = web(activity);
		assertEquals("https://portal.example", web.getLastLoadedUrl());
		assertEquals("https://portal.example", web.getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals("https://portal.example", setting.getString("appUrl", null));
		assertTrue(browser(activity).getSettings().getJavaScriptEnabled());
		assertNotNull(web.getJavascriptInterface("WillApp"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startWithoutNetworkOnlyWarns() {
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		// Leaves no networks and no active NetworkInfo, the offline state the activity checks at
		// launch.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		MainActivity activity = start();

		assertEquals("사용 가능한 네트워크 환경이 없습니다.\r\nWi-Fi 상태를 확인하거나 3G 혹은 LTE 상태를 확인해 주세요.",
				ShadowToast.getTextOfLatestToast());
		// Offline, neither a GET nor the login POST is made.
		assertNull(web(activity).getLastLoadedUrl());
		assertNull(web(activity).postedUrl);

		// Back on the empty screen still asks for a second press, then closes.
		assertSecondBackPressCloses(activity);
	}

	@Test
	public void startWithSavedLoginPostsItEncoded() {
		// Credentials are seeded before start because the activity reads them at launch; the '&'
		// must reach the body as %26, or it would split off a second form parameter.
		setting.edit().putString("id", "will").putString("pwd", "a&b").commit();
		MainActivity activity = start();

		assertEquals("https://portal.example/loginProcess.do", web(activity).postedUrl);
		assertEquals("member_id=will&member_pwd=a%26b", new String(web(activity).postData, StandardCharsets.UTF_8));
		assertNull(web(activity).getLastLoadedUrl());

		// Without a password the portal is opened instead.
		setting.edit().putString("pwd", "").commit();
		// The new activity shares the preferences file, so only pwd differs; an empty password
		// counts as no saved login.
		activity = start();
		assertNull(web(activity).postedUrl);
		assertEquals("https://portal.example", web(activity).getLastLoadedUrl());
	}

	@Test
	public void webLoginLogsInAtNextStart() throws Exception {
		// webLogin only stores the credentials; the next start() posts them as the login form.
		callBridge(start(), "webLogin", "will", "secret");

		assertEquals("member_id=will&member_pwd=secret", new String(web(start()).postData, StandardCharsets.UTF_8));
	}

	@Test
	public void setSeqSavesMemberAndUploadsChangedToken() throws Exception {
		MockWebServer server = new MockWebServer();
		// Answers are used in order: 500 for the first upload, the default 200 for the retry.
		server.enqueue(new MockResponse().setResponseCode(500));
		server.enqueue(new MockResponse());
		server.start();
		// Java's default proxy selector reads these properties, so plain-HTTP requests to the app
		// host reach the mock server; the finally block removes them so other tests connect
		// directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			MainActivity activity = start();
			// With tokenChange "n", setSeq only stores the member id, and a null from the
			// one-second takeRequest shows nothing was sent.
			setting.edit().putString("regid", "token1").putString("tokenChange", "n").commit();
			callBridge(activity, "setSeq", "m1");
			assertEquals("m1", setting.getString("member_id", null));
			assertNull(server.takeRequest(1, TimeUnit.SECONDS));

			// The server refuses the first upload: it is tried again at the next setSeq.
			setting.edit().putString("tokenChange", "y").commit();
			callBridge(activity, "setSeq", "m2");
			// The form body pairs the saved regid with the member id just passed to setSeq.
			RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
			assertEquals("POST http://app.example/register.do HTTP/1.1", request.getRequestLine());
			assertEquals("regid=token1&member_id=m2", request.getBody().readUtf8());
			// tokenChange is read only after the upload task ends; read earlier, it could still
			// show "y" after a success.
			awaitUpload();
			assertEquals("y", setting.getString("tokenChange", null));

			// The same id again: tokenChange is still "y", so the upload is resent, the queued 200
			// answers it, and the flag turns to "n".
			callBridge(activity, "setSeq", "m2");
			assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
			awaitUpload();
			assertEquals("n", setting.getString("tokenChange", null));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.shutdown();
		}
	}

	@Test
	public void setAlOpensReminderSettings() throws Exception {
		MainActivity activity = start();
		callBridge(activity, "setAl");

		assertEquals(pushSetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browsingKeepsToPortalAndTracksPage() throws Exception {
		MainActivity activity = start();
		WebView browser = browser(activity);
		WebViewClient client = web(activity).getWebViewClient();

		// A link on the portal host loads as asked, while one to another host is replaced by the
		// portal start URL.
		client.shouldOverrideUrlLoading(browser, "https://portal.example/board.do");
		assertEquals("https://portal.example/board.do", web(activity).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(browser, "https://elsewhere.example/");
		assertEquals("https://portal.example", web(activity).getLastLoadedUrl());

		// Created here because this test host does not create it the way a device's WebView does;
		// the cookie is set for the page URL so onPageFinished can copy it.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().setCookie("https://portal.example/board.do", "PBConf=abc");
		client.onPageFinished(browser, "https://portal.example/board.do");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// browserContext is private and read by name, so renaming the field in MainActivity breaks
		// this test.
		Field field = MainActivity.class.getDeclaredField("browserContext");
		field.setAccessible(true);
		BrowserContext browserContext = (BrowserContext) field.get(activity);
		assertEquals("https://portal.example/board.do", browserContext.getCurrentPageUrl());
		assertTrue(browserContext.getCookie().contains("PBConf=abc"));

		// Progress 100 hides the bar and, once the looper runs, loads the page's appisSet() call.
		web(activity).getWebChromeClient().onProgressChanged(browser, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, ((ProgressBar) activity.findViewById(R.id.progressBar)).getVisibility());
		assertEquals("javascript:appisSet()", web(activity).getLastLoadedUrl());
	}

	@Test
	public void certificateErrorIsCancelledWhateverTheAnswer() {
		MainActivity activity = start();
		// Records each handler call in order, so the final string shows both buttons led to cancel
		// and neither to proceed.
		StringBuilder answers = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel ");
			}
		};

		// Each pass raises a fresh error alert, clicks one button and idles the looper so the
		// click's callback runs.
		for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			web(activity).getWebViewClient().onReceivedSslError(browser(activity), handler, null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("cancel cancel ", answers.toString());
	}

	@Test
	public void backKeyStepsBackThenClosesOnSecondPress() {
		MainActivity activity = start();
		WebView browser = browser(activity);
		// The last entry is current; one back press lands on the first, skipping the off-portal
		// page.
		for (String url : new String[]{"https://portal.example", "https://elsewhere.example/", "https://portal.example/board.do"}) {
			web(activity).pushEntryToHistory(url);
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// True means the key was consumed; the toast shows this press also started the two-press
		// exit.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("https://portal.example", browser.getUrl());
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());

		// Two seconds later a press counts as a first one again.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		assertSecondBackPressCloses(activity);
	}

	@Test
	public void fileChooserHandsPickedImageToPage() {
		MainActivity activity = start();
		// Cast to the activity's own client to reach openFileChooser, which the base
		// WebChromeClient does not declare.
		MainActivity.myWebChromeClient chrome = (MainActivity.myWebChromeClient) web(activity).getWebChromeClient();
		Uri picked = Uri.parse("content://media/external/images/1");
		// Single-slot arrays let the lambdas store the delivered value, since captured locals must
		// be effectively final.
		Uri[][] files = new Uri[1][];
		Uri[] file = new Uri[1];

		chrome.onShowFileChooser(browser(activity), value -> files[0] = value, null);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// The result passes through the parseResult shadow, which wraps the intent's data in a
		// one-element array.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, files[0]);

		chrome.onShowFileChooser(browser(activity), value -> files[0] = value, null);
		// A cancelled pick still calls back, with an empty array.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, files[0].length);

		// The older single-Uri path uses request code 1 and hands back the data Uri itself.
		chrome.openFileChooser(value -> file[0] = value, "image/*", "");
		request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, file[0]);
	}

	@Test
	public void newWindowOpensItsLinksOutside() {
		MainActivity activity = start();
		// The transport carries the new window's WebView back through the message, as WebView does
		// for a window request.
		WebView.WebViewTransport transport = browser(activity).new WebViewTransport();
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

		// True accepts the window; its client then sends the link to outside apps with an
		// ACTION_VIEW intent instead of loading it.
		assertTrue(web(activity).getWebChromeClient().onCreateWindow(browser(activity), false, true, message));
		WebView window = transport.getWebView();
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://elsewhere.example/a");

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://elsewhere.example/a", view.getDataString());
	}

	@Test
	public void fullScreenViewReplacesBrowserUntilHidden() {
		MainActivity activity = start();
		WebView browser = browser(activity);
		WebChromeClient chrome = web(activity).getWebChromeClient();
		View video = new View(activity);

		// The custom view joins the browser's parent while the browser is GONE; hiding swaps their
		// visibility back.
		chrome.onShowCustomView(video, () -> { });
		assertSame(browser.getParent(), video.getParent());
		assertEquals(View.GONE, browser.getVisibility());

		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, browser.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
	}
}
