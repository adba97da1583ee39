/*
 * Runs an update check against url for MainActivity.mCurrentActivity. When the listener reports
 * that the check has finished, it sends OncheckUpdateCallback with an empty message to
 * MainActivity.GAME_OBJECT.
 */
package com.tortetro.anysdk;

import android.util.Log;

import com.snail.statistic.update.CheckUpdateListener;
import com.snail.statistic.update.VersionUtil;
import com.unity3d.player.UnityPlayer;

class CheckUpdateRunnable implements Runnable {
	private final String url;
	
	CheckUpdateRunnable(String url){
		this.url = url;
	}
	
	public void run()
    {
      try 
      {
        VersionUtil.checkUpdate(MainActivity.mCurrentActivity, url, new CheckUpdateListener() {
        	public void onCheckFinished(){
        		UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "OncheckUpdateCallback", "");
        	}
        });
        return;
      }
      catch (Exception e)
      {
    	  // If the call throws, the exception is only logged and Unity gets no message.
    	  Log.e("TAG", "checkUpdate Exception "+e.getMessage());
      }
      
    }
}
