/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An {@link ObjectAdapter} over a list.
 */
public class ArrayObjectAdapter extends ObjectAdapter {
    private final List<Object> mItems = new ArrayList<>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void addAll(int index, Collection items) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        mItems.addAll(index, items);
        notifyItemRangeInserted(index, count);
    }

    public void clear() {
        int count = mItems.size();
        if (count == 0) {
            return;
        }
        mItems.clear();
        notifyChanged();
    }
}
