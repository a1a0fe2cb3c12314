package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * PID 0163, the engine reference torque in Nm: the two bytes read as one number, so 400 gives 400.
 */
public class EngineReferenceTorque extends Base{

	public EngineReferenceTorque() {
		super("0163");
		
	}

	@Override
	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			if (!resp.isNumericReady()){
				resp.setNumericResult (result);
				resp.setDoubleFormatter("#####");
				resp.setDoubleFormatterConstLen("#####");
			}
		}
	}
	
}
