package com.belvolio.mousou2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A run from the home screen, its result and the story. */
@RunWith(RobolectricTestRunner.class)
public class GameRunTest {
	private Application app;
	private SharedPreferences sp;
	private MainActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void startMakesAnArmAndSendsThePlayerOut() throws Exception {
		sp.edit().putInt("recStoryID", 1).putInt("StageNumber", 3).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tap(main, find(MainView.class), 240, 520);
		MakeArmEffView eff = find(MakeArmEffView.class);
		assertTrue(Screens.drawn(eff).contains("力を解放する"));
		Screens.tap(main, eff, 240, 575);
		for (int i = 0; i < 200 && find(MakeArmView.class) == null; i++) {
			Screens.drawn(eff);
		}
		MakeArmView made = find(MakeArmView.class);
		assertNotNull(made);

		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("select id, type, name, info from arm", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		int id = c.getInt(0), type = c.getInt(1);
		assertEquals(type, id / 40);
		assertEquals("武器" + (type + 1) + "-" + (id % 40 + 1), c.getString(2));
		c.close();
		db.close();
		assertEquals(id % 40 >= 37 ? 1 : 0, sp.getInt("Rea_B", 0));
		List<String> texts = Screens.drawn(made);
		assertTrue(texts.contains("武器" + (type + 1) + "-" + (id % 40 + 1)));
		assertTrue(texts.contains("侵略に出かける"));

		Screens.tap(main, made, 240, 640);
		assertEquals(89, sp.getInt("GoPower", 0));
		MainView home = find(MainView.class);
		assertNotNull(home);
		texts = Screens.drawn(home);
		assertTrue(texts.toString(), String.join("", texts).contains("町1-4侵略に出かけました"));
		assertTrue(texts.contains("成功確率は89%です"));
		assertTrue(texts.contains("5分後にまた覗いてみましょう"));
		assertEquals(2, sp.getInt("GoActive", 0));
		long end = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sp.getString("NowTimer", "")).getTime();
		assertTrue(Math.abs(end - System.currentTimeMillis() - 300000) < 5000);
		assertTrue(texts.contains("帰還 " + sp.getString("NowTimerBack", "")));

		main.actionBar.selectTab(main.actionBar.getTabAt(1));
		assertTrue(Screens.rowsOf(find(android.widget.ListView.class)).contains("武器" + (type + 1) + "　1個"));
	}

	@Test
	public void resultAfterTheEndTimeThenClose() throws Exception {
		sp.edit().putInt("StageNumber", 3).putInt("Rea_B", 1).putInt("Tweet_B", 1).commit();
		MainView home = result(100);
		List<String> texts = Screens.drawn(home);
		assertTrue(texts.contains("町1-4のクズ化"));
		assertTrue(texts.contains("成功"));
		assertTrue(texts.contains("ツイートボーナス！"));
		assertTrue(texts.contains("レアボーナス！"));
		assertTrue(texts.contains("レベルが10上がった！"));
		int ppn = sp.getInt("People_nex", 0);
		assertTrue(texts.contains("クズを" + ppn + "人増やした！"));

		Screens.tap(main, home, 240, 565);
		assertEquals(0, sp.getInt("GoActive", -1));
		assertEquals(0, sp.getInt("Rea_B", -1));
		assertEquals(0, sp.getInt("Tweet_B", -1));
		assertEquals(0, sp.getInt("Rand_B", -1));
		texts = Screens.drawn(home);
		assertTrue(texts.contains("Lv.11"));
		assertTrue(texts.contains((1 + ppn) + "人"));
		assertTrue(texts.contains("クズ化を進行する"));
	}

	@Test
	public void storyOnTheFirstRunThenItsReplay() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tap(main, find(MainView.class), 240, 520);
		StoryView story = find(StoryView.class);
		assertNotNull(story);
		for (int i = 0; i < 11; i++) {
			Screens.tap(main, story, 240, 785);
		}
		assertTrue(find(StoryView.class) == story);
		Screens.tap(main, story, 240, 785);
		assertEquals(1, sp.getInt("recStoryID", 0));
		assertNotNull(find(MakeArmEffView.class));

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tap(main, find(MainView.class), 240, 520);
		assertNotNull(find(MakeArmEffView.class));

		main.actionBar.selectTab(main.actionBar.getTabAt(2));
		find(android.widget.ListView.class).performItemClick(null, 3, 3);
		story = find(StoryView.class);
		for (int i = 0; i < 12; i++) {
			Screens.tap(main, story, 240, 785);
		}
		assertNotNull(find(RecordView.class));
		assertEquals(5, sp.getInt("recStoryID", 0));
	}

	/** Stage 11 (町1-12) carries the invasion bonus; level 10 the level bonus. */
	@Test
	public void successAndFailureGainsWithTheirBonuses() throws Exception {
		sp.edit().putInt("StageNumber", 11).putInt("LevelID", 10).putInt("kuzunum1", 1000)
				.putInt("Rea_B", 1).putInt("Tweet_B", 1).commit();
		result(100);
		int base = 120 + 5 + 500 + 50 + rand();
		assertEquals(1, sp.getInt("SUCEED", -1));
		assertEquals(1, sp.getInt("Big_B", 0));
		assertEquals(1, sp.getInt("Level_B", 0));
		assertEquals(base + 100, sp.getInt("People_nex", 0));
		assertEquals(1000 + base + 100, sp.getInt("kuzunum1", 0));
		assertEquals(20, sp.getInt("LevelID", 0));
		assertEquals(12, sp.getInt("StageNumber", 0));
		assertEquals(11, sp.getInt("StageClear", 0));

		sp.edit().putInt("StageNumber", 11).putInt("LevelID", 10).putInt("kuzunum1", 1000)
				.putInt("Rand_B", 0).putInt("Big_B", 0).commit();
		MainView home = result(0);
		base = 120 + 5 + 500 + 50 + rand();
		assertEquals(0, sp.getInt("SUCEED", -1));
		assertEquals(0, sp.getInt("Big_B", 0));
		assertEquals((int) (base * 0.3), sp.getInt("People_nex", 0));
		assertEquals(1000 + (int) (base * 0.3), sp.getInt("kuzunum1", 0));
		assertEquals(10, sp.getInt("LevelID", 0));
		assertEquals(11, sp.getInt("StageNumber", 0));
		assertTrue(Screens.drawn(home).contains("失敗"));
	}

	@Test
	public void worldStagesFollowJapanAndBothCountersStopAtTheirLast() throws Exception {
		sp.edit().putInt("StageNumber", 154).commit();
		MainView home = result(100);
		assertEquals(155, sp.getInt("StageNumber", 0));
		assertEquals(0, sp.getInt("StageNumber2", -1));
		assertTrue(Screens.drawn(home).contains("町13-11のクズ化"));

		sp.edit().putInt("kuzunum1", 1).putInt("Rand_B", 0).commit();
		home = result(100);
		assertEquals(155, sp.getInt("StageNumber", 0));
		assertEquals(1, sp.getInt("StageNumber2", 0));
		assertEquals(0, sp.getInt("StageClear", -1));
		// The gain and the invasion bonus come from the world stage's row of stagewww.csv.
		assertEquals(10 + rand(), sp.getInt("People_nex", 0));
		assertEquals(0, sp.getInt("Big_B", 0));
		assertTrue(Screens.drawn(home).contains("都市1-1のクズ化"));

		sp.edit().putInt("StageNumber2", 120).putInt("Rand_B", 0).commit();
		result(100);
		assertEquals(155, sp.getInt("StageNumber", 0));
		assertEquals(120, sp.getInt("StageNumber2", 0));
		assertEquals(1, sp.getInt("Big_B", 0));
		assertEquals(1210 + 100 + rand(), sp.getInt("People_nex", 0));
	}

	private int rand() {
		return sp.getInt("Rand_B", 0) == 1 ? 10000 : 0;
	}

	/** A run under way with the given chance whose end time has passed; waits for its result. */
	private MainView result(int power) throws Exception {
		sp.edit().putInt("GoActive", 2).putInt("GoPower", power)
				.putString("NowTimer", "2000/01/01 00:00:00").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 500 && sp.getInt("GoActive", 0) != 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, sp.getInt("GoActive", 0));
		return find(MainView.class);
	}

	private <T extends View> T find(Class<T> type) {
		return Screens.find(main, type);
	}

}
