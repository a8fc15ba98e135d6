/*
 * Starts the app through its splash and checks that the main screen's category grid shows one cell
 * for each category in the backend state, then saves a screenshot of that screen.
 */
package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.syrovik.happy.ui.VpContainerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: splash, version check and home data, then the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void splashLeadsToMainScreenWithCategories() throws Exception {
		final VpContainerActivity main = startApp();
		final GridView grid = (GridView) main.findViewById(R.id.catagoryGridview);
		// Waits for both an adapter and at least one laid-out child, so the count check below
		// never runs against an unset or empty grid.
		waitUntil("category grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
		assertEquals(backend.state.categories.size(), grid.getAdapter().getCount());
		// The screenshot path can be overridden with the system property "screenshot".
		screenshot(main, System.getProperty("screenshot", "target/screenshots/start.png"));
	}
}
