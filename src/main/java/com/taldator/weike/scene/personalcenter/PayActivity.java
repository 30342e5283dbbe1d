/*
 * Shows a checkout screen for one course and places its order. Price, SKU and course data come
 * either from the launching intent plus the shared Constants.TOPIC_DETAIL, or, when the page is
 * opened from a notification, from a server lookup by order ID. Both paths end in initPayView,
 * which renders fen amounts as yuan and fetches the red-packet count. A red packet is picked on a
 * web page started for result, and its ID and amount are stored in fields that goWeixinPay later
 * sends. The order response either reports the course as already paid, which is broadcast locally
 * and closes the page, or returns WeChat payment parameters that are handed to WXManager.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evvilio.msdialog.AlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.plugin.wechat.WXManager;
import com.taldator.weike.scene.bean.CalculatePriceBean;
import com.taldator.weike.scene.bean.OrderBean;
import com.taldator.weike.scene.bean.RePayBean;
import com.taldator.weike.scene.bean.RedPacketNumBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.PayModel;
import com.taldator.weike.util.GetVersionInfo;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_title;
    private TextView tv_title;
    private ImageView iv_left;
    private RelativeLayout rl_redPacket;
    private TextView tv_redPacket;
    private TextView tv_price;
    private TextView tv_originPrice;
    private Button btn_pay;
    private RecyclerView mRecyclerView;
    private PayAdapter mAdapter;
    private List<PayModel> mList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Index of the tapped row in the payment list. Row 0 is the single WeChat row, and onClick
     * only places an order while this is 0.
     */
    private int payChannel = 0;
    /**
     * Registered in initData and unregistered in onDestroy, so it closes this page when a
     * pay-success broadcast arrives while the page exists.
     */
    private PayBroadcastReceiver mReceiver;
    private int mPrice;           //原价（单位：分）
    /**
     * Sale price in fen. It is shown and sent instead of mPrice when mIsActivity is non-zero.
     */
    private int mPrefrePrice;      //　优惠价格
    private String mSkuId;          //商品ID
    private String mOrderId;        //订单ID，再次购买时接口需要携带此参数
    private String mTopicId;        //课程id
    private String mTopicName;      //课程名称
    /**
     * A value of 0 means no packet is applied. goWeixinPay sends packetId only when this is
     * positive.
     */
    private long mRedPacketId;      //红包ID
    private int mRedPacketPrice;    //红包金额（单位：分）
    /**
     * 1 means sale mode and 0 means the original price, as goWeixinPay's parameter doc states.
     * Every non-zero value is rendered as a sale.
     */
    private int mIsActivity;      //是否特价
    private boolean isFromNotify; //是否从通知栏进入
    private ImageView iv_cover;
    private TextView tv_topic;
    private TextView tv_lecture;

    @Override
    public int getRootViewId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.rl_pay_redpacket:
                // The bundle carries the current price, mode and selected packet so the web page
                // can offer matching packets. Request code 1011 is the one onActivityResult
                // checks.
                Bundle mBundle = new Bundle();
                mBundle.putString("source", "pay");
                mBundle.putString("topicId", mTopicId);
                mBundle.putInt("price", mPrice);
                mBundle.putInt("isActivity", mIsActivity);
                mBundle.putLong("redPacketId", mRedPacketId);
                Intent intent = new Intent();
                intent.setClass(this, WebviewActivity.class);
                intent.putExtra("url", Urls.SERVER_H5 + "/redPacket.html#/usePacket");
                intent.putExtra("bundle", mBundle);
                startActivityForResult(intent, 1011);
                break;
            case R.id.btn_pay:
                // The login check runs before the network check, and either failure returns before
                // the analytics event is logged.
                if (!isLogin()) {   //判断用户是否登陆
                    LoginDialog mLoginDialog = new LoginDialog(this);
                    mLoginDialog.show();
                    return;
                } else {
                    if (!Utility.isNetworkAvailable(this)) {
                        toast(R.string.no_network);
                        return;
                    } else {
                        if (payChannel == 0)
                            goWeixinPay(mIsActivity);
                    }
                }
                MobUtil.onEvent(getApplicationContext(), "payclick", mTopicName);
                break;
        }
    }

    //判断用户是否登陆
    private boolean isLogin() {
        // Login is judged only by a non-empty stored user token. The order request authenticates
        // with getVIPToken instead.
        return !TextUtils.isEmpty(Utility.getUserToken(this));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        tv_title.setText(R.string.method_of_payment);
        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        rl_title = (RelativeLayout) findViewById(R.id.pay_title);
        // Forces a white title bar background regardless of the layout's own color.
        rl_title.setBackgroundColor(Color.parseColor("#FFFFFF"));

        rl_redPacket = (RelativeLayout) findViewById(R.id.rl_pay_redpacket);
        rl_redPacket.setOnClickListener(this);
        tv_redPacket = (TextView) findViewById(R.id.tv_pay_redpacket);
        tv_price = (TextView) findViewById(R.id.tv_pay_price);
        tv_originPrice = (TextView) findViewById(R.id.tv_pay_price_origin);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_pay);
        iv_cover = (ImageView) findViewById(R.id.iv_pay_cover);
        tv_topic = (TextView) findViewById(R.id.tv_pay_topic);        //课程标题栏
        tv_lecture = (TextView) findViewById(R.id.tv_pay_lecture);    //讲师信息
    }

    @Override
    public void initData() {
        //注册广播监听
        mReceiver = new PayBroadcastReceiver();
        // The receiver is registered before any data loads, so a pay-success broadcast sent by
        // this page's own order flow also reaches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talderix.logout.success");
        intentFilter.addAction("cn.talderix.wk.pay.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        //注册完毕

        isFromNotify = getIntent().getBooleanExtra("key1",false);
        mOrderId = getIntent().getStringExtra("key2");
        // On the notification path nothing is rendered until initRepayData succeeds.
        if (isFromNotify){
            initRepayData(mOrderId);
        }else {
            mPrice = getIntent().getIntExtra("price", 0);
            mTopicId = getIntent().getStringExtra("topicId");
            mSkuId = getIntent().getStringExtra("skuid");
            mTopicName = getIntent().getStringExtra("title");
            mIsActivity = Constants.TOPIC_DETAIL.getData().getIsActivity();
            mPrefrePrice = Constants.TOPIC_DETAIL.getData().getPreferentialPrice();

            Glide.with(this).load(Urls.SERVER_PIC + Constants.TOPIC_DETAIL.getData().getCoverImgUrl()).into(iv_cover);
            tv_lecture.setText(Constants.TOPIC_DETAIL.getData().getLecturerName() + "-" + Constants.TOPIC_DETAIL.getData().getLecturerTitle());
            initPayView();
        }
    }

    //初始化视图数据
    private void initPayView() {
        tv_topic.setText(mTopicName);

        // Amounts are in fen and divided by 100, so 1990 shows as "￥19.90". In sale mode the sale
        // price is the main figure and the original price is struck through beside it.
        if (mIsActivity == 0) {               //非特价模式
            String price = String.format("￥%.2f", ((float) mPrice) / 100f);
            tv_originPrice.setVisibility(View.GONE);
            tv_price.setText(price);
        } else {
            String price = String.format("￥%.2f", ((float) mPrefrePrice) / 100f);
            tv_price.setText(price);
            tv_originPrice.setVisibility(View.VISIBLE);
            tv_originPrice.setText(String.format("￥%.2f", ((float) mPrice) / 100f));
            tv_originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线并抗锯齿
        }
        // The list is rebuilt on each call and holds only the WeChat row. Its icon is looked up by
        // drawable name in the app's package.
        mList = new ArrayList<>();
        mList.add(new PayModel(Constants.WEIXINPAY.byteValue(), getString(R.string.wechat), this.getResources().getIdentifier("ic_pay_weixinpay", "drawable", GetVersionInfo.getAppPackageName(this))));

        linearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new PayAdapter(this, mList);
        // A tap records the position and repaints the select mark on each laid-out row, because
        // the adapter only marks row 0 when binding.
        mAdapter.setOnItemClickListener(new PayAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                payChannel = position;
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < mList.size(); i++) {
                            RelativeLayout relativeLayout = (RelativeLayout) linearLayoutManager.findViewByPosition(i);
                            final ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.iv_pay_select);
                            if (i == position) {
                                imageView.setImageResource(R.drawable.ic_pay_select);
                            } else {
                                imageView.setImageResource(R.drawable.ic_pay_unselect);
                            }
                        }
                    }
                });
            }
        });
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The count query uses mTopicId and mIsActivity, so it runs only after those fields are
        // set.
        getRedPacketNum();      //可用红包数量
    }

    @Override
    protected String getUmengPageName() {
        return "paypage";
    }

    /**
     * 关闭选择红包页面返回
     * 获取到红包id和红包金额时显示抵扣后的金额，否则红包不生效，按原来的方式显示金额。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
        // The web page returns a JSON string under "key1". optLong and optInt give 0 for missing
        // keys, so an incomplete result falls into the no-packet branch. Null data or bad JSON
        // throws and is caught below.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            String value;
            try {
                value = data.getStringExtra("key1");
                JSONObject js = new JSONObject(value);
                mRedPacketId = js.optLong("redPacketId");
                mRedPacketPrice = js.optInt("redPacketPrice");
                // A packet is applied only when both its ID and amount are non-zero. The original
                // price is then shown struck through in grey.
                if (mRedPacketId != 0 && mRedPacketPrice != 0) {               //金额优惠
                    tv_redPacket.setText("-" + String.format("%.2f", ((float) mRedPacketPrice) / 100f));
                    tv_redPacket.setTextColor(Color.parseColor("#FF594C"));
                    tv_originPrice.setVisibility(View.VISIBLE);
                    tv_originPrice.setText(String.format("￥%.2f", ((float) mPrice) / 100f));
                    tv_originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线并抗锯齿
                    tv_originPrice.setTextColor(Color.parseColor("#D3D3D3"));
                    // The deduction is from the price being paid (mPrefrePrice in sale mode, else
                    // mPrice), floored at zero. For example, 1990 - 500 shows "￥14.90", and
                    // 300 - 500 shows "￥0.00".
                    int paying = mIsActivity == 0 ? mPrice : mPrefrePrice;
                    String price = String.format("￥%.2f", ((float) (paying - mRedPacketPrice >= 0 ? paying - mRedPacketPrice : 0)) / 100f);
                    tv_price.setText(price);
                } else {    //当获取不到红包金额时，此处设置为红包不生效
                    // Clearing the ID keeps packetId out of the next order request. The count
                    // refresh restores the available-packet label that the applied-amount text had
                    // replaced.
                    mRedPacketId = 0;
                    getRedPacketNum();
                    if (mIsActivity == 0) {               //非特价模式
                        tv_originPrice.setVisibility(View.GONE);
                        String price = String.format("￥%.2f", ((float) mPrice) / 100f);
                        tv_price.setText(price);
                    } else {
                        tv_originPrice.setText(String.format("￥%.2f", ((float) mPrice) / 100f));
                        tv_originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线并抗锯齿
                        String price = String.format("￥%.2f", ((float) mPrefrePrice) / 100f);
                        tv_price.setText(price);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下单
     *
     * @param isActivity 是否特价模式,1特价，0原价
     */
    private void goWeixinPay(int isActivity) {
        // Builds the order body. packetId is added only for a chosen packet, skuActivePrice only
        // in sale mode, and orderId only for a repurchase opened from a notification.
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("skuId", mSkuId);             //商品id
        requestObj.addProperty("topicId", mTopicId);          //课程id
        if (mRedPacketId > 0)
            requestObj.addProperty("packetId",mRedPacketId);    //红包id

        requestObj.addProperty("channel", 3);       //渠道
        requestObj.addProperty("number", 1);                             //数量
        if (isActivity == 1)         //特价模式时传递活动价格
            requestObj.addProperty("skuActivePrice", mPrefrePrice);
        if (isFromNotify && !TextUtils.isEmpty(mOrderId)){
            requestObj.addProperty("orderId",mOrderId);    //订单ID
        }
        // The request sends the VIP token in an Authentication header. Network errors are only
        // logged, and the user gets no message.
        HttpRequest
                .post(HttpRequest.builder()
                                .addHeader("Authentication", "Token " + Utility.getVIPToken(PayActivity.this))
                        , Urls.SERVER_ADDR + "/order", requestObj, 140, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtil.e("http:order:onError:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtil.i("http:order:response=" + response);
                                // Responses that do not start with "{" are ignored without
                                // feedback.
                                if (response.startsWith("{")) {
                                    final OrderBean orderBean = new Gson().fromJson(response, OrderBean.class);
                                    if (orderBean.getCode() != 200) {        //下单异常
                                        // This code means the sale ended. Cancel switches this
                                        // page and Constants.TOPIC_DETAIL to original-price mode.
                                        // Continue re-sends the order with mode 0, so
                                        // skuActivePrice is omitted and the original price is
                                        // charged.
                                        if (orderBean.getCode() == 230001904){    //课程已恢复原价
                                            new AlertDialog(PayActivity.this)
                                                    .setTitle(getString(R.string.warm_prompt),R.color.tab_checked,18,true)
                                                    .setMessage(getString(R.string.course_has_returned_to_the_original_price_whether_to_subscribe_to))
                                                    .setLeftButton(getString(R.string.cancle), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Constants.TOPIC_DETAIL.getData().setIsActivity(0);
                                                            mIsActivity = 0;
                                                            String price = String.format("￥%.2f", ((float) mPrice) / 100f);
                                                            tv_price.setText(price);
                                                            tv_originPrice.setVisibility(View.GONE);
                                                        }
                                                    })
                                                    .setRightButton(getString(R.string.continue_to_subscribe_to), R.color.tab_checked, 16, false, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            goWeixinPay(0);      //继续购买（原价）
                                                        }
                                                    })
                                                    .setScaleWidth(0.7)
                                                    .setCancelable(false)
                                                    .show();
                                        }else {
                                            toast(orderBean.getMsg());    //其他异常
                                        }
                                    } else {     //下单成功
                                        // needPay 0 means the order is complete without payment. 1
                                        // starts WeChat Pay, and any other value does nothing.
                                        int needPay = orderBean.getData().getNeedPay();  //0：直接支付成功，1：需要微信支付
                                        if (needPay == 0) {
                                            // The order ID is kept in shared Constants on both
                                            // paths, so other code can read it after this page
                                            // closes.
                                            Constants.PAY_ORDERID = orderBean.getData().getOrderId();
                                            toast(getString(R.string.buy_success));
                                            Intent mIntent = new Intent();
                                            // This local broadcast also reaches this page's own
                                            // receiver, which shows its own toast and calls
                                            // finish.
                                            mIntent.setAction("cn.talderix.wk.pay.success");
                                            LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(mIntent);
                                            finish();
                                        } else {           //微信支付
                                            if (needPay == 1) {
                                                String partnerId = orderBean.getData().getPartnerid();
                                                String prepayId = orderBean.getData().getPrepayid();
                                                String nonceStr = orderBean.getData().getNoncestr();
                                                String timestamp = orderBean.getData().getTimestamp() + "";
                                                String sign = orderBean.getData().getSign();
                                                String packageStr = orderBean.getData().getPackageX();
                                                Constants.PAY_ORDERID = orderBean.getData().getOrderId();
                                                // The app is paid through WeChat from here. Success
                                                // is expected to come back later as the pay-success
                                                // broadcast this page listens for.
                                                WXManager.getInstance().with(PayActivity.this).WeiXinPay(partnerId, prepayId, nonceStr, timestamp, sign);
                                            }
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * 计算红包抵扣后的实际支付价格
     */
    private void getRealPrice() {
        // Asks the server for the price after the chosen packet, using the topic ID from
        // Constants.TOPIC_DETAIL. On code 200 it shows the fen value divided by 100 with default
        // float formatting, so 1490 shows as "￥14.9". Failures are ignored.
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/tradeCenter/calculatePrice/" + Constants.TOPIC_DETAIL.getData().getTopicId() + "/" + mRedPacketId, 162, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int i, Exception e) {
            }

            @Override
            public void onSuccess(int i, final String s) {
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalculatePriceBean calculatePriceBean = new Gson().fromJson(s, CalculatePriceBean.class);
                        if (calculatePriceBean.getCode() == 200) {
                            tv_price.setText("￥" + calculatePriceBean.getData().getPrice() / 100f);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取当前用户的可用红包数量
     */
    private void getRedPacketNum() {
        // The query depends on both the course and the sale mode, so packets valid only at the
        // original price are counted apart.
        String url = String.format("%s%stopicId=%s&isActivity=%d&end=3", Urls.SERVER_ADDR, "/redPacket/availableNum?", mTopicId, mIsActivity);
        HttpRequest.get2(this, url, 160, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int i, Exception e) {
            }

            @Override
            public void onSuccess(int i, final String s) {
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPacketNumBean redPacketNumBean = new Gson().fromJson(s, RedPacketNumBean.class);
                        if (redPacketNumBean.getCode() == 200) {
                            int availableNum = redPacketNumBean.getData().getNum();
                            // The label changes only for a positive count. A count of 0 leaves the
                            // current text as it is.
                            if (availableNum > 0) {
                                tv_redPacket.setText(availableNum + getString(R.string.available_number));
                                tv_redPacket.setTextColor(Color.parseColor("#FF594C"));
                            }
                        }
                    }
                });
            }
        });
    }

    private void initRepayData(String orderId){
        // Fetches the course and price for an existing order and fills the same fields the intent
        // path fills, then renders through initPayView. A failure shows a toast and leaves the
        // page without prices.
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/topic/byOrderId/" + orderId, 166, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int i, Exception e) {
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("网络异常");
                    }
                });
            }

            @Override
            public void onSuccess(int i, final String s) {
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RePayBean rePayBean = new Gson().fromJson(s, RePayBean.class);
                        if (rePayBean.getCode() != 200) {
                            toast("订单异常");
                        } else{
                            mPrice = rePayBean.getData().getPrice();
                            mSkuId = rePayBean.getData().getSkuId();
                            mTopicId = rePayBean.getData().getTopicId();
                            mTopicName = rePayBean.getData().getTopicName();
                            mIsActivity = rePayBean.getData().getIsActivity();
                            // The preferential price arrives as a string and is converted to an
                            // int in fen.
                            mPrefrePrice = Integer.valueOf(rePayBean.getData().getPreferentialPrice());

                            Glide.with(PayActivity.this).load(Urls.SERVER_PIC + rePayBean.getData().getCoverImgUrl()).into(iv_cover);
                            tv_lecture.setText(rePayBean.getData().getLecturerName() + "-" + rePayBean.getData().getLecturerTitle());

                            initPayView();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a page destroyed before initData registered the receiver.
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * 支付广播接收器
     */
    class PayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("PayBroadcastReceiver");
            if (intent != null) {
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    if ("cn.talderix.wk.pay.success".equals(action)) { //支付成功
                        toast("支付成功");
                        finish();
                    }
                }
            }
        }
    }
}
