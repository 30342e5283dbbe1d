/*
 * Shows one web page in a WebView and bridges it to native features: login, user data, sharing,
 * topic purchase and closing the screen. initData reads the intent extras, sets up the WebView and
 * registers two things: the NativeInterface under the script name weikeNative, and a local
 * broadcast receiver. The page calls NativeInterface methods. Those that touch views post their
 * work to the UI thread and answer by loading javascript: URLs back into mWebview. The receiver
 * reacts to login and share results by calling back into the interface or the page. Pages under
 * /graduate-exam.html get a confirmation dialog instead of plain back navigation.
 */
package com.taldator.weike.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.plugin.wechat.WXManager;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.RecommendPacketBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.ui.SharePopWindow;
import com.taldator.weike.scene.ui.WkAlertDialog;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page URLs are loaded in place only when their host matches the start URL or one of the two
 * server bases. Anything else is handed to other apps.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only from the url extra in initData. onClick, onKeyDown and isKnownHost read it without
     * a null check, so the activity expects that extra to be present.
     */
    private String mUrl;
    private String mTopicName;
    private WebView mWebview;
    private NativeInterface mInterface;
    /**
     * Registered with LocalBroadcastManager in initData and unregistered in onDestroy, so its
     * callbacks only arrive while the activity is alive.
     */
    private WebviewBroadcastReceiver mReceiver;

    private ImageView iv_left, iv_right;
    private TextView tv_title;
    private ProgressBar mProgressBar;

    /**
     * Optional extras bundle that getUserInfo reads to choose between purchase data and default
     * topic values.
     */
    private Bundle mBundle;
    private SharePopWindow mPopWindow;
    /**
     * Reused by each share popup, and rebuilt in place by initRedPacketSharePopData.
     */
    private List<Map<String, Object>> dataList;

    @Override
    public int getRootViewId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_iv_left:
                // On the exam page, the left arrow never navigates the WebView back; the user must
                // confirm in the dialog, which then finishes the activity.
                if (mUrl.contains("/graduate-exam.html")) {
                    showConfirmDialog();
                } else {
                    // Steps back through WebView history first and closes the screen only when
                    // there is nothing left to go back to.
                    if (mWebview != null && mWebview.canGoBack()) {
                        mWebview.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.title_iv_right:
                shareRedPacket();
                break;
        }
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.title_tv_title);
        iv_left = findViewById(R.id.title_iv_left);
        iv_right = findViewById(R.id.title_iv_right);
        mWebview = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.webview_progressbar);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_title.setText("");

        // The receiver is registered before the page loads, so a login or share result that
        // arrives during loading still reaches mInterface.
        mReceiver = new WebviewBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talderix.login.success");
        intentFilter.addAction("cn.talderix.wk.share.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mTopicName = intent.getStringExtra("title");
            mBundle = intent.getBundleExtra("bundle");
            // Defaults to false, and showTitleButton only ever makes the share button visible, so
            // it stays hidden unless the caller asks for it.
            boolean isShowButton = intent.getBooleanExtra("showbutton", false);
            showTitleButton(isShowButton);

            LogUtil.d("h5 url = " + mUrl);
            WebSettings webSettings = mWebview.getSettings();

            if (mUrl.startsWith("file://")) {
                webSettings.setJavaScriptEnabled(false);
            } else {
                webSettings.setJavaScriptEnabled(true);
            }
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            // The bridge and both clients are attached before loadUrl, so the first page already
            // sees weikeNative and triggers the progress and title callbacks.
            mInterface = new NativeInterface(this);
            mWebview.addJavascriptInterface(mInterface, "weikeNative");
            mWebview.setWebChromeClient(mWebChromeClient);
            mWebview.setWebViewClient(mWebViewClient);

            mWebview.loadUrl(mUrl);

            mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebview.removeJavascriptInterface("accessibility");
            mWebview.removeJavascriptInterface("accessibilityTraversal");

            // Only has an effect on API 17; see disableAccessibility.
            disableAccessibility(this);
        }
    }

    private boolean isKnownHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Entries that are empty are skipped, and so is a null mUrl, so a missing base cannot
        // match anything.
        String[] known = new String[]{mUrl, Urls.SERVER_H5, Urls.SERVER_MP};
        for (String base : known) {
            if (!TextUtils.isEmpty(base) && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only reveals the button and never hides it; initView has already set it to GONE.
     */
    private void showTitleButton(boolean isShow) {
        if (isShow) {
            iv_right.setVisibility(View.VISIBLE);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.i("onPageFinished");
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.i("onPageStarted");
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Always returns true, so the WebView never navigates on its own. Known http/https hosts
        // are reloaded in this view, and every other link goes out through ACTION_VIEW.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().startsWith("http") && isKnownHost(url)) {
                view.loadUrl(url);
            } else {
                // If no app can handle the intent, the exception is printed and the link is simply
                // not followed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Calls confirm right away, so the page script carries on while the native dialog stays
        // open. The dialog's OK button only dismisses it.
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(webView.getContext());
            localBuilder.setMessage(message).setPositiveButton(getString(R.string.ok), null);
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            result.confirm();
            return true;
        }

        // An empty title, or one that begins with http, clears the header instead of showing that
        // text.
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (!TextUtils.isEmpty(title) && !title.toLowerCase().startsWith("http")) {
                tv_title.setText(title);
            } else {
                tv_title.setText("");
            }
        }

        // Keeps the bar visible for every progress step and hides it at exactly 100.
        // onPageFinished also hides it, in case 100 is never reported.
        @Override
        public void onProgressChanged(WebView webView, int progress) {

            LogUtil.i("onProgressChanged:" + progress);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);

            if (progress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

    };

    /**
     * WebView pauseTimers affects JavaScript timers for all WebViews in the process, so it is
     * paired with resumeTimers in onResume.
     */
    @Override
    protected void onPause() {
        if (mWebview != null) {
            mWebview.onPause();
            mWebview.pauseTimers();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mWebview != null) {
            mWebview.onResume();
            mWebview.resumeTimers();
        }

        super.onResume();
    }

    /**
     * The WebView is destroyed before super.onDestroy. The receiver is unregistered last, and only
     * if initData created it.
     */
    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            mWebview.clearHistory();
            mWebview.destroy();
        }

        super.onDestroy();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Derives the analytics page name from the url extra: /newPeopleGifts.html gives
     * recommendPage, /graduate-exam.html gives testPage, and any other URL or a missing extra
     * gives null.
     */
    @Override
    protected String getUmengPageName() {
        String pagename = null;
        if (getIntent() != null && getIntent().getStringExtra("url") != null && getIntent().getStringExtra("url").contains("/newPeopleGifts.html")) {
            pagename = "recommendPage";
        } else if (getIntent() != null && getIntent().getStringExtra("url") != null) {
            String url = getIntent().getStringExtra("url");
            if (url.contains("/newPeopleGifts.html")) {
                pagename = "recommendPage";
            } else if (url.contains("/graduate-exam.html")) {
                pagename = "testPage";
            }
        }
        return pagename;
    }

    /**
     * On API 17, switches the enabled accessibility manager off via reflection.
     *
     * @param context
     */
    public static void disableAccessibility(Context context) {
        // Does nothing on every API level other than 17, or when the context is null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null) {
                try {
                    AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    // Calls the manager's declared setState(int) with 0, and only when
                    // accessibility is enabled. If the method is missing or the call fails, the
                    // exception is printed and swallowed.
                    if (am.isEnabled()) {
                        Method set = am.getClass().getDeclaredMethod("setState", int.class);
                        set.setAccessible(true);
                        set.invoke(am, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The back key on the exam page opens the confirmation dialog and is consumed. Elsewhere it
     * navigates WebView history if possible. Other keys, and back with no history, go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (mUrl.contains("/graduate-exam.html") && keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog();
        } else {
            if (mWebview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                mWebview.goBack();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    /**
     * Handles the two local broadcast actions registered in initData: a login result and a share
     * result.
     */
    class WebviewBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a login success, getUserInfo pushes the fresh token and user fields into the
            // current page.
            if (intent.getAction() != null) {
                if ("cn.talderix.login.success".equals(intent.getAction())) {
                    mInterface.getUserInfo();
                } else if ("cn.talderix.wk.share.success".equals(intent.getAction())) {
                    // A share that came from the recommend flow (key1 is fromRecommend) is
                    // reported to the server with channel=3. Any other share-success broadcast
                    // just closes this screen.
                    if (!TextUtils.isEmpty(intent.getStringExtra("key1")) && "fromRecommend".equals(intent.getStringExtra("key1"))) {
                        HttpRequest.get2(MyApplication.appContext, Urls.SERVER_ADDR + "/redPacket/recommend/share?channel=3", Urls.NET_ID_REDPACKET_RECOMMEND, new HttpRequest.HttpRequestListener() {
                            @Override
                            public void onFailed(final int requestCode, Exception e) {
                                // The HTTP callbacks post their work to the UI thread before
                                // showing toasts or touching mWebview.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        toast("网络异常，请检查网络后尝试重新分享~");
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final int requestCode, final String result) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The response is first checked with Gson for code 200.
                                        // Then its data field is read again with JSONObject.
                                        RecommendPacketBean recommendPacketBean = new Gson().fromJson(result, RecommendPacketBean.class);
                                        if (null != recommendPacketBean && recommendPacketBean.getCode() == 200) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(result);
                                                String data = jsonObj.optString("data");
                                                // data is inserted unquoted as the JavaScript
                                                // argument, so the page receives it as whatever JSON
                                                // value the server sent. If the field is absent,
                                                // optString gives an empty string and the call has
                                                // no argument.
                                                String jsparam = String.format("javascript:shareResultToJS(%s)", data);

                                                mWebview.loadUrl(jsparam);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            toast("接口异常，请稍候重新尝试分享~");
                                            // Any non-200 or unparsable response tells the page
                                            // the share failed by passing the string '0'.
                                            mWebview.loadUrl("javascript:shareResultToJS('0')");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        }

    }

    /**
     * The page calls these methods as weikeNative.name(...). Android invokes them on a WebView
     * background thread, which is why the methods that touch views or dialogs wrap their work in
     * runOnUiThread.
     */
    public class NativeInterface {
        private Context mContext;
        /**
         * Created on first use by loginIn and reused after that, so repeated calls never stack
         * dialogs.
         */
        LoginDialog mLoginDialog;

        public NativeInterface(Context context) {
            mContext = context;
        }

        /**
         * Builds a flat JSON object of login, topic and profile fields. It passes the object to
         * the page's setUserInfo, but only if the page currently shown is on a known host.
         */
        @JavascriptInterface
        public void getUserInfo() {
            LogUtil.i("getUserInfo");
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", Utility.getVIPToken(mContext));
                    jsonObject.addProperty("userId", Utility.getUserId(mContext));

                    // 活动参数获取
                    if (mBundle != null && mBundle.size() > 0) {
                        String source = mBundle.getString("source");
                        if ("pay".equals(source)) {
                            jsonObject.addProperty("topicId", mBundle.getString("topicId"));
                            jsonObject.addProperty("topicPrice", mBundle.getInt("price"));
                            jsonObject.addProperty("isActivity", mBundle.getInt("isActivity"));
                            jsonObject.addProperty("redPacketId", mBundle.getLong("redPacketId"));
                        } else {
                            jsonObject.addProperty("topicId", Constants.TOPICID);
                            jsonObject.addProperty("redPacketId", Constants.REDPACKETID);
                            jsonObject.addProperty("topicPrice", Constants.TOPIC_PRICE);
                        }
                    } else {
                        jsonObject.addProperty("topicId", Constants.TOPICID);
                        jsonObject.addProperty("redPacketId", Constants.REDPACKETID);
                        jsonObject.addProperty("topicPrice", Constants.TOPIC_PRICE);
                    }

                    // Avatar and nickname fall back to an empty string when they are not stored in
                    // preferences.
                    jsonObject.addProperty("headImgUrl", Constants.HEADIMGURL);
                    jsonObject.addProperty("avatarUrl", Utility.getPreference(MyApplication.appContext, "user_login_headurl", ""));
                    jsonObject.addProperty("nickName", Utility.getPreference(MyApplication.appContext, "user_login_nickname", ""));

                    jsonObject.addProperty("posterUrl", Constants.POSTERURL);
                    jsonObject.addProperty("courseName", Constants.COURSE_NAME);

                    // The host is checked against the URL shown at send time rather than mUrl, so
                    // a page reached by navigation only gets the data if its host is known.
                    if (!isKnownHost(mWebview.getUrl())) {
                        LogUtil.w("setUserInfo skipped for current page");
                        return;
                    }

                    // JSONObject.quote turns the JSON into a JavaScript string literal, so the
                    // page receives a string to parse. For example, {"token":"t"} becomes
                    // "{\"token\":\"t\"}".
                    String jsparam = String.format("javascript:setUserInfo(%s)", JSONObject.quote(jsonObject.toString()));
                    LogUtil.i("jsparam prepared for setUserInfo");
                    mWebview.loadUrl(jsparam);
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setUserInfo(String json) {
        }

        /**
         * Marks the share scene as 1 and wraps the image share in page-start and page-end
         * analytics calls. It also logs a click event tagged with the title extra.
         */
        @JavascriptInterface
        public void shareImageByJs(final String type, String imgUrl) {
            LogUtil.i("share:type=" + type + ",imgUrl=" + imgUrl);
            WebviewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Constants.SHARE_SCENE = "1";
                    MobclickAgent.onPageStart("sharecirclepage");

                    // Only the exact type WEIXIN passes false to shareImage. Every other type
                    // string passes true.
                    if (type.equals("WEIXIN")) {
                        WXManager.getInstance().with(mContext).shareImage(imgUrl, false);
                    } else {
                        WXManager.getInstance().with(mContext).shareImage(imgUrl, true);
                    }

                    MobclickAgent.onPageEnd("sharecirclepage");
                    MobUtil.onEvent(getApplicationContext(), "Getfreeshareclick", mTopicName);
                }
            });

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void shareResultToJS(String result) {
        }

        /**
         * Returns the page's JSON string to the starting activity under key1 with RESULT_OK, then
         * closes this screen.
         */
        @JavascriptInterface
        public void getRedPacketInfo(String jsonString) {
            Intent intent = new Intent();
            intent.putExtra("key1", jsonString);

            setResult(RESULT_OK, intent);

            finish();
        }

        /**
         * An absent topicId becomes an empty string and still opens TopicDetailActivity. Malformed
         * JSON is printed, and nothing opens.
         */
        @JavascriptInterface
        public void gotoBuyTopicWithTopicIdJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String topicId = jsonObject.optString("topicId");
                Intent intent = new Intent();
                intent.setClass(WebviewActivity.this, TopicDetailActivity.class);
                intent.putExtra("topicId", topicId);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shares a link built from SERVER_MP, /newPeopleShare/ and the stored user id. The
         * thumbnail is passed as android: followed by a drawable resource id.
         */
        @JavascriptInterface
        public void gotoRecommendShareWithShareType(final String type) {
            LogUtil.d("gotoRecommendShareWithShareType:type=" + type);
            WebviewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Constants.SHARE_SCENE = "3";
                    MobclickAgent.onPageStart("sharecirclepage");

                    String shareUrl = Urls.SERVER_MP + "/newPeopleShare/" + Utility.getUserId(MyApplication.appContext);
                    String title = "好友送你80元红包，点击免费领取";
                    String desc = "与10万音乐人一起在线听大师讲座";

                    // A type containing WEIXIN_CIRCLE sets SHARE_TYPE to 2 and passes true.
                    // Anything else sets 1 and passes false.
                    if (!type.contains("WEIXIN_CIRCLE")) {
                        Constants.SHARE_TYPE = "1";
                        WXManager.getInstance().with(NativeInterface.this.mContext).shareWebPage(shareUrl, title, "android:" + R.drawable.encry_redpacket_logo_icon, desc, false);

                    } else {
                        Constants.SHARE_TYPE = "2";
                        WXManager.getInstance().with(NativeInterface.this.mContext).shareWebPage(shareUrl, title, "android:" + R.drawable.encry_redpacket_logo_icon, desc, true);
                    }

                    MobclickAgent.onPageEnd("sharecirclepage");
                }
            });

        }

        @JavascriptInterface
        public void loginIn() {
            LogUtil.w("loginIn");
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the login dialog only when no user token is stored and the dialog is
                    // not already showing, so a logged-in user or a repeated call causes nothing
                    // to happen.
                    if (!(mLoginDialog != null && mLoginDialog.isShowing()) && TextUtils.isEmpty(Utility.getUserToken(MyApplication.appContext))) {
                        if (mLoginDialog == null) {
                            mLoginDialog = new LoginDialog(WebviewActivity.this);
                        }
                        mLoginDialog.show();
                    }
                }
            });
        }

        /**
         * Reads the topic name from Constants.TOPIC_DETAIL, which must already be loaded for this
         * call to succeed.
         */
        @JavascriptInterface
        public void certificateExamSubmit() {
            MobUtil.onEvent(getApplicationContext(), "submitButtonclick", Constants.TOPIC_DETAIL.getData().getTopicName());
        }

        /**
         * finish() after the try runs for every input, including malformed JSON, so any call
         * closes this screen.
         */
        @JavascriptInterface
        public void closeWebPage(String jsstr) {
            try {
                JSONObject jsonObject = new JSONObject(jsstr);
                String closeType = jsonObject.optString("closeType");
                Intent intent;
                // examPass also opens the certificate page in TransWebviewActivity.
                // continueLearning and any other closeType only close the screen.
                if ("examPass".equals(closeType)) {
                    finish();
                    // 考试通过
                    intent = new Intent();
                    intent.setClass(MyApplication.appContext, TransWebviewActivity.class);
                    // The launch uses the application context, not an activity, so NEW_TASK is
                    // required to start the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", Urls.SERVER_H5 + "/graduate-certificate.html");
                    MyApplication.appContext.startActivity(intent);
                } else if ("continueLearning".equals(closeType)) {
                    // 继续学习
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Rebuilds the two popup entries, each holding an img and a text key. Clearing the list first
     * keeps it at two entries however often the popup opens.
     */
    private void initRedPacketSharePopData() {
        int[] icons = new int[]{R.drawable.share_weixin, R.drawable.share_friends};
        String[] name = new String[]{getString(R.string.wechat_friends), getString(R.string.wechat_moments)};
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // The order of entries is the order of positions: 0 is the friends icon and 1 is the
        // moments icon. shareRedPacket maps those positions to the false and true share flags.
        dataList.clear();
        Map<String, Object> map;
        for (int i = 0; i < icons.length; i++) {
            map = new HashMap<>();
            map.put("img", icons[i]);
            map.put("text", name[i]);
            dataList.add(map);
        }
    }

    /**
     * Sets the share scene to -1 and shows a new bottom popup on each call. The chosen position
     * shares a link built from SERVER_MP, /wxgetRedPacket/ and COMMOM_REDPACKETID.
     */
    private void shareRedPacket() {
        Constants.SHARE_SCENE = "-1";
        initRedPacketSharePopData();
        mPopWindow = new SharePopWindow(this, dataList);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnClickListener(new SharePopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int po) {
                mPopWindow.dismiss();
                String shareUrl = Urls.SERVER_MP + "/wxgetRedPacket/" + Constants.COMMOM_REDPACKETID;
                LogUtil.d("shareUrl:" + shareUrl);
                String title = WebviewActivity.this.getString(R.string.vipweike_send_you_a_red_envelope);
                String desc = WebviewActivity.this.getString(R.string.vipweike_red_envelope_call_you);
                // Positions other than 0 and 1 match no case, so the popup closes without sharing.
                switch (po) {
                    case 0:
                        WXManager.getInstance().with(WebviewActivity.this).shareWebPage(shareUrl, title, "android:" + R.drawable.encry_redpacket_logo_icon, desc, false);
                        break;
                    case 1:
                        WXManager.getInstance().with(WebviewActivity.this).shareWebPage(shareUrl, title, "android:" + R.drawable.encry_redpacket_logo_icon, desc, true);
                        break;
                }
            }
        });
    }

    /**
     * The left button has no listener and only closes the dialog. The right button finishes this
     * activity, which discards the exam page.
     */
    private void showConfirmDialog() {
        new WkAlertDialog(this).setTitle("退出考试").setMessage("返回后，需重新开始答题").setMessageGravity(Gravity.CENTER)
                .setLeftButton("取消", null).setRightButton("退出", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WebviewActivity.this.finish();
            }
        }).show();
    }

    public void loadJs(String first, String second) {
        String test = "javascript:setUserInfo(\"{\"token\":\"YOUR_TOKEN_HERE\",\"topicId\":\"1012952068324851712\",\"userId\":\"1000000000000000000\"}\")";
        mWebview.loadUrl(test);
    }
}
