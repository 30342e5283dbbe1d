/*
 * Lists lecturers, one row each with a circular avatar, name, title and profile text. Avatars load
 * through Glide from Urls.SERVER_PIC plus each avatar path, showing a default head image until the
 * picture arrives. The adapter keeps the caller's list by reference and has no setter, so updates
 * have to change that same list and notify the adapter.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.scene.bean.LecturerBean;
import com.taldator.weike.scene.global.Urls;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LectureAdapter extends RecyclerView.Adapter<LectureAdapter.LectureViewHolder> {
    private Context mContext;
    private List<LecturerBean.DataBean> mList;

    public LectureAdapter(Context context, List<LecturerBean.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public LectureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_detail_lecture, parent, false);
        return new LectureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LectureViewHolder holder, int position) {
        // Without a context the avatar load is skipped; the three text fields below are still
        // bound.
        if (mContext != null) {
            // The placeholder shows until the image loads, and CropCircleTransformation crops the
            // result to a circle.
            Glide.with(mContext).load(Urls.SERVER_PIC + mList.get(position).getLecturerAvatarUrl())
                    .placeholder(R.drawable.ic_user_unlogin_head)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(holder.iv_pic);
        }
        holder.tv_name.setText(mList.get(position).getLecturerName());
        holder.tv_title.setText(mList.get(position).getLecturerTitle());
        holder.tv_desc.setText(mList.get(position).getLecturerProfile());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing instead of
        // failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Finds the four row views once when the row is inflated, so binding only sets their contents.
     */
    class LectureViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_name;
        private TextView tv_title;
        private TextView tv_desc;

        public LectureViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.lecture_pic);
            tv_name = itemView.findViewById(R.id.lecture_name);
            tv_title = itemView.findViewById(R.id.lecture_title);
            tv_desc = itemView.findViewById(R.id.lecture_content);
        }
    }
}
