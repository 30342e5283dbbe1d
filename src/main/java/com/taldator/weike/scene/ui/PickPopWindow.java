/*
 * Full-width popup with two option buttons, labelled from itemName[0] and itemName[1], and a
 * cancel button. An option click reports 1 or 2 to OnPopClickListener and closes the popup; cancel
 * just closes it. showAtLocation dims the host window to alpha 0.5, and the dismiss listener as
 * well as the click handlers restore it to 1. The context must be an Activity, because
 * backgroundAlpha casts it to reach its window.
 */
package com.taldator.weike.scene.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.taldator.weike.R;

public class PickPopWindow extends PopupWindow {

  private final String[] itemName;
  private Context mContext;
  private View mView;
  private OnPopClickListener mListener;

  /**
   * itemName needs at least two entries, since initView reads indexes 0 and 1.
   */
  public PickPopWindow(@NonNull Context context, String[] itemName) {
    super(context,null,0);
    mContext = context;
    this.itemName = itemName;
    initView(itemName);
  }

  public void setOnClickListener(OnPopClickListener listener) {
    mListener = listener;
  }


  public void initView(String[] itemName) {
    mView = View.inflate(mContext, R.layout.popwindow_pick, null);
    setContentView(mView);
    Button btn_cancel = (Button) mView.findViewById(R.id.btn_pick_cancel);
    Button btn_ok1 = (Button) mView.findViewById(R.id.btn_pick_ok1);
    btn_ok1.setText(itemName[0]);
    Button btn_ok2 = (Button) mView.findViewById(R.id.btn_pick_ok2);
    btn_ok2.setText(itemName[1]);

    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
        backgroundAlpha(mContext, 1f);
      }
    });

    btn_ok1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // With no listener set, an option click does nothing and the popup stays open.
        if (mListener != null) {
          mListener.onClick(1);
          dismiss();
          backgroundAlpha(mContext, 1f);
        }
      }
    });
    btn_ok2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (mListener != null) {
          mListener.onClick(2);
          dismiss();
          backgroundAlpha(mContext, 1f);
        }
      }
    });

    //设置弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    //设置弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    //设置弹出窗体可点击
    this.setFocusable(true);
    this.setTouchable(true);
    //实例化一个透明的ColorDrawable
    ColorDrawable dw = new ColorDrawable(0x00000000);
    //设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
    // Restores full opacity whenever the popup closes, including closings not triggered by the
    // buttons, so the dim does not outlive the popup.
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
        backgroundAlpha(mContext, 1f);
      }
    });
  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
    //背景变灰
    backgroundAlpha(mContext, 0.5f);
  }

  /**
   * Sets the alpha of the activity's whole window (0.5 while shown, 1 afterwards) and adds
   * FLAG_DIM_BEHIND to that window.
   */
  public void backgroundAlpha(Context context, float bgAlpha) {
    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
    lp.alpha = bgAlpha; //0.0-1.0
    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    ((Activity) context).getWindow().setAttributes(lp);
  }

  public interface OnPopClickListener {
    void onClick(int index);
  }
}
