/*
 * Shows a list of four app entries, a back row and a blank trailing row, built while this view is
 * constructed from a MainActivity context. init hides the activity's action bar and replaces the
 * activity's content with a vertical layout holding a ListView fed by armAdapter. It also wires
 * item taps: the first two rows open store pages through an ACTION_VIEW intent, and the back row
 * switches the content to another layout resource. setView then scales the title position from a
 * 480x854 reference screen using main.disp_w and main.disp_h, and onDraw centres the title text at
 * that position.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AppList extends View{
	/**
	 * Holds {x, y, width, height} in 480x854 reference pixels; setView rescales it and then
	 * overwrites index 0 with the screen's horizontal centre.
	 */
	private int[] title_s = {0, 40, 160, 160};
	private float w = 0, h = 0;
	
	/**
	 * Horizontal and vertical scale factors relative to the 480x854 reference, filled by setView.
	 */
	private float[] d_s = {0, 0};
	private MainActivity main;

	public AppList(Context context) {
		super(context);		
		init(context);
	}
	
	public AppList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
        // The cast requires the context to be a MainActivity; any other context throws
        // ClassCastException here.
        main = (MainActivity)context;
        /*ActionBar*/
        ActionBar actionBar = main.actionBar;
        actionBar.hide();
        
        LinearLayout layout = new LinearLayout(main);
        layout.setOrientation(LinearLayout.VERTICAL); 
        // The 70-pixel top band is fixed and is not scaled by d_s.
        layout.setPadding(0, 70, 0, 0);
        main.setContentView(layout);

        ListView listView = new ListView(main);

        ColorDrawable separate_line_color = new ColorDrawable(Color.WHITE); 
        listView.setDivider(separate_line_color);
        listView.setDividerHeight(2);

        //データ
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.app1);
        List<armData> objects = new ArrayList<armData>();	        	        
        armData item = new armData();
        
        item.setImageData(image);
        item.setTextData("新型中二病");
        item.setTextData2("妄想冒険アプリケーション");
		objects.add(item);
        
		image = BitmapFactory.decodeResource(getResources(), R.drawable.app2);
		item = new armData();
        
		item.setImageData(image);
		item.setTextData("新型五月病");
		item.setTextData2("クズ殲滅アプリケーション");
		objects.add(item);

		image = BitmapFactory.decodeResource(getResources(), R.drawable.app3);
		item = new armData();

		item.setImageData(image);
        item.setTextData("壁ドンの達人");
        item.setTextData2("Coming Soon");
        objects.add(item);
		
		image = BitmapFactory.decodeResource(getResources(), R.drawable.app4);
		item = new armData();

		item.setImageData(image);
        item.setTextData("さんぷる劇場");
        item.setTextData2("Coming Soon");
        objects.add(item);
        
		// The back row has no image and lands at position 4, which the click handler matches.
		item = new armData();
		item.setImageData(null);
        item.setTextData("戻る");
        objects.add(item);

		// The blank trailing row at position 5 matches no branch, so tapping it does nothing, as
		// with the two "Coming Soon" rows at positions 2 and 3.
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
            	Uri uri;
        		Intent i;

                // Positions follow the order in which items were added above, so reordering the
                // list means changing these indices too.
                if(position == 0) {
    				uri = Uri.parse("http://play.google.com/store/apps/details?id=com.belvolio.mousou2");
    				i = new Intent(Intent.ACTION_VIEW, uri);
    				main.startActivity(i);               	
            	} else if(position == 1) {
    				uri = Uri.parse("http://play.google.com/store/apps/details?id=com.belvolio.fivemonth");
    				i = new Intent(Intent.ACTION_VIEW, uri);
    				main.startActivity(i);               	
            	} else if(position == 4) {
        			main.setContentView(R.layout.belvolio);
        		}
            }
        });
        setView(context);
	}
	
	private void setView(Context context) {
		//ディスプレイ解像度を格納
		w = main.disp_w;
		h = main.disp_h;
		// For example, a 720x1280 display gives d_s = {1.5, about 1.499}.
		d_s[0] = w / 480;
		d_s[1] = h / 854;

		// Even indices (x, width) scale by d_s[0] and odd ones (y, height) by d_s[1]; y 40 on a
		// 1280-high screen becomes (int)(40*1.4988) = 59.
		for(int i = 0; i < 4; i++){
			title_s[i] = (int)(title_s[i] * d_s[i % 2]);			
		}
		title_s[0] = (int)w / 2;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		//文字サイズ
		int textSize = (int) (30 * d_s[1]);
		Paint p = new Paint();
		p.setTextSize( textSize );
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		// With centre alignment and x = w/2 the title is horizontally centred, and title_s[1] is
		// the text baseline.
		canvas.drawText( "さんぷるあぷりけーしょん", title_s[0], title_s[1], p );
	}
}
