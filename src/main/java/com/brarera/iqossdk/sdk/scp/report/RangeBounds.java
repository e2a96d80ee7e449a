/*
 * Holds six short bounds and returns each through the matching Range getter; a Range can be copied
 * field for field, or the bounds can be given directly.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.Range;

public class RangeBounds implements Range {
	
	private short minLow;
	
	private short minHigh;
	
	private short maxLow;
	
	private short maxHigh;
	
	private short thresholdLow;
	
	private short thresholdHigh;
	
	public RangeBounds(Range bounds) {
		super();
		this.minLow = bounds.getMinLow();
		this.minHigh = bounds.getMinHigh();
		this.maxLow = bounds.getMaxLow();
		this.maxHigh = bounds.getMaxHigh();
		this.thresholdLow = bounds.getThresholdLow();
		this.thresholdHigh = bounds.getThresholdHigh();
	}

	/**
	 * Only the first pair is set, and maxLow, maxHigh and both thresholds stay 0. The argument
	 * named offsetMin lands in minLow, not in maxLow as it does in the six-argument form.
	 */
	public RangeBounds(short offsetMin, short offsetMax) {
		super();
		this.minLow = offsetMin;
		this.minHigh = offsetMax;
	}

	/**
	 * Arguments go in order: the level pair to minLow and minHigh, the offset pair to maxLow and
	 * maxHigh, and the voltage pair to the thresholds.
	 */
	public RangeBounds(short levelMin, short levelMax, short offsetMin, short offsetMax, short voltageMin, short voltageMax) {
		super();
		this.minLow = levelMin;
		this.minHigh = levelMax;
		this.maxLow = offsetMin;
		this.maxHigh = offsetMax;
		this.thresholdLow = voltageMin;
		this.thresholdHigh = voltageMax;
	}

	@Override
	public short getMinLow() {
		return minLow;
	}

	@Override
	public short getMinHigh() {
		return minHigh;
	}

	@Override
	public short getMaxLow() {
		return maxLow;
	}

	@Override
	public short getMaxHigh() {
		return maxHigh;
	}

	@Override
	public short getThresholdLow() {
		return thresholdLow;
	}

	@Override
	public short getThresholdHigh() {
		return thresholdHigh;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
