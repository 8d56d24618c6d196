/*
 * Singleton holding the signals for the home view: three fixed query signals, plus one
 * optical-module request per LoID appended by addOpticalSignal.
 */
package com.brarero.sdk.service;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CommansManager {
    private static final CommansManager ourInstance = new CommansManager();
    public static CommansManager getInstance() {
        return ourInstance;
    }

    private CommansManager() {
        homeLists.add(new GetLoidSignal());
        homeLists.add(new GetONURssiSignal());
        homeLists.add(new GetCardInfoSignal());
        homeOpticals = new ArrayList<>();
    }

    /**
     * Field initializers run before the constructor body, so this Vector already exists when the
     * constructor fills it.
     */
    private Vector<BaseSignal> homeLists = new Vector<>();
    private List<BaseSignal> homeOpticals;


    public Vector<BaseSignal> getHomeLists() {
        return homeLists;
    }

    /**
     * homeOpticals is cleared and refilled with one request per DTO in list order. homeLists is
     * only appended to, so each call adds the new batch after whatever it already holds; an empty
     * list adds nothing.
     */
    public void addOpticalSignal(List<LoidDTO> loidDTOs) {
        homeOpticals.clear();
        for (LoidDTO dto : loidDTOs) {
            homeOpticals.add(new GetOpticalModuleInfoRequestSignal(dto.getOnuId()));
        }
        homeLists.addAll(homeOpticals);
    }

}
