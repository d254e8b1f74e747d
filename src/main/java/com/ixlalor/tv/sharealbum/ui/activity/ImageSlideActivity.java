/*
 * Full-screen slideshow over the shared album list, starting at the index passed in the launch
 * intent. onStart shows that image and schedules a self-repeating Handler message that advances
 * the ImageSwitcher every 5 seconds. Tapping the switcher pauses or resumes that loop, and onStop
 * cancels it. The activity closes itself when the list is empty, when the stored login check fails
 * on resume, or when the local close broadcast arrives. On back, it returns the current index to
 * its caller.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;
import com.ixlalor.tv.sharealbum.utils.GlideUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ShareAlbumData;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

import java.util.List;

public class ImageSlideActivity extends Activity {

    private static final String TAG = "ImageSlideActivity";

    private static final int CLOCK_MESSAGE = 1;

    private ImageSwitcher mImageSwitcher;

    private ImageView mSlideStop;

    private int mPosition;

    private int mSize;

    private boolean isPlaying;

    private LocalBroadcastManager mLocalBroadcastManager;

    // Shows the next image every 5 seconds, wrapping around at the end of the list.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPosition++;
            if (mPosition >= mSize) {
                mPosition = 0;
            }
            List<AlbumTvItem> imgList = ShareAlbumData
                    .getInstance()
                    .getList();
            AlbumTvItem imgMedium = imgList.get(mPosition);
            // Loads into the switcher's hidden view, so the following showNext animates the new
            // image in.
            GlideUtil.setImage(ImageSlideActivity.this, imgMedium, R.drawable.ic_main_background,
                    ((ImageView) mImageSwitcher.getNextView()), Util.getMinSide(imgMedium.getWidth(), imgMedium.getHeight()));
            mImageSwitcher.showNext();
            // Each tick schedules the next one, so a single pending message drives the whole loop.
            // Removing CLOCK_MESSAGE is enough to stop it.
            mHandler.sendEmptyMessageDelayed(CLOCK_MESSAGE, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_slide_layout);
        // Keeps the TV screen awake during the slideshow. The flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mImageSwitcher = findViewById(R.id.switch_widget);
        mSlideStop = findViewById(R.id.slide_stop);
        mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.image_in));
        mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.image_out));
        // The ImageSwitcher calls this factory for the two views it alternates between. Black
        // background with FIT_CENTER letterboxes images whose aspect ratio differs from the
        // screen.
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(ImageSlideActivity.this);
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        // The size is read once here, and the handler wraps on it. If the list changes later, the
        // wrap point does not follow.
        mSize = ShareAlbumData
                .getInstance()
                .getList().size();
        Intent intent = getIntent();
        mPosition = intent
                .getIntExtra("position", 0);
        LogUtil.d(TAG, "position " + mPosition);
        // Pausing cancels the pending tick and animates in the stop indicator. Resuming does not
        // advance immediately; the next image appears 5 seconds later.
        mImageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    isPlaying = false;
                    mHandler.removeMessages(CLOCK_MESSAGE);
                    Animation animation = AnimationUtils.loadAnimation(ImageSlideActivity.this, R.anim.image_slide);
                    mSlideStop.startAnimation(animation);
                    mSlideStop.setVisibility(View.VISIBLE);
                } else {
                    isPlaying = true;
                    mHandler.sendEmptyMessageDelayed(CLOCK_MESSAGE, 5000);
                    mSlideStop.setVisibility(View.GONE);
                }
            }
        });
        // The receiver is registered here and unregistered in onDestroy, so it is live for the
        // activity's whole lifetime, including while stopped.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION");
        mLocalBroadcastManager.registerReceiver(mShareAlbumChangeReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        int size = ShareAlbumData
                .getInstance()
                .getList()
                .size();
        // finish() only requests closing and does not return. Execution continues, but with size 0
        // the next check is false, so nothing is loaded.
        if (size <= 0) {
            LogUtil.d(TAG, "has no data");
            finish();
        }
        LogUtil.d(TAG, "size " + size + " Position " + mPosition);
        // Guards the index. For example, with size 4 and position 4 nothing is shown and no timer
        // starts.
        if (size > mPosition) {
            List<AlbumTvItem> imgList = ShareAlbumData
                    .getInstance()
                    .getList();
            AlbumTvItem imgMedium = imgList.get(mPosition);
            GlideUtil.setImage(ImageSlideActivity.this, imgMedium, R.drawable.ic_main_background,
                    ((ImageView) mImageSwitcher.getNextView()), Util.getMinSide(imgMedium.getWidth(), imgMedium.getHeight()));
            mImageSwitcher.showNext();
            // Playback restarts every time the activity becomes visible again, because onStop
            // cleared it.
            isPlaying = true;
            mHandler.sendEmptyMessageDelayed(CLOCK_MESSAGE, 5000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAccountStatus();
    }

    /**
     * Runs on every resume. It closes the slideshow if the stored token is empty or the
     * authorization manager reports no login.
     */
    private void checkAccountStatus() {
        String token = SharedPreferencesUtil.getStringPreference(this, "heytap_token");
        AuthorizationManager manager = new AuthorizationManager();
        if (TextUtils.isEmpty(token) || !manager.isLogin(this)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop while hidden, so images do not advance unseen and no message stays queued
        // against a stopped activity.
        isPlaying = false;
        mHandler.removeMessages(CLOCK_MESSAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLocalBroadcastManager.unregisterReceiver(mShareAlbumChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // Reports the index reached under "position" with result code 1. It must be set before
        // super.onBackPressed() finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("position", mPosition);
        setResult(1, intent);
        super.onBackPressed();
    }

    /**
     * Closes the slideshow when the close action is broadcast through LocalBroadcastManager.
     */
    private BroadcastReceiver mShareAlbumChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
