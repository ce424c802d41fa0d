/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls, running the programs of the host simulated in
 * com.telbetix.iot.standin.as400.As400Host. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

import com.telbetix.iot.standin.as400.As400Host;

import java.beans.PropertyVetoException;
import java.io.IOException;

/**
 * Calls a program on the system with a list of parameters.
 */
public class ProgramCall {

	private AS400 system;
	private String program;
	private ProgramParameter[] parameterList = new ProgramParameter[0];
	private int timeOut;

	public void setSystem(AS400 system) throws PropertyVetoException {
		this.system = system;
	}

	public void setProgram(String program) throws PropertyVetoException {
		this.program = program;
	}

	public void setParameterList(ProgramParameter[] parameterList) throws PropertyVetoException {
		this.parameterList = parameterList;
	}

	public ProgramParameter[] getParameterList() {
		return parameterList;
	}

	public void setTimeOut(int timeOut) throws PropertyVetoException {
		this.timeOut = timeOut;
	}

	/**
	 * Runs the program.
	 *
	 * @return true if the program ended normally
	 * @throws IOException when the system cannot be reached or the program does not exist
	 */
	public boolean run() throws IOException {
		system.connectService(AS400.COMMAND);
		byte[][] inputs = new byte[parameterList.length][];
		int[] outputLengths = new int[parameterList.length];
		for (int i = 0; i < parameterList.length; i++) {
			inputs[i] = parameterList[i].getInputData();
			outputLengths[i] = parameterList[i].getOutputDataLength();
		}
		byte[][] outputs = As400Host.callProgram(QSYSObjectPathName.objectOf(program), system.getUserId(),
				system.getCcsid(), inputs, outputLengths);
		if (null == outputs) {
			return false;
		}
		for (int i = 0; i < parameterList.length; i++) {
			parameterList[i].setOutputData(outputs[i]);
		}
		return true;
	}

}
