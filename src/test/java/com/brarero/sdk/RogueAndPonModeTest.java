package com.brarero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarero.sdk.operation.BrareroOperation;
import com.brarero.sdk.operation.RogueOperation;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInDevice;

/**
 * Rogue ONU readings and the PON mode switch, both driven by the app's operations.
 */
@RunWith(RobolectricTestRunner.class)
public class RogueAndPonModeTest {
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void installerRogueTestReportsAnOnuSendingOutOfItsSlot() throws Exception {
        StandInDevice.Onu rogue = new StandInDevice.Onu(3, "ROGU00000003");
        rogue.rogueErrors = 480;
        rig.device.onus.add(new StandInDevice.Onu(1, "GOOD00000001"));
        rig.device.onus.add(rogue);
        rig.start();
        assertTrue(rig.connect());
        final List<Integer> rogueResults = new CopyOnWriteArrayList<>();
        RogueOperation.getInstance().setRogueTestCallBack(new RogueOperation.RogueTestCallBack() {
            @Override
            public void onResult(boolean isRogue, int num) {
                if (isRogue) {
                    rogueResults.add(num);
                }
            }
        });
        try {
            // four high readings in a row; the readings come about 2 s apart
            RogueOperation.getInstance().startOnLineTestFr();
            assertTrue(DeviceRig.idleUntil(() -> !rogueResults.isEmpty(), 15000));
            assertEquals(480, (int) rogueResults.get(0));
        } finally {
            RogueOperation.getInstance().close();
        }
    }

    @Test
    public void ponModeSwitchIsConfirmedByTheNextCardInfo() throws Exception {
        rig.start();
        assertTrue(rig.connect());
        final List<Integer> modes = new CopyOnWriteArrayList<>();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));
        BrareroOperation.getInstance().setPonStatus(1, new BrareroOperation.SetPonCallBack() {
            @Override
            public void onResult(int mode) {
                modes.add(mode);
            }

            @Override
            public void timeout() {
                modes.add(-1);
            }
        });
        assertTrue(DeviceRig.idleUntil(() -> modes.contains(1), 8000));
        assertEquals(1, rig.device.ponMode);
    }
}
