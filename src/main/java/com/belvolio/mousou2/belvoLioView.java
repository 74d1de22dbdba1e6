/*
 * Custom-drawn menu screen with four character tiles and four link tiles, laid out on a 480x854
 * base grid and scaled to the display size held by MainActivity. Touch handling keeps one pressed
 * flag per tile. ACTION_DOWN sets the flags, ACTION_MOVE clears a flag once the finger leaves its
 * tile, and ACTION_UP runs the action of any tile still pressed and then clears every flag. onDraw
 * reads the same flags and dims pressed tiles to alpha 150. A character tile saves its number as
 * CharaID in the default shared preferences and switches the activity to the charaview layout.
 * Other tiles show the applist layout or open a web page through an ACTION_VIEW intent.
 */
package com.belvolio.mousou2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class belvoLioView extends View {
	/**
	 * Set on ACTION_DOWN inside the tile and still true at ACTION_UP only if the finger never left
	 * it. Numbers 1 to 4 follow the tiles alm, anm, kanon and kamimi.
	 */
	private boolean cdown1 ; //各キャラ
	private boolean cdown2 ;
	private boolean cdown3 ;
	private boolean cdown4 ;
	/**
	 * Same press tracking for the apll, party, twitter and facebook tiles, in that order.
	 */
	private boolean sdown1 ; //ほかのProgram
	private boolean sdown2 ;
	private boolean sdown3 ;
	private boolean sdown4 ;
	private MainActivity main;
    private int pressX;
    private int pressY;
    /**
     * Each array is {x, y, width, height} in base units, and later ones derive from earlier ones.
     * For example, alm_s = {20, 80, 210, 70}, and anm_s sits 20 units to its right at {250, 80,
     * 210, 70}.
     */
    private int[] chara_s = {20,50,210,70} ,alm_s = {20,chara_s[1]+30,210,70},anm_s = {alm_s[0]+alm_s[2]+20,alm_s[1],alm_s[2],alm_s[3]}; //各キャラ画像,キャラ名描画位置
    /**
     * Second character row starts 20 units below the first, at y = 80+70+20 = 170. The full-width
     * apll tile follows 50 units lower, at y = 170+70+50 = 290.
     */
    private int[] kanon_s = {alm_s[0],alm_s[1]+alm_s[3]+20,alm_s[2],alm_s[3]},kamimi_s = {anm_s[0],alm_s[1]+alm_s[3]+20,alm_s[2],alm_s[3]},apll_s = {20,kanon_s[1]+kanon_s[3]+50,440,70};
    /**
     * Link tiles stack 20 units apart, giving party y = 380, twi y = 470 and fb y = 560.
     */
    private int[] party_s = {20,apll_s[1]+apll_s[3]+20,440,70},twi_s ={20,party_s[1]+party_s[3]+20,440,70},fb_s = {20,twi_s[1]+twi_s[3]+20,440,70};
    private float w = 0; 
    private float h = 0;
    /**
     * Horizontal and vertical scale factors from the 480x854 base to the display.
     */
    private float[] d_s = {0,0};
   private Drawable chara,alm,anm,kanon,kamimi,apll,party,twitter,facebook;//各キャラ,ほかのProgram描画用
    
    public  belvoLioView(Context context){
    	super(context);
    	init(context);
    }
    public  belvoLioView(Context context,AttributeSet attrs){
    	super(context,attrs);
    	init(context);
    }
    /**
     * The context must be a MainActivity whose actionBar, disp_w and disp_h are already set,
     * because both the cast and setView rely on them.
     */
    private void init(Context context){
    	main = (MainActivity)context;
		ActionBar actionBar = main.actionBar;  
		actionBar.show();
    	cdown1=false ;
		cdown2=false ;
		cdown3=false ;
		cdown4=false ;
		sdown1=false ;
		sdown2=false ;
		sdown3=false ;
		sdown4=false ;
		setView(context);
    }
    private void setView(Context context){

		w = main.disp_w; 
	    h = main.disp_h;
	    // For example, a 720x1280 display gives d_s = {1.5, about 1.4988}.
	    d_s[0] = w/480; //いろんなデバイスで安定に表示されるように一応。。
	    d_s[1] = h/854;
	    // i%2 applies the x factor to x and width (indices 0 and 2) and the y factor to y and
	    // height (indices 1 and 3). On 720x1280 this turns alm_s into {30, 119, 315, 104}. The
	    // arrays are scaled in place, so this may run only once per instance, or the factors
	    // compound.
	    for(int i = 0; i<4; i++){
	    	chara_s[i] = (int)(chara_s[i]*d_s[i%2]);
	    	alm_s[i] = (int)(alm_s[i]*d_s[i%2]);
	    	anm_s[i] = (int)(anm_s[i]*d_s[i%2]);
	    	kanon_s[i] = (int)(kanon_s[i]*d_s[i%2]);
	    	kamimi_s[i] = (int)(kamimi_s[i]*d_s[i%2]);
	    	apll_s[i] = (int)(apll_s[i]*d_s[i%2]);
	    	party_s[i] = (int)(party_s[i]*d_s[i%2]);
	    	twi_s[i] = (int)(twi_s[i]*d_s[i%2]);
	    	fb_s[i] = (int)(fb_s[i]*d_s[i%2]);
	    }
	    Resources resources = main.getResources();
	    // Every tile uses the win drawable as its background. Bounds convert {x, y, width, height}
	    // into left, top, right and bottom; these bounds are also the hit areas used by
	    // onTouchEvent.
	    alm = resources.getDrawable(R.drawable.win);
        alm.setBounds(alm_s[0], alm_s[1] , alm_s[0] + alm_s[2], alm_s[1] +alm_s[3]);
        anm = resources.getDrawable(R.drawable.win);
        anm.setBounds(anm_s[0], anm_s[1] , anm_s[0] + anm_s[2], anm_s[1] +anm_s[3]);
        kanon = resources.getDrawable(R.drawable.win);
        kanon.setBounds(kanon_s[0], kanon_s[1] , kanon_s[0] + kanon_s[2], kanon_s[1] +kanon_s[3]);
        kamimi = resources.getDrawable(R.drawable.win);
        kamimi.setBounds(kamimi_s[0], kamimi_s[1] , kamimi_s[0] + kamimi_s[2], kamimi_s[1] +kamimi_s[3]);
        apll = resources.getDrawable(R.drawable.win);
        apll.setBounds(apll_s[0], apll_s[1] , apll_s[0] + apll_s[2], apll_s[1] +apll_s[3]);
        party = resources.getDrawable(R.drawable.win);
        party.setBounds(party_s[0], party_s[1] , party_s[0] + party_s[2], party_s[1] +party_s[3]);
        twitter = resources.getDrawable(R.drawable.win);
        twitter.setBounds(twi_s[0], twi_s[1] , twi_s[0] + twi_s[2], twi_s[1] +twi_s[3]);
        facebook = resources.getDrawable(R.drawable.win);
        facebook.setBounds(fb_s[0], fb_s[1] , fb_s[0] + fb_s[2], fb_s[1] +fb_s[3]);
    }
@Override
protected  @SuppressLint("DrawAllocation") void onDraw(Canvas c){
        
        c.drawColor(Color.BLACK);
        // Text size is 30 base units scaled by the vertical factor only.
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(30*d_s[1]);
        p.setAntiAlias(true);
        // chara_s serves only as the title's position, so just its first two entries are read.
        c.drawText("さんぷるきゃらくたー", chara_s[0], chara_s[1], p);
        // Names are right-aligned and end 20 base units before the tile's right edge, which leaves
        // the left part of the tile for the portrait.
        p.setTextAlign(Align.RIGHT); //キャラ描画
        
        // Both paint and drawable keep their alpha between draws, so each tile must reset them to
        // 150 or 255 every time. The label drawn next shares the tile's dimming.
        if(cdown1){
        p.setAlpha(150);alm.setAlpha(150);
        }else{
        	 p.setAlpha(255);alm.setAlpha(255);
        }
        alm.draw(c);
        // The baseline sits 10 base units below the tile's vertical middle, which roughly centres
        // the text.
        c.drawText("アルマ", alm_s[0] + alm_s[2] - 20*d_s[0], alm_s[1] + alm_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(cdown2){
            p.setAlpha(150);anm.setAlpha(150);
        }else{
             p.setAlpha(255);anm.setAlpha(255);
        }
        anm.draw(c);
        c.drawText("アニマ", anm_s[0] + anm_s[2] - 20*d_s[0], anm_s[1] + anm_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(cdown3){
            p.setAlpha(150);kanon.setAlpha(150);
        }else{
             p.setAlpha(255);kanon.setAlpha(255);
        }
        kanon.draw(c);
        c.drawText("カノン", kanon_s[0] + kanon_s[2] - 20*d_s[0], kanon_s[1] + kanon_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(cdown4){
            p.setAlpha(150);kamimi.setAlpha(150);
        }else{
             p.setAlpha(255);kamimi.setAlpha(255);
        }
        kamimi.draw(c);
        c.drawText("カミミ", kamimi_s[0] + kamimi_s[2] - 20*d_s[0], kamimi_s[1] + kamimi_s[3]/2 + (int)(10*d_s[1]), p);
        // Link tiles centre their labels horizontally instead.
        p.setTextAlign(Align.CENTER);
        if(sdown1){
            p.setAlpha(150);apll.setAlpha(150);
        }else{
             p.setAlpha(255);apll.setAlpha(255);
        }
        apll.draw(c);
        c.drawText("あぷりけーしょん", apll_s[0] + apll_s[2]/2, apll_s[1] + apll_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(sdown2){
            p.setAlpha(150);party.setAlpha(150);
        }else{
             p.setAlpha(255);party.setAlpha(255);
        }
        party.draw(c);
        c.drawText("さんぷるぐるーぷ", party_s[0] + party_s[2]/2, party_s[1] + party_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(sdown3){
            p.setAlpha(150);twitter.setAlpha(150);
        }else{
             p.setAlpha(255);twitter.setAlpha(255);
        }
        twitter.draw(c);
        c.drawText("Twitterアカウント", twi_s[0] + twi_s[2]/2, twi_s[1] + twi_s[3]/2 + (int)(10*d_s[1]), p);
        
        if(sdown4){
            p.setAlpha(150);facebook.setAlpha(150);
        }else{
             p.setAlpha(255);facebook.setAlpha(255);
        }
        facebook.draw(c);
        c.drawText("Facebookページ", fb_s[0] + fb_s[2]/2, fb_s[1] + fb_s[3]/2 + (int)(10*d_s[1]), p);
        
        for(int i =1;i<=4;i++){
        	Resources resources = main.getResources();
    	    // Portraits are looked up by name, cha1 to cha4, in this package's drawables and
    	    // reloaded on every draw.
    	    chara = resources.getDrawable(getResources().getIdentifier("cha" + i, "drawable", "com.belvolio.mousou2")); //キャラ画像
    	    switch(i){
    	    case 1:
    	    	// Each portrait is a square whose side is the tile height, set at the tile's left
    	    	// edge and drawn over the tile. For alm this is 70x70 base units of the 210x70
    	    	// tile.
    	    	chara.setBounds(alm_s[0], alm_s[1] , alm_s[0] + alm_s[3], alm_s[1] +alm_s[3]);
    	    	break;
    	    case 2:
    	    	chara.setBounds(anm_s[0], anm_s[1] , anm_s[0] + anm_s[3], anm_s[1] +anm_s[3]);
    	    	break;
    	    case 3:
    	    	chara.setBounds(kanon_s[0], kanon_s[1] , kanon_s[0] + kanon_s[3], kanon_s[1] +kanon_s[3]);
    	    	break;
    	    case 4:
    	    	chara.setBounds(kamimi_s[0], kamimi_s[1] , kamimi_s[0] + kamimi_s[3], kamimi_s[1] +kamimi_s[3]);
    	    	break;
    	    }
       	    chara.draw(c);
        }
    }
     public boolean onTouchEvent(MotionEvent event){
    	 // The raw action is compared, so only single-pointer DOWN, UP and MOVE match. Any other
    	 // action changes no flag but still triggers a redraw.
    	 int action = event.getAction();
    	    int x = (int)event.getX();
    	    int y = (int)event.getY();
    	    switch(action){
    	    case MotionEvent.ACTION_DOWN: //キャラとか
    	        pressX = x;
    	        pressY = y;
    	        // Every tile containing the point is marked. With the base layout the tiles do not
    	        // overlap.
    	        if(isIn(pressX,pressY,alm.getBounds())){
    	        	cdown1=true;
    	        }
    	        if(isIn(pressX,pressY,anm.getBounds())){
    	        	cdown2=true;
    	        }
    	        if(isIn(pressX,pressY,kanon.getBounds())){
    	        	cdown3=true;
    	        }
    	        if(isIn(pressX,pressY,kamimi.getBounds())){
    	        	cdown4=true;
    	        }
    	        
    	        if(isIn(pressX,pressY,apll.getBounds())){
    	        	sdown1=true;
    	        }
    	        if(isIn(pressX,pressY,party.getBounds())){
    	        	sdown2=true;
    	        }
    	        if(isIn(pressX,pressY,twitter.getBounds())){
    	        	sdown3=true;
    	        }
    	        if(isIn(pressX,pressY,facebook.getBounds())){
    	        	sdown4=true;
    	        }
    	        break;
    	    case MotionEvent.ACTION_UP:
    	        pressX = x;
    	        pressY = y;
    	        // An action runs only when the finger lifts inside the same tile it went down on.
    	        if(isIn(pressX,pressY,alm.getBounds()) && cdown1){
    	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
    				// commit writes the character number synchronously before setContentView
    				// replaces this view with the charaview layout.
    				sp.edit().putInt("CharaID", 1).commit();
                    main.setContentView(R.layout.charaview);   
    	        }
    	        if(isIn(pressX,pressY,anm.getBounds()) && cdown2){
    	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
    				sp.edit().putInt("CharaID", 2).commit();
                    main.setContentView(R.layout.charaview);   
    	        }
    	        if(isIn(pressX,pressY,kanon.getBounds()) && cdown3){
    	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
    				sp.edit().putInt("CharaID", 3).commit();
                    main.setContentView(R.layout.charaview);   
    	        }
    	        if(isIn(pressX,pressY,kamimi.getBounds()) && cdown4){
    	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
    				sp.edit().putInt("CharaID", 4).commit();
                    main.setContentView(R.layout.charaview);   
    	        }
    	        
    	        if(isIn(pressX,pressY,apll.getBounds()) && sdown1){
                    main.setContentView(R.layout.applist);   
    	        }
    	        if(isIn(pressX,pressY,party.getBounds()) && sdown2){
    	        	// ACTION_VIEW hands the URI to whatever app handles it, usually a browser.
    	        	Uri uri = Uri.parse("http://twitter.com/sample_group");
					Intent i = new Intent(Intent.ACTION_VIEW,uri);
					main.startActivity(i);
    	        }
    	        if(isIn(pressX,pressY,twitter.getBounds()) && sdown3){ //Twitter
    	        	Uri uri = Uri.parse("http://twitter.com/sample_official");
					Intent i = new Intent(Intent.ACTION_VIEW,uri);
					main.startActivity(i);
    	        }
    	        if(isIn(pressX,pressY,facebook.getBounds()) && sdown4){
    	        	Uri uri = Uri.parse("http://www.facebook.com/sample_official"); //Facebook
					Intent i = new Intent(Intent.ACTION_VIEW,uri);
					main.startActivity(i);
    	        }
    	        // All flags are cleared after every release, acted on or not, so no press carries
    	        // into the next gesture.
    	        cdown1=false ;
    			cdown2=false ;
    			cdown3=false ;
    			cdown4=false ;
    			sdown1=false ;
    			sdown2=false ;
    			sdown3=false ;
    			sdown4=false ;
    	        break;
    	    case MotionEvent.ACTION_MOVE:
    	        pressX = x;
    	        pressY = y;
    	       	// Leaving a tile cancels its press for good, because only ACTION_DOWN sets flags
    	       	// and coming back into the tile does not re-arm it.
    	       	if(!isIn(pressX,pressY,alm.getBounds()) && cdown1){
        	        cdown1=false ;
         	       }
    	       	if(!isIn(pressX,pressY,anm.getBounds()) && cdown2){
        	        cdown2=false ;
    	       }
    	       	if(!isIn(pressX,pressY,kanon.getBounds()) && cdown3){
        	        cdown3=false ;
         	       }
    	       	if(!isIn(pressX,pressY,kamimi.getBounds()) && cdown4){
        	        cdown4=false ;
    	       }
    	       	if(!isIn(pressX,pressY,apll.getBounds()) && sdown1){
        	        sdown1=false ;
         	       }
    	       	if(!isIn(pressX,pressY,party.getBounds()) && sdown2){
        	        sdown2=false ;
    	       	}
    	       	if(!isIn(pressX,pressY,twitter.getBounds()) && sdown3){
        	        sdown3=false ;
         	       }
    	       	if(!isIn(pressX,pressY,facebook.getBounds()) && sdown4){
        	        sdown4=false ;
    	       }
    	        
    	        
    	        break;
    	    }
    	    // Redrawing after every event keeps the dimming in step with the flags.
    	    invalidate(); //viewの再描画
    	    // Returning true claims the gesture, so the later MOVE and UP events keep arriving.
    	    return true;
     }
	    /**
	     * The strict comparisons exclude edge pixels. For a rect with left 20 and right 230, x =
	     * 20 is outside and x = 21 is inside.
	     */
	    public boolean isIn(int x , int y , Rect rect){
	    	return (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom);
    	    }
}
