/*
 * Shows one subscriber's ONU record, passed in the launching Intent, as selectable fields: ID,
 * LOID, password, SN, MAC and three PPPoE accounts. A QR code encodes the same values as JSON. A
 * free-form number field is restored from the shared DataUtil store when the screen opens and
 * written back to it on destroy. Tapping the item view refreshes the fields, and the
 * measuring-point button opens MeasuringPointActivity with the same record.
 */
package com.brarero.foh_100.mvp.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100_fr.DataUtil;
import com.brarero.foh_100.R;
import com.brarero.foh_100.ZXingUtils;
import com.brarero.sdk.Const;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoidItemActivity extends AppCompatActivity {
    private ImageView imageView;
    private UserInfo userInfo = null;
    private EditText showOnuIdTV;
    private EditText showLoidTV;
    private EditText showPasswordTV;
    private EditText showSNTV;
    private EditText showMacTV;
    private TextView numberTV;
    private EditText numberET;
    private EditText showPPPOEAccount1;
    private EditText showPPPOEAccount2;
    private EditText showPPPOEAccount3;
    private TextView show1310nmTV;
    private TextView show1490nmTV;
    private EditText showOpticalPowerTV;
    private EditText showSOpticalPowerTV;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loid_item_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the extra is absent; setValue then leaves every field and the QR image
            // unset.
            userInfo = intent.getParcelableExtra("userinfo");
        }
        imageView = findViewById(R.id.imageview);
        view = findViewById(R.id.item);
        showOnuIdTV = findViewById(R.id.common_show_onu_id_tv);
        showLoidTV = findViewById(R.id.common_show_loid_tv);
        showPasswordTV = findViewById(R.id.common_show_pass_tv);
        showSNTV = findViewById(R.id.common_show_sn_tv);
        showMacTV = findViewById(R.id.common_show_mac_tv);
        showPPPOEAccount1 = findViewById(R.id.common_show_pppoe_account_tv1);
        showPPPOEAccount2 = findViewById(R.id.common_show_pppoe_account_tv2);
        showPPPOEAccount3 = findViewById(R.id.common_show_pppoe_account_tv3);
        numberTV = findViewById(R.id.common_number);
        numberET = findViewById(R.id.common_number_value);

        // Selectable text lets the user copy identifiers out of the fields.
        showOnuIdTV.setTextIsSelectable(true);
        showLoidTV.setTextIsSelectable(true);
        showPasswordTV.setTextIsSelectable(true);
        showSNTV.setTextIsSelectable(true);
        showMacTV.setTextIsSelectable(true);
        showPPPOEAccount1.setTextIsSelectable(true);
        showPPPOEAccount2.setTextIsSelectable(true);
        showPPPOEAccount3.setTextIsSelectable(true);

        numberTV.setVisibility(View.VISIBLE);
        numberET.setVisibility(View.VISIBLE);

        if (userInfo != null) {
            // Looks up a stored copy keyed by the record's hashCode, so a number typed on an
            // earlier visit reappears; every other field still comes from the Intent copy.
            UserInfo tmp = DataUtil.getInstance().getUserInfo(userInfo.hashCode());
            if (tmp != null) {
                numberET.setText(tmp.number);
            }
        }

        // The listeners below use this value as read in onCreate.
        final UserInfo finalUserInfo = userInfo;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(finalUserInfo);
            }
        });
        setValue(userInfo);
        // The optical powers at this ONU's measuring point.
        findViewById(R.id.loid_measuring_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoidItemActivity.this, MeasuringPointActivity.class).putExtra("userinfo", finalUserInfo));
            }
        });
    }

    /**
     * Fills the text fields from the record and rebuilds the QR code; a null record leaves
     * everything as it is.
     */
    public void setValue(UserInfo finalUserInfo) {
        if (finalUserInfo != null) {
            //有用户信息值
            String onuid = String.valueOf(finalUserInfo.onuId);
            String loid = finalUserInfo.loid;
            String password = finalUserInfo.password;
            String sn = finalUserInfo.sn;
            String mac = finalUserInfo.mac;

            // An empty value is shown as a single space. onuid is the string form of a number, so
            // it is never empty.
            showOnuIdTV.setText(TextUtils.isEmpty(onuid) ? " " : onuid);
            showLoidTV.setText(TextUtils.isEmpty(loid) ? " " : loid);
            showPasswordTV.setText(TextUtils.isEmpty(password) ? " " : password);
            showSNTV.setText(TextUtils.isEmpty(sn) ? " " : sn);
            showMacTV.setText(TextUtils.isEmpty(mac) ? " " : mac);

            String account1;
            String account2;
            String account3;

            if (!Const.secrecy) {
                // pppoeAccounts must have at least three entries, or this indexing throws.
                account1 = finalUserInfo.pppoeAccounts[0];
                account2 = finalUserInfo.pppoeAccounts[1];
                account3 = finalUserInfo.pppoeAccounts[2];
            } else {
                account1 = finalUserInfo.pppoeAccounts[0];
                account2 = finalUserInfo.pppoeAccounts[1];
                account3 = finalUserInfo.pppoeAccounts[2];
            }

            showPPPOEAccount1.setText(TextUtils.isEmpty(account1) ? " " : account1);
            showPPPOEAccount2.setText(TextUtils.isEmpty(account2) ? " " : account2);
            showPPPOEAccount3.setText(TextUtils.isEmpty(account3) ? " " : account3);

            // putOpt skips null values, so a missing field is left out of the QR payload, while
            // its text field shows a space.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("ONU ID", String.valueOf(finalUserInfo.onuId));
                jsonObject.putOpt("LOID", finalUserInfo.loid);
                jsonObject.putOpt("SN", finalUserInfo.sn);
                jsonObject.putOpt("PASSWORD", finalUserInfo.password);
                jsonObject.putOpt("MAC", finalUserInfo.mac);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_1), account1);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_2), account2);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_3), account3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogcatUtil.d("jsonObject" + jsonObject.toString());
            // The QR image is built from the JSON text at a requested size of 100 by 100.
            imageView.setImageBitmap(ZXingUtils.createQRImage(jsonObject.toString(), 100, 100));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfo != null) {
            // Trimmed so surrounding whitespace is not stored with the number.
            String trim = numberET.getText().toString().trim();
            userInfo.number = trim;
        }
        // Stores the record with the edited number so the lookup in onCreate can restore it on the
        // next visit.
        DataUtil.getInstance().addUserInfos(userInfo);
    }
}
