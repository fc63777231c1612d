/*
 * Lets the user edit a training title and pick a repeat count, then hands both back to the caller
 * as the activity result on back. The starting title and count come from the bundle passed to
 * init. The picker offers values 1 to 99, its confirm callback updates the shared repeat field,
 * and reloadUi shows that field in the count label.
 */
package com.valnovio.talrizo.module.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.picker.PickerViewOne;

import java.util.ArrayList;
import java.util.List;

public class StructedEditTitleActivity extends BaseActivityPh {
    EditText titleEdit;
    int repeat;
    TextView repeatCountView;
    PickerViewOne repeatPicker;

    @Override
    protected void init(Bundle savedInstanceState) {

        setContentView(R.layout.structed_edit_title);

        titleEdit = (EditText) findViewById(R.id.editText);
        titleEdit.setText(savedInstanceState.getString("KEY_S_TITLE"));
        titleEdit.setSelection(titleEdit.length());

        // A missing key defaults to one repeat.
        repeat = savedInstanceState.getInt("KEY_I_REPEAT", 1);
        repeatCountView = (TextView) findViewById(R.id.repeatCount);

        repeatPicker = (PickerViewOne) findViewById(R.id.pickerView);
        List<String> list = new ArrayList<String>();
        // Builds the labels "1" to "99", so picker index i holds value i + 1.
        for (int i = 1; i < 100; i++) {
            list.add(String.valueOf(i));
        }

        repeatPicker.setItems(list);
        repeatPicker.setOnConfirmClickedListener(new PickerViewOne.OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(PickerViewOne pickerViewOne) {
                try {
                    // If the selected item cannot be parsed, the empty catch leaves repeat and the
                    // label unchanged.
                    repeat = Integer.parseInt(pickerViewOne.getSelectItem().toString());
                    reloadUiNow();
                } catch (Exception e) {

                }
            }
        });
        // Turns the count into a zero-based index, e.g. repeat 5 selects "5" at index 4.
        repeatPicker.setSelection(repeat - 1);

        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // When dismiss reports true, the press only closes the picker and no result is set yet.
        if (repeatPicker.dismiss()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("title", titleEdit.getText().toString());
        // Sends the raw field, not the clamped value shown in the label.
        intent.putExtra("repeat", repeat);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleEdit = null;
        repeatCountView = null;
        repeatPicker = null;
    }

    public void onRepeatClicked(View v) {
        repeatPicker.show();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Clamps only the display, e.g. a repeat of 0 shows "1".
        repeatCountView.setText("" + Math.max(1, repeat));
    }
}
