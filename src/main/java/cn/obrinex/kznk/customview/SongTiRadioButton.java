/*
 * A RadioButton that, in each constructor, loads the typeface from the asset fonts/songti.ttf and
 * centres its text.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class SongTiRadioButton extends RadioButton {

	public SongTiRadioButton(Context context) {
		super(context);
		initFont(context);
	}
	
	public SongTiRadioButton(Context context,AttributeSet attrs){  
        super(context, attrs);  
        initFont(context);
    } 

	public SongTiRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont(context);
	}
	

	/**
	 * Gravity is set after the superclass has applied XML attributes, so the centring replaces any
	 * gravity given in layout XML.
	 */
	private void initFont(Context context) {
        AssetManager mgr=context.getAssets();
        Typeface tf=Typeface.createFromAsset(mgr, "fonts/songti.ttf");
        if(tf!=null){
        	this.setTypeface(tf);
        }
        setGravity(Gravity.CENTER);
	}
}
