/*
 * Stores and reads settings for an update flow and a push flow in Android SharedPreferences, with
 * one static getter and one saver per value. The values are spread over named preference files.
 * Net time has its own file, the identity and request fields share a public file, and the update
 * offer fields use the update file. Push offer fields go to whatever file name the caller passes
 * as path, except the current game name, which always uses the push file. Each getter returns the
 * caller's default when the key is absent, and each saver writes one key and commits it. The two
 * version checks read a stored loaded version and a stored current version from the same file and
 * compare them, so their result depends on both saves having run first with dotted-number text.
 */
package com.solvefen.push.tool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DataSaver 
{

	/**
	 * Names handed to getSharedPreferences. Each one is a separate preferences file, so the same
	 * key string saved under two of these names holds two unrelated values.
	 */
	public static final String Push_InfoFile	 		 = "Push_Info.file";
	public static final String Update_InfoFile 		 = "Update_Info.file";
	public static final String Update_Push_PublicFile 	 = "Update_Push_Public.file";
	public static final String updateNetTimeFile 		 = "updateNetTime.file";
	
	/**
	 * Key strings are what is written inside the files. Changing one makes later reads miss
	 * entries saved under the old string, and those reads fall back to the caller's default.
	 */
	public static final String requestTimeKey 			 = "requestTime.key";
	public static final String updateNetTimeKey 		 = "updateNetTime.key";
	public static final String userCheckCodeKey		 = "userCheckCode.key";
	public static final String channelIdKey			 = "channelId.key";
	public static final String productIdKey			 = "productId.key";
	public static final String gameUseridKey			 = "gameUserid.key";
	public static final String detectFlagKey			 = "detectFlag.key";
	public static final String updatePushUserIdKey 	 = "updatePushUserId.key";
	
	/**
	 * The push keys are used with a file name chosen by the caller, so one set of keys can hold as
	 * many push records as there are distinct path values.
	 */
	public static final String pushTypeKey 			 = "pushType.key";
	public static final String pushIdKey 				 = "pushId.key";
	public static final String pushTitleKey 			 = "pushTitle.key";
	public static final String pushContentKey 			 = "pushContent.key";
	public static final String pushGameNameKey 		 = "pushGameName.key";
	public static final String pushCurrentGameNameKey	 = "pushCurrentGameName.key";
	public static final String pushApkUrlKey 			 = "pushApkUrl.key";
	public static final String pushApkLengthKey 		 = "pushApkLength.key";
	public static final String pushIconUrlKey 			 = "pushIconUrl.key";
	public static final String pushShowDownloadProgress = "pushShowDownloadProgress.key";
	public static final String pushIconPathKey 		 = "updateIconUrl.key";
	public static final String pushLoadVersionKey 		 = "pushLoadVersion.key";
	public static final String pushCurrVersionKey 		 = "pushCurrVersion.key";
	
	/**
	 * Every key in this group is read and written only through Update_InfoFile in the methods
	 * below.
	 */
	public static final String updateTitleKey 			 = "updateTitle.key";
	public static final String updateDialogStyle 		 = "updateDialogStyle.key";
	public static final String updateContentKey 		 = "updateContent.key";
	public static final String updateApkUrlKey 		 = "updateApkUrl.key";
	public static final String updateApkLengthKey 		 = "updateApkLength.key";
	public static final String updateIconUrlKey 		 = "updateIconUrl.key";
	public static final String updateShowDownloadProgress = "updateShowDownloadProgress.key";
	public static final String updateIconPathKey 		 = "updateIconPath.key";
	public static final String updateLoadVersionKey 	 = "updateLoadVersion.key";
	public static final String updateCurrVersionKey 	 = "updateCurrVersion.key";
	public static final String updateMessageIDKey		 = "updateMessageID.key";
	
	
	/************************* net time start ***************************/
	public static void saveUpdateNetTime(Context context, long netTime) 
	{
        // MODE_PRIVATE limits the file to this app. getSharedPreferences returns the same
        // in-process instance for a given name, so calling it on every access does not reread the
        // file each time.
        SharedPreferences settings = context.getSharedPreferences(updateNetTimeFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The net time is stored as a long. Any other reader of this key must use getLong, because
        // getInt or getString on it throws ClassCastException.
        editor.putLong(updateNetTimeKey, netTime);
        // commit writes synchronously and returns a boolean that is not checked here, so the
        // caller gets no sign of a failed write.
        editor.commit();
	}
	
	public static long getUpdateNetTime(Context context, long defValue)
	{
		SharedPreferences settings = context.getSharedPreferences(updateNetTimeFile, Context.MODE_PRIVATE);
      	// Returns defValue only when the key has never been saved in updateNetTimeFile.
      	return settings.getLong(updateNetTimeKey, defValue);
	}
	/************************* net time end ***************************/
	

	
	//request net time start
	public static String getRequestNetTime(Context context, String defaultValue)
	{
        // Unlike the long net time in updateNetTimeFile, the request time is kept as a String in
        // the shared public file under a different key. The two values are independent.
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        return settings.getString(requestTimeKey, defaultValue);
	}
	
	public static void saveRequestNetTime(Context context, String netTime) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // On Android, putString with a null value removes the key, so after saving null the getter
        // returns the caller's default instead of null.
        editor.putString(requestTimeKey, netTime);
        editor.commit();
	}
	//request net time end
	
	//update push user id start
	public static String getUpdatePushUserId(Context context, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
      	// Returns the caller's default until saveUpdatePushUserId has committed a value in the
      	// public file.
      	return settings.getString(updatePushUserIdKey, defaultValue);
	}
	
	public static void saveUpdatePushUserId(Context context, String pushUserId) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(updatePushUserIdKey, pushUserId);
		editor.commit();
	}
	//update push user id end
	
	//user checkcode start
	public static String getCheckCode(Context context, String defaultValue)
	{
        // Read from the same public file as the channel, product and game user ids, so all of
        // these survive together or are cleared together if that file is deleted.
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        return settings.getString(userCheckCodeKey, defaultValue);
	}
	
	public static void saveCheckCode(Context context, String checkCode) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(userCheckCodeKey, checkCode);
		editor.commit();
	}
	//user checkcode end
	
	//channel id start
	public static String getChannelId(Context context, String defaultValue)
	{
        // A missing channel id yields defaultValue, which may itself be null if the caller passes
        // null.
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        return settings.getString(channelIdKey, defaultValue);
	}
	
	public static void saveChannelId(Context context, String channelId) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(channelIdKey, channelId);
		editor.commit();
	}
	//channel id end
	
	//product id start
	public static String getProductId(Context context, String defaultValue)
	{
        // The product id is stored as text, so numeric ids keep any leading zeros exactly as
        // saved.
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        return settings.getString(productIdKey, defaultValue);
	}
	
	public static void saveProductId(Context context, String productId) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(productIdKey, productId);
		editor.commit();
	}
	//product id end
	
	//game userId start
	public static String getGameUserid(Context context, String defaultValue)
	{
        // The game user id is separate from updatePushUserIdKey, although both live in the public
        // file.
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
        return settings.getString(gameUseridKey, defaultValue);
	}
	
	public static void saveGameUserid(Context context, String userId) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(gameUseridKey, userId);
		editor.commit();
	}
	//game userId end
	
	//detect flag start
	public static int getDetectFlag(Context context, int defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
    	// The detect flag is stored with putInt. Reading it with anything but getInt throws
    	// ClassCastException.
    	return settings.getInt(detectFlagKey, defaultValue);
	}
	
	public static void saveDetectFlag(Context context, int detectFlag) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_Push_PublicFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(detectFlagKey, detectFlag);
		editor.commit();
	}
	//detect flag end
    
    
    //update version start
    public static String getUpdateCurrProductVersion(Context context, String defaultValue)
	{
        // This current version is the first operand in getUpdateVersionIcreased. It must be
        // dot-separated digits or that check throws.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateCurrVersionKey, defaultValue);
	}
    
    public static void saveUpdateCurrProductVersion(Context context, String currVersion) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saving null here removes the key, after which the version check treats the current
		// version as "0".
		editor.putString(updateCurrVersionKey, currVersion);
		editor.commit();
	}
    
    public static String getUpdateLoadProductVersion(Context context, String defaultValue)
  	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	// This loaded version is the second operand of the update version check. When it is
    	// absent, callers of that check get "0".
    	return settings.getString(updateLoadVersionKey, defaultValue);
  	}
    
    public static void saveUpdateLoadProductVersion(Context context, String loadVersion) 
  	{
		SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Storing "1.2" here and "1.3" as the current version makes the check compare 1 with 1,
		// then 2 with 3.
		editor.putString(updateLoadVersionKey, loadVersion);
		editor.commit();
  	}
    
    /**
     * Compares the stored current update version against the stored loaded one, part by part (see
     * compareVersion), so "2.0" is newer than "1.9.9". When a key is absent, "0" is used. A stored
     * empty string or any non-digit part makes Long.parseLong throw NumberFormatException, which
     * this method does not catch.
     */
    public static int getUpdateVersionIcreased(Context context)
	{
		// The default "0" makes a never-saved version compare as zero. With both versions absent,
		// the result is 0 (equal).
		String updateLoadSavedVersion  		= getUpdateLoadProductVersion(context, "0");
    	String updateCurrentVersion			= getUpdateCurrProductVersion(context, "0");
		Log.e("getUpdateVersionIcreased","----updateLoadSavedVersion="+updateLoadSavedVersion+"----updateCurrentVersion="+updateCurrentVersion);
		
		// The current version is passed first and the loaded version second. Swapping them changes
		// the result.
		return compareVersion(updateCurrentVersion,updateLoadSavedVersion);
	}
    
    /**
     * Compares two versions of digits and dots part by part as numbers, a missing part counting as
     * 0: "1.10" is newer than "1.9", and "1.0" is the same as "1". The result is that of
     * ActivityHelper.compareLong for the first part that differs, else 0.
     */
    private static int compareVersion(String current, String loaded)
    {
    	// The dot is escaped because split takes a regex and a bare "." would match every
    	// character. Trailing empty parts are dropped, so "1." splits to ["1"], while "1..2" keeps
    	// an empty middle part that later fails to parse.
    	String[] currentParts = current.split("\\.");
    	String[] loadedParts = loaded.split("\\.");
    	// The loop runs to the longer array's length, so "2.0.1" against "2.0" still reaches index
    	// 2 and compares 1 with the padded 0.
    	for (int i = 0; i < Math.max(currentParts.length, loadedParts.length); i++)
    	{
    		// Parts are parsed lazily, one index at a time. Long.parseLong also accepts a leading
    		// sign, such as "+3" or "-1", and throws on any part larger than Long.MAX_VALUE.
    		long currLong = i < currentParts.length ? Long.parseLong(currentParts[i]) : 0;
    		long loadLong = i < loadedParts.length ? Long.parseLong(loadedParts[i]) : 0;
    		// Only the first differing index decides the result, and later parts are never parsed.
    		// So "1.3.x" against "1.2" returns at index 1 without throwing on "x", while "1.2.x"
    		// against "1.2" throws.
    		if (currLong != loadLong)
    		{
    			return ActivityHelper.compareLong(currLong, loadLong);
    		}
    	}
    	// Reached only when every padded part matches, as for "1.0" against "1", or "0" against
    	// "0".
    	return 0;
    }
    
    
    
    public static String getUpdateTitle(Context context, String defaultValue)
	{
        // Returns defaultValue until saveUpdateTitle commits a value in Update_InfoFile.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateTitleKey, defaultValue);
	}
    
    public static void saveUpdateTitle(Context context, String title) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(updateTitleKey, title);
		editor.commit();
	}
    
    public static String getUpdateMessageID(Context context, String defaultValue)
	{
        // The message id is kept as a String, so any id format is stored unchanged.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateMessageIDKey, defaultValue);
	}
    
    public static void saveUpdateMessageID(Context context, String id) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(updateMessageIDKey, id);
        editor.commit();
	}

    
    
    public static String getUpdateContent(Context context, String defaultValue)
	{
        // The content text is stored as given. Nothing here limits its length or escapes it.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateContentKey, defaultValue);
	}
    
    public static void saveUpdateContent(Context context, String content) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(updateContentKey, content);
		editor.commit();
	}
    
    public static String getUpdateApkUrl(Context context, String defaultValue)
	{
        // Returns the stored update APK address, or defaultValue if none has been saved.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateApkUrlKey, defaultValue);
	}
    
    public static void saveUpdateApkUrl(Context context, String apkUrl) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(updateApkUrlKey, apkUrl);
        editor.commit();
	}
    
    public static void saveUpdateShowProgress(Context context, boolean isShow) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored with putBoolean. A reader of this key must use getBoolean, or it throws
        // ClassCastException.
        editor.putBoolean(updateShowDownloadProgress, isShow);
        editor.commit();
	}
    
    public static boolean getUpdateShowProgress(Context context, boolean defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	// When nothing has been saved, the caller's defaultValue decides whether progress is
    	// shown.
    	return settings.getBoolean(updateShowDownloadProgress, defaultValue);
	}
    
    
    public static void saveUpdateIconUrl(Context context, String iconUrl) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The icon URL and the icon path are separate keys in Update_InfoFile, so saving one
        // leaves the other untouched.
        editor.putString(updateIconUrlKey, iconUrl);
        editor.commit();
	}
    
    public static String getUpdateIconUrl(Context context, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateIconUrlKey, defaultValue);
	}
    
    public static void saveUpdateIconPath(Context context, String iconPath) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(updateIconPathKey, iconPath);
        editor.commit();
	}
    
    public static String getUpdateIconPath(Context context, String defaultValue)
	{
        // Returns the stored local icon path, which may differ from the URL stored under
        // updateIconUrlKey.
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
    	return settings.getString(updateIconPathKey, defaultValue);
	}
    
    public static long getUpdateSumFileLength(Context context, long defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        // The APK length is a long, so sizes above Integer.MAX_VALUE bytes are kept without
        // truncation.
        return settings.getLong(updateApkLengthKey, defaultValue);
	}
    
    public static void saveUpdateSumFileLength(Context context, long sumFileLength) 
	{
		SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The key is written with putLong, so getUpdateSumFileLength must read it with getLong for
		// the types to match.
		editor.putLong(updateApkLengthKey, sumFileLength);
		editor.commit();
	}
    
    
    public static String getUpdateDialogStyle(Context context, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        // The dialog style is free text. Nothing here checks it against a fixed set of values.
        return settings.getString(updateDialogStyle, defaultValue);
	}
    
    public static void saveUpdateDialogStyle(Context context, String dialogStyle) 
	{
        SharedPreferences settings = context.getSharedPreferences(Update_InfoFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(updateDialogStyle, dialogStyle);
        editor.commit();
	}
    //update version end
    
    
    
    //push start
    public static String getPushID(Context context, String path, String defaultValue)
	{
        // The path argument is used as the preferences file name. A push value is found only when
        // the getter is given the same path that was passed to the matching saver.
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        return settings.getString(pushIdKey, defaultValue);
	}
    
    public static void savePushID(Context context, String path, String id) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Each path holds at most one push id. Saving again under the same path overwrites the
		// previous id.
		editor.putString(pushIdKey, id);
		editor.commit();
	}
    
    public static String getPushCurrGameName(Context context, String defaultValue)
	{
        // Unlike the other push getters, this one always reads Push_InfoFile, so there is a single
        // current game name shared by every path.
        SharedPreferences settings = context.getSharedPreferences(Push_InfoFile, Context.MODE_PRIVATE);
        return settings.getString(pushCurrentGameNameKey, defaultValue);
	}
    
    public static void savePushCurrGameName(Context context, String name) 
	{
		SharedPreferences settings = context.getSharedPreferences(Push_InfoFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushCurrentGameNameKey, name);
		editor.commit();
	}
    
    public static String getPushGameName(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        // The game name is stored per path, apart from the shared current game name in
        // Push_InfoFile.
        return settings.getString(pushGameNameKey, defaultValue);
	}
    
    public static void savePushGameName(Context context, String path, String gameName) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushGameNameKey, gameName);
		editor.commit();
	}
    
    public static String getPushCurrProductVersion(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        // This current version is the first operand of getPushVersionIcreased for the same path.
        return settings.getString(pushCurrVersionKey, defaultValue);
	}
    
    public static void savePushCurrProductVersion(Context context, String path, String currVersion) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushCurrVersionKey, currVersion);
		editor.commit();
	}
    
    public static String getPushLoadProductVersion(Context context, String path, String defaultValue)
  	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        // This loaded version is the second operand of getPushVersionIcreased for the same path.
        return settings.getString(pushLoadVersionKey, defaultValue);
  	}
    
    public static void savePushLoadProductVersion(Context context, String path, String loadVersion) 
  	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushLoadVersionKey, loadVersion);
		editor.commit();
  	}
    
    public static String getPushTitle(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        // Returns the title saved under this path, or defaultValue if no title has been saved
        // there.
        return settings.getString(pushTitleKey, defaultValue);
	}
    
    public static void savePushTitle(Context context, String path, String title) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushTitleKey, title);
		editor.commit();
	}
    
    public static String getPushContent(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	// The push content for each path is independent, so two paths can hold different texts
    	// under the same key.
    	return settings.getString(pushContentKey, defaultValue);
	}
    
    public static void savePushContent(Context context, String path, String content) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pushContentKey, content);
		editor.commit();
	}
    
    public static String getPushApkUrl(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	// The APK URL is read from the file named by path, not from Update_InfoFile.
    	return settings.getString(pushApkUrlKey, defaultValue);
	}
    
    public static void savePushApkUrl(Context context, String path, String apkUrl) 
	{
    	SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pushApkUrlKey, apkUrl);
        editor.commit();
	}
    
    public static void savePushShowProgress(Context context, String path, boolean isShow) 
   	{
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Each path has its own boolean progress flag under pushShowDownloadProgress.
        editor.putBoolean(pushShowDownloadProgress, isShow);
        editor.commit();
   	}
       
    public static boolean getPushShowProgress(Context context, String path, boolean defaultValue)
   	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	return settings.getBoolean(pushShowDownloadProgress, defaultValue);
   	}
    
    public static void savePushIconPath(Context context, String path, String iconPath) 
	{
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written under pushIconPathKey in the file named by path. The matching getter must be
        // given the same path.
        editor.putString(pushIconPathKey, iconPath);
        editor.commit();
	}
    
    public static String getPushIconPath(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	return settings.getString(pushIconPathKey, defaultValue);
	}
    
    public static void savePushIconUrl(Context context, String path, String iconUrl) 
	{
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The icon URL and the icon path are separate keys, so saving one does not change the
        // other.
        editor.putString(pushIconUrlKey, iconUrl);
        editor.commit();
	}
    
    public static String getPushIconUrl(Context context, String path, String defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	return settings.getString(pushIconUrlKey, defaultValue);
	}
    
    public static long getPushSumFileLength(Context context, String path, long defaultValue)
	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
        // Stored with putLong, so sizes beyond the int range are kept intact. The default applies
        // only when the key is absent.
        return settings.getLong(pushApkLengthKey, defaultValue);
	}
    
    public static void savePushSumFileLength(Context context, String path, long sumFileLength) 
	{
		SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(pushApkLengthKey, sumFileLength);
		editor.commit();
	}
    
    public static void savePushType(Context context, String path, int type) 
  	{
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The push type is an int. getPushType must use getInt, or it throws ClassCastException.
        editor.putInt(pushTypeKey, type);
        editor.commit();
  	}
      
    public static int getPushType(Context context, String path, int defaultValue)
  	{
        SharedPreferences settings = context.getSharedPreferences(path,Context.MODE_PRIVATE);
    	// Returns defaultValue when no type has been saved under this path.
    	return settings.getInt(pushTypeKey, defaultValue);
  	}
    
    /**
     * Same comparison as getUpdateVersionIcreased, but reads the two versions from the caller's
     * file at path. Example: a loaded version of "1.9" and a current version of "1.10" are compared
     * as 1 and 1, then 9 and 10. Absent keys count as 0. Empty or non-numeric stored text throws
     * NumberFormatException.
     */
    public static int getPushVersionIcreased(Context context, String path)
  	{
  		// Both versions fall back to "0", so a path that has never stored versions compares as
  		// equal.
  		String pushLoadSavedVersion = getPushLoadProductVersion(context, path, "0");
      	String pushCurrentVersion	= getPushCurrProductVersion(context, path, "0");
  		Log.e("getPushVersionIcreased","----pushLoadSavedVersion="+pushLoadSavedVersion+"----pushCurrentVersion="+pushCurrentVersion);
  		
  		// The current version is passed first, matching the order used in
  		// getUpdateVersionIcreased.
  		return compareVersion(pushCurrentVersion,pushLoadSavedVersion);
  	}

}
