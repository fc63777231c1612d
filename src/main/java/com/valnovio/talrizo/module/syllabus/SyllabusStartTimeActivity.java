/*
 * Lets the user pick a start day within the next seven days before joining a template. Two pickers
 * show the date and the weekday and are scrolled together by one touch layer. Next passes the
 * chosen day's start time to the join flow. A join notification closes the screen.
 */
package com.valnovio.talrizo.module.syllabus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.picker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class SyllabusStartTimeActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    /**
     * Holds seven day start times, from today to six days ahead, in the same order as both
     * pickers' items.
     */
    List<Long> dayStartTimes = new ArrayList<>();
    int templateId;

    long getSelectedStartTime() {
        PickerView pickerView0 = (PickerView) findViewById(R.id.pickerView0);
        // An index outside the list falls back to the current time rather than a day start.
        long time = pickerView0.getSelectIndex() >= 0 && pickerView0.getSelectIndex() < dayStartTimes.size() ? dayStartTimes.get(pickerView0.getSelectIndex()) : System.currentTimeMillis();
        return time;
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    @Override
    protected void init(Bundle bundle) {
        // A missing id reads as -1 and closes the screen before the layout is set.
        templateId = bundle.getInt("KEY_I_TEMPLATE_ID", -1);
        if (templateId == -1) {
            finish();
            return;
        }

        setContentView(R.layout.syllabus_start_time);
        final PickerView pickerView0 = (PickerView) findViewById(R.id.pickerView0);
        final PickerView pickerView1 = (PickerView) findViewById(R.id.pickerView1);
        long nowStartTime = TimeUtils.getDayStartTime(System.currentTimeMillis());
        for (int i = 0; i < 7; i++) {
            dayStartTimes.add(TimeUtils.timeAddDays(nowStartTime, i));
        }
        List<String> pickerItems0 = new ArrayList<>();
        for (Long t : dayStartTimes) {
            // Today shows as the word "today", and other days show as month and day.
            pickerItems0.add(TimeUtils.isToday(t) ? "今天" : TimeUtils.format("M月d日", t).toString());
        }
        List<String> pickerItems1 = new ArrayList<>();
        for (Long t : dayStartTimes) {
            pickerItems1.add("星期" + TimeUtils.formatDayInWeek(t));
        }
        pickerView0.setItems(pickerItems0);
        pickerView1.setItems(pickerItems1);
        // Forward touches to both pickers so they scroll together
        findViewById(R.id.eventDispatcher).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fixing x at 10 keeps the vertical movement while placing the touch where both
                // pickers accept it. Returning true consumes the event.
                event.setLocation(10, event.getY());
                pickerView0.onTouchEvent(event);
                pickerView1.onTouchEvent(event);
                return true;
            }
        });

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_JOIN");
        TrainManager.getInstance().removeNewRecommendSyllabus(getContext(), templateId);
        SyllabusManager.getInstance().removeNewTemplateId(getContext(), templateId);
    }

    /**
     * The chosen day start time is passed on together with the template id.
     */
    public void onNextClicked(View view) {
        FlowUtil.startSyllabusJoin(getHostInterface(), templateId, getSelectedStartTime());
    }

    @Override
    public void onNotification(String name, Object data) {
        if ("NOTIFICATION_SYLLABUS_JOIN".equals(name)) {
            finish();
        }
    }
}
