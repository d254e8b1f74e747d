/*
 * Shows the album's photos one per page in a horizontal leanback grid, filled from the list held
 * by the ShareAlbumData singleton. Clicking a photo opens it in a zoom dialog. D-pad down opens an
 * options dialog, whose choices come back through onDialogItemClick. D-pad right on the last photo
 * fetches the next page and appends it to both the grid and the shared list. The screensaver
 * option binds to a Messenger service in another package, sends it the file path and handles its
 * reply in MyHandler. Each onResume rechecks the stored token and login, and a local broadcast can
 * also close the screen.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.bean.AlbumDayItem;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.bean.RequestParams;
import com.ixlalor.tv.sharealbum.http.HttpUrlConstants;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;
import com.ixlalor.tv.sharealbum.inter.OnItemViewClickedListener;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;
import com.ixlalor.tv.sharealbum.manager.HttpDataController;
import com.ixlalor.tv.sharealbum.manager.ImageController;
import com.ixlalor.tv.sharealbum.task.GeocoderAsyncTask;
import com.ixlalor.tv.sharealbum.ui.presenter.ImageViewPresenter;
import com.ixlalor.tv.sharealbum.utils.FileUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ShareAlbumData;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;
import com.ixlalor.tv.sharealbum.utils.Util;
import com.ixlalor.tv.sharealbum.widget.ImageOptionDialog;
import com.ixlalor.tv.sharealbum.widget.PhotoView;
import com.ixlalor.tv.sharealbum.widget.PhotoZoomDialog;

/**
 * Implements the options-dialog listener so that the dialog built in onKeyDown reports each chosen
 * option back to this activity.
 */
public class ImageViewActivity extends Activity
        implements ImageOptionDialog.OnDialogItemClickListener {

    private static final String TAG = "ImageViewActivity";
    private HorizontalGridView mHorizontalGridView;
    private ArrayObjectAdapter mArrayObjectAdapter;
    /**
     * Options dialog for the current photo. It is replaced on each D-pad down and dismissed by
     * play, showInfo, the download callbacks and the screensaver reply.
     */
    private ImageOptionDialog mOptionDialog;
    private ImageController mImageController;
    /**
     * Reverse-geocoding task from the most recent info dialog, cancelled in onDestroy.
     */
    private GeocoderAsyncTask mAsyncTask;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ImageView mImageView;
    private PhotoZoomDialog mPhotoZoomDialog;
    /**
     * Null until onServiceConnected and again after a disconnect; while it is null,
     * bindScreenServer binds again instead of sending directly.
     */
    private Messenger mSendMessenger;
    private ServiceConnection mServiceConnection;
    /**
     * Created along with the activity on the main thread, so the handler uses the main looper and
     * replies from the service run on the UI thread.
     */
    private Messenger mReplyMessenger = new Messenger(new MyHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_activity);
        mHorizontalGridView = findViewById(R.id.view_pager);
        ImageViewPresenter imageViewPresenter = new ImageViewPresenter();
        mArrayObjectAdapter = new ArrayObjectAdapter(imageViewPresenter);
        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter();
        itemBridgeAdapter.setAdapter(mArrayObjectAdapter);
        // The presenter, not the grid, owns the click listener; the cast below holds only because
        // ImageViewPresenter creates VH holders.
        imageViewPresenter.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      int position) {
                ImageViewPresenter.VH vh = (ImageViewPresenter.VH) itemViewHolder;
                onScaleItemClick(vh.mImageView);
            }
        });
        mHorizontalGridView.setAdapter(itemBridgeAdapter);
        // The grid adapter is attached first, so the selection made in initData applies to an
        // attached, filled adapter.
        initData();
        mImageController = new ImageController();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause() Position=" +
                mHorizontalGridView.getSelectedPosition());
        // Saves the current index to the shared state, for example 7 if the user paused on the
        // eighth photo.
        ShareAlbumData.getInstance().setPosition(mHorizontalGridView.getSelectedPosition());
        ShareAlbumData.getInstance().setImageViewActivityBack(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");
        // Because this flag is cleared here, it is true only between onPause and onStop.
        ShareAlbumData.getInstance().setImageViewActivityBack(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        // initData registers the receiver on every onCreate, even when it calls finish, so this
        // unregister always has a matching registration.
        mLocalBroadcastManager.unregisterReceiver(mShareAlbumChangeReceiver);
    }


    private void onScaleItemClick(ImageView imageView) {
        mImageView = imageView;
        // The item layout's image must be a PhotoView, or this cast throws.
        mPhotoZoomDialog = new PhotoZoomDialog(this, (PhotoView) imageView,
                R.style.MyThemeNoFrame);
        mPhotoZoomDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With no photos there is nothing to act on, so the key gets default handling.
            if (mArrayObjectAdapter.size() <= 0) {
                return super.onKeyDown(keyCode, event);
            }
            AlbumTvItem albumTvItem = (AlbumTvItem) mArrayObjectAdapter
                    .get(mHorizontalGridView.getSelectedPosition());
            // Only one options dialog exists at a time: any earlier one is dismissed before a new
            // one is built.
            if (mOptionDialog != null) {
                mOptionDialog.dismiss();
                mOptionDialog = null;
            }
            ImageOptionDialog.Builder builder = new ImageOptionDialog.Builder(this).
                    setOnDialogItemClickListener(this)
                    .setCancelable(true);
            // The dialog shows the photo as downloaded when a file with its name already exists in
            // the album directory.
            if (FileUtil.isFileExisted(FileUtil.getShareAlbumDir() + albumTvItem.getFileName())) {
                builder.setDownloaded(true);
            } else {
                builder.setDownloaded(false);
            }

            mOptionDialog = builder.create();
            mOptionDialog.show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            int position = mHorizontalGridView.getSelectedPosition();
            final ShareAlbumData instance = ShareAlbumData.getInstance();
            // The limit comes from the shared list, which is kept the same length as the adapter
            // by the append below.
            int size = instance.getList().size();
            LogUtil.d(TAG, "position " + position + " size " + size);
            // At the last item: load the next page if there is more
            if (position >= size - 1) {
                // A null or final page means there is nothing more to fetch, so the key gets
                // default handling.
                if (instance.getAlbumDayItem() != null &&
                        !instance.getAlbumDayItem().isFinal()) {
                    // The request reuses the category from the shared month info, and passes the
                    // cursor from the latest page so the server continues after it.
                    RequestParams requestParams = new RequestParams.Builder()
                            .setFileMediaType(1)
                            .setCategory(instance.getMonthCountInfo().getCategory())
                            .setPageSize(HttpUrlConstants.PAGE_SIZE)
                            .setlast(instance.getAlbumDayItem().getLast())
                            .create();

                    // The identity check in onSuccess depends on setAlbumDayItem storing a new
                    // object for each page received.
                    final AlbumDayItem requested = instance.getAlbumDayItem();
                    HttpDataController.getInstance().obtainMediaList(requestParams,
                            new NetworkCallBack<AlbumDayItem>() {
                                @Override
                                public void onSuccess(AlbumDayItem data) {
                                    LogUtil.d(TAG, "obtainMediaList " + data.isFinal());
                                    // A second key at the last item asked for the same page: only
                                    // the first answer for this cursor is added.
                                    if (instance.getAlbumDayItem() != requested) {
                                        return;
                                    }
                                    // The adapter insert reads the list size before the list
                                    // grows, so both get the same index. Example: 20 photos plus a
                                    // page of 20 go in at 20, and both then hold 40. Swapping
                                    // these two lines would insert past the end of the adapter.
                                    mArrayObjectAdapter.addAll(instance.getList().size(), data.getInfo());
                                    instance.getList().addAll(data.getInfo());
                                    // The new page becomes the cursor for the next request and
                                    // makes any late answer for the old page fail the check above.
                                    instance.setAlbumDayItem(data);
                                }

                                @Override
                                public void onFailed(int errorCode, String message) {
                                    LogUtil.e(TAG, "obtainMediaList onFailed");
                                }
                            });
                    // The key is consumed while the request is in flight, so the grid does not
                    // move; a failure changes nothing, and pressing again retries.
                    return true;

                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogItemClick(View view, ImageOptionDialog.Option option) {
        // The two rotation options turn the current photo by −90 and +90 degrees.
        switch (option) {
            case PLAY:
                play();
                break;
            case REVERSE_ROTATION:
                rotation(-90);
                break;
            case ROTATION:
                rotation(90);
                break;
            case DOWNLOAD:
                download(view);
                break;
            case SAVER:
                setScreensaver();
                break;
            case INFO:
                showInfo();
                break;
            default:
                break;
        }
    }

    private void play() {
        if (mOptionDialog != null) {
            if (mOptionDialog.isShowing()) {
                mOptionDialog.dismiss();
            }
        }
        // Request code 1 sends the slideshow's final index back to onActivityResult.
        Intent intent = new Intent(this, ImageSlideActivity.class);
        intent.putExtra("position", mHorizontalGridView.getSelectedPosition());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent leaves the selection as it is; a result without the extra selects
        // index 0.
        if (data != null) {
            int position = data.getIntExtra("position", 0);
            LogUtil.d(TAG, "position " + position);
            mHorizontalGridView.setSelectedPosition(position);
        }
    }

    private void rotation(int degrees) {
        // Rotation acts on the view currently bound at the selected position, not on the adapter
        // item.
        View itemView = mHorizontalGridView.getLayoutManager()
                .findViewByPosition(mHorizontalGridView.getSelectedPosition());
        mImageView = itemView.findViewById(R.id.image);
        mImageController.rotation(this, mImageView, degrees);
    }

    private void download(View view) {
        AlbumTvItem albumTvItem = (AlbumTvItem) mArrayObjectAdapter
                .get(mHorizontalGridView.getSelectedPosition());
        // A file already on disk only triggers a toast, and the dialog stays open.
        if (FileUtil.isFileExisted(FileUtil.getShareAlbumDir() + albumTvItem.getFileName())) {
            ToastUtil.show(R.string.toast_image_downloaded);
            return;
        }
        final TextView tv = (TextView) view;
        setTextViewDrawable(tv, R.drawable.image_option_download_anim);
        // Index 1 of the compound drawables is the top one, which is where setTextViewDrawable
        // puts the animation.
        final AnimationDrawable animationDrawable = (AnimationDrawable) tv
                .getCompoundDrawables()[1];
        animationDrawable.start();
        // A false return means the download never started and no callback will arrive, so that
        // case is undone right here. Both callbacks restore the static icon and close the dialog.
        boolean downloaded = mImageController.download(this, albumTvItem,
                new ImageController.OptionCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        animationDrawable.stop();
                        setTextViewDrawable(tv, R.drawable.image_option_download);
                        ToastUtil.show("Download successfully");
                        if (mOptionDialog != null) {
                            if (mOptionDialog.isShowing()) {
                                mOptionDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        animationDrawable.stop();
                        setTextViewDrawable(tv, R.drawable.image_option_download);
                        if (mOptionDialog != null) {
                            if (mOptionDialog.isShowing()) {
                                mOptionDialog.dismiss();
                            }
                        }
                    }
                });
        if (downloaded == false) {
            animationDrawable.stop();
            setTextViewDrawable(tv, R.drawable.image_option_download);
            ToastUtil.show("Download failed");
        }
    }

    private void setTextViewDrawable(TextView tv, int resId) {
        Drawable drawable = getDrawable(resId);
        // setCompoundDrawables draws using the drawable's own bounds, so without this call the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Only on success does the controller's file path go to the screensaver service; on failure
     * the event is logged and the dialog stays open.
     */
    private void setScreensaver() {
        AlbumTvItem albumTvItem = (AlbumTvItem) mArrayObjectAdapter
                .get(mHorizontalGridView.getSelectedPosition());
        mImageController.setScreensaver(this, albumTvItem, new ImageController.OptionCallback() {
            @Override
            public void onSuccess(String filePath) {
                bindScreenServer(filePath);
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "download error");
            }
        });
    }

    /**
     * The path is final so the connection callback can send it once the bind completes.
     */
    private void bindScreenServer(final String path) {
        if (mSendMessenger == null) {
            // Drops any stale connection before binding again, so at most one connection is held
            // and onDestroy has just that one to unbind.
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
                mServiceConnection = null;
            }
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    LogUtil.d(TAG, "onServiceConnected");
                    mSendMessenger = new Messenger(iBinder);
                    sendMessage(path);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    LogUtil.d(TAG, "onServiceDisconnected");
                    mSendMessenger = null;
                }
            };
            // Binding to a service in another package needs an explicit target, so both the
            // package and the class are set.
            Intent intent = new Intent();
            intent.setPackage("com.ixlalor.tv.screensaver");
            intent.setClassName("com.ixlalor.tv.screensaver",
                    "com.ixlalor.tv.screensaver.service.MessengerHandlerService");
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        } else {
            sendMessage(path);
        }
    }

    private void sendMessage(String path) {
        Message message = Message.obtain();
        // The request uses what 1 and carries the path under "image_path". replyTo lets the
        // service answer through MyHandler; a RemoteException is only printed.
        message.what = 1;
        message.replyTo = mReplyMessenger;
        Bundle bundle = new Bundle();
        bundle.putString("image_path", path);
        message.setData(bundle);
        try {
            mSendMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the service's what-1 reply. Code 0 and code 3 are logged as success and failure and
     * close the options dialog. Any other code shows the service's message as a toast and leaves
     * the dialog open.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle data = msg.getData();
                int code = data.getInt("code");
                String message = data.getString("message");
                switch (code) {
                    case 0:
                        LogUtil.d(TAG, "set saver success");
                        if (mOptionDialog != null) {
                            if (mOptionDialog.isShowing()) {
                                mOptionDialog.dismiss();
                            }
                        }
                        break;
                    case 3:
                        LogUtil.d(TAG, "set saver failed");
                        if (mOptionDialog != null) {
                            if (mOptionDialog.isShowing()) {
                                mOptionDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        ToastUtil.show(message);
                        break;
                }
            }
        }
    }

    private void initData() {
        int position = ShareAlbumData.getInstance().getPosition();
        // Copies the shared list into the adapter at index 0; the adapter is empty at this point.
        mArrayObjectAdapter.addAll(0, ShareAlbumData.getInstance().getList());
        LogUtil.d(TAG, "position " + position);
        if (mArrayObjectAdapter.size() <= 0) {
            LogUtil.e(TAG, "has no data");
            // finish does not return from this method, so selection and receiver registration
            // still run.
            finish();
        }
        mHorizontalGridView.setSelectedPosition(position);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION");
        mLocalBroadcastManager.registerReceiver(mShareAlbumChangeReceiver, intentFilter);
    }

    /**
     * The options dialog is dismissed but its reference is kept. The info dialog is separate and
     * is not stored.
     */
    private void showInfo() {
        if (mOptionDialog != null) {
            mOptionDialog.dismiss();
        }
        ImageOptionDialog infoDialog = new ImageOptionDialog.Builder(this)
                .setView(R.layout.image_info_layout)
                .create();
        infoDialog.setCancelable(true);
        AlbumTvItem albumTvItem = (AlbumTvItem) mArrayObjectAdapter
                .get(mHorizontalGridView.getSelectedPosition());

        if (infoDialog.getWindow() != null) {
            View view = infoDialog.getWindow().getDecorView();
            TextView nameView = view.findViewById(R.id.image_info_name);
            TextView sizeView = view.findViewById(R.id.image_info_size);
            TextView addressView = view.findViewById(R.id.image_info_address);
            TextView resView = view.findViewById(R.id.image_info_resolution);
            TextView timeView = view.findViewById(R.id.image_info_time);

            // Only the address is filled asynchronously, from the photo's latitude and longitude;
            // the other fields are set directly from the item.
            mAsyncTask = new GeocoderAsyncTask(addressView);
            mAsyncTask.execute(
                    albumTvItem.getLatitude(),
                    albumTvItem.getLongitude());
            nameView.setText(getString(R.string.image_info_name,
                    albumTvItem.getFileName()));
            sizeView.setText(getString(R.string.image_info_size,
                    Util.fileSizeFormat(this, albumTvItem.getFileSize())));
            resView.setText(getString(R.string.image_info_resolution,
                    albumTvItem.getWidth(), albumTvItem.getHeight()));
            timeView.setText(getString(R.string.image_info_time,
                    Util.dateFormat(albumTvItem.getCreateTime())));
        }
        infoDialog.show();

    }

    /**
     * Registered through LocalBroadcastManager, so it hears only broadcasts sent inside this app's
     * process. The close action ends the viewer.
     */
    private BroadcastReceiver mShareAlbumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the slideshow, so a logout elsewhere
        // closes the viewer.
        checkAccountStatus();
    }

    private void checkAccountStatus() {
        String token = SharedPreferencesUtil.
                getStringPreference(this, "heytap_token");
        AuthorizationManager authorizationManager = new AuthorizationManager();
        // A missing stored token or a failed login check is enough to close the screen.
        if (TextUtils.isEmpty(token) || !authorizationManager.isLogin(this)) {
            finish();
        }
    }
}
