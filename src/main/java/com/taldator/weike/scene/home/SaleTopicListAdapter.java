/*
 * Binds sale topic beans to rows that show a cover, title, lecturer line, price and countdown, and
 * can end the list with a "no more" footer row. The footer is a blank bean appended to the same
 * list the rows come from and is flagged by isFootShow. getItemCount therefore counts it, and
 * while the flag is set onBindViewHolder draws the last position as the footer. Row clicks log an
 * analytics event unless source is 1, then pass the topic id to the registered
 * OnItemClickListener.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.taldator.weike.scene.bean.SaleTopicBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.MobUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SaleTopicListAdapter extends RecyclerView.Adapter<SaleTopicListAdapter.TopicListViewHolder> {

	private Context mContext;
	/**
	 * Starts as the caller's list reference; every update changes this list in place rather than
	 * replacing it.
	 */
	private List<SaleTopicBean.DataBean.DataResultBean> mDataList;
	private SaleTopicListAdapter.OnItemClickListener mOnItemClickListener;
	private boolean isFootShow = false;
	/**
	 * A value of 1 hides all price and countdown views and skips the click event; any other value,
	 * including the default 0, shows them.
	 */
	private int source;

	public SaleTopicListAdapter(Context context, List<SaleTopicBean.DataBean.DataResultBean> list) {
		this.mContext = context;
		this.mDataList = list;
	}

	public void setFromSource(int source){
		this.source = source;
	}

	/**
	 * Always replaces the contents and clears the footer flag; the footer sentinel sits in the
	 * list, so it is cleared with the rest.
	 */
	public void setData(List<SaleTopicBean.DataBean.DataResultBean> list) {
		mDataList.clear();
		isFootShow = false;
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * When bRemove is false the new rows are appended and isFootShow is left as it was.
	 */
	public void setData(List<SaleTopicBean.DataBean.DataResultBean> list, boolean bRemove) {
		if (bRemove) {
			mDataList.clear();
			isFootShow = false;
		}
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Passing true appends a blank bean as the footer row on each call; passing false removes the
	 * last entry only when a footer is flagged.
	 */
	public void showFooter(boolean b) {
		if (b) {
			mDataList.add(new SaleTopicBean.DataBean.DataResultBean());
			isFootShow = true;
		}

		if (!b && isFootShow) {
			mDataList.remove(mDataList.size() - 1);
			isFootShow = false;
		}
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public TopicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_topic_list_sale, parent, false);
		return new TopicListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull TopicListViewHolder holder, final int position) {
		// The footer takes the last position while isFootShow is set; its click listener is
		// cleared because a recycled holder may still carry a row's listener.
		if (isFootShow && position == mDataList.size() - 1) {
			holder.rl_normal.setVisibility(View.GONE);
			holder.fl_nomore.setVisibility(View.VISIBLE);
			holder.itemView.setOnClickListener(null);
		} else {
			holder.rl_normal.setVisibility(View.VISIBLE);
			holder.fl_nomore.setVisibility(View.GONE);

			final SaleTopicBean.DataBean.DataResultBean data = mDataList.get(position);

			if (mContext != null)
			{
				Glide.with(mContext)
						.load(Urls.SERVER_PIC + data.getCoverImgUrl())
						.placeholder(R.drawable.default_cover)
						.bitmapTransform(new RoundedCornersTransformation(mContext, 5, 0, RoundedCornersTransformation.CornerType.ALL))
						.crossFade(500)
						.into(holder.iv_pic);
			}

			holder.tv_title.setText(data.getName());

			// Builds "name-title"; for example, an empty name with title "T" gives "-T", and an
			// empty title leaves the name alone.
			if (!TextUtils.isEmpty(data.getLecturerName())) {
				holder.tv_subtitle.setText(data.getLecturerName());
			} else {
				holder.tv_subtitle.setText("");
			}

			if (!TextUtils.isEmpty(data.getLecturerTitle())) {
				holder.tv_subtitle.append("-" + data.getLecturerTitle());
			}

			if(source == 1){
				holder.tv_price.setVisibility(View.GONE);
				holder.tv_salePrice.setVisibility(View.GONE);
				holder.tv_saleTime.setVisibility(View.GONE);
			}else{
				// Checked in order: bought, then free (price 0), then discounted with a
				// struck-through original price and a countdown.
				if (data.isBuyed()) {
					holder.tv_price.setText(R.string.home_course_orderd);
					holder.tv_price.setTextColor(Color.parseColor("#FFFD5E02"));
					holder.tv_salePrice.setVisibility(View.GONE);
					holder.tv_saleTime.setVisibility(View.GONE);
				} else {
					if (data.getPrice() == 0) {
						holder.tv_price.setText(R.string.home_course_free);
						holder.tv_price.setTextColor(Color.parseColor("#FFFD5E02"));
						holder.tv_salePrice.setVisibility(View.GONE);
						holder.tv_saleTime.setVisibility(View.GONE);
					} else {
						// Prices are divided by 100 for display; for example, a preferential price
						// of 1990 gives "￥19.90".
						String price = String.format("￥%.2f", (float)data.getPreferentialPrice() / 100);
						holder.tv_price.setVisibility(View.VISIBLE);
						holder.tv_salePrice.setVisibility(View.VISIBLE);
						holder.tv_price.setText(price);
						holder.tv_price.setTextColor(Color.parseColor("#FFFD5E02"));
						holder.tv_salePrice.setText(String.format("￥%.2f", (float)data.getPrice() / 100));
						holder.tv_salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

						// Uses the same formatting as the activity's once-a-second refresh, so
						// freshly bound rows match ticking rows; for example, 59 gives "00:00:59"
						// and 90000 gives day 1.
						int dTime = data.getDuration();
						if (dTime <= 0) {
							holder.tv_saleTime.setText(mContext.getString(R.string.distance_end) + "00:00:00");
						}else {
							int hour = dTime / 3600;
							int min = dTime % 3600 / 60;
							int sec = dTime % 60;
							int day = hour / 24;
							StringBuffer sb = new StringBuffer(mContext.getString(R.string.distance_end));
							if (day > 0) {
								sb.append(day).append(mContext.getString(R.string.day));
							} else {
								sb.append(hour < 10 ? "0" + hour : hour).append(":")
										.append(min < 10 ? "0" + min : min).append(":")
										.append(sec < 10 ? "0" + sec : sec);
							}
							holder.tv_saleTime.setText(sb.toString());
						}
						holder.tv_saleTime.setVisibility(View.VISIBLE);
					}
				}
			}

			// When a footer is shown, the last position is the footer, which never reaches this
			// branch, so every real row keeps its divider.
			if (position == getItemCount() - 1) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}

			// position is captured at bind time and used to read the row's id from the list when
			// the row is clicked.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (source != 1) {
						Map<String, String> map = new HashMap<>();
						map.put("Paystate", data.getPrice() == 0 ? "free" : "pay");
						map.put("subjectname", data.getName());
						MobUtil.onEvent(mContext.getApplicationContext(), "subjectclick", map);
					}
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(position, mDataList.get(position).getTopicId());
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Includes the footer sentinel when one is present.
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

		TextView tv_salePrice;
		TextView tv_saleTime;
		TextView tv_sale;

		public TopicListViewHolder(@NonNull View itemView) {
			super(itemView);
			rl_normal = itemView.findViewById(R.id.rl_topic_list);
			fl_nomore = itemView.findViewById(R.id.fl_topic_list);

			iv_pic = itemView.findViewById(R.id.iv_topic_list);
			tv_title = itemView.findViewById(R.id.tv_topic_list_title);
			tv_subtitle = itemView.findViewById(R.id.tv_topic_list_subtitle);
			tv_price = itemView.findViewById(R.id.tv_topic_list_price);
			tv_time = itemView.findViewById(R.id.tv_topic_list_time);
			view_line = itemView.findViewById(R.id.view_topic_list_line);

			tv_salePrice = itemView.findViewById(R.id.tv_topic_list_originprice);
			tv_saleTime = itemView.findViewById(R.id.tv_topic_list_saletime);
			tv_sale = itemView.findViewById(R.id.iv_topic_sale);
		}
	}

	public void setOnItemClickListener(SaleTopicListAdapter.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Receives the bound position and that row's topic id.
	 */
	public interface OnItemClickListener {
		void onClick(int position, String id);
	}
}
