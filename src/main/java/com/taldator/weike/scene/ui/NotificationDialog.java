/*
 * Asks the user to turn on notifications in a dialog with close and open buttons. show builds the
 * AlertDialog once and reuses it, then, after showing it, replaces its content with the custom
 * layout and wires both buttons to onClick. Each button logs an event through MobUtil; open also
 * goes to the notification settings, and both then dismiss the dialog.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.taldator.weike.R;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.plugin.permission.NotificationUtil;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.MobUtil;

public class NotificationDialog implements View.OnClickListener {

  private Context mContext;
  private AlertDialog mDialog;

  public NotificationDialog(Context context) {
    mContext = context;
  }

  public void show() {
    // With a null context show does nothing, so isShowing stays false.
    if (mContext != null) {
      if (mDialog == null) {
        mDialog = new AlertDialog.Builder(mContext).create();
      }
      mDialog.show();
      // The window content is set after show on every call, so each reshow inflates the layout
      // again and reattaches both listeners.
      mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      Window window = mDialog.getWindow();
      window.setContentView(R.layout.dialog_notification);
      window.findViewById(R.id.dialog_notification_close).setOnClickListener(this);
      window.findViewById(R.id.dialog_notification_open).setOnClickListener(this);
    }
  }


  public boolean isShowing() {
    return mDialog != null && mDialog.isShowing();
  }

  @Override public void onClick(@NonNull View view) {
    int id = view.getId();
    switch (id) {
      case R.id.dialog_notification_close:
        MobUtil.onEvent(mContext, "closeNoticeclick");
        dismiss();
        break;
      case R.id.dialog_notification_open:
        MobUtil.onEvent(mContext, "openingNoticeclick");
        NotificationUtil.goToNotificationSetting(mContext);
        dismiss();
        break;
    }
  }

  private void openWebView(String urlH5Protocol) {
    Intent intent = new Intent();
    intent.setClass(mContext, WebviewActivity.class);
    intent.putExtra("url", Urls.SERVER_H5 + urlH5Protocol);
    mContext.startActivity(intent);
  }

  public void dismiss() {
    if (mDialog != null) {
      mDialog.dismiss();
    }
  }
}
