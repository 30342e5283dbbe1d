/*
 * Shows pushed messages in a RecyclerView, one row per entry with its title, text and push time.
 * Tapping a row reads that entry's content block and opens either a web page or a native screen.
 * The web path goes through goH5, which turns relative pages into full addresses. The native path
 * builds one Intent, picks the activity from the domain code and passes the page value as
 * "topicId". Both paths start activities on mContext, which the base adapter supplies.
 */
package com.taldator.weike.mvp.adapter;

import android.content.Intent;
import android.view.View;

import com.taldator.weike.R;
import com.taldator.weike.base.BaseRecyclerViewAdapter;
import com.taldator.weike.base.BaseViewHolder;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.mvp.bean.MessageInfoBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class MessageInfoAdapter extends BaseRecyclerViewAdapter<MessageInfoBean.DataBean.ListBean> {
    public MessageInfoAdapter(List<MessageInfoBean.DataBean.ListBean> mDataLists) {
        super(mDataLists);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.meaasge_info_item_layout;
    }

    @Override
    protected void bindData(BaseViewHolder holder, MessageInfoBean.DataBean.ListBean data, int position) {
        MessageInfoBean.DataBean.ListBean.MessageBean message = data.getMessage();
        holder.setText(R.id.name, message.getTitle());
        holder.setText(R.id.content, message.getText());
        // pushTime is treated as milliseconds since the epoch, because Date(long) takes
        // milliseconds.
        holder.setText(R.id.time, TimeUtil.getTimeFormatText(new Date(data.getPushTime())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content block is read when the row is tapped, not when it is bound.
                jumpToDetail(data.getMessage().getContent());
            }
        });
    }

    //跳转到消息详情
    private void jumpToDetail(MessageInfoBean.DataBean.ListBean.MessageBean.ContentBean pushBean) {
        // A message without a content block leaves the tap with no effect.
        if (pushBean != null) {
            // Only the exact string "1" selects the web path, and a null h5Jump falls through to
            // native routing. Putting the literal first keeps a null value from throwing.
            if ("1".equals(pushBean.getH5Jump())) {
                goH5(pushBean.getPage());
            } else {
                LogUtil.i("upush:goActivity:");
                String domain = pushBean.getDomain();
                Intent intent = new Intent();
                // Domains "1" and "3" both open TopicDetailActivity with the "newtoic" flag.
                // Domain "6" opens the same activity with the "exam" flag instead. A null or
                // unknown domain falls back to HomeActivity without extras.
                if ("1".equals(domain) || "3".equals(domain)) {
                    intent.setClass(mContext, TopicDetailActivity.class);
                    intent.putExtra("newtoic", true);
                } else if ("2".equals(domain)) {
                    intent.setClass(mContext, DoCommentActivity.class);
                } else if ("5".equals(domain)) {
                    // Domain "5" ignores the page value and opens a fixed H5 page. The return
                    // keeps the half-built intent from also being started.
                    goH5(Urls.SERVER_H5 + "/redPacket.html#/");
                    return;
                } else if ("4".equals(domain)) {
                    intent.setClass(mContext, HomeActivity.class);
                    intent.putExtra("key1", "true");
                } else if ("6".equals(domain)) {
                    intent.setClass(mContext, TopicDetailActivity.class);
                    intent.putExtra("exam", true);
                } else {
                    intent.setClass(mContext, HomeActivity.class);
                }
                // Every native route receives the page value under "topicId", including the
                // HomeActivity routes.
                String id = pushBean.getPage();
                intent.putExtra("topicId", id);
                LogUtil.i("upush:startActivity:");
                mContext.startActivity(intent);
            }
        }
    }

    private void goH5(String url) {
        Intent intent = new Intent();
        intent.setClass(mContext, WebviewActivity.class);
        // The url must be non-null. Any url starting with "http" in any letter case, so also
        // "https", is used unchanged. Anything else is appended to SERVER_H5, so "/a.html" becomes
        // SERVER_H5 + "/a.html".
        intent.putExtra("url", url.toLowerCase().startsWith("http") ? url : Urls.SERVER_H5 + url);
        mContext.startActivity(intent);
    }
}
