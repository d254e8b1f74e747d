/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Items shown by a grid, all drawn by one {@link Presenter}; observers hear of changes.
 */
public abstract class ObjectAdapter {

    /**
     * Told when the items change.
     */
    public abstract static class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final Presenter mPresenter;
    private final List<DataObserver> mObservers = new ArrayList<>();

    public ObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    public abstract int size();

    public abstract Object get(int position);

    public Presenter getPresenter(Object item) {
        return mPresenter;
    }

    public void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    protected void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onItemRangeInserted(positionStart, itemCount);
        }
    }
}
