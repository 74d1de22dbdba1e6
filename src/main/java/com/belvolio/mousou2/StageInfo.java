/*
 * Shows the details of one recorded stage with a close button. The constructor reads the chosen
 * world and stage from shared preferences and fetches the matching row from Stage.csv or
 * stagewww.csv. setView scales the layout boxes and loads the drawables, onDraw draws the place
 * name and a wrapped block of figures, and onTouchEvent returns to smallstage after a press and
 * release inside the button.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The stage picked in SmallStageView (layout stageinfo): its place, area and figures, drawn like
 * RankInfo, with a close button back to smallstage.
 */
public class StageInfo extends View{
	private MainActivity main;	//メインアクティビティ

	private String [] StageTank = new String [10];	//ステージ情報
	private int WorldType;	//1 日本 2 世界

	private Drawable arm;	//地域画像（日本のみ）
	private Drawable view;
	private Drawable clbtn;	//閉じるボタン

	private float w = 0, h = 0;
	private float[] d_s = {0, 0};

	private boolean btn_down;

	private int[] view_s = {25,25,430,692};
	private int[] name_s = {0,view_s[1]+80,430,692};
	private int[] arm_s = {160,name_s[1]+30,160,160};
	private int[] info_s = {view_s[0]+20,arm_s[1]+arm_s[3]+20,160,160};
	private int[] clbtn_s = {50,600,380,80};

	public StageInfo(Context context, AttributeSet attrs){
		super(context, attrs);
		main = (MainActivity) context;
		main.actionBar.hide();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		// Any value other than 1 selects stagewww.csv and leaves arm unset.
		WorldType = sp.getInt("recordWorld1", 1);
		// recordStage1 is the area number (column 1) and recordStage2 the place within the area.
		StageTank = readCsvFile(WorldType == 1 ? "Stage.csv" : "stagewww.csv",
				sp.getInt("recordStage1", 1), sp.getInt("recordStage2", 1));

		setView();
	}

	private void setView(){
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w/480;
		d_s[1] = h/854;
		for(int i = 0; i < 4; i++){
			// The compound *= converts the float product back to int by truncation, so 25 times
			// 2.25 stores 56.
			name_s[i] *= d_s[i%2];
			arm_s[i] *= d_s[i%2];
			view_s[i] *= d_s[i%2];
			info_s[i] *= d_s[i%2];
			clbtn_s[i] *= d_s[i%2];
		}
		name_s[0] = (int)w/2;	//水平真ん中にする
		// The square image is centred horizontally, using its scaled height as its width.
		arm_s[0] = ((int)w/2)-(arm_s[3]/2);

		Resources r = main.getResources();
		view = r.getDrawable(R.drawable.view);
		view.setBounds(view_s[0],view_s[1],view_s[0]+view_s[2],view_s[1]+view_s[3]);
		// Like the stage lists, only Japan's areas have an image (f<area>).
		if(WorldType == 1){
			// Column 1 is the area number, so area 3 loads f3.
			arm = r.getDrawable(r.getIdentifier("f"+StageTank[1],"drawable","com.belvolio.mousou2"));
			arm.setBounds(arm_s[0],arm_s[1],arm_s[0]+arm_s[3],arm_s[1]+arm_s[3]);
		}
		clbtn = r.getDrawable(R.drawable.win);
		clbtn.setBounds(clbtn_s[0],clbtn_s[1],clbtn_s[0]+clbtn_s[2],clbtn_s[1]+clbtn_s[3]);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas c){
		c.drawColor(Color.BLACK);
		view.draw(c);
		// arm is set only for the Japan world; the other world draws no image.
		if(arm != null){ arm.draw(c); }

		Paint p = new Paint();
		int font_size = (int)(50*d_s[1]);
		p.setTextSize(font_size);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		// Column 4 is the place name.
		c.drawText(StageTank[4], name_s[0], name_s[1], p);	//地名

		p.setTextSize((int)(25*d_s[1]));
		p.setTextAlign(Align.LEFT);
		// Joins columns 2 and 3 with the count from column 6 and the percent from column 7. The
		// bonus note is added only when column 8 is exactly "1".
		String keyText = StageTank[2]+" "+StageTank[3]+"　クズ化できる人数 "+StageTank[6]+"人　成功率 "+StageTank[7]+"%"
				+(StageTank[8].equals("1") ? "　侵略ボーナスあり" : "");
		int max_length = (int)(370 * d_s[0]);
		int measuredChars = Integer.MAX_VALUE;
		int sp = 0;
		int line_y = font_size;
		// Uses the same wrapping as MakeArmView: breakText gives the count of leading characters
		// within 370 scaled pixels, and gives 0 once the remainder is empty, which ends the loop.
		while (measuredChars != 0){
			measuredChars = p.breakText(keyText.substring(sp), true, max_length, null);
			if (measuredChars != 0){
				c.drawText(keyText.substring(sp, sp + measuredChars), info_s[0] + 10*d_s[0], info_s[1] + line_y, p);
				// Spacing is the 50-size title height less 15, cast to int on each step.
				line_y = (int)(line_y + (font_size-15*d_s[1]));
				sp += measuredChars;
			}
		}

		p.setTextAlign(Align.CENTER);
		p.setAlpha(btn_down ? 150 : 255);
		clbtn.setAlpha(btn_down ? 150 : 255);
		clbtn.draw(c);
		c.drawText("閉じる", clbtn_s[0]+(clbtn_s[2]/2), clbtn_s[1]+(clbtn_s[3]/2)+(int)(10*d_s[1]), p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pressX = (int)event.getX();
		int pressY = (int)event.getY();
		// The action is unmasked, so an event carrying a pointer index matches no case and changes
		// nothing.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A press outside clears any earlier press state.
			btn_down = isIn(pressX, pressY, clbtn.getBounds());
			break;
		case MotionEvent.ACTION_UP:
			if (isIn(pressX, pressY, clbtn.getBounds()) && btn_down){
				main.setContentView(R.layout.smallstage);
			}
			btn_down = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the button cancels the press even if the finger comes back before release.
			if (!isIn(pressX, pressY, clbtn.getBounds())){ btn_down = false; }
			break;
		}
		invalidate();
		return true;
	}

	public boolean isIn(int x, int y, Rect r) {
		return(x > r.left && x < r.right && y > r.top && y < r.bottom);
	}

	//エリア(列1)のstage番目の行を読む
	private String[] readCsvFile(String filepath, int area, int stage){
		// Ten nulls remain if no row matches or the asset fails to open.
		String [] strings = new String[10];
		try {
			InputStreamReader iReader = new InputStreamReader(getResources().getAssets().open(filepath), "UTF-8");
			CSVReader reader = new CSVReader(iReader, ',', '"');
			String [] line;
			while ((line = reader.readNext()) != null){
				// stage counts down only on rows of the wanted area, so area 3, stage 2 picks the
				// second row whose column 1 is 3. Every row read before the match must have an
				// integer column 1, or parseInt throws.
				if (Integer.parseInt(line[1]) == area && --stage == 0){
					strings = line;
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strings;
	}
}
