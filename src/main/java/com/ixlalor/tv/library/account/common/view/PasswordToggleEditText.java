/*
 * Combines a password field and a toggle button, both inflated from password_toggle, inside one
 * frame layout. The field starts masked. Clicking the toggle swaps the field between masked and
 * plain display and changes the icon to match, while a text watcher hides the toggle whenever the
 * field is empty. Editor actions go first to the caller's listener, and the toggle stops being
 * focusable on a Next action and becomes focusable again when the field regains focus.
 */
package com.ixlalor.tv.library.account.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.widget.autoview.AutoEditText;
import com.ixlalor.tv.library.account.widget.autoview.AutoFrameLayout;

public class PasswordToggleEditText extends AutoFrameLayout implements
        View.OnClickListener {
    private ImageButton mToggleView;
    private AutoEditText mEditText;
    private static final String TAG = PasswordToggleEditText.class
            .getSimpleName();
    private TextView.OnEditorActionListener mOnEditorActionListener;

    /**
     * Visibility changes only when the text changes, so before the first edit the toggle keeps
     * whatever visibility the layout gives it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                mToggleView.setVisibility(View.GONE);
            } else {
                mToggleView.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * The other two constructors chain here, so initView runs once for each instance.
     */
    public PasswordToggleEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PasswordToggleEditText(Context context) {
        this(context, null);
    }

    public PasswordToggleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.password_toggle, this);

        mEditText = findViewById(R.id.password_msg);
        mEditText.setTypeface(Typeface.DEFAULT);
        // This is a new instance rather than the shared one; onClick tests with instanceof, so it
        // recognises either kind.
        mEditText.setTransformationMethod(new PasswordTransformationMethod());
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A caller listener that returns true consumes the action, and the Next handling
                // below is skipped.
                if (mOnEditorActionListener != null
                        && mOnEditorActionListener.onEditorAction(v, actionId,
                        event)) {
                    return true;
                }
                switch (actionId) {
                // The toggle stops being focusable, so focus moves past it; it becomes focusable
                // again when the field regains focus.
                case EditorInfo.IME_ACTION_NEXT:
                    Logger.d(TAG, "onEditorAction: action_next");
                    //如果actionId是EditorInfo.IME_ACTION_NEXT，将setFocusable设置为false
                    mToggleView.setFocusable(false);
                    break;
                }
                // Returning false leaves the action to the field's default handling.
                return false;
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    //在EditText获取焦点后setFocusable设置为true
                    mToggleView.setFocusable(true);
                }
            }
        });

        // The flags are OR-ed together: no full-screen extract editing UI, and Done as the
        // keyboard action.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        // The watcher and click handler use mToggleView, so it must be assigned before any text
        // change reaches the watcher.
        mToggleView = findViewById(R.id.toggle_view);
        mEditText.addTextChangedListener(mTextWatcher);
        mToggleView.setOnClickListener(this);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    @Override
    public void onClick(View v) {
        // The id check keeps any other view from swapping the display. Plain display switches to
        // masked and masked to plain; any other transformation method leaves both the field and
        // the icon unchanged.
        if (v.getId() == R.id.toggle_view) {
            // 当前为明文显示时切换为密文，当前为密文时切换为明文
            if (mEditText.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                mEditText
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                mToggleView.setImageResource(R.drawable.eye_invisible_selector);
            } else if (mEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                mEditText
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                mToggleView.setImageResource(R.drawable.eye_visible_selector);
            }
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.mOnEditorActionListener = l;
    }

    /**
     * Extra watchers are added to the inner field next to the toggle's own watcher, and null is
     * ignored.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (textWatcher != null) {
            mEditText.addTextChangedListener(textWatcher);
        }
    }

    public void setHint(String hint){
        mEditText.setHint(hint);
    }

}
