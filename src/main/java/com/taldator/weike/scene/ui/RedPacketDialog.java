package com.taldator.weike.scene.ui;

import android.content.Context;

import com.taldator.weike.R;

/**
 * Red-packet prompt: the confirm dialog of WkAlertDialog in red-packet colours.
 */
public class RedPacketDialog extends WkAlertDialog {

    public RedPacketDialog(Context context) {
        super(context, R.layout.ui_dialog_redpacket);
    }
}
