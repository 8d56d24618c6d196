package com.brarero.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.testing.DeviceRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInDevice;

/**
 * The Bluetooth link and the frame layer under it: connect, loss of the device, and frames the
 * app must drop.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final DeviceRig rig = new DeviceRig();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ApplicationEngine.BrareroCallBack callBack = new ApplicationEngine.BrareroCallBack() {
        public void connectBluetoothSuccess() {
            events.add("connected");
        }

        public void connectBluetoothFail() {
        }

        public void dissConnectBluetooth() {
            events.add("disconnected");
        }

        public void callBackData(String data) {
        }

        public void highTemperature(double temperature) {
        }
    };

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void lostDeviceIsReported() throws Exception {
        rig.start();
        ApplicationEngine.getInstance().addCallBack(callBack);
        assertTrue(rig.connect());
        assertTrue(DeviceRig.idleUntil(() -> events.contains("connected"), 2000));

        rig.device.detach();
        assertTrue(DeviceRig.idleUntil(() -> events.contains("disconnected"), 8000));
        assertFalse(ApplicationEngine.getInstance().isConnectState());
    }

    @Test
    public void framesWithABadCrcOrAnUnknownTypeAreDroppedAndTheLinkGoesOn() throws Exception {
        final List<Object> replies = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        };
        rig.device.ponIdHex = false;
        rig.start();
        assertTrue(rig.connect());
        ServiceEngine.getServiceEngine().addHandler(handler);
        try {
            rig.device.sendRaw(StandInDevice.seal(StandInDevice.frame(0, 0x42, 9)));
            assertTrue(DeviceRig.idleUntil(() -> count(replies, FailReply.class) > 0, 10000));
            assertEquals("消息类型不对", ((FailReply) first(replies, FailReply.class)).msg);

            rig.device.crcErrors = 1;
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            assertTrue(DeviceRig.idleUntil(() -> rig.device.crcErrors == 0, 10000));
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            assertTrue(DeviceRig.idleUntil(() -> count(replies, GetCardInfoReply.class) > 0, 10000));
            DeviceRig.idleUntil(() -> false, 300);
            assertEquals(1, count(replies, GetCardInfoReply.class));
            assertEquals("PON0001", ((GetCardInfoReply) first(replies, GetCardInfoReply.class)).getPonId());
        } finally {
            ServiceEngine.getServiceEngine().removeHandler(handler);
        }
    }

    @Test
    public void userInfoKeepsItsFieldsThroughAParcel() throws Exception {
        UserInfo userInfo = new UserInfo(new JSONObject("{\"onuId\":200,\"llid\":7,\"loid\":\"l1\",\"sn\":\"ABCD0000a1b2\","
                + "\"snPassword\":\"pw\",\"mac\":\"\",\"total\":3,\"loidIndex\":2,\"version\":127,\"pppoeAccounts\":\"a b c\"}"));
        Parcel parcel = Parcel.obtain();
        userInfo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserInfo copy = UserInfo.CREATOR.createFromParcel(parcel);
        assertEquals(200, copy.onuId);
        assertEquals(7, copy.llid);
        assertEquals("l1", copy.loid);
        assertEquals("ABCD0000a1b2", copy.sn);
        assertEquals(2, copy.loidIndex);
        assertArrayEquals(new String[]{"a", "b", "c"}, copy.pppoeAccounts);
        assertEquals(127, copy.version);
    }

    private static int count(List<Object> list, Class<?> type) {
        int n = 0;
        for (Object o : list) {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    private static Object first(List<Object> list, Class<?> type) {
        for (Object o : list) {
            if (type.isInstance(o)) {
                return o;
            }
        }
        return null;
    }
}
