/*
 * Creates or edits a shipping address made of name, mobile and detail text fields plus province,
 * city and region chosen in a city picker. The address field holds the id and the division names.
 * The text fields are copied into it only at save time, while onActivityResult writes the division
 * names directly. updateSubmitEnabled gates the nav-bar submit button and is rerun after every
 * field edit, every city pick and every restart. Saving adds the address when its id is 0 and
 * updates it otherwise, then finishes on success. A previously saved state is restored from JSON
 * under "KEY_O_ADDRESS".
 */
package com.valnovio.talrizo.module.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.business.division.DivisionManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class ShopAddressEditActivity extends BaseActivityPh {
    /**
     * Tags the city-picker launch so its result is recognised in onActivityResult.
     */
    private int cityRequestCode = 1001;

    /**
     * An id of 0 marks a new address, which makes saveAddress add rather than update.
     */
    ShopAddress address = new ShopAddress();
    /**
     * Character cap for the detail field; updateDetailLeftCount enforces it and shows it in the
     * counter.
     */
    final int maxDetailLength = 50;

    /**
     * Copies the three text fields into the address only here, so those fields on address may lag
     * behind the screen until save.
     */
    private void saveAddress(){
        address.setName( getName() );
        address.setMobile( getMobile() );
        address.setDetail(getDetail());

        // Id 0 calls requestAddAddress, and any other id calls requestUpdateAddress. In both cases
        // loading is dismissed in the callback, and the screen finishes only when the response
        // reports success.
        if (address.getId()==0){
            showDefaultLoading();
            ShopCacheManager.getInstance().requestAddAddress(this, address, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)){
                        finish();
                    }
                }
            });
        }else {
            showDefaultLoading();
            ShopCacheManager.getInstance().requestUpdateAddress(this, address, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)){
                        finish();
                    }
                }
            });
        }
    }

    /**
     * All four checks are ANDed; the division check passes if any one of province, city or region
     * is non-empty. For example, name "Li", a valid phone number, detail "Room 3" and city "X"
     * enable submit, while emptying the detail disables it again.
     */
    private void updateSubmitEnabled(){
        boolean b = true;
        b &= getName().length()>0;
        b &= CommonUtils.isPhoneNum( getMobile() );
        b &= getDetail().length()>0;
        b &= !TextUtils.isEmpty(address.getProvince()) || !TextUtils.isEmpty(address.getCity()) || !TextUtils.isEmpty(address.getRegion()) ;
        getNavBar().getMenuText().setEnabled(b);
    }

    /**
     * Renders the division names held in address, not the text fields, into the address row;
     * reloadUi calls it.
     */
    private void refreshAddressText(){
        TextView addressView = (TextView) findViewById(R.id.address);
        String text = ShopAddress.getAddressDesc(address, true);
        addressView.setText(text );
    }

    public String getDetail() {
       return ((EditText)findViewById(R.id.detail)).getText().toString().trim();
    }

    public String getMobile() {
        return ((EditText)findViewById(R.id.mobile)).getText().toString().trim();
    }

    public String getName() {
        return  ((EditText)findViewById(R.id.name)).getText().toString().trim();
    }


    /**
     * Cuts text longer than 50 characters to the first 50 and clamps the old selection to the new
     * length. For example, a paste that reaches 55 characters with the cursor at 55 leaves 50
     * characters with the cursor at 50. The setText re-enters the watcher, which calls this again
     * with 50 characters and skips the branch. Any exception during truncation is swallowed, and
     * the counter is still updated.
     */
    private void updateDetailLeftCount(final EditText detailText){
        if (detailText.length()>maxDetailLength){
            try {
                int posi1 = detailText.getSelectionStart();
                int posi2 = detailText.getSelectionEnd();
                detailText.setText(detailText.getText().subSequence(0, maxDetailLength));
                detailText.setSelection( Math.min(posi1, detailText.length()),  Math.min(posi2, detailText.length())  );
            }catch (Exception ex){

            }
        }
        TextView detailLeftCount = (TextView) findViewById(R.id.detailLeftCount);
        // Shows used/max, e.g. "12/50".
        detailLeftCount.setText(detailText.length()+"/"+maxDetailLength);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.shop_address_edit);

        // Restores the address, including its id and divisions, from the JSON saved in the bundle;
        // a null result keeps the new empty address.
        ShopAddress savedAddress = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ADDRESS"), ShopAddress.class);
        if (savedAddress!=null){
            address = savedAddress;
        }

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
        // Submit starts disabled. Only a field watcher, a city pick or a restart recomputes it.
        getNavBar().getMenuText().setEnabled(false);

        final EditText nameText = (EditText) findViewById(R.id.name);
        // Text fields are filled only from a restored address; otherwise they start empty.
        // Watchers are attached after setText, so this fill does not trigger them.
        nameText.setText(savedAddress != null ? savedAddress.getName() : null);
        nameText.setSelection(nameText.length());
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText mobileText = (EditText) findViewById(R.id.mobile);
        mobileText.setText( savedAddress != null ? savedAddress.getMobile() : null );
        mobileText.setSelection(mobileText.length());
        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText detailText = (EditText) findViewById(R.id.detail);
        detailText.setText( savedAddress != null ? savedAddress.getDetail() : null );
        detailText.setSelection(detailText.length());
        detailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates and counts first, so the submit check sees the capped detail text.
                updateDetailLeftCount(detailText);
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the initial counter, because the detail setText above ran before its watcher
        // existed.
        updateDetailLeftCount(detailText);

        reloadUiNow();

        findViewById(R.id.addressContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then opens the picker with the current division description
                // and the request code, so the result comes back to onActivityResult.
                ViewUtil.hideSoftKeyboard(getActivity());
                String addressDesc = ShopAddress.getAddressDesc(address, true);
                FlowUtil.startPickCityWithActionSheet(getActivity(), addressDesc, cityRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cityRequestCode){
            if (resultCode==RESULT_OK){
                // The picked code is resolved at three levels: province, city and division.
                String cityCode = data.getStringExtra("cityCode");
                DivisionBean province = DivisionManager.getInstance().getProvinceByCode(cityCode);
                DivisionBean city = DivisionManager.getInstance().getCityByCode(cityCode);
                DivisionBean division = DivisionManager.getInstance().getDivisionByCode(cityCode);

                // For a municipality, the province name also fills the city, and the region comes
                // from the city level or else the division level. Otherwise each level maps
                // straight across, with null wherever a lookup found nothing.
                if(DivisionBean.isMunicipality(province)){
                    address.setProvince(province.getName());
                    address.setCity(province.getName());
                    address.setRegion( city!=null ? city.getName() : division!=null ? division.getName() : null );
                } else{
                    address.setProvince(province!=null ? province.getName() : null);
                    address.setCity( city!=null ?  city.getName() : null );
                    address.setRegion(division!=null ? division.getName() : null);
                }

                // Refreshes the address text and reruns the submit check, since the division
                // condition may now pass.
                reloadUiNow();
                updateSubmitEnabled();
            }
            // City-picker results stop here; only other request codes reach super.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen recomputes submit from the field checks.
        updateSubmitEnabled();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        refreshAddressText();
    }
}
