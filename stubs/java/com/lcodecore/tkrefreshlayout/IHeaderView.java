// Stand-in for tkrefreshlayout's IHeaderView: the header that TwinklingRefreshLayout shows above its list.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** Pull progress: 1 or more means letting go now starts the refresh. */
    void onPullingDown(float fraction);

    void startAnim();

    void reset();
}
