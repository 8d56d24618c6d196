/*
 * Decodes a reply packet carrying one ONU's readings: a total and an index at bytes 4 and 5, the
 * ONU id at byte 9, and five 2-byte raw values at offsets 10 through 19. The byte-array
 * constructor and paseData read the same layout, and paseData also wraps the values in an
 * OnuRssiDTO. A parsing failure, such as a packet under 20 bytes, is caught, logged and reported
 * through setSuccess(false).
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.OnuRssiDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

public class GetOnuRssiReply extends BaseReply {
	
	private static final String TAG = "GetOnuRssiReply";

	public byte rssiTotal;
    public byte rssiIndex;
    public byte onuId;
    public byte[] txpwr;
    public byte[] rxpwr;
    public byte[] biasCurrent;
    public byte[] voltage;
    public byte[] temperature;
    
    private byte[] data;
    
    public OnuRssiDTO onuRssiDTO;

	public GetOnuRssiReply(byte[] data) {
		super(data);
		try {
			rssiTotal = data[4];
			rssiIndex = data[5];
			onuId = data[9];
			txpwr = new byte[2];
			// Each 2-byte value is copied into a fresh array, so later changes to the packet
			// buffer do not reach these fields.
			System.arraycopy(data, 10, txpwr, 0, txpwr.length);
			rxpwr = new byte[2];
			System.arraycopy(data, 12, rxpwr, 0, rxpwr.length);
			biasCurrent = new byte[2];
			System.arraycopy(data, 14, biasCurrent, 0, biasCurrent.length);
			voltage = new byte[2];
			System.arraycopy(data, 16, voltage, 0, voltage.length);
			temperature = new byte[2];
			System.arraycopy(data, 18, temperature, 0, temperature.length);
			setSuccess(true);
		} catch (Exception e) {
			// Fields assigned before the failing index keep their new values, so a short packet
			// can leave a partly updated reply.
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}
	
    public GetOnuRssiReply(){
    	
    }

	@Override
	public void paseData(byte[] data) {
		super.paseData(data);
		try {
			rssiTotal = data[4];
			rssiIndex = data[5];
			onuId = data[9];
			txpwr = new byte[2];
			System.arraycopy(data, 10, txpwr, 0, txpwr.length);
			rxpwr = new byte[2];
			System.arraycopy(data, 12, rxpwr, 0, rxpwr.length);
			biasCurrent = new byte[2];
			System.arraycopy(data, 14, biasCurrent, 0, biasCurrent.length);
			voltage = new byte[2];
			System.arraycopy(data, 16, voltage, 0, voltage.length);
			temperature = new byte[2];
			System.arraycopy(data, 18, temperature, 0, temperature.length);
			onuRssiDTO=new OnuRssiDTO(rssiTotal, rssiIndex, onuId, txpwr, rxpwr, biasCurrent, voltage, temperature);
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}

    /**
     * Returns the receive value as text; converting the 2-byte raw value is left to
     * CalculationUtil.calculation.
     */
    public String getRXPWR(){
		return CalculationUtil.calculation(rxpwr);
    }
    
    public String getTXPWR(){
    	return CalculationUtil.calculation(txpwr);
    }
    
    @Override
    public String toString() {
		String rssiTotalStr="rssiTotal："+rssiTotal+"，";
		String rssiIndexStr="rssiIndex："+rssiIndex+"，";
		String onuIdStr="onuId："+onuId+"，";
    	return "GetOnuRssiReply，"+rssiTotalStr+rssiIndexStr+onuIdStr;
    }
}
