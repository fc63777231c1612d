/*
 * Composes and publishes a feed post that the host FeedEditActivity2 already holds. It edits that
 * shared FeedBean in place (text, one photo, privacy, location) and mirrors its state in the
 * views. init must run after the host has set its feed; reloadUi then labels the views from the
 * feed and wires every listener, while updateUi rebuilds the photo strip from the comma-separated
 * image and size fields. The send button picks a FeedManager call by feed type, and on success
 * doShare builds a ShareObjectBean and doShareImpl posts the checked third-party shares on
 * staggered delays before opening home. Location picks and Weibo login come back through
 * onActivityResult.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserVideoHistoryStatBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.ImageManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.FlowLayout;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LocalMediaFileUtil;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.location.bean.PoiBean;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.wbapi.IWeiboApi;

import java.util.ArrayList;
import java.util.List;

public class FeedShareFragment extends BasePickPhotoFragment {
    /**
     * The same FeedBean object the host activity exposes as feed; every edit here (content, photo
     * lists, priv, address, create time) lands on it and is what the send calls upload.
     */
    private FeedBean newFeed;
    /**
     * Set to true by doShare once a send has succeeded.
     */
    private boolean shouldFinish;
    /**
     * Taken from the host only for the types FeedBean.isCustomOrShareLifeType accepts; doShare
     * always replaces it with one built from the sent feed.
     */
    private ShareObjectBean shareObjectBean;
    /**
     * Fallback picture for shares when the share object's image can't be loaded from a local file;
     * it is only used when non-blank.
     */
    private String defaultPhotoUrl;

    /**
     * Photo limit: updateUi hides the add button once this many photos are on the feed, so with 1
     * only a single photo can be attached.
     */
    private static final int PHOTO_MAX = 1;
    /**
     * Character budget shown in the counter; 160 is only the value before init reads the
     * configured count.
     */
    private int MAX = 160;

    /**
     * Handed to the POI picker on every location tap; the picked place comes back as JSON in
     * onActivityResult.
     */
    private PoiBean poi = new PoiBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_share, container, false);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: MAX must be set before updateTextCountUI draws the counter, and newFeed
        // must come from the host before reloadUi and updateUi, which both dereference it.
        MAX = SystemConfigManager.getInstance().getFeedWordsCount();
        newFeed = ((FeedEditActivity2) getActivity()).feed;
        if (FeedBean.isCustomOrShareLifeType(newFeed)) {
            shareObjectBean =  ((FeedEditActivity2) getActivity()).shareObjectBean;
        }
        reloadUi(model);
        updateUi();
        updateTextCountUI();
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        // Re-applies every label from newFeed and attaches the listeners; it runs from init and
        // again after a location pick, so each view reflects the feed's current fields.
        final EditText editText = (EditText) findViewById(R.id.editText);
        final View sendBtn = findViewById(R.id.menuSend);
        TextView actionBarTitle = ((TextView) findViewById(R.id.actionBarTitle));
        actionBarTitle.setText("发布动态");
        findViewById(R.id.nextStep).setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);

        // Prefills the field with the feed's existing text and puts the cursor at its end; empty
        // or null content leaves the field as it is.
        if (!TextUtils.isEmpty(newFeed.getContent())) {
            ((EditText) findViewById(R.id.editText)).setText(newFeed.getContent());
            ((EditText) findViewById(R.id.editText)).setSelection(newFeed.getContent().length());
        }
        // Syncs the send button's enabled state with the prefilled text.
        updateSendBtnUI();

        // Only type 3 shows the done row: its training type, plus " · " and the volume when a
        // volume is set, so type "A" with volume "B" gives "A · B".
        if (newFeed.getType() == 3) {
            findViewById(R.id.done).setVisibility(View.VISIBLE);
            String doneDesc = newFeed.getTrainingType();
            if (!TextUtils.isEmpty(newFeed.getTrainingVolume())) {
                doneDesc += " · ";
                doneDesc += newFeed.getTrainingVolume();
            }
            ((TextView) findViewById(R.id.doneDesc)).setText(doneDesc);
        } else if (newFeed.getType() == 4) {
            findViewById(R.id.done).setVisibility(View.GONE);
        } else {
            findViewById(R.id.done).setVisibility(View.GONE);
        }

        // priv is either 1 (private, icon unselected) or null (public, icon selected); any other
        // value is shown as public and normalized to null, so the toggle below only has two states
        // to flip between.
        if (newFeed.getPriv() != null && newFeed.getPriv() == 1) {
            ((TextView) findViewById(R.id.privateText)).setText("私密");
            ((TextView) findViewById(R.id.privateDesc)).setText("（该动态仅自己可见）");
            findViewById(R.id.privateIcon).setSelected(false);
        } else {
            ((TextView) findViewById(R.id.privateText)).setText("公开");
            ((TextView) findViewById(R.id.privateDesc)).setText("（该动态所有人可见）");
            findViewById(R.id.privateIcon).setSelected(true);
            newFeed.setPriv(null);
        }

        // An empty address shows the add-location prompt with the icon unselected; otherwise the
        // address itself is shown with the icon selected.
        if (TextUtils.isEmpty(newFeed.getAddress())) {
            ((TextView) findViewById(R.id.locationText)).setText("添加位置");
            findViewById(R.id.locationIcon).setSelected(false);
        } else {
            ((TextView) findViewById(R.id.locationText)).setText(newFeed.getAddress());
            findViewById(R.id.locationIcon).setSelected(true);
        }

        findViewById(R.id.menuBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving; type 3 steps back in the host via doBackUp
                // and every other type closes it through doFinish, matching handleBackPressed.
                ViewUtil.hideSoftKeyboard(getActivity());
                if (newFeed.getType() == 3) {
                    doBackUp();
                } else {
                    doFinishAcitvity();
                }
            }
        });
        findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 is the one onActivityResult checks to read back the picked POI.
                FlowUtil.startPickPoi(getIContext(), 11, poi);
            }
        });
        ((EditText) findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke re-checks the send button and, when the trimmed text is non-empty,
            // copies it into newFeed; the character counter is not refreshed here.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendBtnUI();
            }
        });
        findViewById(R.id.photoAddButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPhotoButtonClicked(v);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is re-read and trimmed at send time, so it reflects the field even if
                // updateSendBtnUI kept an older value; the create time is stamped with the current
                // clock.
                newFeed.setContent(editText.getText().toString().trim());
                newFeed.setCreateTime(System.currentTimeMillis());
                // One branch per feed type; only 0 to 4 are handled and any other type makes the
                // tap do nothing. Types 3 and 4 refuse empty content with a toast, while the
                // others send without that check because the button is disabled while the text is
                // blank.
                if (newFeed.getType() == 3) {
                    if (!TextUtils.isEmpty(newFeed.getContent())) {
                        showActivityLoading();
                        // On success the loading indicator stays up and doShare takes over; on
                        // failure it is hidden and the error shown, leaving the screen ready for
                        // another try.
                        FeedManager.getInstance().sendCustomTrainFeed(getContext(), newFeed, getImageLocals(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                // Here the result is checked directly with a null guard; the
                                // program, video and common branches use
                                // ResponseBean.isSuccess(result) instead.
                                if (response.isSuccess() && result != null && result.isSuccess()) {
                                    doShare();
                                } else {
                                    hideLoading();
                                    ViewUtil.showNetworkError(getContext(), result);
                                }
                            }
                        });
                    } else {
                        ViewUtil.showToast(getContext(),"分享内容不能为空");
                    }
                } else if (newFeed.getType() == 4) {
                    if (!TextUtils.isEmpty(newFeed.getContent())) {
                        showActivityLoading();

                        FeedManager.getInstance().sendShareLifeFeed(getContext(), newFeed, getImageLocals(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                if (response.isSuccess() && result != null && result.isSuccess()) {
                                    doShare();
                                } else {
                                    hideLoading();
                                    ViewUtil.showNetworkError(getContext(), result);
                                }
                            }
                        });
                    } else {
                        ViewUtil.showToast(getContext(),"分享内容不能为空");
                    }
                } else if (newFeed.getType() == 1) {
                    showActivityLoading();
                    // Plan mode, round and daily count default to 0 when the plan, or its free
                    // item for the daily id, can't be found, so the feed is still sent.
                    int programMode =0;
                    int programRound = 0;
                    int dailyCount = 0;
                    TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(newFeed.getProgramId());
                    if (trainPlan != null) {
                        programMode = trainPlan.getMode();
                        programRound = trainPlan.getRound();
                        TrainPlan.FreeItem fItem = TrainPlan.getFreeItem(trainPlan, newFeed.getProgramDailyId());
                        if (fItem != null) {
                            dailyCount = fItem.getCount();
                        }
                    }

                    FeedManager.getInstance().sendProgramFeed(getContext(), newFeed, getImageLocals(), programRound, programMode, dailyCount, false, false, false, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                            if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                                doShare();
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                } else if (newFeed.getType() == 2) {
                    showActivityLoading();
                    int videoPlayCount = 0;
                    // The play count falls back to 0 when no watch statistic exists for the video.
                    UserVideoHistoryStatBean uvh = ProgramManager.getInstance().getVideoStat(newFeed.getVideoId());
                    if (uvh != null) {
                        videoPlayCount = uvh.getCount();
                    }
                    FeedManager.getInstance().sendVideoFeed(getContext(), newFeed, getImageLocals(), videoPlayCount, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                            if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                                doShare();
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                } else if (newFeed.getType() == 0) {
                    showActivityLoading();
                    // The timer title is read from the feed and passed to sendCommonFeed as a
                    // separate argument.
                    String timerTitle = newFeed.getTimerTitle();
                    FeedManager.getInstance().sendCommonFeed(getContext(), newFeed, getImageLocals(), timerTitle, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                            if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                                doShare();
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                }


                }
        });


        findViewById(R.id.privateControl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips privacy between the two states reloadUi normalizes to: 1 becomes null
                // (public) and anything else becomes 1 (private), with the label and icon updated
                // to match.
                if (newFeed.getPriv() != null && newFeed.getPriv() == 1) {
                    ((TextView) findViewById(R.id.privateText)).setText("公开");
                    ((TextView) findViewById(R.id.privateDesc)).setText("（该动态所有人可见）");
                    findViewById(R.id.privateIcon).setSelected(true);
                    newFeed.setPriv(null);
                } else {
                    ((TextView) findViewById(R.id.privateText)).setText("私密");
                    ((TextView) findViewById(R.id.privateDesc)).setText("（该动态仅自己可见）");
                    findViewById(R.id.privateIcon).setSelected(false);
                    newFeed.setPriv(1);
                }
            }
        });

        final CheckBox sina = (CheckBox) findViewById(R.id.shareSina);

        sina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking Weibo without a valid token is undone at once and a login is started;
                // on success the box is rechecked on the UI thread, which runs this listener again
                // with the new login state.
                if (isChecked && !IWeiboApi.getInstance().isTokenValid(getContext())) {
                    sina.setChecked(false);
                    IWeiboApi.getInstance().sendLogin(getIContext(), false, new IWeiboApi.LoginListener() {
                        @Override
                        public void onWeiboLoginFinish(boolean success, UserBean user) {
                            if (success) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sina.setChecked(true);
                                    }
                                });
                            }
                        }
                    });
                }
                // The counter is redrawn on every check change, including the automatic uncheck
                // above.
                updateTextCountUI();
            }
        });

    }

    /**
     * The host's back key: a custom-training feed steps back to its title, any other asks before
     * leaving (false).
     */
    boolean handleBackPressed() {
        if (newFeed.getType() == 3) {
            doBackUp();
            return true;
        }
        return false;
    }

    /**
     * Delegates to the host activity's doBackUp; getActivity must be a FeedEditActivity2 or the
     * cast fails.
     */
    private void doBackUp() {
        ((FeedEditActivity2) getActivity()).doBackUp();
    }

    /**
     * The photos on the feed as the send calls take them: each server name as its local media file,
     * with its size.
     */
    private List<ImageLocal> getImageLocals() {
        // The raw position in the image list decides which size entry a photo gets, even when
        // blank or "null" entries are skipped: image "a,,b" with sizes "1X2,3X4" yields a with
        // "1X2" and b with null, since index 2 has no size.
        List<ImageLocal> locals = new ArrayList<ImageLocal>();
        String[] photos = newFeed.getImage() == null ? new String[0] : newFeed.getImage().split(",");
        String[] sizes = newFeed.getImageDesc() == null ? new String[0] : newFeed.getImageDesc().split(",");
        for (int i = 0; i < photos.length; i++) {
            if (photos[i].trim().length() > 0 && !photos[i].equals("null")) {
                ImageLocal local = new ImageLocal(PhotoUtil.getFixedLocalImageName(photos[i]));
                local.setSizeUpload(i < sizes.length ? sizes[i] : null);
                locals.add(local);
            }
        }
        return locals;
    }

    /**
     * Closes through the host's doFinish; like doBackUp it relies on the host being a
     * FeedEditActivity2.
     */
    private void doFinishAcitvity() {
        ((FeedEditActivity2) getActivity()).doFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 answers the POI picker started from the location row; 60600 is forwarded to the
        // Weibo API so its login can finish; other codes only reach the superclass.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled pick leaves the location untouched; with RESULT_OK the intent is
                // assumed to be present.
                String string = data.getStringExtra("poi");
                PoiBean poiBean = JsonUtil.fromJsonString(string, PoiBean.class);
                if (poiBean != null) {
                    // A titled POI whose type description doesn't already contain its title is
                    // stored as city name followed by title; otherwise the POI's own address text
                    // is used.
                    if (poiBean.getTitle() != null && poiBean.getTypeDes() != null && !poiBean.getTypeDes().contains(poiBean.getTitle())) {
                        String feedAddress = poiBean.getCityName().trim();
                        if (!TextUtils.isEmpty(feedAddress)) {
                            feedAddress =poiBean.getCityName();
                        }
                        newFeed.setAddress(feedAddress+poiBean.getTitle());
                    } else {
                        newFeed.setAddress(poiBean.getAddress());
                    }
                    // The region code and coordinates are copied as well, the coordinates cast to
                    // float.
                    newFeed.setAdcode(poiBean.getAdCode());
                    newFeed.setLat((float) poiBean.getLocation().getLat());
                    newFeed.setLon((float) poiBean.getLocation().getLon());
                } else {
                    // A result that parses to no POI clears every location field, which is how the
                    // feed loses its location.
                    newFeed.setAddress(null);
                    newFeed.setAdcode(null);
                    newFeed.setLat(null);
                    newFeed.setLon(null);
                }

                // Redraws the location label and icon from the updated feed.
                reloadUi(model);
            }
        } else if (requestCode == 60600) {
            IWeiboApi.getInstance().handleLoginActivityResult(requestCode, resultCode, data);
        }


    }

    public void onAddPhotoButtonClicked(View view) {
        // Opens the inherited picker dialog; the chosen file comes back through onPickPhotoFinish.
        showPickAvatarDialog(0, true);
    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String photoPath) {
        // Only a successful pick changes the feed; the path is appended to the image lists before
        // updateUi redraws them.
        if (resultCode == Activity.RESULT_OK) {
            feedAddPhoto(photoPath);
            updateUi();


            // The scroll is posted 250 ms later so the scroll view's first child can be laid out
            // with the new photo; scrolling to that child's height brings the bottom into view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
                        }
                    }, 250);
                }
            });
        }
    }

    private void updateUi() {
        // Runs on the UI thread since it is also reached after a photo pick and a delete; it
        // rebuilds the photo strip, the add button and the counter from newFeed's comma-separated
        // fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Blank entries and the literal "null" are dropped from the displayed photo list.
                final String[] photosArray = newFeed.getImage() == null ? null : newFeed.getImage().split(",");
                String[] sizesDesc = newFeed.getImageDesc() == null ? null : newFeed.getImageDesc().split(",");

                List<String> photos = new ArrayList<String>();
                int[][] sizes = null;
                if (photosArray != null) {
                    for (String photo : photosArray) {
                        if (photo != null && !photo.equals("null") && photo.trim().length() > 0) {
                            photos.add(photo);
                        }
                    }
                    // Sizes are parsed only when there are exactly as many size entries as raw
                    // image entries; each is width X height, so "640X480" gives {640, 480}. A
                    // malformed entry throws, the catch discards the partial array and sizes stays
                    // null, so no widths are changed.
                    if (sizesDesc != null && sizesDesc.length == photosArray.length) {
                        try {
                            int[][] sizesCache = new int[sizesDesc.length][2];
                            for (int i = 0; i < sizesDesc.length; i++) {
                                String desc = sizesDesc[i];
                                String[] dimensPixel = desc.split("X");
                                sizesCache[i][0] = Integer.parseInt(dimensPixel[0]);
                                sizesCache[i][1] = Integer.parseInt(dimensPixel[1]);
                            }
                            sizes = sizesCache;
                        } catch (Exception e) {
                        }
                    }
                }

                LinearLayout imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
                for (int i = 0; i < photos.size(); i++) {
                    final String photo = photos.get(i);
                    View item;
                    // Existing child views are reused by index; a new item is inflated only when
                    // the strip has fewer children than photos.
                    if (i < imageContainer.getChildCount()) {
                        item = imageContainer.getChildAt(i);
                    } else {
                        item = LayoutInflater.from(imageContainer.getContext()).inflate(R.layout.group_topic_edit_image, imageContainer);
                    }
                    LazyLoadingImageView imageView = (LazyLoadingImageView) item.findViewById(R.id.editImage);
                    View deleteButton = item.findViewById(R.id.deleteButton);

                    imageView.setImageId(photo, "small");

                    // Each delete button captures its own photo string, removes it from the feed
                    // and redraws the strip.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            feedDeletePhoto(photo);
                            updateUi();
                        }
                    });
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Width is only set when sizes parsed. On a 1080 px wide screen max is 360 and
                    // maxHalf 180: a 400 px photo gets MATCH_PARENT, while a 200 px photo is below
                    // max and gets 360.
                    if (layoutParams != null && sizes != null) {
                        int max = getResources().getDisplayMetrics().widthPixels / 3;
                        int maxHalf = max >> 1;
                        int[] size = sizes[i];
                        layoutParams.width = size[0] >= max ? (size[0] > maxHalf ? ViewGroup.LayoutParams.MATCH_PARENT : size[0]) : max;
                        imageView.setLayoutParams(layoutParams);
                    }

                }
                // Children past the photo count are kept with their image cleared, so the reuse
                // above can pick them up on the next add.
                for (int i = photos.size(); i < imageContainer.getChildCount(); i++) {
                    LazyLoadingImageView imageView = (LazyLoadingImageView) imageContainer.getChildAt(i).findViewById(R.id.editImage);
                    imageView.setImageBitmap(null);
                }
                imageContainer.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);

                updatePhotoAddContainer(photos);

                // With PHOTO_MAX at 1 the add button disappears as soon as one photo is attached.
                findViewById(R.id.photoAddButton).setVisibility(photos.size() >= PHOTO_MAX ? View.GONE : View.VISIBLE);

                updateTextCountUI();
            }
        });

    }

    private void updatePhotoAddContainer(List<String> photos) {
        // Hides children from index photos.size() up to the one before last, so the last child is
        // never hidden here; the container then takes the add button's current visibility.
        FlowLayout photoAddContainer = (FlowLayout) findViewById(R.id.photoAddContainer);
        for (int i = photos.size(); i < photoAddContainer.getChildCount() - 1; i++) {
            photoAddContainer.getChildAt(i).setVisibility(View.GONE);
        }
        photoAddContainer.setVisibility(findViewById(R.id.photoAddButton).getVisibility());
        // forceLayout marks the FlowLayout to be measured again on the next layout pass.
        photoAddContainer.forceLayout();
    }

    /**
     * Appends to the two parallel comma-separated lists: the file's server name to image and its
     * width X height to imageDesc. With image "a" and desc "640X480", adding a 1080 by 720 file
     * gives "a,<name>" and "640X480,1080X720"; an empty list just takes the new entry.
     */
    private void feedAddPhoto(String photoPath) {
        String image = newFeed.getImage();
        if (image == null || image.length() == 0) {
            newFeed.setImage(PhotoUtil.getFixedServerImageName(photoPath));
        } else {
            newFeed.setImage(image + "," + PhotoUtil.getFixedServerImageName(photoPath));
        }

        // Index 0 of the loaded size is written as width and index 1 as height, the order updateUi
        // reads back after splitting on X.
        int[] size = LocalMediaFileUtil.loadBitmapSize(getContext(), photoPath);
        String imageSizeDesc = newFeed.getImageDesc();

        if (imageSizeDesc == null || imageSizeDesc.length() == 0) {
            newFeed.setImageDesc(size[0] + "X" + size[1]);
        } else {
            newFeed.setImageDesc(imageSizeDesc + "," + size[0] + "X" + size[1]);
        }
    }

    /**
     * Only displays the length against MAX, so 12 characters show "12/160"; nothing here stops
     * typing past MAX.
     */
    private void updateTextCountUI() {
        EditText editText = (EditText) findViewById(R.id.editText);
        int count = editText.length();
        ((TextView) findViewById(R.id.textCount)).setText(count + "/" + MAX);
    }

    /**
     * Removal is left to AppUtil.imageDelete, which returns the new image list at 0 and the size
     * list at 1; if either is null both fields are cleared together, keeping the two lists in
     * step.
     */
    private void feedDeletePhoto(String photoPath) {
        String[] newImageAndDesc = AppUtil.imageDelete(getContext(), newFeed.getImage(), newFeed.getImageDesc(), photoPath);
        if (newImageAndDesc[0] == null || newImageAndDesc[1] == null) {
            newFeed.setImage(null);
            newFeed.setImageDesc(null);
        } else {
            newFeed.setImage(newImageAndDesc[0]);
            newFeed.setImageDesc(newImageAndDesc[1]);
        }
        // The add button is shown again right away; the caller's updateUi then recomputes it from
        // the photo count.
        findViewById(R.id.photoAddButton).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first non-blank image entry or null; unlike updateUi it does not skip the
     * literal "null".
     */
    private String getFeedFirstPhoto() {
        if (newFeed.getImage() != null) {
            String[] photosArray = newFeed.getImage().split(",");
            if (photosArray != null) {
                for (String photo : photosArray) {
                    if (photo != null && photo.trim().length() > 0) {
                        return photo;
                    }
                }
            }
        }
        return null;
    }

    private void doShare() {
        // Reached only from a successful send callback. The share object is rebuilt from the feed
        // as sent plus the cached author, and its URL is set from getFixedUrl.
        shouldFinish = true;
        final UserBean user = UserManager.getInstance().getCachedUser(newFeed.getUserId());
        shareObjectBean = AppUtil.getFeedShareObject(newFeed, user);
        shareObjectBean.setUrl(getFixedUrl());

        showActivityLoading();
        // Loading the default photo on a worker thread stores it in ImageManager, so the Weibo
        // branch of doShareImpl can take it from the cache instead of loading it again.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String photo = shareObjectBean.getImage();
                if (photo != null) {
                    bitmap = LocalMediaFileUtil.loadBitmap(getContext(), PhotoUtil.getFixedLocalImageName(photo));
                }
                if (bitmap == null && defaultPhotoUrl != null && defaultPhotoUrl.trim().length() > 0) {
                    if (ImageManager.getInstance().getBitmap(defaultPhotoUrl) == null) {
                        bitmap = PhotoUtil.loadPhoto(getContext(), defaultPhotoUrl);
                        if (bitmap != null) {
                            ImageManager.getInstance().putBitmap(defaultPhotoUrl, bitmap);
                        }
                    }
                }

                // doShareImpl is called from this worker thread with no initial delay.
                doShareImpl(0);
            }
        });
    }

    /**
     * Built from the current user's id rather than the feed's userId, together with the feed's
     * uuid and id.
     */
    private String getFixedUrl() {
        return AppUtil.getDakaLongUrl(ContextManager.getInstance().getCurrentUser().getId(), newFeed.getUuid(), newFeed.getId());
    }

    /**
     * delayTime schedules the shares one after another on the app handler: WeChat moments at
     * delayTime, WeChat 250 ms later, then a 1500 ms tail before loading is hidden and home opens.
     * With both WeChat boxes checked and a start of 0: moments at 0, WeChat at 250, home at 2000;
     * with neither checked, home at 1500.
     */
    private void doShareImpl(long delayTime) {
        CheckBox wechatFeed = (CheckBox) findViewById(R.id.shareWechatFeed);
        CheckBox wechat = (CheckBox) findViewById(R.id.shareWechat);
        CheckBox sina = (CheckBox) findViewById(R.id.shareSina);

        // The Weibo share runs on its own worker thread and is not on the delay chain, so it
        // doesn't push back the later steps. Any exception while preparing it is swallowed and
        // only this share is skipped.
        if (sina.isChecked()) {

            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The image falls back from the local file to the default photo, taken
                        // from ImageManager or loaded and cached; the share goes out with a null
                        // bitmap when both fail.
                        String photo = shareObjectBean.getImage();
                        Bitmap bitmap = null;
                        if (photo != null) {
                            bitmap = LocalMediaFileUtil.loadBitmap(getContext(), PhotoUtil.getFixedLocalImageName(photo));
                        }
                        if (bitmap == null && defaultPhotoUrl != null && defaultPhotoUrl.trim().length() > 0) {
                            bitmap = ImageManager.getInstance().getBitmap(defaultPhotoUrl);
                            if (bitmap == null) {
                                bitmap = PhotoUtil.loadPhoto(getContext(), defaultPhotoUrl);
                                if (bitmap != null) {
                                    ImageManager.getInstance().putBitmap(defaultPhotoUrl, bitmap);
                                }
                            }
                        }

                        // Weibo text prefers the dedicated Sina description and falls back to the
                        // general content when that is empty.
                        String desc = shareObjectBean.getSinaDesc();
                        if (TextUtils.isEmpty(desc)) {
                            desc = shareObjectBean.getContent();
                        }

                        final String descT = desc;
                        final Bitmap bitmapT = bitmap;
                        // The Weibo call is posted to the app handler rather than made from this
                        // worker thread.
                        App.currentApp().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                IWeiboApi.getInstance().shareInApp(getContext(), descT, bitmapT);
                            }
                        });

                    } catch (Exception e) {

                    }
                }
            });


            LogUtil.logEvent(getApplicationContext(), "3_901");
        }
        if (wechatFeed.isChecked()) {

            App.currentApp().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareManager.getInstance().shareWechatFeed(getActivity(), shareObjectBean, null, null);
                }
            }, delayTime);
            delayTime += 250;
            LogUtil.logEvent(getApplicationContext(), "3_903");
        }
        if (wechat.isChecked()) {

            App.currentApp().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The WeChat share uses what JsonUtil.copyBean returns; an image starting with
                    // "ft-info" is cleared on that object before sharing, and a null result is
                    // passed on as it is.
                    ShareObjectBean copy = JsonUtil.copyBean(shareObjectBean, ShareObjectBean.class);
                    if (copy != null && copy.getImage() != null && copy.getImage().startsWith("ft-info")) {
                        copy.setImage(null);
                    }
                    ShareManager.getInstance().shareWechat(getActivity(), copy, null, null);
                }
            }, delayTime);
            delayTime += 250;
        }

        // The 1500 ms tail comes after the last share slot, so home opens at least that long after
        // the last WeChat post is scheduled.
        delayTime += 1500;
        App.currentApp().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Types 3 and 4 open home with the plain call; every other type passes 3.
                if(newFeed.getType()==4 || newFeed.getType()==3)FlowUtil.startHome(getActivity());
                else FlowUtil.startHome(getActivity(), 3);
            }
        }, delayTime);
    }

    private void updateSendBtnUI() {
        EditText editText = (EditText) findViewById(R.id.editText);
        View sendBtn = findViewById(R.id.menuSend);
        // Null checks let this run before the views exist. The button is enabled only for
        // non-blank text, which is also copied to newFeed; clearing the field keeps the feed's
        // previous content until send re-reads it.
        if (editText != null && sendBtn != null) {
            String text = editText.getText().toString().trim();

            sendBtn.setEnabled(!TextUtils.isEmpty(text));
            if(!TextUtils.isEmpty(text)&&editText.getText().toString().trim().length()>0){
                newFeed.setContent(text);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard opens on the text field each time the fragment starts and is hidden again
        // in onStop.
        ViewUtil.showSoftKeyboard(getActivity(), findViewById(R.id.editText));
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewUtil.hideSoftKeyboard(getActivity());
    }
}
