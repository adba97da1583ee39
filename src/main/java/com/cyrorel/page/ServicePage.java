/*
 * Shows the customer service dialog page. It holds a list built from userCenterTypes, which
 * currently contains only the email entry, and UserCenterAdapter renders it with the configured
 * service address as second text. Tapping the entry opens a mailto SENDTO intent to that address.
 * The title buttons go back one page or finish the activity.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的客服页
 */
public class ServicePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 官方邮箱
	 */
	public static final int SERVICE_EMAIL = 1;
	
	private View buttonBack;
	
	private View buttonClose;
	
	private ListView listView;
	
	private UserCenterAdapter adapter;
	
	private List<UserCenterAdapter.AdapterData> data;
	
	/**
	 * Kept parallel to data: the row at position i corresponds to the type at index i, which
	 * onItemClick relies on.
	 */
	private List<Integer> userCenterTypes;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_service_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView) findViewById(ResUtil.getViewId("cyrorel_service_list_view"));
		listView.setOnItemClickListener(this);
		
		userCenterTypes = new ArrayList<Integer>();
		userCenterTypes.add(SERVICE_EMAIL);
		
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		for (int i = 0; i < userCenterTypes.size(); i++) {
			if (userCenterTypes.get(i) == SERVICE_EMAIL) {
				int imageId = ResUtil.getDrawableId("cyrorel_icon_service_email");
				int stringId = ResUtil.getStringId("cyrorel_service_text_email");	
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
				// data.get(i) is correct only because every type adds exactly one row, keeping
				// data and userCenterTypes index-aligned.
				data.get(i).text2 = ResUtil.getString("cyrorel_config_service");
			}	 
		}
		
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		int type = userCenterTypes.get(position);
		switch (type) {
		case SERVICE_EMAIL:
			// startActivity throws ActivityNotFoundException when no app handles mailto; the catch
			// turns that, or any other failure, into a toast.
			try {
				Uri uri = Uri.parse("mailto:" + ResUtil.getString("cyrorel_config_service"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				getContext().startActivity(it);
			} catch (Exception e) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}

}
