package com.taldator.weike.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.mvp.model.BaseModel;
import com.taldator.weike.mvp.presenter.BasePresenter;
import com.taldator.weike.mvp.view.IView;

/**
 * MVP screen with a title bar. Order in onCreate: createPresenter() and attach of this view, then
 * the frame (layout base_title_activity) with the layout of getLayoutId() under the title bar,
 * then initView() and initData(). The presenter is detached in onDestroy.
 * The title bar's back arrow (mLeftImage) closes the screen; the error view covers only the
 * content below the title bar.
 */
public abstract class BaseTitleActivity<V extends IView, M extends BaseModel, P extends BasePresenter<V, M>>
        extends BaseActivity {

    protected P mPresenter;
    protected View titleBar;
    protected TextView mTitleText;
    protected ImageView mLeftImage;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attach(this, (V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final int getRootViewId() {
        return R.layout.base_title_activity;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (layoutResID != R.layout.base_title_activity) {
            return;
        }
        titleBar = findViewById(R.id.base_title_bar);
        mTitleText = findViewById(R.id.base_title_text);
        mLeftImage = findViewById(R.id.base_title_left);
        mLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Put under the error view, which is the content frame's only child so far.
        ViewGroup content = findViewById(R.id.base_title_content);
        content.addView(getLayoutInflater().inflate(getLayoutId(), content, false), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
    }
}
