/*
 * Holds the record of one ONU: ids, serial number, LOID, password, MAC, optical power readings and
 * up to three PPPoE accounts. A record can be built from a LOID reply, an unconfigured-list reply,
 * a JSON object or a Parcel, and each source fills a different subset of fields. Identity rests on
 * sn and mac alone, since equals, hashCode and getKey all derive from them. The Parcel constructor
 * and writeToParcel carry only part of the fields and must keep one shared order.
 */
package com.brarero.sdk.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.util.StringUtil;

import org.json.JSONObject;

public class UserInfo implements Parcelable, Cloneable {
    /**
     * version, total and loidIndex are filled by the LOID-reply, unconfigured-list and JSON
     * constructors; in the unconfigured-list case version is taken from dataSize.
     */
    public @SuppressLint("NewApi")
    int version;
    public @SuppressLint("NewApi")
    int total;
    public @SuppressLint("NewApi")
    int loidIndex;
    /**
     * Set only by the unconfigured-list and JSON constructors and not parcelled, so a parcelled
     * copy reads back 0.
     */
    public int count;


    public int onuId; //	byte
    public int llid;  //	word
    public int ponType;
    public String sn;
    public String loid;
    public String password;
    public String mac;
    /**
     * True for records built from a LOID reply, false for the unconfigured list, and read from the
     * JSON key "isON"; a parcelled copy reads back false.
     */
    public boolean isON;
    /**
     * oltrxpwr, oltrxpwrvalue and onurxpwr are read only from JSON, onurxpwrvalue is set by no
     * constructor here, and of these power strings only catOpticalPower survives a Parcel round
     * trip.
     */
    public String oltrxpwr;
    public String oltrxpwrvalue;
    public String onurxpwr;
    public String onurxpwrvalue;
    public String catOpticalPower;
    public long onLineTime;
    /**
     * txpwr and rxpwr are set only through the Parcel constructor.
     */
    public byte[] txpwr;
    public byte[] rxpwr;
    /**
     * The JSON constructor always allocates three slots and leaves unused ones null; the Parcel
     * constructor also reads into three slots.
     */
    public String[] pppoeAccounts;
    public String number;

    @Override
    public UserInfo clone() {
        // Object.clone makes a shallow copy, so the clone shares the txpwr, rxpwr and
        // pppoeAccounts arrays with the original, and an element changed in one shows in the
        // other.
        UserInfo cloneCard = null;
        try {
            cloneCard = (UserInfo) super.clone();
        } catch (CloneNotSupportedException exception) {
            System.out.println(exception.getMessage());
        }
        return cloneCard;
    }


    public UserInfo() {
    }

    public UserInfo(GetLoidReply getLoidReply) {
        // & 0xff keeps only the low 8 bits, so the stored id lies in 0–255; a reply value of -1
        // becomes 255.
        int onuId = getLoidReply.onuId & 0xff;
        this.onuId = onuId;
        this.llid = getLoidReply.getLlid();
        this.ponType = getLoidReply.ponType;
        byte[] loidb = getLoidReply.loid;
        this.loid = StringUtil.bytesToString(loidb);
        // The serial is split into a 4-byte part converted as text and a 4-byte part written as 8
        // hex digits, e.g. a tail of 0x00 0x12 0xAB 0xFF adds "0012abff"; the reply's sn must hold
        // at least 8 bytes or arraycopy throws IndexOutOfBoundsException.
        byte[] sb1 = new byte[4];
        byte[] sb2 = new byte[4];
        System.arraycopy(getLoidReply.sn, 0, sb1, 0, 4);
        System.arraycopy(getLoidReply.sn, 4, sb2, 0, 4);
        this.sn = StringUtil.bytesToString(sb1) + bytesToHexString(sb2);
        this.mac = getLoidReply.loidDTO.getMac();
        // new String(byte[]) decodes with the platform default charset.
        this.password = new String(getLoidReply.snPassword);
        this.total = getLoidReply.loidTotal;
        this.loidIndex = getLoidReply.loidIndex;
        this.pppoeAccounts = getLoidReply.getPPPOEAccount();
        this.isON = true;
        this.version = getLoidReply.version;
    }

    /**
     * Unlike the LOID-reply constructor, this leaves onuId, llid and ponType at 0 and
     * pppoeAccounts null.
     */
    public UserInfo(GetUncfgOnuListReply uncfgReply) {
        this.total = uncfgReply.loidTotal;
        this.loidIndex = uncfgReply.loidIndex;
        this.loid = uncfgReply.getLoid();
        this.sn = uncfgReply.getSN();
        this.password = uncfgReply.getSnPassword();
        this.mac = uncfgReply.getMac();
        this.count = uncfgReply.getCount();
        this.isON = false;
        this.version = uncfgReply.dataSize;
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a step on either side shifts every
     * later value. count, isON, onLineTime, number and the power strings other than
     * catOpticalPower come back as defaults.
     */
    protected UserInfo(Parcel in) {
        onuId = in.readInt();
        llid = in.readInt();
        ponType = in.readInt();
        loid = in.readString();
        password = in.readString();
        sn = in.readString();
        mac = in.readString();
        txpwr = in.createByteArray();
        rxpwr = in.createByteArray();
        catOpticalPower = in.readString();
        total = in.readInt();
        loidIndex = in.readInt();
        // Parcel.readStringArray into a preallocated array needs the written array to have exactly
        // three entries, otherwise it throws.
        pppoeAccounts = new String[3];
        in.readStringArray(pppoeAccounts);
        version = in.readInt();
    }

    /**
     * Null fields concatenate as the text "null", so the fallback runs only when sn and mac are
     * both empty strings; it adds the ids numerically, e.g. onuId 3 and llid 5 give "8".
     */
    public String getKey() {
        String key = "";
        key = this.sn + this.mac;
        if (TextUtils.isEmpty(key)) {
            key = "" + (onuId + llid);
        }

        return key;
    }

    /**
     * Polynomial hash with multiplier 131 over the characters of sn + mac, wrapping on int
     * overflow; e.g. "AB" gives 131*65 + 66 = 8581. Equal sn and mac yield the same string, so
     * this agrees with equals.
     */
    @SuppressLint({"NewApi", "NewApi"})
    public @Override
    int hashCode() {
        String value = sn + mac;
        int h = 0;
        int off = 0;
        char[] val = value.toCharArray();
        int len = val.length;

        for (int i = 0; i < len; i++) {
            h = 131 * h + val[off++];
        }
        return h;
    }

    /**
     * Equal sn and mac, as hashCode uses. Throws NullPointerException if this sn or mac is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        UserInfo other = (UserInfo) obj;
        return this.sn.equals(other.sn) && this.mac.equals(other.mac);
    }

    /**
     * Missing keys fall back to 0, "" and false, so sn and mac are never null here; the password
     * comes from key "snPassword", and ponType, txpwr, rxpwr and catOpticalPower are not read.
     */
    public UserInfo(JSONObject jsonObject) {
        this.onuId = jsonObject.optInt("onuId");
        this.llid = jsonObject.optInt("llid");
        this.loid = jsonObject.optString("loid");
        this.sn = jsonObject.optString("sn");
        this.password = jsonObject.optString("snPassword");
        this.mac = jsonObject.optString("mac");
        this.total = jsonObject.optInt("total");
        this.loidIndex = jsonObject.optInt("loidIndex");
        this.oltrxpwr = jsonObject.optString("oltrxpwr");
        this.oltrxpwrvalue = jsonObject.optString("oltrxpwrvalue");
        this.onurxpwr = jsonObject.optString("onurxpwr");
        this.version = jsonObject.optInt("version");
        this.count = jsonObject.optInt("count");
        this.isON = jsonObject.optBoolean("isON");

        String accounts = jsonObject.optString("pppoeAccounts");
        // Only the first three space-separated tokens are kept and short lists leave trailing
        // slots null, e.g. "a b" gives {"a","b",null}; a missing key gives {"",null,null}, and
        // runs of spaces produce empty tokens.
        String s2[] = accounts.trim().split(" ");
        int n = 3;
        pppoeAccounts = new String[n];
        if (s2.length <= 3) {
            n = s2.length;
        }
        for (int k = 0; k < n; k++) {
            pppoeAccounts[k] = s2[k];
        }
    }

    /**
     * Returns null for a null or empty array; otherwise each byte becomes two zero-padded
     * lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        boolean have1 = false;
        for (byte b : src) {
            have1 = true;
        }
        for (int n = 0; n < src.length; n++) {
            // & 0xFF turns a negative byte such as -1 into 255, so the result is "ff" rather than
            // "ffffffff".
            stmp = Integer.toHexString(src[n] & 0xFF);
            if (stmp.length() < 2) {
                sb.append(0);
            }
            sb.append(stmp);
        }
        if (have1) {
            return sb.toString();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version：" + version + ",");
        sb.append("total：" + total + ",");
        sb.append("loidIndex：" + loidIndex + ",");
        sb.append("onuId：" + onuId + ",");
        sb.append("llid：" + llid + ",");
        sb.append("password：" + password + ",");
        sb.append("sn：" + sn + ",");
        sb.append("mac：" + mac + ",");
        sb.append("oltrxpwr：" + oltrxpwr + ",");
        sb.append("oltrxpwrvalue：" + oltrxpwrvalue + ",");
        sb.append("onurxpwr：" + onurxpwr + ",");
        sb.append("onurxpwrvalue：" + onurxpwrvalue + ",");
        sb.append("mac：" + mac + ",");
        sb.append("catOpticalPower：" + catOpticalPower + ",");
        // pppoeAccounts must be non-null here; the default and unconfigured-list constructors
        // leave it null.
        for (String s : pppoeAccounts) {
            sb.append("PPPOEAccount:" + s + ",s");
        }
        return sb.toString();
    }


    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format read back by the Parcel constructor; a new field must be
        // added at the same position on both sides.
        dest.writeInt(onuId);
        dest.writeInt(llid);
        dest.writeInt(ponType);
        dest.writeString(loid);
        dest.writeString(password);
        dest.writeString(sn);
        dest.writeString(mac);
        dest.writeByteArray(txpwr);
        dest.writeByteArray(rxpwr);
        dest.writeString(catOpticalPower);
        dest.writeInt(total);
        dest.writeInt(loidIndex);
        dest.writeStringArray(pppoeAccounts);
        dest.writeInt(version);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
