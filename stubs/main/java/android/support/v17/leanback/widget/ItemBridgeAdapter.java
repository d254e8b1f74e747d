/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an {@link ObjectAdapter} in a RecyclerView through its presenters.
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    /**
     * Told of each presenter when it first shows an item.
     */
    public static class AdapterListener {
        /**
         * Leanback's listener is also told when holders are created, bound, unbound, attached and
         * detached. This one hears only of new presenters.
         */
        public void onAddPresenter(Presenter presenter, int type) {
        }
    }

    /**
     * The RecyclerView holder around a presenter's holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter mPresenter;
        final Presenter.ViewHolder mHolder;

        ViewHolder(Presenter presenter, Presenter.ViewHolder holder) {
            super(holder.view);
            mPresenter = presenter;
            mHolder = holder;
        }
    }

    private ObjectAdapter mAdapter;
    private AdapterListener mAdapterListener;
    private final List<Presenter> mPresenters = new ArrayList<>();
    /**
     * Only whole-set changes and inserts reach the RecyclerView here. Leanback's bridge also
     * forwards range changes, removals and moves.
     */
    private final ObjectAdapter.DataObserver mDataObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    };

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mDataObserver);
        }
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = mAdapter.getPresenter(mAdapter.get(position));
        int type = mPresenters.indexOf(presenter);
        if (type < 0) {
            mPresenters.add(presenter);
            type = mPresenters.size() - 1;
            if (mAdapterListener != null) {
                mAdapterListener.onAddPresenter(presenter, type);
            }
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = mPresenters.get(viewType);
        return new ViewHolder(presenter, presenter.onCreateViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mPresenter.onBindViewHolder(holder.mHolder, mAdapter.get(position));
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.mPresenter.onUnbindViewHolder(holder.mHolder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        holder.mPresenter.onViewAttachedToWindow(holder.mHolder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.mPresenter.onViewDetachedFromWindow(holder.mHolder);
    }
}
