/*
 * Shows short toasts. The plain one uses the system toast, while both "anim" variants go through
 * one helper that inflates a custom layout, sets the text and shows or hides the icon by a success
 * flag.
 */
package com.luck.custom.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.talderix.weike.R;

/**
 * Toast helpers. The "anim" toasts are centred, fade in, and the success one carries a check mark.
 */
public class T {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showAnimToast(Context context, String text) {
        showCustomToast(context, text, false);
    }

    public static void showAnimSuccessToast(Context context, String text) {
        showCustomToast(context, text, true);
    }

    private static void showCustomToast(Context context, String text, boolean success) {
        View view = View.inflate(context, R.layout.ui_toast, null);
        ((TextView) view.findViewById(R.id.ui_toast_text)).setText(text);
        // Only the success variant keeps the icon; GONE also frees its space in the layout.
        view.findViewById(R.id.ui_toast_icon).setVisibility(success ? View.VISIBLE : View.GONE);
        // The fade starts on the view before the toast is shown, using the platform's fade-in
        // animation.
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Zero offsets place the toast at the exact center of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
