/*
 * Builds a paged emoji picker in a ViewPager and slides a picker panel in and out. prapareView
 * splits the fixed emojis array into pages of 23, each shown as an eight-column grid whose last
 * cell is a delete key. It keeps a PageIndicator in step with scrolling and reports each tap to an
 * EmojiPickerListener as either an emoji string or a delete request. The view passed in must
 * contain viewPager and pageIndicator children.
 */
package com.valnovio.talrizo.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

public class EmojiUtil {


    /**
     * The order here is the order on screen. With 55 entries, the pages hold 23, 23 and 9 emojis,
     * and adding or removing entries changes the page count automatically.
     */
    static final String[] emojis = {
            "\ud83d\ude20",
            "\ud83d\ude29",
            "\ud83d\ude32",
            "\ud83d\ude1e",
            "\ud83d\ude35",
            "\ud83d\ude12",
            "\ud83d\ude0d",
            "\ud83d\ude24",
            "\ud83d\ude1c",
            "\ud83d\ude1d",
            "\ud83d\ude0b",
            "\ud83d\ude18",
            "\ud83d\ude1a",
            "\ud83d\ude37",
            "\ud83d\ude33",
            "\ud83d\ude03",
            "\ud83d\ude06",
            "\ud83d\ude02",
            "\ud83d\ude04",
            "\ud83d\ude22",
            "\ud83d\ude2d",
            "\ud83d\ude28",
            "\ud83d\ude21",
            "\ud83d\ude16",
            "\ud83d\ude31",
            "\ud83d\ude2a",
            "\ud83d\ude0f",
            "\ud83d\ude13",
            "\ud83d\ude25",
            "\ud83d\ude09",
            "\uD83D\uDD25",
            "\uD83C\uDFB5",
            "\uD83C\uDFB6",
            "\u2764",
            "\uD83D\uDC94",
            "\uD83D\uDC96",
            "\uD83D\uDC97",
            "\uD83D\uDC98",
            "\uD83D\uDC99",
            "\uD83D\uDC9A",
            "\uD83D\uDC9B",
            "\uD83D\uDC9C",
            "\uD83D\uDCA2",
            "\uD83D\uDCA4",
            "\uD83D\uDCA6",
            "\uD83D\uDCA8",
            "\uD83D\uDCA9",
            "\u270C",
            "\uD83D\uDC4A",
            "\uD83D\uDC4D",
            "\uD83D\uDC4C",
            "\uD83D\uDC4E",
            "\uD83C\uDF1F",
            "\uD83D\uDC7D",
            "\uD83D\uDC7F",
    };

    /**
     * Animates only when the panel is not already gone, so repeated calls do not replay the slide;
     * exceptions such as a null view are swallowed.
     */
    public static final void hideEmojiKeyboard(final View emojiLayout) {
        try {
            if (emojiLayout.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(emojiLayout.getContext(), R.anim.slide_down_out);
                emojiLayout.startAnimation(animation);
                emojiLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of hideEmojiKeyboard using slide_up_in. Visibility changes at once while the
     * animation runs.
     */
    public static final void showEmojiKeyboard(final View emojiLayout) {
        try {
            if (emojiLayout.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(emojiLayout.getContext(), R.anim.slide_up_in);
                emojiLayout.startAnimation(animation);
                emojiLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * onEmojiClicked gets the emoji text itself. onDeleteClicked takes no argument, and the host
     * chooses what to remove.
     */
    public interface EmojiPickerListener {
        public void onDeleteClicked();

        public void onEmojiClicked(String emoji);
    }

    public static final void prapareView(final View v, final EmojiPickerListener listener) {
        final ViewPager pager = v.findViewById(R.id.viewPager);
        final PageIndicator indicator = (PageIndicator) v.findViewById(R.id.pageIndicator);
        // Ceiling division: (55 + 22) / 23 = 3 pages, while an array of exactly 46 would give 68 /
        // 23 = 2.
        final int pageCount = (emojis.length + 22) / 23;
        indicator.setPageSize(pageCount);
        indicator.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the position from onPageScrolled, which during a drag is
                // the page at the left edge, not only the settled page.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Captured so that each page's adapter finds its slice of emojis from the page
                // index.
                final int page = position;
                GridView g = new GridView(container.getContext());
                g.setSelector(R.drawable.transparent);
                g.setNumColumns(8);
                g.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                g.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // up to 23 emojis per page, plus the delete key as the last cell
                        int cnt = Math.min(23, EmojiUtil.emojis.length - page * 23);
                        return cnt + 1;
                    }

                    @Override
                    public String getItem(int position) {
                        // The last cell returns a fixed marker string instead of an emoji, and
                        // onItemClick compares against the same literal to detect delete.
                        if (position == getCount() - 1) return "[emoji delete]";
                        // Maps a cell to an array index: page 1, cell 4 reads emojis[27].
                        int index = page * 23 + position;
                        return emojis[index];
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled cells are reused, so both the emoji text and the delete
                        // background are set on every bind; a cell that moves between the two
                        // roles still shows correctly.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_emoji_item, null);
                        }
                        TextView emoji = (TextView) convertView.findViewById(R.id.emoji);
                        View back = convertView.findViewById(R.id.emojiBack);

                        if (position == getCount() - 1) {
                            emoji.setText(null);
                            emoji.setVisibility(View.GONE);
                            back.setVisibility(View.VISIBLE);
                        } else {
                            emoji.setText(getItem(position));
                            emoji.setVisibility(View.VISIBLE);
                            back.setVisibility(View.GONE);
                        }

                        return convertView;
                    }
                });
                g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String emoji = (String) parent.getItemAtPosition(position);
                        // Anything other than the marker is passed on as emoji text, and taps are
                        // dropped when listener is null.
                        if (emoji ==  "[emoji delete]") {
                            if (listener != null) {
                                listener.onDeleteClicked();
                            }
                        }
                        else {
                            if (listener != null) {
                                listener.onEmojiClicked(emoji);
                            }
                        }
                    }
                });
                // Each page is wrapped in a FrameLayout padded 10 dp at the sides and 20 dp on
                // top. The pager adds, returns and later removes in destroyItem that wrapper,
                // which is what isViewFromObject compares against.
                int padding = ViewUtil.dipToPx(container.getContext(), 10.0F);
                FrameLayout layout = new FrameLayout(container.getContext());
                layout.addView(g, new ViewGroup.LayoutParams(-1, -1));
                layout.setPadding(padding, padding * 2, padding, 0);

                container.addView(layout);
                return layout;
            }
        });
    }
}
