package com.cyrorel.page.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.page.WebViewPage;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

/**
 * 游戏画面上的浮动按钮（用户中心入口）：点按钮展开或收起菜单；
 * 菜单第1项打开用户中心，其余项以WebViewPage打开cyrorel_float_urlN；
 * 隐藏项先询问，确认后浮动框隐藏，直到下次登录成功（BillingService.loginSuccess）
 */
public class FloatView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private FloatData floatData;
    private ImageView button;
    private LinearLayout menu;

    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        button = new ImageView(activity);
        button.setId(ResUtil.getViewId("cyrorel_float_image"));
        button.setImageResource(ResUtil.getDrawableId("cyrorel_float_image"));
        button.setOnClickListener(this);
        addView(button);
        menu = new LinearLayout(activity);
        menu.setVisibility(GONE);
        addView(menu);
        // The view attaches itself to the activity's content here, so constructing one is enough
        // to show it. destory() detaches it.
        activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFloatData(FloatData floatData) {
        this.floatData = floatData;
        menu.removeAllViews();
        // Menu child order is what onClick relies on. Items take indices 0 to size-1, and the hide
        // item, when present, sits at index size.
        for (int i = 0; i < floatData.items.size(); i++) {
            // View ids count from 1, so item 0 gets cyrorel_float_text1.
            addItem("cyrorel_float_text" + (i + 1), floatData.items.get(i).textId, floatData.items.get(i).iconId);
        }
        if (floatData.showHide) {
            addItem("cyrorel_float_text_hide", ResUtil.getStringId("cyrorel_float_text_hide"), ResUtil.getDrawableId("cyrorel_float_icon_hide"));
        }
    }

    private void addItem(String idName, int textId, int iconId) {
        TextView item = new TextView(activity);
        item.setId(ResUtil.getViewId(idName));
        item.setText(textId);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        item.setOnClickListener(this);
        menu.addView(item);
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        // Any menu item click closes the menu before acting.
        menu.setVisibility(GONE);
        int index = menu.indexOfChild(v);
        // Only the hide item can have this index, because it is always appended after every data
        // item.
        if (index == floatData.items.size()) {
            MyAlertDialog dialog = new MyAlertDialog(activity);
            dialog.setMessage(ResUtil.getString("cyrorel_float_alert_hide"));
            dialog.setPositiveButton(ResUtil.getString("cyrorel_float_text_hide"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is saved before the view hides itself.
                    new BillingConfiguration(activity).setFloatHide(true);
                    setVisibility(GONE);
                }
            });
            dialog.setNegativeButton(ResUtil.getString("cyrorel_float_alert_cancel"), null);
            dialog.show();
        } else if (floatData.items.get(index).urlId == 0) {
            BillingActivity.startPage(UserCenterPage.class);
        } else {
            Bundle args = new Bundle();
            args.putString(WebViewPage.TITLE, activity.getString(floatData.items.get(index).textId));
            args.putString(WebViewPage.URL, activity.getString(floatData.items.get(index).urlId));
            BillingActivity.startPage(WebViewPage.class, args);
        }
    }

    /**
     * Does nothing when the view is already detached.
     */
    public void destory() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
