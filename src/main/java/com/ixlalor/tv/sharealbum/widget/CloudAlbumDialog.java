/*
 * A borderless popup pinned to the top-right corner that puts focus on its single item, so the
 * remote's OK press lands there; the click passes the view to the optional listener, then closes
 * the popup.
 */
package com.ixlalor.tv.sharealbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.ixlalor.tv.sharealbum.R;

/**
 * The small "new photos" popup shown over other apps; OK on its item tells the listener and
 * closes the popup.
 */
public class CloudAlbumDialog extends Dialog {

    private OnItemClickedListener mItemClickedListener;

    public CloudAlbumDialog(Context context) {
        super(context);
        // The window feature has to be requested before any content is set, so it is done here
        // rather than in onCreate, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_album_dialog_cloud_album);
        Window window = getWindow();
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        View item = findViewById(R.id.cloud_album_dialog_item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener is allowed; the popup still closes.
                if (mItemClickedListener != null) {
                    mItemClickedListener.onItemClicked(v);
                }
                dismiss();
            }
        });
        item.requestFocus();
    }

    public void setItemClickedListener(OnItemClickedListener listener) {
        mItemClickedListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(View view);
    }
}
