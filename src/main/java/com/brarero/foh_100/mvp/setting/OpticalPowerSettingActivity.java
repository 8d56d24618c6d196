/*
 * Toggle for a stored optical-power preference. On open it sends a system function request, sets
 * the switch and its label from the value kept by SharedPreferenceUtils, and writes every later
 * change straight back.
 */
package com.brarero.foh_100.mvp.setting;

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
        // setChecked runs before the listener is attached, so setting the start state does not
        // trigger a write.
        opticalPowerSwitch.setChecked(SharedPreferenceUtils.getOpticalPower());
        String text = getString(SharedPreferenceUtils.getOpticalPower()?R.string.setting_optical_power_on:R.string.setting_optical_power_off);
        opticalPowerSwitch.setText(text);
        opticalPowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label follows the switch, and the new value is saved at once, without any
                // confirm step.
                opticalPowerSwitch.setText(isChecked?R.string.setting_optical_power_on:R.string.setting_optical_power_off);
                SharedPreferenceUtils.setOpticalPower(isChecked);
            }
        });
    }
}
