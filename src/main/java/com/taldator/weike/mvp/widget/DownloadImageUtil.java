/*
 * Keeps one image file, startup_ad.img, in the app's files directory. downloadBitmap2Cache fetches
 * a URL on a new thread into a ".tmp" sibling and renames it over that file. getBitmapFromCache
 * decodes the file. The download writes to the cached file only after it is complete, so a read in
 * between sees the old image or none.
 */
package com.taldator.weike.mvp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动页广告图: 后台下载到应用 files 目录下的固定文件, 下次启动时从该文件读取。
 */
public class DownloadImageUtil {

    private static final String FILE_NAME = "startup_ad.img";

    private final File mFile;

    public DownloadImageUtil(Context context) {
        mFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    /** 在后台线程下载 url, 完整下载后替换缓存文件; 失败时保留原缓存 */
    public void downloadBitmap2Cache(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(mFile.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status but 200 ends the download before a temp file exists and keeps the
                    // old cache; the finally block still disconnects.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    // The try closes both streams before the rename below, so every byte is
                    // written out first.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // When the rename fails, the temp file is dropped and the old cache stays.
                    if (!tmp.renameTo(mFile)) {
                        tmp.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure partway through the copy leaves a partial temp file, which is
                    // deleted here.
                    tmp.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** 缓存的图片, 没有或无法解码时为 null */
    public Bitmap getBitmapFromCache() {
        return mFile.exists() ? BitmapFactory.decodeFile(mFile.getPath()) : null;
    }
}
