/*
 * Frame panel that holds up to maxCount sticker views laid over a picture. It starts with one
 * default item near the top-right corner. setSticker with a different sticker clears every child
 * and adds one centered item. A touch-up on the panel background deselects all items. Deleting the
 * last item re-adds the default one.
 */
package com.talrizo.picture.filter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrizo.bean.Sticker;
import com.talrizo.picture.filter.StickerSource;

import java.util.ArrayList;
import java.util.List;

public class StickerPannel extends FrameLayout {

	private static int minCount = 1;
	/**
	 * Static, so setMaxCount changes the limit for every panel.
	 */
	private static int maxCount = 5;
	private boolean full;
	/**
	 * These defaults are overwritten in init through setStickerBounds.
	 */
	private int stickerWidth = 300, stickerHeight = 300;
	private int minSize = 150, maxSize = 450;
	Sticker currentSticker;
	List<StickerItem> items = new ArrayList<StickerItem>();

	public StickerPannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StickerPannel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public StickerPannel(Context context) {
		super(context);
		init(context, null);
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void init(Context context, AttributeSet attrs) {
		// The initial box is 125dp, and items may resize between 80dp and 180dp.
		int min = dp2px(context, 80), size = dp2px(context, 125);
		int max = dp2px(context, 180);
		setStickerBounds(size, size, min, max);
		addAddButton();
	}

	/**
	 * 选择当前项目
	 */
	final void selectItem(StickerItem current) {
		for (StickerItem item : items) {
			// Leaves exactly one item selected, or none if current is not in the list.
			item.setSelected(item == current ? true : false);
		}
	}

	/**
	 * 删除所有贴图
	 */
	private void removeAllStickers() {
		for (StickerItem item : items) {
			if (item.view.getParent() != null) {
				((ViewGroup)item.view.getParent()).removeAllViews();
			}
		}
		items.clear();
	}

	/**
	 * 取消选择所有项目
	 */
	private void deselectAll() {
		for (StickerItem sticker : items) {
			sticker.setSelected(false);
		}
	}

	public void clearSelection() {
		for (StickerItem sticker : items) {
			sticker.setSelected(false);
		}
	}

	/**
	 * 配置贴图框的初始尺寸及最大、最小尺寸
	 */
	void setStickerBounds(int w, int h, int minSize, int maxSize) {
		this.stickerWidth = w;
		this.stickerHeight = h;

		this.maxSize = maxSize;
		this.minSize = minSize;
	}

	/**
	 * 尝试增加一个StickerItem, 如果已经达到最大数， 则取消所有选择
	 */
	void addSticker(int x, int y, boolean showDeleteBtn) {
		// With no sticker chosen, or at the limit, it only deselects and adds nothing.
		if (currentSticker == null) {
			deselectAll();
			return;
		}
		if (items.size() >= maxCount) {
			deselectAll();
			return;
		}

		FrameLayout.LayoutParams flllp = new LayoutParams(stickerWidth, stickerHeight);

		final StickerItem item = StickerItem.create(getContext());
		final View view = item.view;
		item.selected = showDeleteBtn;
		// Centers the box on (x, y): x = 540 with width 300 gives a left edge of 390.
		view.setX(x - (flllp.width >> 1));
		view.setY(y - (flllp.height >> 1));
		item.setSize(minSize, maxSize);
		item.image.setImageBitmap(StickerSource.instance().stickers().bitmapOf(currentSticker));
		addView(view, flllp);

		item.listener = new StickerItemListener() {
			@Override
			public void onSelected() {
				selectItem(item);
			}

			@Override
			public void onDeleteClicked() {
				StickerPannel.this.removeView(view);
				items.remove(item);
				// When the list empties, the default item is put back so the panel is never left
				// bare.
				if (items.size() == 0) {
					addAddButton();
				}
			}
		};

		items.add(item);
		// The new item becomes the only selected one.
		selectItem(item);

		if (items.size() >= maxCount) {
			full = true;
		}
	}

	void addAddButton() {
		// Sets currentSticker to the default, so a later setSticker with that same instance only
		// deselects.
		currentSticker = StickerSource.instance().stickers().defaultSticker();

		int w = dp2px(getContext(), 70), margin = dp2px(getContext(), 12);
		FrameLayout.LayoutParams flllp = new LayoutParams(w, w);

		final StickerItem item = StickerItem.create(getContext());
		final View view = item.view;
		item.selected = true;

		// Pushes the item past the right edge by the margin. At density 3 on a 1080-pixel-wide
		// screen, w = 210 and margin = 36, so x = 906 and y = -36.
		int x = getContext().getResources().getDisplayMetrics().widthPixels - flllp.width + margin;
		int y = -margin;

		view.setX(x);
		view.setY(y);
		item.setSize(minSize, maxSize);
		item.image.setImageBitmap(StickerSource.instance().stickers().bitmapOf(StickerSource.instance().stickers().defaultSticker()));
		addView(view, flllp);

		item.setSelected(false);
		// It is stored in items, so it counts toward maxCount.
		items.add(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		switch (event.getActionMasked()) {
			// Consuming DOWN is what makes the panel receive the matching UP.
			case MotionEvent.ACTION_DOWN:
				result = true;
				break;
			case MotionEvent.ACTION_UP:
				deselectAll();
				// falls through
			default:
				result = super.onTouchEvent(event);
				break;
		}
		return result;
	}

	public void setMaxCount(int count) {
		StickerPannel.maxCount = count;
	}

	public void setSticker(Sticker sticker) {
		boolean changed = sticker != this.currentSticker;
		if (!changed) {
			deselectAll();
		} else {
			this.currentSticker = sticker;
			removeAllStickers();
			// Uses the current size, which is 0 before layout, so an early call places the item
			// around the panel's origin.
			addSticker(getWidth() >> 1, getHeight() >> 1, false);
		}
	}

}
