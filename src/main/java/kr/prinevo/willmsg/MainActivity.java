/*
 * Runs the app's single full-screen WebView and the native hooks its pages need. onCreate checks
 * connectivity, configures the browser and both clients, and shows the splash dialog.
 * initPushRedirectSettings then either posts saved credentials to the login page or loads the
 * one-shot "appUrl" value from preferences. myWebViewClient keeps navigation on the site host,
 * dismisses the splash after the first finished page and keeps the session cookie.
 * myWebChromeClient drives the progress bar, popups, full-screen views and the image picker, whose
 * callbacks onActivityResult answers. Pages call back through the "WillApp" bridge to store the
 * member id and credentials or to open push settings.
 */
package kr.prinevo.willmsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.prinevo.willmsg.asynk.tokenAsync;
import kr.prinevo.willmsg.util.SharedPreferenceUtil;

public class MainActivity extends Activity implements CommonConstants {

    /*
     * BackPressCloseHandler.
     */
    private BackPressCloseHandler backPressCloseHandler;

    // WebView 영역
    private WebView browser = null;
    // 로딩 상태를 출력할 웹뷰 클라이언트
    private myWebViewClient webViewClient;
    // 상태바 표시용 웹뷰 크롬 클라이언트
    private myWebChromeClient mWebChromeClient;

    /**
     * Preference helper and application context used for every stored value here. Both stay null
     * when onCreate returns early for lack of network, as do browser and the clients.
     */
    private SharedPreferenceUtil spu;
    private Context cont;

    // Browser Context.
    private BrowserContext browserContext;

    /**
     * Shows load progress. shouldOverrideUrlLoading restores it to 8 px high, and
     * onProgressChanged collapses it to 0x0 at 100%.
     */
    private ProgressBar mProgressBar;

    /**
     * Full-screen view handed over by onShowCustomView. While it is non-null, one is on screen and
     * a second request is refused until onHideCustomView clears it.
     */
    private View mCustomView;

    /**
     * These request codes let onActivityResult tell whether a picker result belongs to the normal
     * callback or the Lollipop one.
     */
    private int FILECHOOSER_NORMAL_REQ_CODE = 1;
    private int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;

    /**
     * Each pending upload callback is held from the moment a chooser opens until onActivityResult
     * delivers a value and clears it.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    private ValueCallback<Uri> filePathCallbackNormal;

    /**
     * Sent as the sole result when the picker returns RESULT_OK with no intent.
     */
    private Uri mCapturedImageURI;

    /**
     * Created on the main thread together with the activity. Bridge methods and callappisSet post
     * to it because JavaScript interface calls arrive on a WebView background thread, and views
     * must be touched on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * MainActivity.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 뒤로가기 버튼을 눌렀을 때 사용될 핸들러를 생성한다.
        backPressCloseHandler = new BackPressCloseHandler(this);

        //네트워크 체크 로직 추가
        if (!_networkAvailable()) {

            // Without network the method stops here, so no page is loaded and the activity shows
            // only its layout.
            Toast.makeText(
                    this, "사용 가능한 네트워크 환경이 없습니다.\r\nWi-Fi 상태를 확인하거나 3G 혹은 LTE 상태를 확인해 주세요.",
                    Toast.LENGTH_LONG).show();

            return;
        }

        spu = new SharedPreferenceUtil();
        cont = getApplicationContext();

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the progress drawable blue by multiplying its colours.
        mProgressBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);

        // initBrowser assigns browser, so it must run before the clients are attached.
        // browserContext must exist before webViewClient.init(), which reads its owner activity
        // for the splash dialog.
        initBrowser();
        browserContext = new BrowserContext(this);
        browserContext.setPageLoading(true);

        // 상태 표시용 웹뷰 클라이언트를 생성한다.
        webViewClient = new myWebViewClient();
        browser.setWebViewClient(webViewClient);

        mWebChromeClient = new myWebChromeClient();
        browser.setWebChromeClient(mWebChromeClient);
        browser.getSettings().setSupportMultipleWindows(true);
        // Shows the splash, which onPageFinished hides once the first page completes.
        webViewClient.init();
        // Runs last so that the first load is seen by the clients attached above.
        initPushRedirectSettings();

    }

    /**
     * Calls the page's own appisSet function through a javascript: URL, posted to the main thread.
     * onProgressChanged triggers it each time a load reaches 100%.
     */
    public void callappisSet() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                browser.loadUrl("javascript:appisSet()");
            }
        });
    }

    /**
     * If push service exists, redirect to content URL.
     */
    private final void initPushRedirectSettings() {
        // Push message redirect URL.
        String url = spu.getSharedString(cont, "appUrl", "https://portal.example");

        // 저장된 로그인 정보가 있으면 로그인 URL로 이동
        if (!spu.getSharedString(cont, "id", "").equals("") && !spu.getSharedString(cont, "pwd", "").equals("")) {

            // Both saved values are non-empty here. Uri.encode escapes them for the form body, so
            // an id of "a b&c" is sent as "a%20b%26c".
            String id = spu.getSharedString(cont, "id", "");
            String pwd = spu.getSharedString(cont, "pwd", "");
            String postData = "member_id=" + Uri.encode(id) + "&member_pwd=" + Uri.encode(pwd);

            // 로그인 정보는 요청 본문으로 전송
            browser.postUrl("https://portal.example/loginProcess.do", postData.getBytes(Charset.forName("UTF-8")));
            // appUrl is reset on this path too, so a stored target address is dropped in favour of
            // the login post.
            spu.setSharedString(cont, "appUrl", "https://portal.example");
            return;
        }

        // Without saved credentials, the stored appUrl is loaded with the site root as Referer.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "https://portal.example");

        // 페이지 로딩
        browser.loadUrl(url, extraHeaders);
        // Resetting to the site root makes any other stored address one-shot: the next launch goes
        // to the default unless appUrl is written again.
        spu.setSharedString(cont, "appUrl", "https://portal.example");
    }

    /**
     * Initialize browser's look and feel.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private final void initBrowser() {

        browser = (WebView) findViewById(R.id.browser);

        browser.setBackgroundColor(Color.BLACK);

        // 웹뷰 설정을 세팅한다.
        WebSettings webSet = browser.getSettings();
        // JavaScript is needed both for the WillApp bridge and for the javascript: URL in
        // callappisSet.
        webSet.setJavaScriptEnabled(true);

        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        // 웹뷰에서 확대 축소 등의 필요한 기능들을 활성/비활상화 하는 부분(웹뷰 하위 모든 클라이언트에서 사용할 지 여부)
        webSet.setUseWideViewPort(true);

        //Storage 사용하기
        webSet.setDomStorageEnabled(true);
        webSet.setDatabaseEnabled(true);
        // Web SQL data goes to the app-private "database" directory.
        webSet.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // Caching is off and the cache is cleared at each setup, so every page is fetched from the
        // network.
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSet.setAllowFileAccess(true);
        browser.clearCache(true);

        // Android와 JAVASCRIPT간 인터페이스
        // 인터페이스에 사용될 클래스 객체를 삽입하고, 객체와 연동되는 Javascript Object 명칭 기재
        // JAVASCRIPT에서 window.WillApp 객체를 호출하면 AndroidBridge 클래스 호출됨.
        browser.addJavascriptInterface(new AndroidBridge(), "WillApp");

        //스크롤바 지정
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //스케일 실행
        browser.setInitialScale(1);

        // Request focus on touch so that the page receives input.
        browser.setOnTouchListener(new View.OnTouchListener() {
            // Gives the WebView focus on press or release so that text fields in the page get the
            // keyboard. Returning false lets the WebView still handle the touch itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }

        });
    }

    //두번 클릭 종료
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press is first passed to backPressCloseHandler, even when the WebView then
        // navigates back.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {

            backPressCloseHandler.onBackPressed();

            // When history exists, goes back one step and consumes the key. If the URL then
            // reported is off the site host, it goes back one more step. Otherwise it returns
            // false without calling super.
            if(browser != null && browser.canGoBack()){

                browser.goBack();

                if(! browser.getUrl().contains("portal.example")){
                    browser.goBack();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Routes the picker result by request code to the callback that opened it, then clears that
     * callback so it is answered once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_NORMAL_REQ_CODE) {
            // With no pending callback, a stale or repeated result is dropped.
            if (filePathCallbackNormal == null) return;
            // A cancel or an empty result gives null, which the page sees as no file.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

            filePathCallbackNormal.onReceiveValue(result);
            filePathCallbackNormal = null;
        } else if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE) {
            // Starts empty, so a non-OK result reaches the page as an empty array rather than
            // null.
            Uri[] results = new Uri[]{};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        // An OK result with no intent falls back to mCapturedImageURI.
                        results = new Uri[]{mCapturedImageURI};
                    } else {
                        // 저장소에서 선택시 어떤 사진을 선택한건지 가져오기
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    }
                }
                filePathCallbackLollipop.onReceiveValue(results);
                filePathCallbackLollipop = null;
            }
        }
    }

    /**
     * 네트워크 연결가능 여부 Return.
     *
     * @return
     */
    private boolean _networkAvailable() {

        // The device counts as online when wifi or mobile is both available and connected. For
        // example, wifi connected with no mobile radio (null info) returns true, while
        // available-but-disconnected on both returns false.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiAvailable = wifi != null && wifi.isAvailable();
        boolean wifiConnect = wifi != null && wifi.isConnected();

        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileAvailable = mobile != null && mobile.isAvailable();
        boolean mobileConnect = mobile != null && mobile.isConnected();

        if ((wifiAvailable && wifiConnect) || (mobileAvailable && mobileConnect)) {

            return true;
        }

        return false;
    }

    /**
     * WebView client that tracks page loading state.
     */
    class myWebViewClient extends WebViewClient implements CommonConstants {
        /**
         * Protocol prefix of intent.
         */
        public static final String INTENT_PROTOCOL_START = "intent:";

        /**
         * Protocol suffix of intent.
         */
        public static final String INTENT_PROTOCOL_INTENT = "#Intent;";

        /**
         * Protocol end of intent.
         */
        public static final String INTENT_PROTOCOL_END = ";end;";

        /**
         * Prefix of google play store.
         */
        public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

        /**
         * Non-null only until the first page finishes, which lets onPageFinished hide the splash
         * once.
         */
        private SplashDialog splashDialog;

        /**
         * Shows the splash dialog until the first page is loaded.
         *
         */
        void init() {

            // Uses the owner activity because a dialog needs an activity window.
            splashDialog = new SplashDialog(browserContext.getOwnerActivity());
            splashDialog.showDlg();
        }

        /**
         * Check error.
         *
         * @param view
         * @param handler
         * @param error
         */
        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler, final SslError error) {

            // The load waits on this dialog. SslErrorHandler expects one decision, which comes
            // from the button listeners below.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            String message = "안전하지 않은 사이트 일수 있습니다. 들어 가시겠습니까?";

            builder.setMessage(message);
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 인증서에 문제가 있으면 continue 를 선택해도 진행하지 않습니다.
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 인증서에 문제가 있을 경우 cancel 을 선택하면 진행을 멈춥니다.
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                                  final Bitmap icon) {

            Log.d("will", "Loading URL: " + url);

            super.onPageStarted(view, url, icon);

            // Shows the bar at each page start, and onProgressChanged hides it again at 100%.
            mProgressBar.setVisibility(View.VISIBLE);
            view.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

        /**
         * Process when page loading is finished.
         *
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {

            // Records the URL and title and marks the session as logged on after every finished
            // page, not only the first.
            browserContext.setCurrentPage(url, view.getTitle());
            browserContext.setPageLoading(false);
            browserContext.setLogOn(true);
            // Splash 가 아직 닫히지 않았으면 닫음.
            if (this.splashDialog != null) {
                // The splash field is nulled right after hiding, so this branch runs only for the
                // first finished page.
                Log.d("will", "hide dlg 3");
                this.splashDialog.hideDlg();
                this.splashDialog = null;
                Log.d("will", "Page all loaded.");
                // Log On 된것으로 인식 (첫번째 접속 웹페이지를 정상 다 띄웠으므로).
                browserContext.setLogOn(true);
            }

            //쿠키를 전역영역에 저장하는 부분 구현
            CookieSyncManager.getInstance().sync();
            CookieManager cookieMan = CookieManager.getInstance();
            cookieMan.removeExpiredCookie();
            // The cookie string is kept only when it carries a PBConf= entry; otherwise the
            // previously stored cookie stays.
            String cookies = cookieMan.getCookie(url);
            if (cookies != null && cookies.indexOf("PBConf=") > -1) {
                browserContext.setCookie(cookies);
            }

            // Logs only whether cookies exist, not their content.
            Log.d("will", "COOKIE present=" + (cookies != null));
            super.onPageFinished(view, url);
        }

        /**
         * 로딩 표시를 띄우고, 사이트 밖의 URL 은 첫 페이지로 대신 이동한다.
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        @SuppressLint("DefaultLocale")
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            Log.d("will", "shouldOverrideUrlLoading = " + url);

            // Setting the height back to 8 pixels undoes the 0x0 size that onProgressChanged sets
            // when a load completes.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8));
            // Any URL not starting with the site's https root is replaced by that root. For
            // example, an external link, or the http form of the same host, loads the home page
            // instead. Returning true marks the load as handled here.
            if (!url.startsWith("https://portal.example")) {

                url = "https://portal.example";
            }

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older-style error callback only logs and then defers to the default.
            Log.d("will", "errorCode=" + errorCode);
            Log.d("will", "description=" + description);
            Log.d("will", "failingUrl=" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 상태표시용 WebChrome 클라이언트. 페이지 로딩 상태를 프로그레스바에 보여주는 용도로 사용.
     *
     *
     */
    class myWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view that arrives while one is showing is refused at once through
            // its callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The view is added to the browser's parent, which is cast to LinearLayout, and fills
            // it while the browser is hidden.
            mCustomView = view;
            ((LinearLayout) browser.getParent()).addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            browser.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing is shown, so there is nothing to undo. Otherwise the browser reappears, and
            // the custom view is set GONE but stays attached to its parent.
            if (mCustomView == null)
                return;

            browser.setVisibility(View.VISIBLE);
            mCustomView.setVisibility(View.GONE);
            mCustomView = null;

        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Popups get a fresh WebView, and each navigation in it goes to an external
            // ACTION_VIEW activity instead of loading in the app. The transport hands it to the
            // requesting WebView, and returning true accepts the window.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        // For Android 3.0 <
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d("MainActivity", "3.0 <");
            openFileChooser(uploadMsg, "");
        }

        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d("MainActivity", "5.0+");
            // An earlier pending Lollipop request is answered with null before it is replaced, so
            // it is not left open.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }
            filePathCallbackLollipop = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only image content is offered.
            i.setType("image/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_LOLLIPOP_REQ_CODE);

            return true;
        }

        //For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            Log.d("MainActivity", "4.1+");
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            Log.d("MainActivity", "3.0+");
            // The single-Uri callback replaces any earlier one, and onActivityResult answers it
            // with the picked Uri.
            filePathCallbackNormal = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Below 100%, only the bar position changes.
            if (progress < 100) {
                mProgressBar.setProgress(progress);
            } else {
                // At 100% the bar is hidden and shrunk to 0x0, and the page is notified through
                // callappisSet.
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                callappisSet();
            }
        }
    }

    /**
     * Android Bridge class for Java-Script callee.
     *
     *
     */
    private class AndroidBridge {

        // setSeq 가 호출될 경우 Member ID 값을 저장한다.
        @JavascriptInterface
        public void setSeq(final String memberId) {
            // Work is posted to the main-thread handler because bridge calls arrive off the UI
            // thread.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    spu.setSharedString(cont, "member_id", memberId);

                    // A "y" written by InstanceIDService on token refresh starts tokenAsync now
                    // that a member id is stored. The default "n" covers the case where no refresh
                    // has happened yet.
                    if (spu.getSharedString(cont, "tokenChange", "n").equals("y")) {

                        new tokenAsync().execute(cont);
                    }

                    Log.d("will", "setSeq member_id = " + spu.getSharedString(cont, "member_id", ""));
                }
            });
        }

        //setAl이 체크 될 경우 pushSetActivity로 이동
        @JavascriptInterface
        public void setAl() {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // setAl only opens pushSetActivity.
                    Intent intent = new Intent(MainActivity.this, pushSetActivity.class);
                    startActivity(intent);
                }
            });
        }

        // 웹 로그인 시 아이디와 비밀번호를 저장한다.
        @JavascriptInterface
        public void webLogin(String userId, String userPwd) {

            // Stored directly on the bridge thread without posting. On the next launch,
            // initPushRedirectSettings posts these to the login page when both are non-empty.
            spu.setSharedString(cont, "id", userId);
            spu.setSharedString(cont, "pwd", userPwd);
        }
    }
}
