/*
 * Lazily created singleton that counts successful Glide loads while needFind is true; when the
 * count equals ContentActivity.picCount it sends message 1 to ContentActivity.mHandler, then
 * disarms itself and resets the count until setNeedFind(true) arms it again. Failed loads are not
 * counted, and both callbacks return false so Glide still delivers each result to its target.
 */
package com.taldator.weike.scene.ui;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldator.weike.scene.home.ContentActivity;

public class GlideRequestListener implements RequestListener
{
    private static GlideRequestListener mGlideRequestListener;
    public boolean needFind = true;
    public int index;

    private GlideRequestListener()
    {
    }

    public static GlideRequestListener getInstance()
    {
        if (mGlideRequestListener == null)
            mGlideRequestListener = new GlideRequestListener();
        return mGlideRequestListener;
    }

    public void setNeedFind(boolean needFind)
    {
        this.needFind = needFind;
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
    {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        if (needFind)
        {
            index++;
            if (index == ContentActivity.picCount)
            {
                ContentActivity.mHandler.sendEmptyMessage(1);
                needFind = false;
                index = 0;
            }
        }
        return false;
    }
}
