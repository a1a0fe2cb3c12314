package com.selletra.pro.command;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.car.CarUtils;

/**
 * @Notes: used to display the bit arrays of the PIDs which are supported by the
 *         vehicle.
 * 
 * 
 */
public class PIDsSupport extends Base {

	public PIDsSupport(String cmd) {
		super(cmd);
	}

	
	/**
	 * Prints the low 32 bits MSB first; 0 and -1 both yield an empty string.
	 */
	private String getString(final long t){
		StringBuffer resultStr = new StringBuffer("");
		if (t == 0 || t == -1) return resultStr.toString();
		for(int j = 0; j <  32; j++){
			resultStr.append((t >> (31 - j)) & 1);
		}
		return resultStr.toString();
	}
	
	
	@Override
	public void updateResult(OBDResponse obdResponse) {
		ConnectionContext.getConnectionContext();

		long temp = 0;
				
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);

			int offset = 0;
			int len = 8;
			
			// For 0900 on protocol numbers below 6 the data starts 2 characters later.
			if (obdResponse.getCmd().equals("0900") && ConnectionContext.getConnectionContext().getProtocolNumber() < 6 ) {
				offset =  2;// если самая старая схема отправки. первый пустой байт или сдвиг список заголовков откидывает начальнный 
			}	
			
			
			// For electric cars only 4 characters are read instead of 8.
			if (CarUtils.isElectroCar())
				len = 4;
				
			long result = this.parseResult(ecuFrame, len, obdResponse.getCmd(),
				                    offset, -1);
			
			ecuFrame.setResult(getString(result));
			
			
			// Only positive results are merged, so the combined bitmap is the union of what every
			// ECU reports and -1 is skipped.
			if (result > 0) {
				temp = temp | result;
			}	
			
			
		}
		
		// The union is stored once after the loop; it stays 0 if no frame gave a positive value.
		obdResponse.setNumericResult((double) temp);
	}

}
