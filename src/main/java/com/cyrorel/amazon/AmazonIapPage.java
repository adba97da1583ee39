/*
 * Runs an Amazon in-app purchase behind a loading dialog. onCreate shows the dialog, builds the
 * manager and registers its purchasing listener with PurchasingService. onStart then requests
 * product data for the one product id held in DataCache, user data and purchase updates. Results
 * return through the inner listener, which closes the dialog and activity when a purchase fails or
 * when consumption ends.
 */
package com.cyrorel.amazon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.cyrorel.amazon.iap.AmazonIapListener;
import com.cyrorel.amazon.iap.AmazonIapManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapPage extends AbstractEmptyDialogPage {

    private AmazonIapManager iapManager;
    private Dialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialog = DialogUtil.createLoadDialog(this.getContext());
        // Cancelling the loading dialog finishes the activity, so the user can leave while
        // requests are pending.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                AmazonIapPage.this.getActivity().finish();
            }
        });
        this.dialog.show();
        this.iapManager = new AmazonIapManager(this.getContext());
        this.iapManager.setListener(new AmazonIapListenerImp());
        // The listener is registered here, before onStart sends the requests whose responses it
        // receives.
        PurchasingService.registerListener(this.getContext().getApplicationContext(), this.iapManager.getPurchasingListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        final Set<String> productSkus = new HashSet<String>();
        productSkus.add(DataCache.getInstance().importParams.productId);
        PurchasingService.getProductData(productSkus);
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(false);
    }


    private class AmazonIapListenerImp implements AmazonIapListener {

        @Override
        public void onPurchaseFinish(boolean ok) {
            // A successful purchase keeps the dialog open, and the flow ends in onConsumeFinish.
            if(!ok){
                AmazonIapPage.this.dialog.dismiss();
                AmazonIapPage.this.getActivity().finish();
            }
        }

        @Override
        public void onConsumeFinish(boolean ok) {
            AmazonIapPage.this.dialog.dismiss();
            AmazonIapPage.this.getActivity().finish();
            // The activity finishes either way, but only on success does the user see a toast and
            // the billing callback get code 1 with the order id.
            if(ok){
                Toast.makeText(AmazonIapPage.this.getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                String action = "action.payment";
                DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
            }
        }

    }
}
