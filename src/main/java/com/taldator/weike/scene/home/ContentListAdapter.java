/*
 * Feeds a RecyclerView with a mixed list of content items, picking a row layout from each item's
 * content type: 1 text, 2 picture, 3 audio, 4 video. Binding reads the item at the position from
 * mList and fills the matching holder: Glide loads pictures and video thumbnails, videos are set
 * up in a MyVideoView, and audio rows show formatted time and progress. Audio play taps and seek
 * bar releases go to the OnAudioItemClickListener the host registers, while picture taps open
 * ZoomImageActivity over the list given through setPicList. Binding also reads and writes static
 * state on ContentActivity, Constants, JZVideoPlayer and the GlideRequestListener singleton, so
 * rows depend on what those hold at bind time.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.activity.ZoomImageActivity;
import com.taldator.weike.scene.bean.ContentListBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.ui.GlideRequestListener;
import com.taldator.weike.scene.ui.JZMediaIjkplayer;
import com.taldator.weike.scene.ui.MyVideoView;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Must be non-null, because getItemCount and getItemViewType read it directly.
     */
    private List<ContentListBean.DataBean> mList;
    private OnAudioItemClickListener onAudioItemClickListener;
    /**
     * Ensures the "no pictures" message goes to ContentActivity's handler at most once per adapter
     * instance, however many picture rows are bound.
     */
    private boolean mNoPicture = true;
    /**
     * Raw content strings of every picture, in the order ZoomImageActivity should page through
     * them. Picture clicks match against these, so the entries must match getContent() before any
     * server prefix is added.
     */
    private List<String> mPicList = new ArrayList<>();

    public ContentListAdapter(Context context, List<ContentListBean.DataBean> data) {
        this.mContext = context;
        this.mList = data;

        // Sets a flag on the shared GlideRequestListener singleton, so it affects every user of
        // that instance, not just this adapter.
        GlideRequestListener.getInstance().setNeedFind(true);
    }

    public void setData(List<ContentListBean.DataBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setPicList(List<String> picList) {
        // Does not notify the adapter, because click listeners read this field only when a picture
        // is tapped, so a new list applies to later taps without rebinding.
        mPicList = picList;
    }


    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // Any type outside 1 to 4 leaves this null, hence the @Nullable return.
        RecyclerView.ViewHolder viewHolder = null;

        // view types: 1 text, 2 picture, 3 audio, 4 video
        switch (type){
            case 1:
                View textRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_3_text, viewGroup, false);
                viewHolder = new TextViewHolder(textRow);
                break;
            case 2:
                View picRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_4_pic, viewGroup, false);
                viewHolder = new PicViewHolder(picRow);
                break;
            case 3:
                View audioRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_2_audio, viewGroup, false);
                viewHolder = new AudioViewHolder(audioRow);
                break;
            case 4:
                View videoRow = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_content_5_video, viewGroup, false);
                viewHolder = new VideoViewHolder(videoRow);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final int type = viewHolder.getItemViewType();
        switch (type) {
            case 1:
                TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
                textViewHolder.tv_content.setText(mList.get(position).getContent());
                break;
            case 2:
                PicViewHolder picViewHolder = (PicViewHolder) viewHolder;
                String url = mList.get(position).getContent();
                // Relative paths get the server prefix; for example "a.jpg" becomes
                // Urls.SERVER_PIC + "a.jpg", while a value starting with "http" is used as is.
                if (!url.startsWith("http")) {
                    url = Urls.SERVER_PIC + url;
                }

                // Keeps the unprefixed value, because mPicList is matched against raw content
                // strings.
                final String pvurl = mList.get(position).getContent();

                if (mContext != null) {
                    // Fades in over 500 ms and first shows a thumbnail at 10% of the full size.
                    DrawableRequestBuilder builder = Glide.with(mContext).load(url).crossFade(500).thumbnail(0.1f);

                    // With no pictures counted on ContentActivity, message 1 goes out once;
                    // otherwise the shared request listener is attached only when the current
                    // course is the floating one and the float should show.
                    if (ContentActivity.picCount <= 0) {
                        if (mNoPicture) {
                            ContentActivity.mHandler.sendEmptyMessage(1);
                            mNoPicture = false;
                        }
                    } else {
                        if (Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID)) {
                            if (Constants.FLOAT_NEED_SHOW){
                                builder.listener(GlideRequestListener.getInstance());
                            }

                        }
                    }

                    builder.into(picViewHolder.iv_pic);
                }


                picViewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    private int mIndex;

                    @Override
                    public void onClick(View v) {
                        // Scans the whole list without breaking, so with duplicates the last match
                        // wins; with no match mIndex keeps its default 0, or the index from an
                        // earlier tap on this listener.
                        for (int i = 0; i < mPicList.size(); i++) {
                            if (pvurl.equals(mPicList.get(i))) {
                                mIndex = i;
                            }
                        }
                        // The context must be a ContentActivity, or this cast throws.
                        ZoomImageActivity.start(((ContentActivity) mContext), mIndex, mPicList);
                    }
                });
                break;
            case 3:
                final AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
                int playTime = mList.get(position).getListened();
                // Milliseconds are split into hours, minutes and seconds of a clock string.
                int hour = playTime / 1000 / 3600;
                int min = (playTime / 1000 % 3600) / 60;
                int sec = playTime / 1000 % 60;

                StringBuffer sb = new StringBuffer("");
                sb.append((hour == 0) ? "" : hour + ":").append((min < 10) ? "0" + min : min).append(":").append((sec < 10) ? "0" + sec : sec);
                audioViewHolder.tv_totaltime.setText(sb.toString());

                // Example: a duration of 3725000 ms is 3725 s, giving thour 1, tmin 125 / 60 = 2,
                // tsec 5 and the text "1:02:05"; 42000 ms gives "00:42" since a zero hour is left
                // out.
                int totalTime = mList.get(position).getDuration();

                int thour = totalTime / 1000 / 3600;
                int tmin = (totalTime / 1000 % 3600) / 60;
                int tsec = totalTime / 1000 % 60;

                StringBuffer sbt = new StringBuffer("");
                sbt.append((thour == 0) ? "" : thour + ":").append((tmin < 10) ? "0" + tmin : tmin).append(":").append((tsec < 10) ? "0" + tsec : tsec);
                audioViewHolder.tv_totaltime.setText(sbt.toString());

                // The dot shows only for items with no listened time yet.
                audioViewHolder.unreadDot.setVisibility((playTime > 0) ? View.INVISIBLE : View.VISIBLE);

                // Progress is a percentage of listened over duration: 30000 of 120000 ms gives 25.
                // A zero duration gives 0 instead of dividing by zero.
                audioViewHolder.progressBar.setProgress(totalTime > 0 ? playTime * 100 / totalTime : 0);
                audioViewHolder.progressBar.setEnabled(false);

                // Resets the icon on every bind, so a recycled row never keeps another item's
                // state.
                audioViewHolder.iv_play.setImageResource(R.drawable.audio_play);//默认图片

                audioViewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onAudioItemClickListener != null) {
                            if (!Utility.isFastDoubleClick()) {
                                // The position is the one captured at bind time; double taps are
                                // dropped when Utility.isFastDoubleClick() returns true.
                                onAudioItemClickListener.onCoverClick(position);
                            }
                        }
                    }
                });

                audioViewHolder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (onAudioItemClickListener != null) {
                            // Only the release of a drag is reported, with the seek bar so the
                            // host can read its progress.
                            onAudioItemClickListener.onSeekBarChanged(seekBar, position);
                        }
                    }
                });
                break;
            case 4:
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                String playurl = mList.get(position).getContent();
                if (!playurl.startsWith("http")) {
                    playurl = Urls.SERVER_PIC + playurl;
                }

                // These are static settings on JZVideoPlayer, so setting them here changes every
                // player in the app, not just this row.
                JZVideoPlayer.ACTION_BAR_EXIST = false;
                JZVideoPlayer.TOOL_BAR_EXIST = false;
                JZVideoPlayer.setMediaInterface(new JZMediaIjkplayer());
                JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                // A finished item, with listened equal to duration, restarts at 0; otherwise
                // playback resumes, so 15000 of 60000 ms starts at 15000.
                videoViewHolder.videoPlayer.seekToInAdvance = (mList.get(position).getListened() == mList.get(position).getDuration()) ? 0 : mList.get(position).getListened();
                videoViewHolder.videoPlayer.itemPos = position;
                videoViewHolder.videoPlayer.setUp(playurl, JZVideoPlayer.SCREEN_WINDOW_LIST, "");

                if (mContext != null) {
                    // The thumbnail comes from the same play URL with a query appended, loaded
                    // into the player's own thumbnail view.
                    Glide.with(mContext)
                            .load(playurl + "?vframe/jpg/offset/1")
                            .into(videoViewHolder.videoPlayer.thumbImageView);
                }

                videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only logs the bind-time position; playback is left to the player view
                        // itself.
                        LogUtil.d("video onClick: " + position);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's content type is used directly as the view type, so it must be 1 to 4 to get a
        // holder.
        return mList.get(position).getContentType();
    }

    public void setOnAudioItemClickListener(OnAudioItemClickListener onAudioItemClickListener) {
        this.onAudioItemClickListener = onAudioItemClickListener;
    }

    /**
     * Implemented by the host to handle audio rows; both callbacks receive the adapter position
     * from when the row was bound.
     */
    public interface OnAudioItemClickListener {
        void onCoverClick(int position);

        void onSeekBarChanged(SeekBar seekBar, int position);
    }

    /**
     * Each holder looks up its views once at creation, so binding only sets data on them.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.content_3_text);
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.content_4_pic);
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_play;
        private SeekBar progressBar;
        private TextView tv_totaltime;
        private View unreadDot;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            unreadDot = itemView.findViewById(R.id.unread_dot);
            iv_play = itemView.findViewById(R.id.content_2_audio_play);
            progressBar = itemView.findViewById(R.id.content_2_audio_process);
            tv_totaltime = itemView.findViewById(R.id.content_2_audio_totaltime);
        }
    }

    /**
     * Holds the video player view that binding sets up, along with a time text view.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        private MyVideoView videoPlayer;
        private TextView tv_time;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.content_5_video);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }


}
