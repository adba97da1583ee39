/*
 * Holds the current Context and the activity class that dialog pages relaunch into, in a single
 * process-wide instance created on the first getEngine call. setContext and setMainActivityClass
 * must run before the matching getters are used.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;

public class MyEngine {
	protected static MyEngine engine;

	public static MyEngine getEngine() {
		if (engine == null) {
			engine = new MyEngine();
		}
		return engine;
	}

	private MyEngine() {

	}
	
	private Context context;
	public final void setContext(Context context) {this.context = context;}
	public final Context getContext() {return context;}
	/**
	 * This cast fails unless the stored context is an Activity.
	 */
	public final Activity getActivity() {return (Activity) context;} 
	public final Context getApplicationContext() {return context.getApplicationContext();}
	
	private Class<?> activityClass;
	public final void setMainActivityClass(Class<?> activityClass) {this.activityClass = activityClass;}
	public final Class<?> getMainActivityClass() {return activityClass;}

}
