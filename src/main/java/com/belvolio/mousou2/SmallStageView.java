/*
 * Lists the stages of one stage type from a CSV asset and lets the user pick one. init reads the
 * world, the stage type, a heading string and how many stages are reached, all from default shared
 * preferences. addTable then replaces the activity content with a ListView of a back row, one row
 * per matching stage and a blank row. World 1 reads "StageNumber" and Stage.csv and adds a
 * drawable image to each row; world 2 reads "StageNumber2" and stagewww.csv. Tapping a stage
 * stores its list position as "recordStage2" and opens the stageinfo layout, and onDraw paints the
 * stored heading scaled to the screen.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class SmallStageView extends View {
	private MainActivity main;
	/**
	 * Coordinates for a 480x854 screen, rescaled in place by setView, so setView must run only
	 * once.
	 */
	private int[] title_s = { 0, 40, 160, 160 }; // タイトルの描画位置
	private float w = 0, h = 0;
	private float[] d_s = { 0, 0 };

	private int WorldType;
	private int StageNum;
	private int StageType;
	private String StageStr;
	/**
	 * The number of stage rows added by addTable; the click handler uses it to tell stage rows
	 * from the trailing blank row.
	 */
	private int StageCount;

	private String[] StageTank = new String[40];

	public SmallStageView(Context context) {
		super(context);
		init(context);
	}

	public SmallStageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		main = (MainActivity) context;
		ActionBar actionBar = main.actionBar;
		actionBar.hide(); // アクションバーを隠す
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(main);
		WorldType = sp.getInt("recordWorld1", 1); // 世界選択
		StageType = sp.getInt("recordStage1", 1);
		// Read with a null default; onDraw draws this string as the heading.
		StageStr = sp.getString("recordStageStr", null);

		// A WorldType other than 1 or 2 leaves StageNum at 0, so addTable adds no stage rows for
		// it.
		if (WorldType == 1) {
			StageNum = sp.getInt("StageNumber", 0);
		} else if (WorldType == 2) {
			StageNum = sp.getInt("StageNumber2", 0);
		}

		StageCount = 0;

		addTable();
		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		// Even indexes are x values scaled by width, odd ones are y values scaled by height;
		// title_s[0] is then reset to the centre.
		for (int i = 0; i < 4; i++) {
			title_s[i] = (int) (title_s[i] * d_s[i % 2]);
		}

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
		BitmapFactory.decodeResource(getResources(), R.drawable.b1);

		List<armData> objects = new ArrayList<armData>();

		// ここから下に表示させたいデータをセット//

		armData item = new armData();
		item.setImageData(null);
		item.setTextData("戻る");
		objects.add(item);

		if (WorldType == 1) {
			// Only the first StageNum CSV rows are scanned. Each must exist and have an integer in
			// column 1, or parseInt fails.
			for (int i = 0; i < StageNum; i++) {

				StageTank = readCsvFile(i, "Stage.csv");
				// Example: with StageType 3 and column 1 values 1, 3, 3, 2, rows 1 and 2 are added
				// at list positions 1 and 2, and StageCount ends at 2.
				if (Integer.parseInt(StageTank[1]) == StageType) {
					// The drawable name is "f" followed by the stage type, so every row of one
					// screen gets the same image.
					int imageId = getResources()
							.getIdentifier("f" + StageType, "drawable",
									"com.belvolio.mousou2");
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), imageId);
					item = new armData();
					item.setImageData(bitmap);
					item.setTextData(StageTank[4]);
					objects.add(item);
					StageCount++;
				}

			}

		} else if (WorldType == 2) {
			for (int i = 0; i < StageNum; i++) {

				// World 2 uses a separate asset file with the same column layout; no image is set
				// on its rows.
				StageTank = readCsvFile(i, "stagewww.csv");
				if (Integer.parseInt(StageTank[1]) == StageType) {
					item = new armData();

					item.setTextData(StageTank[4]);
					objects.add(item);
					StageCount++;
				}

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
					main.setContentView(R.layout.bigstage);
				} else {
					// Stage rows occupy positions 1 to StageCount, and the blank row at StageCount
					// + 1 is ignored. The stored value is the position among matching rows, not
					// the CSV row index.
					if (position <= StageCount) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(main);
						sp.edit().putInt("recordStage2", position).commit();
						main.setContentView(R.layout.stageinfo);
					}
				}

			}
		});

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas c) {
		// The text size follows the height scale, like the y coordinate of the heading.
		int textSize = (int) (40 * d_s[1]);

		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		c.drawText(StageStr, title_s[0], title_s[1], p);

	}

	private String[] readCsvFile(int k, String str) {

		String[] kakupoint = new String[100];

		try {
			AssetManager as = getResources().getAssets();
			InputStream is = as.open(str);
			InputStreamReader inStreamReader = new InputStreamReader(is, "UTF-8");

			// The last argument skips k lines, so readNext returns row k counted from 0; each call
			// reopens and rescans the asset, so a loop over StageNum rows reads the file StageNum
			// times.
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

		// If an I/O exception is caught, the preallocated array of nulls is returned, so
		// StageTank[1] is null for that row.
		return kakupoint;
	}
}
