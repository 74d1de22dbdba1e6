/*
 * Builds a scrolling weapon inventory screen. It counts owned weapons per type from the local
 * SQLite "arm" table, then fills a list with a total row, one row per weapon type (icon, name from
 * tool.csv, owned count) and a blank row at the end. The view does not draw itself: it replaces
 * the activity's content with its own LinearLayout and ListView. Tapping a weapon row stores that
 * row's position and the weapon's name in the default shared preferences, then switches to the
 * arminfo layout. SQLRead must run before the rows are built, because the row texts read armType
 * and armCount.
 */
package com.belvolio.mousou2;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ArmListView extends View {
	
	private MainActivity main;		//メインアクティビティ取得用
	/**
	 * SQLRead indexes this directly by the stored type value, so types must lie in 0..24.
	 */
	private int[] armType = new int[25];	//タイプ別所有数
	private int armCount;					//総合所有数
	
	public ArmListView(Context context) {
		super(context);
		init(context);
	}
	
	public ArmListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
    private void init(Context context) {
    	main = (MainActivity) context;		//メインアクティビティ切り替え用
    	
    	//アクションバー準備
		ActionBar actionBar = main.actionBar;
		actionBar.show();
		
		//武器所有数のリセット
		for(int i=0; i<25; i++){
			armType[i] = 0;
		}
		armCount = 0;
		
		//レイアウト設定
		LinearLayout layout = new LinearLayout(main);
		layout.setOrientation(LinearLayout.VERTICAL);
		main.setContentView(layout);

		//リストビュー装着
		ListView listView = new ListView(main);
		ColorDrawable separate_line_color = new ColorDrawable( 0xffffffff );	//区切り色　白
		listView.setDivider(separate_line_color);		//区切り色を白に
		listView.setDividerHeight(2);	//線の大きさ

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b1);

		// Fills armType and armCount, which the total row and weapon rows below depend on.
		SQLRead();	//データベースを開いて集計
		
		//データの中身設定
		List<armData> objects = new ArrayList<armData>();
		armData item = new armData();
		item.setImageData(null);
		item.setTextData("武器の数　"+ armCount +"/1000個");
		objects.add(item);			//リストに追加
		
		//武器項目を追記
		for(int i=0;i<25;i++){
			// Icons are looked up by name, b1 through b25, so weapon type i uses drawable b(i+1),
			// and row i of tool.csv gives its name in column 0.
			bitmap		= BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("b"+(i+1),"drawable", "com.belvolio.mousou2"));	//画像読み込み
			String [] ToolText = readCsvFile(i,"tool.csv");	//ツール表から武器名取得
			
			item = new armData();
			item.setImageData(bitmap);	//リストに画像設定
			//武器数設定
			if(armType[i] != 0){	
				item.setTextData(ToolText[0]+"　"+armType[i]+"個");	
			}else{
				item.setTextData(ToolText[0]);
			}
			
			objects.add(item);			//リストに追加
		}
		
		//余白追加
		item = new armData();
		item.setImageData(null);
		item.setTextData("");	
		objects.add(item);			//リストに追加
		
		//リスト完成
		armAdapter customAdapter = new armAdapter(main, 0 ,objects);		
		layout.addView(listView);
		listView.setAdapter(customAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the total row, positions 1..25 are weapon types 0..24, and 26 is
				// the blank row. A tap on position 5 stores 5 and reads tool.csv row 4.
				if(position !=0 && position != 26){	//余白の部分を除外して処理
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
					sp.edit().putInt( "armlistID1" , position ).commit();	//クリックしたアイテムの項目をクリックされた武器のIDとして保持
					String [] ToolText = readCsvFile(position-1,"tool.csv");	//ツール表から武器名取得
					sp.edit().putString( "armlistName1" , ToolText[0] ).commit();	//クリックされた武器の名前を登録
					main.setContentView(R.layout.arminfo);	//武器の情報へ遷移
				}
			}
        	
        });
	}

	/*
	*データベース読み込み（arm)
	*/
	private void SQLRead(){
		
		//データベースオープン
		DatabaseHelper helper = new DatabaseHelper(main);	//読み込みヘルパー
		SQLiteDatabase db = helper.getReadableDatabase();	//読み込み準備
		//読み込み
		// Only "type" is read; every row counts as one owned weapon.
		Cursor cursor = db.query("arm", new String[] { "type" }, null,null, null, null, null);
		
		//最初の一列目に移動
		cursor.moveToFirst();
		armCount = cursor.getCount();	//個数を取得
		
		//武器取得
		for(int i=0;i<cursor.getCount();i++){	
			// moveToFirst puts the cursor on the first row, and the loop moves once per row, so
			// each row adds one to its type's tally. On an empty table the count is 0 and no row
			// is read.
			armType[cursor.getInt(0)] += 1;		//各武器の個数を増加
			cursor.moveToNext();
		}
		
		//データベースを閉じてカーソルを解放
		cursor.close();	
		// The cursor is closed before the database it reads from.
		db.close();	
	}
    
    //csvファイルを読む
    private String [] readCsvFile(int csvLineNumber, String csvFileName){
    	// The last CSVReader argument skips csvLineNumber lines, so readNext returns the 0-based
    	// row with that index. If opening or reading throws, the caller gets this 100-slot array
    	// of nulls. If the row lies past the end of the file, readNext returns null instead.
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
