/*
 * Displays a card's temperature, version, MAC, IP, PON mode, FPGA and VOA details. It fills them
 * first from a CardInfo passed in the intent, then from card-info replies that the presenter
 * forwards to showData. A temperature above Const.TEMPERATURE raises a warning dialog. Two radio
 * pairs choose whether PON IDs and ONU IDs are shown as String or Hex; each choice is stored in
 * shared preferences, and the PON ID choice is also pushed to BrareroOperation.
 */
package com.brarero.foh_100_fr.mvp.system;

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
import com.brarero.foh_100_fr.Const;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.operation.BrareroOperation;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class SystemActivity extends AppCompatActivity implements SystemContract.View,View.OnClickListener {

    private TextView showCardTemperatureTV, showCardVersionTV, showCardMacTV, showCardIPTV,
    showCardPonTypeTv, showFpgaVersion,showSystemVersion,showPonIdTV,showVoaTV,showFpgaTV;

    private TextView textView;
    private SystemContract.Persenter persenter;
    private AlertDialog.Builder  builder;
    private RadioButton item_string;
    private RadioButton item_hex;
    private RadioButton item_sn_string;
    private RadioButton item_sn_hex;
    /**
     * Set the first time the over-temperature dialog is built and never cleared here, so the
     * dialog appears at most once per activity instance, even after it is cancelled.
     */
    boolean isTooHot = false;
    /**
     * Set to 1 when the String PON ID button is checked and to 2 for Hex.
     */
    int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_activity1);
        // Shows the action-bar up arrow, whose android.R.id.home item finishes the activity in
        // onOptionsItemSelected.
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

        // the presenter registers itself through setPersenter
        new SystemPersenter(this);
        // Registers the presenter's handler with the service engine before the system function
        // request below, so replies that arrive afterwards are received.
        persenter.start();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.system));
        // When a CardInfo extra is present, it fills the labels at once instead of waiting for the
        // first reply.
        CardInfo cardInfo = (CardInfo) getIntent().getSerializableExtra(CardInfo.class.getName());
        if (cardInfo != null) {
            showData(cardInfo);
        }
        // The listeners are attached before the stored choice is restored below. Restoring a check
        // therefore fires them and rewrites the preference, and for PON ID also BrareroOperation's
        // state, each time the screen opens.
        item_string.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    state = 1;
                    SharedPreferenceUtils.setString("PonId", "String");
                    BrareroOperation.getInstance().setPonIdState(false);
                }
            }
        });

        item_hex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    state = 2;
                    SharedPreferenceUtils.setString("PonId","Hex");
                    BrareroOperation.getInstance().setPonIdState(true);
                }
            }
        });
        // Only the stored value "String" checks the string button; any other value, including an
        // empty one, checks Hex.
        String s = SharedPreferenceUtils.getString("PonId");
        if("String".equals(s)){
            item_string.setChecked(true);
        }else if("".equals(s)){
            item_hex.setChecked(true);
        }else {
            item_hex.setChecked(true);
        }

        item_sn_string.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    SharedPreferenceUtils.setString("ONUID","String");
                }
            }
        });
        item_sn_hex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    SharedPreferenceUtils.setString("ONUID","Hex");
                }
            }
        });
        // Uses the same rule as the PON ID choice: anything but "String" checks the Hex button,
        // whose listener then stores "Hex".
        String s1 = SharedPreferenceUtils.getString("ONUID");
        if("String".equals(s1)){
            item_sn_string.setChecked(true);
        }else if("".equals(s1)){
            item_sn_hex.setChecked(true);
        }else {
            item_sn_hex.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showData(CardInfo cardInfo) {
        showCardTemperatureTV.setText(cardInfo.getTemperature() + "℃");
        showCardVersionTV.setText(cardInfo.getVersion());
        showCardMacTV.setText(cardInfo.getMac());
        showCardIPTV.setText(cardInfo.getIp());
        showCardPonTypeTv.setText(cardInfo.getPonModeString());
        showFpgaVersion.setText(cardInfo.getFpgaVersion());
        showPonIdTV.setText(cardInfo.getPonId());
        showVoaTV.setText(cardInfo.getVoaVersion());
        // A null or "-1" FPGA temperature leaves that label untouched.
        if (cardInfo.getFpgaTemperature() != null&&!"-1".equals(cardInfo.getFpgaTemperature())) {
            showFpgaTV.setText(cardInfo.getFpgaTemperature() + "℃");
        }
        double cardTemperatureValue;
        // The temperature text is parsed for the limit check. A value that does not parse, or is
        // not above the limit, returns without a dialog; NaN also returns, because the negated
        // comparison is true for it.
        try {
            cardTemperatureValue = Double.parseDouble(cardInfo.getTemperature());
            if (!(cardTemperatureValue > Const.TEMPERATURE)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        showProgressDialog(cardTemperatureValue);
    }

    @Override
    public void setPersenter(SystemContract.Persenter persenter) {
        this.persenter = persenter;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching removes the presenter's handler from the service engine, so replies stop
        // calling showData on this destroyed view.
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
        // A value of -1 leaves the FPGA label unchanged.
        if (getCardInfoReply.getFpgaTemperatureValue() != -1) {
            showFpgaTV.setText(getCardInfoReply.getFpgaTemperatureValue() + "℃");
        }
        if (getCardInfoReply.getCardTemperatureValue() > Const.TEMPERATURE) {
            showProgressDialog(getCardInfoReply.getCardTemperatureValue());
        }
    }

    public void showProgressDialog(double temperature) {
        // A null builder means no dialog is open; while one is open, later calls only refresh its
        // text with the new temperature.
        if (builder == null) {
            if(isTooHot){
                return;
            }
            isTooHot = true;
            LogcatUtil.d("build为空");
            textView = new TextView(this);
            textView.setText(getResources().getString(R.string.tip_to_heat)+temperature );
            textView.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tips));
            builder.setView(textView);
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing builder lets a later call reach the isTooHot check, which then
                    // returns without showing a new dialog.
                    builder = null;
                }
            });
            builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText(getResources().getString(R.string.tip_to_heat)+temperature + "℃");
        }
    }




    static final int COUNTS = 5;
    long[] mHits = new long[COUNTS];
    static final long DURATION = 3000;
    @Override
    public void onClick(View view) {
    }
}
