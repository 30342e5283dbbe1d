/*
 * Receives the WeChat Pay result for an order this app started. Each incoming intent goes to
 * IWXAPI.handleIntent, which calls onResp; a pay reply leads to a local pay-success broadcast or
 * to a toast for cancel or error, and the activity then finishes. goQureyResult looks up the order
 * saved in Constants.PAY_ORDERID and opens the topic detail page when its status is 3, otherwise
 * it shows a toast.
 */
package cn.talderix.weike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.talderix.weike.R;

import com.google.gson.Gson;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.OrderDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.util.SingletonToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // The handleIntent result is not checked, so an intent the SDK cannot dispatch leaves this
        // activity open.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent first makes getIntent match the intent being handled.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies of any other type are ignored, and the activity is not finished.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtil.i(TAG, "onPayFinish,errCode=" + resp.errCode);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK://支付成功
                    // Success is only announced; listeners registered for the pay-success action
                    // decide what follows.
                    Intent intent = new Intent();
                    intent.setAction("cn.talderix.wk.pay.success");
                    LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(intent);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://取消支付
                    SingletonToast.getInstance().show(R.string.have_to_cancel_payment);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM://支付异常
                    SingletonToast.getInstance().show(R.string.system_exception);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * 查询支付结果
     */
    private void goQureyResult() {
        // Reads the order id set when the order was created.
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/order/" + Constants.PAY_ORDERID, 141, new HttpRequest.HttpRequestListener() {

            @Override
            public void onFailed(int id, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(int id, String result) {
                LogUtil.i(TAG, "goQureyResult:" + result);
                Gson gson = new Gson();//获取订单信息
                OrderDetailBean orderDetailBean = gson.fromJson(result, OrderDetailBean.class);
                // Status 3 opens topic detail; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
                // forward and closes the activities above it.
                if (orderDetailBean.getData().getOrder().getStatus() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(WXPayEntryActivity.this, TopicDetailActivity.class);  //进入课程详情的页面
                    intent.putExtra("topicId", Constants.TOPICID);
                    intent.putExtra("source", "wxpay");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    WXPayEntryActivity.this.startActivity(intent);
                } else {   //提示订单出现异常
                    SingletonToast.getInstance().show(R.string.abnormal_order_payment);
                }
                // Runs on both branches; a failed request also finishes the activity, with no
                // message.
                finish();
            }
        });
    }
}
