/*
 * Formats an address from two doubles on a background thread and writes it into a TextView on the
 * UI thread. The view is held through a WeakReference, so a pending task does not keep it alive.
 */
package com.ixlalor.tv.sharealbum.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.utils.Util;

import java.lang.ref.WeakReference;

public class GeocoderAsyncTask extends AsyncTask<Double, Void, String> {
    private WeakReference<TextView> mTextView;

    public GeocoderAsyncTask(TextView textView) {
        mTextView = new WeakReference<>(textView);
    }

    @Override
    protected String doInBackground(Double... params) {
        // Needs exactly two values and a live view, because the view's Context is what the
        // formatter uses; otherwise the result is null.
        if (params.length == 2 && mTextView != null
                && mTextView.get() != null) {
            return Util.addressFormat(mTextView.get().getContext(), params[0], params[1]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        // Skips a null or empty result, so the view keeps its previous text.
        if (mTextView != null && !TextUtils.isEmpty(address) && mTextView != null
                && mTextView.get() != null) {
            TextView tv = mTextView.get();
            tv.setText(tv.getContext().getString(R.string.image_info_address, address));
        }
    }
}
