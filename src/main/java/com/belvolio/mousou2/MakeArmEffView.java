/*
 * Draws a stage card with a button; a completed tap on the button starts a frame-by-frame
 * animation that ends by switching the activity to the makearm layout. The view must live inside
 * MainActivity because it takes the screen size and action bar from it. setView scales a fixed
 * 480x854 layout to the screen once. onDraw then runs a small state machine: isPlaying is 0 while
 * idle, 1 while a sprite drops onto the field, and 2 once it has landed. After landing, isPlaying2
 * counts the flash frames and whiteAlpha drives a fade to white. onTouchEvent changes state only
 * while the view is idle.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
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

public class MakeArmEffView extends View {
	private Drawable make;  
	private Drawable field;
	private Drawable alm;
	private Drawable white;
	/**
	 * Each layout array is {x, y, width, height} in 480x854 design pixels; the y values chain off
	 * earlier arrays during field initialisation, before any scaling.
	 */
	private int[] stnum_s = { 0, 40, 80, 80 };
	private int[] field_s = { 160, stnum_s[1]+30, 160, 160 };
	/**
	 * The sprite starts above the top edge (y = -160) and is moved down onto the field.
	 */
	private int[] alm_s = { 160, -160, 160, 160};
	private int[] stbig_s = { 0, field_s[1]+field_s[3]+90, 400, 532 };
	private int[] stsmall_s = { 0, stbig_s[1]+110, 80, 80 };
	private int[] make_s = { 40, stsmall_s[1]+60, 400, 170 };
	private int pressX, pressY,isPlaying,isPlaying2,whiteAlpha;
	private int almAnimation, almA;
	private float w = 0;
	private float h = 0;
	private MainActivity main;
	private boolean btn_down;
	private float[] d_s = { 0.0f, 0.0f };



	public MakeArmEffView(Context context) {
		super(context);
		init(context);
	}

	public MakeArmEffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}






	private void init(Context context) {
		
		main = (MainActivity) context;
		ActionBar actionBar = main.actionBar;
		actionBar.hide();
		
		btn_down = false;
		isPlaying = 0;
		isPlaying2 = 0;
		whiteAlpha = 0;
		
		almAnimation = 1;
		almA = 1;

		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;
		h = main.disp_h;

		// scale the layout, designed for 480x854, to the screen size
		d_s[0] =  w/480;
		// Example for a 720x1280 screen: d_s = {1.5, ~1.499}, so make_s's design y of 490
		// (40+30+160+90+110+60) becomes 734 and its width of 400 becomes 600.
		d_s[1] =  h/854;
		for (int i = 0; i < 4; i++) {	
			// Even indexes (x, width) scale by the width ratio and odd indexes (y, height) by the
			// height ratio.
			field_s[i] = (int)(field_s[i]*d_s[i%2]);	
			make_s[i] = (int)(make_s[i]*d_s[i%2]);	
			stnum_s[i] = (int)(stnum_s[i]*d_s[i%2]);	
			stbig_s[i] = (int)(stbig_s[i]*d_s[i%2]);	
			stsmall_s[i] = (int)(stsmall_s[i]*d_s[i%2]);	
			alm_s[i] = (int)(alm_s[i]*d_s[i%2]);	
		}
		// Text anchors are centred horizontally; the square images are offset by half their side
		// so that they are centred too.
		stnum_s[0] = (int)w/2;
		stbig_s[0] = (int)w/2;
		stsmall_s[0] = (int)w/2;
		alm_s[0] = (int)w/2 - (alm_s[3]/2);
		field_s[0] = (int)w/2 - (field_s[3]/2);
		
		Resources res = main.getResources();
		
		field = res.getDrawable(R.drawable.f1);
		field.setBounds(field_s[0], field_s[1], field_s[0] + field_s[3], field_s[1] + field_s[3]);
	
		make = res.getDrawable(R.drawable.win);
		make.setBounds(make_s[0], make_s[1], make_s[0] + make_s[2],  make_s[1] + make_s[3]);
		make.setAlpha(255);
		
		alm = res.getDrawable(R.drawable.ani1);
		alm.setBounds(alm_s[0], alm_s[1], alm_s[0] + alm_s[2], alm_s[1] + alm_s[3]);
		
		white = res.getDrawable(R.drawable.white);
		white.setBounds(0,0,(int)w,(int)h);
	}


	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		Resources res = main.getResources();

		float Size;
		int textSize;
		if ( 0 == (isPlaying)) {

    	
    		Size =   30;
    		// Text sizes scale only by the height ratio, so a 30 design size becomes 45 px on a
    		// 1280 px tall screen.
    		textSize = (int)( Size * d_s[1] );
			Paint p = new Paint();
			p.setTextSize(textSize);
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			p.setColor(Color.WHITE);
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
			int StageNum = sp.getInt("StageNumber", 0);
			int StageNum2 = sp.getInt("StageNumber2", 0);
			
			String[] str;

			String fileName;
			
			// From stage 155 on, rows come from a second file, indexed by the separate
			// StageNumber2 counter.
			if( StageNum < 155 ) {
				fileName = "Stage.csv";
				str = readCsvFile(StageNum,fileName);
			}
			else {
				fileName = "stagewww.csv";
				str = readCsvFile(StageNum2,fileName);
			}
    		// Columns 1 and 5 make the stage label, 2 and 3 the large middle line, and 4 the
    		// largest line.
    		canvas.drawText("ステージ" + str[1]+"-"+str[5], stnum_s[0] , stnum_s[1], p);
    
    	
    		Size =   50;
    		textSize = (int)( Size * d_s[1] );
    		p.setTextSize(textSize);
    		canvas.drawText(str[2]+" "+str[3] , stbig_s[0], stbig_s[1], p);
    	
    	
    		Size =   70;
    		textSize = (int)( Size * d_s[1] );
    		p.setTextSize(textSize);
    		canvas.drawText(str[4], stsmall_s[0], stsmall_s[1], p);
    
			field = res.getDrawable(getResources().getIdentifier("f" + 1 , "drawable","com.belvolio.mousou2"));
			field.setBounds( 	field_s[0],
					field_s[1],  
					field_s[0] + field_s[3],  
					field_s[1] +field_s[3] );
			field.draw(canvas);
			
			// While a press is held on the button, it and its label are dimmed to alpha 150; the
			// earlier text was already drawn at full alpha.
			if( true == btn_down ) {
				p.setAlpha(150);
				make.setAlpha(150);
			} 
			else {
				p.setAlpha(255);
				make.setAlpha(255);
			}
			make.draw(canvas);
			Size =   50;
    		textSize = (int)( Size * d_s[1] );
    		p.setTextSize(textSize);
			// The label is centred in the button and shifted down 15 scaled pixels so the text
			// baseline sits near the middle.
			canvas.drawText("力を解放する", make_s[0] +make_s[2]/2 , make_s[1] +make_s[3]/2+(int)(15.0f*d_s[1]), p);
		}
		else {
			almAnimation++;
			float alm_s_Y = 5.0f;
			// The sprite falls 5 scaled pixels per frame and is clamped at the field's top; on an
			// 854 px screen it falls from -160 to 70, which takes 46 frames at 30 ms each.
			alm_s[1] = (int) (alm_s[1] + alm_s_Y * d_s[1]);
			if(alm_s[1]>=field_s[1])alm_s[1] = field_s[1];

			// Advances the sprite image every 10 frames, from ani1 up to ani4, where it stays.
			if(almAnimation%10==0)almA++;
			if(almA>4)almA=4;

			if(alm_s[1]<field_s[1]){

			alm = res.getDrawable(getResources().getIdentifier(
					"ani"+almA, "drawable",
					"com.belvolio.mousou2"));
			alm.setBounds(alm_s[0], alm_s[1], alm_s[0]+alm_s[3], alm_s[1]+alm_s[3]);
			alm.draw(canvas);

			// While the sprite is falling, the next frame is drawn in 30 ms.
			postInvalidateDelayed(30);
			}else if(isPlaying==2&&isPlaying2<=4){

				alm = res.getDrawable(getResources().getIdentifier(
						"ani"+5, "drawable",
						"com.belvolio.mousou2"));
				alm.setBounds(alm_s[0], alm_s[1], alm_s[0]+alm_s[3], alm_s[1]+alm_s[3]);
				alm.draw(canvas);

				isPlaying2++;
				postInvalidateDelayed(200);
			}else if(isPlaying2>4){

				alm = res.getDrawable(getResources().getIdentifier(
						"ani"+5, "drawable",
						"com.belvolio.mousou2"));
				alm.setBounds(alm_s[0], alm_s[1], alm_s[0]+alm_s[3], alm_s[1]+alm_s[3]);
				alm.draw(canvas);
				// The white overlay gains 7 alpha per frame and is clamped at 255, so the fade
				// takes 37 frames.
				whiteAlpha+=7;
				if(whiteAlpha>=255)whiteAlpha=255;
				white.setAlpha(whiteAlpha);
				white.draw(canvas);
				invalidate();
			}else{

				alm = res.getDrawable(getResources().getIdentifier(
						"ani"+4, "drawable",
						"com.belvolio.mousou2"));
				alm.setBounds(alm_s[0], alm_s[1], alm_s[0]+alm_s[3], alm_s[1]+alm_s[3]);
				alm.draw(canvas);
				isPlaying=2;
				

				postInvalidateDelayed(10);

			}
		}
		// A fully white overlay ends the animation and replaces the activity's content.
		if(whiteAlpha==255){
			nextView();
		}
	}

	public void nextView(){
		
		 
		 main.setContentView(R.layout.makearm);
		
		
	}



	public boolean onTouchEvent(MotionEvent e) {

		// Touches are ignored once the animation has started, but true is still returned.
		if (0 == (isPlaying)) {

			int action = e.getAction();
			int x = (int) e.getX();
			int y = (int) e.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				pressX = x;
				pressY = y;

				if (isIn(pressX, pressY, make.getBounds())) {
					btn_down = true;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				pressX = x;
				pressY = y;

				// A tap counts only if both the press and the release fall inside the button.
				if (isIn(pressX, pressY, make.getBounds())) {
					if (true == btn_down) {
						isPlaying = 1;
					}
				} 
				btn_down = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				pressX = x;
				pressY = y;

				// Dragging outside the button cancels the press, so a release after that does
				// nothing.
				if (!isIn(pressX, pressY, make.getBounds()))
					if (true == btn_down) {
						btn_down = false;
					}
				break;
			}
			}
			invalidate();
		}

		return true;

	}





	public boolean isIn(int x, int y, Rect rect) {
		// Uses strict comparisons, so points on the button's edges count as outside.
		if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
			return true;
		} else {
			return false;
		}
	}

	private String[] readCsvFile(int line , String fileName) {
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
		// If reading fails, the returned array has 100 null entries, which the drawn text shows as
		// "null".
		return csv;
	}
}
