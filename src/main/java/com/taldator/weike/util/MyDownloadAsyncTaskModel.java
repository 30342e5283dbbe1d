/*
 * Downloads mUrl into mFile on a background thread and reports to the listener on the main thread.
 * Progress from doInBackground travels through publishProgress to onProgressUpdate, and the
 * returned status code reaches onPostExecute, which picks success only for HTTP 200. The task
 * handles exactly one file, so progress always reports file 0 of 1 and success reports 1 done, 0
 * failed.
 */
package com.taldator.weike.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 把一个网络文件下载到指定的本地文件, 通过 DownloadListener 在主线程回调进度与结果。
 */
public class MyDownloadAsyncTaskModel extends AsyncTask<List<String>, Integer, Integer> {

    public interface DownloadListener {
        /** index: 当前文件序号, countIndex: 文件总数, i: 当前文件进度百分比 */
        void onHandleProgress(int index, int countIndex, int i);

        void onHandleSuccess(int successSize, int errorSize, File smFile);

        /** statusCode: HTTP 状态码, 网络异常时为 -1 */
        void onHandleFailure(int statusCode, File file);
    }

    private final String mUrl;
    private final File mFile;
    private final DownloadListener mListener;

    public MyDownloadAsyncTaskModel(Context context, String url, File file, DownloadListener listener) {
        mUrl = url;
        mFile = file;
        mListener = listener;
    }

    /** 返回 HTTP 状态码, 网络异常为 -1 */
    @Override
    protected Integer doInBackground(List<String>... lists) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            int code = conn.getResponseCode();
            // A non-200 reply returns before the output stream opens, so mFile is not touched.
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            // getContentLength is -1 when the server sends no length, and then no progress is
            // published.
            long total = conn.getContentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // Multiplying in long before dividing keeps large sizes from overflowing:
                        // 4096 of 16384 bytes gives 25.
                        publishProgress((int) (read * 100 / total));
                    }
                }
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a write failure partway through, becomes -1 and ends in
            // onHandleFailure.
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null) {
            mListener.onHandleProgress(0, 1, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (mListener == null) {
            return;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            mListener.onHandleSuccess(1, 0, mFile);
        } else {
            mListener.onHandleFailure(code, mFile);
        }
    }
}
