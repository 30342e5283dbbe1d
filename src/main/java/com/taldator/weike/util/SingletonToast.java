/*
 * Keeps one shared Toast, created on the first show with the application context and afterwards
 * only given new text, so rapid messages replace each other instead of queueing.
 */
package com.taldator.weike.util;

import android.widget.Toast;

import com.taldator.weike.scene.MyApplication;

/**
 * 全局复用同一个 Toast, 新的提示直接替换正在显示的文字。须在主线程调用。
 */
public class SingletonToast {

    private static final SingletonToast sInstance = new SingletonToast();
    private Toast mToast;

    public static SingletonToast getInstance() {
        return sInstance;
    }

    public void show(int resId) {
        // Resolves the resource first, then follows the same path as show(String).
        show(MyApplication.appContext.getString(resId));
    }

    public void show(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
