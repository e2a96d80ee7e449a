/*
 * Wraps three short values as a Frame whose getMaxLevel is fixed at -1, whatever the stored fields
 * hold.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.Frame;

public class RawFrame implements Frame {
	
	private short type;
	
	private short channel;
	
	private short index;
	
	/**
	 * Private, so only code inside this class can create an instance.
	 */
	private RawFrame(short type, short channel, short index) {
		super();
		this.type = type;
		this.channel = channel;
		this.index = index;
	}

	@Override
	public short getMaxLevel() {
		return -1;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
