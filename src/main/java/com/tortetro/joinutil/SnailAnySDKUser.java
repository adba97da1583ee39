/*
 * Exposes one shared object whose methods each turn their parameters into a parameter-type array
 * and a matching value array. Each method then hands both arrays to Util.callAnyMethod, along with
 * a fixed class name and target method name. SnailAnySDKMain is named only as a string, so callers
 * never depend on it at compile time. The only state is the lazily created instance. The only
 * result used is the switch-account flag, parsed from the returned object's string form.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Forwards each call by reflection to the channel implementation in SnailAnySDKMain.
public class SnailAnySDKUser {
	/**
	 * Set on the first getInstance call and held statically, so every later caller gets the same
	 * object.
	 */
	private static SnailAnySDKUser staInst = null;
	
	
	/**
	 * Lazy accessor: the null check creates the instance on the first call only, and later calls
	 * return that same instance.
	 */
	public static SnailAnySDKUser getInstance(){
		if (staInst == null)
			staInst = new SnailAnySDKUser();
		return staInst; 
	}
	

	
	public void callInitFunction(Activity activity, int deviceOri, boolean isDebug, SnailAnySDKListener snailAnySDKListener)
	{

		// The type array and the value array are parallel: entry i of one describes entry i of the
		// other. int.class and boolean.class name primitive parameters, while the matching values
		// in args are autoboxed to Integer and Boolean.
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = boolean.class;
		partypes[3] = SnailAnySDKListener.class;
		Object[] args = {activity, deviceOri, isDebug, snailAnySDKListener};
	
		// Target method names are plain strings, so renaming or retyping a method on
		// SnailAnySDKMain goes unnoticed at compile time and only shows up when the call runs.
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callInit", partypes, args);

	}

	public void callLoginFunction(Activity activity){
		
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callLogin", partypes, args);
	}

	public void callCreateOrderNoFunction(Activity activity, String strGameID, String strServrID, String strAccountID,String extra){
		
		// A null extra becomes the empty string before forwarding, but the game, server and
		// account IDs are passed exactly as given, null included.
		if (extra == null)
			extra = "";
		
		Class[] partypes = new Class[5];
		partypes[0] = Activity.class;
		partypes[1] = String.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		partypes[4] = String.class;
		Object[] args = {activity, strGameID, strServrID, strAccountID, extra};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callCreateOrderNo", partypes, args);
	}

	public void callPayFunction(Activity activity, String serial,String productId,int amount,int price,String productName,
			String desc,String userId,String fontURL,String backURL,String token,
			String channelOrder,String signature){
		
		// Optional text fields default to the empty string, for example a null token is sent as
		// "". Serial and productId get no such check and pass through unchanged, as do the int
		// amount and price.
		if (productName == null)
			productName = "";
		if (desc == null)
			desc = "";
		if (userId == null)
			userId = "";
		if (fontURL == null)
			fontURL = "";
		if (backURL == null)
			backURL = "";
		if (token == null)
			token = "";
		if (channelOrder == null)
			channelOrder = "";
		if (signature == null)
			signature = "";
		
		
		// Thirteen entries: the Activity, two Strings, ints at positions 3 and 4 for amount and
		// price, then eight Strings, in the same order as args below.
		Class[] partypes = new Class[13];
		partypes[0] = Activity.class;
		partypes[1] = String.class;
		partypes[2] = String.class;
		partypes[3] = int.class;
		partypes[4] = int.class;
		partypes[5] = String.class;
		partypes[6] = String.class;
		partypes[7] = String.class;
		partypes[8] = String.class;
		partypes[9] = String.class;
		partypes[10] = String.class;
		partypes[11] = String.class;
		partypes[12] = String.class;
	

		// amount and price are autoboxed here; the value order must stay aligned with the type
		// array, or a String could land where an int is declared.
		Object[] args = {activity, serial, productId, amount, price, productName, desc, userId, fontURL,backURL,token,channelOrder,signature};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callPay", partypes, args);
	}

	public void callLogoutFunction(Activity activity){
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callLogout", partypes, args);
	}

	public void callEnterUserCenterFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callEnterUserCenter", partypes, args);		
		
	}

	public void callExitGameFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callExitGameSDK", partypes, args);		
	}

	/**
	 * Unlike most forwarders this takes no Activity; the type array starts with int.class for the
	 * role level and ends with boolean.class for the float-window flag.
	 */
	public void callSubmitLoginFunction(int nRoleLevel, String strRoleName, String strRoleId, String strServrID,String strServrName,
			String accountId, boolean floatWindowState)
	{	 
		Class[] partypes = new Class[7];
		partypes[0] = int.class;
		partypes[1] = String.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		partypes[4] = String.class;
		partypes[5] = String.class;
		partypes[6] = boolean.class;

		Object[] args = {nRoleLevel, strRoleName, strRoleId, strServrID, strServrName, accountId,floatWindowState};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callSubmitLogin", partypes, args);		
		
	}

	/**
	 * The activity parameter is not forwarded: both arrays hold only the four strings, with server
	 * name placed before server ID as in the parameter list.
	 */
	public void callCreateRoleFunction(Activity activity,  String strRoleName, String strRoleId, String strServrName,String strServrID){
		
		Class[] partypes = new Class[4];
		partypes[0] = String.class;
		partypes[1] = String.class;
		partypes[2] = String.class;
		partypes[3] = String.class;

		Object[] args = {strRoleName, strRoleId, strServrName, strServrID};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callCreateRole", partypes, args);		
	}

	public boolean callChannelhasSwitchAccountFunction(){
		Class[] partypes = new Class[0];
		Object[] args = {};
		
		// Boolean.valueOf on the result's string yields true only for the text "true" in any
		// letter case, so a result whose toString is "1" or "yes" reads as false.
		return Boolean.valueOf(Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callChannelhasSwitchAccount", partypes, args).toString());
	}

	public void callSwitchAccountFunction(){
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callSwitchAccount", partypes, args);		
	}

	/**
	 * Empty type and value arrays describe a target method that takes no parameters; the lifecycle
	 * forwarders below all follow this shape.
	 */
	public void callOnStartFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnStart", partypes, args);

	}

	public void callOnRestartFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnRestart", partypes, args);

	}

	public void callOnPauseFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnPause", partypes, args);

	}

	public void callOnResumeFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnResume", partypes, args);

	}

	public void callOnStopFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnStop", partypes, args);

	}

	/**
	 * The target name is spelled callOnDestory, and the string must match the target method
	 * exactly for the lookup to find it.
	 */
	public void callOnDestoryFunction()
	{
		Class[] partypes = new Class[0];
		Object[] args = {};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnDestory", partypes, args);

	}

	/**
	 * requestCode and resultCode are boxed to Integer in args while the types name int. data is
	 * forwarded as given, null included.
	 */
	public void callOnActivityResultFunction(int requestCode, int resultCode, Intent data)
	{
		Class[] partypes = new Class[3];
		partypes[0] = int.class;
		partypes[1] = int.class;
		partypes[2] = Intent.class;
		Object[] args = {requestCode, resultCode, data};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnActivityResult", partypes, args);

	}

	/**
	 * Application-level hooks take a Context rather than an Activity, and their target names drop
	 * the call prefix, as in AppOnCreate.
	 */
	public void callAppOnCreateFunction(Context context)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Context.class;
		Object[] args = {context};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "AppOnCreate", partypes, args);		
	}

	public void callAppOnTerminateFunction(Context context)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Context.class;
		Object[] args = {context};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "AppOnTerminate", partypes, args);	
	}

	public void callAppAttachBaseContextFunction(Context context)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Context.class;
		Object[] args = {context};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "AppAttachBaseContext", partypes, args);	
	}

	/**
	 * The target name begins with a lower-case callon, which must match the target method exactly.
	 */
	public void callonNewIntentFunction(Intent intent)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Intent.class;
		Object[] args = {intent};
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callonNewIntent", partypes, args);	
		
	}

	/**
	 * The role, task, cost, rank and friend reports share one shape: Activity, one int, then two
	 * server strings. The string order varies: level-up sends name then ID, while task, cost, rank
	 * and friend send ID then name.
	 */
	public void callRoleLevelUpFunction(Activity activity, int nRoleLevel, String strServrName,String strServrID)
	{	 
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = String.class;
		partypes[3] = String.class;

		Object[] args = {activity, nRoleLevel, strServrName, strServrID};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callRoleLevelUp", partypes, args);
	}

	/**
	 * iTaskID goes as an int, and the two server strings follow in ID-then-name order, unlike
	 * level-up.
	 */
	public void callRoleSubmitTaskFunction(Activity activity, int iTaskID, String strTaskName, String strServrID, String strServrName)
	{
	
		Class[] partypes = new Class[5];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		partypes[4] = String.class;

		Object[] args = {activity, iTaskID, strTaskName, strServrID,strServrName};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callRoleSubmitTask", partypes, args);
	}

	public void callCostSubmitFunction(Activity activity, int iCost, String strServrID, String strServrName)
	{
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		Object[] args = {activity, iCost, strServrID,strServrName};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callCostSubmit", partypes, args);
		
	}

	public void callRefreshRankFunction(Activity activity, int iRank, String strServrID, String strServrName)
	{
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		Object[] args = {activity, iRank, strServrID, strServrName};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callRefreshRank", partypes, args);
		
	}

	public void callFriendNumFunction(Activity activity, int iFriends, String strServrID, String strServrName)
	{
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = String.class;
		partypes[3] = String.class;
		Object[] args = {activity, iFriends, strServrID, strServrName};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callFriendNum", partypes, args);
	
	}

	public void callLaunchSuccessFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callLaunchSuccess", partypes, args);
	}

	/**
	 * extra is forwarded as given, without the null-to-empty replacement applied in order
	 * creation.
	 */
	public void callLaunchFailFunction(Activity activity, String extra)
	{
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = String.class;
		Object[] args = {activity, extra};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callLaunchFail", partypes, args);
	}

	public void callOnCreateFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
		
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnCreate", partypes, args);
	}

	/**
	 * The target name is callonUnlockAchievements, with a lower-case on, and the ID string is
	 * passed unchecked.
	 */
	public void callUnlockAchievementsFunction(String achivementId)
	{
		Class[] partypes = new Class[1];
		partypes[0] = String.class;
		Object[] args = {achivementId};
		
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callonUnlockAchievements", partypes, args);
	}

	/**
	 * Here too the target name uses callon in lower case, so the string must match the target
	 * exactly.
	 */
	public void callShowAchievementsFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		Object[] args = {activity};
			
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callonShowAchievements", partypes, args);
	}

	/**
	 * The URL string is forwarded unchanged, with no null or format check in this method.
	 */
	public void callOnShowWebView(Activity activity,String url){
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = String.class;
		Object[] args = {activity, url};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnShowWebView", partypes, args);

	}

	/**
	 * Same shape as callOnShowWebView, differing only in the target method name.
	 */
	public void callOnShowFBWebView(Activity activity,String url){
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = String.class;
		Object[] args = {activity, url};
	
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnShowFBWebView", partypes, args);

	}

	/**
	 * Showing and hiding the float window carry no arguments, so both send empty arrays.
	 */
	public void callOnShowFloatWindow(){
		Class[] partypes = new Class[0];
		Object[] args = {};
			
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnShowFloatWindow", partypes, args);
	}
	

	public void callOnHideFloatWindow(){
		Class[] partypes = new Class[0];
		Object[] args = {};
			
		Util.callAnyMethod("com.tortetro.joinutil.SnailAnySDKMain", "callOnHideFloatWindow", partypes, args);
	}
	
}
