/*
 * Draws a detail screen for one arm directly on a canvas: a frame image, the arm image, its name,
 * a word-wrapped description and two buttons. init reads the selected tool type and arm id from
 * default SharedPreferences, SQLRead looks up that arm's name and info in the arm table, and
 * setView scales every layout rectangle from a 480x854 reference and sets the drawable bounds.
 * onTouchEvent tracks presses on the two buttons through btn_down1 and btn_down2. Releasing inside
 * a pressed button either stores share text and calls main.Tweet() or switches to the arminfo
 * layout. Arms with ids above 37 use v-prefixed art and a yellow name, the rest b-prefixed art and
 * a white name.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArmInfo2 extends View{
	/**
	 * Each array is {x, y, width, height} at the 480x854 reference; later arrays stack below
	 * earlier ones using their unscaled values, since field initialisers run before setView scales
	 * them.
	 */
	private int[] view_s = {25, 25, 430, 692};
	private int[] name_s = {0, view_s[1] + 80, 430, 692};
	private int[] arm_s = {160, name_s[1] + 30, 160, 160};
	private int[] info_s = {view_s[0] + 20, arm_s[1] + arm_s[3] + 20, 160, 160};
	private int[] twibtn_s = {50, 500, 380, 80};
	private int[] clbtn_s = {50, twibtn_s[1] + twibtn_s[3] + 20, 380, 80};
	/**
	 * ToolType picks the category and armId the 1-based slot within it; both default to 1 when the
	 * preference is missing.
	 */
	private int ToolType, armId;
	private float w = 0, h = 0;
	/**
	 * Set by SQLRead; they stay null when no row has the computed id.
	 */
	private String nameTank,infoTank;
	
	private float[] d_s = {0, 0};
	
	private Drawable view, arm, twibtn, clbtn;
	
	private MainActivity main;
	
	private int pressX, pressY;
	/**
	 * True from a touch-down inside the share (1) or close (2) button until the finger leaves that
	 * button or lifts.
	 */
	private boolean btn_down1, btn_down2;
	
	public ArmInfo2(Context context) {
		super(context);		
		init(context);
	}
	
	public ArmInfo2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
        main = (MainActivity)context;
        /*ActionBar*/
        ActionBar actionBar = main.actionBar;
        actionBar.hide();
        
        btn_down1 = false;
        btn_down2 = false;
        
        //アーム番号を読み取る
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        ToolType = sp.getInt("armlistID1", 1);
        armId = sp.getInt("armlistID2", 1);     
        // SQLRead must run before the first draw because onDraw reads nameTank and infoTank.
        SQLRead();
        
        setView(context);
	}
	
	private void setView(Context context) {
		//ディスプレイ解像度を格納
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		for(int i = 0; i < 4; i++){
			name_s[i] = (int)(name_s[i] * d_s[i % 2]);
			arm_s[i] = (int)(arm_s[i] * d_s[i % 2]);
			view_s[i] = (int)(view_s[i] * d_s[i % 2]);
			info_s[i] = (int)(info_s[i] * d_s[i % 2]);
			twibtn_s[i] = (int)(twibtn_s[i] * d_s[i % 2]);
			clbtn_s[i] = (int)(clbtn_s[i] * d_s[i % 2]);
		}
		name_s[0] = (int)w / 2;
		// The arm image uses its scaled height arm_s[3] as both width and height, so it stays
		// square and is centred on the screen's middle.
		arm_s[0] = (int)w / 2 - arm_s[3] / 2;
		
		Resources resources = main.getResources();

        //アームの画像のIDを取ってくる
        view = resources.getDrawable(R.drawable.view);
        view.setBounds(view_s[0], view_s[1], view_s[0] + view_s[2], view_s[1] + view_s[3]);
        
		// Same threshold as the name colour in onDraw, so arms 38 to 40 get the v art.
		if(armId > 37){
			// The resource name is built from ToolType, e.g. ToolType 3 gives "v3" or "b3";
			// getIdentifier returns 0 when no such drawable exists.
			arm = resources.getDrawable(getResources().getIdentifier("v"+ToolType,"drawable","com.belvolio.mousou2"));
		} else{
			arm = resources.getDrawable(getResources().getIdentifier("b"+ToolType,"drawable","com.belvolio.mousou2"));			
		}
		arm.setBounds(arm_s[0], arm_s[1], arm_s[0] + arm_s[3], arm_s[1] + arm_s[3]);
        
	    twibtn = resources.getDrawable(R.drawable.win);
		twibtn.setBounds(twibtn_s[0], twibtn_s[1], twibtn_s[0] + twibtn_s[2], twibtn_s[1] + twibtn_s[3]);
		
		clbtn = resources.getDrawable(R.drawable.win);
		clbtn.setBounds(clbtn_s[0], clbtn_s[1], clbtn_s[0] + clbtn_s[2], clbtn_s[1] + clbtn_s[3]);		

	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		canvas.drawColor(Color.BLACK);
		
		view.draw(canvas);
		arm.draw(canvas);
		
		//アーム名出力
		//文字サイズ
		int textSize = (int) (50 * d_s[1]);
		Paint p = new Paint();
		p.setTextSize( textSize );
		p.setAntiAlias(true);
		if(armId > 37){
			p.setColor(Color.YELLOW);
		} else{
			p.setColor(Color.WHITE);			
		}
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText( nameTank, name_s[0], name_s[1], p );

		//アーム情報出力
		//文字サイズ
		p.setTextSize( (int)(25 * d_s[1]) );
		
		p.setTextAlign(Paint.Align.LEFT);
		// Wraps the description: each pass lets breakText count how many characters fit in 370
		// reference pixels, draws that slice and advances; a result of 0 (empty remainder) ends
		// the loop.
		int tempWidth = (int)(370 * d_s[0]), tempHeight = textSize;
		int measuredWidth = Integer.MAX_VALUE;
		int currentIndex = 0;

		while (measuredWidth != 0) {
			String measureString = infoTank.substring(currentIndex);

			measuredWidth = p.breakText(measureString, true, tempWidth, null);

			if (measuredWidth != 0) {
				String drawString = infoTank.substring(currentIndex,
						currentIndex + measuredWidth);
				canvas.drawText(drawString, info_s[0] + 10 * d_s[0], info_s[1] + tempHeight, p);
				// Line spacing comes from the 50-based name size minus 15, so 35 pixels per line
				// on an 854-high screen, while the body text itself is 25-based.
				tempHeight += textSize - 15 * d_s[1];
				currentIndex += measuredWidth;
			}

		}

		//文字サイズ
		p.setTextSize( (int)(25 * d_s[1]) );				
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		
		// A pressed button and its label are drawn at alpha 150 instead of the full 255.
		if(btn_down1){
			p.setAlpha(150);
			twibtn.setAlpha(150);
		} else{
			p.setAlpha(255);
			twibtn.setAlpha(255);
		}
		twibtn.draw(canvas);
		// The label is centred horizontally, with its baseline 10 scaled pixels below the button's
		// vertical middle.
		canvas.drawText( "自慢する", twibtn_s[0] + twibtn_s[2] / 2, twibtn_s[1] + twibtn_s[3] / 2 + (int)(10 * d_s[1]), p );
		
		if(btn_down2){
			p.setAlpha(150);
			clbtn.setAlpha(150);
		} else{
			p.setAlpha(255);
			clbtn.setAlpha(255);
		}
		clbtn.draw(canvas);
		canvas.drawText( "閉じる", clbtn_s[0] + clbtn_s[2] / 2, clbtn_s[1] + clbtn_s[3] / 2 + (int)(10 * d_s[1]), p );	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int actionCode = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		
		// ACTION_MASK strips the pointer-index bits, so multi-touch events still match the base
		// action codes.
		switch ( actionCode & MotionEvent.ACTION_MASK ){
		case MotionEvent.ACTION_UP:			// タッチを離した場合の処理
			//タッチ位置取得
			pressX = X;
			pressY = Y;
			// Share only fires when the press started inside the button and no move left it before
			// release.
			if(isIn(pressX,pressY,twibtn.getBounds()) && btn_down1){

            	//Preferencesを読み込み～
            	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
            	
        		//自慢内容の決定
        		String twstr = "【"+nameTank+"】を振り回した！"+infoTank+" #新型中二病 ";        		
            	// Both values go into default preferences with synchronous commits before
            	// main.Tweet() is called.
            	sp.edit().putString("Tweet_str",twstr).commit();

            	sp.edit().putInt("Tweet_type", 1).commit();

            	main.Tweet();            	
			}
			if(isIn(pressX,pressY,clbtn.getBounds()) && btn_down2){
				main.setContentView(R.layout.arminfo);
			}
			// Both flags reset on every release, so the next press starts clean.
			btn_down1 = false;
			btn_down2 = false;
			break;
			
		case MotionEvent.ACTION_DOWN:			// タッチを開始した場合の処理			
			//タッチ位置取得
			pressX = X;
			pressY = Y;
			if(isIn(pressX,pressY,twibtn.getBounds())){
				btn_down1 = true;
			}
			if(isIn(pressX,pressY,clbtn.getBounds())){
				btn_down2 = true;
			}

			break;

		case MotionEvent.ACTION_MOVE:			// タッチ位置を移動した場合の処理			
			//タッチ位置取得
			pressX = X;
			pressY = Y;

			if(!isIn(pressX,pressY,twibtn.getBounds()) && btn_down1){
				btn_down1 = false;
			}
			if(!isIn(pressX,pressY,clbtn.getBounds()) && btn_down2){
				btn_down2 = false;
			}
		}
		
		// Redrawing after each event makes the pressed alpha follow the flags.
		invalidate();
		return true;
	}
	
	public boolean isIn(int x,int y,Rect rect){
		// Strict comparisons mean a point exactly on an edge counts as outside.
		if(x>rect.left && x<rect.right && y>rect.top && y<rect.bottom){
			return true;
		} else {
			return false;
		}
	}
	
	//SQLReadここから
	private void SQLRead(){
		DatabaseHelper databaseHelper = new DatabaseHelper(main);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();		
		// A single string holding all four names; it reaches the query as the column list, so
		// cursor indices 0 to 3 are id, type, name and info.
		String[] select = new String[] {"id,type,name,info"};
		Cursor cursor =
		db.query(
		    "arm",    // テーブル名
		    select,         // 取得する列名
		    null,           // 選択条件　WHERE区以下の指定
		    null,           // 選択条件の実値
		    null,           // グループ条件 GROUP BY区以下
		    null,           // 集計条件 HAVING区以下
		    null            // ソート条件　ORDER BY区以下
		);
		
		// With no WHERE clause every row is scanned; on an empty table getCount is 0 and the loop
		// is skipped.
		cursor.moveToFirst();
		
		for(int i = 0; i < cursor.getCount(); i++){
			// Each tool type owns a block of 40 ids, so ToolType 2 with armId 5 looks for id
			// 40+5-1 = 44.
			if(cursor.getInt(0) == (ToolType-1)*40+armId -1){
				infoTank = cursor.getString(3);
				nameTank = cursor.getString(2);
			}
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}
}
