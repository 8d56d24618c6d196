/*
 * Shows the card's status (temperature, versions, MAC, IP, PON mode, FPGA temperature, PON ID, VOA
 * version) and lets the user pick how PON IDs and ONU IDs are shown. Values come first from a
 * CardInfo intent extra and then from GetCardInfoReply objects that SystemPersenter passes to
 * showData. Both paths raise a blocking warning dialog when the card temperature is above 80.
 * onCreate must build and start the presenter before anything uses it, and onDestroy detaches it.
 * The two format choices are kept in SharedPreferences under "PonId" and "ONUID" as "String" or
 * "Hex".
 */
package com.brarero.foh_100.mvp.system;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.operation.BrareroOperation;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class SystemActivity extends AppCompatActivity implements SystemContract.View, View.OnClickListener {
    private SystemContract.Persenter persenter;
    private TextView showCardTemperatureTV;
    private TextView showCardVersionTV;
    private TextView showCardMacTV;
    private TextView showCardIPTV;
    private TextView showCardPonTypeTv;
    private TextView showFpgaVersion;
    private TextView showSystemVersion;
    private TextView showPonIdTV;
    private TextView showVoaTV;
    private TextView showFpgaTV;
    private RadioButton item_string;
    private RadioButton item_hex;
    private RadioButton item_sn_string;
    private RadioButton item_sn_hex;
    /**
     * Non-null while a warning dialog is open; the Cancel button clears it, and showProgressDialog
     * uses it to choose between building a new dialog and updating the open one.
     */
    private AlertDialog.Builder builder;
    /**
     * Message view of the open warning dialog, rewritten in place by later readings above 80.
     */
    private TextView textView;
    /**
     * 1 after the String PON ID option is checked, 2 after Hex.
     */
    int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        showCardTemperatureTV = findViewById(R.id.system_show_card_tempreature_tv);
        showCardVersionTV = findViewById(R.id.system_show_version_tv);
        showCardMacTV = findViewById(R.id.system_show_card_mac_tv);
        showCardIPTV = findViewById(R.id.system_show_card_ip_tv);
        showCardPonTypeTv = findViewById(R.id.system_show_card_pon_type_tv);
        showFpgaVersion = findViewById(R.id.system_show_fpga_version_tv);
        showSystemVersion = findViewById(R.id.system_version);
        showSystemVersion.setText("V 3.4.6");
        showSystemVersion.setOnClickListener(this);
        showPonIdTV = findViewById(R.id.system_show_pon_id_version_tv);
        showVoaTV = findViewById(R.id.system_show_voa_version_tv);
        showFpgaTV = findViewById(R.id.system_show_card_fpga_tv);
        item_string = findViewById(R.id.item_string);
        item_hex = findViewById(R.id.item_hex);
        item_sn_string = findViewById(R.id.item_sn_string);
        item_sn_hex = findViewById(R.id.item_sn_hex);


        // The presenter registers itself through setPersenter
        new SystemPersenter(this);

        // start registers the presenter's handler with ServiceEngine; persenter is non-null here
        // only because the constructor above called setPersenter.
        persenter.start();

        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.system));

        // The extra is keyed by the CardInfo class name; when it is absent, the fields keep their
        // layout text until the presenter delivers a reply.
        CardInfo extra = (CardInfo) getIntent().getSerializableExtra(CardInfo.class.getName());
        if (extra != null) {
            showData(extra);
        }

        // Listeners are attached before the saved choice is restored below, so the restoring
        // setChecked fires them too. It rewrites the same preference and pushes the state to
        // BrareroOperation.
        item_string.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the check, not the uncheck, persists the choice and sets BrareroOperation's
                // PON ID state: false for String, true for Hex.
                if (isChecked) {
                    state = 1;
                    SharedPreferenceUtils.setString("PonId", "String");
                    BrareroOperation.getInstance().setPonIdState(false);
                }
            }
        });

        item_hex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state = 2;
                    SharedPreferenceUtils.setString("PonId", "Hex");
                    BrareroOperation.getInstance().setPonIdState(true);
                }
            }
        });

        // Any stored value other than "String", including an empty string or null, selects Hex, so
        // Hex is the default.
        String ponId = SharedPreferenceUtils.getString("PonId");
        if ("String".equals(ponId)) {
            item_string.setChecked(true);
        } else if ("".equals(ponId)) {
            item_hex.setChecked(true);
        } else {
            item_hex.setChecked(true);
        }

        // The ONU ID format is only persisted; unlike the PON ID choice, BrareroOperation is not
        // told.
        item_sn_string.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferenceUtils.setString("ONUID", "String");
                }
            }
        });

        item_sn_hex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferenceUtils.setString("ONUID", "Hex");
                }
            }
        });

        // Same rule as the PON ID choice: anything but "String" checks the Hex option.
        String onuid = SharedPreferenceUtils.getString("ONUID");
        if ("String".equals(onuid)) {
            item_sn_string.setChecked(true);
        } else if ("".equals(onuid)) {
            item_sn_hex.setChecked(true);
        } else {
            item_sn_hex.setChecked(true);
        }

    }

    /**
     * Fills the fields from a CardInfo and warns above 80 degrees. The card temperature string is
     * parsed for the check: "85.5" opens or updates the dialog with 85.5, while "80", a
     * non-numeric string or null (the parse throws and is caught) returns without a warning,
     * because only values strictly above 80 pass.
     */
    private void showData(CardInfo extra) {
        showCardTemperatureTV.setText(extra.getTemperature() + "℃");
        showCardVersionTV.setText(extra.getVersion());
        showCardMacTV.setText(extra.getMac());
        showCardIPTV.setText(extra.getIp());
        showCardPonTypeTv.setText(extra.getPonModeString());
        showFpgaVersion.setText(extra.getFpgaVersion());
        showPonIdTV.setText(extra.getPonId());
        showVoaTV.setText(extra.getVoaVersion());
        // A null or "-1" FPGA temperature leaves that field showing whatever it had before.
        if (extra.getFpgaTemperature() != null && !"-1".equals(extra.getFpgaTemperature())) {
            showFpgaTV.setText(extra.getFpgaTemperature() + "℃");
        }
        double temperatureValue;
        try {
            temperatureValue = Double.parseDouble(extra.getTemperature());
            if (!(temperatureValue > 80)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        showProgressDialog(temperatureValue);
    }

    /**
     * Called from the SystemPersenter constructor; persenter stays null until then.
     */
    @Override
    public void setPersenter(SystemContract.Persenter persenter) {
        this.persenter = persenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the presenter's handler and its queued messages so later replies are not passed
        // to this destroyed activity.
        persenter.detach();
    }

    @Override
    public void showData(GetCardInfoReply getCardInfoReply) {
        showCardTemperatureTV.setText(getCardInfoReply.getCardTemperature() + "℃");
        showCardVersionTV.setText(getCardInfoReply.getVersion());
        showCardMacTV.setText(getCardInfoReply.getMac());
        showCardIPTV.setText(getCardInfoReply.getIP());
        showCardPonTypeTv.setText(getCardInfoReply.getPonMode());
        showFpgaVersion.setText(getCardInfoReply.getFpgaVersion());
        showPonIdTV.setText(getCardInfoReply.getPonId());
        showVoaTV.setText(getCardInfoReply.getVoaVersion());
        if (getCardInfoReply.getFpgaTemperatureValue() != -1) {
            showFpgaTV.setText(getCardInfoReply.getFpgaTemperatureValue() + "℃");
        }
        if (getCardInfoReply.getCardTemperatureValue() > 80) {
            showProgressDialog(getCardInfoReply.getCardTemperatureValue());
        }
    }

    /**
     * Keeps at most one warning open: while builder is non-null, the open dialog's text is
     * replaced with the new value instead of stacking another dialog.
     */
    public void showProgressDialog(double value) {

        if (builder == null) {
            LogcatUtil.d("build为空");
            textView = new TextView(this);
            textView.setText("温度过高，请关闭设备！ 当前温度：" + value);
            textView.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setView(textView);
            // Not cancelable, so only the Cancel button dismisses it; that button resets builder,
            // which lets the next reading above 80 open a new dialog.
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText("温度过高，请关闭设备！ 当前温度：" + value + "℃");
        }
    }

    long[] mHits = new long[COUNTS];
    static final int COUNTS = 5;
    static final long DURATION = 3000;

    @Override
    public void onClick(View v) {

    }
}
