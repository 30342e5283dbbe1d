package com.taldator.weike.base;

import android.content.Context;

import com.taldator.weike.mvp.model.BaseModel;
import com.taldator.weike.mvp.presenter.BasePresenter;
import com.taldator.weike.mvp.view.IView;

/**
 * BaseFragment with a presenter: made by createPresenter() and attached to this view in onAttach,
 * so it is ready before initView/initData; detached in onDetach.
 */
public abstract class MVPBaseFragment<V extends IView, M extends BaseModel, P extends BasePresenter<V, M>>
        extends BaseFragment {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = createPresenter();
        mPresenter.attach(context, (V) this);
    }

    @Override
    public void onDetach() {
        mPresenter.detach();
        super.onDetach();
    }
}
