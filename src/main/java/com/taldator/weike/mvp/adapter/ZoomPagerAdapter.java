/*
 * Pages through a list of image URLs, one full-size ImageView per page, loaded with Glide.
 * instantiateItem builds and adds the view and returns it as the page key, isViewFromObject
 * matches by identity, and destroyItem cancels the load and removes the view. A tap on any image
 * calls finishs() on the context when the context implements IUIEventListener.
 */
package com.taldator.weike.mvp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldator.weike.scene.global.Urls;

import java.util.List;

/**
 * 大图浏览: 每页一张网络图片, 点击图片通知 IUIEventListener 关闭页面。
 */
public class ZoomPagerAdapter extends PagerAdapter {

    public interface IUIEventListener {
        void finishs();
    }

    private final Context mContext;
    private final List<String> mUrls;

    /** context 实现了 IUIEventListener 时, 点击图片会回调它 */
    public ZoomPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof IUIEventListener) {
                    ((IUIEventListener) mContext).finishs();
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 调用方传入原始 content: 相对路径在图片服务器上, 与列表中的显示一致
        String url = mUrls.get(position);
        // Only a lower-case "http" prefix counts as absolute, so "a/b.jpg" becomes Urls.SERVER_PIC
        // + "a/b.jpg".
        Glide.with(mContext).load(url.startsWith("http") ? url : Urls.SERVER_PIC + url).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Clearing first stops a load still in flight from setting a bitmap on a view that has
        // left the pager.
        Glide.clear(view);
        container.removeView(view);
    }
}
