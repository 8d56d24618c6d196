/*
 * Serialises a SOR trace structure into a byte array. build first encodes each block (general,
 * supplier and fixed parameters, key events, link parameters, data points, checksum and EventRL)
 * into its own byte list, writes each list's length into the matching map entry, then emits the
 * map followed by the blocks in that fixed order. Integers are written little-endian at a fixed
 * width by intToBytes; strings are null-terminated or padded to a fixed width. All calls share one
 * instance and its sorData field.
 */
package com.brarero.otdr.utils;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class BuildSorUtils {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static BuildSorUtils sorUtils;
    /**
     * Output buffer that holds the map and then every block; build replaces it at the start of
     * each call.
     */
    private List<Byte> sorData;

    public static BuildSorUtils getInstance() {
        if (sorUtils == null) {
            sorUtils = new BuildSorUtils();
        }
        return sorUtils;
    }

    /**
     * Blocks are encoded before the map because the map records each block's byte size; writing
     * the map first would carry stale sizes. The map's own size in mapBlock.blockInfo is written
     * as given and not recomputed here.
     */
    public byte[] build(SORFileUtils.CSorFileBase sorFileBase) {
        sorData = new ArrayList<>();

        List<Byte> dataGenPatams = addGenParams(sorFileBase);
        List<Byte> dataSupPatams = addSuppliersParas(sorFileBase);
        List<Byte> dataFixedParas = addFixedParas(sorFileBase);
        List<Byte> dataKeyEvnets = addKeyEvents(sorFileBase);
        List<Byte> dataAddLinkParas = addLinkParas(sorFileBase);
        List<Byte> dataDataPointsa = addDataPts(sorFileBase);
        List<Byte> dataCKsum = addCKsum(sorFileBase);
        List<Byte> dataEventRL = addEventRL(sorFileBase);


        // Entries are matched by id string; an entry with any other id keeps its old size, and a
        // block with no entry is still appended below without being listed in the map.
        for (SORFileUtils.BlockInfo info : sorFileBase.mapBlock.vBlockInfo) {
            if (info.id.equals("GenParams")) {
                info.size = dataGenPatams.size();
            } else if (info.id.equals("SupParams")) {
                info.size = dataSupPatams.size();
            } else if (info.id.equals("FxdParams")) {
                info.size = dataFixedParas.size();
            } else if (info.id.equals("KeyEvents")) {
                info.size = dataKeyEvnets.size();
            } else if (info.id.equals("LnkParams")) {
                info.size = dataAddLinkParas.size();
            } else if (info.id.equals("DataPts")) {
                info.size = dataDataPointsa.size();
            } else if (info.id.equals("Cksum")) {
                info.size = dataCKsum.size();
            } else if (info.id.equals("EventRL")) {
                info.size = dataEventRL.size();
            }

        }


        // addMap writes straight into sorData, so it has to run after the reset at the top of
        // build and before the block bytes are appended.
        addMap(sorFileBase);
        sorData.addAll(dataGenPatams);
        sorData.addAll(dataSupPatams);
        sorData.addAll(dataFixedParas);
        sorData.addAll(dataKeyEvnets);
        sorData.addAll(dataAddLinkParas);
        sorData.addAll(dataDataPointsa);
        sorData.addAll(dataCKsum);
        sorData.addAll(dataEventRL);

        byte[] bs = new byte[sorData.size()];
        int index = 0;
        for (Byte b : sorData) {
            bs[index] = b;
            index++;
        }
        return bs;
    }

    /**
     * Returns an empty list when eventRL is null, which sets its map entry size to 0. Otherwise
     * writes the id, a 4-byte count, then that many 4-byte values, so RL must hold at least number
     * entries.
     */
    private List<Byte> addEventRL(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        if (sorFileBase.eventRL == null) {
            return data;
        }
        data.addAll(stringToBytes(sorFileBase.eventRL.id));
        data.addAll(intToBytes(sorFileBase.eventRL.number, 4));
        for (int i = 0; i < sorFileBase.eventRL.number; i++) {
            data.addAll(intToBytes(sorFileBase.eventRL.RL[i], 4));
        }

        return data;
    }

    /**
     * Writes the id and the stored checksum as 2 bytes; no checksum is computed over the output
     * here.
     */
    private List<Byte> addCKsum(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        data.addAll(stringToBytes(sorFileBase.checksum.id));
        data.addAll(intToBytes(sorFileBase.checksum.checksum, 2));
        return data;
    }

    /**
     * Layout: id, 4-byte total point count, 2-byte group count, then for each group a 4-byte
     * count, a 2-byte scale factor and every point in vPoint as 2 bytes. Only the first
     * totalScaleFactors groups are written, and each group writes all of vPoint whatever its count
     * field says.
     */
    private List<Byte> addDataPts(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        data.addAll(stringToBytes(sorFileBase.dataPoints.id));
        data.addAll(intToBytes(sorFileBase.dataPoints.dataPointNum, 4));
        data.addAll(intToBytes(sorFileBase.dataPoints.totalScaleFactors, 2));

        for (int i = 0; i < sorFileBase.dataPoints.totalScaleFactors; i++) {
            data.addAll(intToBytes(sorFileBase.dataPoints.vAllData.get(i).count, 4));
            data.addAll(intToBytes(sorFileBase.dataPoints.vAllData.get(i).scaleFactor, 2));

            for (int pt : sorFileBase.dataPoints.vAllData.get(i).vPoint) {
                List<Byte> list = intToBytes(pt, 2);
                byte[] ptBy = new byte[2];
                for (int j = 0; j < list.size(); j++) {
                    ptBy[j] = list.get(j);
                }

                // Prints each point with its 2-byte little-endian hex once per point; for example,
                // 300 prints as 2C01.
                System.out.println(">>>>>>" + pt + ">>" + ConvertUtils.bytes2HexString(ptBy));

                data.addAll(intToBytes(pt, 2));
            }
        }
        return data;
    }

    /**
     * Returns an empty list when linkParas is null. Each landmark writes 2- or 4-byte integers,
     * the code and SLUnit as fixed 2-byte fields, and a null-terminated comment.
     */
    private List<Byte> addLinkParas(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        if (sorFileBase.linkParas == null) {
            return data;
        }
        data.addAll(stringToBytes(sorFileBase.linkParas.id));
        data.addAll(intToBytes(sorFileBase.linkParas.totalLandmarks, 2));

        for (int i = 0; i < sorFileBase.linkParas.totalLandmarks; i++) {
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).num, 2));
            data.addAll(stringToBytesLength(sorFileBase.linkParas.vLandmark.get(i).code, 2));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).location, 4));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).relatedEventNum, 2));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).GPSLongitude, 4));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).GPSLatitude, 4));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).fiberCorrFactor, 2));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).sheathEntering, 4));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).sheathLeaving, 4));
            data.addAll(stringToBytesLength(sorFileBase.linkParas.vLandmark.get(i).SLUnit, 2));
            data.addAll(intToBytes(sorFileBase.linkParas.vLandmark.get(i).modeFieldDiameter, 2));
            data.addAll(stringToBytes(sorFileBase.linkParas.vLandmark.get(i).comment));

        }
        return data;
    }

    /**
     * Each event writes its integers, a 6-byte code and a 2-byte loss method padded or cut to
     * width, every markerLocations value as 4 bytes, and a null-terminated comment; the end-to-end
     * loss and return-loss summary follows after all events.
     */
    private List<Byte> addKeyEvents(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        data.addAll(stringToBytes(sorFileBase.keyEvent.id));
        data.addAll(intToBytes(sorFileBase.keyEvent.keyEventNum, 2));

        for (int i = 0; i < sorFileBase.keyEvent.keyEventNum; i++) {
            data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).eventNum, 2));
            data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).propagationTime, 4));
            data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).attenCoefficent, 2));
            data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).eventLoss, 2));
            data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).reflectance, 4));
            data.addAll(stringToBytesLength(sorFileBase.keyEvent.vEvent.get(i).code, 6));
            data.addAll(stringToBytesLength(sorFileBase.keyEvent.vEvent.get(i).lossMeasurement, 2));

            for (int j = 0; j < sorFileBase.keyEvent.vEvent.get(i).markerLocations.length; j++) {
                data.addAll(intToBytes(sorFileBase.keyEvent.vEvent.get(i).markerLocations[j], 4));
            }
            data.addAll(stringToBytes(sorFileBase.keyEvent.vEvent.get(i).comment));
        }

        data.addAll(intToBytes(sorFileBase.keyEvent.eteLoss, 4));
        data.addAll(intToBytes(sorFileBase.keyEvent.eteMarkerStart, 4));
        data.addAll(intToBytes(sorFileBase.keyEvent.eteMarkerFinish, 4));
        data.addAll(intToBytes(sorFileBase.keyEvent.returnLoss, 2));
        data.addAll(intToBytes(sorFileBase.keyEvent.RLMarkerStart, 4));
        data.addAll(intToBytes(sorFileBase.keyEvent.RLMarkerFinish, 4));

        return data;
    }

    /**
     * The three arrays are written at their own full lengths; pulseWidthNum is written as given
     * and is not checked against them.
     */
    private List<Byte> addFixedParas(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();

        data.addAll(stringToBytes(sorFileBase.fixedParas.id));
        data.addAll(intToBytes(sorFileBase.fixedParas.timestamp, 4));
        data.addAll(stringToBytesLength(sorFileBase.fixedParas.distanceUnit, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.actualWavelength, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.acquisitionOffset, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.AODistance, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.pulseWidthNum, 2));
        for (int i = 0; i < sorFileBase.fixedParas.vPulseWidth.length; i++) {
            data.addAll(intToBytes(sorFileBase.fixedParas.vPulseWidth[i], 2));
        }
        for (int i = 0; i < sorFileBase.fixedParas.vDataSpacing.length; i++) {
            data.addAll(intToBytes(sorFileBase.fixedParas.vDataSpacing[i], 4));
        }
        for (int i = 0; i < sorFileBase.fixedParas.vDataPointsEach.length; i++) {
            data.addAll(intToBytes(sorFileBase.fixedParas.vDataPointsEach[i], 4));
        }
        data.addAll(intToBytes(sorFileBase.fixedParas.groupIndex, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.backscatter, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.avgNum, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.avgTime, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.acquisitionRange, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.ARDistance, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.frontPanelOff, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.noiseFloorLevel, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.noiseFloorFactor, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.powerOff, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.lossThreshold, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.reflectanceThreshod, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.eofThreshold, 2));
        data.addAll(stringToBytesLength(sorFileBase.fixedParas.traceType, 2));
        data.addAll(intToBytes(sorFileBase.fixedParas.windowCoor1, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.windowCoor2, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.windowCoor3, 4));
        data.addAll(intToBytes(sorFileBase.fixedParas.windowCoor4, 4));

        return data;
    }

    /**
     * Writes the id and then seven variable-length strings, each ended by a 0 byte.
     */
    private List<Byte> addSuppliersParas(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        data.addAll(stringToBytes(sorFileBase.suppliersParas.id));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.name));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.mainframeID));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.mainframeSn));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.moduleID));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.moduleSn));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.softVersion));
        data.addAll(stringToBytes(sorFileBase.suppliersParas.other));
        return data;
    }

    /**
     * Mixes null-terminated strings with the fixed 2-byte languageCode and currentDataFlag fields,
     * which are cut or zero-padded to exactly two bytes.
     */
    private List<Byte> addGenParams(SORFileUtils.CSorFileBase sorFileBase) {
        List<Byte> data = new ArrayList<>();
        data.addAll(stringToBytes(sorFileBase.generalParas.id));
        data.addAll(stringToBytesLength(sorFileBase.generalParas.languageCode, 2));
        data.addAll(stringToBytes(sorFileBase.generalParas.cableID));
        data.addAll(stringToBytes(sorFileBase.generalParas.fiberID));
        data.addAll(intToBytes(sorFileBase.generalParas.fiberType, 2));
        data.addAll(intToBytes(sorFileBase.generalParas.nominalWaveLength, 2));
        data.addAll(stringToBytes(sorFileBase.generalParas.OLocation));
        data.addAll(stringToBytes(sorFileBase.generalParas.TLocation));
        data.addAll(stringToBytes(sorFileBase.generalParas.cableCode));
        data.addAll(stringToBytesLength(sorFileBase.generalParas.currentDataFlag, 2));
        data.addAll(intToBytes(sorFileBase.generalParas.userOffset, 4));
        data.addAll(intToBytes(sorFileBase.generalParas.uODistance, 4));
        data.addAll(stringToBytes(sorFileBase.generalParas.operater));
        data.addAll(stringToBytes(sorFileBase.generalParas.comment));
        return data;
    }


    /**
     * Writes the literal id Map, its revision and stored size, and blockCount, then entries for
     * only the first blockCount - 1 items of vBlockInfo, because the count includes the map
     * itself; with a blockCount of 9, entries 0 to 7 are written.
     */
    private void addMap(SORFileUtils.CSorFileBase sorFileBase) {
        sorData.addAll(stringToBytes("Map"));
        sorData.addAll(intToBytes(sorFileBase.mapBlock.blockInfo.revisionNo, 2));
        sorData.addAll(intToBytes(sorFileBase.mapBlock.blockInfo.size, 4));
        sorData.addAll(intToBytes(sorFileBase.mapBlock.blockCount, 2));

        for (int i = 0; i < sorFileBase.mapBlock.blockCount - 1; i++) {
            sorData.addAll(stringToBytes(sorFileBase.mapBlock.vBlockInfo.get(i).id));
            sorData.addAll(intToBytes(sorFileBase.mapBlock.vBlockInfo.get(i).revisionNo, 2));
            sorData.addAll(intToBytes(sorFileBase.mapBlock.vBlockInfo.get(i).size, 4));
        }
    }

    /**
     * Little-endian bytes of value, zero-padded or truncated to len bytes.
     */
    public List<Byte> intToBytes(int value, int len) {
        // Works through the hex text of the value widened to long, so a negative int becomes 16
        // hex digits and the low len bytes remain its two's complement; -1 with len 2 gives FF FF.
        // Example: 300 is hex 12c, bytes 01 2C, which are reversed and padded to 4 as 2C 01 00 00.
        byte[] src = ConvertUtils.hexString2Bytes(Long.toHexString(value));
        List<Byte> list = new ArrayList<>();
        // The value needs fewer than len bytes, so its bytes are reversed and zeros fill the high
        // end; otherwise only the lowest len bytes are kept.
        if (src.length < len) {
            for (int i = 0; i < src.length; i++) {
                list.add(src[src.length - 1 - i]);
            }
            for (int i = 0; i < len - src.length; i++) {
                list.add((byte) 0);
            }
        } else {
            for (int i = 0; i < len; i++) {
                list.add(src[src.length - 1 - i]);
            }
        }
        return list;
    }

    /**
     * Fixed-width field: copies the string's bytes and zero-pads them to len, or keeps only the
     * first len bytes, with no terminator added; a two-character ASCII code with len 2 gives
     * exactly its two bytes.
     */
    public List<Byte> stringToBytesLength(String value, int len) {
        List<Byte> list = new ArrayList<>();
        byte[] src = ConvertUtils.string2Bytes(value);
        if (src.length < len) {
            for (byte bt : src) {
                list.add(bt);
            }
            for (int i = 0; i < len - src.length; i++) {
                list.add((byte) 0);
            }
        } else {
            for (int i = 0; i < len; i++) {
                list.add(src[i]);
            }
        }

        return list;
    }

    /**
     * Variable-length field: the string's bytes followed by a single 0 byte, which is how readers
     * find where the field ends.
     */
    public List<Byte> stringToBytes(String str) {
        byte[] bs = ConvertUtils.string2Bytes(str);
        List<Byte> list = new ArrayList<>();
        for (Byte b : bs) {
            list.add(b);
        }
        list.add((byte) 0);
        return list;
    }
}
