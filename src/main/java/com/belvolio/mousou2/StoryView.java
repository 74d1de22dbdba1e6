/*
 * Pages through twelve story images with a next button. init starts on page 1 and setView scales
 * the page and button boxes. onDraw loads the drawable for the current page on every draw, and
 * onTouchEvent advances the page after a completed press of the button. A release on page 12
 * leaves the story, and recStoryID in shared preferences picks the destination.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The story: pages c1 to c12 one after another, each turned by the next button. After the last
 * page a first run (recStoryID 0) goes on to the power release, and a replay from the record tab
 * (recStoryID 5) returns to the record menu.
 */
public class StoryView extends View{
	private static final int PAGES = 12;
	/**
	 * {x, y, width, height} in the 480 by 854 design space, scaled in setView.
	 */
	private int[] page_s = {0, 20, 480, 700};
	private int[] next_s = {140, 740, 200, 90};
	private int pageId;
	private float w = 0, h = 0;
	private float[] d_s = {0, 0};
	private Drawable page, next;
	private MainActivity main;
	private int pressX, pressY;
	private boolean btn_down;

	public StoryView(Context context) {
		super(context);
		init(context);
	}

	public StoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		main = (MainActivity)context;
		main.actionBar.hide();
		btn_down = false;
		pageId = 1;
		setView(context);
	}

	private void setView(Context context) {
		w = main.disp_w;
		h = main.disp_h;
		d_s[0] = w / 480;
		d_s[1] = h / 854;
		for(int i = 0; i < 4; i++){
			page_s[i] = (int)(page_s[i] * d_s[i % 2]);
			next_s[i] = (int)(next_s[i] * d_s[i % 2]);
		}
		Resources resources = main.getResources();
		next = resources.getDrawable(R.drawable.next);
		next.setBounds(next_s[0], next_s[1], next_s[0] + next_s[2], next_s[1] + next_s[3]);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		// The page is looked up by name on each draw, so pageId must stay between 1 and PAGES for
		// a c<n> drawable to exist.
		page = main.getResources().getDrawable(getResources().getIdentifier("c" + pageId, "drawable", "com.belvolio.mousou2"));
		page.setBounds(page_s[0], page_s[1], page_s[0] + page_s[2], page_s[1] + page_s[3]);
		page.draw(canvas);
		next.setAlpha(btn_down ? 150 : 255);
		next.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_UP:
			pressX = X;
			pressY = Y;
			if(isIn(pressX, pressY, next.getBounds()) && btn_down){
				// Pages 1 to 11 only advance; a completed press on page 12 leaves the story.
				if(pageId < PAGES){
					pageId++;
				}else{
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
					// Only a stored 0 counts as a first viewing. It is set to 1 before leaving, so
					// any later finish goes to the record screen.
					if(sp.getInt("recStoryID", 0) == 0){
						sp.edit().putInt("recStoryID", 1).commit();
						main.setContentView(R.layout.makearmeff);
					}else{
						main.setContentView(R.layout.record);
					}
				}
			}
			btn_down = false;
			break;
		case MotionEvent.ACTION_DOWN:
			pressX = X;
			pressY = Y;
			if(isIn(pressX, pressY, next.getBounds())){
				btn_down = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			pressX = X;
			pressY = Y;
			if(!isIn(pressX, pressY, next.getBounds()) && btn_down){
				btn_down = false;
			}
		}
		invalidate();
		return true;
	}

	public boolean isIn(int x, int y, Rect rect){
		return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
	}
}
