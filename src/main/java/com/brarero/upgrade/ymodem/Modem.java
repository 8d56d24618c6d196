/*
 * Implements the sender side of a Ymodem upload to a device bootloader over a pair of byte
 * streams, reporting each stage to the YModemUpgradeCallBack. startBootload answers the
 * bootloader's text menu until it asks for a file, and waitReceiverRequest reads the receiver's
 * 'C' or NAK. sendBlock frames one block with a header byte, block number, complement and CRC, and
 * retries until it is acknowledged; sendDataBlocks feeds a stream through sendBlock, and sendEOT
 * closes the file. Every read goes through readByte or readString, which poll available() with 10
 * ms sleeps until a Timer expires and then throw TimeoutException. The handshake methods turn that
 * timeout into onFail plus an IOException, while the send methods count it as a failed attempt.
 */
package com.brarero.upgrade.ymodem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Modem class that handles the ymodem protocol specifics with public communication methods
 */
class Modem {

    //XModem Constants
    protected static final byte SOH = 0x01;
    protected static final byte STX = 0x02;
    protected static final byte EOT = 0x04;
    protected static final byte ACK = 0x06;
    protected static final byte NAK = 0x15;
    protected static final byte CAN = 0x18;
    protected static final byte ST_C = 'C';

    /**
     * SEND_BLOCK_TIMEOUT bounds the wait for the reply to one block attempt,
     * WAIT_FOR_RECEIVER_TIMEOUT is used by YModem for the handshake and result phases, and
     * BLOCK_TIMEOUT bounds each EOT reply.
     */
    protected static final int SEND_BLOCK_TIMEOUT = 10000;
    protected static final int WAIT_FOR_RECEIVER_TIMEOUT = 30000;
    protected static final int REQUEST_TIMEOUT = 3000;
    protected static final int BLOCK_TIMEOUT = 1000;
    /**
     * Number of attempts sendBlock makes for one block before it gives up with an IOException.
     */
    protected static final int MAXERRORS = 20;
    /**
     * Written into the byte right after a short block's data, so the receiver can find where the
     * data ends.
     */
    protected static final byte CPMEOF = 0x1A;

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final byte[] shortBlockBuffer;
    private final byte[] longBlockBuffer;
    private YModemUpgradeCallBack upgradeCallBack;

    /**
     * Creates Modem instance working on inputStream and outputStream
     *
     * @param inputStream    - for receiver <- sender communication
     * @param outputStream   - for receiver -> sender communication
     * @param upgradeCallBack - callback notified about connection, progress and failures
     */
    public Modem(InputStream inputStream, OutputStream outputStream, YModemUpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;

        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.shortBlockBuffer = new byte[128];
        this.longBlockBuffer = new byte[1024];
    }

    /**
     * Triggers the device bootloader by sending '1', answers its menu prompts and waits
     * until it is ready to receive a file over Ymodem.
     *
     * @param localTimer

     * @return true if receiver is connected
     * @throws java.io.IOException
     */
    protected boolean startBootload(Timer localTimer) throws IOException {


        upgradeCallBack.startConnect();

        // The bootloader is entered with '1'. A second '1' follows from a background thread about
        // 100 ms later, so the loop below is already reading while it goes out.
        outputStream.write('1');

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    outputStream.write('1');
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();
        try {
            // Each chunk is matched against the prompts in order: the upgrade menu gets '9', the
            // file prompt gets 'a', and a chunk starting with "C" or announcing Ymodem means the
            // receiver is ready. Other text is ignored, and the loop ends only by returning true
            // or by the timer running out.
            while(true) {
                String s = readString(localTimer);
                if (s.contains("Enter 9 to upgrade")) {
                    outputStream.write('9');
                }else if(s.contains("Waiting for the file to be sent")) {
                    outputStream.write('a');
                }else if(s.indexOf("C")==0) {
                    // localTimer belongs to the caller and is stopped here once the receiver is
                    // ready.
                    localTimer.stop();
                    return true;
                }else if(s.contains("Upgrade the program with Ymodem")){
                    localTimer.stop();
                    return true;
                }
            }

        } catch (TimeoutException e) {
            upgradeCallBack.onFail("Timeout waiting for bootload");
            System.out.println(">>>>>>Timeout waiting for bootload");
            throw new IOException("Timeout waiting for bootload");
        }

    }

    /**
     * Waits for the receiver to request a transfer
     *
     * @param localTimer
     * @return true if the receiver requested CRC mode ('C'), false on NAK
     * @throws java.io.IOException
     */
    protected boolean waitReceiverRequest(Timer localTimer) throws IOException {
        try {
            // Bytes other than NAK and 'C' are skipped, so leftover menu text in the stream does
            // not end the wait early.
            for (; ; ) {
                byte response = readByte(localTimer);

                if (response == NAK) {
                    return false;
                } else if (response == ST_C) {
                    // 'C' asks for CRC mode; YModem then chooses CRC16, and it chooses CRC8 after
                    // a NAK.
                    return true;
                }
            }
        } catch (TimeoutException e) {
            upgradeCallBack.onFail("Timeout waiting for receiver");
            System.out.println(">>>>>>Timeout waiting for receiver");
            throw new IOException("Timeout waiting for receiver");
        }
    }

    /**
     * Send data blocks to the receiver
     *
     * @param fis        - source stream to read from
     * @param blockNo    - block index
     * @param buffer     - buffer to use during read/write
     * @throws java.io.IOException
     */
    protected void sendDataBlocks(DataInputStream fis, int blockNo, CRC crc, byte[] buffer, int totalPackCount) throws IOException {
        upgradeCallBack.startSend();
        int n;
        int count = 0;
        // Each read yields up to buffer.length bytes. n is passed on as the block length, so a
        // short final read gets the CPMEOF marker in sendBlock.
        while ((n = fis.read(buffer)) != -1) {

            // Progress is reported before each block is sent. For example, a 2500-byte file gives
            // totalPackCount 2, so the three blocks report 0, 50 and then 100 for the partial one.
            // A zero total reports 0 instead of dividing by zero.
            int progress = totalPackCount > 0 ? count * 100 / totalPackCount : 0;
            upgradeCallBack.sendProgress(progress);

            sendBlock(blockNo, buffer, n, crc);
            // blockNo keeps growing here, but sendBlock writes only its low 8 bits, so the numbers
            // wrap after 255.
            blockNo++;
            count++;
        }
    }

    protected void sendEOT() throws IOException {

        Timer localTimer = new Timer(BLOCK_TIMEOUT);

        // Send EOT and wait for ACK;

        for (int nak = 0; nak < 10; nak++) {
            sendByte(EOT);

            try {
                byte result = readByte(localTimer.start());

                if (result == ACK) {

                    return;
                } else if (result == CAN) {
                    upgradeCallBack.onFail("Transmission terminated");
                    throw new IOException("Transmission terminated");
                }
            } catch (TimeoutException e) {
                upgradeCallBack.onFail("Waiting for response timed out");
            }
        }

    }

    /**
     * Frames buffer as one Ymodem block: STX for a 1024-byte buffer and SOH otherwise, then the
     * block number and its complement, the whole buffer and its CRC. The frame size follows
     * buffer.length, not length, so the full buffer is always sent.
     */
    protected void sendBlock(int blockNo, byte[] buffer, int length,
                             CRC crc) throws IOException {


        Timer localTimer = new Timer(SEND_BLOCK_TIMEOUT);
        // Set buffer to receivers CPMEOF

        if (length < buffer.length) {
            buffer[length] = CPMEOF;
        }

        int nak = 0;
        do {
            // Each attempt starts the timer, so every retry gets its own SEND_BLOCK_TIMEOUT.
            localTimer.start();

            if (buffer.length == 1024) {
                outputStream.write(STX);
            } else {
                outputStream.write(SOH);
            }

            // write(int) sends only the low 8 bits: block 1 gives 0x01 then 0xFE, and block 256
            // gives 0x00 then 0xFF.
            outputStream.write(blockNo);
            outputStream.write(~blockNo);

            if(buffer.length==1024){
                // A 1024-byte payload goes out as four 256-byte writes rather than one.
                byte[][] bytes = splitBytes(buffer, 256);

                for(int i=0;i<bytes.length;i++){
                    outputStream.write(bytes[i]);
                }
            }else {
                outputStream.write(buffer);
            }

            writeCRC(buffer, crc);

            // All data is sent, let's see if we have a response
            outputStream.flush();

            try {

                boolean sentBlock = false;
                // ACK and 'C' count as success, NAK breaks out to resend, and CAN aborts. Other
                // bytes are ignored until the timer expires.
                for (; ; ) {
                    byte result = readByte(localTimer);
                    if (result == ACK) {

                        sentBlock = true;
                        break;
                    } else if (result == NAK) {
                        sentBlock = false;
                        break;
                    } else if (result == CAN) {
                        upgradeCallBack.onFail("Transmission terminated");
                        throw new IOException("Transmission terminated");
                    } else if (result == ST_C) {
                        sentBlock = true;
                        break;
                    }

                }
                if (sentBlock) {
                    return;
                }
            } catch (TimeoutException e) {
                // Failure below
                upgradeCallBack.onFail("Waiting for response timed out");

            }
        } while (++nak < MAXERRORS);


        upgradeCallBack.onFail("Too many errors caught, abandoning transfer");
        throw new IOException("Too many errors caught, abandoning transfer");
    }

    /**
     * Splits bytes into consecutive chunks of blockSize, with the last one shorter when the length
     * is not a multiple. For example, 1024 bytes at 256 give four chunks, and 300 bytes at 256
     * give chunks of 256 and 44.
     */
    public byte[][] splitBytes(byte[] bytes, int blockSize) {

        double doubleBlockSize = blockSize;

        // Number of parts, rounded up
        int parts = (int) Math.ceil(bytes.length / doubleBlockSize);

        byte[][] result = new byte[parts][];

        // Split bytes
        int start = 0;
        for (int i = 0; i < parts; i++) {

            int end = (int) (start + doubleBlockSize);

            if (end > bytes.length)
                end = bytes.length;

            result[i] = Arrays.copyOfRange(bytes, start, end);
            start += doubleBlockSize;

        }

        return result;
    }

    /**
     * Appends the CRC of the whole buffer, most significant byte first: with a two-byte CRC of
     * 0x1234, 0x12 is written before 0x34.
     */
    private void writeCRC(byte[] buffer, CRC crc) throws IOException {

        // Add a calculated CRC of type and length matching the one
        // in use to the output stream for send
        byte[] temp = new byte[crc.getCRCLength()];

        long value = crc.calcCRC(buffer);
        for (int i = 0; i < crc.getCRCLength(); i++) {
            temp[crc.getCRCLength() - i - 1] = (byte) ((value >> 8 * i) & 0xff);
        }
        outputStream.write(temp);
    }

    /**
     * Flushes at once so single control bytes such as EOT and CAN reach the receiver without
     * waiting for more data.
     */
    protected void sendByte(byte data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }

    /**
     * Pause between polls. An interrupt sends two CANs to the receiver, reports onFail and escapes
     * as an unchecked RuntimeException.
     */
    private void shortSleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            try {
                interruptTransmission();
            } catch (IOException e1) {
                // Ignored: the transmission is aborted below
            }
            upgradeCallBack.onFail("Transmission was interrupted");
            throw new RuntimeException("Transmission was interrupted", e);
        }
    }

    /**
     * Gracefully interrupts the transmission by sending two CAN commands to the receiver.
     *
     * @throws java.io.IOException
     */
    protected void interruptTransmission() throws IOException {
        sendByte(CAN);
        sendByte(CAN);
    }

    /**
     * Polls available() before reading, so read() is only called when data is waiting. The timer
     * is checked only after an empty poll, so a byte that is already waiting is returned even if
     * the time is up.
     */
    private byte readByte(Timer localTimer) throws IOException, TimeoutException {
        for (; ; ) {
            try {
                if (inputStream.available() > 0) {
                    return (byte) inputStream.read();
                }
            } catch (Exception e) {

            }
            if (localTimer.isExpired()) {
                throw new TimeoutException();
            }
            shortSleep();
        }
    }


    /**
     * Returns the text of one read of up to 512 bytes as soon as any data is available, decoded
     * with the platform default charset. A prompt split across two reads therefore arrives in two
     * separate strings, and callers match each chunk on its own.
     */
    public String readString(Timer localTimer) throws IOException, TimeoutException {
        String str = "";
        for (; ; ) {
            try {
                if (inputStream.available() > 0) {
                    byte[] b = new byte[512];
                    int read = inputStream.read(b);
                    if (read > 0) {

                    str = new String(b);
                        return str;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localTimer.isExpired()) {
                throw new TimeoutException();
            }
            shortSleep();
        }
    }




}
