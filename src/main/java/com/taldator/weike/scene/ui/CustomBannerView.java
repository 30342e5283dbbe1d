/*
 * Shows a looping image banner: loadData stores the item list and its size, then display builds
 * one ImageView page per item in a ViewPager and one indicator dot per item minus two, and starts
 * timed auto-scroll when there are more than three items. The list carries a copy at each end, so
 * page 0 and page count-1 act as the wrap-around; onPageSelected maps them to the matching real
 * page, and onPageScrollStateChanged jumps there without animation once scrolling stops. A Handler
 * reposts mTask every DELAY_TIME ms, and touch events pause and resume it. Page taps go to
 * BannerClicklistener with the page index and its list entry.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.BannerListBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CustomBannerView extends FrameLayout implements ViewPager.OnPageChangeListener
{
    /**
     * Auto-scroll interval in milliseconds, used for the first post of mTask and for each repost.
     */
    private final int DELAY_TIME = 3000;
    private Context context;
    private ViewPager mViewPager;
    private LinearLayout mDotlayout;
    private int size;// 圆点的尺寸
    private int margin;// 圆点间的间隔
    private List<BannerListBean.DataBean> mUrls;// 图片地址的集合
    private List<ImageView> mViewpagerViews;// 轮播图片的集合
    private List<ImageView> mDotImageviews;// 轮播圆点的集合
    /**
     * Page index the pager should rest on: set by onPageSelected to a real page and advanced by
     * mTask.
     */
    private int currentItem;// 当前图片的索引号
    private MyPager mPagerAdapter;
    /**
     * Number of list entries including the two end copies; set only by loadData and read by every
     * layout and scroll decision.
     */
    private int count;
    private BannerClicklistener mBannerClicklistener;

    public CustomBannerView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public CustomBannerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, AttributeSet attrs)
    {
        this.context = context;
        mUrls = new ArrayList<>();
        mViewpagerViews = new ArrayList<>();
        mDotImageviews = new ArrayList<>();

        // Both dimensions fall back to 10 px when the attribute is absent, and the array is
        // recycled as soon as they are read.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomBannerView);
        // 索引1为圆点尺寸，索引0为圆点间隔
        size = typedArray.getDimensionPixelSize(R.styleable.CustomBannerView_indicatorSize, 10);
        margin = typedArray.getDimensionPixelSize(R.styleable.CustomBannerView_indicatorMargin, 10);
        typedArray.recycle();
        // Inflated with attachToRoot true, so the returned view is this banner itself and the
        // lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_banner, this, true);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mDotlayout = (LinearLayout) view.findViewById(R.id.layout_dot);
        // Registering this as the page listener is what drives the dot updates and the jump from
        // an end copy to its real page.
        mViewPager.addOnPageChangeListener(this);
        Utility.controlViewPagerSpeed(context, mViewPager, 500); // 控制翻页滑动速度
    }

    /**
     * loadData must run first, because count and mUrls come from it. Example with 5 entries (3
     * real plus 2 copies): 5 pages, 3 dots, auto-scroll on, starting on page 1. With 1 entry only
     * one page is built, no dots are drawn and the timer is not touched; with 0 entries the pager
     * gets no pages.
     */
    public void display()
    {
        if (count > 1)
        {
            drawViewpager();
            drawDots();
            if (count > 3)
                setAuto();
            else
                stopAuto();
            //初始位置为1，因为增加了两张图片，真实的第1张在第二页，所以是1，而不是0；
            mViewPager.setCurrentItem(1);
        } else
        {
            drawViewpager();
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Clears every pending Handler message first, so repeated calls never leave more than one
     * mTask queued, then posts it only when count exceeds 3.
     */
    public void setAuto()
    {
        handler.removeCallbacksAndMessages(null);
        if (count > 3)
            handler.postDelayed(mTask, DELAY_TIME);
    }

    /**
     * Replaces the list reference without redrawing, so display must be called afterwards;
     * returning this lets the two calls be chained.
     */
    @NonNull
    public CustomBannerView loadData(@NonNull List<BannerListBean.DataBean> list)
    {
        mUrls = list;
        count = list.size();
        return this;
    }

    /**
     * 画圆点
     */
    private void drawDots()
    {
        // One dot per real item, count-2 in total, each size by size px with margin on both sides;
        // dot 0 starts selected to match the initial page 1. Clearing both the list and the layout
        // first keeps repeated display calls from doubling the dots.
        LogUtil.d("drawDots...size=" + count);
        mDotImageviews.clear();
        mDotlayout.removeAllViews();
        // 循环生成小圆点
        for (int i = 0; i < count - 2; i++)
        {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            iv.setLayoutParams(params);
            mDotImageviews.add(iv);

            if (i == 0)
                // 默认选中的是第一张图片，此时第一个小圆点是选中状态
                iv.setImageResource(R.drawable.dot_selected);
            else
                // 其他图片都设置未选中状态
                iv.setImageResource(R.drawable.dot_normal);

            mDotlayout.addView(iv);
        }
    }

    /**
     * 初始化图片内容
     */
    private void drawViewpager()
    {
        // Builds a fresh ImageView per entry, discarding earlier ones, then installs a new adapter
        // so the pager rebuilds every page from this list.
        mViewpagerViews.clear();
        for (int i = 0; i < count; i++)
        {
            // ImageView对象
            ImageView iv = new ImageView(context);
            // 拉伸图片填满控件
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // 设置宽高
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
            mViewpagerViews.add(iv);
        }
        if (mViewpagerViews != null)
        {
            mPagerAdapter = new MyPager();
            mViewPager.setAdapter(mPagerAdapter);
            // Gap between neighbouring pages, taken in pixels from the dimension resource.
            mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.viewpage_banner_margin));
        }
    }

    /**
     * Pages are not created on demand: each position takes the prebuilt ImageView at that index in
     * mViewpagerViews and the image path at the same index in mUrls.
     */
    class MyPager extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return mViewpagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // An identity test is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            ImageView view = mViewpagerViews.get(position);
            // The tap reports the pager position, which indexes mUrls directly, so a tap on an end
            // copy reports that copy's entry. The image then loads from Urls.SERVER_PIC plus the
            // entry's path, with a placeholder, radius-15 rounded corners on all sides and a 500
            // ms cross-fade.
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mBannerClicklistener.onClickListener(position, mUrls.get(position));
                }
            });
            //设置默认加载图
            if (context != null)
                Glide.with(context).load(Urls.SERVER_PIC + mUrls.get(position).getBannerImgUrl()).placeholder(R.drawable.default_banner).bitmapTransform(new RoundedCornersTransformation(context, 15, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(view);
            // The page must join the container here; destroyItem later removes the same object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Example with count 5: selecting page 4 (the copy of the first real item) sets
        // currentItem 1, page 0 (the copy of the last) sets 3, and pages 1 to 3 map to themselves.
        // Dot i is lit when i+1 equals currentItem, so page 1 lights dot 0.
        if (position == count - 1)
            currentItem = 1;
        else if (position == 0)
            currentItem = count - 2;
        else
            currentItem = position;
        // Skipped when no dots were built.
        if (mDotImageviews.size() != 0)
        {
            for (int i = 0; i < count - 2; i++)
            {
                if (i + 1 == currentItem)
                    mDotImageviews.get(i).setImageResource(R.drawable.dot_selected);
                else
                    mDotImageviews.get(i).setImageResource(R.drawable.dot_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        switch (state)
        {
            case ViewPager.SCROLL_STATE_IDLE: //闲置状态
                // Once scrolling stops, snaps without animation from an end copy to its real page;
                // on a real page this moves to the same index.
                mViewPager.setCurrentItem(currentItem, false);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING: //拖动状态
                break;
            case ViewPager.SCROLL_STATE_SETTLING: //自动滑向目标页状态
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev)
    {
        int action = ev.getAction();
        // Pause auto-scroll while a finger is down or moving; ACTION_UP or ACTION_CANCEL restarts it
        // under the same count rule as display.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
            stopAuto();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            if (count > 3)
                setAuto();
            else
                stopAuto();
        }
        // The event is always forwarded, so pausing auto-scroll never blocks the pager's own swipe
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so mTask runs on that thread.
     */
    private Handler handler = new Handler();
    @NonNull
    Runnable mTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Steps one page per tick with the animated transition; onPageSelected then rewrites
            // currentItem, so landing on the last copy page redirects to page 1. Example: count 5,
            // currentItem 3 becomes 4, page 4 is selected, currentItem becomes 1 and the pager
            // snaps to page 1 when idle. Reposting itself keeps the loop going until stopAuto or
            // cancel.
            currentItem++;
            if (currentItem >= count)
                currentItem = 0;
            mViewPager.setCurrentItem(currentItem);
            handler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * Drops every pending message on the handler, mTask included.
     */
    public void stopAuto()
    {
        handler.removeCallbacksAndMessages(null);
    }

    public void setBannerClicklistener(BannerClicklistener bannerClicklistener)
    {
        this.mBannerClicklistener = bannerClicklistener;
    }

    /**
     * Removes only posts of mTask, unlike stopAuto, which clears all messages.
     */
    public void cancel()
    {
        handler.removeCallbacks(mTask);
    }

    /**
     * Tap callback: position is the pager index and bannerBean the list entry at that index.
     */
    public interface BannerClicklistener
    {
        void onClickListener(int position, BannerListBean.DataBean bannerBean);
    }
}
