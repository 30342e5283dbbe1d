/*
 * Handles the replies WeChat sends back after this app asks it to share or to log in. onCreate and
 * onNewIntent pass each incoming intent to IWXAPI.handleIntent, which calls onReq or onResp, and
 * the activity finishes when the intent is not handled. For a share reply it shows a toast, then
 * either creates an order through goWeixinPay or sends a local share-success broadcast. For a
 * login reply whose state matches, getAccessToken chains three requests: the code-for-token
 * exchange, the user-info fetch and the app server login. processWXLoginData then stores the login
 * and broadcasts it. The share branches read static Constants fields (SHARE_SCENE, ISFREETOPIC,
 * ISBUYED, TOPICID), and the order callback writes ISBUYED and PAY_ORDERID back into them.
 */
package cn.talderix.weike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.talderix.weike.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.OkHttpUtils;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.OrderBean;
import com.taldator.weike.scene.bean.UserLoginBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.util.FileUtils;
import com.taldator.weike.util.GetVersionInfo;
import com.taldator.weike.util.SingletonToast;
import com.taldator.weike.util.Utility;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Created once in onCreate; onNewIntent reuses it, so it depends on onCreate having run first.
     */
    private IWXAPI api;
    private SweetAlertDialog sweetAlertDialog;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // An exception thrown while handling the launch intent is only printed, and on that path
        // the activity is not finished here.
        try {
            boolean callResult = api.handleIntent(getIntent(), this);
            // handleIntent returns false for an intent it cannot dispatch; no callback will then
            // call finish, so the activity closes itself.
            if (!callResult) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the intent being
        // handled now.
        setIntent(intent);
        boolean callResult = api.handleIntent(intent, this);
        if (!callResult) {
            finish();
        }
    }

    //微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(@NonNull BaseReq req) {

        // No request type leads to any action, so a request from WeChat leaves the activity open.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(@NonNull BaseResp baseResp) {
        LogUtil.i(TAG, "onResp: "+ baseResp.errCode);
        // Only share and auth replies are handled; a reply of any other type reaches no finish
        // call.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK://分享成功，
                    SingletonToast.getInstance().show(R.string.wechat_share_success);
                    // Scene "1" with a free, unbought topic goes to order creation, and that
                    // callback broadcasts only if no payment is needed; every other successful
                    // share broadcasts at once.
                    if(Constants.SHARE_SCENE.equals("1") && Constants.ISFREETOPIC && !Constants.ISBUYED) {//免费的课程
                        goWeixinPay();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("cn.talderix.wk.share.success");
                        // The extra lets receivers of the shared action tell a recommendation
                        // share apart from other share successes.
                        if (Constants.SHARE_SCENE.equals("3")) {//推荐有奖的分享
                            intent.putExtra("key1", "fromRecommend");
                        }
                        // A local broadcast stays inside the app process, so only receivers
                        // registered with LocalBroadcastManager for this action get it.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                    SingletonToast.getInstance().show(R.string.wechat_user_cancel);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//微信登录唤起的响应
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK: //用户同意
                    // The cast holds because this branch is entered only for COMMAND_SENDAUTH
                    // replies.
                    String code = ((SendAuth.Resp) baseResp).code;
                    String state = ((SendAuth.Resp) baseResp).state;
                    // Only the state "talderix" goes on to the token exchange; any other state,
                    // including null, closes the activity without logging in.
                    if("talderix".equals(state)) {
                        // The activity stays open here; the callbacks started by getAccessToken
                        // finish it later.
                        getAccessToken(code);
                    } else {
                        finish();
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                    // Cancel and denial are reported to the user screen's handler with separate
                    // message codes, 258 and 260.
                    UserFragment.getInstance().mHandler.sendEmptyMessage(258);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: //用户拒绝授权
                    UserFragment.getInstance().mHandler.sendEmptyMessage(260);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * 根据code获取access_token
     *
     * @param code 微信授权返回的code
     */
    private void getAccessToken(String code) {
        StringBuffer loginUrl = new StringBuffer();
        // The authorization code is added as a query parameter with the app id and secret to form
        // the token-exchange GET URL.
        loginUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=")
                .append("YOUR_WECHAT_APP_ID")
                .append("&secret=")
                .append("YOUR_WECHAT_APP_SECRET")
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");
        // First step of the chain; its success starts the user-info request, and a network failure
        // at either of the first two steps posts 256 to the user screen and finishes.
        OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                //  已获取access_token
                String access = null;
                String openId = null;
                // A missing key gives an empty string through optString; an invalid JSON body
                // leaves both values null, and the next URL then carries the text "null".
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    access = jsonObject.optString("access_token");
                    openId = jsonObject.optString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The access token and openid from the previous response are required to fetch the
                // profile.
                String getUserInfo = "https://api.weixin.qq.com/sns/userinfo"
                        + "?access_token=" + access
                        + "&openid=" + openId
                        + "&lang=zh_CN";
                OkHttpUtils.ResultCallback<String> reCallback = new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String responses) {
                        //  已获取用户信息
                        LogUtil.i("resp:" + responses);
                        try {
                            JSONObject jstring = new JSONObject(responses);
                            String openid = jstring.optString("openid");
                            String nickName = jstring.optString("nickname");
                            int sex = jstring.optInt("sex");
                            String city = jstring.optString("city");
                            String province = jstring.optString("province");
                            String country = jstring.optString("country");
                            String headimgurl = jstring.optString("headimgurl");
                            String unionid = jstring.optString("unionid");
                            // Maps the WeChat profile fields onto the body the app server login
                            // expects; sex is sent as the int gender.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("appId", "YOUR_WECHAT_APP_ID");
                            jsonObject.addProperty("wxUnionId", unionid);
                            jsonObject.addProperty("openId", openid);
                            jsonObject.addProperty("nickName", nickName);
                            jsonObject.addProperty("gender", sex);
                            jsonObject.addProperty("country", country);
                            jsonObject.addProperty("province", province);
                            jsonObject.addProperty("city", city);
                            jsonObject.addProperty("avatarUrl", headimgurl);
                            jsonObject.addProperty("language", "zh_CN");
                            jsonObject.addProperty("appVersion", GetVersionInfo.getAppVersionCode(getApplicationContext()));
                            // The profile body is written to a file before the server login is
                            // tried, so it stays stored even if the login fails.
                            FileUtils.saveObjectToSdcard("wx_userinfo.dat", jsonObject.toString());


                            // Posts the profile to the app server with the stored app_login_token
                            // in the Authentication header.
                            HttpRequest.post(HttpRequest.builder()
                                            .addHeader("Authentication","Token " +Utility.getPreference(getApplicationContext(),"app_login_token",""))
                                    ,Urls.SERVER_ADDR+"/user/login", jsonObject, Urls.NET_ID_USER_LOGIN, new StringCallback() {
                                        @Override
                                        public void onError(Call call, @NonNull Exception e, int id) {
                                            LogUtil.e(TAG, "onError:id=" + id + ";" + e.getMessage());
                                            finish();
                                            SingletonToast.getInstance().show(R.string.wechat_login_failed);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            LogUtil.i(TAG, "onResponse:id=" + id);
                                            // processWXLoginData finishes the activity whether the
                                            // server accepts the login or not.
                                            processWXLoginData(response);
                                        }
                                    });

                        } catch (JSONException e) {
                            LogUtil.e(TAG, "JSONException:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtil.e(TAG, "onFailure:" + e.getMessage());
                        e.printStackTrace();
                        UserFragment.getInstance().mHandler.sendEmptyMessage(256);
                        SingletonToast.getInstance().show(R.string.wechat_login_failed);
                        finish();
                    }
                };
                OkHttpUtils.get(getUserInfo, reCallback);
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtil.e(TAG, "onFailure:" + e.getMessage());
                e.printStackTrace();
                UserFragment.getInstance().mHandler.sendEmptyMessage(256);
                SingletonToast.getInstance().show(R.string.wechat_login_failed);
                finish();
            }
        };
        OkHttpUtils.get(loginUrl.toString(), resultCallback);
    }

    /**
     * 处理微信登录返回结果数据
     *
     * @param data 服务器返回的登录结果
     */
    private void processWXLoginData(String data) {
        Gson gson = new Gson();
        // Any code other than 200 counts as a failed login.
        UserLoginBean userLoginBean = gson.fromJson(data, UserLoginBean.class);
        if (userLoginBean.getCode() != 200) {
            LogUtil.w(TAG, "userLogin code:" + userLoginBean.getCode());
            SingletonToast.getInstance().show(R.string.wechat_login_failed);//显示登陆失败
            finish();
        } else {
            // On success the login dialog is dismissed and the user screen is sent message 257
            // before the results are stored.
            LoginDialog.getInstance().dismiss();
            UserFragment.getInstance().mHandler.sendEmptyMessage(257);
            // The server token, avatar, nickname and shareId are kept in preferences for later
            // requests.
            Utility.setPreference(getApplicationContext(), "user_login_token", userLoginBean.getData().getToken()); //登录的token记录到本地
            Utility.setPreference(getApplicationContext(), "user_login_headurl", userLoginBean.getData().getAvatarUrl());//头像地址
            Utility.setPreference(getApplicationContext(), "user_login_nickname", userLoginBean.getData().getNickName());
            Utility.setPreference(getApplicationContext(), "user_login_shareId", userLoginBean.getData().getShareId());
            // Registers the user id as a push alias of type "WKPushAliasType"; the callback's
            // result is not acted on.
            PushAgent.getInstance(getApplicationContext()).addAlias(userLoginBean.getData().getUserId(), "WKPushAliasType", new UTrack.ICallBack() {

                @Override
                public void onMessage(boolean b, String s) {

                }

            });
            Utility.setPreference(getApplicationContext(), "user_login_userid", userLoginBean.getData().getUserId());

            // Stores the bean's toString form in a file, next to the profile saved before login.
            FileUtils.saveObjectToSdcard("viplite_userinfo.dat", userLoginBean.toString());//保存userinfo ，write in file

            // The user screen is refreshed after the preferences are written, so it can read the
            // new values.
            UserFragment.getInstance().updateUI();
            //发送本地广播
            Intent intent = new Intent();
            intent.setAction("cn.talderix.login.success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    /**
     * 上报分享信息
     */
    private void uploadShareInfo() {
        // Scene "-1" skips the upload; any other scene posts a record.
        if (!"-1".equals(Constants.SHARE_SCENE)) {
            JsonObject jsonObject = new JsonObject();
            JsonObject params = new JsonObject();
            jsonObject.addProperty("appId", Constants.WECHAT_MP_APPID);
            jsonObject.addProperty("appNo", 3);
            // Share type "3" points the page at a course URL built from TOPICID; other types use
            // SHARE_MP_URL.
            if (Constants.SHARE_TYPE.equals("3")) {
                jsonObject.addProperty("page", Urls.SERVER_MP + "/wxcourse?courseId=" + Constants.TOPICID);
            } else {
                jsonObject.addProperty("page", Constants.SHARE_MP_URL); //小程序跳转到相应页面
            }
            // Scene "2" also sends courseId, scene "3" leaves out topicId, and any other scene
            // leaves params as the empty object "{}".
            switch (Constants.SHARE_SCENE) {
                case "1":
                    params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    params.addProperty("shareType", Constants.SHARE_SCENE);
                    params.addProperty("topicId", Constants.TOPICID);
                    params.addProperty("userId", Utility.getUserId(MyApplication.appContext));
                    break;
                case "2":
                    params.addProperty("courseId", Constants.COURSEID);
                    params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    params.addProperty("shareType", Constants.SHARE_SCENE);
                    params.addProperty("topicId", Constants.TOPICID);
                    params.addProperty("userId", Utility.getUserId(MyApplication.appContext));
                    break;
                case "3":
                    params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    params.addProperty("shareType", Constants.SHARE_SCENE);
                    params.addProperty("userId", Utility.getUserId(MyApplication.appContext));
                    break;
                default:
                    break;
            }
            // params is embedded as a JSON string, not as a nested object.
            jsonObject.addProperty("params", params.toString());
            jsonObject.addProperty("fromAppId", "YOUR_WECHAT_APP_ID");
            jsonObject.addProperty("fromAppNo", 3);
            jsonObject.addProperty("operatorId", Utility.getUserId(MyApplication.appContext));

            HttpRequest.post(HttpRequest.builder()
                            .addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), Urls.SERVER_ADDR + "/share/web",
                    jsonObject, Urls.NET_ID_UPLOAD_SHARE_WEB, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A non-empty shareId in the reply replaces the stored
                            // user_login_shareId; parse errors and request errors are both
                            // ignored.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String shareId = jsonObject.optString("shareId");
                                if (!TextUtils.isEmpty(shareId)) {
                                    Utility.setPreference(getApplicationContext(), "user_login_shareId", shareId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 上报分享日志
     */
    private void uploadShareLog() {
        JsonObject jsonObject = new JsonObject();
        // Tags the log with the shareId stored earlier, possibly replaced by a share upload.
        jsonObject.addProperty("shareId", Utility.getShareId(MyApplication.appContext));
        jsonObject.addProperty("content", "20001");
        JsonObject contentParams = new JsonObject();
        // Only scene "5" adds topicId, so every other scene sends contentParams as "{}".
        switch (Constants.SHARE_SCENE) {
            case "5":
                contentParams.addProperty("topicId", Constants.TOPICID);
                break;
        }
        jsonObject.addProperty("contentParams", contentParams.toString());

        jsonObject.addProperty("channel", "300010001");//  固定值
        jsonObject.addProperty("method", Constants.SHARE_TYPE);
        HttpRequest.post(HttpRequest.builder()
                        .addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), Urls.SERVER_ADDR + "/log/share",
                jsonObject, 124, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String shareId = jsonObject.optString("shareId");
                            if (!TextUtils.isEmpty(shareId)) {
                                Utility.setPreference(getApplicationContext(), "user_login_shareId", shareId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 为免费课程创建订单
     */
    private void goWeixinPay() {


        // Repeats the caller's check, so the order is only created while the topic is still free
        // and unbought.
        if (Constants.ISBUYED == false && Constants.ISFREETOPIC) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("skuId", Constants.SKUID);
            jsonObject.addProperty("topicId", Constants.TOPICID);
            jsonObject.addProperty("channel", 3);
            jsonObject.addProperty("number", 1);
            // Requests a single unit of the current SKU for TOPICID from the order endpoint.
            HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), Urls.SERVER_ADDR + "/order",
                    jsonObject, 140, new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //创建订单失败
                            LogUtil.e("http:order:onError:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.i("http:order:response=" + response);
                            // A reply that does not start with "{" is ignored without any message.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                OrderBean orderBean = gson.fromJson(response, OrderBean.class);
                                if (orderBean.getCode() != 200) {
                                    SingletonToast.getInstance().show(getString(R.string.place_the_order_failed) + orderBean.getMsg());
                                } else {
                                    int needPay = orderBean.getData().getNeedPay();
                                    // When needPay is 0, setting ISBUYED stops a later share from
                                    // creating another order, and PAY_ORDERID records the order
                                    // for later lookup; a non-zero needPay leads to no action.
                                    if (needPay == 0) {   //无需支付
                                        Constants.SHARE_SUCCESS = 1;
                                        Constants.ISBUYED = true;
                                        Constants.PAY_ORDERID = orderBean.getData().getOrderId();
                                        //发送本地广播
                                        Intent intent = new Intent();
                                        intent.setAction("cn.talderix.wk.share.success");
                                        intent.putExtra("key1", "fromOrder");//进行数据传输
                                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    });

        }
    }
}
