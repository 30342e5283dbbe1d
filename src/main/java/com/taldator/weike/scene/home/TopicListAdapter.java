/*
 * Binds topic rows for TopicListActivity from a list it shares by reference with the caller, plus
 * an optional trailing "no more" row. The footer is a blank bean added to that same list with
 * isFootShow set. So getItemCount counts the footer, and onBindViewHolder shows the fl_nomore
 * layout at the last position instead of a normal row. Each row shows a cover, title, lecturer, a
 * price or status label, a relative update time and an internal-test tag. A click logs an event
 * unless source is 1, then passes the topic id to the listener.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.scene.bean.TopicListBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.MobUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicListViewHolder> {
    /**
     * True when the last element of mDataList is the blank placeholder bean, not a real topic.
     */
    private boolean isFootShow = false;
    private Context mContext;
    private List<TopicListBean.DataBean.DataResultBean> mDataList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * 1 hides the price label and skips click logging; any other value, including the default 0,
     * shows both.
     */
    private int source;

    public TopicListAdapter(Context context, List<TopicListBean.DataBean.DataResultBean> list) {
        mContext = context;
        mDataList = list;
    }

    public void setFromSource(int from) {
        source = from;
    }

    /**
     * Replaces all rows; the placeholder goes with them, so the footer flag is cleared too.
     */
    public void setData(List<TopicListBean.DataBean.DataResultBean> list) {
        mDataList.clear();
        isFootShow = false;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * When bRemove is true, clearing the list also drops the footer placeholder; when it is false,
     * the new rows are added after whatever elements are already there.
     */
    public void setData(List<TopicListBean.DataBean.DataResultBean> list, boolean bRemove) {
        if (bRemove) {
            mDataList.clear();
            isFootShow = false;
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Each call with true adds one more placeholder; false removes the last element only while
     * isFootShow says it is the placeholder.
     */
    public void showFooter(boolean show) {
        if (show) {
            mDataList.add(new TopicListBean.DataBean.DataResultBean());
            isFootShow = true;
        }
        if (!show && isFootShow) {
            mDataList.remove(mDataList.size() - 1);
            isFootShow = false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_topic_list, parent, false);
        return new TopicListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicListViewHolder holder, final int position) {
        // The footer is recognised by position: it is the last element while the flag is set.
        if (isFootShow && position == mDataList.size() - 1) {
            holder.rl_normal.setVisibility(View.GONE);
            holder.fl_nomore.setVisibility(View.VISIBLE);
            // Holders are recycled, so any click listener left from an earlier normal row is
            // cleared.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.rl_normal.setVisibility(View.VISIBLE);
            holder.fl_nomore.setVisibility(View.GONE);
            final TopicListBean.DataBean.DataResultBean data = mDataList.get(position);
            if (mContext != null)
                Glide.with(mContext).load(Urls.SERVER_PIC + data.getCoverImgUrl())
                        .placeholder(R.drawable.default_cover)
                        .bitmapTransform(new RoundedCornersTransformation(mContext, 5, 0, RoundedCornersTransformation.CornerType.ALL))
                        .crossFade(500)
                        .into(holder.iv_pic);
            holder.tv_title.setText(data.getName());
            if (!TextUtils.isEmpty(data.getLecturerName())) {
                // The subtitle is "lecturerName-lecturerTitle" and is blanked when there is no
                // lecturer name.
                holder.tv_subtitle.setText(data.getLecturerName() + "-" + data.getLecturerTitle());
            } else {
                holder.tv_subtitle.setText("");
            }

            if (source == 1) {
                holder.tv_price.setVisibility(View.GONE);
            } else {
                if (data.isBuyed()) {
                    holder.tv_price.setText(R.string.home_course_orderd);
                    holder.tv_price.setTextColor(holder.tv_price.getResources().getColor(R.color.tab_checked));
                } else if (data.getPrice() == 0) {
                    holder.tv_price.setText(R.string.home_course_free);
                    holder.tv_price.setTextColor(Color.parseColor("#FFBC00"));
                } else {
                    // The price is in hundredths; for example, 1999 is shown as ￥19.99.
                    String price = String.format("￥%.2f", data.getPrice() / (float) 100);
                    holder.tv_price.setText(price);
                    holder.tv_price.setTextColor(Color.parseColor("#FFBC00"));
                }
            }

            // A null update time counts as now, which shows the R.string.now text.
            long now = System.currentTimeMillis();
            long updateTime = now;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (data.getCoursesUpdateTime() == null) {
                updateTime = System.currentTimeMillis();
            } else {
                try {
                    Date d = format.parse(data.getCoursesUpdateTime());
                    updateTime = d.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            long minus = now - updateTime;
            String updateString = mContext.getString(R.string.now);
            // Buckets by age: under 1 minute keeps "now"; under 1 hour gives whole minutes (150000
            // ms gives 2); under 24 hours gives whole hours; under 48 hours gives "yesterday";
            // otherwise the first 10 characters (the yyyy-MM-dd part) plus the update text.
            if (minus < 60 * 1000) {

            } else if (minus < 60 * 60 * 1000) {
                updateString = minus / (60 * 1000) + mContext.getString(R.string.minutes_before_the_update);
            } else if (minus < 60 * 60 * 24 * 1000) {
                updateString = minus / (60 * 60 * 1000) + mContext.getString(R.string.hours_before_the_update);
            } else if (minus < 60 * 60 * 48 * 1000) {
                updateString = mContext.getString(R.string.update_yesterday);
            } else {
                updateString = data.getCoursesUpdateTime().substring(0, 10) + mContext.getString(R.string.update);
            }
            holder.tv_time.setText(updateString);

            // Any value whose string form contains "1" shows the internal-test tag.
            if (data.getIsInternalTest() != null && data.getIsInternalTest().toString().contains("1")) {
                holder.tv_innertest.setVisibility(View.VISIBLE);
            } else {
                holder.tv_innertest.setVisibility(View.GONE);
            }

            // The divider is hidden on the last item counted by getItemCount.
            if (position == getItemCount() - 1) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(source != 1){
                        Map<String,String> map = new HashMap<>();
                        map.put("Paystate",data.getPrice() == 0 ? "free" : "pay");
                        map.put("subjectname",data.getName());
                        MobUtil.onEvent(mContext.getApplicationContext(),"subjectclick",map);
                    }
                    if (mOnItemClickListener != null) {
                        // Uses the position captured at bind time and reads the topic id from the
                        // shared list when the click happens.
                        mOnItemClickListener.onClick(position, mDataList.get(position).getTopicId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int pos, String id);
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets values.
     */
    class TopicListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_normal;
        FrameLayout fl_nomore;
        ImageView iv_pic;
        TextView tv_title;
        TextView tv_subtitle;
        TextView tv_price;
        TextView tv_innertest;
        TextView tv_time;
        View view_line;

        public TopicListViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_normal = itemView.findViewById(R.id.rl_course_list);
            fl_nomore = itemView.findViewById(R.id.fl_course_list);
            iv_pic = itemView.findViewById(R.id.iv_course_list);
            tv_title = itemView.findViewById(R.id.tv_course_list_title);
            tv_subtitle = itemView.findViewById(R.id.tv_course_list_subtitle);
            tv_price = itemView.findViewById(R.id.tv_course_list_price);
            tv_time = itemView.findViewById(R.id.tv_course_list_time);
            view_line = itemView.findViewById(R.id.view_course_list_line);
            tv_innertest = itemView.findViewById(R.id.iv_course_test);
        }
    }
}
