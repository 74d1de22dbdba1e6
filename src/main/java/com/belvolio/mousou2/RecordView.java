/*
 * Builds the record menu. It shows the action bar and replaces the activity content with a
 * ListView of four entries and a blank row, then sends each tap to another layout. Entries whose
 * condition is not met get color 2, and their taps do nothing; the build code and the click code
 * test the same conditions. Choosing a world writes "recordWorld1", which SmallStageView reads as
 * its world type.
 */
package com.belvolio.mousou2;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecordView extends View {
	private MainActivity main;
	int StoryId = 0;

	public RecordView(Context context) {
		super(context);
		init(context);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		main = (MainActivity) context;
		ActionBar actionBar = main.actionBar;
		actionBar.show(); // アクションバーを表示

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(main);
		// Read once here; the click listener uses this stored field, not a fresh preference read.
		StoryId = sp.getInt("recStoryID", 0); // StoryID
		int li = sp.getInt("StageNumber", 0);
		LinearLayout layout = new LinearLayout(main);
		layout.setOrientation(LinearLayout.VERTICAL);
		main.setContentView(layout);

		ListView listView = new ListView(main);
		ColorDrawable separate_line_color = new ColorDrawable(Color.WHITE);
		listView.setDivider(separate_line_color);
		listView.setDividerHeight(2);

		List<armData> objects = new ArrayList<armData>();
		armData item;
		// ここから下に表示させたいデータをセット//
		item = new armData();
		item.setImageData(null);
		item.setTextData("日本侵略度");
		objects.add(item);

		item = new armData();
		item.setImageData(null);
		item.setTextData("世界侵略度");

		// Uses the same threshold of 155 as the click check for position 1, so the grey color and
		// the blocked tap stay in step only while both use the same value.
		if (li < 155) {
			item.setColorData(2);
		}

		objects.add(item);

		item = new armData();
		item.setImageData(null);
		item.setTextData("称号");
		objects.add(item);

		item = new armData();
		item.setImageData(null);
		item.setTextData("ストーリー");
		if (StoryId == 0) {
			item.setColorData(2);
		}
		objects.add(item);

		item = new armData();
		item.setImageData(null);
		// The blank last row, at position 4, matches no branch in the listener, so tapping it does
		// nothing.
		item.setTextData("");
		objects.add(item);

		armAdapter customAdapter = new armAdapter(main, 0, objects);
		layout.addView(listView);
		listView.setAdapter(customAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(main);
					// position + 1 is 1 here, which selects world 1 for the stage screens.
					sp.edit().putInt("recordWorld1", position + 1).commit();
					main.setContentView(R.layout.bigstage);
				} else if (position == 1) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(main);
					// Re-read at click time, so the check follows the current stored value rather
					// than li from init.
					int li = sp.getInt("StageNumber", 0);
					if (li >= 155) {
						// position + 1 is 2 here, which selects world 2.
						sp.edit().putInt("recordWorld1", position + 1).commit();
						main.setContentView(R.layout.bigstage);
					}
				} else if (position == 2) {
					main.setContentView(R.layout.rank);
				} else if (position == 3) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(main);
					if (StoryId != 0) {
						// Writes 5 to "recStoryID" before opening the story layout; the StoryId
						// field keeps its init value.
						sp.edit().putInt("recStoryID", 5).commit();
						main.setContentView(R.layout.story);
					}
				}
			}
		});

	}
}
