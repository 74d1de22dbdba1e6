/*
 * Static entry points that Unity calls to drive Nakamap friend, group and stamp requests. Each
 * call wraps the Unity object name, method name and request id in a callback object. When Nakamap
 * answers, that callback builds JSON and hands it back through sendUnityMessage. sendUnityMessage
 * reaches UnityPlayer by reflection, so this code compiles without the Unity classes.
 */
package com.melvodor.nakamap.sdk.unity;

import com.melvodor.nakamap.sdk.Nakamap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class NakamapBridge {

	private static final String UNITYPLAYER_CLASS = "com.unity3d.player.UnityPlayer";
	private static final String UNITY_SEND_MESSAGE = "UnitySendMessage";
	/**
	 * Format for the error reply, where %s takes the request id. For example, id "7" gives
	 * {"error" : "1", "id" : "7"}.
	 */
	private static final String ERRORJSON = "{\"error\" : \"1\", \"id\" : \"%s\"}";

	// make private
	private NakamapBridge(){
		
	}
	
	/**
	 * add friends
	 * @param requestId
	 * @param externalIds
	 */
	public static void addFriendWithExternalIds(String gameObject, String callback, String requestId, String externalIds) {
		// Ids arrive as one comma-separated string. "a,b,c" gives three ids, split drops trailing
		// empty parts, and an empty string gives one empty id.
		List<String> list = Arrays.asList(externalIds.split(","));
		Nakamap.addFriendsWithExternalIDs(list,  new AddFriendCallback(requestId, gameObject, callback));
	}
	
	/**
	 * remove friends
	 * @param requestId
	 * @param externalId
	 */
	public static void removeFriendWithExternalId(String gameObject, String callback, String requestId, String externalId) {
		Nakamap.removeFriendWithExternalID(externalId, new RemoveFriendCallback(requestId, gameObject, callback));
	}
	
	/**
	 * make group with friends
	 * @param requestId
	 * @param externalIds
	 * @param groupName
	 */
	public static void makeGroupWithNameAndExternalIds(String gameObject, String callback, String requestId, String externalIds, String groupName) {
	    // Same splitting as for adding friends: "x,y" becomes the two members passed along with
	    // the group name.
	    List<String> list = Arrays.asList(externalIds.split(","));
	    Nakamap.makeGroupWithNameAndExternalIds(groupName, list, new MakeGroupCallback(requestId, gameObject, callback));
	}
	
	/**
	 * unlockStamp
	 * @param requestId
	 * @param stampId
	 */
	public static void unlockStamp(String gameObject, String callback, String requestId, String stampId) {
	    Nakamap.unlockStamp(stampId, new UnlockStampCallback(requestId, gameObject, callback));
	}
	
	/**
	 * askUnlockStamp
	 * @param requestId
	 * @param stampId
	 */
	public static void askUnlockStamp(String gameObject, String callback, String requestId, String stampId) {
	    Nakamap.askStampUnlocked(stampId, new AskUnlockStampCallback(requestId, gameObject, callback));
	}
	
	/**
	 * errorResponse
	 */
	static final String errorResponse(String requestId) {
	    return String.format(ERRORJSON, requestId);    
	}
	
	/**
	 * Send Message to Unity.
	 * @param gameObjectName
	 * @param methodName
	 * @param message
	 */
	static void sendUnityMessage(String gameObjectName, String methodName, String message) {
		Class<?> unityClass = null;
		Method unitySendMessage = null;
		try {
		  	// UnityPlayer is looked up at run time, so the class must be present in the app when a
		  	// reply is sent.
		  	unityClass = Class.forName(UNITYPLAYER_CLASS);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			unitySendMessage = unityClass.getMethod(UNITY_SEND_MESSAGE, String.class, String.class, String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		try {
			// The receiver is null because UnitySendMessage is static. Exceptions are only
			// printed, so a failed delivery is not reported to the caller.
			unitySendMessage.invoke(null, gameObjectName, methodName, message);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
}
