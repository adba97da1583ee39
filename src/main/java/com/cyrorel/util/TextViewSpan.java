/*
 * Wraps a string in a SpannableString whose single ClickableSpan covers the whole text, with an
 * optional colour and an optional OnClick listener.
 */
package com.cyrorel.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewSpan {

    private String string;
    private Integer color;
    private OnClick click;

    public TextViewSpan(String string) {
        this.string = string;
    }

    public void setOnClick(OnClick click) {
        this.click = click;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The span reads color and click from this object when it draws or is clicked, so setters
     * called after getSpan still take effect.
     */
    public SpannableString getSpan() {
        ClickableSpan cs = new MyClickableSpan();
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(cs,0,string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so ClickableSpan's default link colour and underline are not
            // applied; with no colour set the paint stays as it is.
            if(color != null) {
                ds.setColor(color);
            }
        }

        @Override
        public void onClick(View widget) {
            if(click != null) {
                click.onTextViewSpanClick();
            }
        }

    }

    public interface OnClick {

        void onTextViewSpanClick();

    }

}
