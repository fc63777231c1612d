/*
 * Collects the shipping details when goods are sent back for a shop service. The service arrives
 * as JSON in the bundle, and the screen closes if it cannot be read. The user picks a courier from
 * a fixed list and enters a tracking number. For an exchange the user also confirms a return
 * address, which is prefilled from the default address (fetched when it is not cached) and whose
 * city can be changed through a city picker that answers in onActivityResult. Every edit re-runs
 * updateCommitButton, and onCommitClicked sends everything through requestSentback and closes the
 * screen on success.
 */
package com.valnovio.talrizo.module.shop.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.shop.response.ShopAddressListResponseBean;
import com.talrizo.core.business.division.DivisionManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * 寄回商品的物流信息填写
 */
public class ShopServiceSentbackLogisticsActivity extends BaseActivityPh {
    /**
     * Service being handled; its refund or exchange type decides which fields are shown and
     * required.
     */
    ShopService service;

    String logisticsCompany;
    /**
     * Address for the exchange. It stays null until a default address exists or a city is picked.
     */
    ShopAddress address;

    /**
     * Matches the pick-city result in onActivityResult with the request started in
     * onAddressClicked.
     */
    private final int cityPickRequestCode = 11;

    @Override
    protected void init(final Bundle savedInstanceState) {

        service = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_SHOP_SERVICE"), ShopService.class);
        if (service == null) {
            finish();
            return;
        }

        // Can be null when the addresses have not been loaded yet; the query further down covers
        // that case.
        address = ShopCacheManager.getInstance().getDefaultAddress();

        setContentView(R.layout.service_sentback_logistics);

        // Only an exchange needs a return address, so a refund hides that whole section.
        findViewById(R.id.exchangeAddressContainer).setVisibility(ShopService.isExchange(service) ? View.VISIBLE : View.GONE);

        EditText trackNo = (EditText) findViewById(R.id.trackNo);
        EditText addressDetail = (EditText) findViewById(R.id.addressDetail);
        EditText userName = (EditText) findViewById(R.id.userName);
        EditText mobile = (EditText) findViewById(R.id.mobile);
        // One watcher is shared by all four fields, so an edit to any of them re-validates the
        // commit button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        trackNo.addTextChangedListener(textWatcher);
        addressDetail.addTextChangedListener(textWatcher);
        userName.addTextChangedListener(textWatcher);
        mobile.addTextChangedListener(textWatcher);

        fillExchangeAddress();

        reloadUiNow();

        if (address == null) {
            // Fetches the address list when there is no cached default, then reads the default
            // again on the main thread and refills the fields. On failure address stays null, and
            // an exchange cannot be committed until a city is picked.
            ShopCacheManager.getInstance().queryAllAddress(this, new ActionTask.ResultCallback<ShopAddressListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, final ShopAddressListResponseBean response) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ResponseBean.isSuccess(response)) {
                                address = ShopCacheManager.getInstance().getDefaultAddress();
                                fillExchangeAddress();
                            }
                        }
                    });

                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == cityPickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // One city code is resolved at the province, city and division levels.
                String code = data.getStringExtra("cityCode");
                DivisionBean province = DivisionManager.getInstance().getProvinceByCode(code);
                DivisionBean city = DivisionManager.getInstance().getCityByCode(code);
                DivisionBean division = DivisionManager.getInstance().getDivisionByCode(code);

                if (address == null) {
                    // Picking a city creates an address when none exists, which satisfies the
                    // address check in updateCommitButton.
                    address = new ShopAddress();
                }
                // For a municipality the province name also serves as the city, and the region
                // comes from the city level, falling back to the division.
                if (DivisionBean.isMunicipality(province)) {
                    address.setProvince(province.getName());
                    address.setCity(province.getName());
                    address.setRegion(city != null ? city.getName() : (division != null ? division.getName() : null));
                } else {
                    address.setProvince(province != null ? province.getName() : null);
                    address.setCity(city != null ? city.getName() : null);
                    address.setRegion(division != null ? division.getName() : null);
                }
                // Redraws the city description and re-checks the commit button.
                reloadUiNow();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getTrackNo() {
        EditText returnTrackNoView = (EditText) findViewById(R.id.trackNo);
        return returnTrackNoView.getText().toString().trim();
    }

    private String getAddressDetail() {
        EditText addressDetail = (EditText) findViewById(R.id.addressDetail);
        return addressDetail.getText().toString().trim();
    }

    private String getMobile() {
        EditText mobile = (EditText) findViewById(R.id.mobile);
        return mobile.getText().toString().trim();
    }

    private String getUserName() {
        EditText userName = (EditText) findViewById(R.id.userName);
        return userName.getText().toString().trim();
    }

    /**
     * Runs only for an exchange. A null address clears the four fields.
     */
    private void fillExchangeAddress() {
        if (ShopService.isExchange(service)) {

            EditText addressCity = (EditText) findViewById(R.id.addressCity);
            EditText addressDetail = (EditText) findViewById(R.id.addressDetail);
            EditText userName = (EditText) findViewById(R.id.userName);
            EditText mobile = (EditText) findViewById(R.id.mobile);

            addressCity.setText(ShopAddress.getAddressDesc(address, true));
            addressDetail.setText(address != null ? address.getDetail() : null);
            userName.setText(address != null ? address.getName() : null);
            mobile.setText(address != null ? address.getMobile() : null);
        }
    }

    private void updateCommitButton() {
        boolean valid = true;
        // A refund needs only a courier and a tracking number. Any other service also needs a
        // name, a mobile number and an address object; the detail text is not checked.
        if (ShopService.isRefund(service)) {
            if (this.logisticsCompany == null || this.logisticsCompany.trim().length() <= 0 || this.getTrackNo().length() <= 0) {
                valid = false;
            }
        } else {
            if (this.logisticsCompany == null || this.logisticsCompany.trim().length() <= 0
                    || this.getTrackNo().length() <= 0
                    || this.getUserName().length() <= 0
                    || this.getMobile().length() <= 0
                    || address == null) {
                valid = false;
            }
        }
        findViewById(R.id.commitButtom).setEnabled(valid);
    }

    public void onAddressClicked(View v) {
        // Passes the current address description as the picker's starting value; the result
        // returns through cityPickRequestCode.
        FlowUtil.startPickCityWithActionSheet(getActivity(), ShopAddress.getAddressDesc(address, true), cityPickRequestCode);
    }

    public void onCommitClicked(View v) {
        // Name, mobile and detail are sent as trimmed text even when empty, while address parts
        // become null when there is no address.
        showDefaultLoading();
        // a refund may be committed without any address
        ShopCacheManager.getInstance().requestSentback(getContext(), service.getSerialId(), logisticsCompany, getTrackNo(),
                getUserName(), getMobile(), address != null ? address.getProvince() : null, address != null ? address.getCity() : null,
                address != null ? address.getRegion() : null, getAddressDetail(), new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse actionResponse, ResponseBean response) {

                        dismissLoading();
                        // Success closes the screen; failure shows the error and keeps what was
                        // entered.
                        if (ResponseBean.isSuccess(response)) {
                            finish();
                        } else {
                            showNetworkError(response);
                        }
                    }
                });
    }

    public void onLogisticsClicked(View v) {
        final String[] logisticsNames = new String[]{"顺丰速运", "申通快递", "圆通速递", "中通快递", "百世快递", "韵达快递", "天天快递", "中国邮政", "EMS", "宅急送","德邦","全峰快递","其他"};
        ViewUtil.showContextMenu(this, logisticsNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores indexes outside the list, then redraws so the chosen name shows and the
                // commit button is re-checked.
                if (which >= 0 && which < logisticsNames.length) {
                    logisticsCompany = logisticsNames[which];
                    reloadUiNow();
                }
            }
        });
    }


    @Override
    protected void reloadUi(ModelNotifier e) {
        TextView logisticsTextView = (TextView) findViewById(R.id.logisticsTextView);
        logisticsTextView.setText(logisticsCompany);

        EditText addressCity = (EditText) findViewById(R.id.addressCity);

        addressCity.setText(ShopAddress.getAddressDesc(address, true));

        updateCommitButton();
    }
}
