/*
 * Builds the screen that shows one newly made arm and launches the next invasion run. Construction
 * does the work up front: it picks a random type and slot, reads the arm's name and info from the
 * matching arm.csv row, inserts the arm into the database, flags rare slots in shared preferences
 * and reads the target stage's success chance. setView scales the 480 by 854 layout boxes to the
 * display and loads the drawables. onDraw paints them with the wrapped info text, and onTouchEvent
 * tracks a press on the button until a release hands the chance to the home screen.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * The arm made by the power release. A random type and slot give the arm id (type*40 + slot),
 * whose row of arm.csv holds its name and info; the arm is stored in the arm table. The button
 * sends the player out with the chance of the stage about to be invaded.
 */
public class MakeArmView extends View{
	/**
	 * Each box is {x, y, width, height} in a 480 by 854 design space, and setView scales them once
	 * to the display. name_s, arm_s and info_s are placed from the unscaled values of the boxes
	 * above them, and each box is scaled on its own afterwards.
	 */
	private int[] view_s = {25, 25, 430, 692};
	private int[] name_s = {0, view_s[1] + 80, 430, 692};
	private int[] arm_s = {160, name_s[1] + 30, 160, 160};
	private int[] info_s = {view_s[0] + 20, arm_s[1] + arm_s[3] + 20, 160, 160};
	private int[] gobtn_s = {50, 600, 380, 80};
	/**
	 * ToolType (0 to 24) and slot (0 to 39) identify the arm; power is the chance in percent read
	 * from the stage row.
	 */
	private int ToolType, slot, power;
	private float w = 0, h = 0;
	private String nameTank, infoTank;
	private float[] d_s = {0, 0};
	private Drawable view, arm, gobtn;
	private MainActivity main;
	private int pressX, pressY;
	/**
	 * Set only by a press that starts on the button and cleared once the finger leaves it, so a
	 * release counts only after a press inside.
	 */
	private boolean btn_down;

	public MakeArmView(Context context) {
		super(context);
		init(context);
	}

	public MakeArmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		main = (MainActivity)context;
		main.actionBar.hide();
		btn_down = false;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		Random r = new Random();
		// Either constructor reaches this, so every construction of the view rolls and stores a
		// new arm.
		ToolType = r.nextInt(25);
		slot = r.nextInt(40);
		// ToolType*40+slot spans 0 to 999 with no overlap: type 3, slot 38 gives 158, which is a
		// rare arm.
		int armId = ToolType * 40 + slot;
		// readCsvFile skips armId lines, so armId is a 0-based row index: 158 reads the 159th
		// line.
		String[] str = readCsvFile(armId, "arm.csv");
		nameTank = str[0];
		infoTank = str[1];
		// Runs after the name and info are read, since the insert stores both.
		SQLWrite(armId);
		// Slots 37 to 39 are the rare arms, worth the rare bonus on this run's result.
		if(slot > 36){
			sp.edit().putInt("Rea_B", 1).commit();
		}

		// Column 7 is the chance in percent of the stage about to be invaded.
		int StageNum = sp.getInt("StageNumber", 0);
		int StageNum2 = sp.getInt("StageNumber2", 0);
		// Stage numbers under 155 index Stage.csv; from 155 on, the separate StageNumber2 indexes
		// stagewww.csv instead.
		if(StageNum < 155){str = readCsvFile(StageNum, "Stage.csv");}else{str = readCsvFile(StageNum2, "stagewww.csv");}
		// Integer.parseInt throws if the column is not a plain integer.
		power = Integer.parseInt(str[7]);

		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		// Index i%2 picks the horizontal factor for x and width and the vertical factor for y and
		// height. With a 1080-wide display d_s[0] is 2.25, so view_s[0] of 25 becomes 56.
		for(int i = 0; i < 4; i++){
			name_s[i] = (int)(name_s[i] * d_s[i % 2]);
			arm_s[i] = (int)(arm_s[i] * d_s[i % 2]);
			view_s[i] = (int)(view_s[i] * d_s[i % 2]);
			info_s[i] = (int)(info_s[i] * d_s[i % 2]);
			gobtn_s[i] = (int)(gobtn_s[i] * d_s[i % 2]);
		}
		// Centres the title and the arm image horizontally; the image is square and uses its
		// scaled height as its width.
		name_s[0] = (int)w / 2;
		arm_s[0] = (int)w / 2 - arm_s[3] / 2;

		Resources resources = main.getResources();
		view = resources.getDrawable(R.drawable.view);
		view.setBounds(view_s[0], view_s[1], view_s[0] + view_s[2], view_s[1] + view_s[3]);

		// Rare arms show v<type>, the others b<type>, with the 1-based type as ArmInfo2 does.
		String image = (slot > 36 ? "v" : "b") + (ToolType + 1);
		// getIdentifier returns 0 when no drawable of that name exists, and getDrawable then
		// throws.
		arm = resources.getDrawable(getResources().getIdentifier(image, "drawable", "com.belvolio.mousou2"));
		arm.setBounds(arm_s[0], arm_s[1], arm_s[0] + arm_s[3], arm_s[1] + arm_s[3]);

		gobtn = resources.getDrawable(R.drawable.win);
		gobtn.setBounds(gobtn_s[0], gobtn_s[1], gobtn_s[0] + gobtn_s[2], gobtn_s[1] + gobtn_s[3]);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		view.draw(canvas);
		arm.draw(canvas);

		// Title size scales with height only: 50 at 854 pixels, 100 at 1708.
		int textSize = (int) (50 * d_s[1]);
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setColor(slot > 36 ? Color.YELLOW : Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(nameTank, name_s[0], name_s[1], p);

		p.setTextSize((int)(25 * d_s[1]));
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.LEFT);
		// Wraps the info at 370 scaled pixels per line. breakText returns how many leading
		// characters fit; the loop draws them and moves on, and it stops when breakText returns 0,
		// which happens once the rest is empty. Spacing is the title size less 15, so at scale 1
		// the lines sit 50, 85 and 120 below info_s[1].
		int tempWidth = (int)(370 * d_s[0]), tempHeight = textSize;
		int measuredWidth = Integer.MAX_VALUE;
		int currentIndex = 0;
		while (measuredWidth != 0) {
			String measureString = infoTank.substring(currentIndex);
			measuredWidth = p.breakText(measureString, true, tempWidth, null);
			if (measuredWidth != 0) {
				String drawString = infoTank.substring(currentIndex, currentIndex + measuredWidth);
				canvas.drawText(drawString, info_s[0] + 10 * d_s[0], info_s[1] + tempHeight, p);
				tempHeight += textSize - 15 * d_s[1];
				currentIndex += measuredWidth;
			}
		}

		p.setTextAlign(Paint.Align.CENTER);
		// A pressed button and its label are drawn at alpha 150 of 255 as press feedback.
		if(btn_down){
			p.setAlpha(150);
			gobtn.setAlpha(150);
		} else{
			p.setAlpha(255);
			gobtn.setAlpha(255);
		}
		gobtn.draw(canvas);
		// The label is centred on the button and nudged 10 scaled pixels down toward the text
		// baseline.
		canvas.drawText("侵略に出かける", gobtn_s[0] + gobtn_s[2] / 2, gobtn_s[1] + gobtn_s[3] / 2 + (int)(10 * d_s[1]), p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int X = (int) event.getX();
		int Y = (int) event.getY();

		// Masking drops the pointer index bits; secondary-pointer actions still match no case.
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_UP:
			pressX = X;
			pressY = Y;
			// Fires only when both the press and the release land inside the button.
			if(isIn(pressX, pressY, gobtn.getBounds()) && btn_down){
				// The home screen starts the five-minute run when it finds GoActive 1.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
				sp.edit().putInt("GoPower", power).commit();
				sp.edit().putInt("GoActive", 1).commit();
				// Replacing the content view discards this view.
				main.setContentView(R.layout.activity_main);
			}
			btn_down = false;
			break;
		case MotionEvent.ACTION_DOWN:
			pressX = X;
			pressY = Y;
			if(isIn(pressX, pressY, gobtn.getBounds())){
				btn_down = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			pressX = X;
			pressY = Y;
			if(!isIn(pressX, pressY, gobtn.getBounds()) && btn_down){
				btn_down = false;
			}
		}
		invalidate();
		return true;
	}

	public boolean isIn(int x, int y, Rect rect){
		// Strict comparisons: a touch exactly on an edge counts as outside.
		return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
	}

	/**
	 * Opens a new helper and closes the database after the single insert; the id column receives
	 * armId.
	 */
	private void SQLWrite(int armId){
		DatabaseHelper databaseHelper = new DatabaseHelper(main);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("insert into arm (id,type,name,info) values (?,?,?,?)",
				new Object[] {armId, ToolType, nameTank, infoTank});
		db.close();
	}

	/**
	 * Returns the row after skipping line lines, split into fields. If the asset cannot be read,
	 * the 100-slot array of nulls comes back; past the end of the file, readNext gives null.
	 */
	private String[] readCsvFile(int line, String fileName){
		String[] csv = new String[100];
		try {
			AssetManager assets = getResources().getAssets();
			InputStream is = assets.open(fileName);
			InputStreamReader ir = new InputStreamReader(is, "UTF-8");
			CSVReader reader = new CSVReader(ir, ',', '"', line);
			csv = reader.readNext();
			reader.close();
			ir.close();
			is.close();
		} catch (FileNotFoundException e) {
			Log.v("00001", "None");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return csv;
	}
}
