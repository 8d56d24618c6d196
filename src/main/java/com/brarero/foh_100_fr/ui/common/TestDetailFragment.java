/*
 * Shows one test result in three ItemTestPowerView widgets, OLT TX power, ONU TX power and ODN
 * loss, whose titles and units are set in onCreateView. updateTestDeatil hides the empty view and
 * takes one of two paths. With no ponId, it shows the first widget from the card's txPower and
 * shows the second only if a 1310 value is given. With a ponId, it shows all three, computes the
 * loss from txPower minus the 1490 value, and sets each widget's threshold from RangeUtil by
 * classicType. It must be called after onCreateView.
 */
package com.brarero.foh_100_fr.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarero.foh_100.R;
import com.brarero.foh_100_fr.util.RangeUtil;
import com.brarero.foh_100_fr.widget.test.ItemTestPowerView;
import com.brarero.sdk.data.CardInfo;

import java.math.BigDecimal;
import java.util.Locale;

public class TestDetailFragment extends Fragment {

    private LinearLayout ll_empty;
    private LinearLayout ll_all_result;
    private ItemTestPowerView itpv_1;
    private ItemTestPowerView itpv_2;
    private ItemTestPowerView itpv_3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_detail, container, false);

        ll_empty = view.findViewById(R.id.ll_empty);
        ll_all_result = view.findViewById(R.id.ll_all_result);
        itpv_1 = view.findViewById(R.id.itpv_1);
        itpv_2 = view.findViewById(R.id.itpv_2);
        itpv_3 = view.findViewById(R.id.itpv_3);


        // The first two widgets get a wavelength subtitle; the loss widget gets none.
        itpv_1.setTitle("OLT TX Power", "1490nm");
        itpv_2.setTitle("ONU TX Power", "1310nm");
        itpv_3.setTitle("ODN Loss", "");


        itpv_1.setUnitStr("dBm");
        itpv_2.setUnitStr("dBm");
        itpv_3.setUnitStr("dB");


        return view;
    }

    public void updateTestDeatil(CardInfo cardInfo, String value1490,String value1310) {
        ll_empty.setVisibility(View.GONE);
        // A null or empty ponId selects the reduced display without thresholds.
        if (cardInfo.ponId == null || "".equals(cardInfo.ponId)) {
            ll_all_result.setVisibility(View.GONE);
            // The 1310 widget shows only for a non-empty value; if parsing fails, the stack trace
            // is printed and the widget stays visible with its earlier value.
            if (value1310 != null && !"".equals(value1310)){
                itpv_2.setVisibility(View.VISIBLE);
                try {
                    itpv_2.setValue(Float.valueOf(value1310));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                itpv_2.setVisibility(View.GONE);
            }
            itpv_3.setVisibility(View.GONE);
            try {
                // A nonzero txPower becomes txPower / 10 − 30, rounded to one decimal, so 25 gives
                // 2.5 − 30 = −27.5; zero is passed through as 0.
                itpv_1.setValue(cardInfo.txPower != 0
                        ? Float.valueOf(String.format(Locale.US, "%.1f", cardInfo.txPower / 10f - 30))
                        : cardInfo.txPower);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            ll_all_result.setVisibility(View.VISIBLE);
            itpv_2.setVisibility(View.VISIBLE);
            try {
                // Both strings are parsed first, so a null or unparseable value throws before any
                // widget is set, and the catch leaves every value and threshold as it was.
                float ONULUEPOWER = Float.valueOf(value1490);
                float OLTPOWER = Float.valueOf(value1310);
                itpv_2.setValue(OLTPOWER);
                // Loss = converted txPower − the 1490 value, rounded to two places; for example,
                // txPower 25 gives −27.5, and with "-30.25" the loss is 2.75. When txPower is
                // zero, the loss widget is hidden.
                if (cardInfo.txPower != 0) {
                    // formatted with a dot decimal separator so it can be parsed back
                    String str = String.format(Locale.US, "%.1f", cardInfo.txPower / 10f - 30);
                    float power = Float.valueOf(str);
                    float ODNLOSSPOWER = Float.valueOf(format2(power - ONULUEPOWER));
                    itpv_3.setValue(ODNLOSSPOWER);
                    itpv_3.setVisibility(View.VISIBLE);

                } else {
                    itpv_3.setVisibility(View.GONE);
                }
                itpv_1.setValue(ONULUEPOWER);
                // Each RangeUtil array must hold at least two values, which become the widget's
                // threshold pair.
                int[] range = RangeUtil.getODNLoss(cardInfo.classicType);
                itpv_3.setLowerThreshold(range[0], range[1]);

                float[] ponvalue = RangeUtil.getTxPower(cardInfo.classicType);
                itpv_1.setLowerThreshold(ponvalue[0], ponvalue[1]);

                float[] onuvalue = RangeUtil.getOnuTxPower(cardInfo.classicType);
                itpv_2.setLowerThreshold(onuvalue[0], onuvalue[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the BigDecimal from the float's exact binary value, rounds it half-up to two places,
     * and prints it as a double, so 1.2345f gives "1.23" and 3f gives "3.0" rather than "3.00".
     */
    public static String format2(float f) {
        BigDecimal bigDecimal = new BigDecimal(f);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bigDecimal.doubleValue());
    }


}
