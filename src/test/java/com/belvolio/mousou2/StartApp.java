package com.belvolio.mousou2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as its host would. Robolectric plays the Android device; the Twitter
 * stand-in (stubs/twitter) plays Twitter, and twitter4j is pointed at it through its settings.
 * It launches the manifest's launcher activity and writes what the screen shows to
 * screens/00.png, then one PNG after each step of -Dsteps (space separated):
 * tab:N (action-bar tab 1-4), tap:X,Y (a tap at a pixel of the PNG), type:TEXT (the text of the
 * screen's text box), browser (the browser's part on a web view: follow its page to the
 * app's callback), wait:S (let S seconds of real time pass), back.
 * Not a test of its own: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class StartApp {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	private Bitmap frame;
	private Activity framed;
	private int toasts;

	@Test
	public void start() throws Exception {
		TwitterStub.start();
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.belvolio.mousou2");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		open(launch);
		shot(dir, 0, "start");
		String steps = System.getProperty("steps", "").trim();
		int n = 1;
		for (String step : steps.isEmpty() ? new String[0] : steps.split(" +")) {
			run(step.replace('_', ' '));
			shot(dir, n++, step);
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			System.out.println("[start] the app asks the device to open " + intent.getAction() + " " + intent.getData());
			return;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(type, intent).setup());
		intents.add(intent);
		settle();
	}

	private void run(String step) throws Exception {
		Activity activity = top();
		View root = activity.getWindow().getDecorView();
		if (step.startsWith("tab:")) {
			activity.getActionBar().setSelectedNavigationItem(Integer.parseInt(step.substring(4)) - 1);
		} else if (step.startsWith("tap:")) {
			String[] xy = step.substring(4).split(",");
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else if (step.startsWith("type:")) {
			Screens.find((ViewGroup) root, EditText.class).setText(step.substring(5));
		} else if (step.equals("browser")) {
			WebView web = Screens.find((ViewGroup) root, WebView.class);
			String url = shadowOf(web).getLastLoadedUrl();
			while (url.startsWith("http")) {
				System.out.println("[start] browser: " + url);
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setInstanceFollowRedirects(false);
				String next = c.getHeaderField("Location");
				c.disconnect();
				if (next == null) {
					throw new IllegalStateException("the page at " + url + " leads nowhere");
				}
				url = next;
			}
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(step.substring(5)) * 20);
		} else if (step.equals("back")) {
			activity.onBackPressed();
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
		settle();
	}

	/**
	 * Runs the main looper, its clock passing with the real time waited, and draws frames as a
	 * device does, opens what the top activity started and closes what finished.
	 */
	private void settle() throws Exception {
		settle(40);
	}

	/** Rounds of 50 ms, a frame each. */
	private void settle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			draw();
			Activity activity = top();
			ShadowActivity shadow = shadowOf(activity);
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null) {
				open(started.intent);
			} else if (activity.isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
				shadowOf(parent.get()).receiveResult(intents.remove(intents.size() - 1), shadow.getResultCode(), shadow.getResultIntent());
				parent.resume();
			}
		}
	}

	/** Draws a frame when the screen has changed, as a device does; the screen keeps the last one. */
	private void draw() {
		View root = top().getWindow().getDecorView();
		if (frame == null || framed != top() || root.isDirty()) {
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(frame));
			framed = top();
		}
	}

	private void shot(File dir, int n, String step) throws Exception {
		draw();
		File file = new File(dir, String.format("%02d.png", n));
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + step + " -> " + file + " (" + top().getClass().getSimpleName() + ")");
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
