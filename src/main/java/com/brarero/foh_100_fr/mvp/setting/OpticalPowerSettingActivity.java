/*
 * Shows one switch for the optical-power setting. It starts from the stored preference and asks
 * the service engine for the system function on creation. On each toggle it relabels itself and
 * saves the new state back to the preference.
 */
package com.brarero.foh_100_fr.mvp.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class OpticalPowerSettingActivity extends AppCompatActivity {

    private Switch opticalPowerSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.system));
        opticalPowerSwitch = findViewById(R.id.setting_optical_power_switch);
        // The checked state is restored before the listener is attached, so loading the stored
        // value neither writes it back nor relabels the switch; the label is set on the next lines
        // instead.
        opticalPowerSwitch.setChecked(SharedPreferenceUtils.getOpticalPower());
        String string = getString(SharedPreferenceUtils.getOpticalPower() ? R.string.setting_optical_power_on : R.string.setting_optical_power_off);
        opticalPowerSwitch.setText(string);
        opticalPowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                opticalPowerSwitch.setText(checked ? R.string.setting_optical_power_on : R.string.setting_optical_power_off);
                SharedPreferenceUtils.setOpticalPower(checked);
            }
        });
    }
}
