/*
 * Holds the single DataManager of the live parse path. It adds a store of unconfigured ONUs to the
 * shared devices data, which is filled and emptied through methods synchronized on that one
 * instance.
 */
package com.brarero.sdk;

import com.brarero.sdk.data.AllDTO;
import com.brarero.sdk.data.UserInfo;

import java.util.LinkedHashMap;

/**
 * DataManager of the live path (MyParseMessageInstance2), which also keeps the unconfigured ONUs.
 */
public class DataManager2 extends DataManager {
    private static final DataManager2 ourInstance = new DataManager2();

    public static DataManager2 getInstance() {
        return ourInstance;
    }

    private DataManager2() {
        super(new AllDTO(new LinkedHashMap<Integer, UserInfo>(), new LinkedHashMap<Integer, UserInfo>(),
                new LinkedHashMap<Integer, UserInfo>(), null, new LinkedHashMap<Integer, UserInfo>()));
    }

    public synchronized void addUncfgDevice(UserInfo userInfo) {
        // Keyed by hashCode, so a UserInfo with the same hash code as a stored one replaces it
        // instead of adding a second entry.
        devices.uncfgOnus.put(userInfo.hashCode(), userInfo);
    }

    public synchronized void clearUncfgDevice() {
        devices.uncfgOnus.clear();
    }
}
