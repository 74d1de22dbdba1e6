/*
 * Displays a character profile card. It loads the character chosen by the stored "CharaID"
 * (default 1) from chara.csv, which supplies the name in column 0 and the description in column 1.
 * It draws a panel, the character image, the name aligned right, the description wrapped to width,
 * and two buttons. Layout boxes are written for a 480x854 base screen and scaled once in setView
 * to the real display size. A button fires only when the finger lifts inside the same button it
 * pressed: the first stores reply text and a type in shared preferences and calls main.Tweet(),
 * and the second switches to the belvolio layout.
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

public class CharaView extends View {
	private MainActivity main;		//メインアクティビティ取得用

	/**
	 * init replaces this with the parsed CSV row. onDraw reads columns 0 and 1, so the row needs
	 * at least two fields.
	 */
	private String [] CharaTank = new String [1];	//キャラ情報保存用

	//テーブルパーツ
	private Drawable view;
	private Drawable arm;		//キャラ画像
	private Drawable twibtn;		//ツイートボタン
	private Drawable clbtn;		//戻るボタン
	private Drawable black;
	
	/**
	 * Each box is {x, y, width, height} in base-screen pixels; setBounds turns it into left, top,
	 * right, bottom.
	 */
	private int[] view_s = {25, 25, 430, 692};	//原寸大のテーブルの幅わりあて
	/**
	 * Entries built from other arrays take their unscaled values when the object is created (name
	 * y = 25+140 = 165, close button y = 500+80+20 = 600) and are then scaled along with the rest.
	 */
	private int[] name_s = {420, view_s[1]+140, 430,692};	//キャラの名前
	private int[] arm_s = {30,0,300,300};					//画像の占める割合
	private int[] info_s = {view_s[0]+20, 250, 400,160};		//説明文の占める割合
	private int[] twibtn_s = {50, 500, 380, 80};			//twitterボタンのパーセント
	private int[] clbtn_s = {50, twibtn_s[1]+twibtn_s[3]+20, 380, 80};	//戻るボタンのパーセント
	
	//押されているかのフラグ
	private boolean btn_down1;
	private boolean btn_down2;
	
	//ユーザが押した位置座標
	private int pressX, pressY;
	
	//キャラ番号
	private int charaId = 0;
	
	//画面サイズ取得用
	private float w = 0;
	private float h = 0;
	private float [] d_s = {0,0};

	public CharaView(Context context) {
		super(context);
		init(context);
	}

	public CharaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		main = (MainActivity) context;	//メインアクティビティ切り替え用

		//アクションバー準備
		ActionBar actionBar = main.actionBar;
		actionBar.hide();

		//ボタンが押されているかのフラグを降ろす
		btn_down1 = false;
		btn_down2 = false;
		
		//アクティビティ設定項目を取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		//表示するキャラクター
		charaId = sp.getInt("CharaID" , 1);
		
		// CSV rows are 0-based while character IDs start at 1, so ID 1 reads row 0.
		CharaTank = readCsvFile(charaId-1,"chara.csv");	//キャラ情報を読み込む
		
		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;	//幅取得
		h = main.disp_h;	//高さ取得
		//割合を計算
		d_s[0] = w/480;
		d_s[1] = h/854;
		//数を変換させる
		for(int i=0;i<4;i++)
		{
			// Even indices (x, width) scale by the width ratio and odd ones (y, height) by the
			// height ratio. On a 720x1280 screen, the info box x of 45 becomes 67 and its y of 250
			// becomes 374.
			name_s[i] = (int)(name_s[i]*d_s[i%2]);
			arm_s[i] = (int)(arm_s[i]*d_s[i%2]);
			view_s[i] = (int)(view_s[i]*d_s[i%2]);
			info_s[i] = (int)(info_s[i]*d_s[i%2]);
			twibtn_s[i] = (int)(twibtn_s[i]*d_s[i%2]);
			clbtn_s[i] = (int)(clbtn_s[i]*d_s[i%2]);
		}

		//各パーツ初期化
		Resources resources = main.getResources();
		view = resources.getDrawable(R.drawable.view);	//テーブル
		view.setBounds(view_s[0], view_s[1], view_s[0]+view_s[2], view_s[1]+view_s[3]);
		// The image drawable is looked up by name as ko followed by the character ID.
		arm = resources.getDrawable(getResources().getIdentifier("ko"+(charaId),"drawable", "com.belvolio.mousou2"));	//キャラ画像
		// arm_s[3] is used for both extents, so the image is a square whose side is the scaled
		// height value.
		arm.setBounds(arm_s[0], arm_s[1], arm_s[0]+arm_s[3], arm_s[1]+arm_s[3]);
		twibtn = resources.getDrawable(R.drawable.win);	//ツイートボタン
		twibtn.setBounds(twibtn_s[0], twibtn_s[1], twibtn_s[0]+twibtn_s[2], twibtn_s[1]+twibtn_s[3]);
		clbtn = resources.getDrawable(R.drawable.win);		//戻るボタン
		clbtn.setBounds(clbtn_s[0], clbtn_s[1], clbtn_s[0]+clbtn_s[2], clbtn_s[1]+clbtn_s[3]);
		black = resources.getDrawable(R.drawable.black);		//説明文の部分
		black.setBounds(info_s[0], info_s[1], info_s[0]+info_s[2], info_s[1]+info_s[3]);
		
	}

	//描画
	@SuppressLint("DrawAllocation")
	@Override 
	protected void onDraw(Canvas c)
	{
		
		//黒背景
		c.drawColor(Color.BLACK);
	
		// Drawing order sets the layering: the panel first, then the image and the text on top of
		// it.
		view.draw(c);			//テーブル
		arm.draw(c);			//キャラ画像
		
		//キャラ名呼び出し
        int NameTextSize = (int)(50*d_s[1]);
        //テキストをつかみとる 
        Paint p = new Paint(); 
        p.setTextSize(NameTextSize); 
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.RIGHT);	//右揃え
        //タイトルネーム描画
        c.drawText(CharaTank[0],name_s[0],name_s[1],p);
        
        //キャラの説明文 サイズ設定
        int InfoTextSize = (int)(25*d_s[1]);
        //テキストをつかみとる
        p.setTextSize(InfoTextSize); 
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);	//左揃え
        
        //情報フレーム
		black.draw(c);
        
		//テキストを一定のサイズ文ごとに区切る
        int NextX = (int)(370*d_s[0]);		//テキストを表示域のX座標
        int number = Integer.MAX_VALUE;	//表示する量
        int start =0;		//何文字目から表示か
        int NextY = NameTextSize;			//次の行のY座標
        String text = CharaTank[1];	//説明文を取得
		//説明文を描画
        while (number != 0) {
            String measureString = text.substring(start);	//指定の番目から読み取るsubstring
            number = p.breakText(measureString, true , NextX ,null);	//決まった量だけ取り出すbreakText
            //切れたテキストが0ではない場合だけ描画
            if (number != 0) {
                String line = text.substring(start, start + number);		//描画する文章決定
                // Each line is inset 10 scaled pixels from the left edge of the info box.
                c.drawText(line, info_s[0]+(10*d_s[0]), info_s[1]+NextY, p);	//描画
                NextY += NameTextSize-(15*d_s[1]);			//次の行の高さ変更
                start += number;				//次の読み出し位置
            }
        }

		//twitter ボタン描画
        int BtnTextSize = (int)(25*d_s[1]);
        //ボタンネーム描画設定
        p.setTextSize(BtnTextSize); 
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);	//センタリング揃え
        	//ボタン状態に即して描画
        if(btn_down1){
        	p.setAlpha(150);
        	twibtn.setAlpha(150);
        
        }else{
        	p.setAlpha(255);
        	twibtn.setAlpha(255);
        	
        }
        twibtn.draw(c);	//ボタン
        // The label is centred on the button's middle, with its baseline moved down 10 scaled
        // pixels.
        c.drawText(CharaTank[0]+"ちゃんにリプライ", twibtn_s[0]+twibtn_s[2]/2, twibtn_s[1]+twibtn_s[3]/2+(int)(10*d_s[1]), p);	//ボタンネーム
        //戻るボタン描画
        	//ボタン状態に即して描画
        if(btn_down2){
        	p.setAlpha(150);
        	clbtn.setAlpha(150);
        
        }else{
        	p.setAlpha(255);
        	clbtn.setAlpha(255);
        }
        clbtn.draw(c);	//ボタン
        c.drawText("閉じる", clbtn_s[0]+clbtn_s[2]/2, clbtn_s[1]+clbtn_s[3]/2+(int)(10*d_s[1]), p);	//ボタンネーム

	}

	//タッチした時
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // The action is not masked, so multi-pointer actions match no case and leave the flags
	    // unchanged.
	    int action = event.getAction();	//アクション
	    int X = (int)event.getX();		//タッチした座標 X
	    int Y = (int)event.getY();		//タッチした座標 Y
	    //アクションを取得
	    switch (action) {
	    //押した
	    case MotionEvent.ACTION_DOWN:
	    	//X,Y座標を変数に代入
	    	pressX=X;
	    	pressY=Y;
	    	//押されたオブジェクトの判定
	    	if(isIn(pressX, pressY, twibtn.getBounds())){
	    		btn_down1 = true;	//twitterボタンが押されています
	    	}
	    	if(isIn(pressX, pressY, clbtn.getBounds())){
	    		btn_down2 = true;	//戻るボタンが押されています
	    	}
	    	break;
	    //指を離した
	    case MotionEvent.ACTION_UP:
	    	//X,Y座標を変数に代入
	    	pressX=X;
	    	pressY=Y;
	    	//押したオブジェクトと離した座標が同じオブジェクトか判定して処理実行
	    	if(isIn(pressX, pressY, twibtn.getBounds())){
	    		if(btn_down1){
	    			//twitterボタンが押されたときの処理
	    			//ツイートの内容を登録
	    			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
					// Both preference values are committed before main.Tweet() is called.
					String twstr = "@example_user 【" + CharaTank[0] + "へ】";	//投稿文字
					sp.edit().putString( "Tweet_str" , twstr ).commit();	//ツイートする文字を設定
					sp.edit().putInt( "Tweet_type" , 2 ).commit();		//ツイートの種類を保存 2=キャラへ
	    			//twitter投稿
        			main.Tweet();
	    		}
	    	}
	    	if(isIn(pressX, pressY, clbtn.getBounds())){
	    		if(btn_down2){
	    			//戻るボタンが押されたときの処理
	    			main.setContentView(R.layout.belvolio);		//解説ページへ戻る
	    		}
	    	}
	    	//押されたフラグを戻す
	    	btn_down1 = false;
	    	btn_down2 = false;
	    	break;
	    //スライドした
	    case MotionEvent.ACTION_MOVE:
	    	//X,Y座標を変数に代入
	    	pressX=X;
	    	pressY=Y;
	    	//押されているオブジェクトにスライド後の座標があるかないかの確認
	    	if(!isIn(pressX, pressY, twibtn.getBounds()) && btn_down1){
	    		//押されたフラグを戻す
	    		btn_down1 = false;
	    	}
	    	if(!isIn(pressX, pressY, clbtn.getBounds()) && btn_down2){
	    		//押されたフラグを戻す
	    		btn_down2 = false;
	    	}
	    	break;
	    case MotionEvent.ACTION_CANCEL:
	    	//押されたフラグを戻す
	    	btn_down1 = false;
	    	btn_down2 = false;
	        break;
	    default:
	        break;
	    }
		// Redrawing after each event keeps the alpha in step with the flags. Returning true makes
		// the view keep receiving the move and up events of the gesture.
		invalidate();  //再描画
	    return true;
	}

	//オブジェクトの範囲に座標があるかを調べる ある場合はTrue
	public boolean isIn (int x, int y , Rect rect){
		// The comparisons are strict, so a touch exactly on an edge counts as outside.
		if(x > rect.left && x < rect.right && y > rect.top && y < rect.bottom){
			return true;
		}else{
			return false;
		}
	}

	//csvファイルを読む
	private String [] readCsvFile(int csvLineNumber, String csvFileName){
		// The last CSVReader argument skips that many lines, so readNext gives 0-based row
		// csvLineNumber. If an exception is caught, this array of nulls is returned.
		String [] csvLineData = new String [100];	//csv一行用array
		try {
			//csvファイル読み込みストリーム作成
			AssetManager am = getResources().getAssets();	//アセットから読み込むようにする
			InputStream is = am.open(csvFileName);
			InputStreamReader ireader = new InputStreamReader(is, "UTF-8");	//ストリーム読み込み
			CSVReader reader = new CSVReader(ireader, ',', '"', csvLineNumber);		//CSV読み込み用

			//一行を保存
			csvLineData = reader.readNext();

			//リソース解放
			reader.close();
			ireader.close();
			is.close();
		} catch(FileNotFoundException e) {
			Log.v("00001", "None");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return	csvLineData;
	}


}
