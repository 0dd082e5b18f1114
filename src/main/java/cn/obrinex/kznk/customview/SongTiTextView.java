/*
 * A TextView that loads the typeface from the asset fonts/songti.ttf, aligns text to the right
 * with a 2px top padding, and always reports itself as focused.
 */
package cn.obrinex.kznk.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("NewApi")
public class SongTiTextView extends TextView {

	public SongTiTextView(Context context) {
		super(context);
		initFont(context);
	}
	
	public SongTiTextView(Context context,AttributeSet attrs){  
        super(context, attrs);  
        initFont(context);
    } 

	public SongTiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont(context);
	}
	
	/**
	 * Returns true whatever the real focus is, so TextView code that checks focus, such as marquee
	 * scrolling, behaves as if the view were focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Gravity and padding set here run after the superclass constructor, so they replace values
	 * from XML; the padding is in pixels.
	 */
	private void initFont(Context context) {
        AssetManager mgr=context.getAssets();
        Typeface tf=Typeface.createFromAsset(mgr, "fonts/songti.ttf");
        if(tf!=null){
        	this.setTypeface(tf);
        }
        setGravity(Gravity.RIGHT);
        setPadding(0, 2, 0, 0);
	}
}
