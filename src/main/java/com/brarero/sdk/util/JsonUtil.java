/*
 * Converts UserInfo and CardInfo objects into org.json values. userInfosToJsonObject is the one
 * place that maps a UserInfo's fields to JSON keys, and the three map helpers each pass a map's
 * values through it. They differ only in what they return: a JSON array string, an object holding
 * that string under a given key, or the JSONArray itself. Map keys are never written, and array
 * order follows the map's iteration order.
 */
package com.brarero.sdk.util;

import android.text.TextUtils;

import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * userInfo集合直接转成Json字符串
	 *
	 * @param userInfoHashMap
	 * @return
	 */
	public static String mapToJson(Map<Integer, UserInfo> userInfoHashMap) {
		JSONArray jsonArray = new JSONArray();
		// A null map throws NullPointerException here; null values become empty objects.
		for (Map.Entry<Integer, UserInfo> entry : userInfoHashMap.entrySet()) {
			jsonArray.put(userInfosToJsonObject(entry.getValue()));
		}
		return jsonArray.toString();
	}

	/**
	 * 哈希表
	 *
	 * @param userInfoHashMap
	 * @return
	 */
	public static JSONObject mapToJsonObject(String key, HashMap<Integer, UserInfo> userInfoHashMap) {
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<Integer, UserInfo> entry : userInfoHashMap.entrySet()) {
			jsonArray.put(userInfosToJsonObject(entry.getValue()));
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// The array is stored as its string form, so readers get a JSON string under the key,
			// not a nested array.
			jsonObject.put(key, jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 把用户信息转成json对象
	 *
	 * @param tmpUserInfo
	 * @return
	 */
	public static JSONObject userInfosToJsonObject(UserInfo tmpUserInfo) {
		JSONObject jsonObject = new JSONObject();

		if (null == tmpUserInfo) return jsonObject;

		try {
			// Masking with 0xFF keeps the low eight bits, so the written onuId is always in the
			// range 0 to 255.
			jsonObject.put("onuId", Integer.valueOf(tmpUserInfo.onuId) & 0xFF);
			jsonObject.put("llid", tmpUserInfo.llid);
			jsonObject.put("loid", tmpUserInfo.loid);
			jsonObject.put("sn", tmpUserInfo.sn);
			// The password field is written under the key snPassword.
			jsonObject.put("snPassword", tmpUserInfo.password);
			jsonObject.put("mac", tmpUserInfo.mac);
			jsonObject.put("total", tmpUserInfo.total);
			jsonObject.put("loidIndex", tmpUserInfo.loidIndex);
			jsonObject.put("oltrxpwr", tmpUserInfo.oltrxpwr);
			jsonObject.put("oltrxpwrvalue", tmpUserInfo.oltrxpwrvalue);
			jsonObject.put("onurxpwr", tmpUserInfo.onurxpwr);
			jsonObject.put("count", tmpUserInfo.count);
			jsonObject.put("version", tmpUserInfo.version);
			jsonObject.put("isON", tmpUserInfo.isON);
			StringBuilder tmpStr = new StringBuilder();
			if (null != tmpUserInfo.pppoeAccounts) {
				for (String str : tmpUserInfo.pppoeAccounts) {
					// Each non-empty account is followed by one space, and empty or null ones are
					// skipped, so {"a", "", "b"} gives "a b " with a trailing space.
					tmpStr.append(TextUtils.isEmpty(str) ? "" : str + " ");
				}
			}
			jsonObject.put("pppoeAccounts", tmpStr.toString());
		} catch (JSONException e) {
			// On a JSONException, the keys put before the failure remain, so the caller can get a
			// partly filled object.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 设备信息
	 */
	public static JSONObject cardInfoToJsonObject(CardInfo cardInfo) {
		JSONObject jsonObject = new JSONObject();
		if (null == cardInfo) return jsonObject;
		try {
			jsonObject.put("temperature", cardInfo.getTemperature());
			jsonObject.put("version", cardInfo.getVersion());
			jsonObject.put("mac", cardInfo.getMac());
			jsonObject.put("ip", cardInfo.getIp());
			jsonObject.put("ponMode", cardInfo.getPonMode());
			jsonObject.put("fpgaVersion", cardInfo.getFpgaVersion());
			jsonObject.put("fpgaTemperature", cardInfo.getFpgaTemperature());
			jsonObject.put("ponId", cardInfo.getPonId());
			// ponIdHex is read from the field directly, unlike the getters around it.
			jsonObject.put("ponIdHex", cardInfo.ponIdHex);
			jsonObject.put("voaVersion", cardInfo.getVoaVersion());
			jsonObject.put("txPower", cardInfo.getTxPower());
			jsonObject.put("classicType", cardInfo.getClassicType());
			jsonObject.put("oltType", cardInfo.getOltType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Same loop as mapToJson, but returns the JSONArray itself so callers can nest it.
	 */
	public static JSONArray mapToArray(Map<Integer, UserInfo> userInfoHashMap) {
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<Integer, UserInfo> entry : userInfoHashMap.entrySet()) {
			jsonArray.put(userInfosToJsonObject(entry.getValue()));
		}
		return jsonArray;
	}

}
