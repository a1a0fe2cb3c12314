package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * PID 0163 uses raw/4 here, the same as RPM. For example, 400 gives 100.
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
			result /= 4;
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
