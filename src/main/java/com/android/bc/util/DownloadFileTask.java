/*
 * download resolves the target path, makes the folder and builds the request, reporting failure
 * through the listener before any network call if either step does not work. The call then runs on
 * the HTTP client's threads. On a good response, writeFile streams the body into the file. The URL
 * leaves the shared set whether the call fails or finishes. Every listener call is posted to the
 * main thread and dropped once mIsCanceled is set, which cancelTask does before it cancels the
 * call.
 */
package com.android.bc.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time through the app's HTTP client into a folder, telling the listener
 * on the main thread. Every link being downloaded by any task is remembered, so the same package
 * is not fetched twice at once. A cancelled task tells its listener nothing more.
 */
public class DownloadFileTask {

    private static final String TAG = "DownloadFileTask";

    /**
     * Static and synchronized because all tasks share it and it is changed from the HTTP client's
     * callback threads.
     */
    private static final Set<String> sDownloadingUrls = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Call mCall;
    /**
     * Volatile because cancelTask sets it on the caller's thread while writeFile and the posted
     * runnables read it on other threads.
     */
    private volatile boolean mIsCanceled;

    public interface OnDownloadListener {
        /** path is the full path of the finished file. */
        void onDownloadSuccess(String path);

        /** progress is in percent. */
        void onDownloading(int progress);

        /** path is the full path of the partly written file, if any. */
        void onDownloadFailed(String path);
    }

    public static boolean isUnderDownloading(String url) {
        return sDownloadingUrls.contains(url);
    }

    public void download(final String url, String dir, String fileName, final OnDownloadListener listener) {
        // Reset so that a task cancelled earlier can download again.
        mIsCanceled = false;
        final File file = new File(dir, fileName);
        final String path = file.getAbsolutePath();
        if (!Utility.ensureDirectoryExist(dir)) {
            Log.e(TAG, "(download) --- can't make " + dir);
            notifyFailed(listener, path);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Log.e(TAG, "(download) --- bad url " + url);
            notifyFailed(listener, path);
            return;
        }
        // Added only once the request is valid, so the early failures leave nothing in the set;
        // both callbacks remove it again.
        sDownloadingUrls.add(url);
        mCall = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sDownloadingUrls.remove(url);
                Log.e(TAG, "(onFailure) --- " + e.getMessage());
                notifyFailed(listener, path);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isSuccess = false;
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // A non-success status or a missing body skips writing, and isSuccess stays
                    // false for the failure path.
                    isSuccess = writeFile(body, file, listener);
                }
                // Closing releases the connection even when the body was not read.
                response.close();
                sDownloadingUrls.remove(url);
                if (!isSuccess) {
                    notifyFailed(listener, path);
                    return;
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsCanceled && listener != null) {
                            listener.onDownloadSuccess(path);
                        }
                    }
                });
            }
        });
    }

    /**
     * Progress goes out only when the whole percent changes, and only with a known length.
     */
    private boolean writeFile(ResponseBody body, File file, final OnDownloadListener listener) {
        // contentLength is -1 when unknown, which turns progress off; e.g. 2000 of 8000 bytes
        // written gives 25.
        long total = body.contentLength();
        long written = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked once per buffer, so a cancel stops writing within one read; the partly
                // written file is left on disk.
                if (mIsCanceled) {
                    return false;
                }
                out.write(buffer, 0, count);
                written += count;
                if (total > 0 && listener != null) {
                    // Multiplied before dividing so that integer division keeps the percent; long
                    // arithmetic avoids overflow for large files.
                    final int progress = (int) (written * 100 / total);
                    // Posting only on a change gives one message per whole percent instead of one
                    // per 8 KB buffer.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, because a cancel can come
                                // after the post was queued.
                                if (!mIsCanceled) {
                                    listener.onDownloading(progress);
                                }
                            }
                        });
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "(writeFile) --- " + e.getMessage());
            return false;
        }
    }

    private void notifyFailed(final OnDownloadListener listener, final String path) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsCanceled && listener != null) {
                    listener.onDownloadFailed(path);
                }
            }
        });
    }

    public void cancelTask() {
        // The flag is set first, so callbacks already queued or still running see it and stay
        // silent.
        mIsCanceled = true;
        if (mCall != null) {
            mCall.cancel();
            // Cleared so that a second cancelTask call does nothing more.
            mCall = null;
        }
    }
}
