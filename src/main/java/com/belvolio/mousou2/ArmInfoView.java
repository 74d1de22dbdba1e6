/*
 * Lists all 40 arm slots of one tool type, showing arms that have a database row by name and the
 * others as placeholders. init reads the tool type and title name from preferences and clears the
 * slot flags. SQLRead then marks the filled slots and counts them, addTable builds a ListView that
 * replaces the activity's content, and setView scales the title position. Tapping the first row
 * returns to the armlist layout. Tapping a filled arm stores its 1-based slot as armlistID2 and
 * opens the arminfo2 layout, whose detail view reads that key. onDraw draws the title with the
 * count out of 40.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ArmInfoView extends View{
	/**
	 * A slot holds 1 when SQLRead found a row for it; entry 40 is only read when the trailing
	 * blank row is tapped, and it stays 0 so that tap does nothing.
	 */
	private int[] armType = new int[41];
	private String[] nameTank = new String[40];
	private int ToolType,armCount;
	private String armName;
	
	private MainActivity main;
	
	private int[] title_s = {0, 40, 160, 160};
	private float w = 0, h = 0;
	
	private float[] d_s = {0, 0};
	
	public ArmInfoView(Context context) {
		super(context);		
		init(context);
	}
	
	public ArmInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
        main = (MainActivity)context;
        /*ActionBar*/
        ActionBar actionBar = main.actionBar;
        actionBar.hide();
        
        //アーム番号を読み取る
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        ToolType = sp.getInt("armlistID1", 1);
        // With no stored name armName is null, and the title string concatenation then shows
        // "null".
        armName = sp.getString("armlistName1", null);
    	armCount=0;
    	//アーム該当ないfalseにしてー
		for(int i = 0; i < 41; i++){	
			armType[i] = 0;
		}
        // SQLRead must run before addTable because the rows are built from armType and nameTank.
        SQLRead();
        
        addTable();
        setView(context);
	}

	private void setView(Context context) {		
		//ディスプレイ解像度を格納
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		for(int i = 0; i < 4; i++){
			title_s[i] = (int)(title_s[i] * d_s[i % 2]);			
		}
		title_s[0] = (int)w / 2;
	}
	
	private void addTable(){
        LinearLayout layout = new LinearLayout(main);
        layout.setOrientation(LinearLayout.VERTICAL); 
        layout.setPadding(0, 70, 0, 0);
        main.setContentView(layout);

        ListView listView = new ListView(main);

        ColorDrawable separate_line_color = new ColorDrawable(Color.WHITE); 
        listView.setDivider(separate_line_color);
        listView.setDividerHeight(2);
        
        //試しのアーム読み込み
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
        List<armData> objects = new ArrayList<armData>();
        	        
        armData item = new armData();
        item.setImageData(null);
        item.setTextData("戻る");
        objects.add(item);

        //該当ないアームのアイソレーション処理
        for(int i = 0; i < 40; i++){
        	if(armType[i] ==1){
		        // Slots 37 to 39 are armIds 38 to 40, matching the detail view's armId > 37 test
		        // for v art; they also get colour 1.
		        if(i > 36){
		            image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("v"+ToolType,"drawable","com.belvolio.mousou2"));
		    		item = new armData();
		    		
		    		item.setImageData(image);
		            item.setTextData(nameTank[i]);
		    		item.setColorData(1);
		    		objects.add(item);	
		        } else{
		            image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("b"+ToolType,"drawable","com.belvolio.mousou2"));
		    		item = new armData();
		    		
		    		item.setImageData(image);
		            item.setTextData(nameTank[i]);
		    		objects.add(item);
		        }
        	} else {
        		// Unfilled slots all use the fixed b15 image, the "？？？" label and colour 2.
        		image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("b15","drawable","com.belvolio.mousou2"));
        		item = new armData();
        		
        		item.setImageData(image);
        		item.setTextData("？？？");
        		item.setColorData(2);
        		objects.add(item);	
        	}
        }
            
		item = new armData();
		item.setImageData(null);
        item.setTextData("");
        objects.add(item);

        armAdapter customAdapter = new armAdapter(main, 0, objects);

        layout.addView(listView);
        listView.setAdapter(customAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(position == 0) {
    				main.setContentView(R.layout.armlist);
            	} else {
            		// Position 0 is the back row, so position - 1 is the slot and position itself
            		// is the 1-based armId; tapping position 3 checks slot 2 and stores 3.
            		if(armType[position - 1] == 1){
                		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
            			sp.edit().putInt("armlistID2", position).commit();
        				main.setContentView(R.layout.arminfo2);            			
            		}
            	}
            }
        });
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		//文字サイズ
		int textSize = (int) (40 * d_s[1]);
		Paint p = new Paint();
		p.setTextSize( textSize );
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		// Centred at the scaled title position and showing, for example, "name 12/40".
		canvas.drawText( armName + " " + armCount + "/40", title_s[0], title_s[1], p );
	}
	
	public boolean isIn(int x,int y,Rect rect){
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
		
		cursor.moveToFirst();
		
		for(int i = 0; i < cursor.getCount(); i++){
			// The type column is zero-based, while ids are offset by (ToolType-1)*40; ToolType 2
			// with id 45 fills slot 5, so each id must fall within 0 to 39 of its block.
			if(cursor.getInt(1) == ToolType-1){
				int nowid = cursor.getInt(0);
				armType[nowid - (ToolType-1)*40] = 1;
				nameTank[nowid - (ToolType-1)*40] = cursor.getString(2);
				armCount++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}
}
