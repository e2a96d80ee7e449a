/*
 * Stores one holder as a Realm record keyed by its numeric device number, with a serial number
 * string and a creation time. Equality and hashing use the device number alone.
 * getDeviceNumberString renders the low 32 bits of that number as hex for display.
 */
package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class HolderObject extends RealmObject
		implements com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxyInterface {

	/**
	 * Primary key and the only basis of equals and hashCode, so two HolderObjects with the same
	 * number are equal even if their serial number or creation time differ.
	 */
	@PrimaryKey
	private long deviceNumber;

	private String holderSerialNumber;
	private long creationTimeStamp;

	public HolderObject() {
		// Realm proxies need their object context injected on creation
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public long getDeviceNumber() {
		return realmGet$deviceNumber();
	}

	public void setDeviceNumber(long deviceNumber) {
		this.realmSet$deviceNumber(deviceNumber);
	}

	public String getHolderSerialNumber() {
		return realmGet$holderSerialNumber();
	}

	public void setHolderSerialNumber(String holderSerialNumber) {
		this.realmSet$holderSerialNumber(holderSerialNumber);
	}

	public long getCreationTimeStamp() {
		return realmGet$creationTimeStamp();
	}

	public void setCreationTimeStamp(long creationTimeStamp) {
		this.realmSet$creationTimeStamp(creationTimeStamp);
	}

	@Override
	public String toString() {
		return "HolderObject{" +
			", deviceNumber=" + realmGet$deviceNumber() +
			", creationTimeStamp=" + realmGet$creationTimeStamp() +
			'}';
	}


	/**
	 * Formats the low four bytes most significant first as eight uppercase hex digits after "0x";
	 * bits above the 32nd are dropped. For 0x12AB34CD the bytes come back as CD, 34, AB, 12 and
	 * print as "0x12AB34CD". %02X on a Byte prints its unsigned value, so CD is not sign-extended.
	 */
	public String getDeviceNumberString() {
		byte[] bytes = convertLongToByteArray(realmGet$deviceNumber());
		return "0x" + String.format("%02X", bytes[3]) + String.format("%02X", bytes[2]) + String.format("%02X", bytes[1]) + String.format("%02X", bytes[0]);
	}

	/**
	 * Returns the low 32 bits least significant byte first, so index 0 holds bits 0 to 7.
	 */
	private byte[] convertLongToByteArray(long value) {
		return new byte[]{
			(byte) (value & 0xFF),
			(byte) ((value >>> 8) & 0xFF),
			(byte) ((value >>> 16) & 0xFF),
			(byte) ((value >>> 24) & 0xFF)
		};
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HolderObject that = (HolderObject) o;

		return realmGet$deviceNumber() == that.realmGet$deviceNumber();

	}

	/**
	 * Folds the long by XOR-ing its high and low halves, which gives the same result as
	 * Long.hashCode.
	 */
	@Override
	public int hashCode() {
		return (int) (realmGet$deviceNumber() ^ (realmGet$deviceNumber() >>> 32));
	}

	@Override
	public long realmGet$deviceNumber() {
		return deviceNumber;
	}

	@Override
	public void realmSet$deviceNumber(long deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@Override
	public String realmGet$holderSerialNumber() {
		return holderSerialNumber;
	}

	@Override
	public void realmSet$holderSerialNumber(String holderSerialNumber) {
		this.holderSerialNumber = holderSerialNumber;
	}

	@Override
	public long realmGet$creationTimeStamp() {
		return creationTimeStamp;
	}

	@Override
	public void realmSet$creationTimeStamp(long creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}
}
