/*
 * Holds a sample configuration of eight shorts, two flags and five ints, each returned unchanged
 * by its Sample getter; only the sample count can be replaced after construction.
 */
package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.Sample;

public class Settings implements Sample {
	
	private short profile;
	
	private short mode;
	
	private short power;
	
	private short voltage;
	
	private short resistance;
	
	private short temperature;
	
	private short timeout;
	
	private short cutoff;
	
	private boolean active;
	
	private boolean locked;
	
	private int puffs;
	
	private int duration;
	
	private int interval;
	
	private int limit;
	
	private int sampleCount;
	
	/**
	 * Most arguments land in the field of the same name, but rotation becomes locked (read by
	 * isLocked), session becomes duration, recovery becomes interval, and debounce becomes
	 * sampleCount. Swapping the two booleans or any of the five trailing ints silently changes
	 * what each getter reports, since the types match.
	 */
	public Settings(short profile, short mode, short power, short voltage, short resistance, short temperature, short timeout, short cutoff, boolean active, boolean rotation, int puffs, int session, int recovery, int limit, int debounce) {
		super();
		this.profile = profile;
		this.mode = mode;
		this.power = power;
		this.voltage = voltage;
		this.resistance = resistance;
		this.temperature = temperature;
		this.timeout = timeout;
		this.cutoff = cutoff;
		this.active = active;
		this.locked = rotation;
		this.puffs = puffs;
		this.duration = session;
		this.interval = recovery;
		this.limit = limit;
		this.sampleCount = debounce;
	}

	/**
	 * Replaces the value first passed as debounce, and getSampleCount returns the newest one.
	 */
	@Override
	public void setSampleCount(int count) {
		this.sampleCount = count;
	}

	@Override
	public short getProfile() {
		return profile;
	}

	@Override
	public short getMode() {
		return mode;
	}

	@Override
	public short getPower() {
		return power;
	}

	@Override
	public short getVoltage() {
		return voltage;
	}

	@Override
	public short getResistance() {
		return resistance;
	}

	@Override
	public short getTemperature() {
		return temperature;
	}

	@Override
	public short getTimeout() {
		return timeout;
	}

	@Override
	public short getCutoff() {
		return cutoff;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public int getPuffs() {
		return puffs;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getInterval() {
		return interval;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
