/*
 * Runs the launch screen: it asks the presenter for a guest token and ad info, then leaves for
 * HomeActivity after a timer, a skip tap or an ad target. Every exit goes through goHome, which
 * the isLeft flag lets act only once. The timer mGoHome is posted for 2000 ms in initData and is
 * replaced by the ad's own duration when showAdFromCache is called. goToCourseDetail and goToH5
 * build a target intent, and goHome opens it on top of home.
 */
package com.taldator.weike.mvp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.base.BaseTitleActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.mvp.model.WelcomeModel;
import com.taldator.weike.mvp.presenter.WelcomePresenter;
import com.taldator.weike.mvp.view.WelcomeMvpView;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.TopicDetailActivity;

/**
 * 启动页: 获取游客token和启动广告, 有缓存的广告时展示, 之后进入首页
 */
public class WelcomeActivity extends BaseTitleActivity<WelcomeMvpView, WelcomeModel, WelcomePresenter>
        implements WelcomeMvpView {

    /*没有广告时的等待时长*/
    private static final long WAIT_MILLIS = 2000;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity, where
     * mGoHome then runs beside the click handlers.
     */
    private final Handler mHandler = new Handler();
    private ImageView mAdImage;
    private TextView mSkipText;
    /**
     * Set by the first goHome call, so later calls from the timer, the skip text or an ad target
     * return at once and home is never started twice.
     */
    private boolean isLeft;

    private final Runnable mGoHome = new Runnable() {
        @Override
        public void run() {
            goHome(null);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected WelcomePresenter createPresenter() {
        return new WelcomePresenter();
    }

    @Override
    protected void initView() {
        titleBar.setVisibility(View.GONE);
        mAdImage = (ImageView) findViewById(R.id.iv_welcome_ad);
        mSkipText = (TextView) findViewById(R.id.tv_welcome_skip);
        mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpToAd();
            }
        });
        mSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome(null);
            }
        });
    }

    @Override
    protected void initData() {
        mPresenter.getVipToken();
        mPresenter.getAdInfo();
        mHandler.postDelayed(mGoHome, WAIT_MILLIS);
    }

    @Override
    public void showAdFromCache(Bitmap adBitmap, int showDuration) {
        mHandler.removeCallbacks(mGoHome);
        mAdImage.setImageBitmap(adBitmap);
        mAdImage.setVisibility(View.VISIBLE);
        mSkipText.setVisibility(View.VISIBLE);
        // The duration is in seconds: showDuration 3 reposts mGoHome for 3000 ms, and the 1000L
        // makes the product a long.
        mHandler.postDelayed(mGoHome, showDuration * 1000L);
    }

    @Override
    public void goToCourseDetail(String contentId, boolean isNewTask) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("topicId", contentId);
        intent.putExtra("key1", false);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        goHome(intent);
    }

    @Override
    public void goToH5(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        if (!url.toLowerCase().startsWith("http")) {
            url = Urls.SERVER_H5 + url;
        }
        intent.putExtra("url", url);
        goHome(intent);
    }

    /*进入首页, 有目标时再打开目标页面*/
    private void goHome(Intent target) {
        if (isLeft) {
            return;
        }
        isLeft = true;
        mHandler.removeCallbacks(mGoHome);
        // 外部链接和推送点击交给首页处理
        Intent home = new Intent(this, HomeActivity.class).setAction(getIntent().getAction()).setData(getIntent().getData());
        home.putExtra("key1", getIntent().getStringExtra("key1")).putExtra("key2", getIntent().getStringExtra("key2"));
        // Home starts first and the target after it, so the target sits on top and Back returns
        // from it to home; finish then takes this screen off the stack.
        startActivity(home);
        if (target != null) {
            startActivity(target);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the pending mGoHome, so a screen closed with Back does not still open home after
        // it is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
