/*
 * Wraps the WeChat open SDK and the Umeng share and auth libraries behind a lazily created
 * singleton that shares text, images and web pages, starts WeChat payment and login, and reports
 * shares and logins to the app server. Share methods either build a SendMessageToWX request for
 * iWXApi or a Umeng ShareAction on mContext, which with() must set to an Activity first. Every
 * share method except shareText ends in shareStat once it has sent, and shareStat picks a server
 * upload by the global Constants.SHARE_SCENE. Umeng login flows from authListener.onComplete to
 * getWxData, which posts the user fields to /user/login, and then to processWXLoginData, which
 * stores the returned token and profile and broadcasts success. State is shared through static
 * Constants fields, preferences and the UserFragment and LoginDialog singletons.
 */
package com.taldator.weike.plugin.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.http.HttpRequest;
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
import com.taldator.weike.util.MyDownloadAsyncTaskModel;
import com.taldator.weike.util.SingletonToast;
import com.taldator.weike.util.Utility;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class WXManager {
    private static final String TAG = "WXManager";
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * iWXApi and one mContext.
     */
    @Nullable
    private static WXManager instance = null;
    /**
     * Set by with() and replaced on each call; Umeng shares, resource decoding, login and
     * broadcasts all read it, so the last caller's context wins.
     */
    private Context mContext;
    /**
     * Receives Umeng share callbacks for shareImage and shareWebPage and only logs them;
     * statistics are sent by shareStat right after share() is called, not from here.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.i(TAG, "onStart: " + share_media.getName());
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.i(TAG, "onResult: " + share_media.getName());

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.i(TAG, "onError: " + share_media.getName());

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.i(TAG, "onCancel: " + share_media.getName());

        }
    };
    /**
     * Receives the result of WeiXinAuth; only a completed auth continues the login chain, and
     * error and cancel only notify the UI.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtil.i(TAG, "onComplete: " + share_media.getName());
            // The map holds the WeChat profile fields that getWxData reads by key, such as
            // unionid, openid, name, gender and iconurl.
            getWxData(map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LogUtil.i(TAG, "onError: " + share_media.getName());
            // Tells the user page through its handler, using message 260, and closes the login
            // dialog so the user is not left waiting.
            UserFragment.getInstance().mHandler.sendEmptyMessage(260);
            LoginDialog.getInstance().dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LogUtil.i(TAG, "onCancel: " + share_media.getName());
            // Cancel sends a different message, 258, and leaves the login dialog open.
            UserFragment.getInstance().mHandler.sendEmptyMessage(258);
        }
    };
    /**
     * Built once in the constructor with the application context, so it stays valid whichever
     * context with() later receives.
     */
    private IWXAPI iWXApi;

    private WXManager() {
        // The third argument asks the SDK to check the app signature, and registerApp must run
        // before any sendReq so WeChat accepts the requests.
        this.iWXApi = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WECHAT_APP_ID", true);
        iWXApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Description :  获取单例
     */
    @Nullable
    public static WXManager getInstance() {
        // The null check is not synchronized, so the instance is meant to be obtained from one
        // thread.
        if (instance == null) {
            instance = new WXManager();
        }
        return instance;
    }

    /**
     * Description : 设置context
     */
    public WXManager with(Context context) {
        // Returns this so calls can be chained, as in
        // getInstance().with(activity).shareImage(...).
        this.mContext = context;
        return this;
    }

    /**
     * Description : 分享文本
     */
    public void shareText(String text, boolean isFriendCircle) {
        LogUtil.i(TAG, "shareText:text=" + text + ",isFriendCircle=" + isFriendCircle);
        // Sends the text straight to WeChat without a thumbnail and without calling shareStat, so
        // no share is reported for text.
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type name followed by the current time in milliseconds, which
        // lets each request be told apart.
        req.transaction = buildTransaction("text");
        req.message = msg;
        // True posts to the moments timeline; false sends to a chat session.
        req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        iWXApi.sendReq(req);
    }

    /**
     * Description : 通过友盟分享图片
     */
    public void shareImage(String path, boolean isFriendCircle) {
        // Umeng reads the image from the given path or URL, and the SCALE style lets it shrink
        // large images.
        UMImage image = new UMImage(mContext, path);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        // The image is also used as its own thumbnail, so no second file is needed.
        image.setThumb(image);
        // mContext must be an Activity here; any other Context throws ClassCastException before
        // anything is shared.
        new ShareAction((Activity) mContext).setPlatform(isFriendCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(umShareListener)
                .share();
        // Called right after share() starts, so the share is reported even if the user later
        // cancels or the share fails.
        shareStat();
    }

    /**
     * Description : 先把图片下载到 poster.png，下载成功后再通过微信分享
     */
    public void shareImageByWx(@NonNull final String path, final boolean isFriendCircle) {
        // The poster always goes to a fixed file in the root of external storage, so each call
        // overwrites the poster of the previous one.
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(localPath)) {
            // Falls back to a hard-coded sdcard path when the storage path comes back empty.
            localPath = "/mnt/sdcard/poster.png";
        } else {
            localPath += "/poster.png";
        }
        final File file = new File(localPath);
        // Deleting and recreating gives the download an empty file; an IOException here is only
        // printed and the download still starts.
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // localPath is reassigned above, so it cannot be captured by the anonymous listener; this
        // final copy carries the same path into it.
        final String sharePathCopy = localPath;
        // The download task writes the URL's content into file and reports through the listener.
        MyDownloadAsyncTaskModel myDownloadAsyncTaskModel = new MyDownloadAsyncTaskModel(mContext, path, file, new MyDownloadAsyncTaskModel.DownloadListener() {
            @Override
            public void onHandleProgress(int index, int countIndex, int i) {


            }

            @Override
            public void onHandleSuccess(int successSize, int errorSize, File smFile) {
                try {
                    // Shares the downloaded local file, not the original URL; any exception from
                    // decoding or sending is caught and printed.
                    shareImage2(sharePathCopy, isFriendCircle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed download is ignored, so nothing is shared or reported.
            @Override
            public void onHandleFailure(int statusCode, File file) {

            }
        });
        ArrayList<String> downloadList = new ArrayList<String>();
        myDownloadAsyncTaskModel.execute(downloadList);
    }

    /**
     * Description : 通过微信分享图片
     * path   本机图片路径
     */
    public void shareImage2(@NonNull String path, boolean isFriendCircle) {
        // The image itself travels as a file path; only the thumbnail is embedded as bytes, which
        // is why the file is also decoded here.
        LogUtil.i(TAG, "shareImage:path=" + path + ",isFriendCircle=" + isFriendCircle);
        WXImageObject imageObj = new WXImageObject();
        imageObj.setImagePath(path);


        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // If the file is missing or not an image, decodeFile returns null and the method returns
        // without sending or calling shareStat.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (null == bmp)
            return;

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // The longer side of the thumbnail is limited to 150 pixels, keeping the aspect ratio.
        final int THUMB_SIZE = 150;
        Bitmap thumbBmp;
        // A 120x80 image is already small enough and is only copied at the same size.
        if (width > THUMB_SIZE || height > THUMB_SIZE) {
            double rate = 0.0;
            if (width > height) {
                rate = (double) width / THUMB_SIZE;
            } else {
                rate = (double) height / THUMB_SIZE;
            }
            // Both sides are divided by the same rate: a 600x400 image gives rate 4.0 and becomes
            // 150x100, and a 300x900 image gives rate 6.0 and becomes 50x150.
            width = (int) (width / rate);
            height = (int) (height / rate);
            thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        } else {
            thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }

        // bmpToByteArray recycles thumbBmp itself, because true is passed as needRecycle.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("image");
        req.message = msg;
        req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        iWXApi.sendReq(req);
        // Safe to free after sendReq, because the thumbnail was already turned into bytes and the
        // image is sent by path.
        bmp.recycle();

        shareStat();
    }

    /**
     * Description : 通过友盟分享网页
     * imagePath 图片路径，以android开头时其后为资源id
     */
    public void shareWebPage(String url, String title, @NonNull String imagePath, String desc,
                             boolean isFriendCircle) {
        // Stored globally so uploadShareInfo can report this URL as the shared page when
        // SHARE_TYPE is not "3".
        Constants.SHARE_MP_URL = url;
        UMImage image;
        // Paths are matched case-insensitively, so "Android:..." is also treated as a resource
        // reference.
        if (imagePath.toLowerCase().startsWith("android")) {    // 本地资源图片
            // substring(8) skips "android" plus one separator character, so "android:123" gives
            // resource id 123; non-numeric text throws NumberFormatException.
            int img_id = Integer.parseInt(imagePath.substring(8));
            image = new UMImage(mContext, img_id);
        } else {
            image = new UMImage(mContext, imagePath);
        }
        // Umeng builds the page card from the URL, title, thumbnail and description set below.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(desc);//描述
        // As in shareImage, mContext must be an Activity.
        new ShareAction((Activity) mContext).setPlatform(isFriendCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
        shareStat();
    }

    /**
     * Description : 在子线程中通过微信分享网页
     */
    public void shareWebPageByWx(final String url, final String title, @NonNull final String imagePath, final String desc,
                                 final boolean isFriendCircle) {
        // Runs on a new thread because shareWebPage2 may download the thumbnail with a blocking
        // network call, which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before sharing so shareStat, called at the end of shareWebPage2, reports
                // this URL.
                Constants.SHARE_MP_URL = url;
                shareWebPage2(url, title, imagePath, desc, isFriendCircle);
            }
        }).start();
    }

    /**
     * Description : 通过微信分享网页
     * imagePath 图片网络路径(http开头)、以android开头的资源id或本地路径
     */
    public void shareWebPage2(String url, String title, @NonNull String imagePath, String desc,
                              boolean isFriendCircle) {
        // Unlike shareWebPage, this builds the WeChat request directly and must be called off the
        // main thread when imagePath is an http URL.
        LogUtil.i(TAG, "sharewebPage:url=" + url + ",title=" + title + ",imagePath=" + imagePath + ",desc="
                + desc + ",isFriendCircle=" + isFriendCircle);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        Bitmap bmp = null;
        // The prefix decides how the thumbnail is loaded: "http" downloads it, "android" decodes
        // an app resource, and any other value is read as a local file.
        if (imagePath.toLowerCase().startsWith("http")) {
            bmp = GetLocalOrNetBitmap(imagePath);
        } else if (imagePath.toLowerCase().startsWith("android")) {    // 本地资源图片
            // Same rule as shareWebPage: "android:123" decodes resource id 123 through mContext,
            // which must therefore be set.
            int img_id = Integer.parseInt(imagePath.substring(8));
            bmp = BitmapFactory.decodeResource(mContext.getResources(), img_id);
        } else {
            bmp = BitmapFactory.decodeFile(imagePath);
        }

        // Without a thumbnail nothing is sent and no share is reported.
        if (null == bmp)
            return;

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        final int THUMB_SIZE = 150;
        Bitmap thumbBmp;
        // Same scaling as in shareImage2: a 1000x500 image gives rate about 6.67 and becomes
        // 150x75.
        if (width > THUMB_SIZE || height > THUMB_SIZE) {
            double rate = 0.0;
            if (width > height) {
                rate = (double) width / THUMB_SIZE;
            } else {
                rate = (double) height / THUMB_SIZE;
            }
            width = (int) (width / rate);
            height = (int) (height / rate);
            thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        } else {
            thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }

        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        iWXApi.sendReq(req);
        // The thumbnail bytes are already in msg, so the source bitmap can be freed.
        bmp.recycle();

        shareStat();
    }

    /**
     * With a null type the tag is only the millisecond time; otherwise the type is prefixed, as in
     * "webpage" followed by the time.
     */
    @NonNull
    private String buildTransaction(@Nullable final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private byte[] bmpToByteArray(@NonNull final Bitmap bmp, final boolean needRecycle) {
        // The first pass always uses quality 100; j is the quality for the next pass and falls by
        // 10 each time.
        int j = 90;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Integer division means the loop keeps going while the data is 151 KiB or more: 160000
        // bytes gives 156, so the image is recompressed at 90, then 80, and so on.
        while (output.toByteArray().length / 1024 > 150) {    // 图片大于150K时降低质量重新压缩
            output.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, j, output);//这里压缩quality%，把压缩后的数据存放到baos中
            j -= 10;
        }

        // Freed only after the last compress pass, since every pass reads from the bitmap.
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before close, which does nothing for a ByteArrayOutputStream
        // but is kept in a try block.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean runCommand(String command) {
        boolean flag;
        try {
            // exec only starts the process and does not wait for it, so true means the command was
            // started, not that it succeeded.
            java.lang.Runtime.getRuntime().exec(command);
            flag = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Static, so it can be called without an instance; it blocks the calling thread while it
     * downloads, reads the whole response into memory before decoding, and returns null on an
     * IOException.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null when the bytes are not an image, which callers treat
            // like a failed download.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing only the
     * bytes actually read in each pass.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    //获取签名成功后，调用微信支付
    public void WeiXinPay(String partnerId, String prepayId, String nonceStr,
                          String timeStamp, String sign) {

        // Everything except the app id and package value comes from the server-side signing step,
        // and all fields must match what was signed or WeChat rejects the payment.
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        // The WeChat pay SDK expects this fixed package value for app payments.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        iWXApi.sendReq(request);
    }

    //微信第三方登录
    public void WeiXinAuth() {
        LogUtil.i(TAG, "WeiXinAuth");
        try {
            // The result comes back through authListener; exceptions such as a non-Activity
            // mContext are only printed, so the user sees no error.
            UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext, SHARE_MEDIA.WEIXIN, authListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //原版微信第三方登录
    public void WeiXinAuthByWx() {
        LogUtil.i(TAG, "WeiXinAuth");
        // Checked first because the SDK request cannot be sent without the WeChat app; otherwise a
        // toast tells the user WeChat is not installed.
        if (iWXApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope asks for the profile as well as the login, and the state value is
            // returned by WeChat with the response so it can be matched.
            req.scope = "snsapi_userinfo";
            req.state = "talderix";
            iWXApi.sendReq(req);
        } else {
            SingletonToast.getInstance().show(R.string.wechat_uninstalled);
        }
    }

    /**
     * 分享统计：场景大于4时调用 uploadShareLog，否则调用 uploadShareInfo
     */
    private void shareStat() {
        // The scene is a numeric string: "5" goes to uploadShareLog, while "1", "2", "3" and "-1"
        // go to uploadShareInfo; text that is not an integer throws NumberFormatException.
        if (Integer.valueOf(Constants.SHARE_SCENE) > 4) {
            uploadShareLog();
        } else {
            uploadShareInfo();
        }
    }

    /**
     * Description : 上传分享数据
     */
    private void uploadShareInfo() {
        // Scene "-1" means no upload at all.
        if (!"-1".equals(Constants.SHARE_SCENE)) {
            JsonObject jsonobject = new JsonObject();
            JsonObject jsonObject_params = new JsonObject();
            jsonobject.addProperty("appId", Constants.WECHAT_MP_APPID);
            jsonobject.addProperty("appNo", 3);
            // Share type "3" reports a course page built from TOPICID; any other type reports the
            // last URL stored in SHARE_MP_URL.
            if (Constants.SHARE_TYPE.equals("3")) {
                jsonobject.addProperty("page", Urls.SERVER_MP + "/wxcourse?courseId=" + Constants.TOPICID);
            } else {
                jsonobject.addProperty("page", Constants.SHARE_MP_URL);
            }

            // Scenes "1" and "2" send the same fields, except that "2" adds courseId; "3" omits
            // topicId, and any other scene such as "4" leaves params empty.
            switch (Constants.SHARE_SCENE) {
                case "1":
                    jsonObject_params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    jsonObject_params.addProperty("shareType", Constants.SHARE_SCENE);
                    jsonObject_params.addProperty("topicId", Constants.TOPICID);
                    jsonObject_params.addProperty("userId", Utility.getUserId(mContext));
                    break;
                case "2":
                    jsonObject_params.addProperty("courseId", Constants.COURSEID);
                    jsonObject_params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    jsonObject_params.addProperty("shareType", Constants.SHARE_SCENE);
                    jsonObject_params.addProperty("topicId", Constants.TOPICID);
                    jsonObject_params.addProperty("userId", Utility.getUserId(mContext));
                    break;
                case "3":
                    jsonObject_params.addProperty("shareChannel", Constants.SHARE_TYPE);
                    jsonObject_params.addProperty("shareType", Constants.SHARE_SCENE);
                    jsonObject_params.addProperty("userId", Utility.getUserId(mContext));
                    break;
            }
            // params is sent as a JSON string inside the body, not as a nested object, so an empty
            // set arrives as "{}".
            jsonobject.addProperty("params", jsonObject_params.toString());
            jsonobject.addProperty("fromAppId", "YOUR_WECHAT_APP_ID");
            jsonobject.addProperty("fromAppNo", 3);
            jsonobject.addProperty("operatorId", Utility.getUserId(mContext));

            // The VIP token goes in the Authentication header; success and failure are both
            // ignored, so a lost upload is never retried.
            HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(mContext)),
                    Urls.SERVER_ADDR + "/share/web", jsonobject, Urls.NET_ID_UPLOAD_SHARE_WEB,
                    new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {

                        }
                    });

        }
    }

    private void uploadShareLog() {

        JsonObject jsonobject = new JsonObject();
        // The shareId sent here is the one stored at login or by the last successful log response
        // below, so each log carries the latest id.
        jsonobject.addProperty("shareId", Utility.getShareId(MyApplication.appContext));
        jsonobject.addProperty("content", "20001");
        JsonObject jsonObject_contentParams = new JsonObject();

        // Only scene "5" adds a topicId; other scenes above 4 send empty contentParams.
        switch (Constants.SHARE_SCENE) {
            case "5":
                jsonObject_contentParams.addProperty("topicId", Constants.TOPICID);
                break;
        }
        // As in uploadShareInfo, the parameters travel as a JSON string.
        jsonobject.addProperty("contentParams", jsonObject_contentParams.toString());
        jsonobject.addProperty("channel", "300010001");
        jsonobject.addProperty("method", Constants.SHARE_TYPE);


        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)),
                Urls.SERVER_ADDR + "/log/share", jsonobject, 124,
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // data may come back as an object or as a string, and optString gives
                            // its text either way, which is parsed again; a missing data field
                            // gives an empty string that fails to parse and is caught below.
                            String data = new JSONObject(response).optString("data");
                            String shareId = new JSONObject(data).optString("shareId");
                            // An empty shareId leaves the stored value unchanged, so the next log
                            // reuses the previous id.
                            if (!TextUtils.isEmpty(shareId)) {
                                Utility.setPreference(MyApplication.appContext, "user_login_shareId", shareId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /*
    领取免费课程：下单后若无需支付，记录orderId并认为该课程已购买，发送分享成功广播
    */
    private void goWeixinPay() {
        // 未购买且课程免费
        if (!Constants.ISBUYED && Constants.ISFREETOPIC) {
            // Orders one unit of the current SKU and topic through channel 3, the values the
            // server needs to create the order.
            JsonObject jsonobject = new JsonObject();
            jsonobject.addProperty("skuId", Constants.SKUID);
            jsonobject.addProperty("topicId", Constants.TOPICID);
            jsonobject.addProperty("channel", 3);
            jsonobject.addProperty("number", 1);

            // The order request uses the same VIP token header as the share uploads.
            HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), Urls.SERVER_ADDR + "/order", jsonobject, 140,
                    new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.e("http:order:onError:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.i("http:order:response=" + response);
                            // Responses that do not start with "{" are ignored, so an error page
                            // neither crashes Gson nor shows a message.
                            if (response.startsWith("{")) {
                                OrderBean goodsDetailBean = new Gson().fromJson(response, OrderBean.class);
                                // A code other than 200 shows the server message after the
                                // order-failed text.
                                if (goodsDetailBean.getCode() != 200) {
                                    SingletonToast.getInstance().show(mContext.getString(R.string.place_the_order_failed) + goodsDetailBean.getMsg());
                                } else {   // 下单成功，无需支付时直接视为已购买
                                    int needPay = goodsDetailBean.getData().getNeedPay();

                                    // Only an order that needs no payment is completed here; a
                                    // paid order produces no further action in this method.
                                    if (needPay == 0) {
                                        Constants.SHARE_SUCCESS = 1;
                                        Constants.ISBUYED = true;
                                        // The order id and the bought flag are stored in globals
                                        // so other screens see the topic as owned.
                                        Constants.PAY_ORDERID = goodsDetailBean.getData().getOrderId();
                                        Intent intent = new Intent();
                                        intent.setAction("cn.talderix.wk.share.success");
                                        intent.putExtra("key1", "fromOrder");
                                        // The "fromOrder" extra lets receivers of the shared
                                        // action tell this broadcast from one sent after a real
                                        // share.
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    }

                                }
                            }
                        }
                    });
        }
    }

    /*
     * @Description : 微信登陆相关，用微信用户信息登录获取 token
     *
     * */
    private void getWxData(Map<String, String> data) {
        // Maps the Umeng profile keys to the server's login fields; a missing key yields null,
        // which Gson stores as a JSON null.
        JsonObject jsonobject = new JsonObject();

        jsonobject.addProperty("appId", "YOUR_WECHAT_APP_ID");
        jsonobject.addProperty("wxUnionId", data.get("unionid"));

        jsonobject.addProperty("openId", data.get("openid"));
        jsonobject.addProperty("nickName", data.get("name"));

        // Gender is sent as a number: 1 when the profile value equals the first literal below, 2
        // when it equals the second, and 0 for anything else, including null.
        int m_gender = 0; //默认值
        String gender = data.get("gender");
        if ("\u7537".equals(gender)) {
            m_gender = 1;
        } else if ("\u5973".equals(gender)) {
            m_gender = 2;
        }
        jsonobject.addProperty("gender", m_gender);

        jsonobject.addProperty("country", data.get("country"));
        jsonobject.addProperty("province", data.get("province"));
        jsonobject.addProperty("city", data.get("city"));
        jsonobject.addProperty("avatarUrl", data.get("iconurl"));
        jsonobject.addProperty("language", "zh_CN");

        jsonobject.addProperty("appVersion", GetVersionInfo.getAppVersionCode(MyApplication.appContext));
        // The request body is saved to storage before posting, so it is kept even when the login
        // fails.
        FileUtils.saveObjectToSdcard("wx_userinfo.dat", jsonobject.toString());

        // The app token stored earlier goes in the header; when none is stored the default is
        // used.
        String jwtToken = Utility.getPreference(MyApplication.appContext, "app_login_token", "");
        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + jwtToken),
                Urls.SERVER_ADDR + "/user/login", jsonobject, Urls.NET_ID_USER_LOGIN, new StringCallback() {
                    @Override
                    public void onError(Call call, @NonNull Exception e, int id) {
                        LogUtil.e(TAG, "onError:id=" + id + ";" + e.getMessage());
                        SingletonToast.getInstance().show(R.string.wechat_login_failed);
                        LoginDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.i(TAG, "onResponse:id=" + id);
                        // All checks of the response body happen in processWXLoginData; only
                        // network errors reach onError.
                        processWXLoginData(response);
                    }
                });
    }

    /*
     * 登陆成功后保存 token、头像、昵称、shareId 及 userId，设置推送别名，更新界面并发送登录成功广播
     *
     * */
    private void processWXLoginData(String data) {
        // The response is parsed with Gson, and the result code decides between the failure toast
        // and saving the login.
        UserLoginBean userLoginBean = new Gson().fromJson(data, UserLoginBean.class);
        // On a non-200 code the login dialog stays open and no stored value changes.
        if (userLoginBean.getCode() != 200) {
            LogUtil.w(TAG, "userLogin code:" + userLoginBean.getCode());
            SingletonToast.getInstance().show(R.string.wechat_login_failed);
        } else {
            // The dialog is closed and the user page is told first, with message 257, before the
            // stored values are updated.
            LoginDialog.getInstance().dismiss();
            UserFragment.getInstance().mHandler.sendEmptyMessage(257);
            Utility.setPreference(MyApplication.appContext, "user_login_token", userLoginBean.getData().getToken());
            Utility.setPreference(MyApplication.appContext, "user_login_headurl", userLoginBean.getData().getAvatarUrl());
            Utility.setPreference(MyApplication.appContext, "user_login_nickname", userLoginBean.getData().getNickName());
            // This is the same preference that uploadShareLog sends and later overwrites.
            Utility.setPreference(MyApplication.appContext, "user_login_shareId", userLoginBean.getData().getShareId());
            //别名
            PushAgent pushAgent = PushAgent.getInstance(MyApplication.appContext);
            // Binds push messages to the userId under a fixed alias type; the result is ignored,
            // so a failed alias does not stop the login.
            pushAgent.addAlias(userLoginBean.getData().getUserId(), "WKPushAliasType", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {}
            });
            Utility.setPreference(MyApplication.appContext, "user_login_userid", userLoginBean.getData().getUserId());
            FileUtils.saveObjectToSdcard("viplite_userinfo.dat", userLoginBean.toString());
            // Runs only after the token, profile and userId have all been stored.
            UserFragment.getInstance().updateUI();
            // 发广播通知登录成功
            Intent intent = new Intent();
            intent.setAction("cn.talderix.login.success");
            // Sent through mContext, so with() must have been called before the login response
            // arrives.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

    }
}
