/*
 * Base for settings-style screens that share one layout: a white title bar with a back arrow, a
 * RecyclerView and an action button. Subclasses supply the title, the button placement and the
 * click handling through three abstract methods. initView wires the views and places the button
 * bar, and initData then sets the title and the back arrow.
 */
package com.taldator.weike.scene.personalcenter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.util.Utility;

public abstract class SetBaseActivity extends BaseActivity {

    private RelativeLayout rl_title;
    private TextView tv_title;
    private ImageView iv_back;
    private RelativeLayout relativeLayout;
    public Button button;
    public RecyclerView recyclerView;
    /**
     * ACTION_BOTTOM pins the button bar to the bottom of the parent. Any other mode, such as
     * ACTION_FELLOW, places it 40 dp below the list.
     */
    public static final int ACTION_BOTTOM = 0;
    public static final int ACTION_FELLOW = 1;

    @Override
    public int getRootViewId() {
        return R.layout.activity_set_base;
    }

    @Override
    public void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.base_set_title);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        iv_back = (ImageView) findViewById(R.id.title_iv_left);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_action);
        button = (Button) findViewById(R.id.btn_action);
        // Button taps go only to the subclass's onActionClick.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });

        rl_title.setBackgroundColor(Color.parseColor("#ffffff"));

        // The existing layout params are modified and then set back, so the new rule is applied to
        // the bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        if(getActionButtonMode() == ACTION_BOTTOM){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.recyclerView);
            layoutParams.setMargins(0, Utility.dp2px(this,40),0,0);
        }

        relativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        tv_title.setText(getTitleText());
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called once in initView, so the placement is fixed for the screen's lifetime.
     */
    public abstract int getActionButtonMode();

    public abstract String getTitleText();

    public abstract void onActionClick();
}
