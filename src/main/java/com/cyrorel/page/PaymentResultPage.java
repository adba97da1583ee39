/*
 * Shows the outcome of a payment: success by default, or the failure image and text when the page
 * args carry SUCCESS set to false. Both the close button and the back key finish the hosting
 * activity.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

public class PaymentResultPage extends AbstractDialogPage implements View.OnClickListener {

	public static final String SUCCESS = "success"; 
	
	private View buttonClose; 
	
	private ImageView image; 
	
	private TextView text; 
	
	/**
	 * Defaults to true, so a forward without args, such as after a payment reply with code 1 or
	 * 2200, shows the layout's success content.
	 */
	private boolean success = true; 
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_result_activity"); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = this.findViewById(ResUtil.getViewId("cyrorel_title_button_close")); 
		buttonClose.setOnClickListener(this); 
		
		image = (ImageView) this.findViewById(ResUtil.getViewId("cyrorel_payment_result_image")); 
		text = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_result_text")); 
		
		// Only an explicit SUCCESS key changes the default; null args or a missing key leave
		// success true.
		if(getPageArgs() != null && getPageArgs().containsKey(SUCCESS)) {
			success = getPageArgs().getBoolean(SUCCESS); 
		}
		if(!success) {
			image.setImageResource(ResUtil.getDrawableId("cyrorel_payment_fail")); 
			// setText is given a string resource id here rather than the text itself.
			text.setText(ResUtil.getStringId("cyrorel_payment_fail")); 
		}
	}

	@Override
	public void onBackPressed() {
		getActivity().finish(); 
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			getActivity().finish(); 
		}
	}
	
}
