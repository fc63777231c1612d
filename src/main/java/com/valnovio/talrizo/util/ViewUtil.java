/*
 * Static view helpers for the app: dialogs (list menus, a badge explanation sheet, a VIP notice,
 * alerts), feed photo grids, feed description rows, photo strips and user badges. The dialog
 * builders keep the dialog they show in the static dialogRef field as a weak reference, and most
 * of them post their work to the UI thread through MainThreadUtil. The three feed photo methods
 * pick a layout container by image count and by the width and height descriptors, hide and clear
 * the other containers, then hand the chosen one to updateFeedPhotosSubItem. That method loads the
 * images, wires the click callbacks and caches the image views in view tags. The description and
 * badge methods read cached data from the manager singletons and only change text, drawables and
 * visibility.
 */
package com.valnovio.talrizo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.BiCallback;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds app-level helpers on top of the core ViewUtil, whose static members showToast,
 * showFullScreenToast, clearViewMemory, dipToPx and dialogRef are used below without being
 * declared here.
 */
public final class ViewUtil extends com.talrizo.core.util.ViewUtil {

    /**
     * Fills the customerServicesMobile text view under view with the number from
     * SystemConfigManager. A layout without that id is left unchanged, and any exception,
     * including one from a null view, is ignored.
     */
    public static final void setCustomServiceMobile(View view) {
        try {
            TextView mobileView = (TextView)view.findViewById(R.id.customerServicesMobile);
            if (mobileView!=null) mobileView.setText(SystemConfigManager.getInstance().getCustomerServiceMobile());
        } catch (Exception e) {
        }
    }

    /**
     * Shows a list dialog of labels, with an icon on each row when iconIds is given. iconIds must
     * then hold at least as many entries as labels, because row i reads iconIds.get(i). Null or
     * empty labels show nothing. The dialog is built inside a UI-thread runnable, so callers may
     * be on any thread, and any exception while building it is ignored.
     */
    public static void showContextMenu(final Activity activity, final List<Integer> iconIds, final List<String> labels, final AdapterView.OnItemClickListener itemClickListener) {
        if (labels == null || labels.size() == 0) {
            return;
        }

        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    // Tapping outside the menu closes it without calling itemClickListener.
                    dialog.setCanceledOnTouchOutside(true);
                    View view = activity.getLayoutInflater().inflate(R.layout.common_popup_menu, null);
                    ListView listView = (ListView) view.findViewById(R.id.list_view);
                    listView.setAdapter(new BaseAdapter() {

                        @Override
                        public int getCount() {
                            return labels.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return labels.get(position);
                        }

                        @Override
                        public long getItemId(int i) {
                            return i;
                        }

                        @Override
                        public View getView(int i, View view, ViewGroup viewGroup) {
                            // A row view handed back by the ListView is reused, and only its text
                            // and icon are reset, so both must be set on every call.
                            if (view == null) {
                                view = View.inflate(viewGroup.getContext(), R.layout.common_popup_menu_item, null);
                            }
                            ((TextView) view.findViewById(R.id.text)).setText(labels.get(i));
                            ImageView iconV = (ImageView) view.findViewById(R.id.icon);
                            // Visibility is set in both branches because a reused row keeps
                            // whatever state its previous binding left.
                            if (iconIds != null) {
                                iconV.setVisibility(View.VISIBLE);
                                iconV.setImageResource(iconIds.get(i));
                            } else {
                                iconV.setVisibility(View.GONE);
                            }
                            return view;
                        }
                    });
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The menu is dismissed before the caller's listener runs; with a null
                            // listener a tap only closes the menu.
                            dialog.dismiss();
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(adapterView, view, i, l);
                            }
                        }
                    });
                    // Zero spacing on all four sides lets the inflated layout fill the dialog's
                    // content area.
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();

                    // The reference is weak, so keeping it in the static field does not keep a
                    // dismissed dialog from being collected.
                    dialogRef = new WeakReference<Dialog>(dialog);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows a full-screen translucent menu with title as its header, one row per label and the row
     * at selectIndex marked, built from ContextMenuAdapter and ContextMenuClickListener. Choosing
     * a row dismisses the dialog and calls listener with the row position as its which argument.
     * Unlike showContextMenu, this is not posted to the UI thread, so it must be called on it.
     * Null or empty labels show nothing, and other failures print a stack trace.
     */
    public static void showContextMenuSingleChoice(final Activity activity, final String title, final List<String> labels, final int selectIndex, final DialogInterface.OnClickListener listener) {
        if (labels == null || labels.size() == 0) {
            return;
        }

        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Translucent_NoActionBar_FullScreen);
            View view = activity.getLayoutInflater().inflate(R.layout.context_menu_dark, null);
            dialog.setContentView(view);
            // A missing or failing header only leaves the title unset; the menu is still shown.
            try {
                TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
                headerTextView.setText(title);
            } catch (Exception e) {

            }
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setBoundsEnable(false);
            recyclerView.setAdapter(new ContextMenuAdapter(labels, selectIndex, dialog, listener));
            // The root view is the dialog's content view, so a tap anywhere that no row consumes
            // hides the dialog without calling listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hide();
                }
            });
            dialog.show();
            dialogRef = new WeakReference<Dialog>(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a toast through the inherited showToast on the UI thread, so callers may be on a
     * background thread; a null activity is ignored.
     */
    public static void showToastCustom(final Activity activity, final String message) {
        if (activity != null) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    ViewUtil.showToast(activity, message);
                }
            });
        }
    }

    /**
     * Shows a badge explanation sheet with one section for each identity the user holds: coach,
     * VIP and old friend. Nothing is shown when all three flags are false. showVipAccessNow picks
     * the VIP link label and decides whether the membership expiry date is shown. The dialog is
     * inflated fresh on every call, so section and divider visibility never carries over from an
     * earlier prompt.
     */
    public static final void showUserIdentifierContextPrompt(final ControllerHost host, boolean oldFriend, boolean vip, boolean coach, boolean showVipAccessNow) {

        if (!oldFriend && !vip && !coach) return;

        final Dialog dialog = new Dialog(host.getContext(), R.style.Theme_AppCompat_Light_Translucent);
        dialog.setContentView(R.layout.identifier_prompt);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnim);

        // Each divider is looked up inside its own section, so the layout must nest the divider in
        // that container; otherwise the lookup returns null and the divider calls below throw.
        View oldFriendContainer = dialog.findViewById(R.id.oldFriendContainer);
        View oldFriendDivider = oldFriendContainer.findViewById(R.id.oldFriendDivider);
        View vipContainer = dialog.findViewById(R.id.vipContainer);
        View vipDivider = vipContainer.findViewById(R.id.vipDivider);
        TextView vipPrivilege = (TextView) vipContainer.findViewById(R.id.vipPrivilege);
        TextView vipExpiredDate = (TextView) vipContainer.findViewById(R.id.expiredDate);
        View coachContainer = dialog.findViewById(R.id.coachContainer);
        View coachDivider = coachContainer.findViewById(R.id.coachDivider);

        // Every section starts hidden, and the loop below reveals only the sections whose flag is
        // set.
        oldFriendContainer.setVisibility(View.GONE);
        vipContainer.setVisibility(View.GONE);
        coachContainer.setVisibility(View.GONE);

        // The first literal is used when showVipAccessNow is true and the second otherwise; both
        // labels open the same payment flow.
        vipPrivilege.setText(showVipAccessNow ? "立即续费" : "了解会员特权");
        vipPrivilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flow is started with no PayContext and 0, and the sheet closes right after
                // it starts.
                FlowUtil.startVipPay(host, null, 0);
                dialog.dismiss();
            }
        });

        // The empty listener consumes taps on the content, so they do not reach background, whose
        // listener dismisses the dialog.
        dialog.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The expiry date appears only when showVipAccessNow is true and the current user is a
        // VIP. It formats the pay member's failure time with a year-month-day pattern after a
        // fixed prefix literal.
        if (showVipAccessNow) {
            if (ContextManager.getInstance().isVip()) {
                vipExpiredDate.setText("有效期至" + DateFormat.format("yyyy年M月d日", ContextManager.getInstance().getPayMember().getFailureTime()));
                vipExpiredDate.setVisibility(View.VISIBLE);
            } else {
                vipExpiredDate.setVisibility(View.GONE);
            }
        } else {
            vipExpiredDate.setVisibility(View.GONE);
        }

        // The list order coach, VIP, old friend decides which visible section counts as last. For
        // example, vip and oldFriend both true give [vip, oldFriend], so only oldFriendDivider is
        // hidden.
        List<View> containers = new ArrayList<View>();
        if (coach) containers.add(coachContainer);
        if (vip) containers.add(vipContainer);
        if (oldFriend) containers.add(oldFriendContainer);

        // the last visible container hides its divider
        for (int i = 0; i < containers.size(); i++) {
            View container = containers.get(i);
            container.setVisibility(View.VISIBLE);
            if (i == containers.size() - 1) {
                if (container == oldFriendContainer) {
                    oldFriendDivider.setVisibility(View.GONE);
                } else if (container == vipContainer) {
                    vipDivider.setVisibility(View.GONE);
                } else if (container == coachContainer) {
                    coachDivider.setVisibility(View.GONE);
                }
            }
        }
        dialog.show();

        dialogRef = new WeakReference<Dialog>(dialog);

    }

    /**
     * Shows an early VIP notice through showFullScreenToast, passing Integer.MAX_VALUE and false
     * as its extra arguments. vipButton starts the VIP payment flow with the given payContext and
     * leaves the notice open. Taps on contentBg are consumed by an empty listener, and taps
     * elsewhere on the root view hide the notice.
     */
    public static void showVipEarlyKnownPrompt(final ControllerHost host, final PayContext payContext) {
        View view = host.getActivity().getLayoutInflater().inflate(R.layout.vip_known_early_prompt, null);
        view.findViewById(R.id.vipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startVipPay(host, payContext, 0);
            }
        });
        // The dialog is needed by the root view's listener, so that listener is attached only
        // after this call returns it.
        final Dialog dialog = ViewUtil.showFullScreenToast(host.getContext(), view, Integer.MAX_VALUE, false);
        view.findViewById(R.id.contentBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
    }


    /**
     * Lays out a feed's photos in the flow style. A single image picks a horizontal, vertical or
     * square container from its width and height descriptor, and two or more images use the
     * six-slot grid with the surplus slots hidden. The other containers are hidden and cleared,
     * and updateFeedPhotosSubItem fills the chosen one. A null feed or image field, or an empty
     * url list, hides and clears the whole view.
     */
    public static final void updateFeedPhotosFlow(View view, FeedBean training, final BiCallback<String, Integer> callback) {
        if (training == null || training.getImage() == null) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
            return;
        }

        List<String> urls = AppUtil.getImages(training.getImage());
        List<String> trainingImagesDesc = AppUtil.getImageDesc(training.getImageDesc());

        View images1h = view.findViewById(R.id.images_flow_1_h);
        View images1v = view.findViewById(R.id.images_flow_1_v);
        View images1s = view.findViewById(R.id.images_flow_1_s);
        View images6 = view.findViewById(R.id.images_flow_6);
        if (urls.size() == 0) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            View[] containers = {images1h, images1v, images1s, images6};

            View container = null;

            if (urls.size() == 1) {
                // Descriptors are used only when there is exactly one per url; otherwise the
                // square container is used.
                boolean hasDesc = trainingImagesDesc != null && trainingImagesDesc.size() == urls.size();
                View imagesUsed = null;
                if (hasDesc) {
                    int[] wh = AppUtil.getImageWH(trainingImagesDesc.get(0));
                    // wh[0] is the width and wh[1] the height: 600x800 picks images1v, 800x600
                    // picks images1h, and equal sides leave imagesUsed null, so images1s is used.
                    if (wh[0] < wh[1]) {
                        imagesUsed = images1v;
                    } else if (wh[0] > wh[1]) {
                        imagesUsed = images1h;
                    }
                }
                if (imagesUsed != null) {
                    container = imagesUsed;
                } else {
                    container = images1s;
                }
            } else if (urls.size() > 1) {
                container = images6;
                ViewGroup g = (ViewGroup) container;
                // Children past the url count are hidden; for example, 4 urls in a grid with 6
                // children leave children 4 and 5 gone.
                for (int i = 0; i < g.getChildCount(); i++) {
                    g.getChildAt(i).setVisibility(i < urls.size() ? View.VISIBLE : View.GONE);
                }
            }


            // Each container other than the chosen one is hidden and passed to clearViewMemory, so
            // images from a layout used on an earlier call are released.
            for (View c : containers) {
                boolean matched = container == c;
                c.setVisibility(matched ? View.VISIBLE : View.GONE);
                if (!matched) clearViewMemory(c);
            }


            // The url list is non-empty here, so one of the branches above has always set
            // container.
            updateFeedPhotosSubItem(container, urls, callback);
        }

    }


    /**
     * Lays out a feed's photos in the fun style, choosing among eleven containers by image count.
     * For one image, the descriptor sets the image height; for two to four images, the descriptors
     * of the first images pick the variant. Non-matching containers are hidden and cleared, and
     * updateFeedPhotosSubItem fills the chosen one. A null feed or image field, or a null or empty
     * url list, hides and clears the whole view.
     */
    public static final void updateFeedPhotosFun(View view, FeedBean training, final BiCallback<String, Integer> callback) {
        if (training == null || training.getImage() == null) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
            return;
        }

        List<String> urls = AppUtil.getImages(training.getImage());
        List<String> trainingImagesDesc = AppUtil.getImageDesc(training.getImageDesc());


        View layout1 = view.findViewById(R.id.images_1);
        View layout2h2h = view.findViewById(R.id.images_2_h_h);
        View layout2h2v = view.findViewById(R.id.images_2_h_v);
        View layout2v2v = view.findViewById(R.id.images_2_v_v);
        View layout3h3xxx = view.findViewById(R.id.images_3_h_x_x);
        View layout3v3xxx = view.findViewById(R.id.images_3_v_x_x);
        View layout4h4xxxx = view.findViewById(R.id.images_4_h_x_x_x);
        View layout4v4xxxx = view.findViewById(R.id.images_4_v_x_x_x);
        View layout4s4xxxx = view.findViewById(R.id.images_4_s_x_x_x);
        View layout5 = view.findViewById(R.id.images_5_x_x_x_x_x);
        View layout6 = view.findViewById(R.id.images_6_x_x_x_x_x_x);

        View[] containers = {layout1, layout2h2h, layout2h2v, layout2v2v, layout3h3xxx, layout3v3xxx, layout4h4xxxx, layout4v4xxxx, layout4s4xxxx, layout5, layout6};

        if (urls == null || urls.size() == 0) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);


            View container = null;

            // Descriptors count only when there is one per url; without them, each image count
            // falls back to its default container.
            boolean hasDesc = trainingImagesDesc != null && trainingImagesDesc.size() == urls.size();

            if (urls.size() == 1) {
                container = layout1;
                LazyLoadingImageView imageView1 = (LazyLoadingImageView) container.findViewById(R.id.photo0);
                // FIT_XY with adjusted bounds is applied only when the scale type differs, so
                // rebinding the same view skips the call.
                if (imageView1.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView1.setAdjustViewBounds(true);
                }
                // size the single image by its known aspect ratio
                if (hasDesc && imageView1.getWidth() > 0) {
                    int[] wh = AppUtil.getImageWH(trainingImagesDesc.get(0));
                    // Zero or negative sides skip the resize and keep whatever height the view
                    // already had.
                    if (wh[0] > 0 && wh[1] > 0) {
                        // For example, an 800x600 descriptor on a view 1000 px wide gives (600 /
                        // 800) * 1000 = 750. A new layout is requested only when the height
                        // actually changes.
                        int height = (int) ((((float) wh[1]) / wh[0]) * imageView1.getWidth());
                        if (imageView1.getLayoutParams().height != height) {
                            imageView1.getLayoutParams().height = height;
                            imageView1.requestLayout();
                        }
                    }
                } else {
                    // Without descriptors, or before the view has a measured width, the height
                    // falls back to WRAP_CONTENT.
                    if (imageView1.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        imageView1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView1.requestLayout();
                    }
                }
            } else if (urls.size() == 2) {
                if (hasDesc) {
                    int[] wh1 = AppUtil.getImageWH(trainingImagesDesc.get(0));
                    int[] wh2 = AppUtil.getImageWH(trainingImagesDesc.get(1));
                    // Both images wider than tall pick layout2h2h, and both taller than wide pick
                    // layout2v2v. A mix, a square image or missing descriptors fall back to
                    // layout2h2v.
                    if (wh1[0] > wh1[1] && wh2[0] > wh2[1]) {
                        container = layout2h2h;
                    } else if (wh1[0] < wh1[1] && wh2[0] < wh2[1]) {
                        container = layout2v2v;
                    }
                }
                if (container == null) {
                    container = layout2h2v;
                }
            } else if (urls.size() == 3) {
                if (hasDesc) {
                    int[] wh1 = AppUtil.getImageWH(trainingImagesDesc.get(0));
                    // Only the first image decides: taller than wide picks layout3v3xxx, and
                    // anything else picks layout3h3xxx.
                    if (wh1[0] < wh1[1]) {
                        container = layout3v3xxx;
                    }
                }
                if (container == null) {
                    container = layout3h3xxx;
                }
            } else if (urls.size() == 4) {
                if (hasDesc) {
                    int[] wh1 = AppUtil.getImageWH(trainingImagesDesc.get(0));
                    // The first image decides again: square picks layout4s4xxxx, taller picks
                    // layout4v4xxxx, and wider or no descriptors pick layout4h4xxxx.
                    if (wh1[0] == wh1[1]) {
                        container = layout4s4xxxx;
                    } else if (wh1[0] < wh1[1]) {
                        container = layout4v4xxxx;
                    }
                }
                if (container == null) {
                    container = layout4h4xxxx;
                }
            } else if (urls.size() == 5) {
                container = layout5;
            } if (urls.size() >= 6) {
                container = layout6;
            }

            for (View c : containers) {
                boolean matched = container == c;
                c.setVisibility(matched?View.VISIBLE:View.GONE);
                if (!matched) clearViewMemory(c);
            }


            updateFeedPhotosSubItem(container, urls, callback);
        }

    }

    /**
     * Fills a list-style photo row directly: view itself is the container passed to
     * updateFeedPhotosSubItem, and its children past the url count are hidden. A null feed, image
     * field or url list, or an empty list, hides and clears the view.
     */
    public static final void updateFeedPhotosList(View view, FeedBean training, final BiCallback<String, Integer> callback) {
        if (training == null || training.getImage() == null) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
            return;
        }
        List<String> urls = AppUtil.getImages(training.getImage());
        if (urls == null || urls.size() == 0) {
            clearViewMemory(view);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            updateFeedPhotosSubItem(view, urls, callback);

            // view must be a ViewGroup here. Child i is shown only while i is below the url count,
            // so 2 urls show children 0 and 1.
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                g.getChildAt(i).setVisibility(i < urls.size() ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Loads up to six urls into the image views photo0 to photo5 inside container, and attaches
     * click handlers that pass the url and its index to callback. The image views are looked up
     * once and cached on container under tag_0 to tag_5, so later calls reuse them. Slots 0 and 1
     * load large images and slots 2 to 5 load medium ones. A null callback replaces any earlier
     * click listener with null.
     */
    private static void updateFeedPhotosSubItem(View container, final List<String> urls, final BiCallback<String, Integer> callback) {

        // release images cached in slots beyond the current url count
        if (urls.size() < 6) {
            // Each check clears a cached slot at or past the url count. For example, 3 urls set a
            // null large image id on the views cached under tag_3, tag_4 and tag_5; a slot never
            // looked up has no cached view and is skipped.
            Object imageView6Obj = container.getTag(R.id.tag_5);
            if (imageView6Obj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageView6Obj).setImageIdLarge(null);
            }
        }
        if (urls.size() < 5) {
            Object imageView5Obj = container.getTag(R.id.tag_4);
            if (imageView5Obj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageView5Obj).setImageIdLarge(null);
            }
        }
        if (urls.size() < 4) {
            Object imageView4Obj = container.getTag(R.id.tag_3);
            if (imageView4Obj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageView4Obj).setImageIdLarge(null);
            }
        }
        if (urls.size() < 3) {
            Object imageView3Obj = container.getTag(R.id.tag_2);
            if (imageView3Obj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageView3Obj).setImageIdLarge(null);
            }
        }
        if (urls.size() < 2) {
            Object imageView2Obj = container.getTag(R.id.tag_1);
            if (imageView2Obj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageView2Obj).setImageIdLarge(null);
            }
        }
        if (urls.size() < 1) {
            Object imageFirstObj = container.getTag(R.id.tag_0);
            if (imageFirstObj instanceof LazyLoadingImageView) {
                ((LazyLoadingImageView) imageFirstObj).setImageIdLarge(null);
            }
        }

        if (urls.size() >= 1) {
            // The cached view is used first; otherwise photo0 is found and cached. A null result
            // is stored as well, so the lookup runs again on the next call.
            LazyLoadingImageView imageView1 = container.getTag(R.id.tag_0) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_0) : (LazyLoadingImageView) container.findViewById(R.id.photo0);
            container.setTag(R.id.tag_0, imageView1);
            if (imageView1 != null) {

                imageView1.setImageIdLarge(urls.get(0));
                View container1 = container.findViewById(R.id.photo0Container);
                // Clicks go to photo0Container when the layout has one, and to the image view
                // itself otherwise; the callback receives url 0 and index 0.
                if (container1 != null)
                    container1.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(0), 0);
                        }
                    });
                else {
                    imageView1.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(0), 0);
                        }
                    });
                }
            }
        }


        if (urls.size() >= 2) {
            // Slot 1 follows the same lookup, caching and click rules as slot 0, using photo1,
            // photo1Container and tag_1.
            LazyLoadingImageView imageView2 = container.getTag(R.id.tag_1) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_1) : (LazyLoadingImageView) container.findViewById(R.id.photo1);
            container.setTag(R.id.tag_1, imageView2);
            if (imageView2 != null) {
                imageView2.setImageIdLarge(urls.get(1));
                View container2 = container.findViewById(R.id.photo1Container);
                if (container2 != null)
                    container2.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(1), 1);
                        }
                    });
                else {
                    imageView2.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(1), 1);
                        }
                    });
                }
            }
        }

        if (urls.size() >= 3) {
            LazyLoadingImageView imageView3 = container.getTag(R.id.tag_2) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_2) : (LazyLoadingImageView) container.findViewById(R.id.photo2);
            container.setTag(R.id.tag_2, imageView3);
            if (imageView3 != null) {
                // From slot 2 on, medium images are requested instead of large ones.
                imageView3.setImageIdMedium(urls.get(2));
                View container3 = container.findViewById(R.id.photo2Container);
                if (container3 != null)
                    container3.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(2), 2);
                        }
                    });
                else {
                    imageView3.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(2), 2);
                        }
                    });
                }
            }
        }

        if (urls.size() >= 4) {
            // Slot 3 uses photo3, photo3Container and tag_3 under the same rules.
            LazyLoadingImageView imageView4 = container.getTag(R.id.tag_3) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_3) : (LazyLoadingImageView) container.findViewById(R.id.photo3);
            container.setTag(R.id.tag_3, imageView4);
            if (imageView4 != null) {
                imageView4.setImageIdMedium(urls.get(3));
                View container4 = container.findViewById(R.id.photo3Container);
                if (container4 != null)
                    container4.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(3), 3);
                        }
                    });
                else {
                    imageView4.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(3), 3);
                        }
                    });
                }
            }
        }

        if (urls.size() >= 5) {
            // Slot 4 uses photo4, photo4Container and tag_4 under the same rules.
            LazyLoadingImageView imageView5 = container.getTag(R.id.tag_4) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_4) : (LazyLoadingImageView) container.findViewById(R.id.photo4);
            container.setTag(R.id.tag_4, imageView5);
            if (imageView5 != null) {
                imageView5.setImageIdMedium(urls.get(4));
                View container5 = container.findViewById(R.id.photo4Container);
                if (container5 != null)
                    container5.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(4), 4);
                        }
                    });
                else {
                    imageView5.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(4), 4);
                        }
                    });
                }
            }
        }

        if (urls.size() >= 6) {
            // Slot 5 is the last one filled; no url beyond index 5 gets a view.
            LazyLoadingImageView imageView6 = container.getTag(R.id.tag_5) instanceof LazyLoadingImageView ? (LazyLoadingImageView) container.getTag(R.id.tag_5) : (LazyLoadingImageView) container.findViewById(R.id.photo5);
            container.setTag(R.id.tag_5, imageView6);
            if (imageView6 != null) {
                imageView6.setImageIdMedium(urls.get(5));
                View container6 = container.findViewById(R.id.photo5Container);
                if (container6 != null)
                    container6.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(5), 5);
                        }
                    });
                else {
                    imageView6.setOnClickListener(callback == null ? null : new View.OnClickListener() {
                        public void onClick(View view) {
                            callback.callback(urls.get(5), 5);
                        }
                    });
                }
            }
        }

    }


    /**
     * Fills the description row under a feed. A feed that names a plan gets the plan row; any
     * other feed gets a run, square or video-style row chosen by feed type. Each branch shows one
     * child row and hides the others, and the outer container is shown only if a child row is
     * visible. A null or deleted feed hides every row and the container. The text comes from the
     * caches in SyllabusManager, TrainManager, ProgramManager and VideoManager, so items not yet
     * cached produce shorter text.
     */
    public static final void updateFeedTrainDesc(View container, final FeedBean feed) {
        View videoDescContainer = container.findViewById(R.id.videoDescContainer);
        View rtDescContainer = container.findViewById(R.id.runDescContainer);
        View tpContainer = container.findViewById(R.id.tpContainer);
        View squareDescContainer = container.findViewById(R.id.squareDescContainer);

        if (feed == null || FeedBean.isDeleted(feed)) {
            videoDescContainer.setVisibility(View.GONE);
            rtDescContainer.setVisibility(View.GONE);
            tpContainer.setVisibility(View.GONE);
            squareDescContainer.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            return;
        }

        // This VIP logo is drawn to the left of every paid or pre-online title below, with 3 dp of
        // padding.
        Integer vipRes = R.drawable.vip_logo_feed_list;

        // A plan feed needs non-zero plan and template ids and a non-blank plan title; if any of
        // these is missing, the feed falls through to the type-based rows.
        if (feed.getPlanId() != 0 && feed.getPlanTempId() != 0 && feed.getPlanTitle() != null && feed.getPlanTitle().trim().length() > 0) {
            videoDescContainer.setVisibility(View.GONE);
            rtDescContainer.setVisibility(View.GONE);
            tpContainer.setVisibility(View.VISIBLE);
            squareDescContainer.setVisibility(View.GONE);

            tpContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checked at click time: a current syllabus that matches the feed by plan id
                    // or by template id opens its detail page. Otherwise the template preview
                    // opens with a PayContext carrying the feed id and the author's user id.
                    SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                    if (plan!=null && (plan.getPlanId() == feed.getPlanId() || plan.getTemplateId() == feed.getPlanTempId())) {
                        FlowUtil.startSyllabusPlanDetail(AppUtil.getIContext(v.getContext()));
                    } else {
                        PayContext context = new PayContext();
                        context.setFeedId(feed.getId());
                        context.setFromUserId(feed.getUserId());
                        FlowUtil.startSyllabusPreview(AppUtil.getIContext(v.getContext()), feed.getPlanTempId(), context);
                    }
                }
            });
            TextView tpDescView = (TextView) tpContainer.findViewById(R.id.tpDesc);

            TrainingPlanTemplate template = SyllabusManager.getInstance().getTemplate(feed.getPlanTempId());

            // A free template shows plain text with no drawable. A paid template, or one not in
            // the cache, gets the fixed colour span and the VIP logo.
            if (template != null && TrainingPlanTemplate.isFree(template)) {

                tpDescView.setText("计划" + " · " + feed.getPlanTitle());
                tpDescView.setCompoundDrawablePadding(0);
                tpDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder("计划" + " · " + feed.getPlanTitle());
                sb.setSpan(new ForegroundColorSpan(0xFFAA8844), 0, sb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                tpDescView.setCompoundDrawablePadding(ViewUtil.dipToPx(tpDescView.getContext(), 3));
                tpDescView.setCompoundDrawablesWithIntrinsicBounds(vipRes != null ? vipRes : R.drawable.common_indicator_green, 0, 0, 0);
                tpDescView.setText(sb);
            }

        } else {
            tpContainer.setVisibility(View.GONE);
            // Click listeners are set on all three rows on every call, even on the rows hidden
            // below, so each handler refers to this feed.
            videoDescContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startFeedDescNext(AppUtil.getIContext(view.getContext()), feed);
                }
            });
            rtDescContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            squareDescContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startStructedPlanPreview(AppUtil.getIContext(view.getContext()), feed, null);
                }
            });


            // Type 5 shows run stats from the cached detail history entry keyed by the feed's
            // uthid; without a cached entry, all four fields are set to null text.
            if (feed.getType() == 5) {
                TextView run_descDistance = (TextView) rtDescContainer.findViewById(R.id.runDescDistance);
                TextView run_descTime = (TextView) rtDescContainer.findViewById(R.id.runDescTime);
                TextView run_descSpeed = (TextView) rtDescContainer.findViewById(R.id.runDescSpeed);
                TextView run_descKcal = (TextView) rtDescContainer.findViewById(R.id.runDescKcal);
                UserTrainingHistoryBean uth = TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(feed.getUthid());
                // Distance is divided by 1000 and shown to one decimal place, so 5234 gives 5.2.
                // Cost time and speed are multiplied by 1000 before formatting, and the pace gets
                // a per-kilometre suffix.
                run_descDistance.setText(uth != null ? String.format("%.1f", (float) uth.getDistance() / 1000) : null);
                run_descTime.setText(uth != null ? TimeUtils.timeDuration2(uth.getCostTime()*1000) : null);
                run_descSpeed.setText(uth != null ? TimeUtils.timeDuration3(uth.getSpeed().longValue() * 1000L) + "/Km" : null);
                run_descKcal.setText(uth != null ? uth.getKcal() + "Kcal" : null);

                rtDescContainer.setVisibility(View.VISIBLE);
                videoDescContainer.setVisibility(View.GONE);
                squareDescContainer.setVisibility(View.GONE);
            } else if (feed.getType() == 7) {
                // Type 7 shows the square post's title and summary in their own row.
                TextView stTitle = (TextView) squareDescContainer.findViewById(R.id.squareFeedTitle);
                TextView stSummary = (TextView) squareDescContainer.findViewById(R.id.squareFeedDesc);
                stTitle.setText(feed.getStTitle());
                stSummary.setText(feed.getStSummary());
                rtDescContainer.setVisibility(View.GONE);
                videoDescContainer.setVisibility(View.GONE);
                squareDescContainer.setVisibility(View.VISIBLE);
            } else {

                TextView videoDescView = (TextView) videoDescContainer.findViewById(R.id.videoDesc);
                View videoDescIndicatorView = videoDescContainer.findViewById(R.id.videoDescIndicator);
                // The arrow indicator follows FlowUtil.feedDescCanShowNext for every type that
                // uses this row.
                videoDescIndicatorView.setVisibility(FlowUtil.feedDescCanShowNext(feed) ? View.VISIBLE : View.GONE);

                String desc = "";
                if (feed.getType() == 1) {

                    ProgramBean program = ProgramManager.getInstance().getCachedProgram(feed.getProgramId());
                    // Both lookups read caches only, so either may be null; the video id is
                    // resolved through the program's daily entry.
                    VideoBean video = VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(program, feed.getProgramDailyId()));

                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    // A pre-online program gets a fixed prefix literal plus the program title, all
                    // in the fixed colour with the VIP logo. This check runs before the free
                    // check.
                    if (program != null && ProgramBean.isPreOnline(program)) {
                        SpannableStringBuilder sb2 = new SpannableStringBuilder("会员最新专享" + " · " + program.getTitle());
                        sb2.setSpan(new ForegroundColorSpan(0xFFAA8844), 0, sb2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(sb2);
                        videoDescView.setCompoundDrawablePadding(ViewUtil.dipToPx(videoDescIndicatorView.getContext(), 3));
                        videoDescView.setCompoundDrawablesWithIntrinsicBounds(vipRes != null ? vipRes : R.drawable.common_indicator_green, 0, 0, 0);
                    } else if (program != null && !ProgramBean.isFree(program)) {
                        SpannableStringBuilder sb2 = new SpannableStringBuilder(program.getTitle());
                        if (video != null) {
                            sb2.append(" · " + video.getTitle());
                        }
                        sb2.setSpan(new ForegroundColorSpan(0xFFAA8844), 0, sb2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(sb2);
                        videoDescView.setCompoundDrawablePadding(ViewUtil.dipToPx(videoDescIndicatorView.getContext(), 3));
                        videoDescView.setCompoundDrawablesWithIntrinsicBounds(vipRes != null ? vipRes : R.drawable.common_indicator_green, 0, 0, 0);
                    } else {
                        // A free program shows plain text, built one way for the current user's
                        // own feed and another way for other users' feeds.
                        if (ContextManager.getInstance().getCurrentUser().getId() == feed.getUserId()) {
                            if (program != null) {
                                // Titles lose ASCII and full-width spaces, then each middle dot
                                // gets one space on each side, so a title like Yoga ·  Day becomes
                                // Yoga · Day.
                                sb.append(program.getTitle().replace(" ", "").replace("　", "").replace("·", " · "));
                                int dailyIndex = ProgramBean.getDailyIndex(program, feed.getProgramDailyId());
                                // The section number is the daily index plus one. The play count
                                // comes from the feed when it is positive, otherwise from the
                                // cached train plan's free item, and counts below 1 show as 1; for
                                // example, index 2 with a free item count of 0 reads 3 and 1. With
                                // no free item, only the title is shown.
                                if (feed.getProgramDailyPlayCount() != null && feed.getProgramDailyPlayCount() > 0) {
                                    sb.append(" · " + "第" + (dailyIndex + 1) + "节" + " " + "第" + Math.max(1, feed.getProgramDailyPlayCount()) + "次");
                                } else {
                                    TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(feed.getProgramId());
                                    TrainPlan.FreeItem fitem = trainPlan != null ? TrainPlan.getFreeItem(trainPlan, feed.getProgramDailyId()) : null;
                                    if (fitem != null) {
                                        sb.append(" · " + "第" + (dailyIndex + 1) + "节" + " " + "第" + Math.max(1, fitem.getCount()) + "次");
                                    }
                                }
                            }
                        } else {
                            // For other users' feeds, the section and count appear only when the
                            // feed carries a positive play count, joined by a dot separator.
                            // Otherwise the program title and the video title are shown, each only
                            // if it is cached.
                            if (program != null && feed.getProgramDailyPlayCount() != null && feed.getProgramDailyPlayCount() > 0) {
                                sb.append(program.getTitle().replace(" ", "").replace("　", "").replace("·", " · "));
                                int dailyIndex = ProgramBean.getDailyIndex(program, feed.getProgramDailyId());
                                sb.append(" · " + "第" + (dailyIndex + 1) + "节" + " · " + "第" + Math.max(1, feed.getProgramDailyPlayCount()) + "次");
                            } else {
                                if (program != null) {
                                    sb.append(program.getTitle().replace(" ", "").replace("　", "").replace("·", " · "));
                                }
                                if (video != null) {
                                    String videoTitle = video.getTitle().replace(" ", "").replace("　", "").replace("·", " · ");
                                    if (sb.length() > 0) {
                                        sb.append(" · " + videoTitle);
                                    } else {
                                        sb.append(videoTitle);
                                    }
                                }
                            }
                        }
                        videoDescView.setCompoundDrawablePadding(0);
                        videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    videoDescView.setText(sb);

                } else if (feed.getType() == 2) {
                    // Type 2 shows the cached video title and, when positive, the play count. With
                    // neither, the text stays empty and the row is hidden below.
                    VideoBean video = VideoManager.getInstance().getCachedVideo(feed.getVideoId());
                    if (video != null) {
                        desc += video.getTitle().replace(" ", "").replace("　", "").replace("·", " · ");
                    }
                    if (feed.getVideoPlayCount() != null && feed.getVideoPlayCount() > 0) {
                        desc += " · " + "第" + feed.getVideoPlayCount() + "次";
                    }
                    videoDescView.setText(desc);
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (feed.getType() == 0) {
                    // Type 0 uses the timer title when it is non-blank, and a fixed literal
                    // otherwise.
                    videoDescView.setText(feed.getTimerTitle() != null && feed.getTimerTitle().trim().length() > 0 ? feed.getTimerTitle() : "计时器训练");
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (feed.getType() == 6) {
                    // Type 6 joins the training type and volume as given, without trimming.
                    desc += feed.getTrainingType();
                    desc += " · " + feed.getTrainingVolume();
                    videoDescView.setText(desc);
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (feed.getType() == 3) {
                    // Type 3 trims the type and the volume, and adds the dot separator only when
                    // both are non-empty; a feed with only a type shows just the type.
                    String feedAchievementType = feed.getTrainingType() == null ? null : feed.getTrainingType().trim();
                    if (feedAchievementType != null && feedAchievementType.length() > 0) {
                        desc += feedAchievementType;
                    }
                    String feedAchievementResult = feed.getTrainingVolume() == null ? null : feed.getTrainingVolume().trim();
                    if (feedAchievementResult != null && feedAchievementResult.length() > 0) {
                        if (desc.length() > 0) {
                            desc += " · ";
                        }
                        desc += feedAchievementResult;
                    }
                    videoDescView.setText(desc);
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (feed.getType() == 4) {
                    // Type 4 follows the type 3 rules, and falls back to a fixed literal when both
                    // parts are empty.
                    String feedAchievementType = feed.getTrainingType() == null ? null : feed.getTrainingType().trim();
                    if (feedAchievementType != null && feedAchievementType.length() > 0) {
                        desc += feedAchievementType;
                    }
                    String feedAchievementResult = feed.getTrainingVolume() == null ? null : feed.getTrainingVolume().trim();
                    if (feedAchievementResult != null && feedAchievementResult.length() > 0) {
                        if (desc.length() > 0) {
                            desc += " · ";
                        }
                        desc += feedAchievementResult;
                    }
                    desc = TextUtils.isEmpty(desc) ? desc + "分享生活" : desc;
                    videoDescView.setText(desc);
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    videoDescView.setText("");
                    videoDescView.setCompoundDrawablePadding(0);
                    videoDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The row is shown only when the text ended up non-empty, so an unknown type, or a
                // feed with nothing cached, hides it.
                videoDescContainer.setVisibility(videoDescView.length() > 0 ? View.VISIBLE : View.GONE);

                rtDescContainer.setVisibility(View.GONE);
                squareDescContainer.setVisibility(View.GONE);
            }

            // The outer container is visible only when at least one of the run, video or square
            // rows is visible.
            container.setVisibility(rtDescContainer.getVisibility() == View.VISIBLE || videoDescContainer.getVisibility() == View.VISIBLE || squareDescContainer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * Shows one photo for each non-blank comma-separated entry in photos. It reuses container's
     * children in order, and inflates list_item_photo children when there are more entries than
     * children. Children past the entry count are hidden rather than removed, and container itself
     * is hidden when there are no entries. Tapping a photo opens the image preview for that url on
     * the top activity.
     */
    public static void updateListItemPhotos(ViewGroup container, String photos, String imagesDesc) {
        String[] items = photos == null ? null : photos.split(",");

        final List<String> itemss = new ArrayList<>();
        if(items!=null) {
            for (String item : items) {
                // Blank entries are dropped, but kept entries are not trimmed: a.jpg,, b.jpg
                // yields a.jpg and b.jpg with its leading space.
                if (item != null && item.trim().length() > 0) {
                    itemss.add(item);
                }
            }
        }

        for (int n = 0; n < itemss.size(); n++) {
            final LazyLoadingImageView arenaListItemPhoto;
            if (n < container.getChildCount()) {
                View child = container.getChildAt(n);
                // Each reused or inflated child must contain a LazyLoadingImageView with the id
                // imageView.
                arenaListItemPhoto = (LazyLoadingImageView) child.findViewById(R.id.imageView);
                child.setVisibility(View.VISIBLE);
            } else {
                View child = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_photo, container, false);
                container.addView(child);
                arenaListItemPhoto = (LazyLoadingImageView) child.findViewById(R.id.imageView);
                child.setVisibility(View.VISIBLE);
            }
            final String url = itemss.get(n);
            // The url is held in a final local so that each click listener keeps its own entry.
            arenaListItemPhoto.setImageLarge(url);

            arenaListItemPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from opening the preview is ignored.
                        FlowUtil.startImagePreview(AppManager.getInstance().getTopActivity(), url);
                    } catch (Exception e) {}
                }
            });
        }
        for (int n=itemss.size(); n<container.getChildCount(); n++) {
            container.getChildAt(n).setVisibility(View.GONE);
        }
        container.setVisibility(itemss.size()>0?View.VISIBLE:View.GONE);
    }

    /**
     * Sets the badge image by priority: a coach flag of 1 wins, then VIP, then an old friend flag
     * of 1. A null user, or a user with none of these, hides the view. VIP status comes from
     * ContextManager for the current user and from the cached user stat through UserStatBean.isV
     * for anyone else. Any exception is ignored, leaving the view in whatever state it had
     * reached.
     */
    public static void updateUserIdentifier(ImageView imageView, UserBean user) {
        try {
            if (user == null) {
                imageView.setVisibility(View.GONE);
            } else if (user.getCoach() != null && user.getCoach() == 1) {
                imageView.setImageResource(R.drawable.identifier_coach_default);
                imageView.setVisibility(View.VISIBLE);
            } else {
                boolean vip = false;
                final UserStatBean uStat = com.talrizo.core.business.user.UserManager.getInstance().getCachedUserState(user.getId());
                // The current user's badge uses ContextManager's flag; the cached stat fetched
                // above is not used for it.
                if (user.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                    vip = ContextManager.getInstance().isVip();
                } else {
                    vip = UserStatBean.isV(uStat);
                }
                if (vip) {
                    imageView.setImageResource(R.drawable.identifier_vip_default);
                    imageView.setVisibility(View.VISIBLE);
                } else if (user.getOldFriend() != null && user.getOldFriend() == 1) {
                    imageView.setImageResource(R.drawable.identifier_old_friend_default);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Applies the same priority and VIP rules as updateUserIdentifier, but with the other-styled
     * badge drawables.
     */
    public static void updateUserIdentifierWhiteBorder(ImageView imageView, UserBean user) {
        try {
            if (user == null) {
                imageView.setVisibility(View.GONE);
            } else if (user.getCoach() != null && user.getCoach() == 1) {
                imageView.setImageResource(R.drawable.identifier_coach_other_default);
                imageView.setVisibility(View.VISIBLE);
            } else {
                boolean vip = false;
                final UserStatBean uStat = com.talrizo.core.business.user.UserManager.getInstance().getCachedUserState(user.getId());
                if (user.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                    vip = ContextManager.getInstance().isVip();
                } else {
                    vip = UserStatBean.isV(uStat);
                }
                if (vip) {
                    imageView.setImageResource(R.drawable.identifier_vip_other_default);
                    imageView.setVisibility(View.VISIBLE);
                } else if (user.getOldFriend() != null && user.getOldFriend() == 1) {
                    imageView.setImageResource(R.drawable.identifier_old_friend_other_default);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {

        }
    }




    /**
     * Shows an alert with a title, a message and one positive button on the UI thread, and stores
     * it in dialogRef; the try here covers only posting the runnable.
     */
    public static void showAlert(final ControllerHost host, final String title, final String message, final String positiveText, final android.content.DialogInterface.OnClickListener positiveListener) {
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(positiveText, positiveListener);
                    Dialog dialog = builder.create();
                    dialog.show();
                    dialogRef = new WeakReference<Dialog>(dialog);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows a message with a single button. Neither the back key nor a touch outside closes the
     * dialog, so only that button closes it.
     */
    public static void showAlert(final ControllerHost host, String message, final String positiveText, final android.content.DialogInterface.OnClickListener positiveListener) {
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                        builder.setMessage(message);
                        builder.setPositiveButton(positiveText, positiveListener);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialogRef = new WeakReference<Dialog>(dialog);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows a message with fixed confirm and cancel label literals. Either listener may be null,
     * and then that button only closes the dialog.
     */
    public static void showAlert(final ControllerHost host, String message, final android.content.DialogInterface.OnClickListener positiveListener, final android.content.DialogInterface.OnClickListener negativeListener) {
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                        builder.setMessage(message);
                        builder.setPositiveButton("确定", positiveListener);
                        builder.setNegativeButton("取消", negativeListener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialogRef = new WeakReference<Dialog>(dialog);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows an alert whose title and message are set only when non-blank, with labels for both
     * buttons given by the caller. A null listener is swapped for an empty one, so that button
     * only closes the dialog. Any failure while building the dialog is ignored.
     */
    public static void showAlert(final ControllerHost host, final String title, final String message, final String positiveText, final String negativeText, final android.content.DialogInterface.OnClickListener positiveListener, final android.content.DialogInterface.OnClickListener negativeListener) {
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());

                        if (title != null && title.trim().length() > 0) builder.setTitle(title);

                        if (message != null && message.trim().length() > 0) builder.setMessage(message);
                        builder.setPositiveButton(positiveText, positiveListener == null ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        } : positiveListener);
                        builder.setNegativeButton(negativeText, negativeListener == null ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        } : negativeListener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialogRef = new WeakReference<Dialog>(dialog);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Works like the titled variant above without a title, but the message is set even when blank,
     * and a failure while building prints a stack trace.
     */
    public static void showAlert(final ControllerHost host, final String message, final String positiveText, final String negativeText, final android.content.DialogInterface.OnClickListener positiveListener, final android.content.DialogInterface.OnClickListener negativeListener) {
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());

                        builder.setMessage(message);
                        builder.setPositiveButton(positiveText, positiveListener == null ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        } : positiveListener);
                        builder.setNegativeButton(negativeText, negativeListener == null ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        } : negativeListener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialogRef = new WeakReference<Dialog>(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    static class ContextMenuViewHolder extends com.talrizo.core.ui.recyclerview.BaseViewHolder {
        @BindView(R.id.itemTitle)
        TextView title;
        @BindView(R.id.itemSelectIndicator)
        View selectIndicator;

        public ContextMenuViewHolder(final ViewGroup parent) {
            super(parent, R.layout.context_menu_dark_item);
        }
    }

}
