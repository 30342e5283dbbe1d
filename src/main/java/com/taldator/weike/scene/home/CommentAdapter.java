/*
 * Binds comment items to a RecyclerView. Each row shows an avatar, name and date, an optional 1 to
 * 5 star rating, the text, and an optional reply. Text longer than 10 lines is measured after
 * layout, its full height is cached per position in heights, and the text is then clamped to 10
 * lines with a toggle that expands it back to the cached height. setData replaces the list and
 * resets heights, and showFooter adds or removes a placeholder item at the end of that same list.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.CommentModel;
import com.taldator.weike.scene.personalcenter.SettingAdapter;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private Context mContext;
    private List<CommentModel> mList;//评论列表数据
    private SettingAdapter.OnItemClickListener mOnItemClickListener;//点击事件监听
    /**
     * True while showFooter(true) has appended a placeholder to mList. It lets showFooter(false)
     * remove only that placeholder.
     */
    private boolean isFootShow = false;
    private int commentHeight = 0;
    /**
     * Full pixel height of each long comment's text, indexed by list position and recorded before
     * the text is clamped; 0 means nothing has been recorded. The array is sized when the data is
     * set, so a footer placeholder added later has no slot, which is why every read checks the
     * length first.
     */
    private int[] heights;

    /**
     * 创建适配器
     */
    public CommentAdapter(Context context, List<CommentModel> list) {
        mContext = context;
        mList = list;
        // With a null list, heights stays null. The layout callback checks for that before reading
        // it.
        if(mList != null){
            heights = new int[mList.size()];
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<CommentModel> list) {
        // The list must not be null, because its size sets the length of heights. The adapter
        // keeps this list object itself, so showFooter adds to and removes from the caller's list.
        mList = list;
        heights = new int[mList.size()];
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setData(List<CommentModel> list, boolean isNeedFootView) {
        // true only clears the footer flag, so a later showFooter(false) won't remove the last
        // item of the new list. heights starts afresh for the new list, as in setData(list).
        if (isNeedFootView) {
            isFootShow = false;
        }
        mList = list;
        heights = new int[mList.size()];
        notifyDataSetChanged();
    }

    /**
     * 显示或移除底部加载项
     */
    public void showFooter(boolean show) {
        if (show) {
            // The placeholder has null fields and 0 stars, so binding it hides the rating row.
            mList.add(new CommentModel(null, null, null, null, null, 0));
            isFootShow = true;
        }
        // Removes the last item only when this adapter added the placeholder, so a list without
        // one is never shortened.
        if (!show && isFootShow) {
            mList.remove(mList.size() - 1);
            isFootShow = false;
        }
        notifyDataSetChanged();

    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * 数据的绑定
     */
    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        final CommentModel data = mList.get(position);
        if(mContext != null)
            Glide.with(mContext).load(Urls.SERVER_PIC + data.getAvatarUrl())
                    .placeholder(R.drawable.ic_comment_header)
                    .bitmapTransform(new CropCircleTransformation(mContext)).into(holder.iv_headpic);
        holder.tv_name.setText(data.getNickName());
        // Shows only the first 10 characters. A shorter or empty value is shown as it is.
        if (!TextUtils.isEmpty(data.getCreatedTime()) && data.getCreatedTime().length() >= 10)
            holder.tv_time.setText(data.getCreatedTime().substring(0, 10));
        else
            holder.tv_time.setText(data.getCreatedTime());
        // Only values 1 to 5 are shown, each mapped to the label at index stars - 1; for example,
        // 3 reads Constants.STARS[2]. Zero, negative values and values above 5 hide the whole
        // rating row.
        final int stars = data.getUsefulStars();
        if (stars > 0 && stars <= 5) {
            String star = Constants.STARS[stars - 1];
            holder.rl_star.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(stars);
            holder.tv_star.setText(star);
        } else {
            holder.rl_star.setVisibility(View.GONE);
        }
        holder.tv_content.setText(data.getContent());
        // A recycled holder may still have another comment's line limit, height and label.
        holder.tv_content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tv_content.setMaxLines(Integer.MAX_VALUE);
        holder.tv_content_more.setText(R.string.expand_all);
        // Line count is known only after layout. The listener removes itself after its first
        // layout pass.
        holder.tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.d("行数" + holder.tv_content.getLineCount());
                // The cached height also counts, for a pass in which maxLines(10) already stops
                // getLineCount from exceeding 10.
                if (holder.tv_content.getLineCount() > 10 || (heights != null && position < heights.length && heights[position] > (holder.tv_content.getLineHeight() * 10))) {
                    // The height is cached only when the text really exceeds 10 lines, that is,
                    // before it is clamped. A pass over an already clamped view keeps the value
                    // cached earlier.
                    if (holder.tv_content.getLineCount() > 10 && heights != null && position < heights.length) {
                        heights[position] = holder.tv_content.getHeight();
                    }
                    // Collapsed is the starting state, which matches the "expand all" label set
                    // during binding.
                    holder.tv_content.setMaxLines(10);
                    holder.tv_content.setEllipsize(TextUtils.TruncateAt.END);
                    holder.tv_content_more.setVisibility(View.VISIBLE);
                    holder.tv_content_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label's current text is the toggle's state. If it contains the
                            // pack-up string, the text is expanded, so this branch collapses it.
                            if (holder.tv_content_more.getText().toString().contains(mContext.getString(R.string.pack_up))) {
                                holder.tv_content_more.setText(R.string.expand_all);
                                holder.tv_content.setMaxLines(10);
                                holder.tv_content.setEllipsize(TextUtils.TruncateAt.END);
                                ViewGroup.LayoutParams lp = holder.tv_content.getLayoutParams();
                                // The collapsed height is fixed at ten line heights; for example,
                                // 48 px lines give 480 px. Without this the row would keep the
                                // height it had while expanded.
                                lp.height = holder.tv_content.getLineHeight() * 10;
                                holder.tv_content.setLayoutParams(lp);
                            } else {
                                holder.tv_content_more.setText(mContext.getString(R.string.pack_up));
                                // A limit of 1000 lines lifts the clamp. The height comes from the
                                // cached full height, or wraps the content when the position has
                                // no slot.
                                holder.tv_content.setMaxLines(1000);
                                ViewGroup.LayoutParams lp = holder.tv_content.getLayoutParams();
                                lp.height = (heights != null && position < heights.length)
                                        ? heights[position] : ViewGroup.LayoutParams.WRAP_CONTENT;
                                holder.tv_content.setLayoutParams(lp);
                            }
                        }
                    });
                    holder.tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    holder.tv_content_more.setVisibility(View.GONE);
                    holder.tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        if (!TextUtils.isEmpty(data.getReply())) {
            holder.rl_reply.setVisibility(View.VISIBLE);
            // The reply is trimmed and shown after the fixed weike_reply prefix. An empty or null
            // reply hides the whole reply container.
            holder.tv_reply.setText(mContext.getString(R.string.weike_reply) + data.getReply().trim());
        } else {
            holder.rl_reply.setVisibility(View.GONE);
        }
    }

    /**
     * 获取列表数量
     */
    @Override
    public int getItemCount() {
        // While the footer is shown, this count includes the placeholder item.
        return mList.size();
    }

    /**
     * item点击事件监听
     */
    public void setOnItemClickListener(SettingAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 评论条目ViewHolder
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_headpic;//头像
        private TextView tv_name;//用户名
        private TextView tv_time;//评论时间
        private AppCompatRatingBar ratingBar;//评分
        private TextView tv_star;//评分等级
        private TextView tv_content;//评论内容
        private TextView tv_reply;//微课回复
        private RelativeLayout rl_reply;//微课回复容器
        private RelativeLayout rl_star;//评分等级容器
        private TextView tv_content_more;//展开全部

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_headpic = itemView.findViewById(R.id.item_comment_header);
            tv_name = itemView.findViewById(R.id.item_comment_username);
            tv_time = itemView.findViewById(R.id.item_comment_time);
            ratingBar = itemView.findViewById(R.id.item_comment_star);
            tv_star = itemView.findViewById(R.id.item_comment_stardesc);
            tv_content = itemView.findViewById(R.id.item_comment_content);
            tv_reply = itemView.findViewById(R.id.item_comment_reply);
            rl_star = itemView.findViewById(R.id.rl_store);
            rl_reply = itemView.findViewById(R.id.rl_reply);
            tv_content_more = itemView.findViewById(R.id.item_comment_content_more);
        }
    }

    /**
     * item点击事件监听器
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

}
