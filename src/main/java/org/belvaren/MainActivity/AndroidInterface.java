/*
 * Bridges Unity scripts to a billing SDK and GameInterface through static methods that take the
 * current Activity and the name of a Unity GameObject. Results go back with
 * UnityPlayer.UnitySendMessage to that object's OnCallback method as numeric strings: "100" or
 * "101" for the music setting, "102" for a confirmed exit, and the purchase index itself on a
 * successful payment. SDK initialisation and payment requests are posted to the UI thread, while
 * exit and the music query run on the caller's thread.
 */
package org.belvaren.MainActivity;

import android.app.Activity;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.android.plugin.Billing.BillingSdkInterface;
import com.android.plugin.Billing.ReqCallBack;
import com.unity3d.player.UnityPlayer;

public class AndroidInterface extends Activity {
	
	/**
	 * Posts SDK initialisation to the UI thread so it can be called safely from any thread.
	 */
	public static void init(final Activity activity){
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				BillingSdkInterface.InitSdk(activity, "");
				
			}});
		
	}
	
	public static void exit(final Activity activity, final String component){
		Log.e("iFree", " _______________ exit component="+component);
		GameInterface.exit(activity, new GameInterface.GameExitCallback() {
			public void onConfirmExit () {
				Log.e("iFree", " _______________ exit " );
				// Only a confirmed exit notifies Unity; cancelling does nothing, so the game gets
				// no reply when the player stays.
				UnityPlayer.UnitySendMessage(component, "OnCallback", "102");
			}
			public void onCancelExit () {}
		});
		
	}
	
	public static void isMusicEnabled(Activity activity, String component){
		Log.e("iFree", " _______________ isMusicEnabled component="+component);
		// Answers through the callback instead of a return value: "100" when music is enabled,
		// "101" otherwise.
		if(GameInterface.isMusicEnabled()){
			UnityPlayer.UnitySendMessage(component,"OnCallback","100");
		}else{
			UnityPlayer.UnitySendMessage(component, "OnCallback", "101");
		}
	}
	
	public static void BillingReq(final Activity activity,final int index,final String component){
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.e("iFree", " _______________ send reqcmd " );
				BillingSdkInterface.SdkReq(activity,index, new ReqCallBack() {
										
					@Override
					public void payFail() {
						Log.e("iFree", " _______________ payFail " );
						
					}
					
					@Override
					public void payCancel() {
						
					}
					@Override
					public void paySuccess(int result) {	
						Log.e("iFree", " _____ paySuccess arg0="+result);
						// Echoes the requested index, so index 3 sends "3". Failure, cancel and
						// queryServer send nothing, so Unity hears only about successes. An index
						// of 100 to 102 would read like the music and exit codes.
						UnityPlayer.UnitySendMessage(component, "OnCallback", index+"");
					}
					
					@Override
					public void queryServer(int result) {
						
						
					}
				});
			}
		});
	}
	
}
