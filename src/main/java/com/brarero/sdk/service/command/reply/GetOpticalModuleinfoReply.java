/*
 * Decodes a reply holding a flag at byte 7, an ONU id at byte 9 and four 4-byte raw readings at
 * offsets 10, 14, 18 and 22, so a complete packet spans at least 26 bytes. The constructor and
 * paseData share this layout, and only paseData builds an OpticalModuleInfoDTO. An exception
 * during parsing clears the success flag and is not logged. The getters and toString turn the raw
 * readings into text by dividing them by 10.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.OpticalModuleInfoDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.math.BigDecimal;

public class GetOpticalModuleinfoReply extends BaseReply {
	private static final String TAG = "GetOpticalModuleinfoRep";

	public OpticalModuleInfoDTO opticalModuleInfoDTO;

	public byte flag;
	public byte onuid;
	public byte[] onurxpwr;
	public byte[] onutxpwr;
	public byte[] olttxpwr;
	public byte[] oltrxpwr;
    

	public GetOpticalModuleinfoReply(byte[] data) {
		super(data);
		try {
			flag = data[7];
			onuid = data[9];
			onurxpwr = new byte[4];
			System.arraycopy(data, 10, onurxpwr, 0, onurxpwr.length);
			onutxpwr = new byte[4];
			System.arraycopy(data, 14, onutxpwr, 0, onutxpwr.length);
			olttxpwr = new byte[4];
			System.arraycopy(data, 18, olttxpwr, 0, olttxpwr.length);
			oltrxpwr = new byte[4];
			System.arraycopy(data, 22, oltrxpwr, 0, oltrxpwr.length);
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
		}

	}

	public GetOpticalModuleinfoReply() {
	}

	public boolean equals(GetOpticalModuleinfoReply info) {

		return false;
	}

	@Override
	public void paseData(byte[] data) {
		super.paseData(data);
		try {
			flag = data[7];
			onuid = data[9];
			onurxpwr = new byte[4];
			System.arraycopy(data, 10, onurxpwr, 0, onurxpwr.length);
			onutxpwr = new byte[4];
			System.arraycopy(data, 14, onutxpwr, 0, onutxpwr.length);
			olttxpwr = new byte[4];
			System.arraycopy(data, 18, olttxpwr, 0, olttxpwr.length);
			oltrxpwr = new byte[4];
			System.arraycopy(data, 22, oltrxpwr, 0, oltrxpwr.length);
			// The DTO takes the ONU transmit value before the ONU receive value, and the OLT
			// receive value before the OLT transmit value, which differs from the order the fields
			// are parsed in; keep this order if the constructor signature is touched.
			opticalModuleInfoDTO=new OpticalModuleInfoDTO(onuid, onutxpwr, onurxpwr, oltrxpwr, olttxpwr, flag);
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
		}
	}

	/**
	 * Turns the 4-byte value into an int, divides it by 10 with BigDecimal and formats the result,
	 * so a raw -215 gives -21.5. Division by 10 always terminates, so the divide without rounding
	 * cannot throw.
	 */
	public String getOLTRXPER() {
		return CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(oltrxpwr)).divide(new BigDecimal(10))
				.doubleValue());
	}

	public String getONURXPWR() {
		return CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(onurxpwr)).divide(new BigDecimal(10))
				.doubleValue());
	}

	@Override
	public String toString() {
		String onuidStr = "onuid：" + onuid + "，";
		String flagStr = "flag：" + StringUtil.byteToHexString(flag) + " " + flag;
		String onurxpwrStr = "onurxpwr：" + getONURXPWR() + "，";
		String onutxpwrStr = "onutxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(onutxpwr))
				.divide(new BigDecimal(10)).doubleValue()) + "，";
		String olttxpwrStr = "olttxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(olttxpwr))
				.divide(new BigDecimal(10)).doubleValue()) + "，";
		String oltrxpwrStr = "oltrxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(oltrxpwr))
				.divide(new BigDecimal(10)).doubleValue()) + "，";

		return "GetOpticalModuleinfoRep，" + onuidStr + flagStr + onurxpwrStr + onutxpwrStr + olttxpwrStr + oltrxpwrStr;
	}
}
