package com.taldator.weike.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.custom.toast.T;
import com.taldator.weike.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's fragments. The view is the layout of getRootViewId() with the error view
 * (layout base_error_view) laid over it; once it exists, initView(rootView, ...) and then
 * initData(...) are called. A tap on the shown error view hides it and calls initData(null) again.
 * onFragmentResume()/onFragmentPause() follow what the user sees: resumed and, inside a pager,
 * the current page.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host activity from onAttach to onDetach, null otherwise.
     */
    protected Activity mActivity;
    protected RelativeLayout mErrorRl;
    protected ImageView mErrorImg;
    protected TextView mErrorContent;
    private boolean mShown;

    protected abstract int getRootViewId();

    protected abstract void initView(View rootView, @Nullable Bundle savedInstanceState);

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    /**
     * The fragment became visible to the user.
     */
    protected void onFragmentResume() {
    }

    /**
     * The fragment stopped being visible to the user.
     */
    protected void onFragmentPause() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        inflater.inflate(getRootViewId(), root, true);
        inflater.inflate(R.layout.base_error_view, root, true);
        mErrorRl = root.findViewById(R.id.net_error_rl);
        mErrorImg = root.findViewById(R.id.net_error_img);
        mErrorContent = root.findViewById(R.id.net_error_content);
        mErrorRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                initData(null);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData(savedInstanceState);
    }

    public void showErrorView() {
        if (mErrorRl != null) {
            mErrorRl.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        if (mErrorRl != null) {
            mErrorRl.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the fragment has left its activity.
     */
    public void toast(String msg) {
        if (mActivity != null) {
            T.showToast(mActivity, msg);
        }
    }

    /**
     * The page name reported to analytics while the fragment is visible.
     */
    protected String getUmengPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            setShown(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setShown(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setShown(false);
    }

    private void setShown(boolean shown) {
        if (mShown == shown) {
            return;
        }
        mShown = shown;
        if (shown) {
            MobclickAgent.onPageStart(getUmengPageName());
            onFragmentResume();
        } else {
            MobclickAgent.onPageEnd(getUmengPageName());
            onFragmentPause();
        }
    }
}
