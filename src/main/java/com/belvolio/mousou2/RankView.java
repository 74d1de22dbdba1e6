/*
 * Shows a rank list built from the stored "kuzunum1" count. init maps the count to a rank from 0
 * to 9, then addTable replaces the activity's content with a ListView that has one back row, ten
 * rank rows and a blank row. Rank rows up to the current rank show column 0 of the matching
 * rank.csv row; higher ones show a placeholder in color 2. Tapping an unlocked row stores its list
 * position as "RankID" and opens the rankinfo layout. The first row returns to the record layout,
 * and onDraw paints a heading scaled to the screen.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RankView extends View {
	private MainActivity main;
	/**
	 * Holds the last row returned by readCsvFile; only element 0 is read.
	 */
	private String[] RankTank = new String[2];
	/**
	 * Coordinates for a 480x854 screen; setView rescales them in place, so it must run only once
	 * per instance.
	 */
	private int[] title_s = { 0, 40, 160, 160 }; // タイトルの描画位置
	private float w = 0, h = 0;
	private float[] d_s = { 0, 0 };
	int rank = 0;

	public RankView(Context context) {
		super(context);
		init(context);
	}

	public RankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		main = (MainActivity) context;
		ActionBar actionBar = main.actionBar;
		actionBar.hide(); // アクションバーを隠す

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(main);
		// Each later test overrides the earlier ones, so the highest threshold passed wins.
		// Example: k = 5000 passes >0, >100 and >1000 but not >10000, so rank is 2. A value of 0
		// or below leaves rank at 0.
		int k = sp.getInt("kuzunum1", 1);
		if (k > 0) {
			rank = 0;
		}
		if (k > 100) {
			rank = 1;
		}
		if (k > 1000) {
			rank = 2;
		}
		if (k > 10000) {
			rank = 3;
		}
		if (k > 100000) {
			rank = 4;
		}
		if (k > 1000000) {
			rank = 5;
		}
		if (k > 10000000) {
			rank = 6;
		}
		if (k > 100000000) {
			rank = 7;
		}
		if (k > 1000000000) {
			rank = 8;
		}
		if (k > 2000000000) {
			rank = 9;
		}

		addTable();
		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;
		h = main.disp_h;
		// Scale factors against a 480x854 layout; a 720x1280 display gives 1.5 and about 1.499.
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		for (int i = 0; i < 4; i++) {
			// Even indexes are x values scaled by width, odd ones are y values scaled by height;
			// with the numbers above, title_s[1] becomes (int)(40 * 1.499) = 59.
			title_s[i] = (int) (title_s[i] * d_s[i % 2]);
		}

		// The heading x is then forced to the horizontal centre, discarding the scaled value.
		title_s[0] = (int) w / 2;
	}

	private void addTable() {
		LinearLayout layout = new LinearLayout(main);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 70, 0, 0);

		main.setContentView(layout);

		ListView listView = new ListView(main);
		ColorDrawable separate_line_color = new ColorDrawable(Color.WHITE);
		listView.setDivider(separate_line_color);
		listView.setDividerHeight(2);

		List<armData> objects = new ArrayList<armData>();

		// ここから下に表示させたいデータをセット//

		armData item = new armData();
		item.setImageData(null);
		item.setTextData("戻る");
		objects.add(item);

		// List position i + 1 shows CSV row i, because the back row takes position 0, so positions
		// 1 to 10 map to rows 0 to 9.
		for (int i = 0; i < 10; i++) {

			RankTank = readCsvFile(i, "rank.csv");
			if (i <= rank) {
				item = new armData();

				item.setImageData(null);
				item.setTextData(RankTank[0]);
				objects.add(item);
			} else {
				item = new armData();
				item.setImageData(null);
				item.setColorData(2);
				item.setTextData("？？？");
				objects.add(item);
			}
		}
		item = new armData();
		item.setImageData(null);
		item.setTextData(" ");
		objects.add(item);

		armAdapter customAdapter = new armAdapter(main, 0, objects);
		layout.addView(listView);
		listView.setAdapter(customAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					main.setContentView(R.layout.record);
				} else {

					// Position p shows CSV row p - 1, which is unlocked when p - 1 <= rank. The
					// blank last row sits at position 11, and rank is at most 9, so tapping it
					// never passes this test.
					if (position <= rank + 1) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(main);
						sp.edit().putInt("RankID", position).commit();
						main.setContentView(R.layout.rankinfo);
					}
				}

			}
		});

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas c) {
		// The text size follows the height scale, for example 59 px on a 1280-high display.
		int textSize = (int) (40 * d_s[1]);

		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		c.drawText("称号", title_s[0], title_s[1], p);

	}

	private String[] readCsvFile(int k, String str) {

		String[] kakupoint = new String[100];

		try {
			AssetManager as = getResources().getAssets();
			InputStream is = as.open(str);
			InputStreamReader inStreamReader = new InputStreamReader(is, "UTF-8");

			// The last argument skips k lines, so readNext returns row k counted from 0; the asset
			// is reopened and scanned from the start on every call.
			CSVReader reader = new CSVReader(inStreamReader, ',', '"', k);
			kakupoint = reader.readNext();
			reader.close();
			inStreamReader.close();
			is.close();

		} catch (FileNotFoundException e) {
			Log.v("00001", "None");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If an I/O exception is caught, the preallocated 100-slot array of nulls is returned
		// instead of a CSV row.
		return kakupoint;
	}
}
