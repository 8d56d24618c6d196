package com.brarero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.operation.OtdrOperation;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.testing.DeviceRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInDevice;

/**
 * The OTDR measurement of the OTDR screen: register, start, raw trace, then the event analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class OtdrTest {
    private final DeviceRig rig = new DeviceRig();
    private volatile List<OTDREntry> trace;
    private volatile NewOtdrCalulationResultDataReply result;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void measurementFindsTheFibreEventsOnTheTrace() throws Exception {
        rig.device.fibre.add(new StandInDevice.FibreEvent(1200, 0.3, 0));
        rig.device.fibre.add(new StandInDevice.FibreEvent(3000, 0.5, -45));
        rig.device.fibreLength = 5000;
        rig.start();
        assertTrue(rig.connect());
        final OtdrOperation otdr = new OtdrOperation();
        otdr.setOtdrRegListener(new OtdrOperation.OtdrRegListener() {
            public void onResult() {
                otdr.newStartTest(true);
            }

            public void bluetoothDisconnect() {
            }

            public void timeout() {
            }
        });
        otdr.setNewOtdrOperationListener(new OtdrOperation.NewOtdrOperationListener() {
            public void getOtdrCalulationResultData(List<OTDREntry> entries, NewOtdrCalulationResultDataReply reply) {
                trace = entries;
                result = reply;
            }

            public void bluetoothDisconnect() {
            }

            public void requestTimeOut() {
            }

            public void error(int errorCode, String errorMsg) {
            }
        });
        try {
            // full auto, 1550 nm, 10 km range, 4 s averaging, index 1.4685
            otdr.setOtdrReg(0x16, 0x08, 1, 10, 100, 4, 14685);
            assertTrue(DeviceRig.idleUntil(() -> result != null, 15000));
        } finally {
            otdr.close();
        }

        assertEquals(4, result.Valid_Num);
        assertEquals("SFFE", new String(result.Event_type));
        double[] distances = {0, 1200, 3000, 5000};
        for (int i = 0; i < 4; i++) {
            assertEquals(distances[i], trace.get(result.Event_Array[i]).getX() * 1000, 15);
        }
        assertEquals(1, result.Reflect_Type[2]);
        assertEquals(0.2 * 5 + 0.3 + 0.5, result.Total_Loss[3], 0.01);
        float beforeSplice = trace.get(result.Event_Array[1] - 5).getY();
        float afterSplice = trace.get(result.Event_Array[1] + 5).getY();
        assertEquals(0.3 + 0.2 * 0.1, beforeSplice - afterSplice, 0.02);
    }
}
