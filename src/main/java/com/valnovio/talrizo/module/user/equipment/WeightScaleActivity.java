/*
 * Walks the user through binding a bluetooth weight scale by swapping three fragments in
 * R.id.content. init shows the bound screen if a scale is stored, or else the list of models. The
 * fragments call back through listener interfaces that they find by casting their context to this
 * activity. The bind button opens the search screen. A found device is stored and the bound screen
 * shown, and unbinding clears the stored scale and returns to the list.
 */
package com.valnovio.talrizo.module.user.equipment;

import android.os.Bundle;
import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.data.EquipmentBlueTooth;
import com.talrizo.core.business.user.ScaleBindManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.torvavio.ble.QNBleDevice;

public class WeightScaleActivity extends BaseActivityPh implements WeightScaleChooseFragment.BindListener, WeightScaleFindFragment.OnDeviceBindListener, WeightScaleBindedFragment.UnbindListener {

    /**
     * Fades only when replacing a different fragment type. The first screen and a same-type
     * replace appear without animation.
     */
    private void showBindedFragment() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.content);
        WeightScaleBindedFragment f = WeightScaleBindedFragment.newInstance();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        if (fm != null && !(fm instanceof WeightScaleBindedFragment)) {
            tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        tr.replace(R.id.content, f);
        // Allows a commit after state is saved, e.g. from a late callback. Such a transaction is
        // not restored with the activity.
        tr.commitAllowingStateLoss();
    }

    private void showChooseFragment() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.content);
        WeightScaleChooseFragment f = WeightScaleChooseFragment.newInstance();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        if (fm != null && !(fm instanceof WeightScaleChooseFragment)) {
            tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        tr.replace(R.id.content, f);
        tr.commitAllowingStateLoss();
    }

    private void showFindFragment() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.content);
        WeightScaleFindFragment f = WeightScaleFindFragment.newInstance();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        if (fm != null && !(fm instanceof WeightScaleFindFragment)) {
            tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        tr.replace(R.id.content, f);
        tr.commitAllowingStateLoss();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.equipment_weight_scale);

        EquipmentBlueTooth b = ScaleBindManager.getInstance().getBoundScale();
        if (b!=null) {
            showBindedFragment();
        }
        else {
            showChooseFragment();
        }


    }

    @Override
    protected void reloadUi(ModelNotifier data) {

    }

    @Override
    public void onDeviceBind(QNBleDevice device) {
        // Copies the device's visible fields, then stores the whole device as parcel bytes in
        // qnData.
        EquipmentBlueTooth b = new EquipmentBlueTooth();
        b.setName(device.getDeviceName());
        b.setMac(device.getMac());
        b.setModel(device.getModel());
        b.setRecord(device.getRecord());
        b.setRssi(device.getRssi());

        Parcel p = Parcel.obtain();
        device.writeToParcel(p, 0);
        b.setQnData(p.marshall());

        ScaleBindManager.getInstance().bindScale(getContext(), b);

        // Switches screens right after the bind call, without waiting on any result from it.
        showBindedFragment();
    }

    @Override
    public void onUnbindClicked(EquipmentBlueTooth b) {
        // Passes null instead of a scale, then shows the model list again.
        ScaleBindManager.getInstance().bindScale(getContext(), null);
        showChooseFragment();
    }

    @Override
    public void onBindClicked() {
        showFindFragment();
    }
}
