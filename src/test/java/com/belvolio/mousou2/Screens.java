package com.belvolio.mousou2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** What the game's tests do on a screen: find a view, tap it, read what it draws or lists. */
final class Screens {

	static <T extends View> T find(Activity activity, Class<T> type) {
		return find((ViewGroup) activity.findViewById(android.R.id.content), type);
	}

	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			T found = type.isInstance(v) ? type.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static List<String> rowsOf(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((armData) list.getAdapter().getItem(i)).getTextData());
		}
		return rows;
	}

	/** A press and release at (x, y) of the 480x854 layout the screens are drawn on. */
	static void tap(MainActivity main, View view, float x, float y) {
		x = x * main.disp_w / 480;
		y = y * main.disp_h / 854;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> drawn(View view) {
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private Screens() {
	}
}
