/*
 * Shows a stage selection list for one of two maps, chosen by the stored "recordWorld1" value,
 * which defaults to 1. It reads how many stages are unlocked for that map, reads that many rows
 * from the map's CSV asset and lists only the rows flagged in column 5, with a back row first and
 * a blank row last. Tapping a stage stores its list position and name and switches to the
 * smallstage layout; tapping the back row returns to the record layout. onDraw paints the map
 * title near the top, placed by setView, which scales a 480x854 base layout to the real display.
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
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class BigStageView extends View {

	private MainActivity main;		//メインアクティビティ取得用

	private int WorldType;		//世界地図 日本地図 世界地図種類
	private int StageCount;			//何ステージ目か
	/**
	 * This stays 0 when WorldType is neither 1 nor 2, and then the list holds only the back and
	 * blank rows.
	 */
	private int StageNum;			//利用開放されてるステージ数
	
	//csv読み込み用
	private String [] StageTank = new String [10];	//ステージ情報タンク
	/**
	 * Indexed by list position starting at 1, so at most 99 stages can be listed.
	 */
	private String [] StageStrTank = new String [100];		//ステージ名保存用タンク
	
	//タイトル画面のパラメータ
	private int[] title_s = {0, 40, 160, 160};

	//画面サイズ取得用
	private float w = 0;
	private float h = 0;
	private float [] d_s = {0,0};
	
	//コンストラクタ
    public BigStageView(Context context) {
        super(context);
        init(context);
    }

    public BigStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {

    	main = (MainActivity) context;	//メインアクティビティ切り替え用
    	
    	//アクションバー準備
		ActionBar actionBar = main.actionBar;
		actionBar.hide();

		
		//世界地図種類取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		// The unlocked-stage count is kept under a separate key for each map.
		WorldType = sp.getInt("recordWorld1",1);
		if(WorldType == 1){
			//日本地図
			StageNum = sp.getInt("StageNumber",0);
		}else if(WorldType == 2){
			//世界地図
			StageNum = sp.getInt("StageNumber2",0);
		}
		
		//ステージ一覧追加
		addTable();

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
			// i%2 picks the width ratio for x and width and the height ratio for y and height. On
			// a 720x1280 screen, y of 40 becomes (int)(40*1.4988) = 59.
			title_s[i] = (int)(title_s[i]*d_s[i%2]);
		}
		//タイトル位置を変更する
		title_s[0] = ((int)w)/2;
    }
    
    //ステージ一覧追加
    private void addTable() {
    	
    	//レイアウト設定
		LinearLayout layout = new LinearLayout(main);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The top padding of 70 pixels is not scaled by the screen ratio.
		layout.setPadding(0, 70, 0, 0);
		main.setContentView(layout);

		//リストビュー装着
		ListView listView = new ListView(main);
		ColorDrawable separate_line_color = new ColorDrawable( 0xffffffff );	//区切り色　白
		listView.setDivider(separate_line_color);		//区切り色を白に
		listView.setDividerHeight(2);	//線の大きさ

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
		
		//データの中身設定
		List<armData> objects = new ArrayList<armData>();
		armData item = new armData();
		item.setImageData(null);
		item.setTextData("戻る");
		objects.add(item);			//リストに追加

		
		
		
		if(WorldType == 1){
			//日本地図
			StageCount = 1;	//最初のステージからスタート
			//ステージの数に応じて一覧を発行
			for(int i=0; i<StageNum; i++){
				StageTank = readCsvFile(i, "Stage.csv");	//ステージ情報を読み取り
				//日本地図で登録されているステージ処理
				if(Integer.parseInt(StageTank[5]) == 1){
					bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("f" + StageCount,"drawable", "com.belvolio.mousou2"));	//画像読み込み
					item = new armData();	//リスト作成
					item.setImageData(bitmap);		//画像設定
					item.setTextData(StageTank[2]+" "+StageTank[3]);		//文字設定
					objects.add(item);				//リストに追加
					StageStrTank[StageCount] = StageTank[2]+" "+StageTank[3];	//IDにあるステージ名が何なのかを登録
					//ステージ数
					StageCount += 1;
				}
			}
			
		}else if(WorldType == 2){
			//世界地図
			StageCount = 1;	//最初のステージからスタート
			//ステージの数に応じて一覧を発行
			for(int i=0; i<StageNum; i++){
				StageTank = readCsvFile(i, "stagewww.csv");	//ステージ情報を読み取り
				//世界地図で登録されているステージ処理
				if(Integer.parseInt(StageTank[5]) == 1){
					// World map rows get text only; no image is set on them.
					item = new armData();	//リスト作成
					item.setTextData(StageTank[2]+" "+StageTank[3]);		//文字設定
					objects.add(item);				//リストに追加
					StageStrTank[StageCount] = StageTank[2]+" "+StageTank[3];	//IDにあるステージ名が何なのかを登録
					//ステージ数
					StageCount += 1;
				}
			}
		}
		
		//余白追加
		item = new armData();
		item.setImageData(null);
		item.setTextData(" ");	
		objects.add(item);

		//リスト完成
		armAdapter customAdapter = new armAdapter(main, 0 ,objects);		
		layout.addView(listView);
		listView.setAdapter(customAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					//戻る
					main.setContentView(R.layout.record);
				}else if(position < StageCount){
					//ステージを選ぶ　（表示されてるステージの数まで）
					//登録
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
					// The stored value is the stage's display position, not its CSV row index.
					sp.edit().putInt( "recordStage1" , position ).commit();	//クリックしたアイテムの項目をクリックされたステージのIDとして保持
					sp.edit().putString( "recordStageStr" , StageStrTank[position] ).commit();	//クリックされた名前を登録
					main.setContentView(R.layout.smallstage);	//小ステージへ遷移
				}
			}
        	
        });
    }
    
    //画面描画
    @SuppressLint("DrawAllocation")
	@Override 
    protected void onDraw(Canvas c) {
       	// Scaled by the height ratio, so the title is 40 pixels tall on the 854-pixel base screen.
       	int TitleTextSize = (int)(40*d_s[1]);
       	
       //テキストをつかみとる
       Paint p = new Paint ();
       p.setTextSize(TitleTextSize);
       p.setAntiAlias(true);
       p.setColor(Color.WHITE);
       p.setTextAlign(Paint.Align.CENTER);	//センタリング揃え
       //描画
       if(WorldType == 1){
    	   c.drawText("日本", title_s[0] , title_s[1], p);
       }else{
    	   c.drawText("世界", title_s[0] , title_s[1], p);
       }
    	
    }
    
    //csvファイルを読む
    private String [] readCsvFile(int csvLineNumber, String csvFileName){
    	// CSVReader skips csvLineNumber lines, so readNext returns 0-based row csvLineNumber. If
    	// an exception is caught, the 100-slot array of nulls is returned.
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
