package com.belvolio.mousou2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsFourTabsAndTheHomeScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(4, bar.getTabCount());
		assertEquals("ホーム", bar.getTabAt(0).getText());
		assertTrue(main.findViewById(R.id.MainView01) instanceof MainView);
	}

	/** Both committed R classes keep every value, and the resource APK gives each name that value. */
	@Test
	public void committedIdsMatchTheResourceApk() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> r : new Class<?>[] {R.class, com.melvodor.nakamap.sdk.R.class}) {
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field field : type.getFields()) {
					int id = field.getInt(null);
					assertEquals(field.getName(), res.getResourceEntryName(id));
					assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				}
			}
		}
	}
}
