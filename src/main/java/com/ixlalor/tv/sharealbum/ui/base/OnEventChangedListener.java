package com.ixlalor.tv.sharealbum.ui.base;

/**
 * Callbacks for changes to screening type, operations on selected items, hidden-file display and
 * root sort order, each given as an int.
 */
public interface OnEventChangedListener {
    /**
     * Displays the change of type listener
     *
     * @param screening type of exposure
     */
    void onScreeningChanged(int screening);

    /**
     * Event CallBack
     *
     * @param flag   Identification of the operator
     * @param object Selected items
     */
    void onOperationChanged(int flag, Object object);

    /**
     * Status change listener for hidden files
     *
     * @param flag Hidden file flag
     */
    void onShowHiddenChanged(int flag);

    /**
     * Root directory sort change listener
     *
     * @param sort Root Directory Sort Type
     */
    void onSortChanged(int sort);
}
