package com.taldator.weike.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.custom.toast.T;
import com.taldator.weike.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens. onCreate sets the layout of getRootViewId(), then calls initView()
 * and initData(), in that order.
 * Every layout given to setContentView gets the error view (layout base_error_view) laid over it,
 * unless the layout already includes one. showErrorView() reveals it; a tap on it opens the screen
 * again.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected RelativeLayout mErrorRl;
    protected ImageView mErrorImg;
    protected TextView mErrorContent;

    protected abstract int getRootViewId();

    /**
     * Finds the views; called right after the layout is set.
     */
    protected abstract void initView();

    /**
     * Fills the views and starts loading; called after initView().
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRootViewId());
        initView();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout root = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, root, true);
        if (root.findViewById(R.id.net_error_rl) == null) {
            getLayoutInflater().inflate(R.layout.base_error_view, root, true);
        }
        super.setContentView(root);
        mErrorRl = root.findViewById(R.id.net_error_rl);
        mErrorImg = root.findViewById(R.id.net_error_img);
        mErrorContent = root.findViewById(R.id.net_error_content);
        mErrorRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                recreate();
            }
        });
    }

    public void showErrorView() {
        mErrorRl.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        mErrorRl.setVisibility(View.GONE);
    }

    public void toast(String msg) {
        T.showToast(this, msg);
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    /**
     * The page name reported to analytics while the screen is in front.
     */
    protected String getUmengPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getUmengPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmengPageName());
        MobclickAgent.onPause(this);
    }
}
