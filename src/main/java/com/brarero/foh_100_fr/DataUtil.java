/*
 * Keeps one process-wide cache of UserInfo objects keyed by each object's hashCode, in insertion
 * order. Callers look entries up later by that hash and clear the cache when done.
 */
package com.brarero.foh_100_fr;

import com.brarero.sdk.data.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataUtil {
    private static final DataUtil ourInstance = new DataUtil();

    public static DataUtil getInstance() {
        return ourInstance;
    }

    private Map<Integer, UserInfo> userInfoMap = new LinkedHashMap<>();

    private DataUtil() {
    }


    public void addUserInfos(UserInfo userInfo) {
        // A new object whose hashCode equals an existing key replaces that entry.
        userInfoMap.put(userInfo.hashCode(), userInfo);
    }

    public UserInfo getUserInfo(int hashCode) {
        if (userInfoMap.containsKey(hashCode))
            return userInfoMap.get(hashCode);
        return null;
    }

    public void clear() {
        userInfoMap.clear();
    }
}
