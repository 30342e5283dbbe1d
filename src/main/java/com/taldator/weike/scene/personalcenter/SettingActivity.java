/*
 * Shows the settings screen: a four-row list built in initData and rendered by SettingAdapter,
 * plus the base class's bottom button, which initView turns into a logout button. Row taps come
 * back through the adapter's OnItemClickListener as positions. These open the feedback, customer
 * service web page or about screens, or start a cache clear. Clearing runs on a worker thread and
 * then rewrites the cache row on the UI thread, which works because the activity and the adapter
 * share mList as one list object. Logout blanks the stored token and float-window preferences,
 * notifies other components and closes the screen.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.luck.custom.toast.T;
import com.taldator.weike.R;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.scene.model.SettingModel;
import com.taldator.weike.util.CacheDataManager;
import com.taldator.weike.util.Utility;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends SetBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private int[] RB_IDS = {R.id.rb_url_dev, R.id.rb_url_qa};
    private List<SettingModel> mList;
    private SettingAdapter mAdapter;
    /**
     * Time in milliseconds of the last cache clear that was actually started; it starts at 0, so
     * the first tap on the cache row always runs.
     */
    private long lastClickTime;

    @Override
    public void initView() {
        super.initView();
        // Restyles the inherited action button as a hollow logout button; its clicks are handled
        // in onClick below.
        button.setText(R.string.user_logout);
        button.setOnClickListener(this);
        button.setBackgroundResource(R.drawable.button_roundcorner_hollow);
        button.setTextColor(getResources().getColor(R.color.tab_checked));
    }

    private void switchEnvironment() {
        RadioGroup rbUrlGp = findViewById(R.id.rb_choose_url);
        rbUrlGp.setVisibility(View.VISIBLE);
        rbUrlGp.setOnCheckedChangeListener(this);
        int index = Utility.getIntValue(this, "url_status");
        if (index == 0) {
            index = 1;
        }
        RadioButton rb = findViewById(RB_IDS[index - 1]);
        rb.setChecked(true);
    }

    @Override
    public void initData() {
        super.initData();
        String cacheSize;
        try {
            // The size string is computed once, when the list is built; if reading it throws, a
            // fixed placeholder string is shown instead, so the row still has a value.
            cacheSize = CacheDataManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
            cacheSize = "3.6M";
        }
        // Row order matters because the click switch below and clearCacheData address rows by
        // index. The cache row must stay at index 2.
        mList = new ArrayList<>();
        mList.add(new SettingModel(1, getString(R.string.feedback), "", null));
        mList.add(new SettingModel(1, getString(R.string.contact_customer_service), "", null));
        mList.add(new SettingModel(1, getString(R.string.clear_the_cache), cacheSize, null));
        mList.add(new SettingModel(1, getString(R.string.about_weike), "", null));
        // The adapter keeps this same list object, so a later mList.set changes what it draws once
        // the adapter is notified.
        mAdapter = new SettingAdapter(this, mList);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(ll);
        SettingAdapter.OnItemClickListener listener = new SettingAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                switch (position) {
                    //意见反馈
                    case 0:
                        intent.setClass(SettingActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    //联系客服
                    case 1:
                        intent.setClass(SettingActivity.this, WebviewActivity.class);
                        // Customer service is a page under the H5 server root, handed to the web
                        // view through the url extra.
                        intent.putExtra("url", Urls.SERVER_H5+"/service.html");
                        startActivity(intent);
                        break;
                    //清除缓存
                    case 2:
                        // Ignores taps within 2000 ms of the last started clear: a clear at 10000
                        // ms blocks taps until after 12000 ms. lastClickTime is only updated when
                        // a clear starts, so blocked taps do not extend the window.
                        if (System.currentTimeMillis() - lastClickTime > 2000) {
                            clearCacheData();
                            lastClickTime = System.currentTimeMillis();
                        }
                        break;
                    //关于我们
                    case 3:
                        intent.setClass(SettingActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        mAdapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(mAdapter);

    }


    @NonNull
    @Override
    public String getTitleText() {
        return getResources().getText(R.string.user_set).toString();
    }

    @Override
    public int getActionButtonMode() {
        return ACTION_FELLOW;
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_action:
                // Logout sequence: the token is blanked, then the push alias for the current user
                // id is removed with its result ignored. After that the user tab is refreshed, a
                // local broadcast with the logout action tells listeners, the exam dialog entries
                // and float-window state are cleared, and the screen closes.
                Utility.setPreference(this, "user_login_token", "");
                PushAgent.getInstance(getApplicationContext()).deleteAlias(Utility.getUserId(getApplicationContext()), "WKPushAliasType", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
                UserFragment.getInstance().updateUI();
                Intent intent = new Intent();
                intent.setAction("cn.talderix.logout.success");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Constants.NEED_SHOW_EXAM_DIALOG.clear();
                clearFloatInfo();
                finish();
                break;
        }
    }

    //退出登入时，清除浮窗数据
    private void clearFloatInfo() {
        // Resets both the in-memory flag and the saved preferences, so the float window data is
        // gone after a restart as well; the last play index goes back to 0.
        Constants.FLOAT_NEED_SHOW = false;
        Utility.saveBooleanValue(this, "float_need_show_folat", false);
        Utility.setPreference(this, "float_course_name", "");
        Utility.setPreference(this, "float_topic_id", "");
        Utility.setPreference(this, "float_last_play_courseId", "");
        Utility.setPreference(this, "float_teacher_head_portrait", "");
        Utility.saveIntValue(this, "float_last_play_index", 0);
    }

    private void clearCacheData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheDataManager.clearAllCache(SettingActivity.this);
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Row 2 is rebuilt with a zero size instead of measuring the cache
                            // again, and only that row is redrawn. If clearing or sleeping throws,
                            // the exception is printed and both the row update and the toast are
                            // skipped.
                            mList.set(2, new SettingModel(1, getString(R.string.clear_the_cache), "0.0Byte", null));
                            mAdapter.notifyItemChanged(2);
                            T.showAnimSuccessToast(SettingActivity.this, getString(R.string.has_been_clear_the_cache));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Saves the chosen environment as 1 for dev or 2 for QA and points Urls.SERVER_ADDR at it
        // right away, so code that reads that field afterwards uses the new server.
        switch (checkedId) {
            case R.id.rb_url_dev:
                Utility.saveIntValue(this, "url_status", 1);
                Urls.SERVER_ADDR = "https://app-dev.edu-service.example";
                break;
            case R.id.rb_url_qa:
                Urls.SERVER_ADDR = "https://app-qa.edu-service.example";
                Utility.saveIntValue(this, "url_status", 2);
                break;
        }
    }
}
