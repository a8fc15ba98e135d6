/*
 * Drives the splash's version check through the backend state. A published version code "2" with
 * state "chooseUpdate" or "mustUpdate" makes the splash show an update dialog, while other
 * versions, states or failures let it go on. The chooseUpdate test dismisses the dialog and
 * reaches the main screen. The mustUpdate test confirms the dialog and expects an installer intent
 * for a non-empty file. A further test walks the no-update paths, then the dialog shown when home
 * data fails.
 */
package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The splash's version check: the update prompt when the stand-in publishes a newer version, else on. */
public class UpdateTest extends AppTestBase {

	/**
	 * The version is published before the activity is built, so the check the splash runs already
	 * sees it. The method returns only once the latest dialog is an AlertDialog.
	 */
	private WelcomeActivity splashWithPublished(String state) throws Exception {
		backend.state.version.versionCode = "2";
		backend.state.version.versionState = state;
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return welcome;
	}

	@Test
	public void chooseUpdateCanBePutOff() throws Exception {
		WelcomeActivity welcome = splashWithPublished("chooseUpdate");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件更新", shadowOf(prompt).getTitle().toString());
		assertEquals("更新", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button puts the update off, and the assertion requires that the splash then
		// leads on to VpContainerActivity.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(follow(welcome, VpContainerActivity.class));
	}

	@Test
	public void splashGoesOnWithoutAnUpdateAndTellsWhenHomeDataFails() throws Exception {
		backend.state.version.versionCode = "0"; // the installed version is newer
		// Each of these three starts must still reach the main screen, or assertNotNull fails.
		assertNotNull(startApp());
		backend.state.version.versionCode = "2";
		backend.state.version.versionState = "none";
		assertNotNull(startApp());
		backend.state.version = null; // the version check fails (500)
		assertNotNull(startApp());
		// reset() reloads the state from the data file, which restores the version nulled above,
		// so only the category data fails in the last run.
		backend.reset();
		backend.state.categories = null; // the home data fails (500)
		// This run is not expected to reach the main screen, so the activity is built directly and
		// the test waits for the dialog's title instead.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitUntil("network dialog", () -> "网络提示".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
	}

	@Test
	public void mustUpdateDownloadsAndInstalls() throws Exception {
		final WelcomeActivity welcome = splashWithPublished("mustUpdate");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// mustUpdate leaves no way to put the update off: the negative button must not be visible.
		assertFalse(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda below keep the intent it polls for, since a lambda
		// can only capture effectively final locals.
		final Intent[] install = new Intent[1];
		// Each poll takes the next started intent off the shadow's queue, so the intent that ends
		// the wait has to be kept here rather than fetched again.
		waitUntil("installer", () -> (install[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data path must point to a file with content, so the APK was downloaded
		// before the installer was started.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}
}
