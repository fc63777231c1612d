/*
 * Image view that registers itself with LLImageManager for one URL at a time and shows each bitmap
 * delivered to onImageGot.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LLImageView extends ImageView implements LLImageManager.IImageListener {

	public LLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String url;

	public void setUrl(String url) {
		// The request for the old url is removed before the new one is registered, so only the
		// latest url is tracked for this view.
		LLImageManager.getInstance().removeRequest(this.url, this);
		this.url = url;
		LLImageManager.getInstance().request(this.url, this);

	}

	@Override
	public void onImageGot(Bitmap bitmap) {
		// A null bitmap is ignored, so the previously shown image stays in place.
		if (bitmap != null) {
			this.setImageBitmap(bitmap);
		}
	}

}
