/*
 * Drives the TV shared-album home screen: a single-row strip of months above a ViewPager of
 * per-month list fragments, kept in step in both directions. ShareAlbumPresenter does the loading
 * and reports back through the view methods; five pane methods each show one of five panes
 * (loading, error, switch guide, share guide, success) and hide the rest. A local broadcast
 * receiver registered in onActivityCreated and removed in onDestroy reacts to switch and update
 * actions by re-requesting the switch status, showing the switch guide or showing the update tip.
 * Data is requested in onStart, and onResume closes the activity when the login check fails.
 */
package com.ixlalor.tv.sharealbum.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.adapter.AlbumPagerAdapter;
import com.ixlalor.tv.sharealbum.bean.DiskSpace;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;
import com.ixlalor.tv.sharealbum.ui.base.BaseFragment;
import com.ixlalor.tv.sharealbum.ui.presenter.MonthPresenter;
import com.ixlalor.tv.sharealbum.ui.presenter.ShareAlbumPresenter;
import com.ixlalor.tv.sharealbum.ui.view.IShareAlbumView;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ShareAlbumData;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ShareAlbumFragment extends BaseFragment<HorizontalGridView> implements IShareAlbumView, View.OnKeyListener {

    /**
     * Bundle key under which showSuccess stores each month's MonthCountInfo as a Serializable
     * argument for its list fragment.
     */
    public static final String TYPE_MONTH = "month";
    /**
     * Set to true when the push broadcast arrives, alongside showing the update tip; being static,
     * the value outlives this fragment instance.
     */
    public static boolean hasUpdate;

    private final String TAG = "ShareAlbumFragment";
    /**
     * The month label that currently has the white selected color; the selection listener turns it
     * back to gray before coloring the next one.
     */
    private TextView mTvCurrentSelected;

    private ImageView mIvUpdate;
    private LinearLayout mLayUpdate;

    private AlbumPagerAdapter mAlbumPagerAdapter;
    //显示fragment视图容器
    private ViewPager mViewPager;
    /**
     * Holds the months in the strip in the same order as mFragments, so an index into one is the
     * index of the matching page in the other.
     */
    private ArrayObjectAdapter mArrayObjectAdapter;

    /**
     * One list fragment per month, rebuilt on each showSuccess and handed to a new pager adapter.
     */
    private List<ShareAlbumListFragment> mFragments = new ArrayList<>();
    //定义监听，监听月份选择改变的回调
    private OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            //设置当前未选中的TextView为灰色
            if(mTvCurrentSelected != null){
                mTvCurrentSelected.setTextColor(getResources().getColor(R.color.share_album_month_color_gray));
            }

            // A null child means nothing is selected, so the old label stays gray and the pager
            // does not move; otherwise the strip position is used directly as the page index.
            if(child != null){
                mTvCurrentSelected = child.itemView.findViewById(R.id.txt_time_name);
                //设置当前选中的TextView为白色
                mTvCurrentSelected.setTextColor(getResources().getColor(R.color.share_album_month_color_white));
                //设置ViewPager跟随横向的HorizontalGridView变化
                mViewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onChildViewHolderSelectedAndPositioned(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            super.onChildViewHolderSelectedAndPositioned(parent, child, position, subposition);

        }
    };

    //定义监听，监听月份fragment选择改变的回调
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        // When the user pages, the strip selection moves to the same index, which fires the
        // selection listener above to recolor labels; its setCurrentItem then targets the page
        // already shown.
        @Override
        public void onPageSelected(final int position) {

            // Set the original selected Item
           mGridView.setSelectedPosition(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected HorizontalGridView getGridView(View root) {
        // The base class keeps this view as mGridView, which serves below as the
        // horizontal month strip.
        return root.findViewById(R.id.hgv_month);
    }

    /**
     * MonthPresenter gets this fragment as its click listener in onActivityCreated. indexOf gives
     * -1 when the clicked item is not in the adapter and the click is dropped; otherwise the
     * fragment at the same index reloads its list.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, int position) {
        //获取 item 位置
        int itemPosition = mArrayObjectAdapter.indexOf(item);

        if (itemPosition == -1) {
            return;
        }
        //获取 要显示的fragment 更新列表
        mFragments.get(itemPosition).update();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_album_activity_home;
    }


    private ShareAlbumPresenter mShareAlbumPresenter;

    private ProgressBar mPbLoading;

    //错误界面
    private RelativeLayout mLayoutError;

    //开关界面
    private LinearLayout mLayoutSwitchGuide;

    //分享界面
    private LinearLayout mLayoutShareGuide;

    private TextView mTvErrorMsg;

    //成功界面
    private FrameLayout mLayoutSuccess;

    protected LocalBroadcastManager mLocalBroadcastManager;


    @Override
    protected void init(View view) {
        super.init(view);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mLayoutError = view.findViewById(R.id.layout_error);
        mLayoutSwitchGuide = view.findViewById(R.id.layout_switch_guide);
        mLayoutShareGuide = view.findViewById(R.id.layout_share_guide);
        mLayoutSuccess = view.findViewById(R.id.layout_success);
        mIvUpdate = view.findViewById(R.id.iv_update);
        mLayUpdate = view.findViewById(R.id.lay_update);
        mTvErrorMsg = view.findViewById(R.id.tv_error_msg);
        mViewPager = view.findViewById(R.id.viewPager);
        // One row with a 30 pixel gap between months makes the grid a horizontal strip.
        mGridView.setNumRows(1);
        mGridView.setHorizontalSpacing(30);

        //设置leanback自身的渐变效果
        mGridView.setFadingLeftEdge(true);
        // The left edge fades over 100 pixels so months scrolled past blend out.
        mGridView.setFadingLeftEdgeLength(100);

        //定义监听，监听月份选择改变的回调
        mGridView.setOnChildViewHolderSelectedListener(mOnChildViewHolderSelectedListener);
        ///定义监听，监听月份fragment选择改变的回调
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        //重新设置viewPager切换页面时的动画速度
        ViewPagerScroller pagerScroller = new ViewPagerScroller(getContext());
        // 800 ms replaces ViewPager's own timing for every page change, because both startScroll
        // overrides below ignore the duration they are given.
        pagerScroller.setScrollDuration(800);
        // Must run after mViewPager is found, since it swaps that pager's internal scroller.
        pagerScroller.initViewPagerScroll(mViewPager);

        // The loading pane stays up until the presenter reports a result through one of the show
        // methods.
        showLoading();
        LogUtil.d(TAG,"init()");
        // The presenter gets this fragment as its IShareAlbumView and reports back through the
        // methods below.
        mShareAlbumPresenter = new ShareAlbumPresenter(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clicks on month items come back to onItemClicked.
        MonthPresenter presenter = new MonthPresenter();
        presenter.setOnItemViewClickedListener(this);
        mArrayObjectAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(mArrayObjectAdapter);
        initData();
    }

    /**
     * Registers the receiver with the app-local broadcast manager for four actions; it stays
     * registered until onDestroy.
     */
    private void initData() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixlalor.filemanager.action.START_UPDATE_ACTION");
        filter.addAction("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION");
        filter.addAction("com.ixlalor.filemanager.action.PUSH_SWITCH_OPEN_ACTION");
        filter.addAction("com.ixlalor.filemanager.action.PUSH");
        mLocalBroadcastManager.registerReceiver(mShareAlbumChangeReceiver, filter);
    }

    /**
     * Update start and switch open both re-request the switch status and hide the update tip;
     * switch close shows the switch guide; a push shows the update tip and sets hasUpdate.
     */
    private BroadcastReceiver mShareAlbumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixlalor.filemanager.action.START_UPDATE_ACTION".equals(intent.getAction())) {
                //去开启接口
                mShareAlbumPresenter.obtainSharedSwitchStatus();

                hideUpdateTip();
            } else if ("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION".equals(intent.getAction())) {
                //入口关闭
                showSwitchGuide();
            } else if ("com.ixlalor.filemanager.action.PUSH_SWITCH_OPEN_ACTION".equals(intent.getAction())) {
                //入口打开
                mShareAlbumPresenter.obtainSharedSwitchStatus();
                hideUpdateTip();
            } else if ("com.ixlalor.filemanager.action.PUSH".equals(intent.getAction())) {
                //接口更新
                showUpdateTip();
                hasUpdate = true;
            }
        }
    };

    /**
     * 监听遥控器按钮
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        boolean enterKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        boolean enterAction = event.getAction() == KeyEvent.ACTION_DOWN;
        // Both DPAD_CENTER and ACTION_DOWN must hold. The listener is attached only by showError,
        // showSwitchGuide and showShareGuide; error and switch guide restart from the request
        // parameters, share guide reloads only the month list. Any center press is consumed, even
        // from a view that matches no case.
        if (enterKey & enterAction) {
            switch (v.getId()) {
                case R.id.layout_error:
                case R.id.layout_switch_guide:
                    showLoading();
                    mShareAlbumPresenter.initFileRequestParamManager();
                    break;
                case R.id.layout_share_guide:
                    showLoading();
                    mShareAlbumPresenter.obtainMonthList();
                    break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Each pane method sets all five panes so only one is visible; a new pane must be handled in
     * all five methods.
     */
    @Override
    public void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.GONE);
        mLayoutSwitchGuide.setVisibility(View.GONE);
        mLayoutShareGuide.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorText) {
        // Listener and focus are set each time the pane is shown, so a center press on it reaches
        // onKey for a retry.
        mLayoutError.setOnKeyListener(this);
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.VISIBLE);
        mLayoutSuccess.setVisibility(View.GONE);
        mLayoutSwitchGuide.setVisibility(View.GONE);
        mLayoutShareGuide.setVisibility(View.GONE);
        mLayoutError.requestFocus();
        mTvErrorMsg.setText(errorText);
    }

    @Override
    public void showSuccess(List<MonthCountInfo> monthList) {
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.VISIBLE);
        mLayoutSwitchGuide.setVisibility(View.GONE);
        mLayoutShareGuide.setVisibility(View.GONE);

        //清空所有的fragment
        mFragments.clear();
        mViewPager.removeAllViewsInLayout();

        mArrayObjectAdapter.clear();
        // Months are inserted in list order, matching the order fragments are added below, which
        // onItemClicked and both selection listeners rely on.
        mArrayObjectAdapter.addAll(0, monthList);

        for (MonthCountInfo monthCountInfo : monthList) {
            //动态的创建多个fragment实例
            ShareAlbumListFragment fragment = new ShareAlbumListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(TYPE_MONTH, monthCountInfo);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }

        if (mFragments != null & mFragments.size() > 0) {
            // Only the first month's fragment is asked to take focus.
            mFragments.get(0).itemRequestFocus(true);
        }

        //获取当前FragmentManager 中所有的Fragment，将全部Fragment移除
        getChildFragmentManager().getFragments().clear();

        // A new adapter is built each time so the pager reads the fresh fragment list.
        mAlbumPagerAdapter = new AlbumPagerAdapter(getChildFragmentManager());
        mAlbumPagerAdapter.setFragments(mFragments);
        mViewPager.setAdapter(mAlbumPagerAdapter);
    }

    @Override
    public boolean isShowingMonths() {
        // Months count as shown whenever the success pane is visible.
        return mLayoutSuccess.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSwitchGuide() {
        mLayoutSwitchGuide.setOnKeyListener(this);
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.GONE);
        mLayoutSwitchGuide.setVisibility(View.VISIBLE);
        mLayoutShareGuide.setVisibility(View.GONE);
        mLayoutSwitchGuide.requestFocus();
    }

    @Override
    public void showShareGuide() {
        mLayoutShareGuide.setOnKeyListener(this);
        mPbLoading.setVisibility(View.GONE);
        mLayoutError.setVisibility(View.GONE);
        mLayoutSuccess.setVisibility(View.GONE);
        mLayoutSwitchGuide.setVisibility(View.GONE);
        mLayoutShareGuide.setVisibility(View.VISIBLE);
        mLayoutShareGuide.requestFocus();
    }

    @Override
    public void showUpdateTip() {
        mLayUpdate.setVisibility(View.VISIBLE);
        // The update icon's background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable animDrawable = (AnimationDrawable) mIvUpdate.getBackground();
        animDrawable.start();
    }

    @Override
    public void hideUpdateTip() {
        // Stops the frame animation started by showUpdateTip before the tip is hidden.
        AnimationDrawable animDrawable = (AnimationDrawable) mIvUpdate.getBackground();
        animDrawable.stop();
        mLayUpdate.setVisibility(View.GONE);
    }

    @Override
    public void showDiskSpace(DiskSpace space) {

        ProgressBar pb_netDisk_storage = getView().findViewById(R.id.pb_netdisk_storage);

        // 显示已使用空间的进度条
        pb_netDisk_storage.setVisibility(View.VISIBLE);

        // Max and progress take the raw totals, so the bar shows the used share; the text below
        // treats these values as MB.
        pb_netDisk_storage.setMax(space.getTotalSpace());
        // The check below uses integer division: 900 used and 100 free gives 9 and the warning
        // style, while 890 used and 110 free gives 8 and the normal style.
        pb_netDisk_storage.setProgress(space.getUsedSpace());
        // 已用空间达到总空间约九成（或已无剩余空间）时显示警告样式
        if (space.getFreeSpace() == 0 || space.getUsedSpace() / space.getFreeSpace() >= 9) {
            pb_netDisk_storage.setProgressDrawable(getContext().getDrawable(R.drawable.share_album_pb_netdisk_storage_warning));
        } else {
            pb_netDisk_storage.setProgressDrawable(getContext().getDrawable(R.drawable.share_album_pb_netdisk_storage));
        }
        TextView tv_netDisk_storage = getView().findViewById(R.id.tv_netdisk_storage);

        // Below 1024 MB the used amount stays in MB; otherwise both values go to GB with one
        // decimal truncated: times 10, integer divide by 1024, then divide by 10.0. Used 512,
        // total 2048 gives "512MB /2.0GB"; used 1536 gives 15360/1024 = 15, so "1.5GB /2.0GB".
        String text = space.getUsedSpace() < 1024 ? space.getUsedSpace() + "MB /" + space.getTotalSpace() * 10 / 1024 / (double) 10 + "GB" :
                space.getUsedSpace() * 10 / 1024 / (double) 10 + "GB /" + space.getTotalSpace() * 10 / 1024 / (double) 10 + "GB";
        tv_netDisk_storage.setText(text);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onStart() {
        // onStart follows onActivityCreated, so the month adapter exists before any result reaches
        // showSuccess.
        super.onStart();
        //当Activity返回时并不需要刷新数据
        if(!ShareAlbumData.getInstance().isImageViewActivityBack()){
            LogUtil.d(TAG,"onStart initFileRequestParamManager()");
            mShareAlbumPresenter.initFileRequestParamManager();
        }

    }

    //返回到首页的时候判断是否是登录状态
    @Override
    public void onResume() {
        super.onResume();
        checkAccountStatus();
    }

    //判断是否是登录状态
    private void checkAccountStatus() {
        // An empty stored token or a failed isLogin check finishes the hosting activity; this runs
        // on every resume.
        String token = SharedPreferencesUtil.getStringPreference(getContext(), "heytap_token");

        AuthorizationManager authorizationManager = new AuthorizationManager();
        if( TextUtils.isEmpty(token) || !authorizationManager.isLogin(getContext())){
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        mLocalBroadcastManager.unregisterReceiver(mShareAlbumChangeReceiver);
    }


    //自定义ViewPager的滚动速度
    private class ViewPagerScroller extends Scroller {

        // 手动控制滚动速度
        private int mDuration = 300; // default duration is 300ms


        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }


        /**
         * Sets the duration both startScroll overloads use.
         */
        public void setScrollDuration(int duration) {
            mDuration = duration;
        }

        public int getmDuration() {
            return mDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form is routed to the five-argument one with mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in by ViewPager is ignored in favor of mDuration, which is how
            // the 800 ms set in init takes effect.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Replaces ViewPager's private mScroller field with this instance; if the field lookup or
         * set throws, the exception is printed and the pager keeps its default scroller and
         * timing.
         */
        public void initViewPagerScroll(ViewPager viewPager) {
            try {
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
