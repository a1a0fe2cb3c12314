/*
 * Decodes the number parsed from each response frame into a trouble code string, a letter plus
 * four hex digits, and stores it as that frame's result. The command to send is given by the
 * caller rather than fixed.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class FreezeDTC extends Base{

	public FreezeDTC(String command) {
		super(command);
	}
	
	@Override
	public void updateResult(OBDResponse resp){
		long result;
		EcuFrame f;
		String res;
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			res = "";
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			// Frames with a parse error or a negative result still get a result, namely the empty
			// string.
			if (f.getTypeErrorParse() <= 0 && result >= 0){
				res = getCode(result);
			}
			f.setResult(res);
		}
		
	}
	
	/**
	 * A zero code gives an empty string. A value of 0x10000 or above shifts past 3, so no letter
	 * is added to the digits.
	 */
	String getCode(long nCode){
		String res = "";
    	try {
    		if (nCode > 0) {
                // the two top bits select the DTC system letter
                switch ((int) (nCode >> 14)) {
                    case 0:
                    	res += "P";
                        break;
                    case 1:
                    	res += "C";
                        break;
                    case 2:
                    	res += "B";
                        break;
                    case 3:
                    	res += "U";
                        break;
                }
                // Masks with 0x3FFF and pads to four hex digits; the hex digits are in upper case.
                res += String.format("%04X", (int) (nCode & 0x3FFF));
            }
        }
        catch(Exception e){
        }
        return res;
	}
}
