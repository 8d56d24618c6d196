/*
 * Turns a sampled trace and its detected events into the block objects of a SOR trace file, then
 * hands them to BuildSorUtils for the bytes. buildData fills the map, general and supplier blocks
 * from fixed JSON templates and sets the wavelength, range, index and spacing fields from
 * EventsBean. It converts each of the first Valid_Num events into a KeyEvent entry and wraps the
 * trace in a single scale-factor group. The data spacing is worked out once and used both for the
 * fixed parameters and for each event's propagation time, so the two stay consistent.
 */
package com.brarero.otdr.utils;

import com.blankj.utilcode.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToSorUtils {

    private static ToSorUtils utils;

    private ToSorUtils() {

    }

    /**
     * Lazily created singleton. The class keeps no other state, so each call works only on its
     * arguments.
     */
    public static ToSorUtils getInstance() {
        if (utils == null) {
            utils = new ToSorUtils();
        }

        return utils;
    }


    public SORFileUtils.CSorFileBase buildData(int[] dataChart, EventsBean events) {

        SORFileUtils.CSorFileBase sorFileBase = new SORFileUtils.CSorFileBase();
        // The block list, revisions and sizes are fixed text and are not recomputed from this
        // trace in this method.
        String mapBlock = "{\"blockCount\":7,\"blockInfo\":{\"id\":\"Map\",\"revisionNo\":200,\"size\":102},\"vBlockInfo\":[{\"id\":\"GenParams\",\"revisionNo\":200,\"size\":33},{\"id\":\"SupParams\",\"revisionNo\":200,\"size\":25},{\"id\":\"FxdParams\",\"revisionNo\":200,\"size\":92},{\"id\":\"KeyEvents\",\"revisionNo\":200,\"size\":378},{\"id\":\"DataPts\",\"revisionNo\":200,\"size\":19606},{\"id\":\"Cksum\",\"revisionNo\":200,\"size\":8}]}";

        SORFileUtils.MapBlock map = GsonUtils.fromJson(mapBlock, SORFileUtils.MapBlock.class);

        String generalParas_ = "{\"OLocation\":\"\",\"TLocation\":\"\",\"cableCode\":\"\",\"cableID\":\"\",\"comment\":\"\",\"currentDataFlag\":\"BC\",\"fiberID\":\"\",\"fiberType\":0,\"id\":\"GenParams\",\"languageCode\":\"CH\",\"nominalWaveLength\":1310,\"operater\":\"\",\"uODistance\":0,\"userOffset\":0}";
        SORFileUtils.GeneralParas generalParas = GsonUtils.fromJson(generalParas_, SORFileUtils.GeneralParas.class);
        // In nanometres as in the template: 1550 replaces the 1310 from the template.
        generalParas.nominalWaveLength = events.wavelength;

        String suppliersParas_ = "{\"id\":\"SupParams\",\"mainframeID\":\"\",\"mainframeSn\":\"\",\"moduleID\":\"\",\"moduleSn\":\"\",\"name\":\"Grandway\",\"other\":\"\",\"softVersion\":\"\"}";
        SORFileUtils.SuppliersParas suppliersParas = GsonUtils.fromJson(suppliersParas_, SORFileUtils.SuppliersParas.class);

        SORFileUtils.FixedParas fixedParas = new SORFileUtils.FixedParas();

        fixedParas.ARDistance = events.range;
        // Ten times the value in nanometres, e.g. 1550 gives 15500.
        fixedParas.actualWavelength = events.wavelength * 10;
        fixedParas.backscatter = 64726;
        fixedParas.distanceUnit = events.rangeUnit;
        // The index is stored as an integer times 100000, e.g. 1.5 gives 150000; the cast
        // truncates any further digits.
        fixedParas.groupIndex = (int) (events.Index_N * 100000);
        fixedParas.pulseWidthNum = 1;
        // The millisecond time is divided in long arithmetic, giving whole seconds.
        fixedParas.timestamp = (int) (new Date().getTime() / 1000);
        fixedParas.traceType = "ST";

        // Only one pulse width is recorded, so each per-pulse array holds a single entry that
        // covers the whole trace.
        fixedParas.vDataPointsEach = new int[]{dataChart.length};
        // Worked out in float and truncated, e.g. Sample_freaq 25 gives 1E08 / 50 = 2,000,000.
        int dataSpacing = (int) (1E08F / (events.Sample_freaq * 2));
        fixedParas.vDataSpacing = new int[]{dataSpacing};
        fixedParas.vPulseWidth = new int[]{events.pulseWidth};

        SORFileUtils.KeyEvent keyEvent = new SORFileUtils.KeyEvent();
        keyEvent.keyEventNum = events.Valid_Num;
        List<SORFileUtils.Event> ls = new ArrayList<>();
        // Valid_Num must not exceed the 20 slots of the EventsBean arrays, or the indexing throws
        // ArrayIndexOutOfBoundsException. Events are numbered from 0.
        for (int i = 0; i < events.Valid_Num; i++) {

            SORFileUtils.Event event = new SORFileUtils.Event();
            event.eventNum = i;
            // Slope, loss and reflectance are kept as thousandths, e.g. 0.5 becomes 500.
            event.attenCoefficent = (int) (events.Line_k[i] * 1000);
            byte[] bytes = new byte[]{events.Event_type[i]};
            try {
                // The code is the reflection type digits, then the event type byte read as one
                // UTF-8 character, then "9999", e.g. 0 and the byte for 'E' give "0E9999".
                event.code = events.Reflect_Type[i] + new String(bytes, "UTF-8") + "9999";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            event.eventLoss = (int) (events.Event_Loss[i] * 1000);
            event.lossMeasurement = "LS";

            // All five marker locations stay 0.
            event.markerLocations = new int[5];

            // Event_Array[i] * dataSpacing is taken in long, as the product passes 2,147,483,647
            // beyond about 4.4 km (sample 1074 at 2,000,000).
            event.propagationTime = (int) ((long) events.Event_Array[i] * dataSpacing / 10000f);
            event.reflectance = (int) (events.Event_Hight[i] * 1000);
            ls.add(event);
        }

        keyEvent.vEvent = ls;

        SORFileUtils.DataPoints dataPoints = new SORFileUtils.DataPoints();

        dataPoints.dataPointNum = dataChart.length;
        dataPoints.totalScaleFactors = 1;

        List<SORFileUtils.DataUseScaleFactor> vData = new ArrayList<>();
        // A single group covers every point with scale factor 1000. vPoint refers to the caller's
        // dataChart array itself, so later changes to that array show through.
        SORFileUtils.DataUseScaleFactor dataUseScaleFactor = new SORFileUtils.DataUseScaleFactor();
        dataUseScaleFactor.count = dataChart.length;
        dataUseScaleFactor.scaleFactor = 1000;
        dataUseScaleFactor.vPoint = dataChart;
        vData.add(dataUseScaleFactor);

        dataPoints.vAllData = vData;
        // Left with its default field values; nothing in this method fills it.
        SORFileUtils.Checksum checksum = new SORFileUtils.Checksum();

        sorFileBase.mapBlock = map;
        sorFileBase.generalParas = generalParas;
        sorFileBase.suppliersParas = suppliersParas;
        sorFileBase.fixedParas = fixedParas;
        sorFileBase.keyEvent = keyEvent;
        sorFileBase.dataPoints = dataPoints;
        sorFileBase.checksum = checksum;


        return sorFileBase;
    }

    /**
     * Builds the blocks with buildData and returns whatever BuildSorUtils.build produces from
     * them.
     */
    public byte[] buildToSor(int[] dataChart, EventsBean events) {

        SORFileUtils.CSorFileBase base = buildData(dataChart, events);

        return BuildSorUtils.getInstance().build(base);

    }

    /**
     * Filled by the caller. Each array has 20 slots, and buildData reads only the first Valid_Num
     * of them.
     */
    public static class EventsBean {

        public int paramLen;
        public short wavelength;
        public short pulseWidth;


        public float Index_N;
        public float Sample_freaq;
        public int range;
        public String rangeUnit;
        public int Link_Type;
        public int Valid_Num;

        public int[] Event_Array = new int[20];
        public int[] Event_End_Array = new int[20];
        public float[] Event_Loss = new float[20];
        public int[] Reflect_Type = new int[20];
        public float[] Event_Hight = new float[20];
        public byte[] Event_type = new byte[20];
        public float[] Line_k = new float[20];
        public float[] Total_Loss = new float[20];

    }


}
