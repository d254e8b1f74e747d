/*
 * Shows a bottom-anchored dialog of photo actions and reports which action was clicked. Builder
 * records settings into a DialogParams. create passes these to the constructor, which inflates the
 * layout and either puts a custom view or layout into the main_dialog container or wires the
 * built-in option rows. create then applies the cancelable flag and the click and key listeners. A
 * click on a built-in row is mapped from its view id to an Option and forwarded to the
 * OnDialogItemClickListener.
 */
package com.ixlalor.tv.sharealbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;

public class ImageOptionDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = ImageOptionDialog.class.getSimpleName();

    public ImageOptionDialog(Context context, ImageOptionDialog.DialogParams params) {
        super(context, R.style.ImageOptionDialog);
        this.mContext = context;
        initView(params);
    }

    private OnDialogItemClickListener mOnItemViewClickedListener;
    private Context mContext;

    private void initView(ImageOptionDialog.DialogParams params) {
        View contentView = LayoutInflater.from(mContext).
                inflate(R.layout.image_option_layout, null);
        setContentView(contentView);

        Window window = getWindow();
        if(window != null) window.setWindowAnimations(R.style.dialogWindowAnim);

        // A custom view takes precedence over a layout id. Each Builder.setView overload clears
        // the other one, so normally only one is set.
        if (null != params.mView || params.mViewLayoutResId != 0) {
            ViewGroup mainDialog = contentView.findViewById(R.id.main_dialog);
            mainDialog.removeAllViews();
            if (null != params.mView) {
                mainDialog.addView(params.mView);
            } else {
                // attachToRoot true adds the inflated views straight into mainDialog.
                LayoutInflater.from(mContext).inflate(params.mViewLayoutResId, mainDialog, true);
            }
        } else {
            TextView downloadItem = contentView.findViewById(R.id.image_option_download);
            // The download row's label shows whether the image is already downloaded; the default
            // false shows the download action.
            if (params.isDownloaded) {
                downloadItem.setText(R.string.image_option_downloaded);
            } else {
                downloadItem.setText(R.string.image_option_download);
            }

            // Every direct child of the root gets this listener. Children whose ids match no case
            // in onClick map to null and produce no callback. The custom-view branch above sets no
            // click listeners.
            ViewGroup container = (ViewGroup) contentView;
            for (int i=0; i<container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public enum Option {
        PLAY,
        REVERSE_ROTATION,
        ROTATION,
        SAVER,
        DOWNLOAD,
        INFO
    }

    @Override
    public void onClick(View v) {
        Option option;
        // Switching on R.id values requires them to be compile-time constants.
        switch (v.getId()) {
            case R.id.image_option_play:
                option = Option.PLAY;
                break;
            case R.id.image_option_reverse_rotation:
                option = Option.REVERSE_ROTATION;
                break;
            case R.id.image_option_rotation:
                option = Option.ROTATION;
                break;
            case R.id.image_option_saver:
                option = Option.SAVER;
                break;
            case R.id.image_option_download:
                option = Option.DOWNLOAD;
                break;
            case R.id.image_option_info:
                option = Option.INFO;
                break;
            default:
                option = null;
                break;
        }

        if (mOnItemViewClickedListener != null && option != null) {
            mOnItemViewClickedListener.onDialogItemClick(v, option);
        }
    }

    public interface OnDialogItemClickListener {
        void onDialogItemClick(View view, Option option);
    }

    @Override
    public void show() {
        super.show();
        // getAttributes returns the window's attributes object, which setGravity updates.
        // setAttributes then applies it, so the already-shown dialog sits at the bottom of the
        // screen.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(layoutParams);
    }

    public void setOnItemViewClickedListener(ImageOptionDialog.OnDialogItemClickListener listener) {
        this.mOnItemViewClickedListener = listener;
    }

    public static class Builder{
        /**
         * Single parameter holder that all setters mutate and that create hands to the dialog.
         */
        private final ImageOptionDialog.DialogParams P;
        public Builder(Context context) {
            P = new ImageOptionDialog.DialogParams(context);
        }

        public Context getContext() {
            return P.mContext;
        }

        public ImageOptionDialog.Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public ImageOptionDialog.Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public ImageOptionDialog.Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public ImageOptionDialog.Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public ImageOptionDialog.Builder setIcon(int iconId) {
            // Context.getDrawable(int) needs API level 21 or higher.
            P.mIcon = P.mContext.getDrawable(iconId);
            return this;
        }

        public ImageOptionDialog.Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        public ImageOptionDialog.Builder setOnDialogItemClickListener(OnDialogItemClickListener listener) {
            P.mItemClickListener = listener;
            return this;
        }

        public ImageOptionDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }

        public ImageOptionDialog.Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public ImageOptionDialog.Builder setDownloaded(boolean isDownloaded) {
            P.isDownloaded = isDownloaded;
            return this;
        }

        public ImageOptionDialog.Builder setView(int layoutResId) {
            P.mView = null;
            P.mViewLayoutResId = layoutResId;
            P.mViewSpacingSpecified = false;
            return this;
        }

        public ImageOptionDialog.Builder setView(View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            P.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * Each call builds a new dialog from the current parameters. Listeners are set only when
         * non-null, so unset ones keep the Dialog defaults.
         */
        public ImageOptionDialog create() {
            final ImageOptionDialog dialog = new ImageOptionDialog(P.mContext, P);
            dialog.setCancelable(P.mCancelable);

            // Touch-outside dismissal is turned on only for cancelable dialogs; otherwise the
            // default is left unchanged.
            if(P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            if (P.mItemClickListener != null) {
                dialog.setOnItemViewClickedListener(P.mItemClickListener);
            }

            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }

            return dialog;
        }

        /**
         * Combines create and show, and returns the dialog so the caller can dismiss it later.
         */
        public ImageOptionDialog show() {
            final ImageOptionDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Plain holder for Builder settings. Only the context must be given up front, and every other
     * field keeps its Java default until a setter runs.
     */
    private static class DialogParams {

        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public Drawable mIcon;
        public OnDialogItemClickListener mItemClickListener;
        public boolean mCancelable;
        public DialogInterface.OnKeyListener mOnKeyListener;

        public View mView;
        public int mViewLayoutResId;
        public boolean mViewSpacingSpecified = false;
        public boolean isDownloaded;

        DialogParams(Context context) {
            mContext = context;
        }
    }
}
