// Stand-in for tkrefreshlayout's IBottomView: the footer that TwinklingRefreshLayout shows while loading more.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();
}
