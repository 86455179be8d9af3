package kr.prinevo.willmsg;

import android.app.Activity;
import android.content.Context;

final class BrowserContext {

	/**
	 * Android Context.
	 */
	Context context;

	/**
	 * Owner activity of browser. Mainly used for spawn new dialog.
	 */
	private final Activity ownerActivity;

	/**
	 * Log on state.
	 */
	private boolean isLogOn;

	/**
	 * Page loading state.
	 */
	private boolean isPageLoading;

	/**
	 * Current url address in location bar.
	 */
	private String currentPageUrl;

	/**
	 * Current page title.
	 */
	private String currentPageTitle;

	/**
	 * Cookies for keep service connections.
	 */
	private String cookie;

	BrowserContext(final Activity ownerActivity) {
		super();
		this.ownerActivity = ownerActivity;
	}

	/**
	 * URL's loaded recently and some page attributes.
	 */
	public String lastUrl = "";
	public boolean urlAlive = false;

	public Context getContext() {
		return this.context;
	}

	public void setContext(final Context context) {
		this.context = context;
	}

	public Activity getOwnerActivity() {
		return this.ownerActivity;
	}

	public boolean isLogOn() {
		return this.isLogOn;
	}

	public void setLogOn(final boolean isLogOn) {
		this.isLogOn = isLogOn;
	}

	public boolean isPageLoading() {
		return this.isPageLoading;
	}

	public void setPageLoading(final boolean isPageLoading) {
		this.isPageLoading = isPageLoading;
	}

	public String getCurrentPageUrl() {
		return this.currentPageUrl;
	}

	public void setCurrentPageUrl(final String currentPageUrl) {
		this.currentPageUrl = currentPageUrl;
	}

	public String getCurrentPageTitle() {
		return this.currentPageTitle;
	}

	public void setCurrentPageTitle(final String currentPageTitle) {
		this.currentPageTitle = currentPageTitle;
	}

	public void setCurrentPage(final String currentPageUrl,
			final String currentPageTitle) {
		setCurrentPageUrl(currentPageUrl);
		setCurrentPageTitle(currentPageTitle);
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(final String cookie) {
		this.cookie = cookie;
	}
}
