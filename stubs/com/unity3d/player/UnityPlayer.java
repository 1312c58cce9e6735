/*
 * Stand-in for the Unity engine's UnityPlayer: the engine isn't here. UnitySendMessage prints each
 * message that the plug-in sends to a game object, and keeps it so that a run can read it.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Unity delivers this to the game object; this stub only records it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		messages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}
