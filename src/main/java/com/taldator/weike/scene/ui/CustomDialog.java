package com.taldator.weike.scene.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldator.weike.R;

/**
 * Nickname input dialog. The owner's OnKeyListener decides on Back and Enter; the OK button and
 * the keyboard's done action reach it as an Enter press. The dialog only closes once the owner
 * has enabled Back (setOnBackEnable) or accepted the text (setEnterEnable).
 */
public class CustomDialog extends Dialog {

    private final EditText mEdit;
    private OnKeyListener mKeyListener;
    private boolean mBackEnable;
    private boolean mEnterEnable;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ui_dialog_nickname);
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEdit = (EditText) findViewById(R.id.ui_nickname_edit);
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                pressEnter();
                return true;
            }
        });
        findViewById(R.id.ui_nickname_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressEnter();
            }
        });
    }

    /** Hands a key down and, while still open, a key up of Enter to the owner's listener. */
    private void pressEnter() {
        if (mKeyListener == null) {
            return;
        }
        mKeyListener.onKey(this, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        if (isShowing()) {
            mKeyListener.onKey(this, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        mKeyListener = onKeyListener;
        super.setOnKeyListener(onKeyListener);
    }

    public EditText getEdit() {
        return mEdit;
    }

    public String getEditText() {
        return mEdit.getText().toString();
    }

    public void setOnBackEnable(boolean enable) {
        mBackEnable = enable;
    }

    public void setEnterEnable(boolean enable) {
        mEnterEnable = enable;
    }

    @Override
    public void dismiss() {
        if (mBackEnable || mEnterEnable) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            super.dismiss();
        }
    }
}
