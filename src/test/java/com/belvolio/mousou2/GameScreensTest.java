package com.belvolio.mousou2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The arms, record, titles and about screens, reached from the tabs as a player does. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
	private Application app;
	private SharedPreferences sp;
	private MainActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Connected, so that Tweet() opens the Tweet screen without a login.
		app.getSharedPreferences("Twitter_seting", 0).edit().putString("status", "available").commit();
	}

	@Test
	public void armsListTypesThenSlotsThenOneArm() {
		addArm(80, 2, "剣A", "説明A");
		addArm(119, 2, "剣Z", "説明Z");
		addArm(5, 0, "棒", "説明");
		launch(1);
		List<String> rows = rows();
		assertEquals(27, rows.size());
		assertEquals("武器の数　3/1000個", rows.get(0));
		assertEquals("武器2", rows.get(2));
		assertEquals("武器3　2個", rows.get(3));

		click(3);
		assertTrue(Screens.drawn(find(ArmInfoView.class)).contains("武器3 2/40"));
		rows = rows();
		assertEquals(42, rows.size());
		assertEquals("剣A", rows.get(1));
		assertEquals("？？？", rows.get(2));
		assertEquals("剣Z", rows.get(40));
		click(40);
		ArmInfo2 arm = find(ArmInfo2.class);
		assertTrue(Screens.drawn(arm).contains("剣Z"));

		Screens.tap(main, arm, 240, 540);
		assertEquals("【剣Z】を振り回した！説明Z #新型中二病 ", sp.getString("Tweet_str", null));
		assertEquals(1, sp.getInt("Tweet_type", 0));
		assertEquals("com.belvolio.mousou2.Tweet", nextStarted().getComponent().getClassName());
		Screens.tap(main, arm, 240, 640);
		assertNotNull(find(ArmInfoView.class));
		click(0);
		assertNotNull(find(ArmListView.class));
	}

	@Test
	public void armIdFillsTheSlotOfItsTypeAndRareSlotsAreYellow() {
		addArm(36, 0, "普通", "説明");
		addArm(37, 0, "レア", "説明");
		addArm(40, 1, "次", "説明");
		launch(1);
		assertEquals("武器1　2個", rows().get(1));
		assertEquals("武器2　1個", rows().get(2));
		click(1);
		List<String> rows = rows();
		assertEquals("普通", rows.get(37));
		assertEquals(0, color(37));
		assertEquals("レア", rows.get(38));
		assertEquals(1, color(38));
		assertEquals("？？？", rows.get(1));
		assertEquals(2, color(1));
		click(1);
		assertNotNull(find(ArmInfoView.class));
		click(38);
		assertTrue(Screens.drawn(find(ArmInfo2.class)).contains("レア"));
	}

	@Test
	public void recordJapanAreasStagesAndStageInfo() {
		sp.edit().putInt("StageNumber", 20).putInt("recStoryID", 1).commit();
		launch(2);
		assertEquals("日本侵略度", rows().get(0));
		click(0);
		assertTrue(Screens.drawn(find(BigStageView.class)).contains("日本"));
		assertEquals(List.of("戻る", "日本 地域1", "日本 地域2", " "), rows());
		click(2);
		assertTrue(Screens.drawn(find(SmallStageView.class)).contains("日本 地域2"));
		List<String> rows = rows();
		assertEquals(10, rows.size());
		assertEquals("町2-3", rows.get(3));
		click(3);

		StageInfo info = find(StageInfo.class);
		String text = String.join("", Screens.drawn(info));
		assertTrue(text, text.startsWith("町2-3日本 地域2"));
		assertTrue(text, text.contains("150人") && text.contains("86%"));
		Screens.tap(main, info, 240, 640);
		assertNotNull(find(SmallStageView.class));
		click(0);
		assertNotNull(find(BigStageView.class));
		click(0);
		assertNotNull(find(RecordView.class));
	}

	@Test
	public void worldStoryAndTitlesStayLockedBelowTheirThresholds() {
		sp.edit().putInt("StageNumber", 154).putInt("recStoryID", 0).putInt("kuzunum1", 100).commit();
		launch(2);
		assertEquals(2, color(1));
		assertEquals(2, color(3));
		click(1);
		click(3);
		assertNotNull(find(RecordView.class));
		assertEquals(0, sp.getInt("recStoryID", -1));
		click(2);
		assertEquals("称号1", rows().get(1));
		assertEquals("？？？", rows().get(2));
		assertEquals(2, color(2));
		click(2);
		assertNotNull(find(RankView.class));
	}

	@Test
	public void worldStagesAndStoryReplayOpenOnceReached() {
		sp.edit().putInt("StageNumber", 155).putInt("StageNumber2", 2).putInt("recStoryID", 1).commit();
		launch(2);
		assertEquals(0, color(1));
		assertEquals(0, color(3));
		click(1);
		assertTrue(Screens.drawn(find(BigStageView.class)).contains("世界"));
		assertEquals(List.of("戻る", "世界 大陸1", " "), rows());
		click(1);
		assertEquals(List.of("戻る", "都市1-1", "都市1-2", " "), rows());
		click(2);
		StageInfo info = find(StageInfo.class);
		assertTrue(String.join("", Screens.drawn(info)).startsWith("都市1-2世界 大陸1"));
		Screens.tap(main, info, 240, 640);
		click(0);
		click(0);
		click(3);
		assertEquals(5, sp.getInt("recStoryID", 0));
		assertNotNull(main.findViewById(R.id.StoryView01));
	}

	@Test
	public void titlesUpToTheRankOfTheKuzuCount() {
		sp.edit().putInt("kuzunum1", 101).commit();
		launch(2);
		click(2);
		assertTrue(Screens.drawn(find(RankView.class)).contains("称号"));
		List<String> rows = rows();
		assertEquals(12, rows.size());
		assertEquals("称号2", rows.get(2));
		assertEquals("？？？", rows.get(3));
		click(2);
		RankInfo info = find(RankInfo.class);
		assertTrue(Screens.drawn(info).contains("称号2"));

		Screens.tap(main, info, 240, 540);
		assertEquals("【称号2】の称号！クズの数が100人を超えると得られる称号 #新型中二病 ", sp.getString("Tweet_str", null));
		assertEquals(1, sp.getInt("Tweet_type", 0));
		assertEquals("com.belvolio.mousou2.Tweet", nextStarted().getComponent().getClassName());
		Screens.tap(main, info, 240, 640);
		assertNotNull(find(RankView.class));
		click(0);
		assertNotNull(find(RecordView.class));
	}

	@Test
	public void aboutCharactersAppsAndLinks() {
		launch(3);
		Screens.tap(main, find(belvoLioView.class), 355, 115);
		CharaView chara = find(CharaView.class);
		assertTrue(Screens.drawn(chara).contains("アニマ"));
		Screens.tap(main, chara, 240, 540);
		assertEquals("@example_user 【アニマへ】", sp.getString("Tweet_str", null));
		assertEquals(2, sp.getInt("Tweet_type", 0));
		assertEquals("com.belvolio.mousou2.Tweet", nextStarted().getComponent().getClassName());
		Screens.tap(main, chara, 240, 640);

		Screens.tap(main, find(belvoLioView.class), 240, 325);
		assertTrue(Screens.drawn(find(AppList.class)).contains("さんぷるあぷりけーしょん"));
		assertEquals("新型中二病", rows().get(0));
		click(0);
		assertEquals("http://play.google.com/store/apps/details?id=com.belvolio.mousou2", viewed());
		click(1);
		assertEquals("http://play.google.com/store/apps/details?id=com.belvolio.fivemonth", viewed());
		click(2);
		assertNull(nextStarted());
		click(4);

		belvoLioView about = find(belvoLioView.class);
		Screens.tap(main, about, 240, 415);
		assertEquals("http://twitter.com/sample_group", viewed());
		Screens.tap(main, about, 240, 505);
		assertEquals("http://twitter.com/sample_official", viewed());
		Screens.tap(main, about, 240, 595);
		assertEquals("http://www.facebook.com/sample_official", viewed());
	}

	private void launch(int tab) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.actionBar.selectTab(main.actionBar.getTabAt(tab));
	}

	private void addArm(int id, int type, String name, String info) {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("type", type);
		v.put("name", name);
		v.put("info", info);
		db.insert("arm", null, v);
		db.close();
	}

	private <T extends View> T find(Class<T> type) {
		return Screens.find(main, type);
	}

	private List<String> rows() {
		return Screens.rowsOf(find(ListView.class));
	}

	private int color(int position) {
		return ((armData) find(ListView.class).getAdapter().getItem(position)).getColorData();
	}

	private void click(int position) {
		find(ListView.class).performItemClick(null, position, position);
	}

	private Intent nextStarted() {
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	private String viewed() {
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}
}
