/*
 * Holds one set of seven readings as shorts and serves them back as ints through the DeviceStatus
 * getters; it is built either by copying another DeviceStatus or from raw short values.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;

public class MetricsRecord implements DeviceStatus {
	
	private short voltage;
	
	private short current;
	
	private short temperature;
	
	private short resistance;
	
	private short power;
	
	private short duration;
	
	private short puffs;
	
	/**
	 * Each int from the source is narrowed to 16 bits, so values outside -32768..32767 wrap: 40000
	 * becomes 40000 - 65536 = -25536, and getVoltage then returns -25536.
	 */
	public MetricsRecord(DeviceStatus metrics) {
		super();
		this.voltage = (short) metrics.getVoltage();
		this.current = (short) metrics.getCurrent();
		this.temperature = (short) metrics.getTemperature();
		this.resistance = (short) metrics.getResistance();
		this.power = (short) metrics.getPower();
		this.duration = (short) metrics.getDuration();
		this.puffs = (short) metrics.getPuffs();
	}

	/**
	 * Resistance, power, duration and puffs stay 0 here, so their getters return 0 rather than any
	 * marker value.
	 */
	public MetricsRecord(short voltage, short current, short temperature) {
		super();
		this.voltage = voltage;
		this.current = current;
		this.temperature = temperature;
	}

	public MetricsRecord(short voltage, short current, short temperature, short resistance, short power, short duration, short puffs) {
		super();
		this.voltage = voltage;
		this.current = current;
		this.temperature = temperature;
		this.resistance = resistance;
		this.power = power;
		this.duration = duration;
		this.puffs = puffs;
	}

	@Override
	public int getVoltage() {
		return voltage;
	}

	@Override
	public int getCurrent() {
		return current;
	}

	@Override
	public int getTemperature() {
		return temperature;
	}

	@Override
	public int getResistance() {
		return resistance;
	}

	@Override
	public int getPower() {
		return power;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getPuffs() {
		return puffs;
	}

	/**
	 * Gives Object's default class-name-and-hash text, not the readings.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
