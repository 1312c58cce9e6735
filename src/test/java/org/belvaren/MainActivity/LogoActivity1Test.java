/*
 * Tests the logo splash screen under Robolectric. After setup, the first view in the content frame
 * must be an image with a drawable on white, and no activity has started yet. The test then polls
 * the shadow activity until the Unity proxy activity has been started, and checks that the logo
 * activity is finishing.
 */
package org.belvaren.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoActivity1Test {

	@Test
	public void showsTheLogoOnWhiteThenOpensUnityAfterThreeSeconds() throws Exception {
		LogoActivity1 activity = Robolectric.buildActivity(LogoActivity1.class).setup().get();
		// The casts assume the logo image is the first child of the content frame.
		ImageView logo = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(logo.getDrawable());
		assertEquals(Color.WHITE, ((ColorDrawable) logo.getBackground()).getColor());
		// Shows that the hand-off is delayed rather than done during setup.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Intent next = null;
		// Polls up to 50 times at 100 ms, about five seconds, which covers the three-second delay
		// with room to spare.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(UnityPlayerProxyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
