/*
 * Shows a topic's description as a RecyclerView list that mixes text rows and picture rows, one
 * row per brief in mList. Each brief's content type picks the row layout, and its content string
 * is either the text to show or an image path. Picture rows load their image with Glide, prefixing
 * the server picture address to relative paths, and on tap open the zoom screen over the separate
 * mPicList. setData swaps both lists together and rebinds every row.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.mvp.activity.ZoomImageActivity;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Urls;

import java.util.List;

public class DetailDescAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Only picture URLs, in the order handed to the zoom screen; it must hold the same strings as
     * the picture briefs' content, since the click handler finds the start index with indexOf, and
     * a string not in it gives -1.
     */
    private List<String> mPicList;
    /**
     * One entry per row; getItemCount, getItemViewType and binding all index it by position.
     */
    private List<TopicDetailBean.DataBean.BriefsBean> mList;

    public DetailDescAdapter(Context context, List<TopicDetailBean.DataBean.BriefsBean> data, List<String> picList) {
        mContext = context;
        mPicList = picList;
        mList = data;
    }

    /**
     * Both references are replaced together so rows and the zoom list stay in step;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setData(List<TopicDetailBean.DataBean.BriefsBean> list, List<String> picList) {
        mPicList = picList;
        mList = list;
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is the brief's content type from getItemViewType: 1 inflates the text layout, 2
        // the picture layout, and any other value leaves the holder null.
        switch (viewType) {
            case 1:
                View textRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_3_text, parent, false);
                viewHolder = new TextViewHolder(textRow);
                break;
            case 2:
                View picRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_4_pic, parent, false);
                viewHolder = new PicViewHolder(picRow);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case 1:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.tv_content.setText(mList.get(position).getContent());
                break;
            case 2:
                PicViewHolder picViewHolder = (PicViewHolder) holder;
                String url = mList.get(position).getContent();
                // Content that does not start with "http" is taken as a server-relative path, e.g.
                // "img/a.jpg" becomes Urls.SERVER_PIC + "img/a.jpg"; absolute URLs load as given.
                if (!url.startsWith("http")) {
                    url = Urls.SERVER_PIC + url;
                }
                Glide.with(MyApplication.appContext).load(url).into(picViewHolder.iv_pic);
                // A new listener is set on every bind, replacing the one left from the holder's
                // previous row; position is final so the anonymous class can capture it.
                picViewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picture's own index in mPicList (pictures only) is the start index;
                        // the row position counts text rows too. mContext must be a BaseActivity
                        // for this cast to succeed.
                        ZoomImageActivity.start((BaseActivity) mContext, mPicList.indexOf(mList.get(position).getContent()), mPicList);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getContentType();
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.content_4_pic);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.content_3_text);
        }
    }
}
