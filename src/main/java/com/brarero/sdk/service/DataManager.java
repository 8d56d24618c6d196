/*
 * Eager singleton that MyService hands each outgoing message to after forwarding it to the UI.
 * readData tells reply types apart. The class also holds byte-keyed maps of LoID, RSSI and
 * optical-module data, plus one card-info object.
 */
package com.brarero.sdk.service;

import com.brarero.sdk.data.CardInfoDTO;
import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.data.OnuRssiDTO;
import com.brarero.sdk.data.OpticalModuleInfoDTO;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
    private static final DataManager ourInstance = new DataManager();

    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {

    }

    /**
     * Synchronized, so concurrent callers run one at a time; types are tested in order and any
     * other object is ignored.
     */
    public synchronized void readData(Object gpMsg) {
        if (gpMsg instanceof GetLoidReply) {
            GetLoidReply reply = (GetLoidReply) gpMsg;

        } else if (gpMsg instanceof GetOnuRssiReply) {
        } else if (gpMsg instanceof GetOpticalModuleinfoReply) {
        } else if (gpMsg instanceof GetCardInfoReply) {
        } else if (gpMsg instanceof RogueOnuReadReply) {

        }
    }

    /**
     * ConcurrentHashMap allows reads and writes without the class lock but rejects null keys and
     * values.
     */
    private ConcurrentHashMap<Byte, LoidDTO> loidDTOConcurrentHashMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Byte, OnuRssiDTO> onuRssiDTOConcurrentHashMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Byte, OpticalModuleInfoDTO> opticalModuleInfoDTOConcurrentHashMap = new ConcurrentHashMap<>();
    private CardInfoDTO cardInfoDTO;

    /**
     * Returns the map itself, so callers see and change the same contents this class holds.
     */
    public ConcurrentHashMap<Byte, LoidDTO> getLoidDTOConcurrentHashMap() {
        return loidDTOConcurrentHashMap;
    }
}
