/*
 * Shows a bottom share menu whose grid lays every target out in one row, binding each map's "img"
 * and "text" values to the item's icon and label. A tap forwards only the grid position to the
 * registered listener, which must map it back to its own list, and cancel dismisses the popup.
 * Opening dims the owning Activity to half opacity, and the dismiss listener restores it.
 */
package com.taldator.weike.scene.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.taldator.weike.R;

import java.util.List;
import java.util.Map;

/**
 * Bottom share menu: one row of targets, each a map with an "img" drawable id and a "text" label.
 * A tap reports the target's position; the popup dims its Activity while open.
 */
public class SharePopWindow extends PopupWindow {

    private final Activity mActivity;
    private OnItemClickListener mListener;

    public SharePopWindow(Activity activity, List<Map<String, Object>> dataList) {
        super(View.inflate(activity, R.layout.ui_popwindow_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        View view = getContentView();
        GridView grid = (GridView) view.findViewById(R.id.ui_share_grid);
        // One column per target puts all targets in a single row, and the max keeps at least one
        // column for an empty list; for example, 0 targets still give 1 column.
        grid.setNumColumns(Math.max(1, dataList.size()));
        grid.setAdapter(new SimpleAdapter(activity, dataList, R.layout.ui_item_share,
                new String[]{"img", "text"}, new int[]{R.id.ui_share_item_img, R.id.ui_share_item_text}));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps made before a listener is set are ignored rather than failing.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        view.findViewById(R.id.ui_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dimming happens before showing so the popup appears over the already darkened window.
        backgroundAlpha(0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
