/*
 * Lets the user pick a payment platform from a grid fetched from the server, then reports the
 * choice to the billing callback held in the import parameters. onResume requests the platform
 * list only while no usable response is held, so returning to the page reuses the list already
 * fetched. Grid order follows getIndexs, and each index key looks up its platform in getPlatforms.
 * The two must agree for a click to map to the right platform.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.abroad.PaymentStateSessionAbroad;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStateSelectPage extends AbstractDialogPage 
					implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {

	private View buttonClose; 
	
	private SimpleAdapter adapter; 
	
	private List<Map<String, Object>> data; 
	
	private GridView gridView; 
	
	private PaymentStateSessionAbroad stateSession; 
	
	private HttpApp httpApp; 
	
	/**
	 * Holds the fetched platform list. It stays null until the first successful reply and is kept
	 * across resumes.
	 */
	private PaymentStateResponse paymentStateResponse; 
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_state_activity"); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = this.findViewById(ResUtil.getViewId("cyrorel_title_button_close")); 
		buttonClose.setOnClickListener(this); 
		
		gridView = (GridView) this.findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view")); 
		gridView.setOnItemClickListener(this); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetches only when nothing usable is held; otherwise the adapter is rebuilt from the held
		// response.
		if(paymentStateResponse == null || paymentStateResponse.getPlatforms() == null) {
			stateSession = new PaymentStateSessionAbroad(); 
			httpApp = new HttpApp(this.getContext()); 
			httpApp.setOnHttpResultListener(this); 
			httpApp.request(stateSession); 
		}
		else {
			gridView.setAdapter(createAdapter()); 
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			getActivity().finish(); 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes getIndexs, which matches the order in which createAdapter added the
		// rows.
		String key = paymentStateResponse.getIndexs()[position]; 
		int platformId = paymentStateResponse.getPlatforms().get(key).getPlatformId(); 
		String name = paymentStateResponse.getPlatforms().get(key).getName(); 
		// The activity is finished before the callback runs. The callback receives code 1, the
		// action name and the pair {platformId, name} as strings.
		getActivity().finish(); 
		DataCache.getInstance().importParams.billingCallback.onCallback(
				1, "action.select.payment", 
					new String[] {String.valueOf(platformId), name}); 
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if(httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession(); 
			String responseString = (String) httpSession.getResponseData(); 
			if(httpSession.equals(stateSession)) {
				paymentStateResponse = new PaymentStateResponse(responseString); 
				// A reply without platforms leaves the grid empty, and the next onResume fetches
				// again.
				if(paymentStateResponse != null && paymentStateResponse.getPlatforms() != null) {
					gridView.setAdapter(createAdapter()); 
				}
			}
		}
	}
	
	private SimpleAdapter createAdapter() {
		data = new ArrayList<Map<String,Object>>(); 
		for(String key : paymentStateResponse.getIndexs()) {
			PaymentStateResponse.Platform platform = paymentStateResponse.getPlatforms().get(key); 
			Map<String, Object> map = new HashMap<String, Object>(); 
			
        	// Uses the drawable that PaymentConstAbroad.ARRAY names for the platform id. If the id
        	// has no entry, or the lookup returns 0, it falls back to cyrorel_pay_empty.
        	int resId = 0; 
        	if(PaymentConstAbroad.ARRAY.indexOfKey(platform.getPlatformId()) >= 0) {
        		resId = ResUtil.getDrawableId(PaymentConstAbroad.ARRAY.get(platform.getPlatformId())); 
        	}
        	if(resId == 0) {
        		resId = ResUtil.getDrawableId("cyrorel_pay_empty"); 
        	}
			map.put("image", resId); 
			
			map.put("text", platform.getName()); 
			data.add(map); 
		}
		
		// The keys "image" and "text" bind to the item layout's image and text views by their
		// matching positions in the from and to arrays.
		int resId = ResUtil.getLayoutId("cyrorel_payment_state_item"); 
		String[] from = new String[] {"image", "text"}; 
		int[] to = new int[] {ResUtil.getViewId("cyrorel_state_payment_image"), 
								ResUtil.getViewId("cyrorel_state_payment_text")};
		adapter = new SimpleAdapter(getContext(), data, resId, from, to); 
		return adapter; 
	}

}
