/*
 * Draws a home screen on one custom view and runs a timed mission cycle through the GoActive
 * preference, whose values the code uses as 0 idle, 1 just launched, 2 waiting and 3 result shown.
 * At 1, init saves a return time five minutes ahead and starts the activity-held main timer, and
 * the first onDraw at 1 shows the launch panel and saves 2. Each main-timer tick compares that
 * time with the clock and, once it has passed, calls ResultData, which rolls the outcome, saves
 * the gains and sets 3. onDraw rereads level, people and GoActive from shared preferences on every
 * frame, and the close button on the result panel returns the cycle to 0.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every layout array is {x, y, width, height} in a 480 by 854 design space until setView scales it
 * in place; later arrays chain off earlier ones, so rank_s starts at y 20+180+30=230 and start_s
 * at 230+80+120=430.
 */
@SuppressLint("DrawAllocation") public class MainView extends View{
	private MainActivity main;
	private int activeID;
	private int pressX,pressY;
	private boolean btn_down,btn_down1,btn_down2;
	private int people,power,level;
	private Drawable title,start,rank,active,black,twibtn,clbtn;
	Timer subtimer;
	private int[] title_s ={0,20,480,180},rank_s = {0,title_s[1]+title_s[3]+30,480,80}
					,LevelL_s = {50,title_s[1]+title_s[3]+40,480,80},SumL_s = {310,title_s[1]+title_s[3]+40,480,80},LevelR_s = {50,title_s[1]+title_s[3]+80,480,80},SumR_s = {310,title_s[1]+title_s[3]+80,480,80},RankR_s = {0,rank_s[1]+rank_s[3]+70,480,80}
		        ,start_s = {10,rank_s[1]+rank_s[3]+120,460,180},ad_s = {0,start_s[1]+start_s[3]+54,480,80}
		        ,active_s = {40,230,400,270},active2_s = {40,40,400,570},twibtn_s = {60,active2_s[1]+active2_s[3]-170,360,70},clbtn_s = {60,active2_s[1]+active2_s[3]-90,360,70};
	private float w=0,h=0,d_s[] = {0,0};
	
	//コンストラクタ
	public MainView(Context context){
		super(context);
		init(context);
	}
	
	public MainView(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	//初期化
	private void init(Context context){
		// The hosting context must be MainActivity, because the view reads its action bar, display
		// size and shared timer field.
		main = (MainActivity)context;
		btn_down = false;
		ActionBar actionBar = main.actionBar;
		actionBar.show();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		activeID = sp.getInt("GoActive",0);
		level = sp.getInt("LevelID",1);
		people = sp.getInt("kuzunum1",1);
		power = sp.getInt("GoPower",10);
		// At 1 the end time is written both as a full timestamp, which the main timer parses back
		// with the same pattern, and as hour and minute text shown on the start button.
		if(activeID ==1){
			Date start = new Date();
			Date end = new Date(start.getTime()+1000*60*5);
			SimpleDateFormat fo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat f_b = new SimpleDateFormat("HH時mm分");
			sp.edit().putString("NowTimer",fo.format(end)).commit();
			sp.edit().putString("NowTimerBack",f_b.format(end)).commit();
			MainTimer();
		}else if(activeID == 2){
			// main.timer lives on the activity and outlives this view, so a rebuilt view in the
			// waiting state only starts a timer when none is running, which keeps ticks from
			// doubling up.
			if(main.timer==null){
				MainTimer();
			}
		}
		SubTimer();
		setView(context);
		
	}
	//タイマーの作成
	private void MainTimer(){
		// The Handler binds to the thread building the view, so each two-second tick is posted
		// back to the UI thread, where invalidate and the preference writes in ResultData run.
		final Handler handler = new Handler();
		TimerTask task = new TimerTask(){
			public void run(){
				handler.post(new Runnable(){
					public void run(){
						if(activeID==2){
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
							String st = sp.getString("NowTimer","");
							SimpleDateFormat f= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							try{
								Date nex = f.parse(st);
								Date now = new Date();
								// The result fires only once the saved end time is strictly
								// earlier than now; a stored value that does not parse makes the
								// tick do nothing.
								if(nex.compareTo(now)==-1){
									if(activeID==2){
										sp.edit().putInt("GoActive",3).commit();
										activeID = 3;
										ResultData();
										invalidate();
									}
									
								}
							}catch(ParseException e){
								
							}
						}
					}
				});
			}
		};
		main.timer = new Timer();
		main.timer.schedule(task, 0, 2000);
	}
	
	private void SubTimer(){
		// This loop only redraws, once per two seconds, while the saved state is 3, so a result
		// written while the view is showing appears without a touch.
		final Handler handler = new Handler();
		TimerTask task = new TimerTask(){
			public void run(){
				handler.post(new Runnable(){
					public void run(){
						int i = PreferenceManager.getDefaultSharedPreferences(main).getInt("GoActive", 0);
						if(i==3){
							invalidate();
						}
					}
				});
			}
		};
		subtimer = new Timer();
		subtimer.schedule(task,0,2000);
	}
	
	// A new view, with its own timer, is made each time the home layout is set again.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only this view's redraw timer stops here; main.timer stays on the activity, so the
		// countdown goes on without this view.
		subtimer.cancel();
	}
	//ランクを設定
	private int rankSet(int peo){
		// Each threshold overwrites the one before, so the result is the highest step passed: 5000
		// people clears 1000 but not 10000 and gives rank 2, and anything from 0 to 100 gives 0.
		int rank = 0;
		if(peo>=0){
			rank = 0;
		}
		if(peo>100){
		   rank = 1;	
		}
		if(peo>1000){
			rank = 2;
		}
		if(peo>10000){
			rank = 3;
		}
		if(peo>100000){
			rank = 4;
		}
		if(peo>1000000){
			rank = 5;
		}
		if(peo>10000000){
			rank = 6;
		}
		if(peo>100000000){
			rank = 7;
		}
		if(peo>1000000000){
			rank = 8;
		}
		if(peo>2000000000){
			rank = 9;
		}
		return rank;
	}
	
	
	//スクリーンの大きさに合わせてcanvasのサイズ、draw。bounds用のパラメータを調整。
	private void setView(Context context){
		       // The scaling happens in place on the instance arrays, so this must run only once
		       // per view or the sizes would compound.
		       w = main.disp_w;
		       h=  main.disp_h; 
			Resources res = main.getResources();
			d_s[0] = w/480;
			d_s[1] = h/854;
			// Index i%2 picks the width factor for x and width (0, 2) and the height factor for y
			// and height (1, 3); on a 1080 by 1920 screen title_s {0,20,480,180} becomes
			// {0,44,1080,404}.
			for(int i=0;i<4;i++){
				title_s[i] = (int)(title_s[i]*d_s[i%2]);
				rank_s[i] = (int)(rank_s[i]*d_s[i%2]);
				start_s[i] = (int)(start_s[i]*d_s[i%2]);
				LevelL_s[i] = (int)(LevelL_s[i]*d_s[i%2]);
				SumL_s[i] = (int)(SumL_s[i]*d_s[i%2]);
				SumR_s[i] = (int)(SumR_s[i]*d_s[i%2]);
				LevelR_s[i] = (int)(LevelR_s[i]*d_s[i%2]);
				RankR_s[i] = (int)(RankR_s[i]*d_s[i%2]);
				ad_s[i] = (int)(ad_s[i] * d_s[i%2]);
				active_s[i] = (int)(active_s[i] * d_s[i%2]);
				active2_s[i] = (int)(active2_s[i] * d_s[i%2]);
				twibtn_s[i] = (int)(twibtn_s[i] * d_s[i%2]);
				clbtn_s[i] = (int)(clbtn_s[i] * d_s[i%2]);
			}
			// These x values are then replaced by fixed fractions of the width so that text is
			// centred at half or quarter points rather than scaled offsets.
			RankR_s[0] = (int)w/2;
			LevelL_s[0] = (int)w/4;
			SumL_s[0] = (int)w/4*3;
			LevelR_s[0] = (int)w/4;
			SumR_s[0] = (int)w/4*3;
			
			title = res.getDrawable(R.drawable.singata);
			title.setBounds(title_s[0],title_s[1],title_s[0]+title_s[2],title_s[1]+title_s[3]);
			
			start = res.getDrawable(R.drawable.win);
			start.setBounds(start_s[0], start_s[1], start_s[0]+start_s[2], start_s[1]+start_s[3]);
			
			 active = res.getDrawable(R.drawable.view);
			 active.setBounds(active_s[0], active_s[1], active_s[0]+active_s[2], active_s[1]+active_s[3]);
			 
			 twibtn = res.getDrawable(R.drawable.win);
				twibtn.setBounds(twibtn_s[0], twibtn_s[1], twibtn_s[0]+twibtn_s[2], twibtn_s[1]+twibtn_s[3]);
				
				clbtn = res.getDrawable(R.drawable.win);
				clbtn.setBounds(clbtn_s[0], clbtn_s[1],clbtn_s[0]+clbtn_s[2], clbtn_s[1]+clbtn_s[3]);
			 
			 black = res.getDrawable(R.drawable.black);
			 black.setBounds(0, 0, (int)w, (int)h);
			 
		
	}

	
	/**
	 * Each frame first reloads level, people and GoActive from preferences, so changes made by
	 * other screens or by the timers show on the next redraw.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		
		canvas.drawColor(0xff000000);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		level = sp.getInt("LevelID", 1);
		people = sp.getInt("kuzunum1",1);
		activeID = sp.getInt("GoActive", 0);
		
		int rank_id = rankSet(people);
		
		title.draw(canvas);
		
		Resources res = main.getResources();
		// The drawable name is built from the rank, so ranks 0 to 9 load rank1 to rank10, and
		// column 0 of the same row of rank.csv supplies the rank title.
		rank = res.getDrawable(getResources().getIdentifier("rank"+(1+rank_id), "drawable", "com.belvolio.mousou2"));
		rank.setBounds(rank_s[0],rank_s[1],rank_s[0]+rank_s[2],rank_s[1]+rank_s[3]);
		rank.draw(canvas);
		
		
		String print_s[] = readCsvFile(rank_id,"rank.csv");
		Paint text_Paint = new Paint();
		text_Paint.setTextSize(25*d_s[1]);
		text_Paint.setAntiAlias(true);
		text_Paint.setTextAlign(Paint.Align.CENTER);
		text_Paint.setColor(0xffffffff);
		canvas.drawText("レベル", LevelL_s[0]-20*d_s[0], LevelL_s[1], text_Paint);
		canvas.drawText("クズの数", SumL_s[0]+20*d_s[0], SumL_s[1], text_Paint);
		
		text_Paint.setTextSize(25*d_s[1]);
		canvas.drawText("Lv." + level, LevelR_s[0]-20*d_s[0], rank_s[1]+rank_s[3]/2+10*d_s[1],text_Paint);
		canvas.drawText(people + "人",SumR_s[0]+20*d_s[0], rank_s[1]+rank_s[3]/2+10*d_s[1],text_Paint);
		
		text_Paint.setTextSize(50*d_s[1]);
		canvas.drawText(print_s[0], RankR_s[0],RankR_s[1],text_Paint);
		
		text_Paint.setTextSize(50*d_s[1]);
		// Any state from 1 on shows the start button dimmed with the return time and without the
		// press highlight, because touches on it are handled only in state 0.
		if(activeID>=1){
			start.setAlpha(150);
			text_Paint.setAlpha(255);
		    start.draw(canvas);
		    String TimerBack = sp.getString("NowTimerBack", " ");
		    canvas.drawText("帰還 " + TimerBack, start_s[2]/2, start_s[1]+start_s[3]/2+20*d_s[1], text_Paint);
		}
		else{
			if(btn_down == true){
				start.setAlpha(150);
				text_Paint.setAlpha(150);
			}else{
				start.setAlpha(255);
				text_Paint.setAlpha(255);
			}
			start.draw(canvas);
			canvas.drawText("クズ化を進行する",start_s[2]/2,start_s[1]+start_s[3]/2+20*d_s[1],text_Paint);
		}
		text_Paint.setAlpha(255);
		// The launch panel is drawn once: after painting it the state is saved as 2, so the next
		// redraw shows the plain waiting screen.
		if(activeID==1){
				black.setAlpha(200);
				black.draw(canvas);
				active.setBounds(active_s[0], active_s[1], active_s[0]+active_s[2], active_s[1]+active_s[3]);
				active.draw(canvas);
				text_Paint.setTextAlign(Paint.Align.LEFT);
				text_Paint.setTextSize(30*d_s[1]);
				int st_ID = sp.getInt("StageNumber", 0);
				int st_ID2 = sp.getInt("StageNumber2",0);
				String[] str_print;
				// Stage numbers below 155 index Stage.csv by StageNumber; from 155 the row comes
				// from stagewww.csv by StageNumber2, and column 4 holds the place name.
				if(st_ID<155){str_print = readCsvFile(st_ID,"Stage.csv");}else{str_print=readCsvFile(st_ID2,"stagewww.csv");}
				String str_title = str_print[4];
				
				int textH = (int)(30*d_s[1]);//文字サイズ
				int y = (int)(30*d_s[1]); //最初の文字縦位置
				int maxWidth = (int)(370*d_s[0]);  //表示するタイトルの幅
				int breakText = Integer.MAX_VALUE;   //描画文字数の最大
			    int drawIndex = 0;  //描画開始時の文字列添え字
			    String fullText = str_title+"侵略に出かけました";
			    // breakText gives how many characters fit in maxWidth, so each pass draws one line
			    // and moves drawIndex on; the loop ends when the remaining text is empty and
			    // breakText returns 0.
			    while (breakText != 0) {  //１行分ごとに表示する
			    	  String measureText = fullText.substring(drawIndex);  //前回の描画終了時から文字列を切り出す
			    	  breakText = text_Paint.breakText(measureText, true, maxWidth, null);  //この文字数分の範囲内で描画する
			    	  if (breakText != 0) {
			    	    String drawText = fullText.substring(drawIndex, drawIndex + breakText);
			    	    canvas.drawText(drawText, active_s[0]+20*d_s[0], active_s[1]+30*d_s[1] + y, text_Paint);
			    	    y = (int)(y + (textH + 5*d_s[1]));  //描画のY座標をずらす
			    	    drawIndex += breakText;  //次の描画開始文字の添え字へ移動
			    	  }
			    }
				canvas.drawText("成功確率は"+power+"%です", active_s[0]+20*d_s[0], active_s[1]+60*d_s[1]+y, text_Paint);
				canvas.drawText("5分後にまた覗いてみましょう", active_s[0]+20*d_s[0], active_s[1]+100*d_s[1]+y, text_Paint);
				sp.edit().putInt("GoActive",2).commit();
				activeID =2;
			}
			else if(activeID==3){
				black.setAlpha(200);
				black.draw(canvas);
				active.setBounds(active2_s[0], active2_s[1], active2_s[0]+active2_s[2], active2_s[1]+active2_s[3]);
				active.draw(canvas);
				text_Paint.setTextAlign(Paint.Align.CENTER);
				text_Paint.setTextSize(30*d_s[0]);
				// StageClear holds the stage played before ResultData advanced StageNumber, so the
				// panel names the stage just finished rather than the next one.
				int StageClear = sp.getInt("StageClear", 0);
				int StageID = sp.getInt("StageNumber", 0);
				String str_print[] = null;
				// Winning Japan's last stage (154) has already moved StageNumber to 155, but that
				// stage is still a row of Stage.csv.
				if(StageID<155||StageClear==154){str_print = readCsvFile(StageClear,"Stage.csv");}else{str_print =readCsvFile(StageClear,"stagewww.csv");}
				String Name = str_print[4] + "のクズ化";//地名
				canvas.drawText(Name, RankR_s[0], active2_s[1]+60*d_s[1], text_Paint);
				
				text_Paint.setTextSize(50*d_s[0]);
				int suc = sp.getInt("SUCEED", 0);
				if(suc==1){
					text_Paint.setColor(0xffffff00);
					canvas.drawText("成功", RankR_s[0], active2_s[1]+140*d_s[1], text_Paint);
				}else{
					text_Paint.setColor(0xffff0000);
					canvas.drawText("失敗", RankR_s[0], active2_s[1]+140*d_s[1], text_Paint);
				}
				text_Paint.setColor(0xffffffff);
				// x counts the bonus lines drawn so far, pushing later lines down by textH each;
				// with two bonuses the level line sits at 200 units plus 2 textH below the panel
				// top.
				int textSize =(int)(20*d_s[1]); int textH = textSize+(int)(7 *d_s[1]); int x = 0;
				text_Paint.setTextSize(textSize);
				text_Paint.setTextAlign(Paint.Align.LEFT);
				int ppn = sp.getInt("People_nex",0);
				int lvn = sp.getInt("Level_nex", 0);
				if(sp.getInt("Tweet_B",0)==1){
					canvas.drawText("ツイートボーナス！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x, text_Paint);
					x++;
				}
				if(sp.getInt("Rea_B", 0)==1){
					canvas.drawText("レアボーナス！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x, text_Paint);
					x++;
				}
				if(sp.getInt("Level_B", 0)==1){
					canvas.drawText("レベルボーナス！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x, text_Paint);
					x++;
				}
				if(sp.getInt("Rand_B",0)==1){
					canvas.drawText("ランダムボーナス！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x, text_Paint);
					x++;
				}
				if(sp.getInt("Big_B",0)==1){
					canvas.drawText("侵略ボーナス！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x, text_Paint);
					x++;
				}
				canvas.drawText("レベルが" +lvn+"上がった！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*x,text_Paint);
				canvas.drawText("クズを" +ppn+"人増やした！", active2_s[0]+40*d_s[0], active2_s[1]+200*d_s[1]+textH*(x+1), text_Paint);
				text_Paint.setTextAlign(Paint.Align.CENTER);
				text_Paint.setTextSize(25*d_s[0]);
				if(btn_down1==true){
					text_Paint.setAlpha(150);
					twibtn.setAlpha(150);
				}else{
					text_Paint.setAlpha(255);
					twibtn.setAlpha(255);
				}
				twibtn.draw(canvas);
				canvas.drawText("自慢する", RankR_s[0], twibtn_s[1]+twibtn_s[3]/2+10*d_s[1], text_Paint);
				
				if(btn_down2==true){
					text_Paint.setAlpha(150);
					clbtn.setAlpha(150);
				}else{
					text_Paint.setAlpha(255);
					clbtn.setAlpha(255);
				}
				clbtn.draw(canvas);
				canvas.drawText("閉じる", RankR_s[0], clbtn_s[1]+clbtn_s[3]/2+10*d_s[1], text_Paint);
			}
			
		
	}
	
	//タッチ
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int eX = (int)event.getX();
		int eY= (int)event.getY();
			// Only states 0 and 3 have buttons; touches in states 1 and 2 change nothing but still
			// trigger a redraw below.
			if (activeID ==0) {
			switch (action) {
			// A press counts only if it starts inside the button, stays inside while moving and
			// lifts inside; leaving the bounds clears the flag so a later lift does nothing.
			case MotionEvent.ACTION_DOWN:
				pressX = eX;
				pressY = eY;
				if (isIn(pressX, pressY, start.getBounds())) {
					btn_down = true;
					start.setAlpha(0);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				pressX = eX;
				pressY = eY;
				if(!isIn(pressX, pressY, start.getBounds()))
				{
					if(btn_down==true)
					{
						btn_down = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				pressX = eX;
				pressY = eY;
				if(isIn(pressX,pressY,start.getBounds()))
				{
					if (btn_down == true) {
						
						btn_down = false;
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
						int stID = sp.getInt("recStoryID",0);
						// A recStoryID of 0 sends the player to the story layout first; any other
						// value goes straight to the makearmeff layout.
						if(stID==0){
							main.setContentView(R.layout.story);
						}else{
						main.setContentView(R.layout.makearmeff);
						}
					}
				}
				btn_down = false;
				break;
			}
		}
			else if(activeID==3){
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					pressX = eX;
					pressY = eY;
					if (isIn(pressX, pressY, twibtn.getBounds())) {
						btn_down1 = true;
					}
					if(isIn(pressX,pressY,clbtn.getBounds())){
						btn_down2 = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					pressX = eX;
					pressY = eY;
					if(!isIn(pressX, pressY, twibtn.getBounds()))
					{
						if(btn_down1==true)
						{
							btn_down1 = false;
						}
					}
					if(!isIn(pressX, pressY, clbtn.getBounds()))
					{
						if(btn_down2==true)
						{
							btn_down2 = false;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					pressX = eX;
					pressY = eY;
					if(isIn(pressX,pressY,twibtn.getBounds()))
					{
						if (btn_down1 == true) {
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
							int stID = sp.getInt("StageClear",0);
							int StageID = sp.getInt("StageNumber",0);
							String str_print[]=null;
							// The same file choice as the result panel picks the row, and columns
							// 2, 3 and 4 of it start the message, followed by the outcome and the
							// people count.
							if(StageID<155||stID==154){str_print = readCsvFile(stID,"Stage.csv");}else{str_print = readCsvFile(stID,"stagewww.csv");}
							int sucstr = sp.getInt("SUCEED", 0);
							int peonum = sp.getInt("kuzunum1", 1);
							String lay_a;
							if(sucstr==1){
								lay_a = "成功";
							}else{
								lay_a = "失敗";
							}
							String tw_str =str_print[2] + " "+ str_print[3]+"の"+str_print[4]+"侵略に"+lay_a+"！クズの数"+peonum+"人 #新型中二病 ";
							sp.edit().putString("Tweet_str",tw_str).commit();
							sp.edit().putInt("Tweet_type",1).commit();
							main.Tweet();
						}
					}
					if(isIn(pressX,pressY,clbtn.getBounds()))
						if(btn_down2==true)
						{
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
							// Closing clears every bonus flag along with the state, so the next
							// result panel shows only the bonuses its own roll sets.
							sp.edit().putInt("GoActive",0).commit();
							sp.edit().putInt("Tweet_B",0).commit();
							sp.edit().putInt("Rea_B",0).commit();
							sp.edit().putInt("Level_B", 0).commit();
							sp.edit().putInt("Rand_B", 0).commit();
							sp.edit().putInt("Big_B",0).commit();
							activeID = 0;
							
						}
					btn_down1 = false;
					btn_down2 = false;
					break;
				}
			}
			// Redrawing on every event keeps the pressed-alpha look in step with the button flags,
			// and returning true keeps the rest of the gesture coming to this view.
			invalidate();
			return true;
	}
	//Rect内にあるか
	public boolean isIn(int x,int y,Rect r)
	{
		// The comparisons are strict, so the edge pixels do not count: for a Rect from 10 to 20 on
		// both axes, x or y equal to 10 or 20 is outside.
		return x>r.left && x<r.right && y>r.top && y<r.bottom;
	}
	
	/**
	 * Rolls the outcome once the five minutes are up. roll is uniform in 0..99, so roll<power
	 * succeeds power percent of the time, and a power of 100 or more always succeeds.
	 */
	private void ResultData(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		sp.edit().putInt("GoActive",3).commit();
		activeID = 3;
		int tw_b = sp.getInt("Tweet_B", 0);
		int rea_b = sp.getInt("Rea_B", 0);
		int StageID = sp.getInt("StageNumber",0);
		int StageID2 = sp.getInt("StageNumber2",0);
		String str_print[] =null;
		if(StageID<155){str_print = readCsvFile(StageID,"Stage.csv");}else{str_print = readCsvFile(StageID2,"stagewww.csv");}
		// The base gain comes from column 6 of the stage's row: StageNumber's row of Stage.csv,
		// or StageNumber2's row of stagewww.csv once Japan is done.
		int ppn = Integer.parseInt(str_print[6]);
		// Level gain is a tenth of power, truncated: power 65 gives 6 levels and power 9 gives
		// none.
		int lvn = (int)(power * 0.1);
		Random random =new Random();
		int roll = random.nextInt(100);
		if(tw_b==1){
			ppn += 5;
		}
		if(rea_b==1){
			ppn += 500;
		}
		// level holds the value last loaded from preferences in init or onDraw; a level of 20
		// earns the flag and 50 more people.
		if(level%10==0){
			sp.edit().putInt("Level_B", 1).commit();
			ppn += 50;
		}
		// This second draw is separate from roll, so the random bonus comes 1 time in 100 whatever
		// the outcome.
		int bonusRoll = random.nextInt(100);
		if(bonusRoll==0){
			sp.edit().putInt("Rand_B", 1).commit();
			ppn += 10000;
		}
		// StageClear is saved before any advance, so it always names the stage that was just
		// played.
		if(StageID<155){ sp.edit().putInt("StageClear",StageID).commit();}else{
			sp.edit().putInt("StageClear",StageID2).commit();
		}
		// With power 60, base 100 and only the tweet and level bonuses, ppn is 155; success keeps
		// 155 (255 if column 8 is 1), while failure keeps (int)(155*0.3)=46 and leaves the stage
		// number unchanged for a retry.
		if(roll<power){
			if(Integer.parseInt(str_print[8])==1){
				sp.edit().putInt("Big_B", 1).commit();
				ppn +=100;
			}
			if(StageID<155){StageID++;}else{StageID2++;}
			sp.edit().putInt("SUCEED", 1).commit();
		}else{
			ppn = (int)(ppn * 0.3);
			sp.edit().putInt("SUCEED", 0).commit();
		}
		// The counters are capped at 155 and 120 before saving, so one success past the last row
		// cannot push the index further.
		if(StageID>155){StageID=155;}
		if(StageID2>120) {StageID2 = 120;}
		sp.edit().putInt("People_nex", ppn).commit();
		sp.edit().putInt("Level_nex", lvn).commit();
		sp.edit().putInt("LevelID",level+lvn).commit();
		sp.edit().putInt("kuzunum1", people+ppn).commit();
		sp.edit().putInt("StageNumber",StageID).commit();
		sp.edit().putInt("StageNumber2",StageID2).commit();
		// Stopping and clearing the shared timer ends the ticks for this mission, and the null
		// lets init start a fresh timer for the next one.
		if(main.timer!=null){
			main.timer.cancel();
			main.timer.purge();
			main.timer =null;
		}
		invalidate();
	}
	
	//CSV読み込み
		private String[] readCsvFile(int line,String fileName){
			// The opencsv constructor's last argument is the number of lines to skip, so readNext
			// returns the zero-based row line; if the asset cannot be read, the fresh 100-slot
			// array, all nulls, is returned.
			String[] returnStringArray = new String[100];
			
			try {
				AssetManager as = this.getResources().getAssets();
				//assetsフォルダ内のCSVファイルをInputStreamで受け取る
				InputStream is = as.open(fileName);
				//CSVReaderのコンストラクタに渡す文字コードを設定してInputStreamReaderのインスタンス作成
				InputStreamReader isr = new InputStreamReader(is,"UTF-8");
				//カンマ区切りかつダブルクォーテーションで囲まれていることを指定してCSVReaderのインスタンス作成
				CSVReader reader = new CSVReader(isr,',','"',line);

				//行終端までリーダから取得し記憶 
				returnStringArray = reader.readNext();

				reader.close();
				isr.close();
				is.close();

			} catch (FileNotFoundException e) {
				Log.v("00001","None");
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return returnStringArray;
		}
		
}
