/*
 * A one-line text view used as a refresh layout's footer; getView hands back the view itself, and
 * every constructor ends in init, which sets the text and a fixed centred, grey, padded style.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.taldator.weike.R;

/**
 * Load-more footer for TwinklingRefreshLayout: one line of text, "正在加载…" unless given.
 */
public class TextFooterView extends TextView implements IBottomView {

    public TextFooterView(Context context) {
        this(context, context.getString(R.string.ui_footer_loading));
    }

    public TextFooterView(Context context, String text) {
        super(context);
        init(text);
    }

    public TextFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML, the view gets no text argument, so it takes the default loading
        // string.
        init(context.getString(R.string.ui_footer_loading));
    }

    private void init(String text) {
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setTextSize(13);
        // 12 dp converted to pixels: at density 2.0 this gives 24 px above and below the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    @Override
    public View getView() {
        return this;
    }
}
