/*
 * An EditText that uses the font asset fonts/songti.ttf and can draw its hint at a size read from
 * a custom attribute. The hint is cleared while the field has focus and put back, resized if a
 * size was given, when focus leaves. The view's tag carries the hint text between those two
 * events, and the cursor shows only while focused.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import cn.obrinex.kznk.R;

public class SongTiEditText_New extends EditText {

	/**
	 * Hint size in pixels; 0 means no size was given, and the hint keeps the normal text size.
	 */
	private int hintTextSize = 0;

	public SongTiEditText_New(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont(context, attrs);
	}

	public SongTiEditText_New(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont(context, attrs);
	}

	private void initFont(Context context, AttributeSet attrs) {
		AssetManager mgr = context.getAssets();
		Typeface tf = Typeface.createFromAsset(mgr, "fonts/songti.ttf");
		if (tf != null) {
			setTypeface(tf);
		}
		TypedArray mattributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SongTiEditText_New);
		// Index 0 is the first attribute of the SongTiEditText_New styleable. getDimension
		// converts it to pixels and keeps 0 when the attribute is absent.
		hintTextSize = (int) mattributeArray.getDimension(0, hintTextSize);

		mattributeArray.recycle();

		// Applied at construction so the unfocused hint already has its size.
		if (hintTextSize != 0 && this.getHint() != null) {
			setStyledHint(this, this.getHint().toString());
		}
		// A focus listener set later by other code replaces this one and ends the hint swapping.
		setOnFocusChangeListener(new HintFocusListener());
	}
	
	private class HintFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			if (hasFocus) {
				// record text
				et.setTag(et.getHint() == null ? "" : et.getHint().toString());
				et.setHint("");
				setCursorVisible(true);
			} else {
				String hint = et.getTag().toString();
				if (hintTextSize != 0) {
					setStyledHint(et, hint);
				} else {
					et.setHint(hint);
				}
				setCursorVisible(false);
			}
		}

	}

	private void setStyledHint(EditText et, String s) {
		SpannableString ss = new SpannableString(s);
		// With one argument, AbsoluteSizeSpan takes pixels, matching the value from getDimension;
		// the span covers the whole hint.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(hintTextSize);
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et.setHint(new SpannedString(ss));
	}
}
