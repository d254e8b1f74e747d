package com.ixlalor.tv.library.account.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlalor.tv.library.account.R;

/**
 * Dialog built through Builder that shows either a custom view or the title, message and
 * two-button layout.
 */
public class CustomDialog extends Dialog {
    private static final String TAG = CustomDialog.class.getSimpleName();
    private Context mContext;
    private TextView mPositive;
    private TextView mNegative;

    /**
     * params must not be null; the content is inflated and wired here, in the constructor.
     */
    public CustomDialog(Context context, DialogParams params) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        initView(params);
    }

    private void initView(final DialogParams params) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        setContentView(dialogView);

        // With custom content the title, message and buttons are not set up, so getPositive and
        // getNegative return null.
        if (params.mView != null || params.mViewLayoutResId != 0) {
            ViewGroup mainView = dialogView.findViewById(R.id.main_dialog);
            mainView.removeAllViews();
            // mView takes precedence over mViewLayoutResId; each setView overload also clears the
            // other.
            if (params.mView != null) {
                mainView.addView(params.mView);
            } else {
                View customView = inflater.inflate(params.mViewLayoutResId, null);
                mainView.addView(customView);
            }
        } else {
            TextView title = dialogView.findViewById(R.id.dialog_title);
            TextView message = dialogView.findViewById(R.id.dialog_content);
            if (!TextUtils.isEmpty(params.mTitle)) {
                title.setText(params.mTitle);
            } else {
                ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
                // With no title, the title view gets a fixed height of 100 pixels.
                layoutParams.height = 100;
            }
            if (message != null && !TextUtils.isEmpty(params.mMessage)) {
                message.setText(params.mMessage);
            }

            mPositive = dialogView.findViewById(R.id.positive_button);
            mNegative = dialogView.findViewById(R.id.negative_button);
            // A button is shown only when it has non-empty text. The positive button calls its
            // listener, if one was set, and then dismisses.
            if (mPositive != null && !TextUtils.isEmpty(params.mPositiveButtonText)) {
                mPositive.setText(params.mPositiveButtonText);
                mPositive.setVisibility(View.VISIBLE);
                mPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.mPositiveButtonListener != null) {
                            params.mPositiveButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                        dismiss();
                    }
                });
            }
            if (mNegative != null && !TextUtils.isEmpty(params.mNegativeButtonText)) {
                mNegative.setText(params.mNegativeButtonText);
                mNegative.setVisibility(View.VISIBLE);
                // With a listener, the listener decides whether to dismiss; without one, the click
                // dismisses.
                mNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.mNegativeButtonListener != null) {
                            params.mNegativeButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dismiss();
                        }
                    }
                });
                // Focus starts on the negative button, so confirming right after opening triggers
                // it rather than the positive one.
                mNegative.requestFocus();
            }
        }
    }

    public TextView getPositive() {
        return mPositive;
    }

    public TextView getNegative() {
        return mNegative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // Applied on every show: the window is 800 pixels wide with the height wrapping its
        // content, centred on screen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = 800;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(attributes);
    }

    /**
     * Holds the Builder's settings. The dialog keeps a reference, and the click handlers read the
     * listeners from it at click time.
     */
    private static class DialogParams {
        /**
         * Sets whether the dialog is cancelable or not.
         */
        public boolean mCancelable;


        /**
         * Your custom view for the dialog
         * <p/>
         * Set a custom view resource to be the contents of the Dialog. The
         * resource will be inflated, adding all top-level views to the screen.
         * <p/>
         * <strong>Note:</strong> This setting will be ignored if
         * {@link DialogParams#mView} is set.
         */
        public int mViewLayoutResId;

        public final Context mContext;


        /**
         * The text for the negative button
         */
        public CharSequence mNegativeButtonText;

        /**
         * The text for the positive button
         */
        public CharSequence mPositiveButtonText;

        /**
         * The title of the dialog. This will be displayed at the top of the dialog.
         */
        public CharSequence mTitle;

        /**
         * The message of the dialog. If this is specified it will be displayed
         * below the {@link #mTitle}.
         */
        public CharSequence mMessage;

        /**
         * The icon of the dialog.
         */
        public Drawable mIcon;


        /**
         * The on cancel listener for the dialog.
         */
        public OnCancelListener mOnCancelListener;

        /**
         * The on dismiss listener for the dialog.
         */
        public OnDismissListener mOnDismissListener;

        /**
         * The on key listener for the dialog.
         */
        public OnKeyListener mOnKeyListener;

        /**
         * The callback used for the positive button
         */
        public OnClickListener mPositiveButtonListener;


        /**
         * The callback used for the negative button
         */
        public OnClickListener mNegativeButtonListener;

        /**
         * A custom view in which you can place almost anything
         */
        public View mView;

        public boolean mViewSpacingSpecified = false;

        DialogParams(Context context) {
            mContext = context;
        }
    }

    public interface BackListener {
        void onBackPressed();
    }

    BackListener backListener;

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The listener runs before the default back handling, which cancels only a cancelable
        // dialog.
        if (backListener != null) {
            backListener.onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * Collects settings into DialogParams; create builds the dialog, and show also displays it.
     */
    public static class Builder {
        private final DialogParams P;

        public Builder(Context context) {
            P = new DialogParams(context);
        }

        /**
         * @return the {@link Context} this {@link Builder} was created with.
         */
        public Context getContext() {
            return P.mContext;
        }

        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            // Context.getDrawable(int) needs API level 21.
            P.mIcon = P.mContext.getDrawable(iconId);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }


        /**
         * Set a listener to be invoked when positive button of the dialog
         * is pressed.
         *
         * @param textId   The resource id of the text to display in the positive button
         * @param listener The {@link OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when positive button of the dialog
         * is pressed.
         *
         * @param text     The text to display in the positive button
         * @param listener The {@link OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when negative button of the dialog
         * is pressed.
         *
         * @param textId   The resource id of the text to display in the negative button
         * @param listener The {@link OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setNegativeButton(int textId,
                                         final OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when negative button of the dialog
         * is pressed.
         *
         * @param text     The text to display in the negative button
         * @param listener The {@link OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setNegativeButton(CharSequence text,
                                         final OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }


        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }


        /**
         * Sets whether the dialog is cancelable or not.
         */
        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        /**
         * Sets a custom view resource to be the contents of the dialog.
         *
         * @param layoutResId resource identifier of a layout file that
         *                    defines the contents of the dialog
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setView(int layoutResId) {
            // Last setView call wins; setting a layout id clears any view set earlier.
            P.mView = null;
            P.mViewLayoutResId = layoutResId;
            P.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * Sets a custom view to be the contents of the dialog.
         *
         * @param view the view to use as the contents of the dialog
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setView(View view) {
            // Setting a view clears any layout id set earlier.
            P.mView = view;
            P.mViewLayoutResId = 0;
            P.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this builder. It does not
         * {@link CustomDialog#show()} the dialog. This allows the user to do any extra processing
         * before displaying the dialog. Use {@link #show()} if you don't have any other processing
         * to do and want this to be created and displayed.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(P.mContext, P);

            dialog.setCancelable(P.mCancelable);
            // A cancelable dialog also cancels on a touch outside it.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Null listeners here clear any that were set before.
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);

            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            return dialog;
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this builder and
         * {@link CustomDialog#show()}'s the dialog.
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

}
