/*
 * Binds each armData item to a list row inflated from the deliver layout, reusing recycled rows
 * where the list offers one. Each row shows the item's bitmap as an icon, its main text in a
 * colour chosen from the item's colour code, and a grey second line that is hidden when the item
 * has no second text.
 */
package com.belvolio.mousou2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class armAdapter extends ArrayAdapter<armData>{
	
	/**
	 * Obtained once from the constructor's context and reused for every row this adapter inflates.
	 */
	private LayoutInflater layoutInflater_; //xmlレイアウトからViewを取得するクラス
	
	public armAdapter(Context context, int textViewResourceId,List<armData> objects){
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		//表示すべきデータの取得
		armData item = this.getItem(position);
		
		//convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
		if(null == convertView){
			// The null parent means the row is inflated without the list's layout parameters.
			convertView = layoutInflater_.inflate(R.layout.deliver,null);
		}
		
		//armDataのデータを元にアイコン画像の表示
		ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
		imageView.setImageBitmap(item.getImageData());
		
		//armDataのデータを元に文字列の表示
		TextView textView = (TextView)convertView.findViewById(R.id.text);
		//1は黄色、2は灰色、それ以外は白
		if(item.getColorData() == 1)
			textView.setTextColor(Color.YELLOW);
		else if(item.getColorData()==2)
			textView.setTextColor(Color.GRAY);
		else
			textView.setTextColor(Color.WHITE);
			
		textView.setText(item.getTextData());
		TextView textView2 = (TextView)convertView.findViewById(R.id.text2);
		// The second line is always grey, whatever colour code the main text has.
		textView2.setTextColor(Color.GRAY);
		if(item.getTextData2() !=""){
			textView2.setText(item.getTextData2());
			textView2.setAlpha(255);
		}
		else{
			// Alpha is set on both branches because rows are recycled, so a row hidden for one
			// item would otherwise stay hidden for the next. Hiding by transparency keeps the
			// line's space in the row.
			textView2.setAlpha(0);
		}
		return convertView;
	}

}
