/*
 * Shows one rank entry as a full-screen View: the rank number stored under "RankID" picks a row of
 * the rank.csv asset, whose first field is drawn as a centred title and whose second is
 * word-wrapped below a weapon image. Both constructors fill the layout arrays in 480x854 design
 * units, then init reads the preference and the CSV, and setView scales every array to the screen
 * size taken from MainActivity and fixes drawable bounds, which onDraw and onTouchEvent depend on.
 * Touch handling tracks a pressed flag per button. A completed tap on the first button stores
 * tweet text in preferences and calls main.Tweet(); a tap on the second switches back to the rank
 * layout.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

@SuppressWarnings("unused")

public class RankInfo extends View{
	private MainActivity main;	//メインアクティビティ
	
	/**
	 * Filled from one CSV row: index 0 is the title, index 1 the description, used both for
	 * drawing and for the tweet text.
	 */
	private String [] RankTank = new String [2];
	
	private Drawable arm;
	private Drawable view;
	
	private Drawable twibtn;
	private Drawable clbtn;
	
	private int rank;

	private float w;	//画面の幅
	private float h;	//画面の高さ
	/**
	 * x and y scale factors (screen / design size); zero until setView runs.
	 */
	private float[] d_s;//画面サイズの比率 

	private int pressX;	//押した位置
	private int pressY;
	
	private boolean btn_down1;
	private boolean btn_down2;
	
	/**
	 * Each layout array is {x, y, width, height}; setView scales even indexes by d_s[0] and odd
	 * ones by d_s[1].
	 */
	private int[] view_s = {25,25,430,692};	//ビューの位置とサイズ
	private int[] arm_s;	//武器描画のサイズとその位置

	/**
	 * Uses the unscaled view_s[1], so y starts as 25+80 = 105.
	 */
	private int[] name_s = {0,view_s[1]+80,430,692};	//称号名の位置
	
	private int[] info_s;	//説明文の位置
	private int[] twibtn_s;		//ツイートボタン
	private int[] clbtn_s;	//閉じるボタン
	
	public RankInfo(Context context){
		super(context);
		
		// Chained design-unit positions: arm y = 105+30 = 135, info y = 135+160+20 = 315, close
		// button y = 500+80+20 = 600.
		arm_s = new int[]	{160,name_s[1]+30,160,160};
		info_s = new int[]  {view_s[0]+20,arm_s[1] + arm_s[3] + 20,160,160};
		twibtn_s = new int[] 	{50,500,380,80};
		clbtn_s = new int[]  {50,twibtn_s[1] + twibtn_s[3] + 20,380,80};
		
		rank = 0;
		
		w = 0;
		h = 0;
		d_s = new float[] {0,0};
		
		//初期化
		init(context);
	}

	public RankInfo(Context context, AttributeSet attrs){
		super(context,attrs);
		
		arm_s = new int[]	{160,name_s[1]+30,160,160};
		info_s = new int[]  {view_s[0]+20,arm_s[1] + arm_s[3] + 20,160,160};
		twibtn_s = new int[] 	{50,500,380,80};
		clbtn_s = new int[]  {50,twibtn_s[1] + twibtn_s[3] + 20,380,80};

		
		rank = 0;
		
		w = 0;
		h = 0;
		d_s = new float[] {0,0};
		
		//初期化
		init(context);
	}
	
	private void init(Context context){
		
		main = (MainActivity) context;	//contextをメインアクティビティに変換
		main.actionBar.hide();
		
		btn_down1 = false;
		btn_down2 = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		
		// Defaults to 1; the value minus one is passed to CSVReader as lines to skip, so RankID 1
		// reads the first row.
		rank = sp.getInt("RankID", 1);

		RankTank = readCsvFile(rank-1,"rank.csv");
		
		setView(context);
	}
	
	private void setView(Context context){
		
		w = main.disp_w;
		h = main.disp_h;
		
		d_s[0] = w/480;
		d_s[1] = h/854;
		
		// `*=` on an int truncates, e.g. on a 720-wide screen view_s[0] = 25*1.5 = 37.5 becomes
		// 37.
		for(int i = 0; i < 4; i++){
		name_s[i] *= d_s[i%2];
		arm_s[i] *= d_s[i%2];
		
		view_s[i] *= d_s[i%2];
		info_s[i] *= d_s[i%2];
		twibtn_s[i] *= d_s[i%2];
		clbtn_s[i] *= d_s[i%2];
		}
		
		// Title x is the screen centre because it is drawn with centre alignment; the image is
		// centred using its scaled height, which is also its width in the bounds below.
		name_s[0] = (int)w/2;	//水平真ん中にする
		arm_s[0] = ((int)w/2)-(arm_s[3]/2);	//水平真ん中にする
		
		Resources r = main.getResources();
		
		view = r.getDrawable(R.drawable.view);
		view.setBounds(view_s[0],view_s[1],view_s[0]+view_s[2],view_s[1]+view_s[3]);
		
		// Looks up the drawable named b7 by name at run time; the image does not depend on rank.
		arm = r.getDrawable(getResources().getIdentifier("b"+7,"drawable","com.belvolio.mousou2"));
		arm.setBounds(arm_s[0],arm_s[1],arm_s[0]+arm_s[3],arm_s[1]+arm_s[3]);
		
		twibtn = r.getDrawable(R.drawable.win);
		twibtn.setBounds(twibtn_s[0],twibtn_s[1],twibtn_s[0]+twibtn_s[2],twibtn_s[1]+twibtn_s[3]);
		
		clbtn = r.getDrawable(R.drawable.win);
		clbtn.setBounds(clbtn_s[0],clbtn_s[1],clbtn_s[0]+clbtn_s[2],clbtn_s[1]+clbtn_s[3]);
		
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	
	protected void onDraw(Canvas c){
	
		c.drawColor(Color.BLACK);
		
		view.draw(c);
		
		arm.draw(c);
		
		Paint p = new Paint();
		
		// Also the starting offset and base line spacing for the description text.
		int font_size = (int)(50*d_s[1]);
		
		p.setTextSize(font_size);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		c.drawText(RankTank[0], name_s[0], name_s[1], p);
		
		p.setTextSize((int)(25*d_s[1]));
		p.setTextAlign(Align.LEFT);
		
		int max_length = (int)(370 * d_s[0]);

		//幅に収まる文字数ごとに改行して描画する
		int measuredChars=Integer.MAX_VALUE;
		int sp =0;
		int line_y = font_size;
		String keyText = RankTank[1];
		String linebuf;
		
		// breakText returns how many characters of the remaining text fit in max_length; when the
		// rest is empty it returns 0 and the loop stops. With d_s[1] = 1, baselines fall at 315+50
		// = 365, then 400, 435 (spacing 50-15).
		while (measuredChars != 0){
		 linebuf = keyText.substring(sp);
		 measuredChars = p.breakText(linebuf, true, max_length, null);
		 if (measuredChars != 0){
		  String line = keyText.substring(sp, sp + measuredChars);
		  c.drawText(line, info_s[0] + 10*d_s[0], info_s[1] + line_y, p);
		  
		  line_y = (int)(line_y + (font_size-15*d_s[1]));
		  sp += measuredChars;	        
		  }
		}
		
		p.setTextSize((int)(25*d_s[1]));
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		
		// A pressed button and its label are drawn at alpha 150 instead of 255.
		if(btn_down1){
		p.setAlpha(150);
		twibtn.setAlpha(150);
		}else{
		p.setAlpha(255);
		twibtn.setAlpha(255);
		}
		twibtn.draw(c);
		// Label baseline sits 10 scaled pixels below the button centre.
		c.drawText("自慢する", twibtn_s[0]+(twibtn_s[2]/2), twibtn_s[1]+(twibtn_s[3]/2)+(int)(10*d_s[1]), p);

		if(btn_down2){
			p.setAlpha(150);
			clbtn.setAlpha(150);
		}else{
			p.setAlpha(255);
			clbtn.setAlpha(255);
			}
		clbtn.draw(c);
		c.drawText("閉じる", clbtn_s[0]+(clbtn_s[2]/2), clbtn_s[1]+(clbtn_s[3]/2)+(int)(10*d_s[1]), p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
        switch(action){
        
        case MotionEvent.ACTION_DOWN:
        	
        	pressX = x; pressY = y;
        	
        	if (isIn(pressX, pressY, twibtn.getBounds())){ btn_down1 = true; }
        	if (isIn(pressX, pressY, clbtn.getBounds())){ btn_down2 = true; }
        	
        	break;
        	
        case MotionEvent.ACTION_UP:
        	
        	pressX = x; pressY = y;
        	
        	// Acts only if the press both started and ended inside the button.
        	if (isIn(pressX, pressY, twibtn.getBounds())&&(btn_down1)){
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
    			String str = "【"+RankTank[0]+"】の称号！"+RankTank[1]+" #新型中二病 ";
    			// Tweet text and type are saved in preferences before main.Tweet() is called.
    			sp.edit().putString("Tweet_str", str).commit();
    			sp.edit().putInt("Tweet_type", 1).commit();
    			main.Tweet();
        		}
        	
        	if (isIn(pressX, pressY, clbtn.getBounds())&&(btn_down2)){
        		main.setContentView(R.layout.rank);}
        	
        	btn_down1 = false;
        	btn_down2 = false;
        	
        	break;
        	
        case MotionEvent.ACTION_MOVE:
        	
        	pressX = x; pressY = y;
        	
        	// Dragging outside cancels the press; returning inside does not re-arm it.
        	if (!isIn(pressX, pressY, twibtn.getBounds())&&(btn_down1))
        	{ btn_down1 = false; }
        	
        	if (!isIn(pressX, pressY, clbtn.getBounds())&&(btn_down2))
        	{ btn_down2 = false; }
        	
        	break;
        }
        
        // Redraws after every event so the button alpha reflects the flags.
        invalidate();
        return true;	//何らかの処理を行った場合、必ずtrueを返す
    }
	
	public boolean isIn(int x, int y, Rect r) {		//タッチしたポイントがウィジェットの中か判定
        // Strict comparisons, so points on the edge count as outside.
        return(x > r.left && x < r.right &&
            y > r.top && y < r.bottom);
    }
	
	@SuppressWarnings("resource")
	
	private String[] readCsvFile(int num,String filepath){
		// Returned as is (all null) if opening or reading throws; readNext gives null when the
		// skipped row count reaches past the last line.
		String [] strings = new String[100];
		
			try {
				
	    	    AssetManager as = getResources().getAssets();
	    	    InputStream is = as.open(filepath);
	    	    //エンコードをUTF-8にすれば大丈夫
	    	    InputStreamReader iReader = new InputStreamReader(is, "UTF-8");
	    	    
	    	    //InputStreamReaderをCSVReaderに変える
	    	    CSVReader reader = new CSVReader(iReader, ',', '"',num);
	    	    strings = reader.readNext();
	    	    reader.close();iReader.close();is.close();
	    	    
			} catch (FileNotFoundException e) {
				Log.v("00001", "None");e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strings;
		
	}
	
}
