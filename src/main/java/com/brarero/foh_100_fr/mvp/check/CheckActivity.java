/*
 * Compares the card's reported software, FPGA and VOA versions against expected versions the user
 * types. onCreate registers the handler, sends a close FunctionReadMsg and fills the three inputs
 * from saved preferences. The compare button resets both layouts to white, saves the non-empty
 * inputs and requests card info. A GetCardInfoReply with voaFlag 0x76 displays the reported
 * versions and turns both layouts green if all three trimmed values match the inputs, red
 * otherwise. onDestroy unregisters the handler.
 */
package com.brarero.foh_100_fr.mvp.check;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.brarero.foh_100.R;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class CheckActivity extends AppCompatActivity {

    /**
     * Preference keys shared by the load in onCreate and by save, so the last saved inputs
     * reappear on the next visit.
     */
    private static final String SOFTWARE_VERSION_FLAG = "softwareVersion";
    private static final String FPGA_VERSION_FLAG = "fpgaVersion";
    private static final String VOA_VERSION_FLAG = "voaVersion";
    private EditText softWareInputVersionET;
    private EditText fpgaInputVersionET;
    private EditText voaInputVersionET;
    private TextView softWareVersionTV;
    private TextView fpgaVersionTV;
    private TextView voaVersionTV;
    private ConstraintLayout checkInputCL;
    private ConstraintLayout checkCL;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Replies with any other flag are ignored, leaving the white background set by the
                // button.
                if (reply.voaFlag == 0x76) {
                    String softWareVersion = reply.getVersion().trim();
                    String fpgaVersion = reply.getFpgaVersion().trim();
                    String voaVersion = reply.getVoaVersion().trim();
                    String softWareInputVersion = softWareInputVersionET.getText().toString().trim();
                    String fpgaInputVersion = fpgaInputVersionET.getText().toString().trim();
                    String voaInputVersion = voaInputVersionET.getText().toString().trim();
                    softWareVersionTV.setText(softWareVersion);
                    fpgaVersionTV.setText(fpgaVersion);
                    voaVersionTV.setText(voaVersion);
                    // The brace-less nested ifs act as a logical AND; any single mismatch falls
                    // through to red, e.g. matching software and FPGA but VOA "2.0" against input
                    // "2.1" gives red.
                    if (softWareVersion.equals(softWareInputVersion))
                    if (fpgaVersion.equals(fpgaInputVersion))
                    if (voaVersion.equals(voaInputVersion)){
                        setBackground(R.color.colorGreen);
                        // Returning here keeps the red background from overwriting the green.
                        return;
                    }
                    setBackground(R.color.colorRed);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_activity);
        ServiceEngine.getServiceEngine().addHandler(handler);
        // Sends the close function on entering the screen.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        softWareInputVersionET = findViewById(R.id.check_input_software_value);
        fpgaInputVersionET = findViewById(R.id.check_input_fpga_value);
        voaInputVersionET = findViewById(R.id.check_input_voa_value);
        softWareVersionTV = findViewById(R.id.check_software_value);
        fpgaVersionTV = findViewById(R.id.check_fpga_value);
        voaVersionTV = findViewById(R.id.check_voa_value);
        checkInputCL = findViewById(R.id.check_input);
        checkCL = findViewById(R.id.check);
        String softwareVersion = SharedPreferenceUtils.getString(SOFTWARE_VERSION_FLAG);
        String fpgaVersion = SharedPreferenceUtils.getString(FPGA_VERSION_FLAG);
        String voaVersion = SharedPreferenceUtils.getString(VOA_VERSION_FLAG);
        LogcatUtil.d("......" + softwareVersion + " " + fpgaVersion + " " + voaVersion);
        // TextUtils.isEmpty is true for null as well as "", so a missing preference yields an
        // empty field.
        softWareInputVersionET.setText(TextUtils.isEmpty(softwareVersion)?"":softwareVersion);
        fpgaInputVersionET.setText(TextUtils.isEmpty(fpgaVersion)?"":fpgaVersion);
        voaInputVersionET.setText(TextUtils.isEmpty(voaVersion)?"":voaVersion);
        findViewById(R.id.check_compare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous result so the colour stays white until a matching reply
                // arrives.
                setBackground(R.color.colorWhite);
                // Saving before the request stores the inputs even if no reply ever arrives.
                save();
                ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            }
        });
    }

    private void save() {
        String softWareInputVersion = softWareInputVersionET.getText().toString().trim();
        String fpgaInputVersion = fpgaInputVersionET.getText().toString().trim();
        String voaInputVersion = voaInputVersionET.getText().toString().trim();
        LogcatUtil.d("......" + softWareInputVersion + " " + fpgaInputVersion + " " + voaInputVersion);
        // Blank inputs are skipped, so clearing a field does not erase the stored value and the
        // old value returns on the next onCreate.
        if (!TextUtils.isEmpty(softWareInputVersion)) {
            SharedPreferenceUtils.setString(SOFTWARE_VERSION_FLAG,softWareInputVersion);

        }
        if (!TextUtils.isEmpty(fpgaInputVersion)) {
            SharedPreferenceUtils.setString(FPGA_VERSION_FLAG,fpgaInputVersion);
        }
        if (!TextUtils.isEmpty(voaInputVersion)) {
            SharedPreferenceUtils.setString(VOA_VERSION_FLAG,voaInputVersion);
        }
    }

    /**
     * Takes a colour resource id, resolved through ContextCompat, and applies it to both layouts.
     */
    private void setBackground(int color){
        checkCL.setBackgroundColor(ContextCompat.getColor(this,color));
        checkInputCL.setBackgroundColor(ContextCompat.getColor(this,color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and unregisters so replies stop reaching this destroyed activity.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
