/*
 * Shows the About screen: a title, the app version, and rows that open the user agreement, the
 * privacy page or this app's listing in a market app. initView binds the views and registers this
 * activity as the one click listener. initData fills the title and version texts, and onClick
 * routes each tap by view id.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.GetVersionInfo;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private TextView tv_title;
    private TextView tv_version;
    private ImageView iv_agree;
    private ImageView iv_store;
    private RelativeLayout rl_agreement;
    private RelativeLayout rl_privacy;
    private RelativeLayout rl_store;


    @Override
    public int getRootViewId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_about);
        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        tv_version = (TextView) findViewById(R.id.tv_about_version);
        iv_agree = (ImageView) findViewById(R.id.iv_about_agreement_next);
        iv_store = (ImageView) findViewById(R.id.iv_about_gostore_next);

        // The back arrow in the shared title bar is hidden by default in the layout handling, so
        // it is made visible here; its click finishes the activity.
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        iv_agree.setOnClickListener(this);
        iv_store.setOnClickListener(this);

        rl_agreement = (RelativeLayout) findViewById(R.id.rl_agreement);
        rl_privacy = (RelativeLayout) findViewById(R.id.rl_privacy);
        rl_store = (RelativeLayout) findViewById(R.id.rl_store);

        rl_agreement.setOnClickListener(this);
        rl_privacy.setOnClickListener(this);
        rl_store.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Relies on initView having already looked up tv_title and tv_version; before that both
        // fields are null.
        tv_title.setText(R.string.about_weike);
        tv_version.setText(GetVersionInfo.getAppVersion(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.title_iv_left:
                finish();
                break;
            // The arrow icon and its whole row share one case, so tapping either opens the same
            // page.
            case R.id.iv_about_agreement_next:
            case R.id.rl_agreement:
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this,WebviewActivity.class);
                // The page address is the H5 server base from Urls with the page path appended;
                // WebviewActivity receives it through the "url" extra.
                intent.putExtra("url",Urls.SERVER_H5+"/protocol.html");
                startActivity(intent);
                break;
            case R.id.rl_privacy:
                Intent intent1 = new Intent();
                intent1.setClass(AboutActivity.this,WebviewActivity.class);
                intent1.putExtra("url",Urls.SERVER_H5+"/privacy-protocol.html");
                startActivity(intent1);
                break;
            case R.id.iv_about_gostore_next:
            case R.id.rl_store:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent stoIntent = new Intent(Intent.ACTION_VIEW, uri);
                    stoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(stoIntent);
                } catch (Exception e) {
                    // If no installed app handles the market URI, startActivity throws; the catch
                    // turns that into a toast instead of a crash.
                    toast(R.string.not_installed_application_market);
                    e.printStackTrace();
                }

                break;
        }
    }
}
