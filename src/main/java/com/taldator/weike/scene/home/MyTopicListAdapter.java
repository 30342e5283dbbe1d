/*
 * Binds the user's topic list to RecyclerView rows and can end the list with a "no more" footer
 * row. The footer is an empty bean appended to the same list and marked by isFootShow, so
 * getItemCount includes it and onBindViewHolder treats the last position as the footer while the
 * flag is set. Both row kinds share one layout and differ only by which inner container is
 * visible. Row clicks record an analytics event and pass the topic id and a topic type to the
 * registered OnItemClickListener.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyTopicListAdapter extends RecyclerView.Adapter<MyTopicListAdapter.TopicListViewHolder> {
    private Context mContext;
    /**
     * Shared with the caller by reference; setData and showFooter change this same list.
     */
    private List<TopicListBean.DataBean.DataResultBean> mDataList;

    private boolean isFootShow = false;//尾部是否显示

    public MyTopicListAdapter(Context context, List<TopicListBean.DataBean.DataResultBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    private int source;

    public void setFromSource(int source) {
        this.source = source;
    }

    /**
     * This overload replaces the contents; the footer row goes with them, and so does its flag.
     */
    public void setData(List<TopicListBean.DataBean.DataResultBean> dataList) {
        mDataList.clear();
        isFootShow = false;
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 根据 “是否需要刷新” 判断是否清空原有数据，再添加数据
     *
     * @param dataList
     * @param bRemove
     */
    public void setData(List<TopicListBean.DataBean.DataResultBean> dataList, boolean bRemove) {
        // A refresh clears the footer row along with the data, so the flag must be reset too;
        // appending leaves the flag as it is.
        if (bRemove) {
            mDataList.clear();
            isFootShow = false;
        }
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void showFooter(boolean show) {
        if (show) {
            // The footer is a blank bean placed last; each call with true appends another one.
            mDataList.add(new TopicListBean.DataBean.DataResultBean());
            isFootShow = true;
        }
        // Removal happens only when a footer was added, so a false call on a plain list keeps its
        // last item.
        if (!show && isFootShow) {
            mDataList.remove(mDataList.size() - 1);
            isFootShow = false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_topic_list, parent, false);
        return new TopicListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicListViewHolder holder, final int position) {
        // Both branches set the visibility of both containers and the click listener, because a
        // recycled holder may last have shown the other kind of row.
        if (isFootShow && position == mDataList.size() - 1) {
            //尾部 - 没有更多内容了
            holder.rl_normal.setVisibility(View.GONE);
            holder.fl_nomore.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.rl_normal.setVisibility(View.VISIBLE);
            holder.fl_nomore.setVisibility(View.GONE);

            final TopicListBean.DataBean.DataResultBean data = mDataList.get(position);
            if (mContext != null) {
                Glide.with(mContext).load(Urls.SERVER_PIC + data.getCoverImgUrl()).placeholder(R.drawable.default_cover).bitmapTransform(new RoundedCornersTransformation(mContext, 5, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(holder.iv_pic);
            }
            holder.tv_title.setText(data.getName());
            // When the lecturer name is empty, the subtitle is left blank.
            if (!TextUtils.isEmpty(data.getLecturerName())) {
                // Lecturer name and title are joined with a hyphen, as name-title.
                holder.tv_subtitle.setText(data.getLecturerName() + "-" + data.getLecturerTitle());
            } else {
                holder.tv_subtitle.setText("");
            }
            // Progress reads as published/planned courses, e.g. 更新3/10.
            String update = String.format("更新%d/%d", data.getCourseNum(), data.getPlanCourseNum());
            holder.tv_price.setText(update);
            holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.text_gray));

            //判断完成度
            if (data.getCourseNum() >= data.getPlanCourseNum()) {
                holder.tv_time.setVisibility(View.VISIBLE);
                String complete = String.format("已完成 %d%%", data.getFinishPercent());
                holder.tv_time.setText(complete);
                if (data.getFinishPercent() == 100) {
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                } else {
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.app_color));
                }
            } else {
                holder.tv_time.setVisibility(View.GONE);
            }
            //判断是否为内测
            if (data.getIsInternalTest() != null && data.getIsInternalTest().toString().contains("1")) {
                holder.tv_innertest.setVisibility(View.VISIBLE);
            } else {
                holder.tv_innertest.setVisibility(View.GONE);
            }
            // The divider is hidden on the adapter's last position; with a footer present that row
            // is the footer, so the last topic, e.g. position 6 of 8, keeps its line.
            if (position == getItemCount() - 1) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    // A price of 0 is logged as free, anything else as pay.
                    map.put("Paystate", data.getPrice() == 0 ? "free" : "pay");
                    map.put("subjectname", data.getName());
                    MobUtil.onEvent(mContext.getApplicationContext(), "subjectclick", map);
                    if (mOnItemClickListener != null) {
                        //判断是否为内测
                        if (data.getIsInternalTest() != null && data.getIsInternalTest().toString().contains("1")) {
                            // Internal-test topics report type 5 and others 0; the activity passes
                            // this on as the topicType extra.
                            mOnItemClickListener.onClick(position, mDataList.get(position).getTopicId(), 5);
                        } else {
                            mOnItemClickListener.onClick(position, mDataList.get(position).getTopicId(), 0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes the footer row when one is present.
        return mDataList == null ? 0 : mDataList.size();
    }

    class TopicListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_normal;
        FrameLayout fl_nomore;
        ImageView iv_pic;
        TextView tv_title;
        TextView tv_subtitle;
        TextView tv_price;
        TextView tv_time;
        View view_line;
        TextView tv_innertest;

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

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position, String topicId, int topicType);
    }
}
