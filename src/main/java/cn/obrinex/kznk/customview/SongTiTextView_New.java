/*
 * A TextView that loads fonts/songti.ttf from assets as its typeface in each of its three
 * constructors and always reports itself as focused.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 宋体
 */
public class SongTiTextView_New extends TextView {

	public SongTiTextView_New(Context context) {
		super(context);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/songti.ttf");
		if (font != null) {
			this.setTypeface(font);
		}
	}

	public SongTiTextView_New(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/songti.ttf");
		if (font != null) {
			this.setTypeface(font);
		}
	}

	public SongTiTextView_New(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/songti.ttf");
		if (font != null) {
			this.setTypeface(font);
		}
	}


	/**
	 * 始终视为已获取焦点
	 */
	@Override
	public boolean isFocused() {
		// Framework checks that ask whether the view has focus, such as marquee scrolling, always
		// see true here.
		return true;
	}
}
