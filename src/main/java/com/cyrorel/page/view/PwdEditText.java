package com.cyrorel.page.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框：输满6位数字后回调整个密码
 */
public class PwdEditText extends EditText {
    private static final int PWD_LENGTH = 6;
    private OnInputFinishListener onInputFinishListener;

    public interface OnInputFinishListener {
        void onInputFinish(String content);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps input at 6 characters, so the sixth digit is the last one accepted.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change that leaves exactly 6 characters. Deleting the last
                // digit and typing it again calls the listener again. Nothing is reported if the
                // listener is set later.
                if (s.length() == PWD_LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }
}
