package com.cyrorel.page.view;

import com.cyrorel.BillingFunction;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动框的菜单：第1项为用户中心，第2-4项打开网页（cyrorel_float_urlN）；
 * 第4项与隐藏项按版本显示（BillingFunction.needFloatButton4 / needFloatHide）
 */
public class FloatData {
    public final List<Item> items = new ArrayList<Item>();
    public final boolean showHide;

    public static class Item {
        public final int textId;
        public final int urlId;
        public final int iconId;

        Item(int index) {
            textId = ResUtil.getStringId("cyrorel_float_text" + index);
            // Item 1 opens the user centre, so it has no URL and urlId is 0.
            urlId = index == 1 ? 0 : ResUtil.getStringId("cyrorel_float_url" + index);
            iconId = ResUtil.getDrawableId("cyrorel_float_icon" + index);
        }
    }

    public FloatData() {
        // Item 4 is added only when needFloatButton4 is true. Indices start at 1 to match the
        // resource names, e.g. cyrorel_float_text1.
        int count = BillingFunction.needFloatButton4() ? 4 : 3;
        for (int i = 1; i <= count; i++) {
            items.add(new Item(i));
        }
        showHide = BillingFunction.needFloatHide();
    }
}
