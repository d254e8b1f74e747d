/*
 * Shows one month's album items in a horizontal two-row TV grid, fed by ShareAlbumListPresenter,
 * which loads, refreshes and pages the data and answers through the IShareAlbumListView callbacks.
 * onStart asks the presenter for the list unless the user is coming back from the image viewer.
 * Results arrive in refreshView, refreshComplete or loadMoreSuccess, which switch between the
 * loading, error and success layouts. A click copies the presenter's state into the ShareAlbumData
 * singleton before opening ImageViewActivity, and onResume reads it back to restore the list and
 * the focused item. Pull-to-refresh animates a header view and sends a local start-update
 * broadcast, and MyHandler runs refresh completion and focus requests as posted messages.
 */
package com.ixlalor.tv.sharealbum.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.adapter.ShareAlbumListAdapter;
import com.ixlalor.tv.sharealbum.adapter.base.BaseListAdapter;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.ui.activity.ImageViewActivity;
import com.ixlalor.tv.sharealbum.ui.presenter.ShareAlbumListPresenter;
import com.ixlalor.tv.sharealbum.ui.view.IShareAlbumListView;
import com.ixlalor.tv.sharealbum.utils.RecycledPool;
import com.ixlalor.tv.sharealbum.utils.ShareAlbumData;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;
import com.ixlalor.tv.sharealbum.utils.Util;
import com.ixlalor.tv.sharealbum.widget.DividerGridItemDecoration;
import com.ixlalor.tv.sharealbum.widget.TVRecyclerView;
import com.ixlalor.tv.sharealbum.widget.TVRecyclerViewMiddleFocus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareAlbumListFragment extends Fragment implements IShareAlbumListView, TVRecyclerView.OnLoadMoreListener, TVRecyclerView.SwipeRefreshListener, TVRecyclerView.EdgeListener {
    protected View mViewRoot = null;
    private TVRecyclerViewMiddleFocus mRvShareAlbum;
    private ShareAlbumListAdapter mShareAlbumListAdapter;
    private ShareAlbumListPresenter mPresenter;
    private LinearLayout mLayoutSuccess;
    private RelativeLayout mLayoutError;
    private TextView mTvErrorMsg;
    private ProgressBar mPbLoading;
    private ProgressBar mPbLoadingRefresh;
    private RelativeLayout mHeaderRefreshView;

    /**
     * Read from the "month" argument and handed to the presenter; onResume compares the
     * presenter's copy by reference with the one in ShareAlbumData.
     */
    private MonthCountInfo mMonthCountInfo;

    private GridLayoutManager mGridLayoutManager;

    /**
     * Message codes posted to mHandler and dispatched in MyHandler.handleMessage.
     */
    private static final int FIRST_ITEM_FOCUS = 0x1001;
    private static final int REFRESH_COMPLETE = 0x1002;
    private static final int LOADING_MORE = 0x1003;
    private static final int ITEM_REQUEST_FOCUS = 0x1004;

    private Handler mHandler;

    /**
     * With two spans per column in a horizontal grid, items form groups of five: position % 5 == 0
     * fills a whole column as a large tile, and the next four fill two columns of two. For a
     * trailing partial group of 2 or 4, every tail item takes one span so they pair up. Example:
     * 12 items gives headSize 10 and remainder 2, so positions 10 and 11 share one column; without
     * the rule position 10 would take the full column and 11 would sit alone. With 13 items
     * (remainder 3), position 10 still spans 2.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        private int remainder;

        @Override
        public int getSpanSize(int position) {
            // Recomputed from the current item count on every call, so the layout follows items
            // appended by loadMoreSuccess.
            int size = mShareAlbumListAdapter.getItems().size();
            int headSize = (size / 5) * 5;
            remainder = size - headSize;
            // 最后不足一组且余2或4个时 尾部item只占一格
            if ((remainder == 2 || remainder == 4) && (position - headSize >= 0)) {
                return 1;
            }
            return position % 5 == 0 ? 2 : 1;
        }
    };

    private BaseListAdapter.OnItemClickListener mOnItemClickListener = new BaseListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Offline clicks only show a toast and never open the viewer.
            if (!Util.isNetConnected(getContext())) {
                showToast(getContext().getText(R.string.no_internet).toString());
                return;
            }
            // The viewer gets its data through this singleton rather than the Intent; the stored
            // position is later read by itemRequestFocus to refocus the clicked item on return.
            ShareAlbumData shareAlbumData = ShareAlbumData.getInstance();
            shareAlbumData.setAlbumDayItem(mPresenter.getmAlbumDayItem());
            shareAlbumData.setList(mPresenter.getmAlbumTvItemList());
            shareAlbumData.setMonthCountInfo(mPresenter.getmMonthCountInfo());
            shareAlbumData.setPosition(position);

            Intent intent = new Intent(getContext(), ImageViewActivity.class);
            startActivity(intent);
        }
    };

    //是否第一个item获取焦点
    private boolean isFirstItemFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mMonthCountInfo stays null and the presenter is built with null.
        if (bundle != null) {
            mMonthCountInfo = (MonthCountInfo) bundle.getSerializable("month");
        }
        // The presenter exists before any view, so view callbacks must not arrive before initView
        // has set up the widgets.
        mPresenter = new ShareAlbumListPresenter(this, mMonthCountInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is recreated, so initView and the
        // adapter and layout-manager setup run once, while initData runs on every call.
        if (mViewRoot == null) {
            mViewRoot = inflater.inflate(R.layout.share_album_fragment_photo_list, container, false);
            initView(mViewRoot);
        }
        initData();

        return mViewRoot;
    }

    private void initView(View view) {
        mHeaderRefreshView = view.findViewById(R.id.header_refresh_view);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mPbLoadingRefresh = view.findViewById(R.id.pb_loading_refresh);
        mLayoutError = view.findViewById(R.id.layout_error);
        mLayoutSuccess = view.findViewById(R.id.layout_success);
        mTvErrorMsg = view.findViewById(R.id.tv_error_msg);
        mRvShareAlbum = view.findViewById(R.id.rv_share_album);
        mRvShareAlbum.setDrawingCacheEnabled(true);
        // Item views are recycled through a pool shared by RecycledPool.getInstance().
        mRvShareAlbum.setRecycledViewPool(RecycledPool.getInstance().getRecycledViewPool());
        mRvShareAlbum.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRvShareAlbum.setHasFixedSize(true);
        mRvShareAlbum.setLastLineItemHandKey(true, false, true,false);
        //设置监听
        mRvShareAlbum.setOnLoadMoreListener(this);
        // Pull-to-refresh is only wired here when ShareAlbumFragment.hasUpdate is set; otherwise
        // mLocalReceiver attaches it when a push broadcast arrives.
        if (ShareAlbumFragment.hasUpdate) {
            mRvShareAlbum.setSwipeRefreshListener(this);
        }
        mRvShareAlbum.setEdgeListener(this);
        //设置间隔
        mRvShareAlbum.addItemDecoration(new DividerGridItemDecoration(0, 10, 12, 0, 60));

        //设置adapter
        mShareAlbumListAdapter = new ShareAlbumListAdapter();
        mShareAlbumListAdapter.setOnItemClickListener(mOnItemClickListener);
        mRvShareAlbum.setAdapter(mShareAlbumListAdapter);
        //设置layoutManager
        mGridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        mGridLayoutManager.setRecycleChildrenOnDetach(true);
        mGridLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
        mRvShareAlbum.setLayoutManager(mGridLayoutManager);

        // Created before any callback can post FIRST_ITEM_FOCUS, REFRESH_COMPLETE or
        // ITEM_REQUEST_FOCUS.
        mHandler = new MyHandler(this);

        // The fragment starts in the loading state until the presenter reports data or an error.
        showLoading();
    }

    private LocalBroadcastManager mLocalBroadcastManager;

    private void initData() {
        //注册广播 接收图片更新后的刷新
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter localFilter = new IntentFilter();
        // The same action string is checked in mLocalReceiver.onReceive.
        localFilter.addAction("com.ixlalor.filemanager.action.PUSH");
        mLocalBroadcastManager.registerReceiver(mLocalReceiver, localFilter);
    }

    @Override
    public void onLoadMore() {
        mPresenter.onLoadMore();
    }

    @Override
    public void swipeRefresh() {
        mHeaderRefreshView.setVisibility(View.VISIBLE);
        // The header width overshoots and settles over 800 ms; for a start width of 0 it goes 0 →
        // 200 → 120, and refreshComplete later shrinks it back by 120.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderRefreshView.getWidth(), mHeaderRefreshView.getWidth() + 200, mHeaderRefreshView.getWidth() + 120);
        valueAnimator.setDuration(800);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderRefreshView.getLayoutParams();
                layoutParams.width = curValue;
                mHeaderRefreshView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPbLoadingRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The collapse is tied to the end of this animation, not to the arrival of new
                // data.
                mHandler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

        //start update
        Intent intent = new Intent("com.ixlalor.filemanager.action.START_UPDATE_ACTION");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Collapses the header by 120 over 500 ms, hiding the progress bar at the start and the header
     * at the end.
     */
    private void refreshComplete() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderRefreshView.getWidth(), mHeaderRefreshView.getWidth() - 120);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderRefreshView.getLayoutParams();
                layoutParams.width = curValue;
                mHeaderRefreshView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPbLoadingRefresh.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHeaderRefreshView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
        // Runs at once, while the collapse animation is still playing.
        mRvShareAlbum.setSwipeRefreshComplete();
    }

    @Override
    public void itemRequestFocus(boolean isHasFocus) {
        // Set by the presenter; refreshView posts FIRST_ITEM_FOCUS while it is true, and
        // firstItemFocus clears it.
        isFirstItemFocus = isHasFocus;
    }

    /**
     * 接收推送广播 开启下拉刷新
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlalor.filemanager.action.PUSH".equals(action)) {

                mRvShareAlbum.setSwipeRefreshListener(ShareAlbumListFragment.this::swipeRefresh);
            }
        }
    };

    /**
     * 尚未加载数据时重新获取数据
     */
    @Override
    public void update() {
        // Only reloads while the presenter has no day item; once data has been loaded this is a
        // no-op. The error layout's click handler calls it as a retry.
        if (mPresenter != null && mPresenter.getmAlbumDayItem() == null) {
            showLoading();
            mPresenter.obtainMediaList();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }

    @Override
    public void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.GONE);
    }

    @Override
    public void showError(String text) {
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.VISIBLE);
        mLayoutSuccess.setVisibility(View.GONE);
        // Made focusable so a remote D-pad can select the error layout and click it to retry.
        mLayoutError.setFocusable(true);
        //错误界面点击
        mLayoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        mTvErrorMsg.setText(text);
    }

    @Override
    public void refreshView(List<AlbumTvItem> list, Boolean isFinal) {
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.VISIBLE);

        if (mShareAlbumListAdapter == null) {
            mShareAlbumListAdapter = new ShareAlbumListAdapter();
            mShareAlbumListAdapter.setOnItemClickListener(mOnItemClickListener);
            mShareAlbumListAdapter.refreshItems(list);
            mRvShareAlbum.setAdapter(mShareAlbumListAdapter);
        } else {
            mRvShareAlbum.setAdapter(mShareAlbumListAdapter);
            mShareAlbumListAdapter.refreshItems(list);
        }

        // Removing the load-more listener stops further paging requests once the last page is in.
        if (isFinal) {
            mRvShareAlbum.setOnLoadMoreListener(null);
        }

        if (isFirstItemFocus) {
            // Posted rather than run directly so the grid can lay out its children first; if it
            // still has none, firstItemFocus leaves the flag set and a later refreshView tries
            // again.
            mHandler.sendEmptyMessageDelayed(FIRST_ITEM_FOCUS, 0);
        }
    }

    @Override
    public void refreshComplete(List<AlbumTvItem> list, Boolean isFinal) {
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.VISIBLE);

        if (mShareAlbumListAdapter == null) {
            mShareAlbumListAdapter = new ShareAlbumListAdapter();
            mShareAlbumListAdapter.setOnItemClickListener(mOnItemClickListener);
            mShareAlbumListAdapter.refreshItems(list);
            mRvShareAlbum.setAdapter(mShareAlbumListAdapter);
        } else {
            mRvShareAlbum.setAdapter(mShareAlbumListAdapter);
            mShareAlbumListAdapter.refreshItems(list);
        }

        if (isFinal) {
            mRvShareAlbum.setOnLoadMoreListener(null);
        }
    }

    @Override
    public void loadMoreSuccess(List<AlbumTvItem> list, Boolean isFinal) {
        // Appends to the existing items; setLoadMoreComplete resets the grid's loading state so
        // the next edge scroll can page again.
        mShareAlbumListAdapter.addItems(list);
        if (isFinal) {
            mRvShareAlbum.setOnLoadMoreListener(null);
        }

        mRvShareAlbum.setLoadMoreComplete();
    }

    @Override
    public void loadMoreFail() {
        // Only the loading state is reset, so the next scroll to the edge retries the same page.
        mRvShareAlbum.setLoadMoreComplete();
    }

    @Override
    public void onLeft(boolean isAtStartOfRow) {
        // Edge callbacks from the grid: a tip appears when the user presses past the first or the
        // last item.
        if (isAtStartOfRow) {
            showToast(getString(R.string.first_picture_tip));
        }
    }

    @Override
    public void onRight(boolean isAtEndOfRow) {
        if (isAtEndOfRow) {
            showToast(getString(R.string.last_picture_tip));
        }
    }

    /**
     * 让第一个item获取焦点
     */
    private void firstItemFocus() {
        // Focus is only moved once the grid has laid out at least one child.
        if (mRvShareAlbum.getChildCount() > 0) {
            mRvShareAlbum.itemRequestFocus(0);
            isFirstItemFocus = false;
        }
    }

    private void itemRequestFocus() {
        // Uses the position stored by the click listener, which the viewer may have changed before
        // returning.
        mRvShareAlbum.itemRequestFocus(ShareAlbumData.getInstance().getPosition());
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mLayoutSuccess is null until initView runs, so a hint that arrives before the view
        // exists changes nothing.
        if (isVisibleToUser & mLayoutSuccess != null) {
            mLayoutSuccess.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //不是从图片页返回时重新获取数据
        if (!ShareAlbumData.getInstance().isImageViewActivityBack()) {
            mPresenter.obtainMediaList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reference equality holds only when ShareAlbumData holds this fragment's month object,
        // meaning the viewer was opened from this fragment. If the viewer ended on a different day
        // item, for example after paging, the adapter and presenter take the singleton's list.
        if (mPresenter.getmMonthCountInfo() != null & mPresenter.getmMonthCountInfo() == ShareAlbumData.getInstance().getMonthCountInfo()) {
            if (mPresenter.getmAlbumDayItem() != ShareAlbumData.getInstance().getAlbumDayItem()) {
                mShareAlbumListAdapter.refreshItems(ShareAlbumData.getInstance().getList());
                mPresenter.setmAlbumDayItem(ShareAlbumData.getInstance().getAlbumDayItem());
                mPresenter.setmAlbumTvItemList(ShareAlbumData.getInstance().getList());
                if (ShareAlbumData.getInstance().getAlbumDayItem().isFinal()) {
                    mRvShareAlbum.setOnLoadMoreListener(null);
                }
            }
            // Posted so the focus request runs after the adapter update has been applied.
            mHandler.sendEmptyMessageDelayed(ITEM_REQUEST_FOCUS, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData.
        mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
    }

    /**
     * Holds the fragment only through a WeakReference, so pending messages do not keep it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<ShareAlbumListFragment> outerClass;

        MyHandler(ShareAlbumListFragment fragment) {
            outerClass = new WeakReference<ShareAlbumListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareAlbumListFragment fragment = outerClass.get();
            switch (msg.what) {
                case FIRST_ITEM_FOCUS:
                    fragment.firstItemFocus();
                    break;
                case REFRESH_COMPLETE:
                    fragment.refreshComplete();
                    break;
                case ITEM_REQUEST_FOCUS:
                    fragment.itemRequestFocus();
                    break;
            }
        }
    }
}
