/*
 * Edits a structured training: a title, a repeat count and an ordered list of movement items, each
 * with a rep count or a duration (or an endless flag) and a break after it. init restores the
 * training, feed and publish flag from the bundle, builds the header and list, and sets an
 * ItemActionListener that opens one of two bottom pickers to change an item's fields in place. The
 * list is shown through ViewAdapter, which keeps its own copy of items; drag reordering changes
 * that copy and is written back into items when the drag ends. Saving serializes items into the
 * training's content and then either starts the square flow, adds a new training or updates the
 * existing one.
 */
package com.valnovio.talrizo.module.movement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.picker.PickerViewOne;
import com.valnovio.talrizo.ui.picker.PickerViewTwo;

import java.util.ArrayList;
import java.util.List;

public class StructedEditActivity extends BaseActivityPh {

    /**
     * Feed the training is attached to, or null; when set, saving first asks for confirmation and
     * the update request carries it.
     */
    FeedBean feed;

    ListView listView;
    EditText titleEditText;
    /**
     * Works on its own copy of items, refilled by reloadUi through setItems.
     */
    ViewAdapter adapter = new ViewAdapter();

    /**
     * Request codes for the title editor, the movement picker and the square info screen;
     * onActivityResult dispatches on these values.
     */
    final int titleRequestCode = 1001;
    final int movementRequestCode = 1002;
    final int squareRequestCode = 1003;

    StructuredTrainingBean training = new StructuredTrainingBean();
    /**
     * Editing copy of the training's items; it is only serialized into the training's content when
     * the user saves.
     */
    List<StructuredTrainingItem> items = new ArrayList();
    /**
     * When true the menu button reads as confirm and saving goes to the square flow instead of the
     * add or update requests.
     */
    boolean publishToSquare = false;

    /**
     * Shows the loop label in the header: a repeat of 1 shows the no-loop text, any other value n
     * shows the loop text with n, e.g. 3 gives "循环3次".
     */
    private void refreshHeader() {
        TextView repeatTextView = (TextView) findViewById(R.id.headerView).findViewById(R.id.repeatCount);
        repeatTextView.setText(training.getRepeat() == 1 ? "不循环" : ("循环" + training.getRepeat() + "次"));

        updateSaveEnabled();
    }

    /**
     * The save button is enabled only when the trimmed title is non-empty and at least one item
     * exists; a title of only spaces keeps it disabled.
     */
    private void updateSaveEnabled() {
        getNavBar().getMenuText().setEnabled(titleEditText.getText().toString().trim().length() > 0 && items.size() > 0);
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
        // Copies items into the adapter, so changes made to items are only shown after this runs
        // again.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        refreshHeader();
    }

    /**
     * Opens the title editor, passing the current title and repeat; its result returns through
     * onActivityResult under the given request code.
     */
    public static final void startStructedEditTitle(ControllerHost hostInterface, int requestCode, String title, int repeat) {
        Intent intent = new Intent(hostInterface.getContext(), StructedEditTitleActivity.class);
        intent.putExtra("KEY_S_TITLE", title);
        intent.putExtra("KEY_I_REPEAT", repeat);
        hostInterface.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The training arrives as a JSON string; when it parses, its item list (if any) becomes
        // the working items, otherwise the empty defaults from the field initializers remain.
        StructuredTrainingBean resultTraining = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_S_STRUCTURED_TRAIN_HINT"), StructuredTrainingBean.class);
        if (resultTraining != null) {
            training = resultTraining;
            if (resultTraining.getContentObj() != null) {
                items = resultTraining.getContentObj();
            }
        }

        feed = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);
        publishToSquare = savedInstanceState.getBoolean("KEY_B_PUBLISH_TO_SQUARE");

        setContentView(R.layout.structed_edit);

        // The menu label depends on publishToSquare, so it has to be read before this line.
        getNavBar().getMenuText().setText(publishToSquare ? "确认" : "保存");

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        titleEditText = (EditText)findViewById(R.id.headerView).findViewById(R.id.titleEditText);
        titleEditText.setText(training.getTitle());
        // Places the cursor after the restored title.
        titleEditText.setSelection(titleEditText.length());
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the save button on every keystroke so clearing the title disables
                // saving at once.
                updateSaveEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reloadUiNow();

        // With no items after the first reload, default trainings are queried and the list is
        // reloaded when the request succeeds.
        if (adapter.getCount() == 0) {
            MovementManager.getInstance().queryDefaultStructuredTrainings(this, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        reloadUiNow();
                    }
                }


            });
        }

        adapter.listener = new ItemActionListener() {
            @Override
            public void onItemContentClicked(final StructuredTrainingItem item) {
                // Nothing happens when the item's movement is not in the cache, because the
                // movement type chooses which picker to show.
                MovementBean cachedMovement = MovementManager.getInstance().getCachedMovement(item.getmId());
                if (cachedMovement==null) {
                    return;
                }
                // Types 2 and 3 are counted movements: the single picker lists 1 to 100 plus an
                // endless entry at index 100.
                if (cachedMovement.getType() == 2 || cachedMovement.getType() == 3){
                    final PickerViewOne pickerView = (PickerViewOne) findViewById(R.id.pickerView);
                    View allPromptContainer = pickerView.findViewById(R.id.allPromptContainer);
                    if (allPromptContainer!=null) {
                        allPromptContainer.setVisibility(View.GONE);
                    }
                    final List<String> counts = new ArrayList<String>();
                    for(int i=1;i<=100;i++){
                        counts.add(String.valueOf(i));
                    }
                    counts.add("力竭");
                    pickerView.setItems(counts);
                    // An endless item preselects the last entry; otherwise the count's text is
                    // looked up, e.g. count 12 selects index 11.
                    if (item.getEndless()==1) {
                        pickerView.setSelection(counts.size()-1);
                    } else {
                        pickerView.setSelection(CommonUtils.findFirstIndex(counts, ""+item.getCount()));
                    }

                    pickerView.show();
                    pickerView.setOnConfirmClickedListener(new PickerViewOne.OnConfirmClickedListener() {
                        @Override
                        public void onConfirmClicked(PickerViewOne picker) {
                            // Index i maps back to count i + 1; choosing the endless entry sets
                            // the flag and stores 15 as the count.
                            int index = picker.getSelectIndex();
                            if (index == counts.size()-1) {
                                item.setEndless(1);
                                item.setCount(15);
                            } else {
                                item.setEndless(0);
                                item.setCount(index + 1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if(cachedMovement.getType() == 1) {
                    final PickerViewTwo pickerView = (PickerViewTwo) findViewById(R.id.pickerViewTwo);

                    View allPromptContainer = pickerView.findViewById(R.id.allPromptContainer);
                    if (allPromptContainer!=null) {
                        allPromptContainer.setVisibility(View.GONE);
                    }

                    final List<String> minutes = new ArrayList<String>();
                    for(int i=0;i<60;i++) {
                        minutes.add(String.valueOf(i)+"分");
                    }
                    minutes.add("力竭");

                    // Rebuilds the seconds column from the current minute selection: it is cleared
                    // when the endless entry is chosen and filled with 0 to 59 seconds otherwise.
                    final Runnable updateItems1Runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (pickerView.getSelectIndex0() == minutes.size()-1) {
                                pickerView.setItems1(null);
                            } else {
                                final List<String> seconds = new ArrayList<String>();
                                for(int i=0;i<60;i++){
                                    seconds.add(String.valueOf(i)+"秒");
                                }
                                pickerView.setItems1(seconds);
                            }
                        }
                    };

                    pickerView.setItems0(minutes);

                    if (item.getEndless()==1) {
                        pickerView.setSelection0(minutes.size() - 1);
                        updateItems1Runnable.run();
                    } else {
                        // Splits the stored seconds into the two columns, e.g. time 90 selects
                        // "1分" and then "30秒"; the seconds column has to be rebuilt by the
                        // runnable before its selection can be set.
                        pickerView.setSelection0(CommonUtils.findFirstIndex(minutes, item.getTime() / 60 + "分"));
                        updateItems1Runnable.run();
                        final long second = item.getTime() % 60;
                        pickerView.setSelection1(CommonUtils.findFirstIndex(pickerView.getItems1(), second + "秒"));
                    }

                    pickerView.setOnSelectChangeListener(new PickerViewTwo.SelectChangeListener() {
                        @Override
                        public void onItems0SelectChange(PickerViewTwo view, int index, CharSequence cs) {
                            updateItems1Runnable.run();
                            // Confirm is disabled only while both columns are at index 0, so a
                            // zero duration can't be picked.
                            view.setConfirmEnable(index!=0 || view.getSelectIndex1()!=0);
                        }

                        @Override
                        public void onItems1SelectChange(PickerViewTwo view, int index, CharSequence cs) {
                            view.setConfirmEnable(index!=0 || view.getSelectIndex0()!=0);
                        }
                    });
                    pickerView.show();
                    pickerView.setOnConfirmClickedListener(new PickerViewTwo.ConfirmListener() {
                        @Override
                        public void onConfirmClicked(PickerViewTwo picker) {
                            // A minute index of 60 is the endless entry and stores 30 as the time;
                            // otherwise the time is minutes * 60 + seconds, e.g. indexes 2 and 15
                            // give 135.
                            if (picker.getSelectIndex0() == minutes.size()-1) {
                                item.setEndless(1);
                                item.setTime(30);
                            } else {
                                item.setEndless(0);
                                item.setTime(picker.getSelectIndex0() * 60 + picker.getSelectIndex1());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onItemBreakAfterClicked(final StructuredTrainingItem item) {
                // The break picker reuses the same two-column view as the time picker, so its
                // items, listeners and confirm state are all reset here.
                final PickerViewTwo pickerView = (PickerViewTwo) findViewById(R.id.pickerViewTwo);

                final View allPromptContainer = pickerView.findViewById(R.id.allPromptContainer);
                final View allButton = allPromptContainer!=null ? allPromptContainer.findViewById(R.id.allButton) : null;

                if (allPromptContainer!=null) {
                    // Shows the apply-to-all toggle, which the item pickers hide; it starts
                    // unselected on each open and each tap flips it.
                    allPromptContainer.setVisibility(View.VISIBLE);
                }

                if (allButton!=null) {
                    allButton.setSelected(false);
                    allButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allButton.setSelected(!allButton.isSelected());
                        }
                    });
                }

                // Only 0 and 1 minute are offered, so the chosen break ranges from 0 to 119
                // seconds.
                final List<String> minutes = new ArrayList<String>();
                for(int i=0;i<2;i++){
                    minutes.add(String.valueOf(i)+"分");
                }
                final List<String> seconds = new ArrayList<String>();
                for(int i=0;i<60;i++){
                    seconds.add(String.valueOf(i)+"秒");
                }

                // Splits the stored break for preselection, e.g. 75 seconds selects "1分" and
                // "15秒".
                long minute = item.getBreakAfter()/60;
                long second = item.getBreakAfter()%60;
                pickerView.setItems0(minutes);
                pickerView.setItems1(seconds);
                pickerView.setSelection0(CommonUtils.findFirstIndex(minutes, minute+"分"));
                pickerView.setSelection1(CommonUtils.findFirstIndex(seconds, second+"秒"));
                pickerView.show();
                // Clears any listener left by the time picker so its confirm-enable rules don't
                // apply here, then enables confirm so a zero break is allowed.
                pickerView.setOnSelectChangeListener(null);
                pickerView.setConfirmEnable(true);
                pickerView.setOnConfirmClickedListener(new PickerViewTwo.ConfirmListener() {
                    @Override
                    public void onConfirmClicked(PickerViewTwo picker) {
                        int breakAterTime = picker.getSelectIndex0()*60 + picker.getSelectIndex1();

                        // With the toggle selected the same break is written to every item,
                        // otherwise only to the item that was tapped.
                        final boolean selectedAll = allButton!=null && allButton.isSelected();
                        if (selectedAll) {
                            for(StructuredTrainingItem item : items) {
                                item.setBreakAfter(breakAterTime);
                            }
                        } else {
                            item.setBreakAfter(breakAterTime);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onItemLongClicked(final StructuredTrainingItem item) {
                ViewUtil.showContextMenu(getContext(), new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 duplicates the item right after itself; entry 1 removes it.
                        if (which==0) {
                            try {
                                // The search matches by identity; e.g. copying B in [A, B, C]
                                // gives idx 2 and the list [A, B, B', C]. If no match is found idx
                                // stays at size and the copy is appended.
                                int idx = items.size();
                                for(int i=0;i<items.size();i++) {
                                    if (items.get(i) == item) {
                                        idx = i+1;
                                        break;
                                    }
                                }
                                // A copy made through JSON, so editing the new item later does not
                                // change the original.
                                StructuredTrainingItem x = JsonUtil.copyBean(item, StructuredTrainingItem.class);
                                items.add(idx, x);
                                reloadUiNow();
                            } catch (Exception e) {

                            }
                        } else if (which==1) {
                            items.remove(item);
                            reloadUiNow();
                        }
                    }
                });
            }

            @Override
            public void onDragSortFinished() {
                // Takes the adapter's order after a drag, since drag swaps only change the
                // adapter's copy.
                items.clear();
                items.addAll(adapter.adapterItems);
            }
        };

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save steps are wrapped in a runnable so they can run either at once or from
                // the confirmation dialog when a feed is set.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.logEvent("click_st_custom_edit_save");

                        training.setTitle(titleEditText.getText().toString().trim());
                        // Saving stores the items as JSON in the training's content, so the
                        // request sends the current order and values.
                        training.setContent(JsonUtil.toJsonString(items));

                        if (publishToSquare) {
                            FlowUtil.startSquareFillInfo(getHostInterface(), feed, training, squareRequestCode);
                        } else if (training.getId()==0 || training.getUserId() != ContextManager.getInstance().getCurrentUser().getId()) {
                            StructedEditActivity.this.showDefaultLoading();
                            MovementManager.getInstance().requestAddStructuredTraining(getContext(), training, training.getId() != 0 ? training.getId() : null, false, new ActionTask.ResultCallback<IdResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean resp) {
                                    StructedEditActivity.this.dismissLoading();
                                    if (ResponseBean.isSuccess(resp)) {
                                        // On success the preview opens, RESULT_OK is set and the
                                        // editor closes; on failure the editor stays open with the
                                        // error shown.
                                        FlowUtil.startStructedPlanPreview(getHostInterface(), training);
                                        setResult(Activity.RESULT_OK);
                                        StructedEditActivity.this.finish();
                                    } else {
                                        StructedEditActivity.this.showNetworkError(resp);
                                    }
                                }
                            });
                        } else {
                            StructedEditActivity.this.showDefaultLoading();
                            MovementManager.getInstance().requestUpdateStructuredTraining(getContext(), training, feed, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                                    StructedEditActivity.this.dismissLoading();
                                    if (ResponseBean.isSuccess(resp)) {
                                        try {
                                            // After an update the preview opens only when the
                                            // activity returned by getActivityByDeep(1) isn't
                                            // already one of the two preview screens; any
                                            // exception from that check skips opening the preview
                                            // and the editor still finishes.
                                            if (!(AppManager.getInstance().getActivityByDeep(1) instanceof StructedPlanPreviewActivity) && !(AppManager.getInstance().getActivityByDeep(1) instanceof StructedPreviewActivity)) {
                                                FlowUtil.startStructedPlanPreview(getHostInterface(), training);
                                            }
                                        } catch(Exception e) {

                                        }
                                        setResult(Activity.RESULT_OK);
                                        StructedEditActivity.this.finish();
                                    } else {
                                        StructedEditActivity.this.showNetworkError(resp);
                                    }
                                }
                            });
                        }
                    }
                };

                if (feed != null) {
                    com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "当前的训练将影响到所有使用该训练的用户, 是否继续修改", "是", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runnable.run();
                        }
                    }, null);
                } else {
                    runnable.run();
                }
            }
        });

        // At startup the break picker's apply-to-all toggle is marked selected; opening the break
        // picker later resets it to unselected.
        PickerViewTwo pickerView = (PickerViewTwo)findViewById(R.id.pickerViewTwo);
        View allPromptContainer = pickerView.findViewById(R.id.allPromptContainer);
        View allButton = allPromptContainer!=null ? allPromptContainer.findViewById(R.id.allButton) : null;
        if (allButton!=null) {
            allButton.setSelected(true);
        }
    }

    /**
     * Field initializers run after super(parent, id) returns, so each lookup is made against the
     * inflated item layout.
     */
    static class ItemViewHolder extends AdapterViewHolder {

        LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView subTitleView = (TextView) findViewById(R.id.subTitle);
        TextView countView = (TextView) findViewById(R.id.count);
        View dragView = findViewById(R.id.dragView);

        TextView timeView = (TextView) findViewById(R.id.time);

        View contentView = findViewById(R.id.content);
        View timeContainer = findViewById(R.id.timeContainer);

        public ItemViewHolder(ViewGroup parent, int id) {
            super(parent, id);
        }
    }

    /**
     * Callbacks from list rows back to the activity: tapping the content edits count or time,
     * tapping the break edits the rest period, a long press opens the copy/delete menu, and the
     * end of a drag syncs the order.
     */
    interface ItemActionListener {
        void onItemContentClicked(StructuredTrainingItem item);

        void onItemBreakAfterClicked(StructuredTrainingItem item);

        void onItemLongClicked(StructuredTrainingItem item);

        void onDragSortFinished();
    }

    class ViewAdapter extends ViewHolderAdapter<ItemViewHolder> {

        ItemActionListener listener;

        ViewAdapter() {
            setUseDecor(true);
        }

        /**
         * Called when a drag finishes; the listener copies adapterItems back into the activity's
         * items.
         */
        @Override
        public void onDragSortEnd() {
            if (listener!=null) {
                listener.onDragSortFinished();
            }
        }

        List<StructuredTrainingItem> adapterItems = new ArrayList<>();
        @Override
        public int getCount() {
            return adapterItems.size();
        }

        /**
         * Each move swaps two neighbouring entries in adapterItems only, so items keeps the old
         * order until onDragSortEnd.
         */
        @Override
        public void onDragSortChange(int fromIndex, int toIndex) {
            CommonUtils.swap(adapterItems, fromIndex, toIndex);
            notifyDataSetChanged();
        }

        /**
         * Copies the given list rather than keeping it, and a null list leaves the adapter empty.
         */
        public void setItems(List<StructuredTrainingItem> items) {
            adapterItems.clear();
            if (items!=null) {
                adapterItems.addAll(items);
            }
        }

        @Override
        public StructuredTrainingItem getItem(int position) {
            return adapterItems.get(position);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Listeners are bound again on each bind so they capture the item now at this
            // position.
            final StructuredTrainingItem item = getItem(position);

            MovementBean movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
            if (movementBean!=null) {
                holder.imageView.setImageMedium(movementBean.getPhoto());
                holder.titleView.setText(movementBean.getTitle());
                holder.subTitleView.setText(movementBean.getInstrument());

                // The endless flag wins over the type; type 2 or 3 shows the count, e.g. "x12",
                // type 1 formats the seconds as milliseconds, and any other type leaves the text
                // empty.
                if (item.getEndless()==1) {
                    holder.countView.setText("力竭");
                } else if (movementBean.getType() == 2 || movementBean.getType() == 3){
                    holder.countView.setText("x"+item.getCount());
                } else if(movementBean.getType() == 1){
                    holder.countView.setText(TimeUtils.timeDuration3(item.getTime()*1000));
                } else {
                    holder.countView.setText(null);
                }
            } else {
                holder.imageView.setImageMedium(null);
                holder.titleView.setText(null);
                holder.subTitleView.setText(null);
                holder.countView.setText(null);
            }
            // Adds the underline flag to the existing paint flags instead of replacing them.
            holder.timeView.setPaintFlags(holder.timeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.timeView.setText(TimeUtils.timeDuration3(item.getBreakAfter()*1000));

            // touching the drag handle starts reordering the row
            holder.dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Only the down event starts the drag; returning true takes all events
                        // from the handle so the row's click and long-click don't fire.
                        listView.startDragSort();
                    }
                    return true;
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onItemContentClicked(item);
                    }
                }
            });
            holder.timeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onItemBreakAfterClicked(item);
                    }
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener!=null) {
                        listener.onItemLongClicked(item);
                    }
                    // Returning true consumes the long press so a normal click doesn't follow it.
                    return true;
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(parent, R.layout.structed_edit_item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == titleRequestCode) {
            if (resultCode == RESULT_OK) {
                // Title and repeat come from the result extras; a missing repeat falls back to 1,
                // which shows as no loop.
                training.setTitle(data.getStringExtra("title"));
                training.setRepeat(data.getIntExtra("repeat", 1));
                reloadUiNow();
            }
        } else if (requestCode == movementRequestCode) {
            if (resultCode == RESULT_OK) {
                // Each returned movement id is appended as a new item with default values; a list
                // that fails to parse adds nothing.
                List<Long> ids = JsonUtil.fromJsonStringToList(data.getStringExtra("movement"), Long.class);
                if (ids!=null) {
                    for(Long id : ids) {
                        StructuredTrainingItem item = new StructuredTrainingItem();
                        item.setmId(id);
                        items.add(item);
                    }
                    reloadUiNow();
                }
            }
        } else if (requestCode == squareRequestCode) {
            // When the square info screen succeeds, the editor also reports RESULT_OK and closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the view references so the rows' callbacks can't reach them after destruction.
        listView = null;
        titleEditText = null;
    }

    @Override
    public void onBackPressed() {
        final PickerViewOne pickerView = (PickerViewOne) findViewById(R.id.pickerView);
        final PickerViewTwo pickerViewTwo = (PickerViewTwo) findViewById(R.id.pickerViewTwo);
        // Back first closes whichever picker is open; because of the ||, the second picker's
        // dismiss runs only when the first returns false. With no picker open, a dialog asks
        // before leaving.
        if (pickerView.dismiss() || pickerViewTwo.dismiss()) {
        } else {
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "放弃并退出编辑？", "确认", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventLogger.logEvent("click_st_custom_edit_cancel");
                    // Calls the superclass back handling directly, skipping this override, so the
                    // dialog doesn't open again.
                    StructedEditActivity.super.onBackPressed();
                }
            }, null);
        }
    }

    public void onAddTrainClicked(View view) {
        // Passes the current item count to the movement picker; the picked ids arrive under
        // movementRequestCode.
        FlowUtil.startPickMovements(getHostInterface(), items.size(), movementRequestCode);
    }

    public void onRepeatClicked(View view) {
        final PickerViewOne pickerView = (PickerViewOne) findViewById(R.id.pickerView);

        View allPromptContainer = pickerView.findViewById(R.id.allPromptContainer);
        if (allPromptContainer!=null) {
            allPromptContainer.setVisibility(View.GONE);
        }

        final List<String> repeats = new ArrayList<String>();
        // Repeat options are 1 to 99, so index i maps to repeat i + 1, e.g. index 2 stores 3.
        for(int i=1;i<=99;i++){
            repeats.add(String.valueOf(i));
        }
        pickerView.setItems(repeats);
        pickerView.setSelection(CommonUtils.findFirstIndex(repeats, ""+training.getRepeat()));
        pickerView.show();
        pickerView.setOnConfirmClickedListener(new PickerViewOne.OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(PickerViewOne picker) {
                training.setRepeat(picker.getSelectIndex() + 1);
                // Only the header is refreshed, since the repeat doesn't change any row.
                refreshHeader();
            }
        });
    }

    @Override
    public void onTitleClicked(View view) {
        // Opens the title editor with the current title and repeat; the result comes back under
        // titleRequestCode.
        startStructedEditTitle(getHostInterface(), titleRequestCode, training.getTitle(), training.getRepeat());
    }

}
