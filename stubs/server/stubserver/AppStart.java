/*
 * The app's start here (part of stubs/server): Robolectric hosts GoddessPlanApplication and
 * LoginActivity, as Android would, against the stand-in server, and prints what the screen shows.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.quanerex.goddess.base.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		if (shadowOf(activity).getNextStartedActivity() != null) {
			System.out.println("== it went on to another screen");
		}
	}

	/** Prints each shown view, with its id and text. */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (id.length() > 0 || text.length() > 0 || view instanceof ImageView) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
