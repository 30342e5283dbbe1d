/*
 * URLSpan whose click opens WebviewActivity with the span's URL in the "url" extra instead of the
 * default handling; the context given at construction is the one that starts the activity.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.taldator.weike.base.WebviewActivity;

/**
 * 文本可点击
 */
public class CustomUrlSpan extends URLSpan
{
    private Context mContext;

    public CustomUrlSpan(Context context, String url)
    {
        super(url);
        this.mContext = context;
    }

    @Override
    public void onClick(View widget)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, WebviewActivity.class);
        intent.putExtra("url", getURL());
        mContext.startActivity(intent);
    }
}
