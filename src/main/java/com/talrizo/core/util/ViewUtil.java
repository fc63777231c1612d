/*
 * Gathers static Android view helpers: dip, sp and pixel conversion, HSB and RGB colour math,
 * seeded colour picks, bitmap flipping and reflections, depth-first view-tree searches, and
 * presenters for toasts, alerts, pickers, popup menus and the soft keyboard. The presenters share
 * three static weak references, dialogRef, toastRef and popupMenuRef, that hold the latest
 * instance without keeping it alive. Several presenters move to the UI thread through
 * MainThreadUtil or View.post before touching widgets. The buildSubItem family keeps a ViewGroup's
 * children in step with a list: it reuses children by position, creates only the missing ones and
 * hides the surplus after clearViewMemory releases their images.
 */
package com.talrizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.Ref;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * Weak handle to the latest dialog shown by these helpers or by ContextMenuTask. Each showing
     * call overwrites it, and because it is weak it does not keep a dismissed dialog or its
     * context alive.
     */
    public static WeakReference<? extends Dialog> dialogRef;

    /**
     * Weak handle to the one toast reused by both showToast overloads, so a new message replaces
     * the text of a still-live toast instead of queueing another; once it is collected, the next
     * call creates a fresh toast.
     */
    public static WeakReference<Toast> toastRef;

    /**
     * Weak handle to the popup menu shown by showPopupMenu; it is set after show and reset to null
     * by the menu's dismiss listener.
     */
    public static WeakReference<? extends PopupMenu> popupMenuRef;

    /**
     * Adds an always-shown action item whose view is an ImageView inflated from
     * R.layout.menu_image. The item has an empty title, so only the icon identifies it.
     */
    public static ImageView addActionbarImageMenu(Menu menu, int iconResId, View.OnClickListener onClickListener) {
        MenuItem item = menu.add("").setActionView(R.layout.menu_image);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The cast assumes R.layout.menu_image inflates to an ImageView; any other root type
        // throws ClassCastException here.
        ImageView view = (ImageView) item.getActionView();
        view.setImageResource(iconResId);
        view.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Adds an always-shown action item whose action view is the TextView from R.layout.menu_text,
     * using title both as the item's title and as the visible text; the cast assumes that layout's
     * root is a TextView.
     */
    public static TextView addActionbarTextMenu(Menu menu, String title, View.OnClickListener onClickListener) {
        MenuItem item = menu.add(title).setActionView(R.layout.menu_text);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        TextView textView = (TextView) item.getActionView();
        textView.setText(title);
        textView.setOnClickListener(onClickListener);

        return textView;
    }

    /**
     * Fills vGroup with one child per adapter item and reuses children by position, so repeated
     * calls do not inflate again. A child is reused only if its R.id.tag_view_holder tag holds a
     * BaseViewHolder; otherwise it is replaced. Children past the item count stay in the group but
     * become GONE, so a later call with more items shows them again.
     */
    public static final <V extends BaseViewHolder> void buildSubItem(final ViewGroup vGroup, final ItemAdapter<V> adapter) {

        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View v = null;
            if (i < vGroup.getChildCount()) {
                v = vGroup.getChildAt(i);
                // Removing the untagged child shifts the next child into slot i, but the new
                // holder view is inserted at i below, so positions stay aligned with adapter
                // indices.
                if (!(v.getTag(R.id.tag_view_holder) instanceof BaseViewHolder)) {
                    vGroup.removeViewAt(i);
                    v = null;
                }
            }
            if (v == null) {
                // New views are created with the item's view type and keep their holder in the
                // tag, which is how later calls recognise them for reuse.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(vGroup, adapter.getItemViewType(i));
                v = holder.itemView;
                v.setTag(R.id.tag_view_holder, holder);
                vGroup.addView(v, i);
            }
            // Binds through the three-argument onBindViewHolder with null as the third argument;
            // visibility is reset because an earlier call may have hidden this child.
            adapter.onBindViewHolder((V) v.getTag(R.id.tag_view_holder), i, null);
            v.setVisibility(View.VISIBLE);
        }

        // Surplus children from an earlier, longer list are hidden rather than removed, and
        // clearViewMemory drops their bitmaps while they are not shown.
        for (int i = count; i < vGroup.getChildCount(); i++) {
            View v = vGroup.getChildAt(i);
            v.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(v);
        }

    }

    /**
     * 防止内存泄露
     */
    public static void clearViewMemory(View view) {
        if (view instanceof ImageView) {
            // An ImageView whose tag equals the string "keepImage" keeps its bitmap; every other
            // ImageView reached in the tree has its image set to null, and views that are neither
            // ImageViews nor groups are left alone.
            if (!"keepImage".equals(view.getTag())) {
                ((ImageView) view).setImageBitmap(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                //递归清除view树上的图片，进行内存释放
                clearViewMemory(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static Bitmap createMirrorImage(Context context, Bitmap sourceBitmap) {

        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();

        final Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the rows, so the first row of the flipped bitmap comes from the
        // source's last row.
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(sourceBitmap, 0,
                0, width, height, matrix, false);

        Bitmap bitmapWithMirror = Bitmap.createBitmap(width,
                height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmapWithMirror);
        Paint paint = new Paint();
        canvas.drawRect(0, 0, width, height, paint);

        // Draw flipped image.
        canvas.drawBitmap(reflectionImage, 0, 0, null);

        // Draw reflection.
        paint = new Paint();
        LinearGradient shader = new LinearGradient(0,
                sourceBitmap.getHeight(), 0, reflectionImage.getHeight(),
                0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return reflectionImage;
    }

    /**
     * Decodes the drawable resource into a bitmap and passes it to the Bitmap overload, which
     * appends a fading half-height reflection below it.
     */
    public static Bitmap createReflectedImages(Context context, int resourceId) {
        // 获取原图
        Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return createReflectedImages(context, originalImage);
    }

    /**
     * Rounds by adding 0.5 before truncating: 3 dip at density 2.75 gives 8.25 + 0.5 = 8.75, which
     * becomes 8. Because the cast truncates toward zero, negative values are not rounded
     * symmetrically.
     */
    public static int dipToPx(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * Depth-first, pre-order search: it returns parent itself when parent is an instance of c,
     * otherwise the first matching descendant in child order. A null class or no match gives null.
     */
    public static final <T extends View> T findFirstView(View parent, Class<T> c) {
        if (c == null) return null;
        if (c.isInstance(parent)) return (T) parent;
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View v = findFirstView(((ViewGroup) parent).getChildAt(i), c);
                if (v != null) return (T) v;
            }
        }


        return null;
    }

    public static final View findViewByTag(View parent, Object tag) {
        if (parent == null || tag == null) return null;

        // Matches on identity first, then on equals of the view's tag, so a view with a null tag
        // never matches. The first hit ends the search, so the children of a matching group are
        // not visited.
        if (parent.getTag() == tag || (parent.getTag() != null && parent.getTag().equals(tag))) return parent;
        else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View v = findViewByTag(((ViewGroup) parent).getChildAt(i), tag);
                if (v != null) return v;
            }
        }

        return null;

    }

    /**
     * Collects every view in the subtree whose tag is the same object as tag or equals it, parent
     * included, in depth-first order. A null tag gives an empty list; parent must be non-null
     * because its tag is read without a check.
     */
    public static final List<View> findViewsByTag(View parent, Object tag) {
        final List<View> tmp = new ArrayList<View>();
        if (tag == null) return tmp;

        if (parent.getTag() == tag || (parent.getTag() != null && parent.getTag().equals(tag))) tmp.add(parent);
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                tmp.addAll(findViewsByTag(((ViewGroup) parent).getChildAt(i), tag));
            }
        }

        return tmp;

    }


    /**
     * Draws a view, usually one not attached to a window, into a new ARGB_8888 bitmap at its own
     * preferred size. Any failure returns null, for example createBitmap rejecting a measured
     * width or height of zero.
     */
    public static Bitmap getBitmapFromView(View currentView) {
        Bitmap bitmap = null;
        try {
            // UNSPECIFIED specs let the view report the size its content wants, and the layout at
            // (0, 0) then gives it those bounds, so draw has an area to paint.
            currentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            currentView.layout(0, 0, currentView.getMeasuredWidth(),
                    currentView.getMeasuredHeight());
            bitmap = Bitmap.createBitmap(currentView.getMeasuredWidth(),
                    currentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            currentView.draw(canvas);
        } catch (Throwable e) {
            return null;
        }

        return bitmap;
    }


    /**
     * 获取dimension.xml文件中某个尺寸值
     */
    public static int getDimenPx(Context c, int commonPaddingHorizontal) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current display and
        // gives at least 1 for any non-zero size.
        return c.getResources().getDimensionPixelSize(commonPaddingHorizontal);
    }

    /**
     * Returns v1's screen position minus v2's as {dx, dy}: v1 at (120, 300) and v2 at (20, 100)
     * give {100, 200}. Both views should be laid out, because otherwise their screen locations
     * mean nothing.
     */
    public static final int[] getOffsetFromViewLeftTop(View v1, View v2) {
        int[] o1 = new int[2];
        v1.getLocationOnScreen(o1);
        int[] o2 = new int[2];
        v2.getLocationOnScreen(o2);
        return new int[]{o1[0] - o2[0], o1[1] - o2[1]};
    }

    /**
     * Picks a colour from seed in a repeatable way. With no palette, it seeds java.util.Random
     * with the absolute seed and draws three channels from 0 to 255, so a given seed yields the
     * same opaque colour on every call.
     */
    public static final int getRandomColor(long seed, int... colors) {
        if (colors == null || colors.length == 0) {
            Random rand = new Random(Math.abs(seed));
            return Color.rgb(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
        } else {
            // Indexes the palette by the absolute seed modulo its size: seed -7 with three colours
            // gives 7 % 3 = 1, so colors[1].
            return colors[(int) (Math.abs(seed) % colors.length)];
        }
    }

    /**
     * Shuffles the palette with a Random seeded by the absolute seed, then repeats the shuffled
     * order to fill count slots. A given seed and palette give the same array on every call, and
     * no colour repeats until the whole palette has been used.
     */
    public static final int[] getRandomColors(long seed, int count, int... colors) {
        Random rand = new Random(Math.abs(seed));
        List<Integer> tmp = new ArrayList<Integer>();
        for (int i = 0; i < colors.length; i++) tmp.add(colors[i]);
        // Drawing a random index and removing that entry until the copy is empty gives a
        // seed-dependent permutation; duplicate entries in colors stay as separate entries.
        List<Integer> idx = new ArrayList<Integer>();
        while (tmp.size() > 0) idx.add(tmp.remove(rand.nextInt(tmp.size())));

        int result[] = new int[count];
        // Cycles through the permutation: with the order shuffled to B, C, A and count 5, the
        // result is B, C, A, B, C. colors must be non-empty whenever count is above zero, because
        // the modulo divides by its size.
        for (int i = 0; i < count; i++)
            result[i] = idx.get(i % idx.size());

        return result;
    }

    /**
     * Asks the input method to hide the keyboard for the window that holds the activity's content
     * view; any exception, such as a missing content view, is swallowed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content)
                    .getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * HSB(HSV)转换为RGB,HSB 称为色相（H）、饱和度（S）、亮度（B），HSV 称为 （H）、饱和度（S）、纯度（B）。
     * H取值为0～360，角度；S，V取值为0～1.0。
     * RGB取值0～255。
     */
    public static final int[] hsb2rgb(float h, float s, float v) {

        float r = 0, g = 0, b = 0;

        final float cm = 60f;

        // Selects which 60-degree sector the hue is in, and f is the position inside that sector
        // from 0 to 1: for h = 200 the sector is 3 and f is about 0.333.
        int i = (int) (h / cm) % 6;

        float f = h / cm - i;

        // p, q and t are the low, falling and rising channel levels for the sector: with s = 0.5,
        // v = 1 and f = 0.333 they are 0.5, 0.833 and 0.667.
        float p = (1 - s) * v;

        float q = (1 - f * s) * v;

        float t = (1 - (1 - f) * s) * v;

        // Each sector gives v to the dominant channel and p, q or t to the others; in the example,
        // sector 3 gives r = 0.5, g = 0.833 and b = 1.
        switch (i) {

            case 0:
                r = v;
                g = t;
                b = p;
                break;
            case 1:
                r = q;
                g = v;
                b = p;

                break;
            case 2:
                r = p;
                g = v;
                b = t;

                break;
            case 3:
                r = p;
                g = q;
                b = v;

                break;
            case 4:
                r = t;
                g = p;
                b = v;

                break;
            case 5:
                r = v;
                g = p;
                b = q;

                break;

            default:
                break;

        }

        // Scales to 0 to 255 by truncation rather than rounding, so the example becomes {127, 212,
        // 255}.
        return new int[]{(int) (r * 255.0), (int) (g * 255.0), (int) (b * 255.0)};

    }


    public static final View inflateView(ViewGroup parent, int layoutId, boolean attachToGroup) {
        // Passing parent lets the inflated root take layout params from that ViewGroup, while
        // attachToRoot false makes inflate return the new view itself rather than parent; the view
        // is attached only when attachToGroup asks for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (attachToGroup) parent.addView(v);

        return v;
    }

    /**
     * Returns InputMethodManager.isActive() with no view argument, which reports whether any view
     * is active in the input method rather than measuring the keyboard on screen.
     */
    public static boolean isSoftKeyboardShowing(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * Walks the tree depth-first, smoothly scrolls the first project RecyclerView it meets back to
     * position 0 and returns true. Later ones are not scrolled, and false means none was found or
     * view was null.
     */
    public static final boolean listViewScrollToTop(View view) {
        if(view==null) return false;
        // The check is against the project's own RecyclerView type because
        // smoothScrollToPositionFixed is called on that type; androidx RecyclerViews are only
        // searched as ordinary groups.
        if (view instanceof com.talrizo.core.ui.recyclerview.RecyclerView){
            ((com.talrizo.core.ui.recyclerview.RecyclerView) view).smoothScrollToPositionFixed(0);
            return true;
        }else if(view instanceof ViewGroup){
            for(int i=0;i<((ViewGroup) view).getChildCount();i++){
                if(listViewScrollToTop(((ViewGroup) view).getChildAt(i)))
                    return true;
            }
        }
        return false;


    }

    public static final void printError(String message, Throwable t) {
    }

    /**
     * Rounds to the nearest dip: 50 px at density 3 gives 16.67 + 0.5 = 17.17, which becomes 17.
     */
    public static int pxToDip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5);
    }



    /**
     * Divides by scaledDensity, which includes the user's font-size setting, so a given pixel size
     * gives fewer sp when large text is on; it rounds the same way as pxToDip.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Converts channels from 0 to 255 into {hue in degrees, saturation 0 to 1, brightness 0 to 1},
     * the reverse of hsb2rgb. For r = 255, g = 128, b = 0 it gives brightness 1, saturation 1 and
     * hue 128 × 60 / 255 ≈ 30.1.
     */
    public static final float[] rgb2hsb(int r, int g, int b) {
        int[] colors = new int[]{r, g, b};
        // Sorting a separate array gives the minimum and maximum without touching r, g and b,
        // which the hue branches still compare against max.
        Arrays.sort(colors);
        float h = 0, s = 0, br = 0;
        int max = colors[2];
        int min = colors[0];

        br = max / 255.0f;
        // Black (max 0) gets saturation 0, which avoids a division by zero.
        s = max == 0 ? 0 : (max - min) / (float) max;

        // Grey, where all channels are equal, gets hue 0. Otherwise the branches are tested in
        // order, so when red ties for the maximum the red formulas win.
        if (max == min) {
            h = 0;
        } else if (max == r && g >= b) {
            h = 0 + ((g - b) * 60f) / (max - min);
        } else if (max == r && g < b) {
            // When red is the maximum but blue exceeds green, the raw angle is negative, so 360 is
            // added to keep the hue in range: r = 255, g = 0, b = 51 gives -12 + 360 = 348.
            h = (g - b) * 60f / (max - min) + 360f;
        } else if (max == g) {
            h = (b - r) * 60f / (max - min) + 120f;
        } else if (max == b) {
            h = (r - g) * 60f / (max - min) + 240f;
        }

        return new float[]{h, s, br};

    }

    /**
     * Recursively finds every NumberPicker inside the view, such as the spinners of a date picker,
     * and replaces each one's selection divider; views that are neither pickers nor groups are
     * ignored.
     */
    public static final void setDatePickerDividerDrawable(View datePicker, Drawable drawable) {
        if (datePicker instanceof NumberPicker) {
            setNumberPickerDividerDrawable((NumberPicker) datePicker, drawable);
        } else if (datePicker instanceof ViewGroup) {

            ViewGroup group = (ViewGroup) datePicker;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View child = group.getChildAt(i);
                setDatePickerDividerDrawable(child, drawable);
            }
        }

    }

    public static final void setNumberPickerDividerColor(NumberPicker datePicker, int color) {
        setNumberPickerDividerDrawable(datePicker, new ColorDrawable(color));
    }

    /**
     * Sets NumberPicker's private mSelectionDivider field to drawable by reflection. If the
     * platform class has no field with that name nothing changes, and a failure to set the field
     * is ignored.
     */
    public static final void setNumberPickerDividerDrawable(NumberPicker numberPicker, Drawable drawable) {

        // 通过反射替换 NumberPicker 的私有分割线
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // The loop stops after the first field with this name, so at most one assignment is
            // tried.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, drawable);
                } catch (Exception e) {
                }
                break;
            }

        }

    }

    /**
     * Recursively applies enable to every EditText inside a picker. Each one also gets black text,
     * a focus listener that does nothing in place of any earlier one, input type TYPE_NULL and no
     * key listener, so typing is blocked whatever enable is.
     */
    public static final void setNumberPickerEditEnable(View datePicker, boolean enable) {
        if (datePicker instanceof EditText) {
            datePicker.setEnabled(enable);
            datePicker.setFocusable(enable);
            ((EditText) datePicker).setTextColor(Color.BLACK);
            datePicker.setFocusableInTouchMode(enable);
            datePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            ((EditText) datePicker).setInputType(InputType.TYPE_NULL);
            ((EditText) datePicker).setKeyListener(null);
        } else if (datePicker instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) datePicker;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View child = group.getChildAt(i);
                setNumberPickerEditEnable(child, enable);
            }
        }

    }

    /**
     * Hands the dialog work to MainThreadUtil.runOnUiThread as a ContextMenuTask; a tap reaches
     * listener with its index into items.
     */
    public static void showContextMenu(Context context, String[] items, DialogInterface.OnClickListener listener) {
        MainThreadUtil.runOnUiThread(new ContextMenuTask(context, items, listener));
    }
    /**
     * Shows view in a translucent dialog with no action bar, using the full-screen theme only when
     * AppManager reports debug mode. When cancelable is true, outside touches and the back key are
     * disabled and the dialog is dismissed after durationMills; when false, the dialog keeps its
     * default flags and no timed dismissal is set. The dialog is returned and stored in dialogRef
     * even if showing it threw.
     */
    public static final Dialog showFullScreenToast(final Context context, final View view, final long durationMills, final boolean cancelable) {

        final Dialog dialog = new Dialog(context,
                AppManager.getInstance().isDebugMode() ? R.style.Theme_AppCompat_Light_Translucent_NoActionBar_FullScreen :
                        R.style.Theme_AppCompat_Light_Translucent_NoActionBar);
        try {
            dialog.setContentView(view);
            dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            dialog.show();

            // The delayed dismiss is wrapped in try/catch so a failure when the delay ends, for
            // example if the window is already gone, is swallowed.
            if (cancelable)
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }, durationMills);


        } catch (Exception e) {
        }
        dialogRef = new WeakReference<>(dialog);
        return dialog;
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Collapses view's height to zero over 300 ms with an accelerate-decelerate curve, then runs
     * runnable if it is non-null. The work is posted to the view so the height is read after any
     * pending layout. The layout params height stays at 0 afterwards, so a reused view needs its
     * height restored.
     */
    public static void showListViewItemDeleteAnimation(final View view, final Runnable runnable) {

        view.post(new Runnable() {
            @Override
            public void run() {
                final int initialHeight = view.getHeight();

                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Height shrinks linearly with interpolated time: a 120 px row is 60 px at
                        // 0.5 and 0 at 1. requestLayout is needed because changing layout params
                        // alone does not trigger a new layout pass.
                        view.getLayoutParams().height = (int) (initialHeight * (1 - interpolatedTime));
                        view.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }

                };
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (runnable != null)
                            runnable.run();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(300);
                view.startAnimation(anim);
            }
        });


    }

    /**
     * Shows response's message in a toast on the UI thread, or the built-in retry text when
     * response or its message is null.
     */
    public static void showNetworkError(final Context context, final ResponseBean response) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "网络出错，请重试！";
                if (response != null && response.getMessage() != null)
                    msg = response.getMessage();

                showToast(context, msg);
            }
        });
    }

    /**
     * Opens the platform date picker at year y, zero-based month m and day d, as DatePickerDialog
     * expects. Outside touches do not dismiss it, it is stored in dialogRef, and it is created on
     * the calling thread.
     */
    public static void showPickDateDialog(Context context, DatePickerDialog.OnDateSetListener dateSetListener, int y,
                                          int m, int d) {
        DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, y, m, d);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogRef = new WeakReference<>(dialog);

    }

    /**
     * Opens the platform time picker at h:m in 12- or 24-hour display; outside touches do not
     * dismiss it, and it is stored in dialogRef.
     */
    public static void showPickTimeDialog(Context context, TimePickerDialog.OnTimeSetListener dateSetListener,
                                          int h, int m, boolean is24HourView) {
        TimePickerDialog dialog = new TimePickerDialog(context, dateSetListener, h, m, is24HourView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogRef = new WeakReference<>(dialog);

    }

    /**
     * Posts to view so the popup is built on its thread once it is attached, adds one entry per
     * string in items in order and sends clicks to l. Entries are added by title only, so l must
     * tell them apart by title.
     */
    public static void showPopupMenu(final View view, final String[] items, final PopupMenu.OnMenuItemClickListener l) {
        view.post(new Runnable() {
            @Override
            public void run() {
                PopupMenu menu = new PopupMenu(view.getContext(), view);
                for (String item : items) {
                    menu.getMenu().add(item);
                }
                menu.setOnMenuItemClickListener(l);
                menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        // Clearing on dismiss stops popupMenuRef from pointing at a menu that is
                        // no longer shown.
                        popupMenuRef = null;
                    }
                });
                menu.show();
                popupMenuRef = new WeakReference(menu);

            }
        });
    }

    public static void showSoftKeyboard(final Activity activity, final View view) {
        if (view == null) return;
        // Focus is requested right away, so the view is already focused when the delayed keyboard
        // request runs 300 ms later.
        view.requestFocus();

        TaskScheduler.schedule(new ScheduledTask() {
            @Override
            public void execute() {
                // When the delayed task runs, a BaseActivity must still be resumed, so an activity
                // paused during the delay does not open the keyboard; other Activity types always
                // try.
                boolean R = !(activity instanceof BaseActivity) || ((BaseActivity) activity).isResumed();
                if (R)
                    try {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, 0);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception ignored) {
                    }

            }
        }, 300L);
    }

    /**
     * Shows message as a short toast on the UI thread, ignoring a null ctx or message. A
     * still-live toast from either overload is reused with new text, so quick calls show the
     * latest message instead of a queue.
     */
    public static void showToast(final Context ctx, final String message) {
        if (ctx == null || message == null) return;
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = toastRef != null ? toastRef.get() : null;
                if (toast == null) {
                    toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
                    toastRef = new WeakReference<>(toast);
                } else
                    toast.setText(message);
                toast.show();
            }
        });
    }

    /**
     * Multiplies by scaledDensity and rounds: 14 sp at scaledDensity 3 gives 42 + 0.5 = 42.5,
     * which becomes 42.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Colours the name 0xFFFF5566 or defaultColor. For the signed-in user, the VIP flag from
     * ContextManager decides; for anyone else, including a null userStat,
     * UserStatBean.isV(userStat) decides.
     */
    public static final void updateUserNameTextViewColor(TextView tv, UserStatBean userStat, int defaultColor) {
        // ContextManager must have a current user whenever userStat is non-null, because that
        // user's id is read for the comparison.
        boolean R = userStat != null && userStat.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
        tv.setTextColor((R ? ContextManager.getInstance().isVip() : UserStatBean.isV(userStat))
                ? 0xFFFF5566 : defaultColor);
    }

    /**
     * Shows the response message, or the default retry text, in an alert whose retry button runs
     * onRetry, which must be non-null. The canceledOnTouchOutside flag goes to setCancelable and
     * so governs the back key, while setCanceledOnTouchOutside(false) stops outside touches from
     * dismissing the dialog.
     */
    public static void showNetworkError(final Context ctx, final ResponseBean response, final boolean canceledOnTouchOutside, final Runnable onRetry) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "网络出错，请重试！";
                if (response != null && response.getMessage() != null)
                    msg = response.getMessage();

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(msg);
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRetry.run();
                    }
                });

                builder.setCancelable(canceledOnTouchOutside);
                AlertDialog d = builder.create();
                d.setCancelable(canceledOnTouchOutside);
                d.setCanceledOnTouchOutside(false);
                d.show();
                dialogRef = new WeakReference<>(d);


            }
        });
    }

    /**
     * Same reuse rules as the String overload, but with a string resource; only a null ctx is
     * ignored.
     */
    public static void showToast(final Context ctx, final int resId) {
        if (ctx == null) return;
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = toastRef != null ? toastRef.get() : null;
                if (toast == null) {
                    toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
                    toastRef = new WeakReference<>(toast);
                } else
                    toast.setText(resId);
                toast.show();
            }
        });
    }


    /**
     * Returns a new ARGB_8888 bitmap with height plus height / 2 rows: the original at the top and
     * its lower half flipped beneath it. A 200 × 100 source gives 200 × 150, with the reflection
     * in rows 100 to 149. ARGB_8888 keeps the alpha that the fade writes.
     */
    public static Bitmap createReflectedImages(Context context, Bitmap originalImage) {
        final int reflectionGap = 0;
        // 获取原图的宽高
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // 产生一个缩放矩阵
        Matrix matrix = new Matrix();
        // 此方法可以输出竖直反转图片
        matrix.preScale(1, -1);
        //原图下半张
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2,
                width, height/2, matrix, false);

        // 创建一个带倒影高度的新位图
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (height + height/2), Bitmap.Config.ARGB_8888);
        // 创建一个新的画布
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        canvas.drawRect(0, height, width, height, defaultPaint);

        // 在原图下方画出倒影
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        // 申明画笔
        Paint paint = new Paint();
        // 通过getHeight可以获得图片的高，通过getHeight方法。获取的是竖直位置的像素（以像素为单位）
        LinearGradient shader = new LinearGradient(0,
                originalImage.getHeight(), 0, bitmapWithReflection.getHeight()
                + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        // The gradient runs from y = height to the bottom edge, from white at alpha 0x70 to alpha
        // 0; under DST_IN only its alpha matters.
        paint.setShader(shader);
        // 用渐变遮罩倒影部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's, so
        // the reflection starts near 44% opacity (0x70 of 0xFF) and fades out. The original above
        // lies outside this rectangle and is not touched.
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                + reflectionGap, paint);

        // 将创建好的图片返回给主函数。

        return bitmapWithReflection;
    }

    /**
     * Retry alert with an added cancel button; both callbacks may be null. Outside touches do not
     * dismiss it, but the back key still cancels it because the default cancelability is kept, and
     * in that case neither callback runs.
     */
    public static void showNetworkError(final Context ctx, final ResponseBean response, final Runnable onRetry, final Runnable onCancel) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "网络出错，请重试！";
                if (response != null && response.getMessage() != null)
                    msg = response.getMessage();

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(msg);
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onRetry != null) onRetry.run();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) onCancel.run();
                    }
                });

                AlertDialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
                dialogRef = new WeakReference<>(d);

            }
        });
    }

    /**
     * Time picker with an extra negative button that clears the choice: it marks the dialog
     * cleared, resets the picker to 00:00 and calls onClickListener. From then on
     * onTimeSetListener is not called for this dialog. Outside touches do not dismiss it, and it
     * is stored in dialogRef.
     */
    public static void showPickTimeDialog(final Context context, final TimePickerDialog.OnTimeSetListener onTimeSetListener, final DialogInterface.OnClickListener onClickListener,
                                          int h, int m, boolean is24HourView) {
        // Flag shared by the clear button and the time-set callback; a value that is unset or
        // false counts as not cleared.
        final Ref<Boolean> cleared = new Ref<>();
        final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(cleared.getValue()!=null&&cleared.getValue()){

                } else{

                    if (onTimeSetListener != null)
                        onTimeSetListener.onTimeSet(view, hourOfDay, minute);
                }

            }
        }, h, m, is24HourView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                cleared.setValue(true);
                dialog.updateTime(0,0);
                if(onClickListener!=null)
                    onClickListener.onClick(dialogInterface, which);
            }
        });
        dialog.show();
        dialogRef = new WeakReference<>(dialog);

    }

    /**
     * Shows view through the cancelable=true path, which dismisses it after 2000 ms.
     */
    public static final Dialog showFullScreenToast(ControllerHost ctrl, View view) {
        return showFullScreenToast(ctrl, view, true);

    }

    /**
     * Shows view for duration milliseconds, always through the timed path with outside touches and
     * the back key disabled.
     */
    public static final Dialog showFullScreenToast(ControllerHost ctrl, View view, long duration) {
        return showFullScreenToast(ctrl.getContext(), view, duration, true);

    }

    /**
     * Uses a fixed 2000 ms delay, which applies only when cancelable is true.
     */
    public static final Dialog showFullScreenToast(ControllerHost ctrl, View view, boolean cancelable) {
        return showFullScreenToast(ctrl.getContext(), view, 2000, cancelable);

    }

    /**
     * Callback for the layout-based buildSubItem overloads: it fills one reused or newly inflated
     * child with the item at index.
     */
    public interface ItemUpdater<T> {

        void updateUi(View v, Integer index, T item);

    }

    /**
     * Mirrors items into vGroup with children inflated from layoutId, showing at most maxCount of
     * them and keeping at least minCount children in the group. Children are reused by position
     * and not checked, so every child is assumed to come from layoutId.
     */
    public static final <T> void buildSubItem(final ViewGroup vGroup, final int layoutId,
                                              final List<T> items, final int maxCount,
                                              final int minCount,
                                              final ItemUpdater<T> updater) {


        // Pads the group up to minCount children first, so placeholder slots exist even when items
        // is null or short.
        for (int i = vGroup.getChildCount(); i < minCount; i++) {
            inflateView(vGroup, layoutId, true);
        }

        // A null list shows nothing; otherwise the count is the smaller of maxCount and the list
        // size, so 7 items with maxCount 5 show 5.
        final int count = items != null ? Math.min(maxCount, items.size()) : 0;
        for (int i = 0; i < count; i++) {
            View v = null;
            if (i < vGroup.getChildCount()) {
                v = vGroup.getChildAt(i);
            }
            // Needed only past the current child count; inflateView appends, and since i equals
            // the child count here, the new view lands at index i.
            if (v == null)
                v = inflateView(vGroup, layoutId, true);
            v.setVisibility(View.VISIBLE);
            updater.updateUi(v, i, items.get(i));
        }


        for (int i = count; i < vGroup.getChildCount(); i++) {
            View v = vGroup.getChildAt(i);
            // Unused slots below minCount become INVISIBLE so they still take space, and later
            // ones become GONE; all of them lose their images. With minCount 3 and one item, child
            // 0 is shown and children 1 and 2 are invisible placeholders.
            v.setVisibility(i < minCount ? View.INVISIBLE : View.GONE);
            ViewUtil.clearViewMemory(v);
        }
    }


    /**
     * Mixes each ARGB channel linearly with truncation, weighting color0 by a and color by 1 - a,
     * so a = 1 gives color0. For a = 0.25, a red channel of 200 in color0 and 40 in color gives 50
     * + 30 = 80. a should stay between 0 and 1 so each channel stays within 0 to 255.
     */
    public static final int colorBlend(int color0, int color, float a) {
        int a1 = (int) ((color0 >> 24 & 0xFF) * a + (color >> 24 & 0xFF) * (1 - a));
        int r = (int) ((color0 >> 16 & 0xFF) * a + (color >> 16 & 0xFF) * (1 - a));
        int g = (int) ((color0 >> 8 & 0xFF) * a + (color >> 8 & 0xFF) * (1 - a));
        int b1 = (int) ((color0 >> 0 & 0xFF) * a + (color >> 0 & 0xFF) * (1 - a));
        // Packs the channels back into one int; an alpha of 128 or more sets the sign bit, which
        // is normal for Android colour ints.
        return (a1 << 24) | (r << 16) | (g << 8) | b1;


    }




    /**
     * Layout-based buildSubItem with a cap of maxCount and no minimum number of children.
     */
    public static final <T> void buildSubItem(final ViewGroup vGroup, final int layoutId,
                                              final List<T> items, final int maxCount,
                                              final ItemUpdater<T> updater) {
        buildSubItem(vGroup, layoutId, items, maxCount, 0, updater);


    }

    /**
     * Layout-based buildSubItem that shows every item, with no cap and no minimum.
     */
    public static final <T> void buildSubItem(final ViewGroup vGroup, final int layoutId,
                                              final List<T> items,
                                              final ItemUpdater<T> updater) {
        buildSubItem(vGroup, layoutId, items, Integer.MAX_VALUE, 0, updater);


    }

    /** Writes the exception to the log under the given place. */
    public static void logException(String where, Exception e) {
        android.util.Log.e("ViewUtil", where, e);
    }

    /**
     * Keeps the view's current typeface family and asks for the italic style; if the family has no
     * italic face, TextView slants the text instead.
     */
    public static void setItalic(TextView view) {
        view.setTypeface(view.getTypeface(), android.graphics.Typeface.ITALIC);
    }
}
