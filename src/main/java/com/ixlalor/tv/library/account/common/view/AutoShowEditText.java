/*
 * Offers e-mail suffix suggestions in a drop-down SpinnerPopupWindow while the user types. Every
 * edit ends in afterTextChanged, which looks at where "@" is and how many times it occurs, then
 * fills the popup, refreshes it or dismisses it. Suggestions come from the email_suffix string
 * array: either the first DEFAULT_LEN entries through build, or the entries matching the typed
 * domain through fastSearch. beforeTextChanged sets isEditTextClear, and afterTextChanged reads
 * that flag later in the same edit. Typing makes the popup non-focusable, while an editor action
 * or a released back key makes it focusable again.
 */
package com.ixlalor.tv.library.account.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.widget.autoview.AutoEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoShowEditText extends AutoEditText implements TextWatcher {

    /**
     * Number of suggestions that build produces. It must not exceed the length of the email_suffix
     * array, or build indexes past its end.
     */
    private static final int DEFAULT_LEN = 3;

    // 后缀
    private String[] mEmailSuffixCollection;

    private SpinnerPopupWindow mPopupWindow;

    private boolean isShowPopupWindow = false;

    private String[] mSuffixSearchResults;

    private TextView.OnEditorActionListener mOnEditorActionListener;

    private Context mContext;

    private boolean isEditTextClear;

    private static final String TAG = AutoShowEditText.class.getSimpleName();

    public AutoShowEditText(Context context) {
        super(context);
        init(context);
    }

    public AutoShowEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoShowEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.mContext = context;
        mPopupWindow = new SpinnerPopupWindow(context);
        // Picking a suggestion replaces the whole text with it. setText runs afterTextChanged
        // again before the caret moves to the end and the popup closes.
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                setText(tv.getText());
                // 移动光标到文本框最后
                AutoShowEditText.this.setSelection(tv.getText().length());
                mPopupWindow.dismiss();
            }
        });

        this.addTextChangedListener(this);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            }
        });
        // The real listener is set on the parent class, because the public override below only
        // stores the caller's listener, which this wrapper forwards to. It returns false whatever
        // the stored listener returns, so the default editor action handling still runs.
        super.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mPopupWindow.setFocusable(true);
                if(mOnEditorActionListener != null){
                    mOnEditorActionListener.onEditorAction(v,actionId,event);
                }
                return false;
            }
        });

        mEmailSuffixCollection = mContext.getResources().getStringArray(R.array.email_suffix);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // When the back key is released, the event is passed to the parent and the popup becomes
        // focusable again. The method then returns false whatever the parent reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);
            mPopupWindow.setFocusable(true);
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //标记是否点击了清除edittext
        if (count == 1 && start == 0 && after == 0) {
            // The flag is set only when exactly one character at index 0 is removed and nothing is
            // inserted, as when deleting "a" empties the field. Clearing several characters at
            // once does not set it.
            isEditTextClear = true;
        } else {
            isEditTextClear = false;
        }
        Logger.d(TAG, "beforeTextChanged: text=" + s.toString() + ", startIndex=" + start + ", afterIndex=" + after + ", count=" + count + ", isEditTextClear=" + isEditTextClear);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        this.mOnEditorActionListener = l;
    }

    @Override
    public void afterTextChanged(Editable s) {
        //如果监听到用户的输入文本变更，不做焦点限制
        mPopupWindow.setFocusable(false);
        String text = s.toString();
        Logger.d(TAG, "afterTextChanged: text=" + text + ", isEditTextClear=" + isEditTextClear);
        // An empty field closes the popup only when that single-character deletion emptied it;
        // otherwise the popup is left as it is.
        if (text.isEmpty()) {
            if (this.isEditTextClear) {
                mPopupWindow.dismiss();
            }
            return;
        }

        if (!text.endsWith("@")) {
            // The part after the first "@" is the typed domain: "ab@g" gives suffix "g" and
            // localPart "ab", and "a@b@c" gives suffix "b@c". Text that starts with "@" goes to
            // the else branch instead.
            if (text.contains("@") && !text.startsWith("@")) {
                String suffix = s.toString().substring(text.indexOf("@") + 1, text.length());
                String localPart = text.substring(0, text.indexOf("@"));
                mSuffixSearchResults = fastSearch(mEmailSuffixCollection, suffix, localPart);
                if (mSuffixSearchResults != null && mSuffixSearchResults.length > 0) {
                    mPopupWindow.addData(mSuffixSearchResults);
                    showPopWindow(true);
                } else {
                    mPopupWindow.dismiss();
                }
            } else {
                //在@出现前，若弹出窗已显示则刷新邮箱后缀建议
                if (mPopupWindow.isShowing() && !isEditTextClear) {
                    // Before any "@" is typed, an open popup keeps up with the name by rebuilding
                    // the default suggestions.
                    mPopupWindow.addData(build(text, DEFAULT_LEN));
                }
            }
        } else {
            //如果输入的字符串第一次出现@，则通知SpinnerPopupWindow 显示邮箱后缀
            if (substringCount(text, "@") == 1) {
                // substringCount treats "@" as a regex, and it matches literally. "ab@" counts 1
                // and shows suggestions built from "ab", while "a@b@" counts 2 and closes the
                // popup.
                String[] mails = build(text.substring(0, text.length() - 1), DEFAULT_LEN);
                mPopupWindow.addData(mails);
                showPopWindow(true);
            } else {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * 统计子串在字符串中出现的次数
     *
     * @param text      原始字符串
     * @param substring 要统计的子串（正则表达式）
     * @return 出现次数
     */
    public static int substringCount(String text, String substring) {
        Pattern pattern = Pattern.compile(substring);
        Matcher matcher = pattern.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * 设置是否显示弹出提示窗
     *
     * @param isShow
     */
    public void setShowPopupWindow(boolean isShow) {
        isShowPopupWindow = isShow;
    }

    /**
     * 创建一个提示信息
     *
     * @param text  原始字符串
     * @param index 提示条数
     */
    private String[] build(String text, int index) {
        // Each of the first index entries, in resource order, is appended to text; build("ab", 3)
        // yields "ab" joined to each of the first three entries.
        String[] suffixes = mContext.getResources().getStringArray(R.array.email_suffix);
        String[] hints = new String[index];
        for (int i = 0; i < index; i++) {
            hints[i] = text + suffixes[i];
        }
        return hints;
    }

    /**
     * 显示弹出窗
     *
     * @param show
     */
    public void showPopWindow(boolean show) {
        if (show) {
            if (!mPopupWindow.isShowing()) {
                // The show is posted to the view's message queue, so it runs after the current
                // text-change callback returns. The isShowing check skips it when the popup is
                // already open.
                AutoShowEditText.this.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.showAsDropDown(AutoShowEditText.this);
                    }
                });
            }
        } else {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 快速搜索
     *
     * @param src     原始数据
     * @param target  目标
     * @param prefixs 前缀
     */
    public static String[] fastSearch(String[] src, String target, String prefixs) {
        if (TextUtils.isEmpty(target)) {
            return new String[0];
        }
        // Sorts the caller's array in place, so mEmailSuffixCollection is reordered after the
        // first search; build reloads the resource and is unaffected.
        Arrays.sort(src, sComparator);
        ArrayList<String> list = new ArrayList<>();
        boolean isStart = false;
        // Matching skips the first character of each entry, and the whole entry is then appended
        // to the local part. Because the array is sorted, the loop stops at the first miss after a
        // hit: sorted entries "@ab", "@ac", "@b" with target "a" yield the first two and stop at
        // "@b".
        for (int i = 0; i < src.length; i++) {
            if (src[i].substring(1).startsWith(target)) {
                if (!isStart) {
                    isStart = true;
                }
                list.add(prefixs + src[i]);
            } else if (isStart) {
                break;
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Plain lexicographic order, the same as String's natural ordering.
     */
    static Comparator<String> sComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    };
}
