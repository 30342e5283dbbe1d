// Stand-in for Umeng share's UMImage: an image to share, from a URL or path or a resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;
    private final String mPath;
    private final int mResId;
    private UMImage mThumb;

    public UMImage(Context context, String path) {
        mPath = path;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mPath = null;
        mResId = resId;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }
}
