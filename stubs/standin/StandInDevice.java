// Stand-in for the PON/OTDR tester the app drives over Bluetooth SPP (the real device can't be
// had here). It is the device's side of the link in plain Java over a stream pair: it parses each
// request frame of the app (checked with the app's own CrcUtil) and answers with frames computed
// from the request and its own state, laid out as the app's reply classes read them. The state
// (card data, PON mode, ONUs on the fibre, fibre events, upgrade support...) is set by whoever
// attaches it, the start or a test; nothing is canned per request. In upgrade mode it plays the
// bootloader: a text menu, then a YModem receiver that checks every block.
package standin;

import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.util.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInDevice {

    /** An ONU on the fibre. Unregistered ones show up in the unconfigured list only. */
    public static class Onu {
        public int onuId;
        public int llid;
        public byte[] sn;
        public String snPassword = "";
        public String loid = "";
        public String loidPassword = "";
        public byte[] mac;
        public String[] pppoe = {"", "", ""};
        public boolean registered = true;
        /** dBm: received and sent by the ONU, sent and received by the OLT side (the tester). */
        public double onuRx = -18.0, onuTx = 2.0, oltTx = 4.0, oltRx = -20.0;
        /** Bit errors per rogue reading this ONU causes by sending out of its time slot. */
        public int rogueErrors;
        /** Registration attempts seen while unconfigured. */
        public int attempts;

        /** sn: four vendor letters and eight hex digits, e.g. "ABCD0000A1B2". */
        public Onu(int onuId, String sn) {
            this.onuId = onuId;
            this.llid = onuId;
            this.sn = new byte[8];
            System.arraycopy(sn.getBytes(), 0, this.sn, 0, 4);
            for (int i = 0; i < 4; i++) {
                this.sn[4 + i] = (byte) Integer.parseInt(sn.substring(4 + 2 * i, 6 + 2 * i), 16);
            }
            this.mac = new byte[]{0x00, 0x1E, 0x2A, 0x10, 0x00, (byte) onuId};
        }
    }

    /** A splice, connector or bend on the fibre. reflectance 0 means non-reflective. */
    public static class FibreEvent {
        public final double distance, loss, reflectance;

        public FibreEvent(double distanceMetres, double lossDb, double reflectanceDb) {
            distance = distanceMetres;
            loss = lossDb;
            reflectance = reflectanceDb;
        }
    }

    // ---- state ----
    public volatile String version = "V3.4.6_2003151";
    public volatile String fpgaVersion = "F2.1.0";
    public volatile String voaVersion = "150";
    public volatile byte[] mac = {0x00, 0x0A, 0x35, 0x01, 0x02, 0x03};
    public volatile byte[] ip = {(byte) 192, (byte) 168, 1, 100};
    public volatile double temperature = 36.5, fpgaTemperature = 45.2;
    /** 0 GPON, 1 EPON. */
    public volatile int ponMode = 0;
    /** The device answers every PON mode switch with a failure and keeps its mode. */
    public volatile boolean refusePonMode;
    /** PON mode switch requests received. */
    public volatile int ponModeRequests;
    /** PON ID: up to 7 characters; sent as the 10-byte review record in hex mode. */
    public volatile String ponId = "PON0001";
    /** Hex mode (the review record) until the app sets the format: the app's own default. */
    public volatile boolean ponIdHex = true;
    public volatile int oltType = 1, classicType = 2, txPower = 45;
    public volatile boolean oltTxEnabled = true;
    /** dBm the tester receives itself, reported for ONU id 0. */
    public volatile double rxPower = -15.5;
    public final List<Onu> onus = new CopyOnWriteArrayList<>();
    public final List<FibreEvent> fibre = new CopyOnWriteArrayList<>();
    public volatile double fibreLength = 5000;
    /** Distances (m) of reflection ghosts, which the event analysis reports as type 'G'. */
    public final List<Double> ghosts = new CopyOnWriteArrayList<>();
    /** A connector at the far end reflects; a break does not. */
    public volatile boolean fibreEndReflective = true;
    /** Devices without it ignore the download request. */
    public volatile boolean bluetoothUpgrade = true;
    public volatile boolean usbPowered = true;
    public volatile int flashSize = 256 * 1024;
    /** The last image received by YModem, null before. */
    public volatile byte[] firmware;
    /** The next n replies leave with a broken CRC (line noise). */
    public volatile int crcErrors;
    /** Read by DeviceRig: the device does not accept the RFCOMM connection. */
    public volatile boolean refuseConnect;

    // ---- link ----
    private static final double C = 299792458;
    private static final int FRAMES = 0, MENU = 1, CONFIRM = 2, WAIT_FILE = 3;
    private final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<>();
    private final List<long[]> dueTimes = new ArrayList<>();
    private final List<byte[]> dueFrames = new ArrayList<>();
    private volatile boolean running;
    private InputStream in;
    private OutputStream out;
    private Thread reader, worker;
    private final byte[] request = new byte[300];
    private int requestLength;
    private int mode = FRAMES;
    private byte[] otdrRegister = {0x16, 0x08, 0x01, 10, 100, 10, 0x39, 0x5D, 0};
    private boolean measured;
    /** Set by the classic OTDR requests, which the app reads at 400 MHz and index 1.4685. */
    private boolean classic;

    /** Starts serving the app: requests come from fromApp, replies go to toApp. */
    public synchronized void attach(InputStream fromApp, OutputStream toApp) {
        in = fromApp;
        out = toApp;
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "StandIn reader");
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                workLoop();
            }
        }, "StandIn device");
        reader.setDaemon(true);
        worker.setDaemon(true);
        reader.start();
        worker.start();
    }

    /** Stops serving and closes both streams, as a device switched off. */
    public void detach() {
        running = false;
        if (reader != null) {
            reader.interrupt();
            worker.interrupt();
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** Puts raw bytes on the line, as noise or a frame the device firmware would not send. */
    public void sendRaw(byte[] bytes) {
        schedule(0, bytes);
    }

    private void readLoop() {
        byte[] buffer = new byte[2048];
        while (running) {
            try {
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                for (int i = 0; i < n; i++) {
                    received.add(buffer[i] & 0xff);
                }
            } catch (InterruptedIOException e) {
                break;
            } catch (IOException e) {
                // a pipe whose last writer thread ended: wait for the next writer
                pause(5);
            }
        }
    }

    private void workLoop() {
        try {
            while (running) {
                int b = next(20);
                if (b < 0) {
                    continue;
                }
                if (mode == FRAMES) {
                    frameByte((byte) b);
                } else {
                    bootKey((char) b);
                }
            }
        } catch (InterruptedException | IOException e) {
            running = false;
        }
    }

    /** The next byte from the app, or -1 after timeoutMs; sends the frames that fall due. */
    private int next(long timeoutMs) throws InterruptedException, IOException {
        Integer b = received.poll(timeoutMs, TimeUnit.MILLISECONDS);
        synchronized (dueFrames) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < dueFrames.size(); ) {
                if (dueTimes.get(i)[0] <= now) {
                    out.write(dueFrames.remove(i));
                    dueTimes.remove(i);
                } else {
                    i++;
                }
            }
        }
        out.flush();
        return b == null ? -1 : b;
    }

    private void schedule(long delayMs, byte[] bytes) {
        synchronized (dueFrames) {
            dueTimes.add(new long[]{System.currentTimeMillis() + delayMs});
            dueFrames.add(bytes);
        }
    }

    private void send(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- frames ----

    private void frameByte(byte b) throws IOException {
        if (requestLength == 0 && b != 0x30 || requestLength == 1 && b != 0x01) {
            requestLength = 0;
            if (b == 0x30) {
                request[requestLength++] = b;
            }
            return;
        }
        request[requestLength++] = b;
        if (requestLength < 9) {
            return;
        }
        int length = request[8] & 0xff;
        if (length < 9 || length + 2 > request.length) {
            requestLength = 0;
        } else if (requestLength == length + 2) {
            requestLength = 0;
            int crc = CrcUtil.CRC16_Table(request, length);
            if (request[length] == (byte) (crc >> 8) && request[length + 1] == (byte) crc) {
                try {
                    handle(request[2], request[3] & 0xff, Arrays.copyOfRange(request, 4, 8),
                            Arrays.copyOfRange(request, 9, length));
                } catch (RuntimeException e) {
                    // a malformed request is ignored
                }
            }
        }
    }

    /** A frame of the given length field, header filled in; body from [9]. */
    public static byte[] frame(int op, int type, int length) {
        byte[] f = new byte[length + 2];
        f[0] = 0x30;
        f[1] = 0x01;
        f[2] = (byte) op;
        f[3] = (byte) type;
        if (type > 0x17) {
            f[7] = (byte) (length >> 8);
        }
        f[8] = (byte) length;
        return f;
    }

    /** Writes the CRC into the frame's last two bytes. */
    public static byte[] seal(byte[] f) {
        int crc = CrcUtil.CRC16_Table(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    private void reply(byte[] f) throws IOException {
        send(noisy(f));
    }

    /** Seals the frame, with a broken CRC while crcErrors is set. */
    private byte[] noisy(byte[] f) {
        seal(f);
        if (crcErrors > 0) {
            crcErrors--;
            f[f.length - 1] ^= 0x5A;
        }
        return f;
    }

    private void handle(int op, int type, byte[] r, byte[] data) throws IOException {
        switch (type) {
            case 0x09:
                reply(cardInfo(op));
                break;
            case 0x00:
                loidList(op);
                break;
            case 0x16:
                uncfgList(op);
                break;
            case 0x02:
                rssiList(op);
                break;
            case 0x0B:
                // the current reading at once, the final one once the measurement has settled
                byte[] reading = optical(op, r[0] & 0xff, 0);
                if (reading != null) {
                    reply(reading);
                    schedule(50, noisy(optical(op, r[0] & 0xff, 0xFF)));
                }
                break;
            case 0x0F:
                reply(rogue(op, r[0]));
                break;
            case 0x05:
                ponModeRequests++;
                boolean valid = !refusePonMode && (data[0] == 0 || data[0] == 1);
                if (valid) {
                    ponMode = data[0];
                }
                reply(result(op, 0x06, valid));
                break;
            case 0x07:
                oltTxEnabled = data[0] != 0;
                reply(result(op, 0x08, true));
                break;
            case 0xFE:
                if (op == 1) {
                    ponIdHex = r[0] == 0x16;
                }
                break;
            case 0x12:
                reply(result(op, 0x13, true));
                break;
            case 0x14:
                reply(result(op, 0x15, true));
                break;
            case 0xF2:
                otdrRegister = data;
                reply(frame(op, 0xF3, 9));
                break;
            case 0xA4:
                classic = false;
                newOtdr(op, r[0]);
                break;
            case 0xF4:
                reply(frame(op, 0xF5, 9));
                measured = false;
                break;
            case 0xF6:
                classic = true;
                schedule(measureMs(), seal(trace(op, 0xF7)));
                measured = true;
                break;
            case 0xF8:
            case 0xFA:
                classic = true;
                reply(oldAnalysis(op));
                break;
            case 0xFD:
                download(op);
                break;
            default:
                // no answer: commands this device does not act on
        }
    }

    private static byte[] result(int op, int type, boolean ok) {
        byte[] f = frame(op, type, 10);
        f[9] = (byte) (ok ? 0 : 1);
        return f;
    }

    /**
     * 0x0A, length 86: version at 9 (20), MAC 29, IP 35, temperature 39 (1/100 °C), PON mode 43,
     * link mode 44, OLT TX 45, FPGA version 46 (16), PON ID format 62 (0x16 review record, 0x17
     * text), PON ID 63 (10), FPGA temperature 73, VOA flag 77, VOA version 78 (8).
     */
    private byte[] cardInfo(int op) {
        byte[] f = frame(op, 0x0A, 86);
        putText(f, 9, 20, version);
        System.arraycopy(mac, 0, f, 29, 6);
        System.arraycopy(ip, 0, f, 35, 4);
        putInt(f, 39, (int) Math.round(temperature * 100));
        f[43] = (byte) ponMode;
        f[44] = 1;
        f[45] = (byte) (oltTxEnabled ? 1 : 0);
        putText(f, 46, 16, fpgaVersion);
        if (ponIdHex) {
            f[62] = 0x16;
            f[63] = (byte) (oltType << 7 | (classicType & 7) << 4);
            putText(f, 64, 7, ponId);
            f[71] = (byte) (txPower >> 8);
            f[72] = (byte) txPower;
        } else {
            f[62] = 0x17;
            putText(f, 63, 10, ponId);
        }
        putInt(f, 73, (int) Math.round(fpgaTemperature * 100));
        f[77] = 'v';
        putText(f, 78, 8, voaVersion);
        return f;
    }

    private List<Onu> onFibre(boolean registered) {
        List<Onu> list = new ArrayList<>();
        if (oltTxEnabled) {
            for (Onu onu : onus) {
                if (onu.registered == registered) {
                    list.add(onu);
                }
            }
        }
        return list;
    }

    /** One 0x01 frame per registered ONU, or a single empty one. */
    private void loidList(int op) throws IOException {
        List<Onu> list = onFibre(true);
        boolean epon = ponMode != 0;
        for (int i = 0; i < Math.max(1, list.size()); i++) {
            Onu onu = list.isEmpty() ? null : list.get(i);
            boolean pppoe = onu != null && !(onu.pppoe[0] + onu.pppoe[1] + onu.pppoe[2]).isEmpty();
            int length = epon ? (pppoe ? GetLoidReply.EPON_PPPOE : GetLoidReply.EPON)
                    : (pppoe ? GetLoidReply.GPON_PPPOE : GetLoidReply.GPON);
            byte[] f = frame(op, 0x01, length);
            f[GetLoidReply.TOTAL] = (byte) list.size();
            if (onu != null) {
                f[GetLoidReply.INDEX] = (byte) (i + 1);
                f[GetLoidReply.ONU_ID] = (byte) onu.onuId;
                f[GetLoidReply.LLID] = (byte) (onu.llid >> 8);
                f[GetLoidReply.LLID + 1] = (byte) onu.llid;
                int end;
                if (epon) {
                    putText(f, GetLoidReply.EPON_LOID, GetLoidReply.LOID_SIZE, onu.loid);
                    putText(f, GetLoidReply.EPON_LOID_PASSWORD, GetLoidReply.LOID_PASSWORD_SIZE, onu.loidPassword);
                    System.arraycopy(onu.mac, 0, f, GetLoidReply.EPON_MAC, GetLoidReply.MAC_SIZE);
                    end = GetLoidReply.EPON;
                } else {
                    System.arraycopy(onu.sn, 0, f, GetLoidReply.GPON_SN, GetLoidReply.SN_SIZE);
                    putText(f, GetLoidReply.GPON_SN_PASSWORD, GetLoidReply.SN_PASSWORD_SIZE, onu.snPassword);
                    putText(f, GetLoidReply.GPON_LOID, GetLoidReply.LOID_SIZE, onu.loid);
                    putText(f, GetLoidReply.GPON_LOID_PASSWORD, GetLoidReply.LOID_PASSWORD_SIZE, onu.loidPassword);
                    end = GetLoidReply.GPON;
                }
                if (pppoe) {
                    f[end] = (byte) ponMode;
                    for (int k = 0; k < 3; k++) {
                        putText(f, end + 1 + k * GetLoidReply.PPPOE_SIZE, GetLoidReply.PPPOE_SIZE, onu.pppoe[k]);
                    }
                }
            }
            reply(f);
        }
    }

    /** One 0x17 frame (GetUncfgOnuListReply's 74-byte layout) per unregistered ONU, or an empty one. */
    private void uncfgList(int op) throws IOException {
        List<Onu> list = onFibre(false);
        for (int i = 0; i < Math.max(1, list.size()); i++) {
            byte[] f = frame(op, 0x17, 72);
            f[4] = (byte) list.size();
            if (!list.isEmpty()) {
                Onu onu = list.get(i);
                onu.attempts++;
                f[5] = (byte) (i + 1);
                System.arraycopy(onu.sn, 0, f, 10, 8);
                putText(f, 18, 10, onu.snPassword);
                putText(f, 28, 24, onu.loid);
                putText(f, 52, 12, onu.loidPassword);
                f[70] = (byte) (onu.attempts >> 8);
                f[71] = (byte) onu.attempts;
            }
            reply(f);
        }
    }

    /** One 0x03 frame (GetOnuRssiReply's layout: total, index, ONU id) per registered ONU, or an empty one. */
    private void rssiList(int op) throws IOException {
        List<Onu> list = onFibre(true);
        for (int i = 0; i < Math.max(1, list.size()); i++) {
            byte[] f = frame(op, 0x03, 20);
            f[4] = (byte) list.size();
            if (!list.isEmpty()) {
                f[5] = (byte) (i + 1);
                f[9] = (byte) list.get(i).onuId;
            }
            reply(f);
        }
    }

    /**
     * 0x0C, a current reading (flag 0) or the final one (flag 0xFF, -1) of one ONU; id 0 gives the
     * tester's own power. An ONU that is not on the fibre (it may have left since the app listed
     * it) gives none: null.
     */
    private byte[] optical(int op, int onuId, int flag) {
        byte[] f = frame(op, 0x0C, 26);
        f[7] = (byte) flag;
        f[9] = (byte) onuId;
        putInt(f, 10, tenths(rxPower));
        boolean present = onuId == 0;
        for (Onu onu : onFibre(true)) {
            if ((onu.onuId & 0xff) == onuId) {
                present = true;
                putInt(f, 10, tenths(onu.onuRx));
                putInt(f, 14, tenths(onu.onuTx));
                putInt(f, 18, tenths(onu.oltTx));
                putInt(f, 22, tenths(onu.oltRx));
            }
        }
        return present ? f : null;
    }

    /** Rogue ONU test, answered as type 0x04: 3 start, 4 reading, 5 stop. */
    private byte[] rogue(int op, byte sonType) {
        if (op != 4) {
            return frame(op, 0x04, 9);
        }
        byte[] f = frame(op, 0x04, 24);
        f[4] = sonType;
        int errors = 0, err = 0, normal = 0;
        double power = 0;
        for (Onu onu : onus) {
            if (onu.rogueErrors > 0 && err < 3) {
                errors += onu.rogueErrors;
                power = Math.max(power, -onu.oltRx);
                f[9 + 2 * err++] = (byte) onu.onuId;
            } else if (onu.rogueErrors == 0 && normal < 3) {
                f[10 + 2 * normal++] = (byte) onu.onuId;
            }
        }
        putInt(f, 15, Math.min(errors, 9999));
        putInt(f, 19, (int) Math.round(power));
        f[23] = (byte) (err > 0 ? 1 : 0);
        return f;
    }

    // ---- OTDR on the simulated fibre ----

    private double index() {
        if (classic) {
            return 1.4685;
        }
        return ((otdrRegister[6] & 0xff) << 8 | (otdrRegister[7] & 0xff)) / 10000.0;
    }

    /** Range in metres from the register, 255 = auto: the fibre and half. */
    private double range() {
        return (otdrRegister[3] & 0xff) == 255 ? fibreLength * 1.5 : (otdrRegister[3] & 0xff) * 1000.0;
    }

    /** Sample rate in MHz: about a thousand samples over the range; 400 for the classic requests. */
    private int sampleMhz() {
        if (classic) {
            return 400;
        }
        return (int) Math.max(1, Math.round(C / (2 * index() * range() / 1000) / 1e6));
    }

    private double spacing() {
        return C / (2 * index() * sampleMhz() * 1e6);
    }

    private double attenuation() {
        int wavelength = otdrRegister[2];
        return wavelength == 0 ? 0.35 : wavelength == 1 ? 0.20 : 0.23;
    }

    private long measureMs() {
        return (otdrRegister[5] & 0xff) * 1000L;
    }

    private int sample(double distance) {
        return (int) Math.round(distance / spacing());
    }

    /** Raw trace, 16-bit samples of 65535 - level in 1/1000 dB (type 0xA7 or 0xF7). */
    private byte[] trace(int op, int type) {
        // as many as one frame's 16-bit length holds
        int n = (int) Math.min(Math.ceil(range() / spacing()), (65535 - 9) / 2);
        byte[] f = frame(op, type, 9 + 2 * n);
        long noise = 12345;
        for (int i = 0; i < n; i++) {
            double x = i * spacing();
            double level;
            if (x > fibreLength + spacing()) {
                noise = noise * 6364136223846793005L + 1442695040888963407L;
                level = 1.0 + ((noise >>> 40) & 0xff) / 1000.0;
            } else {
                level = 28 - attenuation() * x / 1000;
                for (FibreEvent e : fibre) {
                    if (e.distance < x) {
                        level -= e.loss;
                    } else if (e.reflectance != 0 && sample(e.distance) == i) {
                        level += 3;
                    }
                }
                if (fibreEndReflective && i == sample(fibreLength)) {
                    level += 4;
                }
            }
            int raw = 65535 - (int) Math.round(level * 1000);
            f[9 + 2 * i] = (byte) (raw >> 8);
            f[10 + 2 * i] = (byte) raw;
        }
        return f;
    }

    private void newOtdr(int op, byte onOff) throws IOException {
        if (onOff == 0x16) {
            byte[] f = frame(op, 0xA5, 9);
            f[4] = 0x16;
            reply(f);
            schedule(measureMs(), seal(trace(op, 0xA7)));
            measured = true;
        } else if (measured) {
            reply(newAnalysis(op));
        }
    }

    /** Events of the link: start (for the classic analysis an F event at 0 m), the fibre events, end. */
    private List<double[]> events() {
        List<double[]> list = new ArrayList<>();
        list.add(new double[]{0, 0, 0, classic ? 'F' : 'S'});
        for (FibreEvent e : fibre) {
            list.add(new double[]{e.distance, e.loss, e.reflectance, 'F'});
        }
        list.add(new double[]{fibreLength, 0, fibreEndReflective ? -40 : 0, 'E'});
        for (double ghost : ghosts) {
            int at = 1;
            while (at < list.size() && list.get(at)[0] < ghost) {
                at++;
            }
            list.add(at, new double[]{ghost, 0, 0, 'G'});
        }
        return list;
    }

    private int linkType() {
        if (fibreLength <= 0) {
            return 4;
        }
        if (!fibreEndReflective) {
            return 3;
        }
        return onus.isEmpty() ? 0 : 1;
    }

    /** 0xA9: 28-byte head, then per event start, end, loss, reflection, height, type, line k, total loss. */
    private byte[] newAnalysis(int op) {
        List<double[]> events = events();
        int v = events.size();
        byte[] f = frame(op, 0xA9, 28 + 29 * v);
        otdrHead(f);
        putShort(f, 14, 29 * v);
        putInt(f, 24, v);
        double total = 0;
        for (int i = 0; i < v; i++) {
            double[] e = events.get(i);
            total += i == 0 ? 0 : attenuation() * (e[0] - events.get(i - 1)[0]) / 1000 + events.get(i - 1)[1];
            putInt(f, 28 + 4 * i, sample(e[0]));
            putInt(f, 28 + 4 * v + 4 * i, sample(e[0]) + 2);
            putFloat(f, 28 + 8 * v + 4 * i, (float) e[1]);
            putInt(f, 28 + 12 * v + 4 * i, e[2] != 0 ? 1 : 0);
            putFloat(f, 28 + 16 * v + 4 * i, (float) e[2]);
            f[28 + 20 * v + i] = (byte) e[3];
            putFloat(f, 28 + 21 * v + 4 * i, (float) attenuation());
            putFloat(f, 28 + 25 * v + 4 * i, (float) total);
        }
        return f;
    }

    /** 0xF9: the same head and up to 20 events in fixed slots, link type at [545]. */
    private byte[] oldAnalysis(int op) {
        List<double[]> events = events();
        int v = Math.min(20, events.size());
        byte[] f = frame(op, 0xF9, 546);
        otdrHead(f);
        putShort(f, 14, 546 - 24);
        double total = 0;
        for (int i = 0; i < v; i++) {
            double[] e = events.get(i);
            total += i == 0 ? 0 : attenuation() * (e[0] - events.get(i - 1)[0]) / 1000 + events.get(i - 1)[1];
            putInt(f, 24 + 4 * i, sample(e[0]));
            putInt(f, 104 + 4 * i, sample(e[0]) + 2);
            putFloat(f, 184 + 4 * i, (float) e[1]);
            f[264 + i] = (byte) (e[2] != 0 ? 1 : 0);
            putFloat(f, 284 + 4 * i, (float) e[2]);
            f[365 + i] = (byte) e[3];
            putFloat(f, 385 + 4 * i, (float) attenuation());
            putFloat(f, 465 + 4 * i, (float) total);
        }
        f[364] = (byte) v;
        f[545] = (byte) linkType();
        return f;
    }

    private void otdrHead(byte[] f) {
        putShort(f, 9, new int[]{1310, 1550, 1625}[Math.min(2, otdrRegister[2])]);
        putShort(f, 11, otdrRegister[4] & 0xff);
        putFloat(f, 16, sampleMhz());
        putFloat(f, 20, (float) index());
    }

    // ---- firmware download: bootloader menu and YModem receiver ----

    private void download(int op) throws IOException {
        if (!bluetoothUpgrade) {
            return;
        }
        byte[] f = frame(op, 0xFD, 9);
        f[4] = (byte) (usbPowered ? 0 : 1);
        reply(f);
        if (usbPowered) {
            mode = MENU;
        }
    }

    private void text(String s) throws IOException {
        send(s.getBytes());
    }

    private void bootKey(char key) throws IOException, InterruptedException {
        if (mode == MENU && key == 'a') {
            text("\r\nDownload Image To the Flash Enter 1\r\nExecute user program Enter 3\r\n");
        } else if (mode == MENU && key == '1') {
            mode = CONFIRM;
            text("Erase and download a new image? Enter 9 to upgrade\r\n");
        } else if (mode == MENU && key == '3') {
            mode = FRAMES;
            text("Execute user program\r\n");
        } else if (mode == CONFIRM && key == '9') {
            mode = WAIT_FILE;
            text("Waiting for the file to be sent, enter a to start\r\n");
        } else if (mode == WAIT_FILE && key == 'a') {
            text("Upgrade the program with Ymodem\r\n");
            send(new byte[]{'C'});
            receiveFile();
            mode = MENU;
        }
    }

    /** YModem receive with CRC-16: header block, data blocks, EOT, then the empty header. */
    private void receiveFile() throws IOException, InterruptedException {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        long size = -1;
        int expected = 0, eots = 0, idle = 0;
        while (running) {
            int b = next(1000);
            if (b < 0) {
                if (++idle > 30) {
                    return;
                }
                if (expected == 0) {
                    send(new byte[]{'C'});
                }
                continue;
            }
            idle = 0;
            if (b == 0x04) {
                send(new byte[]{(byte) (++eots == 1 ? 0x15 : 0x06)});
                if (eots > 1) {
                    expected = 0;
                    send(new byte[]{'C'});
                }
                continue;
            }
            if (b == 0x18) {
                text("Aborted by user\r\n");
                return;
            }
            if (b != 0x01 && b != 0x02) {
                continue;
            }
            byte[] block = new byte[(b == 0x01 ? 128 : 1024) + 4];
            for (int i = 0; i < block.length; i++) {
                int c = next(1000);
                if (c < 0) {
                    break;
                }
                block[i] = (byte) c;
            }
            byte[] data = Arrays.copyOfRange(block, 2, block.length - 2);
            int crc = (block[block.length - 2] & 0xff) << 8 | (block[block.length - 1] & 0xff);
            int number = block[0] & 0xff;
            if ((number ^ (block[1] & 0xff)) != 0xff || crc != crc16(data)) {
                send(new byte[]{0x15});
            } else if (expected == 0 && number == 0) {
                int zero = 0;
                while (zero < data.length && data[zero] != 0) {
                    zero++;
                }
                if (zero == 0) {
                    send(new byte[]{0x06});
                    finish(image.toByteArray(), size);
                    return;
                }
                String[] info = new String(data, zero + 1, data.length - zero - 1).trim().split(" ");
                size = Long.parseLong(info[0]);
                expected = 1;
                send(new byte[]{0x06, 'C'});
            } else if (number == (expected & 0xff)) {
                image.write(data);
                expected++;
                send(new byte[]{0x06});
            } else if (number == ((expected - 1) & 0xff)) {
                send(new byte[]{0x06});
            } else {
                send(new byte[]{0x18, 0x18});
                return;
            }
        }
    }

    private void finish(byte[] received, long size) throws IOException {
        if (size > flashSize) {
            text("Failed: the image size is higher than the flash\r\n");
        } else if (size < 0 || received.length < size) {
            text("Failed to receive the file!\r\n");
        } else {
            firmware = Arrays.copyOf(received, (int) size);
            text("Programming cmpleted! Name and size checked\r\n");
        }
    }

    /** CRC-16/XMODEM. */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    // ---- field writers ----

    private static void putText(byte[] f, int offset, int size, String s) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, f, offset, Math.min(size, b.length));
    }

    private static void putInt(byte[] f, int offset, int v) {
        for (int i = 0; i < 4; i++) {
            f[offset + i] = (byte) (v >> (24 - 8 * i));
        }
    }

    private static void putShort(byte[] f, int offset, int v) {
        f[offset] = (byte) (v >> 8);
        f[offset + 1] = (byte) v;
    }

    /** Floats go little-endian, as CalculationUtil.byteTofloat reads them. */
    private static void putFloat(byte[] f, int offset, float v) {
        int bits = Float.floatToIntBits(v);
        for (int i = 0; i < 4; i++) {
            f[offset + i] = (byte) (bits >> (8 * i));
        }
    }

    private static int tenths(double dbm) {
        return (int) Math.round(dbm * 10);
    }
}
