/*
 * Frame layout that derives one measured dimension from the other using a width-to-height ratio
 * read from XML attributes.
 */
package com.talrizo.picture.filter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrizo.picture.filter.StyleableRes;

/**
 * <p>
 * 宽高比例控件，依赖或者设定按照宽度或者高度 计算另外一个维度。
 */
public class RatioLayout extends FrameLayout {

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	public RatioLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	/**
	 * aspectRatio is width divided by height, and 0 means no ratio. It defaults to 1 without
	 * attributes, but to 0 when attributes lack whRatio.
	 */
	private float aspectRatio = 1f;
	private boolean widthPreferred = true;
	private void readAttributes(Context context, AttributeSet attrs){ 
		if(attrs != null){
			TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableRes.radioLayout);
			try{
				aspectRatio = ta.getFloat(StyleableRes.radioLayout_whRatio, 0);
				widthPreferred = ta.getBoolean(StyleableRes.radioLayout_widthPrefer, true);
			} catch(Exception e){ 
			}
			// Recycled even when reading fails, because the catch swallows the error.
			ta.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		if(widthPreferred){
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if(aspectRatio != 0){
				width = (int)(width / aspectRatio);
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		}
		else {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if(aspectRatio != 0){
				height =  (int)(height * aspectRatio);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
	
	
}
