/*
 * Runs a complete firmware upload: it opens the file, has Modem bring the device's bootloader into
 * Ymodem receive mode, and sends a 128-byte header block with the file name and size. It then
 * sends the file in 1024-byte blocks, followed by EOT and an empty block 0 that closes the batch,
 * and reads the device's text output to decide success or failure. Results reach the caller
 * through the YModemUpgradeCallBack, and a timeout while waiting for the device raises
 * IOException.
 */
package com.brarero.upgrade.ymodem;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Used for sending files using the Ymodem protocol with Java
 */
public class YModem {


    private Modem modem;


    private OutputStream outputStream;
    private YModemUpgradeCallBack callBack;

    /**
     * Creates new YModem instance working on inputStream and outputStream
     *
     * @param inputStream    - for receiver <- sender communication
     * @param outputStream   - for receiver -> sender communication
     * @param callBack - callback notified about connection, progress and failures
     */
    public YModem(InputStream inputStream, OutputStream outputStream, YModemUpgradeCallBack callBack) {
        this.outputStream = outputStream;
        this.callBack = callBack;
        this.modem = new Modem(
                inputStream, outputStream, callBack);

    }





    /*
        Sends the file to the device and waits for the upgrade result
     */
    public void send(File file) throws IOException {


        try (DataInputStream fis = new DataInputStream(new FileInputStream(
                file));) {

            Timer localTimer = new Timer(Modem.WAIT_FOR_RECEIVER_TIMEOUT);
            localTimer.start();

            modem.startBootload(localTimer);

            // A 'C' from the receiver selects CRC16 and a NAK selects CRC8; the same CRC object is
            // used for every block of this file.
            CRC crc = modem.waitReceiverRequest(localTimer) ? new CRC16() : new CRC8();


            // The header text is the name, a NUL and the decimal size followed by a space, for
            // example "fw.bin", NUL, "2500 ".
            String fileNameString = file.getName() + '\0' + file.length()
                    + " ";
            // Counts the header plus the data blocks: 2500 bytes gives ceil(2.44) = 3 data blocks
            // plus 1, so 4. The value is only logged and stored in the static Constants.sCountPro.
            int packCount = (int) Math.ceil((file.length() / (1024.0))) + 1;
            Log.i("YModem","fileNameString:"+fileNameString+"packCount:"+packCount);
            Constants.sCountPro = packCount;
            // copyOf pads with zero bytes up to 128 and drops anything beyond, so the header
            // always fills exactly one short block.
            byte[] fileNameBuffer = Arrays.copyOf(fileNameString.getBytes(),
                    128);

            // The length equals the buffer size, so sendBlock adds no CPMEOF, and the block goes
            // out with SOH as block 0.
            modem.sendBlock(0, Arrays.copyOf(fileNameBuffer, 128), 128,
                    crc);

            // After the header is acknowledged, the receiver asks again with 'C' or NAK before
            // data starts. The answer is not used because the CRC was already chosen.
            modem.waitReceiverRequest(localTimer);

            int blockNo = 1;
            byte[] buffer = new byte[1024];

            // The size in whole blocks, rounded down, used only as the 100 percent mark for
            // progress.
            int totalPackCount = (int) (file.length() / (1024L));

            modem.sendDataBlocks(fis, blockNo, crc, buffer,totalPackCount);

            modem.sendEOT();

            sendBatchStop();

            // The result phase gets its own timer, separate from the handshake timer.
            Timer readTimer = new Timer(Modem.WAIT_FOR_RECEIVER_TIMEOUT);
            readTimer.start();

            try {
                // Each chunk is checked for the device's success or failure texts. The success
                // text gets '3' twice, 100 ms apart, before sendFinish; failures are reported with
                // onFail and return normally. Text that matches none of them keeps the loop
                // reading.
                for (; ; ) {
                    String s = modem.readString(readTimer);
                    if(s.contains("Failed to receive the file!")){
                        localTimer.stop();
                        callBack.onFail("upgrade failed, device receive file failed");
                        return;
                    }else if(s.contains("cmpleted!")){
                        localTimer.stop();
                        outputStream.write('3');


                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        outputStream.write('3');
                        callBack.sendFinish();
                        return;

                    }else if(s.contains("image size is higher")){
                        localTimer.stop();
                        callBack.onFail("upgrade failed, image size is higher");
                        return;
                    }else if(s.contains("Verification failed")){
                        localTimer.stop();
                        callBack.onFail("upgrade failed, verification failed");
                        return;
                    }else if(s.contains("Aborted by user")){
                        localTimer.stop();
                        callBack.onFail("upgrade failed, aborted by user");
                        return;
                    }


                }

            } catch (TimeoutException e) {
                callBack.onFail("Timeout waiting for bootload");
                throw new IOException("Timeout waiting for bootload");
            }

        }
    }

    /**
     * Ends the Ymodem batch: after the receiver's next request, it sends block 0 with an all-zero
     * 128-byte payload, which under Ymodem means no further files follow.
     */
    private void sendBatchStop() throws IOException {
        // End of transfer
        Timer localTimer = new Timer(Modem.WAIT_FOR_RECEIVER_TIMEOUT);
        localTimer.start();
        CRC crc = modem.waitReceiverRequest(localTimer) ? new CRC16() : new CRC8();

        byte[] buffer = new byte[128];
        modem.sendBlock(0, buffer, 128, crc);
    }

}
