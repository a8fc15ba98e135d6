package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.WelcomeActivity;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.ui.fragment.NearFragment;
import com.syrovik.happy.ui.fragment.ShareFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Runs the app under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.startForApp();
	}

	@Before
	public void resetBackend() throws Exception {
		backend.reset();
		resetAppStatics();
		network(true);
	}

	/** With up false, the app's proxy points at a closed port: each request fails, the server out of reach. */
	protected static void network(boolean up) throws Exception {
		int port = backend.port();
		if (!up) {
			ServerSocket closed = new ServerSocket(0);
			port = closed.getLocalPort();
			closed.close();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	/**
	 * One Robolectric sandbox runs every class, so app statics outlive a test: HappyApp's flags and
	 * the fragment statics that no new instance sets go back to their initial values, and the
	 * fragments of earlier tests, never destroyed, leave EventBus (else their stale tokens answer
	 * 202 and log this test out).
	 */
	private static void resetAppStatics() throws Exception {
		HappyApp.code = "";
		HappyApp.loadFlag = HappyApp.Baoxiaoflag = HappyApp.zanflag = HappyApp.Connetflag = false;
		HappyApp.Picxiaoflag = HappyApp.zanFlag = HappyApp.loginFlag = HappyApp.yuyueguahao = false;
		HappyApp.zaixianyuyue = HappyApp.zaixianbaoming = HappyApp.whichflag = false;
		HappyApp.clickoutflag = HappyApp.subOK = false;
		HappyApp.Logoutflag = true;
		HappyApp.Picxiao = HappyApp.LOCATION = null;
		setStatic(MineFragment.class, "clickFlag", false); // left set when a refresh got 202
		setStatic(ShareFragment.class, "type", "1"); // the tab of the feed's refresh and more pages
		setStatic(NearFragment.class, "cataId", null); // Near's filters, sent by every later Near
		setStatic(NearFragment.class, "areaId", null);
		Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
		subscribers.setAccessible(true);
		for (Object stale : ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().toArray()) {
			EventBus.getDefault().unregister(stale);
		}
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Answers still on their way belong to this test's app; they must not reach the next one.
	 * Every Api call carries the user's token or password, so none may have gone over plain http;
	 * nor may the APK that goes to the installer.
	 */
	@After
	public void dropPendingRequests() {
		RequestQueue queue = RequestManager.getRequestQueue();
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
		assertEquals("Api calls or APK over plain http", "[]", backend.takePlainApiCalls().toString());
	}

	/**
	 * Runs the main looper until the condition holds; Volley answers from its own threads.
	 * A condition that throws (a view not laid out yet) counts as not holding.
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/** Lets the answers of requests already sent arrive. */
	protected static void settle() throws Exception {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T follow(Activity from, final Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		final Activity source = from;
		waitUntil("start of " + cls.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent;
				while ((intent = shadowOf(source).getNextStartedActivity()) != null) {
					if (cls.getName().equals(intent.getComponent().getClassName())) {
						next[0] = intent;
					}
				}
				return next[0] != null;
			}
		});
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** The splash, its version check and home data, then the main screen with its five tabs. */
	protected static VpContainerActivity startApp() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return follow(welcome, VpContainerActivity.class);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(View view) {
		assertNotNull(view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
