/*
 * Shows a list of strings in a popup that sizes itself to its content and that the user can leave
 * with the D-pad. The constructor inflates the layout, attaches an adapter to the ListView and
 * installs the key handler. Callers load items through addData and react to picks through
 * setOnItemClickListener. Because dismiss empties the adapter, addData has to be called again
 * before each showing.
 */
package com.ixlalor.tv.library.account.common.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlalor.tv.library.account.R;

public class SpinnerPopupWindow extends PopupWindow {
    private Context mContext;
    private ListView mListView;

    private SpinnerPopAdapter mAdapter;

    public SpinnerPopupWindow(Context context) {
        this.mContext = context;

        // Inflating with no parent drops the root's layout params, so the width and height are set
        // explicitly just below.
        View view = LayoutInflater.from(context).inflate(R.layout.popuwindow_spinner, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The adapter starts empty and only fills through addData.
        mAdapter = new SpinnerPopAdapter(context, R.layout.popuwindow_spinner_item);

        mListView = view.findViewById(R.id.listView);

        mListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {

                // Pressing up on the first item closes the popup
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mListView.getSelectedItemPosition() == 0 && keycode == KeyEvent.KEYCODE_DPAD_UP) {
                        setFocusable(false);
                        dismiss();
                    }
                }
                // Returning false leaves every key, including the up press that dismissed, to the
                // ListView's own handling, so selection still moves normally.
                return false;
            }
        });

        mListView.setAdapter(mAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Clearing first makes each call replace the list rather than append, so calling it twice with
     * three items leaves three rows, not six.
     */
    public void addData(String[] data) {
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    /**
     * Clearing after the dismissal means a popup that is shown again without a fresh addData call
     * has no rows.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mAdapter.clear();
    }

    private class SpinnerPopAdapter extends ArrayAdapter<String> {
        private int mResourceId;

        public SpinnerPopAdapter(Context context, int resource) {
            super(context, resource);
            this.mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call from the outer window's context, and its title
            // is set from the item at this position.
            View view = LayoutInflater.from(mContext).inflate(mResourceId, null);
            TextView tv_spinner = view.findViewById(R.id.title_spinner);
            tv_spinner.setText(getItem(position));
            return view;
        }
}
}
