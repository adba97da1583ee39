/*
 * Prompts the user to install apkName when the checked package is absent, an activity is current
 * and neither MainActivity.isObox nor isMuchPhone holds. The prompt appears only on every tenth
 * run, counted through ShareUtil under "run_times". When any of those conditions fails,
 * installFreeStoreCallback is sent at once.
 */
package com.tortetro.anysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.snail.util.ShareUtil;
import com.snail.util.SnailUtil;
import com.unity3d.player.UnityPlayer;

class InstallFreeStoreRunnable implements Runnable{
	
	private final String apkName;

	InstallFreeStoreRunnable(String apkName){
		this.apkName = apkName;
	}
	
	public void run()   {
        try{
        	Log.d("TAG", "enter handler...");
        	final Activity activity = MainActivity.mCurrentActivity;
	        if( !SnailUtil.isInstalled("com.tortetro.cjg") && activity != null && !MainActivity.isObox() && !MainActivity.isMuchPhone() )
	        {
	        	Log.d("TAG", "please install free store");
	        	// The count is read before the check and saved after it, so a stored 0 shows the
	        	// dialog and saves 1, the next nine runs save 2 to 10 silently, and the run that
	        	// reads 10 shows it again.
	        	int useCount = ShareUtil.read("run_times", 0);
	        	// remind only on every tenth run
	        	if(useCount % 10 == 0)
	        	{
	        		AlertDialog.Builder localAlertDialog = new AlertDialog.Builder(activity);
	        		localAlertDialog.setMessage("\u7acb\u523b\u5b89\u88c5\u514d\u6d41\u91cf\u6e38\u620f\u5e73\u53f0\u201c\u514d\u5546\u5e97\u201d\uff0c\u5373\u53ef\u4eab\u53d7\u4e0b\u8f7d\uff0c\u66f4\u65b0\uff0c\u7545\u73a9\u514d\u6d41\u91cf\u7b49\u7279\u6743\u3002");
	        		// The dialog cannot be cancelled, so the user must pick a button; both send
	        		// installFreeStoreCallback, and the positive one installs apkName first.
	        		localAlertDialog.setCancelable(false);
	        		localAlertDialog.setPositiveButton("\u5b89\u88c5", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which)  {
	        				SnailUtil.installApp(activity, apkName);
	        				UnityPlayer.UnitySendMessage("SnailPluginsUtils", "installFreeStoreCallback","");
	        			}
	        		});
	        		localAlertDialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which)   {
	        				UnityPlayer.UnitySendMessage("SnailPluginsUtils", "installFreeStoreCallback","");
	        			}
	        		});
	        		localAlertDialog.show();
	        		Log.d("TAG", "show install dialog");
	        	}
	        	// The counter only moves while the prompt conditions hold.
	        	useCount++;
	        	ShareUtil.save("run_times", useCount);
	        }
	        else
	        {
	        	Log.d("TAG", "free store already installed");
	        	UnityPlayer.UnitySendMessage("SnailPluginsUtils", "installFreeStoreCallback","");
	        	Log.d("TAG", "callback finished");
	        }
        }
        catch (Exception e)
        {
        	// Any exception is only logged, and Unity gets no callback.
        	Log.e("MainTAG", "" + e.getMessage());
        }
			 
       }
}
