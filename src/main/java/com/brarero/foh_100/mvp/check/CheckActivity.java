/*
 * Compares three version strings the user expects (software, FPGA and VOA) with those a device
 * card reports, and colors the screen by the result. onCreate registers handler with
 * ServiceEngine, sends a close function message and refills the inputs from SharedPreferences. The
 * compare button resets the background to white, stores the non-empty inputs and sends a
 * GetCardInfoSignal. The GetCardInfoReply then reaches handler, which shows the reported versions
 * and turns both layouts green on a full match or red otherwise. onDestroy drops pending messages
 * and unregisters handler.
 */
package com.brarero.foh_100.mvp.check;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

    private EditText softWareInputVersionET;
    private EditText fpgaInputVersionET;
    private EditText voaInputVersionET;
    private TextView softWareVersionTV;
    private TextView fpgaVersionTV;
    private TextView voaVersionTV;
    private ConstraintLayout checkInputCL;
    private ConstraintLayout checkCL;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * can touch views directly; message objects of any other type are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply obj = (GetCardInfoReply) msg.obj;
                // Replies whose voaFlag is not 118 are ignored, leaving the background white from
                // the button press and the shown versions unchanged.
                if (obj.voaFlag == 118) {
                    String softwareVersion = obj.getVersion().trim();
                    String fpgaVersion = obj.getFpgaVersion().trim();
                    String voaVersion = obj.getVoaVersion().trim();

                    String inputSoftwareVersion = softWareInputVersionET.getText().toString().trim();
                    String inputFpgaVersion = fpgaInputVersionET.getText().toString().trim();
                    String inputVoaVersion = voaInputVersionET.getText().toString().trim();
                    softWareVersionTV.setText(softwareVersion);
                    fpgaVersionTV.setText(fpgaVersion);
                    voaVersionTV.setText(voaVersion);

                    // All three must match exactly after trimming; an input of 1.0 against a
                    // reported 1.0 with a trailing space matches, while 1.0 against 1.00 turns the
                    // screen red.
                    if (softwareVersion.equals(inputSoftwareVersion) &&
                            fpgaVersion.equals(inputFpgaVersion)
                            && voaVersion.equals(inputVoaVersion)) {
                        setBackground(R.color.colorGreen);
                    } else {
                        setBackground(R.color.colorRed);
                    }
                }
            }
        }
    };
    private static final String SOFTWARE_VERSION_FLAG = "softwareVersion";
    private static final String FPGA_VERSION_FLAG = "fpgaVersion";
    private static final String VOA_VERSION_FLAG = "voaVersion";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_activity);
        ServiceEngine.getServiceEngine().addHandler(handler);
        //close
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));

        softWareInputVersionET = findViewById(R.id.check_input_software_value);
        fpgaInputVersionET = findViewById(R.id.check_input_fpga_value);
        voaInputVersionET = findViewById(R.id.check_input_voa_value);

        softWareVersionTV = findViewById(R.id.check_software_value);
        fpgaVersionTV = findViewById(R.id.check_fpga_value);
        voaVersionTV = findViewById(R.id.check_voa_value);

        checkInputCL = findViewById(R.id.check_input);
        checkCL = findViewById(R.id.check);
        // Restores the expected versions saved by the last compare; a missing value is shown as an
        // empty field.
        String softwareVersion = SharedPreferenceUtils.getString(SOFTWARE_VERSION_FLAG);
        String fpga = SharedPreferenceUtils.getString(FPGA_VERSION_FLAG);
        String voa = SharedPreferenceUtils.getString(VOA_VERSION_FLAG);
        LogcatUtil.d("......"+softwareVersion+" "
                +fpga+" "
                +voa);
        softWareInputVersionET.setText(TextUtils.isEmpty(softwareVersion) ? "" : softwareVersion);
        fpgaInputVersionET.setText(TextUtils.isEmpty(fpga) ? "" : fpga);
        voaInputVersionET.setText(TextUtils.isEmpty(voa) ? "" : voa);
        findViewById(R.id.check_compare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // White clears the previous result so the old color is not left showing while the
                // new reply is awaited.
                setBackground(R.color.colorWhite);
                //save
                save();
                ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            }
        });
    }

    /**
     * Each value is stored only when non-empty, so clearing a field keeps the previously saved
     * value and the next launch fills it back in.
     */
    private void save() {
        String softwareVersion = softWareInputVersionET.getText().toString().trim();
        String fpgaVersion = fpgaInputVersionET.getText().toString().trim();
        String voaVersion = voaInputVersionET.getText().toString().trim();
        LogcatUtil.d("......"+softwareVersion+" "
        +fpgaVersion+" "
            +voaVersion);
        if (!TextUtils.isEmpty(softwareVersion)) {
            SharedPreferenceUtils.setString(SOFTWARE_VERSION_FLAG, softwareVersion);
        }
        if (!TextUtils.isEmpty(fpgaVersion)) {
            SharedPreferenceUtils.setString(FPGA_VERSION_FLAG, fpgaVersion);
        }
        if (!TextUtils.isEmpty(voaVersion)) {
            SharedPreferenceUtils.setString(VOA_VERSION_FLAG, voaVersion);
        }

    }

    /**
     * Both layouts get the same color resource, resolved through this activity's context.
     */
    private void setBackground(int colorId) {
        checkCL.setBackgroundColor(ContextCompat.getColor(this, colorId));
        checkInputCL.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any reply still queued for this handler; removeHandler pairs with the addHandler
        // call in onCreate.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }


}
