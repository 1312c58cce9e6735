/*
 * Stand-in for Unity's UnityPlayerProxyActivity: the activity that would host the game. It shows a
 * plain black screen where the engine would draw.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(Color.BLACK);
		setContentView(view);
	}
}
