/*
 * Launches the launcher activity under Robolectric on a fixed device id and asserts that the
 * registration screen is up with the app code prefilled. It then prints every visible text view of
 * the window by walking the view tree depth-first through print.
 */
package com.torbeno.android.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher activity opens on its first screen, the registration (uir001). */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void launcherOpensOnRegistration() {
		// Set the device id before the activity is built, because setup() runs its creation at
		// once.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		LikSysAdvActivity activity = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		View screen = activity.findViewById(R.id.uir001_editText1);
		assertTrue(screen != null);
		assertEquals(activity.getString(R.string.app_code),
				((TextView) activity.findViewById(R.id.uir001_editText2)).getText().toString());
		StringBuilder shown = new StringBuilder("Screen uir001 of " + activity.getTitle() + ":\n");
		print(activity.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	private static void print(View view, StringBuilder out) {
		// A hidden group is skipped along with all its children, even visible ones.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint, so empty fields still show their prompt; a
			// view with neither is skipped.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null)
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
		}
		// Children are visited in index order, so the output follows the hierarchy's child order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
	}
}
