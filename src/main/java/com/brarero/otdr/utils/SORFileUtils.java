/*
 * Parses a byte array holding a block-structured binary trace file into a CSorFileBase of typed
 * records. parseSorFile first calls readMap, which checks four fixed header bytes and reads a
 * directory of block names, revisions and sizes; checkSize then requires those sizes to add up to
 * the array length. Blocks are then visited in directory order, starting just after the Map block.
 * Each recognised name goes to a reader that takes the current offset and returns the offset just
 * past what it consumed, or -1 when a stored count cannot fit in the remaining bytes. Readers
 * share the instance fields mapBlock and cSorFileBase, which parseSorFile resets before each
 * parse, and multi-byte numbers are read least significant byte first.
 */
package com.brarero.otdr.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getInstance, since the constructor is private.
 */
public class SORFileUtils {
    /**
     * Both objects are replaced at the start of every parse, so no block data carries over from an
     * earlier file.
     */
    private MapBlock mapBlock = new MapBlock();

    private CSorFileBase cSorFileBase = new CSorFileBase();


    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static SORFileUtils sorFileUtils;

    private SORFileUtils() {
    }

    /**
     * The single shared instance is reused, but every call of parseSorFile returns a new
     * CSorFileBase.
     */
    public static SORFileUtils getInstance() {
        if (sorFileUtils == null) {
            sorFileUtils = new SORFileUtils();
        }
        return sorFileUtils;
    }

    /**
     * 读取SOR文件数据
     */
    public CSorFileBase parseSorFile(byte[] sorDatas) {
        // Returns null when the header check fails, the directory sizes do not sum to
        // sorDatas.length, or any reader reports -1; otherwise it returns the freshly built
        // result, where a block absent from the directory leaves its field null.
        int offset = 0;
        mapBlock = new MapBlock();
        cSorFileBase = new CSorFileBase();
        //解析Map
        if (readMap(sorDatas)) {
            if (!checkSize(sorDatas.length)) {
                return null;
            }
            // Reading starts right after the Map block, whose size comes from its own header; a
            // map size of 84 puts the first listed block at byte 84.
            offset += mapBlock.blockInfo.size;
            // Runs over the same blockCount - 1 directory entries that readMap stored, in file
            // order, so where each block is read depends on the directory order, not on its name.
            for (int i = 0; i < mapBlock.blockCount - 1; i++) {

                // Recognised blocks move offset by the bytes their reader actually parsed, not by
                // the directory size, so every later block starts where the previous reader
                // stopped; unrecognised names are skipped by their directory size, and both
                // spellings of the checksum name are accepted.
                if (mapBlock.vBlockInfo.get(i).id.equals("GenParams")) {
                    //解析GenParams
                    offset = readGeneralParas(sorDatas, offset);

                } else if (mapBlock.vBlockInfo.get(i).id.equals("SupParams")) {
                    //解析SupParams
                    offset = readSuppliersParas(sorDatas, offset);

                } else if (mapBlock.vBlockInfo.get(i).id.equals("FxdParams")) {
                    //解析FxdParams
                    offset = readFixedParas(sorDatas, offset);

                } else if (mapBlock.vBlockInfo.get(i).id.equals("KeyEvents")) {
                    //解析KeyEvents
                    offset = readKeyEvents(sorDatas, offset);
                } else if (mapBlock.vBlockInfo.get(i).id.equals("LnkParams")) {
                    //解析LnkParams
                    offset = readLinkParas(sorDatas, offset);
                } else if (mapBlock.vBlockInfo.get(i).id.equals("DataPts")) {
                    //解析DataPts
                    offset = readDataPts(sorDatas, offset);
                } else if (mapBlock.vBlockInfo.get(i).id.equals("Cksum") || mapBlock.vBlockInfo.get(i).id.equals("CKsum")) {
                    //解析Cksum
                    offset = readCKsum(sorDatas, offset);
                } else if (mapBlock.vBlockInfo.get(i).id.equals("EventRL")) {
                    //解析EventRL
                    offset = readEventRL(sorDatas, offset);
                } else {
                    // 未处理的块按Map中记录的大小跳过
                    offset += mapBlock.vBlockInfo.get(i).size;
                }
                // A reader returns -1 when isCountInRange rejects a count; checking after every
                // block stops the parse before that negative offset is used to index the array.
                if (offset < 0) {
                    return null;
                }
            }

        } else {
            return null;
        }
        return cSorFileBase;
    }

    /**
     * 读取EventRL数据
     */
    private int readEventRL(byte[] sorDatas, int offset) {
        // Skips the 8-byte block name (7 characters plus its 0x00 terminator), then reads a 4-byte
        // count followed by that many 4-byte values. The range check runs before the array is
        // allocated, so a huge or negative count yields -1 instead of a large allocation; 20 bytes
        // left allows at most 5 values.
        EventRL eventRL = new EventRL();
        eventRL.id = "EventRL";
        offset += 8;
        eventRL.number = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        if (!isCountInRange(sorDatas, offset, eventRL.number, 4)) {
            return -1;
        }
        int[] RL = new int[eventRL.number];
        for (int i = 0; i < eventRL.number; i++) {
            int temp = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            RL[i] = temp;
        }
        eventRL.RL = RL;
        cSorFileBase.eventRL = eventRL;

        return offset;
    }


    /**
     * 读取CKsum数据
     */
    private int readCKsum(byte[] sorDatas, int offset) {
        // Skips the 6-byte name and its terminator and reads just the 2-byte checksum value, which
        // is stored as read; nothing here compares it with the file contents.
        Checksum checksum = new Checksum();
        checksum.id = "Cksum";
        offset += 6;
        checksum.checksum = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        cSorFileBase.checksum = checksum;
        return offset;
    }

    /**
     * 读取DataPts数据
     */
    private int readDataPts(byte[] sorDatas, int offset) {
        // After the 8-byte name come a 4-byte total point count and a 2-byte number of
        // scale-factor groups; each group is a 4-byte point count, a 2-byte scale factor and then
        // count 2-byte points. dataPointNum is stored, but the loops rely only on the per-group
        // counts.
        DataPoints dataPoints = new DataPoints();
        dataPoints.id = "DataPts";
        offset += 8;
        dataPoints.dataPointNum = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        dataPoints.totalScaleFactors = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        List<DataUseScaleFactor> vAllDatas = new ArrayList<>();
        for (int i = 0; i < dataPoints.totalScaleFactors; i++) {
            DataUseScaleFactor dataUseScaleFactor = new DataUseScaleFactor();
            dataUseScaleFactor.count = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            dataUseScaleFactor.scaleFactor = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            // unitSize is 2 because each point takes two bytes; with 1000 bytes left after the
            // scale factor, any count above 500 fails.
            if (!isCountInRange(sorDatas, offset, dataUseScaleFactor.count, 2)) {
                return -1;
            }
            // vData and vPoint describe the same bytes: vData as text built from the raw 2*count
            // bytes, vPoint as unsigned 16-bit values read pairwise without moving offset.
            dataUseScaleFactor.vData = bytesToString(sorDatas, offset, 2 * dataUseScaleFactor.count);
            int[] vPoint = new int[dataUseScaleFactor.count];
            for (int j = 0; j < dataUseScaleFactor.count; j++) {
                vPoint[j] = bytesToInt(sorDatas, offset + 2 * j, 2);
            }
            dataUseScaleFactor.vPoint = vPoint;
            // offset moves once past the whole group, so 300 points advance it by 600.
            offset += 2 * dataUseScaleFactor.count;
            vAllDatas.add(dataUseScaleFactor);
        }
        dataPoints.vAllData = vAllDatas;
        cSorFileBase.dataPoints = dataPoints;
        return offset;
    }

    /**
     * 读取LinkParams数据
     */
    private int readLinkParas(byte[] sorDatas, int offset) {
        // Skips the 10-byte name and reads a 2-byte landmark count, then for each landmark 32
        // bytes of fixed fields followed by a 0x00-terminated comment, so each landmark's length
        // varies with its comment.
        LinkParas linkParas = new LinkParas();
        linkParas.id = "LnkParams";
        offset += 10;
        linkParas.totalLandmarks = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        List<Landmark> vLandmark = new ArrayList<>();
        for (int i = 0; i < linkParas.totalLandmarks; i++) {
            Landmark landmark = new Landmark();
            landmark.num = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            landmark.code = bytesToString(sorDatas, offset, 2);
            offset += 2;
            landmark.location = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            landmark.relatedEventNum = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            landmark.GPSLongitude = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            landmark.GPSLatitude = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            landmark.fiberCorrFactor = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            landmark.sheathEntering = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            landmark.sheathLeaving = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            landmark.SLUnit = bytesToString(sorDatas, offset, 2);
            offset += 2;
            landmark.modeFieldDiameter = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            landmark.comment = readString(sorDatas, offset);
            // Advancing by the byte length matches the bytes consumed whatever the decoded char
            // count. The +1 skips the 0x00 terminator.
            offset += (nullTerminatedLength(sorDatas, offset) + 1);
            vLandmark.add(landmark);
        }
        linkParas.vLandmark = vLandmark;
        cSorFileBase.linkParas = linkParas;
        return offset;
    }

    /**
     * 读取KeyEvents数据
     */
    private int readKeyEvents(byte[] sorDatas, int offset) {
        // After the 10-byte name and a 2-byte event count, each event holds 42 fixed bytes
        // (2+4+2+2+4+6+2 plus five 4-byte markers) and a 0x00-terminated comment; a 22-byte
        // summary follows the last event.
        KeyEvent keyEvents = new KeyEvent();
        keyEvents.id = "KeyEvents";
        offset += 10;
        keyEvents.keyEventNum = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        List<Event> vEvents = new ArrayList<>();
        for (int i = 0; i < keyEvents.keyEventNum; i++) {
            Event event = new Event();
            event.eventNum = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            event.propagationTime = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            event.attenCoefficent = bytesToInt(sorDatas, offset, 2);
            offset += 2;
            // Event loss goes through bytesToShort, so it keeps its sign: bytes 9C FF read as
            // 0xFF9C, which is -100, where bytesToInt would give 65436.
            event.eventLoss = bytesToShort(sorDatas, offset, 2);
            offset += 2;
            // 4-byte fields read through bytesToInt come out signed too, because intValue keeps
            // only the low 32 bits: FF FF FF FF becomes -1.
            event.reflectance = bytesToInt(sorDatas, offset, 4);
            offset += 4;
            event.code = bytesToString(sorDatas, offset, 6);
            offset += 6;
            event.lossMeasurement = bytesToString(sorDatas, offset, 2);
            offset += 2;
            // Exactly five markers are read, matching the five-slot markerLocations array that
            // Event creates.
            for (int j = 0; j < 5; j++) {
                event.markerLocations[j] = bytesToInt(sorDatas, offset, 4);
                offset += 4;
            }
            event.comment = readString(sorDatas, offset);
            offset += (nullTerminatedLength(sorDatas, offset) + 1);
            vEvents.add(event);
        }
        keyEvents.vEvent = vEvents;
        // These six summary fields sit after all events and their comments, so their position
        // depends on every comment length.
        keyEvents.eteLoss = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        keyEvents.eteMarkerStart = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        keyEvents.eteMarkerFinish = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        keyEvents.returnLoss = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        keyEvents.RLMarkerStart = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        keyEvents.RLMarkerFinish = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        cSorFileBase.keyEvent = keyEvents;
        return offset;
    }

    /**
     * 读取FixedParams数据
     */
    private int readFixedParas(byte[] sorDatas, int offset) {
        // After the 10-byte name come 18 bytes of fixed fields ending with pulseWidthNum, then
        // three arrays of pulseWidthNum entries each, then 54 bytes of trailing fields.
        FixedParas fixedParas = new FixedParas();
        fixedParas.id = "FxdParams";
        offset += 10;
        fixedParas.timestamp = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.distanceUnit = bytesToString(sorDatas, offset, 2);
        offset += 2;
        fixedParas.actualWavelength = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.acquisitionOffset = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.AODistance = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.pulseWidthNum = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        // unitSize 10 covers one 2-byte pulse width plus one 4-byte spacing plus one 4-byte point
        // count per entry, so a single check bounds all three arrays; 3 widths need 30 bytes.
        if (!isCountInRange(sorDatas, offset, fixedParas.pulseWidthNum, 10)) {
            return -1;
        }
        int[] vPulseWidth = new int[fixedParas.pulseWidthNum];
        // The arrays are stored one after another, all widths first, then all spacings, then all
        // point counts, not interleaved; the three parallel arrays each get pulseWidthNum entries.
        for (int i = 0; i < fixedParas.pulseWidthNum; i++) {
            vPulseWidth[i] = bytesToInt(sorDatas, offset, 2);
            offset += 2;
        }
        fixedParas.vPulseWidth = vPulseWidth;
        int[] vDataSpacing = new int[fixedParas.pulseWidthNum];
        for (int i = 0; i < fixedParas.pulseWidthNum; i++) {
            vDataSpacing[i] = bytesToInt(sorDatas, offset, 4);
            offset += 4;
        }
        fixedParas.vDataSpacing = vDataSpacing;
        int[] vDataPointsEach = new int[fixedParas.pulseWidthNum];
        for (int i = 0; i < fixedParas.pulseWidthNum; i++) {
            vDataPointsEach[i] = bytesToInt(sorDatas, offset, 4);
            offset += 4;
        }
        fixedParas.vDataPointsEach = vDataPointsEach;
        // From here to the last window coordinate every field has a fixed width, 54 bytes in
        // total.
        fixedParas.groupIndex = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.backscatter = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.avgNum = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.avgTime = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.acquisitionRange = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.ARDistance = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.frontPanelOff = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.noiseFloorLevel = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.noiseFloorFactor = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.powerOff = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.lossThreshold = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.reflectanceThreshod = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.eofThreshold = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        fixedParas.traceType = bytesToString(sorDatas, offset, 2);
        offset += 2;
        fixedParas.windowCoor1 = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.windowCoor2 = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.windowCoor3 = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        fixedParas.windowCoor4 = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        cSorFileBase.fixedParas = fixedParas;
        return offset;
    }

    /**
     * 读取SupParams数据
     */
    private int readSuppliersParas(byte[] sorDatas, int offset) {
        // After the 10-byte name the block is seven 0x00-terminated strings in a fixed order; each
        // readString is paired with nullTerminatedLength so offset moves past the bytes and the
        // terminator, and an empty string costs one byte.
        SuppliersParas suppliersParas = new SuppliersParas();
        suppliersParas.id = "SupParams";
        offset += 10;
        suppliersParas.name = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.mainframeID = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.mainframeSn = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.moduleID = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.moduleSn = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.softVersion = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        suppliersParas.other = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        cSorFileBase.suppliersParas = suppliersParas;
        return offset;
    }

    /**
     * 读取GenParams数据
     */
    private int readGeneralParas(byte[] sorDatas, int offset) {
        // Fixed-width and 0x00-terminated fields alternate after the 10-byte name, so the fixed
        // ones (language code, fiber type, wavelength, data flag, two 4-byte offsets) can only be
        // located after the strings before them are scanned, and the reads must stay in this
        // order.
        GeneralParas generalParas = new GeneralParas();
        generalParas.id = "GenParams";
        offset += 0 + 10;
        generalParas.languageCode = bytesToString(sorDatas, offset, 2);
        offset += 2;
        generalParas.cableID = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.fiberID = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.fiberType = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        generalParas.nominalWaveLength = bytesToInt(sorDatas, offset, 2);
        offset += 2;
        generalParas.OLocation = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.TLocation = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.cableCode = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.currentDataFlag = bytesToString(sorDatas, offset, 2);
        offset += 2;
        generalParas.userOffset = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        generalParas.uODistance = bytesToInt(sorDatas, offset, 4);
        offset += 4;
        generalParas.operater = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);
        generalParas.comment = readString(sorDatas, offset);
        offset += (nullTerminatedLength(sorDatas, offset) + 1);

        cSorFileBase.generalParas = generalParas;
        return offset;
    }

    /**
     * 解析Map
     */
    private boolean readMap(byte[] sorDatas) {
        // The array must start with these four bytes, the last being 0x00; anything else makes
        // readMap return false and parseSorFile return null.
        byte[] head = {0x4d, 0x61, 0x70, 0x00};
        if (sorDatas != null && sorDatas.length > 0) {
            if (!(head[0] == sorDatas[0] && head[1] == sorDatas[1] && head[2] == sorDatas[2] && head[3] == sorDatas[3])) {
                return false;
            }
            BlockInfo blockInfo = new BlockInfo();
            // The Map header is fixed-width: 3 name bytes at 0 with the terminator at 3, a 2-byte
            // revision at 4, a 4-byte block size at 6 and a 2-byte block count at 10, so directory
            // entries start at 12.
            blockInfo.id = bytesToString(sorDatas, 0, 3);
            blockInfo.revisionNo = bytesToInt(sorDatas, 4, 2);
            blockInfo.size = bytesToInt(sorDatas, 6, 4);
            mapBlock.blockCount = bytesToInt(sorDatas, 10, 2);
            mapBlock.blockInfo = blockInfo;
            List<BlockInfo> vBlockInfo = new ArrayList<>();
            mapBlock.vBlockInfo = vBlockInfo;
            int offset = 12;
            // Each entry is a 0x00-terminated name, a 2-byte revision and a 4-byte size; offset
            // advances by the decoded name length plus one, so a 7-character name takes 8 bytes
            // before its revision.
            for (int i = 0; i < mapBlock.blockCount - 1; i++) {
                blockInfo = new BlockInfo();
                blockInfo.id = readString(sorDatas, offset);
                offset += blockInfo.id.length() + 1;
                blockInfo.revisionNo = bytesToInt(sorDatas, offset, 2);
                offset += 2;
                blockInfo.size = bytesToInt(sorDatas, offset, 4);
                offset += 4;
                vBlockInfo.add(blockInfo);
            }
            // The result refers to this same MapBlock object, so its directory is available to
            // callers.
            cSorFileBase.mapBlock = mapBlock;
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断从offset开始的剩余数据能否容纳count个unitSize字节的元素
     */
    private static boolean isCountInRange(byte[] b, int offset, int count, int unitSize) {
        // Dividing the remaining length by unitSize, instead of multiplying count by unitSize,
        // keeps the test free of int overflow for large counts; with 100 bytes, offset 90 and
        // unitSize 4, counts 0 to 2 pass.
        return count >= 0 && offset >= 0 && offset <= b.length && count <= (b.length - offset) / unitSize;
    }

    private boolean checkSize(int len) {
        // The Map block's own size plus every directory size must equal the input length exactly;
        // sizes 84, 200 and 300 pass only for an array of 584 bytes.
        int size = mapBlock.blockInfo.size;
        for (int i = 0; i < mapBlock.blockCount - 1; i++) {
            size += mapBlock.vBlockInfo.get(i).size;
        }
        if (!(size == len)) {
            return false;
        }
        return true;
    }

    /**
     * 读取至第一个 0x00结束 转为字符串
     */
    private static String readString(byte[] b, int offset) {
        String temp = null;
        int i = offset;
        StringBuffer buffer = new StringBuffer();
        while (b[i] != 0x00) {
            // 每个字节固定两位16进制
            buffer.append(Integer.toHexString((b[i++] & 0xff) | 0x100).substring(1));
        }
        // The hex text decodes back to the same bytes, which become a String in the platform
        // default charset; a 0x00 at offset gives "".
        temp = hexStringToString(buffer.toString());
        if (temp == null) {
            temp = "";
        }
        return temp;

    }

    /**
     * 从offset到第一个 0x00 之前的字节数
     */
    private static int nullTerminatedLength(byte[] b, int offset) {
        int i = offset;
        // Counts raw bytes, which is what offset must skip; readString's result can hold fewer
        // chars when bytes decode as multi-byte characters.
        while (b[i] != 0x00) {
            i++;
        }
        return i - offset;
    }

    /**
     * 字符串转字符
     */
    public static String hexStringToString(String s) {
        // Upper-casing lets the digit table match lowercase input; each pair becomes one byte, so
        // "4a" becomes "4A" and then 4*16+10 = 74, while an odd trailing digit is ignored.
        s = s.toUpperCase();
        int length = s.length() / 2;
        char[] hexChars = s.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) ((("0123456789ABCDEF").indexOf(hexChars[pos]) * 16 + ("0123456789ABCDEF").indexOf(hexChars[pos + 1])) & 0xff);
        }
        return new String(d);
    }

    /**
     * 从offest 读取length 位bytes 转为字符串
     */
    private static String bytesToString(byte[] b, int offset, int length) {
        // Copies exactly length bytes with no terminator handling, so zero bytes inside a
        // fixed-width field stay in the String as characters.
        byte[] temp = new byte[length];
        System.arraycopy(b, offset, temp, 0, length);
        return new String(temp);
    }

    /**
     * 从offest 读取length 位bytes 转为 整型
     *
     * @param length (最长4位)
     */
    private static int bytesToInt(byte[] b, int offset, int length) {
        // Reverses the bytes so the least significant byte, stored first, ends up leading; 34 12
        // becomes 12 34, which parses as 0x1234 = 4660.
        byte[] temp = new byte[length];
        for (int i = 0; i < length; i++) {
            temp[length - i - 1] = b[offset + i];
        }

        String a = StringUtils.bytesToHexString(temp);
        // BigInteger with radix 16 reads the text as nonnegative, so 2-byte fields stay unsigned
        // (FF FF gives 65535).
        BigInteger bigInteger = new BigInteger(a, 16);
        return bigInteger.intValue();
    }

    /**
     * 从offest 读取length 位bytes 转为0x0000 整型
     */
    private static int bytesToShort(byte[] b, int offset, int length) {
        // Same byte reversal as bytesToInt, but getShort reads only the first two bytes of the
        // reversed copy and sign-extends from 16 bits, so this is meant for length 2.
        byte[] temp = new byte[length];
        for (int i = 0; i < length; i++) {
            temp[length - i - 1] = b[offset + i];
        }
        return getShort(temp);
    }

    /**
     * byte[] 转换short
     */
    public static short getShort(byte[] buf) {
        // buf[0] becomes the high byte and buf[1] the low byte; the masks drop the sign extension
        // that byte-to-int promotion adds, and the cast back to short restores the 16-bit sign.
        return (short) (((buf[0] << 8) & 0xff00) | (buf[1] & (0xff)));
    }

    /**
     * 读取时数据存储
     */

    public static class CSorFileBase {
        /**
         * Each field stays null until its block is parsed, so callers must expect null for any
         * block the directory does not list.
         */
        public MapBlock mapBlock;//Map
        public GeneralParas generalParas;//GenParams
        public SuppliersParas suppliersParas;//SupParams
        public FixedParas fixedParas;//FixedParas
        public KeyEvent keyEvent;//KeyEvent
        public LinkParas linkParas;//LinkParas
        public DataPoints dataPoints;//DataPts
        public EventRL eventRL;
        public Checksum checksum;//Cksum
    }


    /**
     * GeneralParameter
     */
    public class GeneralParas {
        /**
         * GeneralParas is a non-static inner class, so each instance is tied to a SORFileUtils
         * instance, as created in readGeneralParas.
         */
        public String id = "GenParams";
        public String languageCode;       //语言
        public String cableID;            //cableID
        public String fiberID;            //fiberID
        public int fiberType;             //光纤类型
        public int nominalWaveLength;     //测试波长
        public String OLocation;          //出发地
        public String TLocation;          //目的地
        public String cableCode;          //电缆代码/营运商
        public String currentDataFlag;
        public int userOffset;            //操作补偿
        public int uODistance;            //补偿距离
        public String operater;           //操作者
        public String comment;            //注释
    }

    /**
     * SuppliersParameters
     */
    public class SuppliersParas {
        public String id = "SupParams";
        public String name;                //OTDR名称/制造商
        public String mainframeID;         //OTDR主机ID
        public String mainframeSn;         //OTDR主机序列号
        public String moduleID;            //OTDR模块ID
        public String moduleSn;            //OTDR模块序列号
        public String softVersion;         //软件版本
        public String other;               //其他信息
    }

    public static class FixedParas {
        public String id = "FxdParams";
        public int timestamp;             //时间戳
        public String distanceUnit;
        public int actualWavelength;      //实际波长
        public int acquisitionOffset;     //采集偏移
        public int AODistance;            //采集补偿范围
        /**
         * Sets the length of the three arrays below and is bounded by isCountInRange before they
         * are allocated.
         */
        public int pulseWidthNum;
        public int[] vPulseWidth;         //脉宽
        public int[] vDataSpacing;
        public int[] vDataPointsEach;
        public int groupIndex;            //脉宽/波长组指数
        public int backscatter;           //背散射系数
        public int avgNum;                //平均数目
        public int avgTime;               //平均时间
        public int acquisitionRange;      //采集范围
        public int ARDistance;            //采集范围距离
        public int frontPanelOff;
        public int noiseFloorLevel;
        public int noiseFloorFactor;
        public int powerOff;
        public int lossThreshold;
        public int reflectanceThreshod;
        public int eofThreshold;
        public String traceType;
        public int windowCoor1;
        public int windowCoor2;
        public int windowCoor3;
        public int windowCoor4;
    }

    /**
     * KeyEvent
     */
    public static class KeyEvent {
        public String id = "KeyEvents";
        public int keyEventNum;           //事件总数
        /**
         * Holds keyEventNum entries in file order.
         */
        public List<Event> vEvent;
        public int eteLoss;
        public int eteMarkerStart;      //起点标记
        public int eteMarkerFinish;     //终点标记
        public int returnLoss;          //回波损耗
        public int RLMarkerStart;       //起点标记
        public int RLMarkerFinish;      //终点标记
    }

    /**
     * EventData
     */
    public static class Event {
        public int eventNum;            //事件编号
        public int propagationTime;     //光传播时间
        public int attenCoefficent;     //衰减系数
        public int eventLoss;           //事件损耗
        public int reflectance;         //反射
        public String code;             //事件类型标记？
        public String lossMeasurement;  //损失测量技术？
        /**
         * Presized to the five slots that readKeyEvents fills.
         */
        public int[] markerLocations = new int[5];    //标记位置
        /**
         * Replaced by readString's result, which is "" for an empty comment.
         */
        public String comment = "";           //注释
    }


    /**
     * LinksParameters
     */

    public class LinkParas {
        public String id = "LnkParams";
        public int totalLandmarks;        //标志总数
        /**
         * Holds totalLandmarks entries in file order.
         */
        public List<Landmark> vLandmark;
    }

    public class Landmark {
        public int num;                   //标志编号
        public String code;               //标志代码
        public int location;              //标志位置
        public int relatedEventNum;       //关联事件序号
        public int GPSLongitude;          //GPS经度
        public int GPSLatitude;           //GPS纬度
        public int fiberCorrFactor;
        public int sheathEntering;
        public int sheathLeaving;
        public String SLUnit;
        public int modeFieldDiameter;
        public String comment;
    }

    /**
     * DataPoints
     */

    public static class DataPoints {
        public String id = "DataPts";
        /**
         * Read from the file, not computed from the group counts.
         */
        public int dataPointNum;
        public int totalScaleFactors;
        /**
         * One entry per scale-factor group, in file order.
         */
        public List<DataUseScaleFactor> vAllData;
    }

    public static class Checksum {
        public String id = "Cksum";
        public int checksum;
    }

    /**
     * 事件反射
     */
    public class EventRL {
        public String id = "EventRL";
        public int number;
        public int[] RL;
    }

    public static class BlockInfo {
        public String id;
        public int revisionNo;
        public int size;
    }

    public static class MapBlock {
        /**
         * blockInfo describes the Map block itself, while vBlockInfo lists the other blocks in
         * file order and holds blockCount - 1 entries.
         */
        BlockInfo blockInfo;
        int blockCount;// 块个数
        List<BlockInfo> vBlockInfo;
    }

    public static class DataUseScaleFactor {
        /**
         * vPoint has count elements and vData is built from the same 2*count bytes.
         */
        public int count;
        public int scaleFactor;
        public String vData;
        public int[] vPoint;
    }


}
