/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

/**
 * A parameter of a {@link ProgramCall}: the bytes passed in and the bytes the
 * program gives back.
 */
public class ProgramParameter {

	private byte[] inputData;
	private final int outputDataLength;
	private byte[] outputData;

	public ProgramParameter(byte[] inputData, int outputDataLength) {
		this.inputData = inputData;
		this.outputDataLength = outputDataLength;
	}

	public void setInputData(byte[] inputData) {
		this.inputData = inputData;
	}

	/**
	 * Package-private here, as is the next getter; both are public in jt400.
	 */
	byte[] getInputData() {
		return inputData;
	}

	int getOutputDataLength() {
		return outputDataLength;
	}

	/**
	 * @return the bytes the program gave back, null before the call
	 */
	public byte[] getOutputData() {
		return outputData;
	}

	void setOutputData(byte[] outputData) {
		this.outputData = outputData;
	}

}
