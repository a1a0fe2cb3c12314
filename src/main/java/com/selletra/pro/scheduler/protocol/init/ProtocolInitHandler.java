/*
 * Walks an OBD adapter through a fixed table of AT and 0100 commands to find a protocol that the
 * vehicle answers on. Each handleNext call first runs the post action of the command whose reply
 * just arrived, looking the action up by name through reflection. It then advances the shared
 * index and returns the next command to send, or null once the table is used up. The post actions
 * record the protocol number and the setup commands sent before it into the Scope, pace the
 * adapter with sleeps, check the second 0100 reply and move the global state to POST_INIT on
 * success. Setup commands build up in cmdArray until a failed 0100 check clears them. ATPC
 * restarts the table once, unless ConnectionContext already records a close.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * One instance keeps its position in the table across calls; currentCmdIndex and cmdArray are
 * reset only by protocolClose, so a fresh walk needs a fresh instance or that reset.
 */
public class ProtocolInitHandler extends AbstractProtocolHandler {

	private int endProtocol;
	private int startProtocol;
	/**
	 * Last protocol number parsed by pushProtocol from an ATSP command, such as 7 from "ATSP7" or
	 * 4 from "ATSP A4".
	 */
	private int currentProtocol;
	/**
	 * Milliseconds that pushProtocol waits while the init state is INIT_SLOW; the fast value below
	 * applies to INIT_FAST, and any other state gets no wait.
	 */
	private final int SLOW_INIT_SLEEP_TIME = 500;
	private final int FAST_INIT_SLEEP_TIME = 100;

	/**
	 * Commands sent since the last failed 0100 check: ATIB, ATIIA, ATSH, ATST, ATSW and ATAL
	 * settings, ATSP selections and ATPC. pushProtocol joins them into the Scope's init string.
	 */
	private ArrayList<String> cmdArray = new ArrayList<String>();
	/**
	 * Starts at -1 so the first handleNext runs no post action and its advance lands on index 0,
	 * the ATRV entry.
	 */
	private int currentCmdIndex = -1;
	/**
	 * Step added to currentCmdIndex on each advance; with 1 every table entry is visited in order.
	 */
	private int inc = 1;
	private CommandType currentCMDType = CommandType.STANDARD_CMD;

	// Enum to determine current Command Type
	private enum CommandType {
		STANDARD_CMD, CMD0100FIRST, CMD0100SECOND, ATST_FF
	}

	/**
	 * Each entry pairs a command with the name of a public method to run once its reply comes
	 * back; an empty name means the reply is ignored. Probes repeat the pattern ATSPn with
	 * pushProtocol, a first 0100 whose reply is ignored, then a second 0100 checked by handle0100.
	 * Because the field is static, each construction replaces the table that every instance reads.
	 */
	private static InitCmd PROTOCOL_NUMBERS[] = null;

	// The command sequence is rebuilt for every new handler, depending on the adapter
	{
		// The adapter flag only changes the order of the early ATSP probes; from ATST FF onward
		// the two tables run the same setup and probe blocks.
		if(!ConnectionContext.getConnectionContext().isAdapterTerrible()) {
			// In the later blocks, the pushCmd entries placed before an ATSP (for example "ATIB
			// 48" then "ATIIA 7A" before "ATSP5") become the init string that pushProtocol stores
			// for that protocol.
			PROTOCOL_NUMBERS = new InitCmd[]{
					new InitCmd("ATRV", ""),
					new InitCmd("ATSP7", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP6", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP2", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP1", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP0", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP9", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP8", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP7", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP6", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATST FF", "setSlow"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F0", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 82 13 F0", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 FC", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F0", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 82 13 F0", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 FC", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH8113F1", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSP A4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATAL", "pushCmd"),
					new InitCmd("ATIB10", "pushCmd"),
					new InitCmd("ATSH8110FC", "pushCmd"),
					new InitCmd("ATST32", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB10", "pushCmd"),
					new InitCmd("ATIIA13", "pushCmd"),
					new InitCmd("ATSH8013F1", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSPA4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP8", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATPC", "protocolClose"),
					};
		} else {
			/*
			 * Alternative protocol order for adapters flagged as terrible
			 */
			PROTOCOL_NUMBERS = new InitCmd[]{
					new InitCmd("ATRV", ""),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP1", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP2", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP6", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP0", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP9", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP8", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP7", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP6", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATST FF", "setSlow"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 7A", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 48", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 33", "pushCmd"),
					new InitCmd("ATSP3", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F0", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 82 13 F0", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 FC", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 80 13 F0", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH 82 13 F0", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 10", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 FC", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 10", "pushCmd"),
					new InitCmd("ATSH 80 13 F1", "pushCmd"),
					new InitCmd("ATSP4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB 96", "pushCmd"),
					new InitCmd("ATIIA 13", "pushCmd"),
					new InitCmd("ATSH8113F1", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSP A4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATAL", "pushCmd"),
					new InitCmd("ATIB10", "pushCmd"),
					new InitCmd("ATSH8110FC", "pushCmd"),
					new InitCmd("ATST32", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSP5", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATIB10", "pushCmd"),
					new InitCmd("ATIIA13", "pushCmd"),
					new InitCmd("ATSH8013F1", "pushCmd"),
					new InitCmd("ATSW00", "pushCmd"),
					new InitCmd("ATSPA4", "pushProtocol"),
					new InitCmd("0100", ""),
					new InitCmd("0100", "handle0100"),
					new InitCmd("ATPC", "protocolClose"),
					};
		}
	}

	/**
	 * The instance initializer above runs after super() returns, so the ConnectionContext adapter
	 * flag is read during every construction.
	 */
	public ProtocolInitHandler() {
		super();
	}

	/**
	 * cmd is the adapter's reply to the command returned by the previous call; the result carries
	 * the next command, or is null when none is left.
	 */
	@Override
	public OBDResponse handleNext(final OBDResponse cmd, final NewProtocolInit.Scope scope, final Context context) {
		OBDResponse response = null;
		scope.getInitState();
		InitCmd currentCmd = getCurrentCmd();
		response = new OBDResponse();
		if (currentCmd != null) {
			// A post action runs only when the current entry names one, so an ATRV reply or the
			// first 0100 reply does nothing here.
			if(currentCmd.postAction != null && currentCmd.postAction.length() > 0) {
				try {
					// Post actions are resolved by name among the public handlers below
					Method m = ProtocolInitHandler.class.getMethod(currentCmd.postAction, new Class[] {OBDResponse.class, NewProtocolInit.Scope.class});
					// The action runs before the index advances, so inside it getCurrentCmd still
					// returns the entry whose reply is cmd.
					m.invoke(this, cmd, scope);
				} catch (NoSuchMethodException ex) {
				} catch (InvocationTargetException ex) {
				} catch (IllegalAccessException ex) {
				}
			}
		}
		
		// getNextCmd moves the index even when it runs past the end. For example, after the reply
		// to "ATSP7" at index 1, pushProtocol runs and the index moves to 2, returning "0100".
		if (getNextCmd() != null) {
			response.setCmd(getCurrentCmd().cmdName);
		}
		else {
			/*
			 * No command left: the sequence has run past ATPC
			 */
			response.setCmd(null);
		}
		// A finished table is reported as a null return, not as a response object holding a null
		// command.
		if(response != null && response.getCmd() == null) {
			response = null;
		}
		return response;
	}

	/**
	 * Pacing delay chosen by the Scope's init state: 100 ms for INIT_FAST, 500 ms for INIT_SLOW,
	 * none otherwise. An interrupt only prints its stack trace and skips the rest of the wait.
	 */
	private void sleep(final NewProtocolInit.Scope scope) {
		try {
			switch (scope.getInitState()) {
			case INIT_FAST:
				Thread.sleep(FAST_INIT_SLEEP_TIME);
				break;
			case INIT_SLOW:
				Thread.sleep(SLOW_INIT_SLEEP_TIME);
				break;
			default:
				break;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs after an ATSP reply. It records which protocol is being tried, stores the setup
	 * commands sent before it as the init string, and then waits per the init state before the
	 * 0100 probes.
	 */
	public void pushProtocol(OBDResponse obdResponse, NewProtocolInit.Scope scope) {		
		InitCmd currentCmd = getCurrentCmd();
		if(currentCmd != null) {
			String cmd = currentCmd.cmdName.trim();
			// Only the last character is read, as hex: "ATSP9" gives 9, and "ATSP A4" and "ATSPA4"
			// both give 4, so the A prefix is not kept in the protocol number.
			currentProtocol = Integer.parseInt(cmd.substring(cmd.length()-1, cmd.length()), 16);
			scope.setProtocol(currentProtocol);
			// Each command is followed by a semicolon: with cmdArray ["ATIB 48", "ATIIA 13"] the
			// init string is "ATIB 48;ATIIA 13;", and with an empty list it is "".
			String cmdsSet = "";
			for (String eCmd : cmdArray) {
				cmdsSet = cmdsSet + eCmd + ";";
			}
			scope.setInitString(cmdsSet);
			// Added after the string is built, so the stored init string leaves out the ATSP
			// command that selected this protocol.
			cmdArray.add(cmd);
			sleep(scope);
		}
	}

	/**
	 * Records a setup command so that it appears in the init string of the next ATSP; it has no
	 * effect of its own on the Scope.
	 */
	public void pushCmd(OBDResponse obdResponse, NewProtocolInit.Scope scope) {
		InitCmd currentCmd = getCurrentCmd();
		if(currentCmd != null) {
			String cmd = currentCmd.cmdName.trim();
			cmdArray.add(cmd);
		}
	}

	/**
	 * Runs after the ATPC reply at the end of the table. The first time, it rewinds the walk;
	 * after ConnectionContext marks a close, it lets the walk end.
	 */
	public void protocolClose(OBDResponse obdResponse, NewProtocolInit.Scope scope) {
		try {
			// A fixed 2000 ms wait on every call, no matter what the init state is.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!ConnectionContext.getConnectionContext().isProtocolCallClose()) {
			// The flag lives on the shared ConnectionContext, so one rewind per connection context
			// is allowed, not one per handler.
			ConnectionContext.getConnectionContext().setIsProtocolCallClose(true);
			scope.setProtocol(-1);
			// Set to 0, not -1: handleNext then advances to index 1, so the next command is the
			// first ATSP entry and ATRV is not sent again.
			currentCmdIndex = 0;
			cmdArray.clear();
			scope.setGlobalState(NewProtocolInit.GlobalState.PRE_INIT);
		} else {
			// On a later close, ATPC is recorded and the state set to INIT_SLOW, and handleNext
			// then steps past the last entry and returns null.
			InitCmd currentCmd = getCurrentCmd();
			if(currentCmd != null) {
				String cmd = currentCmd.cmdName.trim();
				cmdArray.add(cmd);
				scope.setInitState(NewProtocolInit.InitState.INIT_SLOW);
			}
		}
	}
	
	/**
	 * Runs after the ATST FF reply. Switching to INIT_SLOW makes each later pushProtocol wait 500
	 * ms, and ATST FF stays in cmdArray until the next failed 0100 check.
	 */
	public void setSlow(OBDResponse obdResponse, NewProtocolInit.Scope scope) {
		InitCmd currentCmd = getCurrentCmd();
		if(currentCmd != null) {
			String cmd = currentCmd.cmdName.trim();
			cmdArray.add(cmd);
			scope.setInitState(NewProtocolInit.InitState.INIT_SLOW);
		}
	}
	
	/**
	 * Runs on the reply to the second 0100 of a probe. check0100Answer decides whether the current
	 * protocol answered.
	 */
	public void handle0100(OBDResponse obdResponse, NewProtocolInit.Scope scope) {
		new OBDResponse();
		if(check0100Answer(obdResponse, scope)) {
			// On success the global state becomes POST_INIT; cmdArray is kept, and the protocol
			// and init string stay as pushProtocol set them.
			scope.setGlobalState(NewProtocolInit.GlobalState.POST_INIT);
		} else {
			// Clearing here makes the next protocol's init string hold only the commands that
			// follow this probe. For example, after a failed ATSP5 probe, "ATIB 48" and "ATIIA 7A"
			// come before the next "ATSP5", giving "ATIB 48;ATIIA 7A;".
			cmdArray.clear();
		}
	}
	
	/**
	 * Reads without moving the index; returns null before the first advance (index -1) and once
	 * the index is past the last entry.
	 */
	private InitCmd getCurrentCmd() {
		if (currentCmdIndex >= 0 && currentCmdIndex < PROTOCOL_NUMBERS.length) {
			return PROTOCOL_NUMBERS[currentCmdIndex];
		} else {
			return null;
		}
	}
	
	/**
	 * Always adds inc before the bounds check, so calls after the end keep the index out of range
	 * and keep returning null.
	 */
	private InitCmd getNextCmd() {
		InitCmd ret = null;
		currentCmdIndex += inc;
		if (currentCmdIndex >= 0 && currentCmdIndex < PROTOCOL_NUMBERS.length) {
			ret = PROTOCOL_NUMBERS[currentCmdIndex];
		}
		return ret;
	}
}
