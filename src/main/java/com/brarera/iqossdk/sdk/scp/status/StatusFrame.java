/*
 * Stores frame values as a Frame, and maps a minLevel of 255 to -1 in both level fields.
 */
package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.Frame;

public class StatusFrame implements Frame {
	
	private short type;
	
	private short channel;
	
	private short index;
	
	private short count;
	
	private short minLevel;
	
	private short maxLevel;
	
	private StatusFrame(short type, short channel, short index, short count, short minLevel, short maxLevel) {
		super();
		this.type = type;
		this.channel = channel;
		this.index = index;
		this.count = count;
		// Both level fields depend on minLevel alone: (minLevel 255, maxLevel 40) stores -1 and
		// -1, while (10, 40) stores 10 and 40.
		this.minLevel = minLevel == 255 ? (short)-1 : minLevel;
		this.maxLevel = minLevel != 255 ? maxLevel : (short)-1;
	}

	@Override
	public short getMaxLevel() {
		return maxLevel;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
