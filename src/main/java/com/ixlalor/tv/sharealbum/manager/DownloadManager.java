/*
 * Downloads one album file to local storage. Files larger than 4 MiB are split into 2 MiB byte
 * ranges that are fetched concurrently. download() builds the URL from the routed domain and the
 * file id passed through Util.getBase64Encoder. It then queues this object's run() and one
 * DownloadTask per range on a four-thread pool. Each task writes its bytes at its own offset in
 * the shared file and counts down a latch, either on success or once its retries run out. run()
 * waits on that latch and then reports the path, or deletes the file and reports failure.
 */
package com.ixlalor.tv.sharealbum.manager;

import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.utils.FileUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class DownloadManager implements Runnable {
    private static final String TAG = "DownloadManager";
    /**
     * Holds one count per task, and reaching zero releases run(); each download() call creates a
     * new one.
     */
    private CountDownLatch mCountDownLatch;
    //FRAGMENT_SIZE 2M
    private static final int FRAGMENT_SIZE = 2 * 1024 * 1024;
    private static final long LIMIT_SIZE = 2 * FRAGMENT_SIZE;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private String mPath;
    private String mUrl;
    private boolean isFailure;
    private ImageController.OptionCallback mOptionCallback;
    private long mTotal;
    private AlbumTvItem mAlbumTvItem;
    public DownloadManager(ImageController.OptionCallback optionCallback) {
        this.mOptionCallback = optionCallback;
        // Four fixed threads with an unbounded queue, so tasks beyond the free threads wait
        // instead of being rejected; run() holds one thread for the whole download.
        mThreadPoolExecutor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * download image
     */
    public void download(AlbumTvItem item) {
        mAlbumTvItem = item;
        mPath = FileUtil.getShareAlbumDir() + item.getFileName();
        mTotal = item.getFileSize();

        String fileId = Util.getBase64Encoder(item.getFileId());
        mUrl = FileRequestParamManager.getInstance().getDomain() + "/v4/get/" + fileId;

        if (mTotal > LIMIT_SIZE) {
            // Ceiling of mTotal / 2 MiB: for 5,000,000 bytes, 5,000,000 / 2,097,152 leaves a
            // remainder, so count is 2 + 1 = 3.
            int count = mTotal % FRAGMENT_SIZE == 0 ? (int) (mTotal / FRAGMENT_SIZE) : (int) (mTotal / FRAGMENT_SIZE) + 1;

            mCountDownLatch = new CountDownLatch(count);
            // run() is queued ahead of the tasks and blocks on the latch, while the remaining
            // threads start the range requests.
            mThreadPoolExecutor.execute(this);

            for (int i = 0; i < count; i++) {
                long start = (long) i * FRAGMENT_SIZE;
                // Inclusive bounds: range 0 is 0 to 2,097,151, range 1 starts at 2,097,152, and
                // the last end is capped at mTotal.
                long end = Math.min((long) (i + 1) * FRAGMENT_SIZE - 1, mTotal);
                mThreadPoolExecutor.execute(new DownloadTask(true, start, end));
            }
        } else {
            mCountDownLatch = new CountDownLatch(1);
            mThreadPoolExecutor.execute(this);
            // The unsplit task keeps start 0, so it writes from the beginning of the file and
            // sends no Range header.
            mThreadPoolExecutor.execute(new DownloadTask(false));
        }
    }

    @Override
    public void run() {
        try {
            mCountDownLatch.await();
            LogUtil.d(TAG, "download finish result " + isFailure);
            if (mOptionCallback != null) {
                if (!isFailure) {
                    mOptionCallback.onSuccess(mPath);
                } else {
                    // Ranges that did succeed are already on disk, so the partial file is removed
                    // before failure is reported.
                    new File(mPath).delete();
                    mOptionCallback.onFailed();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also reached after an interrupted wait, which reports neither outcome. Once the pool is
        // shut down it rejects further execute() calls, so each instance serves one download.
        mThreadPoolExecutor.shutdown();
    }

    /**
     * download task
     */
    public class DownloadTask implements Runnable {
        private static final String TAG = "DownloadTask";

        private static final int MAX_RETRY = 2;
        private boolean isSplit;
        private int mRetryTimes = 0;
        private OkHttpClient mHttpClient;
        private long mStartSize;
        private long mEndSize;

        DownloadTask(boolean isSplit) {
            this.isSplit = isSplit;
        }

        DownloadTask(boolean isSplit, long startSize, long endSize) {
            this.isSplit = isSplit;
            this.mStartSize = startSize;
            this.mEndSize = endSize;
        }

        @Override
        public void run() {
            try {
                // Opened again on every attempt; "rws" writes content and metadata to storage
                // synchronously, and every callback path closes the file.
                RandomAccessFile randomAccessFile = new RandomAccessFile(mPath, "rws");
                LogUtil.d(TAG, "DownloadTask form " + mStartSize + " to " + mEndSize);
                // Can block this pool thread for up to 5 seconds while no token is available.
                String token = FileRequestParamManager.getInstance().getToken();
                Request.Builder builder = new Request.Builder()
                        .url(mUrl)
                        .addHeader("authorization", token == null ? "" : token)
                        .addHeader("bucket", mAlbumTvItem.getBucket());

                if (isSplit) {
                    builder.addHeader("Range", "[" + mStartSize + "-" + mEndSize + "]");
                }

                // enqueue returns at once and the response is handled on OkHttp's threads, so the
                // pool thread is freed before the transfer ends.
                getClient().newCall(builder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.d(TAG, "onFailed " + mRetryTimes);
                        try {
                            randomAccessFile.close();
                        } catch (IOException ignored) {
                        }
                        retry(DownloadTask.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.d(TAG, "onResponse " + response.isSuccessful());
                        try {
                            if (response.isSuccessful() && response.body() != null) {

                                // Reads the whole body into memory before a single write at the
                                // range start: up to 2 MiB for a fragment, or up to 4 MiB unsplit.
                                byte[] bytes = response.body().bytes();
                                randomAccessFile.seek(mStartSize);
                                randomAccessFile.write(bytes);
                                // Counts down only after the write, so a success report comes
                                // after every task's bytes are in the file.
                                mCountDownLatch.countDown();
                                LogUtil.d(TAG, "download successful");
                            } else {
                                LogUtil.d(TAG, "onFailed " + mRetryTimes);
                                retry(DownloadTask.this);
                            }
                        } finally {
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                        }

                    }
                });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                retry(DownloadTask.this);
            }
        }

        public synchronized void retry(Runnable runnable) {
            // The post-increment compares the old value. With MAX_RETRY 2, the task is re-run
            // after its first and second failures and gives up on the third, so it makes at most
            // three attempts.
            if (mRetryTimes++ < MAX_RETRY) {
                mThreadPoolExecutor.execute(DownloadTask.this);
            } else {
                // mark the failure before releasing the waiting thread
                DownloadManager.this.isFailure = true;
                // CountDownLatch makes writes made before countDown() visible after await()
                // returns, so run() sees this flag without volatile.
                mCountDownLatch.countDown();
            }
        }

        private OkHttpClient getClient() {
            // Built once per task and reused across that task's retries, because retry resubmits
            // the same object; separate tasks do not share a client.
            if (mHttpClient == null) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        LogUtil.d(TAG, "File" + "====Message:" + message);
                    }
                });

                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                mHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(loggingInterceptor)
                        .build();
            }
            return mHttpClient;
        }
    }


}
