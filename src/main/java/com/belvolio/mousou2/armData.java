package com.belvolio.mousou2;

import android.graphics.Bitmap;

/**
 * One row of the game's lists (armAdapter): an icon, a text, an optional grey second text and a
 * text color (1 yellow, 2 grey, any other white).
 */
public class armData {
	private Bitmap imageData;
	private String textData;
	// armAdapter hides the second text while it is this same "" literal.
	private String textData2 = "";
	private int colorData;

	public void setImageData(Bitmap image){
		imageData = image;
	}
	public Bitmap getImageData(){
		return imageData;
	}
	public void setTextData(String text){
		textData = text;
	}
	public String getTextData(){
		return textData;
	}
	public void setTextData2(String text){
		textData2 = text;
	}
	public String getTextData2(){
		return textData2;
	}
	public void setColorData(int color){
		colorData = color;
	}
	public int getColorData(){
		return colorData;
	}
}
