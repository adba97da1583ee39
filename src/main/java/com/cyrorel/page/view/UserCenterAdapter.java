package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

import java.util.List;

/**
 * 用户中心与客服页的列表：图标、文字，右侧为附加文字text2（如已绑定的邮箱）
 */
public class UserCenterAdapter extends BaseAdapter {
    /**
     * The list is held by reference, not copied. Changing it needs notifyDataSetChanged on this
     * adapter.
     */
    private List<AdapterData> data;

    public static class AdapterData {
        public int imageResId;
        public int stringResId;
        /**
         * Optional. A null value shows as empty text.
         */
        public String text2;

        public AdapterData(int imageResId, int stringResId) {
            this.imageResId = imageResId;
            this.stringResId = stringResId;
        }
    }

    public UserCenterAdapter(List<AdapterData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous row's content. Every field below is set on each call
        // to overwrite it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId("cyrorel_user_center_item"), parent, false);
        }
        AdapterData item = data.get(position);
        ((ImageView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_image"))).setImageResource(item.imageResId);
        ((TextView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text"))).setText(item.stringResId);
        ((TextView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text2"))).setText(item.text2 == null ? "" : item.text2);
        return convertView;
    }
}
