/*
 * Base for leanback grid fragments. onCreateView inflates the subclass layout, asks the subclass
 * for its grid view, and then calls init. setAdapter wraps an ObjectAdapter in an
 * ItemBridgeAdapter for that grid. When a BasePresenter is added and a listener is already set,
 * the presenter reports clicks to this fragment, which implements OnItemViewClickedListener. The
 * grid's selected position is saved across recreation in mPosition.
 */
package com.ixlalor.tv.sharealbum.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.sharealbum.inter.OnItemViewClickedListener;

public abstract class BaseFragment<T extends BaseGridView> extends Fragment
        implements OnItemViewClickedListener {

    protected T mGridView;
    protected OnItemViewClickedListener mOnItemViewClickedListener;
    /**
     * -1 means no position was restored. Only onCreate overwrites it, and only from a saved state
     * bundle.
     */
    protected int mPosition = -1;
    private ItemBridgeAdapter mItemBridgeAdapter;

    /**
     * Creates the fragment by reflection, so it needs a public no-argument constructor. If
     * construction fails, it prints the stack trace and returns null.
     */
    public static <T extends BaseFragment> T newInstance(Class<T> fragment, Bundle args) {

        try {
            T fragmentInstance = fragment.newInstance();
            if (args != null) {
                fragmentInstance.setArguments(args);
            }
            return fragmentInstance;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the listener is picked up automatically. Any other host
        // must call setOnItemViewClickedListener itself.
        if (context instanceof OnItemViewClickedListener) {
            setOnItemViewClickedListener((OnItemViewClickedListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If the bundle lacks "position", getInt returns 0, not -1.
            mPosition = savedInstanceState.getInt("position");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // mGridView is set before init runs, so a subclass's init can already use it.
        mGridView = getGridView(view);
        init(view);
        return view;
    }

    protected void init(View view) {
    }

    protected abstract int getLayoutId();

    protected abstract T getGridView(View view);

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // This reads mGridView, so it depends on onCreateView having set it.
            outState.putInt("position", mGridView.getSelectedPosition());
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    protected void setAdapter(ObjectAdapter objectAdapter) {
        // One bridge adapter is kept and reused. Later calls only swap the wrapped ObjectAdapter
        // and set the listener again.
        if (mItemBridgeAdapter == null) {
            mItemBridgeAdapter = new ItemBridgeAdapter();
        }
        mItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {

            @Override
            public void onAddPresenter(Presenter presenter, int type) {
                if (presenter instanceof BasePresenter) {
                    // The check happens when the presenter is added. If the listener is set only
                    // after that, the presenter never gets the fragment as its click target.
                    if (mOnItemViewClickedListener != null) {
                        ((BasePresenter) presenter).setOnItemViewClickedListener(
                                BaseFragment.this);
                    }
                }
            }
        });
        mItemBridgeAdapter.setAdapter(objectAdapter);
        // This must run after onCreateView, because mGridView is null before then.
        mGridView.setAdapter(mItemBridgeAdapter);
    }

}
