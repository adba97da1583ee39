package com.cyrorel.page.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 游戏画面上的浮动按钮（用户中心入口）。
 * 目前只有BillingLogic调用的成员；按钮、拖动与菜单由用户中心（issue 9）完成。
 */
public class FloatView extends FrameLayout {
    private FloatData floatData;

    public FloatView(Activity activity) {
        super(activity);
    }

    public void setFloatData(FloatData floatData) {
        this.floatData = floatData;
    }

    public void destory() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
