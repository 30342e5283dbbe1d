/*
 * Binds a course's lesson list to rows showing title, listening progress, a mm:ss duration, a
 * highlight for the last-played lesson and, when the course is not bought, lock or audition
 * markers. The list and the isBuyed flag are read both while binding and when a row is tapped, and
 * setData replaces them and redraws every row. A tap sets the global Constants.ISAUDITION flag
 * first, then either calls the listener or shows a subscribe toast.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.custom.toast.T;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.CourseListBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.util.MobUtil;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseListViewHolder> {

    /**
     * When false, only items whose isAudition is 1 can be opened; every other row shows a lock.
     */
    private boolean isBuyed;
    /**
     * May be null until setData runs; getItemCount then reports zero rows.
     */
    private List<CourseListBean.DataBean> mList;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public CourseListAdapter(Context mContext, List<CourseListBean.DataBean> mList, boolean isBuyed) {
        this.mList = mList;
        this.isBuyed = isBuyed;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * If a list other than the given one is held it is refilled in place, so later calls keep
     * writing into that same list object; otherwise the given list is adopted as is.
     */
    public void setData(List<CourseListBean.DataBean> list) {
        LogUtil.d("CourseListAdapter setData 1");
        if (mList != null && mList != list) {
            mList.clear();
            mList.addAll(list);
        } else {
            LogUtil.d("CourseListAdapter setData 1 mList=null");
            mList = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Same as the one-argument setData, but also replaces isBuyed before the redraw, so lock
     * markers and click rules change on the rebind.
     */
    public void setData(List<CourseListBean.DataBean> list, boolean isBuyed) {
        LogUtil.d("CourseListAdapter setData 2");
        this.isBuyed = isBuyed;
        if (mList != null && mList != list) {
            mList.clear();
            mList.addAll(list);
        } else {
            mList = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public CourseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_course_list, parent, false);
        return new CourseListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseListViewHolder holder, int position) {
        LogUtil.d("CourseListAdapter onBindViewHolder:buyed " + isBuyed);
        holder.tv_title.setText(mList.get(position).getCourseName());
        int rate = mList.get(position).getListenedRate();
        // Rate is a percentage: zero or less reads as not listened, 1 to 99 is formatted with a
        // percent sign (45 shows as the string plus "45%"), and 100 or more reads as finished.
        if (rate <= 0) {
            holder.tv_date.setText(R.string.not_to_listen);
        } else if (rate < 100) {
            holder.tv_date.setText(String.format(mContext.getString(R.string.have_listened_to), rate) + "%");
        } else holder.tv_date.setText(R.string.have_listened_to_over);
        int time = mList.get(position).getTotalDuration();
        // Duration is in milliseconds: 125000 gives 125 seconds, so min 2 and sec 5, shown as
        // "02:05"; minutes are never capped, so 125 minutes prints "125".
        int min = time / 1000 / 60;
        int sec = (time / 1000) % 60;
        StringBuffer sb = new StringBuffer(mContext.getString(R.string.duration));
        sb.append(min >= 10 ? min : "0" + min)
                .append(":")
                .append(sec >= 10 ? sec : "0" + sec);
        holder.tv_time.setText(sb.toString());
        // Both branches set the icon and colors because recycled holders keep whatever an earlier
        // row left.
        if (mList.get(position).isLastCourse()) {
            holder.iv_id.setImageResource(R.drawable.ic_play_pause);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.tab_checked));
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.tab_checked));
        } else {
            holder.iv_id.setImageResource(R.drawable.ic_play_on);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }

        // Visibility is set in every branch for the same recycling reason.
        if (!isBuyed) {
            if (mList.get(position).getIsAudition() == 1) {
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_audit.setVisibility(View.VISIBLE);
            } else {
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_audit.setVisibility(View.GONE);
                holder.iv_play.setImageResource(R.drawable.ic_lock);
            }
        } else {
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_audit.setVisibility(View.GONE);
        }

        // A new listener is made on each bind and uses the position captured at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set or cleared before the listener runs, so the listener sees the
                // state for this tap.
                if (!isBuyed && mList.get(position).getIsAudition() == 1) {
                    MobUtil.onEvent(mContext.getApplicationContext(), "auditionclick",mList.get(position).getCourseName());
                    Constants.ISAUDITION = true;
                } else Constants.ISAUDITION = false;
                // Only a bought course or an audition item reaches the listener; any other tap, or
                // a tap with no listener set, shows the subscribe toast.
                if (itemClickListener != null
                        && (isBuyed || mList.get(position).getIsAudition() == 1)) {
                    itemClickListener.OnClick(position, mList.get(position));
                } else {
                    T.showAnimToast(mContext, mContext.getString(R.string.please_to_subscribe));
                }
            }
        });
        // The divider is hidden on the last row only.
        if (position == mList.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else holder.view_line.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once per inflated row so binding can reuse them.
     */
    class CourseListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_date;
        private TextView tv_time;
        private ImageView iv_id;
        private ImageView iv_play;
        private TextView tv_audit;
        private View view_line;

        public CourseListViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_course_detail_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_course_detail_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_course_detail_time);
            iv_id = (ImageView) itemView.findViewById(R.id.iv_course_detail_id);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_course_detail_play);
            tv_audit = (TextView) itemView.findViewById(R.id.tv_course_detail_audit);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

    /**
     * Called only for taps on rows that can be opened, with the row's position and bean.
     */
    public interface OnItemClickListener {
        void OnClick(int position, CourseListBean.DataBean dataBean);
    }
}
