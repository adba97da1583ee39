/*
 * Shows a fixed, non-cancelable test dialog on MainActivity.mCurrentActivity with confirm and
 * cancel buttons.
 */
package com.tortetro.anysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

class TestDialogRunnable implements Runnable{
	public void run()   {
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(MainActivity.mCurrentActivity);
	      localBuilder.setTitle("Test Dialog");
	      localBuilder.setMessage(" I have a Dialog ");
	      localBuilder.setCancelable(false);
	      localBuilder.setPositiveButton("confirm", new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int which)   {
	    		  // Confirm dismisses the dialog, then only logs a path under the external storage
	    		  // root together with fixed title and content strings; no file is read or shared.
	    		  dialog.dismiss();
	    		  String path = Environment.getExternalStorageDirectory() + "/test.jpg";
	    		  String title = "Share Title";
	    		  String content = "Share Content";
	    		  Log.d("TAG", "printLog -- title= " +title + " content= "+content+ " path = "+ path);
	    	  }
	      });
	      localBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int which)
	    	  {
	    		  // Cancel only dismisses the dialog.
	    		  dialog.dismiss();
	    	  }
	      });
	      localBuilder.show();
	  	
		   }
	  }
