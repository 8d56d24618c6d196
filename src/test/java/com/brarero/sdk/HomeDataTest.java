package com.brarero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarero.testing.DeviceRig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import standin.StandInDevice;

/**
 * The home screens' data: card info, ONU list with optical powers and unconfigured ONUs, as the
 * JSON ApplicationEngine hands to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    private final DeviceRig rig = new DeviceRig();
    private volatile JSONObject data;
    private final ApplicationEngine.BrareroCallBack callBack = new ApplicationEngine.BrareroCallBack() {
        public void connectBluetoothSuccess() {
        }

        public void connectBluetoothFail() {
        }

        public void dissConnectBluetooth() {
        }

        public void callBackData(String json) {
            try {
                data = new JSONObject(json);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        public void highTemperature(double temperature) {
        }
    };
    private StandInDevice.Onu first, second;

    @Before
    public void setUp() {
        first = new StandInDevice.Onu(1, "ABCD0000A1B2");
        first.loid = "loid-one";
        first.snPassword = "pw1";
        first.pppoe = new String[]{"user1@isp", "", "user3@isp"};
        first.onuRx = -18.4;
        first.oltRx = -21.7;
        second = new StandInDevice.Onu(2, "WXYZ12345678");
        second.loid = "loid-two";
        StandInDevice.Onu unconfigured = new StandInDevice.Onu(7, "QRST00000007");
        unconfigured.registered = false;
        unconfigured.loid = "new-loid";
        rig.device.onus.add(first);
        rig.device.onus.add(second);
        rig.device.onus.add(unconfigured);
        rig.device.temperature = 41.25;
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private JSONObject await(Predicate<JSONObject> condition) {
        assertTrue("no matching data", DeviceRig.idleUntil(() -> data != null && condition.test(data), 20000));
        return data;
    }

    private static boolean powered(JSONArray on, int count) {
        if (on.length() != count) {
            return false;
        }
        for (int i = 0; i < on.length(); i++) {
            if (on.optJSONObject(i).optString("onurxpwr").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject bySn(JSONArray array, String sn) {
        for (int i = 0; i < array.length(); i++) {
            if (sn.equals(array.optJSONObject(i).optString("sn"))) {
                return array.optJSONObject(i);
            }
        }
        throw new AssertionError(sn + " missing from " + array);
    }

    @Test
    public void homeDataHasCardOnusWithPowersAndUnconfiguredOnus() throws Exception {
        rig.start();
        assertTrue(rig.connect());
        ApplicationEngine.getInstance().addCallBack(callBack);
        ApplicationEngine.getInstance().startGetDataG();
        JSONObject json = await(d -> powered(d.optJSONArray("on"), 2) && d.optJSONArray("uncfg").length() == 1);

        JSONObject card = json.getJSONObject("cardInfo");
        assertEquals("V3.4.6_2003151", card.getString("version"));
        assertEquals("41.25", card.getString("temperature"));
        assertEquals(0, card.getInt("ponMode"));
        assertEquals("PON0001", card.getString("ponId"));
        assertEquals("150", card.getString("voaVersion"));

        JSONArray on = json.getJSONArray("on");
        JSONObject one = bySn(on, "ABCD0000a1b2");
        assertEquals(1, one.getInt("onuId"));
        assertEquals("loid-one", one.getString("loid"));
        assertEquals("pw1", one.getString("snPassword"));
        assertEquals("user1@isp user3@isp ", one.getString("pppoeAccounts"));
        assertEquals("-18.40", one.getString("onurxpwr"));
        assertEquals("-21.70", one.getString("oltrxpwr"));
        assertEquals(127, one.getInt("version"));
        JSONObject two = bySn(on, "WXYZ12345678");
        assertEquals("loid-two", two.getString("loid"));
        assertEquals(66, two.getInt("version"));

        JSONObject unconfigured = json.getJSONArray("uncfg").getJSONObject(0);
        assertEquals("QRST00000007", unconfigured.getString("sn"));
        assertEquals("new-loid", unconfigured.getString("loid"));
        assertTrue(unconfigured.getInt("count") >= 1);
        assertEquals(0, json.getJSONArray("off").length());
    }

    @Test
    public void installerDataStillComesWithAVersionWithoutDate() throws Exception {
        rig.device.version = "V3.4.6.1";
        rig.start();
        assertTrue(rig.connect());
        ApplicationEngine.getInstance().addCallBack(callBack);
        ApplicationEngine.getInstance().startGetDataFr();
        JSONObject json = await(d -> d.optJSONArray("on").length() == 2);
        assertEquals("V3.4.6.1", json.getJSONObject("cardInfo").getString("version"));
    }
}
