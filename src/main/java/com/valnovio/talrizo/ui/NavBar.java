/*
 * A fixed-height title bar built from a layout chosen in XML. It holds a back button, a title, two
 * menu slots each with a text and an image, a progress spinner and a divider. init inflates the
 * layout, reads the navbar styleable by index to set up the back button, title, menus and style in
 * that order, then makes a tap on the bar scroll the root view's list to the top. The getters and
 * setters look up child views by id on every call, and the setters do nothing when the view is
 * absent.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

public class NavBar extends FrameLayout  {


    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavBar(Context context) {
        super(context);
        init(context, null);
    }

    public NavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * heightDp fixes the bar height in onMeasure. style defaults to WHITE, and only initStyle
     * changes it.
     */
    private int heightDp = 48;
    Style style = Style.WHITE;

    private void init(Context context, AttributeSet attrs) {

        // A bar with no id from XML gets R.id.navbar.
        if (getId() == View.NO_ID || getId() == 0) {
            setId(R.id.navbar);
        }

        try {
            // Attributes are read by index within the navbar styleable: 0 back image, 1 back
            // visibility, 2 layout, 3 and 4 menu images, 5 and 6 menu texts, 7 menu text color, 8
            // style, 9 title, 10 title color.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.navbar, 0, 0);

            // If the layout from index 2 fails to inflate, navbar_white is inflated instead.
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(ta.getResourceId(2, R.layout.navbar_white), this, true);
            } catch (Exception e) {
                LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(R.layout.navbar_white, this, true);
            }

            // These steps find views in the inflated layout, so they must follow the inflate. An
            // exception in any of them is caught below and skips the steps after it; style stays
            // WHITE if initStyle never ran.
            initBackButton(context, attrs, ta);
            initTitle(context, attrs, ta);
            initMenu(context, attrs, ta);
            initStyle(context, attrs, ta);

            ta.recycle();
        } catch (Exception e) {
        }

        // The scroll-to-top tap is added only for the white style, and only when no click listener
        // is set yet.
        if (style != Style.TRANSPARENT && !hasOnClickListeners()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.listViewScrollToTop(v.getRootView());
                }
            });
        }
    }

    private void initBackButton(Context context, AttributeSet attrs, TypedArray ta)  {
        // A value of 0, the default, shows the back button. Any other value hides it.
        int backVisibility = ta.getInt(1, 0);
        setBackButtonVisible(backVisibility == 0);

        // A resource id of 0 means no image was given, and the layout's own image is kept.
        int ref = ta.getResourceId(0, 0);
        if (ref != 0) {
            setBackButtonImage(ref);
        }
    }

    private void initMenu(Context context, AttributeSet attrs, TypedArray ta)  {
        TextView tv = getMenuText();
        ImageView iv = getMenuImage();
        if (tv != null) {
            String text = ta.getString(5);
            // Blank or whitespace-only text hides the menu text.
            if (text==null || text.trim().length()<=0) {
                tv.setVisibility(GONE);
            }
            else {
                tv.setText(text);
                tv.setVisibility(VISIBLE);
            }
        }

        if (iv != null) {
            int ref = ta.getResourceId(3, 0);
            // A given menu image is shown in place of the text and hides it, even when text was
            // set.
            if (ref != 0) {
                iv.setImageResource(ref);
                iv.setVisibility(VISIBLE);
                tv.setVisibility(GONE);
            }
            else {
                iv.setVisibility(GONE);
            }
        }

        TextView tv1 = getMenuText1();
        ImageView iv1 = getMenuImage1();

        if (tv1 != null) {
            String text1 = ta.getString(6);
            if (text1==null || text1.trim().length()<=0) {
                tv1.setVisibility(GONE);
            }
            else {
                tv1.setText(text1);
                tv1.setVisibility(VISIBLE);
            }
        }

        if (iv1 != null) {
            int ref1 = ta.getResourceId(4, 0);
            if (ref1 != 0) {
                iv1.setImageResource(ref1);
                iv1.setVisibility(VISIBLE);
                tv1.setVisibility(GONE);
            }
            else {
                iv1.setVisibility(GONE);
            }
        }

        // One color list applies to both menu texts.
        ColorStateList css = ta.getColorStateList(7);
        if (css != null) {
            tv.setTextColor(css);
            tv1.setTextColor(css);
        }
    }

    enum Style {WHITE, TRANSPARENT}

    ;

    private void initStyle(Context context, AttributeSet attrs, TypedArray ta) {

        int styleValue = ta.getInt(8, 0);
        // Only value 1 selects TRANSPARENT. 0 and any other value give WHITE.
        if (styleValue == 1) {
            style = Style.TRANSPARENT;
        } else {
            style = Style.WHITE;
        }

        View container = findViewById(R.id.navbarContainer);
        View divider = findViewById(R.id.navbarDivider);

        // WHITE fills the container with an opaque color and shows the divider. TRANSPARENT uses a
        // fully transparent color and hides the divider.
        switch (style) {
            case WHITE:
                container.setBackgroundColor(0xFFFFFFFF);
                divider.setVisibility(View.VISIBLE);
                break;
            case TRANSPARENT:
                container.setBackgroundColor(0x00000000);
                divider.setVisibility(View.GONE);
                break;
        }

    }

    private void initTitle(Context context, AttributeSet attrs, TypedArray ta) {
        TextView tv = getTitle();
        if (tv != null) {
            // A missing title attribute gives null, which TextView shows as empty text.
            tv.setText(ta.getString(9));

            ColorStateList css = ta.getColorStateList(10);
            if (css != null) {
                tv.setTextColor(css);
            }
        }
    }

    public void hideProgress() {
        // Posting moves the lookup and the visibility change onto the UI thread, so this can be
        // called from any thread. The change happens after the current message, not at once.
        post(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = getProgressBar();
                if (pb != null) {
                    pb.setVisibility(GONE);
                }
            }
        });
    }

    public void showProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = getProgressBar();
                if (pb != null) {
                    pb.setVisibility(VISIBLE);
                }
            }
        });
    }

    public ImageView getMenuImage() {
        return (ImageView) findViewById(R.id.menuImage);
    }

    public ImageView getMenuImage1() {
        return (ImageView) findViewById(R.id.menuImage1);
    }

    public TextView getMenuText() {
        return (TextView) findViewById(R.id.menuText);
    }

    public TextView getMenuText1() {
        return (TextView) findViewById(R.id.menuText1);
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) findViewById(R.id.navbarProgressBar);
    }

    public TextView getTitle() {
        return (TextView) findViewById(R.id.navbarTitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to heightDp, 48 dp, converted to pixels, whatever the parent asks.
        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ViewUtil.dipToPx(getContext(), heightDp), MeasureSpec.EXACTLY));
    }

    public void setBackButtonImage(int resId) {
        View v = findViewById(R.id.navbarBack);
        // Only an ImageView can take the image. Any other view with this id is left alone.
        if (v != null && v instanceof ImageView) {
            ((ImageView) v).setImageResource(resId);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        View v = findViewById(R.id.navbarBack);
        if (v != null) {
            v.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuImage1Visibility(boolean visible) {
        ImageView iv = getMenuImage1();
        if (iv != null) {
            iv.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuImageVisibility(boolean visible) {
        ImageView iv = getMenuImage();
        if (iv != null) {
            iv.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuText(CharSequence text) {
        TextView tv = getMenuText();
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setMenuText1(CharSequence text) {
        TextView tv = getMenuText1();
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setMenuText1Visibility(boolean visible) {
        TextView tv = getMenuText1();
        if (tv != null) {
            tv.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuTextVisibility(boolean visible) {
        TextView tv = getMenuText();
        if (tv != null) {
            tv.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Shows or hides the first menu image and its text together, overriding what initMenu chose
     * for either one.
     */
    public void setMenuVisibility(boolean visible) {
        setMenuImageVisibility(visible);
        setMenuTextVisibility(visible);
    }

    /**
     * The same listener goes on both the image and the text of the second slot, so a tap on either
     * one fires it.
     */
    public void setOnMenu1ClickListener(OnClickListener ocl) {
        ImageView iv = getMenuImage1();
        if (iv != null) {
            iv.setOnClickListener(ocl);
        }
        TextView tv = getMenuText1();
        if (tv != null) {
            tv.setOnClickListener(ocl);
        }
    }

    public void setOnMenuClickListener(OnClickListener ocl) {
        ImageView iv = getMenuImage();
        if (iv != null) {
            iv.setOnClickListener(ocl);
        }
        TextView tv = getMenuText();
        if (tv != null) {
            tv.setOnClickListener(ocl);
        }
    }

    public void setTitle(CharSequence text) {
        TextView tv = getTitle();
        if (tv != null) {
            tv.setText(text);
        }
    }

}
