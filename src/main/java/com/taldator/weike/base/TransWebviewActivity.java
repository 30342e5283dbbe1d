/*
 * Hosts an H5 page in a WebView and bridges it to native user data, WeChat image sharing and
 * analytics. onCreate binds the views and calls initData, which registers a local receiver,
 * configures the WebView from the launching intent's extras, installs the weikeNative bridge and
 * loads the URL. Page script calls NativeInterface methods: getUserInfo answers by calling back
 * into the page's setUserInfo, while the share and close methods set the shared Constants share
 * fields, send local broadcasts or finish the activity. A share-success local broadcast also
 * finishes it, and the lifecycle methods pause, resume and destroy the WebView.
 */
package com.taldator.weike.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.plugin.wechat.WXManager;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.home.CourseListFragment;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class TransWebviewActivity extends Activity {
	private WebView mWebview;
	private ProgressBar mProgressBar;
	private String mUrl;
	private String mTopicName;
	private String param_value1;
	/**
	 * Kept so onDestroy can unregister the same receiver that initData registered.
	 */
	private TransWebviewBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_webview);
		mWebview = findViewById(R.id.webview);
		mProgressBar = findViewById(R.id.webview_progressbar);
		// Must run after the findViewById calls, because initData dereferences mWebview.
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		mReceiver = new TransWebviewBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is listened for; when it arrives the receiver finishes the activity, so
		// a completed share closes the page.
		intentFilter.addAction("cn.talderix.wk.share.success");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

		Intent intent = getIntent();
		// The url extra is needed here, since mUrl is dereferenced by startsWith just below.
		if (intent != null) {
			mUrl = intent.getStringExtra("url");
			param_value1 = intent.getStringExtra("key1");
			mTopicName = intent.getStringExtra("title");
			LogUtil.d("h5 url = " + mUrl);

			final WebSettings webSettings = mWebview.getSettings();
			// Pages loaded from local files run without JavaScript, so they cannot reach the
			// weikeNative bridge added below.
			if (mUrl.startsWith("file://")) {
				webSettings.setJavaScriptEnabled(false);
			} else {
				webSettings.setJavaScriptEnabled(true);
			}
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			NativeInterface weikeNative = new NativeInterface(TransWebviewActivity.this);
			// Exposes every @JavascriptInterface method of NativeInterface to page script as the
			// global object weikeNative.
			mWebview.addJavascriptInterface(weikeNative,"weikeNative");
			mWebview.setWebChromeClient(mWebChromeClient);
			mWebview.setWebViewClient(mWebViewClient);
			mWebview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
			mWebview.loadUrl(mUrl);
			// Drops the bridge objects that older platform WebViews register under these three
			// names.
			mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebview.removeJavascriptInterface("accessibility");
			mWebview.removeJavascriptInterface("accessibilityTraversal");
			disableAccessibility(this);
		}
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			LogUtil.i("onPageFinished");
			mProgressBar.setVisibility(View.GONE);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i("onPageStarted");
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// Example: a link whose host equals mUrl's host apart from letter case is loaded in this
		// WebView. A tel: link, or an http link to another host, fails the test and is handed to
		// the system below.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.toLowerCase().startsWith("http") && Uri.parse(url).getHost() != null
					&& Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
				view.loadUrl(url);
			} else {
				Intent intent = null;
				try {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// If no activity can handle the URI, the exception is only logged and the link
					// is still swallowed.
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
			// True on every path, so the WebView never loads a URL by itself; same-host pages load
			// through the explicit loadUrl above.
			return true;
		};
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView webView, String url, String message,
				JsResult result) {
			// Replaces the page's alert() with a native dialog that has a single OK button and
			// cannot be cancelled.
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					webView.getContext());
			localBuilder.setMessage(message).setPositiveButton(
					getString(R.string.ok), null);
			localBuilder.setCancelable(false);
			localBuilder.create().show();
			// Confirming at once lets the script's alert() call return right away instead of
			// waiting for the dialog to close.
			result.confirm();
			return true;
		};

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		};

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtil.i("onProgressChanged:" + newProgress);
			// Each update shows the bar again; an update of 40 leaves it visible at 40, and only
			// 100 hides it.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onPause() {
		if (mWebview != null) {
			mWebview.onPause();
			// pauseTimers affects every WebView in the process, so onResume has to call
			// resumeTimers.
			mWebview.pauseTimers();
		}
		super.onPause();
		
		// Analytics page tracking covers only the certificate page; its onPageEnd pairs with the
		// onPageStart in onResume.
		if(!TextUtils.isEmpty(mUrl) && mUrl.contains("/graduate-certificate.html")){
			MobclickAgent.onPause(this);
			MobclickAgent.onPageEnd("certificatePage");
		}
	}

	@Override
	protected void onResume() {
		if (mWebview != null) {
			mWebview.onResume();
			mWebview.resumeTimers();
		}
		super.onResume();
		
		if(!TextUtils.isEmpty(mUrl) && mUrl.contains("/graduate-certificate.html")){
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart("certificatePage");
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebview != null) {
			mWebview.clearHistory();
			// The WebView is destroyed before the activity's own teardown, and the receiver is
			// unregistered afterwards.
			mWebview.destroy();
		}
		super.onDestroy();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
	}

	public static void disableAccessibility(Context context) {
		// Runs only on API 17 (JELLY_BEAN_MR1) with a non-null context; every other version
		// returns at once.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1 || context == null) {
			return;
		}
		try {
			AccessibilityManager am = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Nothing to change when accessibility is already off.
			if (!am.isEnabled()) {
				return;
			}

			// setState is not public API, so it is looked up and made accessible by reflection;
			// any failure, such as the method being absent, is caught and only logged.
			Method set = am.getClass().getDeclaredMethod("setState",
					int.class);
			if (set != null) {
				set.setAccessible(true);
				set.invoke(am, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only when there is no
		// history left.
		if (mWebview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Pushes a fixed set of test user info into the page
	public void loadJs(String param1, String param2) {
		String test = "javascript:setUserInfo(\"{\"token\":\"YOUR_TOKEN\",\"topicId\":\"1012952068324851712\",\"userId\":\"YOUR_USER_ID\"}\")";
		mWebview.loadUrl(test);
	}

	/**
	 * Bridge methods run on a WebView background thread, so methods that touch views or call
	 * loadUrl post their work with runOnUiThread.
	 */
	public class NativeInterface {
		private Context mContext;

		public NativeInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void getUserInfo() {
			LogUtil.i("getUserInfo");
			// Constants.TOPIC_DETAIL and its data must already be loaded, because getData() is
			// dereferenced here without a check.
			runOnUiThread(new Runnable() {
				public void run() {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("token",
							Utility.getVIPToken(mContext));
					jsonObject.addProperty("topicId", Constants.TOPICID);
					jsonObject.addProperty("userId",
							Utility.getUserId(mContext));
					jsonObject.addProperty("headImgUrl", Constants.HEADIMGURL);
					jsonObject.addProperty("avatarUrl",
							Utility.getPreference(MyApplication.appContext,
									"user_login_headurl", ""));
					jsonObject.addProperty("nickName",
							Utility.getPreference(MyApplication.appContext,
									"user_login_nickname", ""));
					jsonObject.addProperty("posterUrl", Constants.POSTERURL);
					jsonObject.addProperty("courseName", Constants.COURSE_NAME);
					jsonObject.addProperty("courseId", Constants.COURSEID);
					String examPaperId = Constants.TOPIC_DETAIL.getData().getExamPaperId();
					// A null or empty id becomes "", so the JSON always carries the key.
					if(TextUtils.isEmpty(examPaperId)){
						examPaperId = "";
					}
					jsonObject.addProperty("examPaperId", examPaperId);
					jsonObject.addProperty("shareId", Utility.getPreference(MyApplication.appContext,
							"user_login_shareId", ""));
					String certificateUrl = Constants.TOPIC_DETAIL.getData().getCertificateUrl();
					if(TextUtils.isEmpty(certificateUrl)){
						certificateUrl = "";
					}
					jsonObject.addProperty("certificateUrl", certificateUrl);
					// JSONObject.quote turns the JSON into a JavaScript string literal, so
					// {"token":"t"} arrives as "{\"token\":\"t\"}" and the page receives a string,
					// not an object.
					String jsparam = String.format("javascript:setUserInfo(%s)",
							JSONObject.quote(jsonObject.toString()));
					LogUtil.i("jsparam:" + jsparam);
					mWebview.loadUrl(jsparam);
				}
			});
		}

		@JavascriptInterface
		public void setUserInfo(String json) {
		
		}
		
		@JavascriptInterface
		public void loginIn() {

		}

		@JavascriptInterface
		public void shareImageByJs(final String type, final String imgUrl) {
			LogUtil.i("share:type=" + type + ",imgUrl=" + imgUrl);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// These global fields are set before the share starts, for code that handles
					// the share result.
					Constants.SHARE_SCENE = "2";
					Constants.SHARE_TYPE = "3";
					// Only the exact string "WEIXIN" passes false to shareImage; any other type,
					// lowercase included, passes true.
					if (type.equals("WEIXIN")) {
						WXManager.getInstance().with(mContext).shareImage(imgUrl,
								false);
					} else {
						WXManager.getInstance().with(mContext).shareImage(imgUrl, true);
					}
				}
			});

		}

		//证书页分享
		@JavascriptInterface  
	    public void imagePageShareButtonClick(String jsstr) {  
			try {
				// Malformed JSON or missing topic data throws, and the catch block below only logs
				// it.
				JSONObject jsonObject = new JSONObject(jsstr);


				String type = jsonObject.optString("type");
				String imgUrl = jsonObject.optString("imgUrl");
				String pageType = jsonObject.optString("pageType");
				
				// Any pageType other than certificationShow is ignored.
				if ("certificationShow".equals(pageType)) {
					MobUtil.onEvent(getApplicationContext(), "certificateShareclick",Constants.TOPIC_DETAIL.getData().getTopicName());
					Constants.SHARE_SCENE = "5";
					Constants.SHARE_TYPE = "3";

					// SHARE_TYPE always ends as "1" or "2" here, because each branch overwrites
					// the "3" set above.
					if (type.equals("WEIXIN")) {
						Constants.SHARE_TYPE = "1";
						WXManager.getInstance().with(mContext).shareImage(imgUrl,
								false);
					} else {
						Constants.SHARE_TYPE = "2";
						WXManager.getInstance().with(mContext).shareImage(imgUrl, true);
					}

					// Tells local listeners that the certificate state changed once the share has
					// started.
					Intent intent = new Intent();
					intent.setAction("certificate_is_issued_and_refreshed");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		
		@JavascriptInterface  
	    public void closeWebPage(String jsstr) { 
			try {
				JSONObject jsonObject = new JSONObject(jsstr);
				String closeType = jsonObject.optString("closeType");
				// Other close types skip straight to finish().
				if("certificateClose".equals(closeType)){
					MobUtil.onEvent(getApplicationContext(), "certificateCloseclick",Constants.TOPIC_DETAIL.getData().getTopicName());
					if(TextUtils.isEmpty(Constants.TOPIC_DETAIL.getData().getCertificateUrl())){
						// If the course list already holds an issued certificate, the page closes
						// without sending the refresh broadcast.
						if(CourseListFragment.getInstance() != null && CourseListFragment.getInstance().issuedCertificate) {
							finish();
							return;
						}
						Intent intent = new Intent();
						intent.setAction("certificate_is_issued_and_refreshed");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every path except the early return above, including parse errors, so the
			// page always closes.
			finish();
		}

	    /**
	     * The no-argument overload closes the page without any event or broadcast.
	     */
	    @JavascriptInterface  
	    public void closeWebPage() {
			finish();
		}
	}

	class TransWebviewBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.w("TransWebviewBroadcastReceiver:onReceive");
			// Intents without an action are ignored.
			if(intent.getAction() == null){
				return;
			}
			
			if("cn.talderix.wk.share.success".equals(intent.getAction())){
				LogUtil.w("TransWebviewBroadcastReceiver:TransWebviewActivity.this.finish");
				TransWebviewActivity.this.finish();
			}
		}
	}
}
