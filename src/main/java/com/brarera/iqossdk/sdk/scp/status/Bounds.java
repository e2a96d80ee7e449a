/*
 * Stores six short values and serves them through the DeviceStatus getters: minValue as voltage,
 * maxValue as current, minCount as temperature, maxCount as resistance, minRange as power, and
 * maxRange as duration.
 */
package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;

public class Bounds implements DeviceStatus {
	
	private short minValue;
	
	private short maxValue;
	
	private short minCount;
	
	private short maxCount;
	
	private short minRange;
	
	private short maxRange;
	
	/**
	 * Copies six of the source's getters and narrows each to a short, so out-of-range ints wrap
	 * (70000 becomes 70000 - 65536 = 4464); the source's getPuffs is not read.
	 */
	public Bounds(DeviceStatus bounds) {
		super();
		this.minValue = (short) bounds.getVoltage();
		this.maxValue = (short) bounds.getCurrent();
		this.minCount = (short) bounds.getTemperature();
		this.maxCount = (short) bounds.getResistance();
		this.minRange = (short) bounds.getPower();
		this.maxRange = (short) bounds.getDuration();
	}

	public Bounds(short minValue, short maxValue, short minCount, short maxCount, short minRange, short maxRange) {
		super();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.minRange = minRange;
		this.maxRange = maxRange;
	}

	@Override
	public int getVoltage() {
		return minValue;
	}

	@Override
	public int getCurrent() {
		return maxValue;
	}

	@Override
	public int getTemperature() {
		return minCount;
	}

	@Override
	public int getResistance() {
		return maxCount;
	}

	@Override
	public int getPower() {
		return minRange;
	}

	@Override
	public int getDuration() {
		return maxRange;
	}

	/**
	 * Fixed at -1 in every instance.
	 */
	@Override
	public int getPuffs() {
		return -1;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
