package com.taldator.weike.mvp.presenter;

import android.content.Context;

import com.taldator.weike.mvp.model.BaseModel;
import com.taldator.weike.mvp.view.IView;

/**
 * Links a view with its model. The model is made once, by createModel, at the first attach; the
 * view is held from attach to detach, so getMvpView() is null before and after.
 */
public abstract class BasePresenter<V extends IView, M extends BaseModel> {

    /**
     * The application context, kept after detach for answers that arrive late.
     */
    protected Context mContext;
    private V mView;
    private M mModel;

    public abstract M createModel();

    public void attach(Context context, V view) {
        mContext = context.getApplicationContext();
        mView = view;
        if (mModel == null) {
            mModel = createModel();
        }
    }

    public void detach() {
        mView = null;
    }

    public V getMvpView() {
        return mView;
    }

    public M getMvpModel() {
        return mModel;
    }
}
