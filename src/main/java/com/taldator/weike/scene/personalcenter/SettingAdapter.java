/*
 * Renders a list of SettingModel rows in a RecyclerView, choosing one of two layouts per row from
 * the model's view type: 1 for a label-and-value settings row, 2 for an input row. The list passed
 * to the constructor is kept by reference, so a caller can replace an entry and call
 * notifyItemChanged to redraw it. Taps on settings rows are passed to a single listener, set
 * through setOnItemClickListener, as the position the row was bound at.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.scene.model.SettingModel;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<SettingModel> mDataList;
    private OnItemClickListener mOnItemClickListener;

    public SettingAdapter(Context context, List<SettingModel> data) {
        this.mContext = context;
        this.mDataList = data;
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 1 inflates the settings row layout and type 2 the input row layout; the type
        // comes from getItemViewType.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_settings, parent, false);
                viewHolder = new SettingViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_input, parent, false);
                viewHolder = new InputViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 1:
                if (holder instanceof SettingViewHolder) {
                    final SettingViewHolder viewHolder = (SettingViewHolder) holder;
                    viewHolder.tv_key.setText(mDataList.get(position).getKey());
                    viewHolder.tv_value.setText(mDataList.get(position).getValue());
                    String imgurl = mDataList.get(position).getPicurl();
                    // Only the first row may show a picture. When its model has a non-empty
                    // picture URL, the value text is hidden and Glide loads the image cropped to a
                    // circle, with a default head image as placeholder and a 500 ms cross-fade. In
                    // all other cases the value text is shown and the image hidden, which also
                    // resets recycled holders.
                    if (!TextUtils.isEmpty(imgurl) && position == 0) {
                        viewHolder.tv_value.setVisibility(View.GONE);
                        viewHolder.iv_pic.setVisibility(View.VISIBLE);
                        if (mContext != null)
                            Glide.with(mContext).load(imgurl)
                                    .placeholder(R.drawable.ic_user_unlogin_head)
                                    .bitmapTransform(new CropCircleTransformation(mContext))
                                    .crossFade(500)
                                    .into(viewHolder.iv_pic);
                    } else {
                        viewHolder.tv_value.setVisibility(View.VISIBLE);
                        viewHolder.iv_pic.setVisibility(View.GONE);
                    }
                    // The divider is hidden on the last row only; with four rows, position 3 has
                    // no line.
                    if (position == getItemCount() - 1) {
                        viewHolder.line.setVisibility(View.GONE);
                    } else {
                        viewHolder.line.setVisibility(View.VISIBLE);
                    }
                    // The click handler captures the position at bind time and checks the listener
                    // for null on each tap, so a listener set after binding is still used.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClickListener != null)
                            mOnItemClickListener.onClick(position);
                        }
                    });
                }
                break;
            case 2:
                if (holder instanceof InputViewHolder) {
                    InputViewHolder inputViewHolder = (InputViewHolder) holder;
                    // An input row shows its value text only when the model's value is non-empty.
                    if (!TextUtils.isEmpty(mDataList.get(position).getValue()))
                        inputViewHolder.tv_value.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    //获取当前位置数据类型
    @Override
    public int getItemViewType(int position) {
        // Each row's layout is chosen by its model's view type, not by its position.
        return mDataList.get(position).getViewType();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //点击监听接口
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Holds the views of one settings row, looked up once when the row view is inflated.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_key;
        private TextView tv_value;
        private ImageView iv_next;
        private ImageView iv_pic;
        private View line;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_key = itemView.findViewById(R.id.tv_item_set_key);
            tv_value = itemView.findViewById(R.id.tv_item_set_value);
            iv_next = itemView.findViewById(R.id.iv_item_set_next);
            iv_pic = itemView.findViewById(R.id.iv_item_set_pic);
            line = itemView.findViewById(R.id.rv_item_set_line);
        }
    }

    /**
     * Holds the views of one input row; the key field, value text and divider are looked up from
     * the input layout.
     */
    class InputViewHolder extends RecyclerView.ViewHolder {
        private EditText et_key;
        private TextView tv_value;
        private ImageView iv_next;
        private ImageView iv_pic;
        private View line;

        public InputViewHolder(@NonNull View itemView) {
            super(itemView);
            et_key = itemView.findViewById(R.id.et_item_input_key);
            tv_value = itemView.findViewById(R.id.tv_item_input_value);
            line = itemView.findViewById(R.id.rv_item_input_line);
        }
    }
}
