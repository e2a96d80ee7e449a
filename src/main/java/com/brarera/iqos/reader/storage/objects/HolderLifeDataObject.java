/*
 * Stores lifetime totals read from one holder as a Realm record: the energy used across sessions
 * and across cleanings, and the count of each. It converts them into a HolderLifeRecord payload
 * for the sync service. Accessors route through the realmGet$/realmSet$ pairs, so the same code
 * works on managed and unmanaged objects, and new objects start unsynchronized until
 * setSynchronized marks them. equals and hashCode look only at the totals and the linked holder,
 * so two snapshots with the same counts are equal whatever their id or creation time.
 */
package com.brarera.iqos.reader.storage.objects;

import android.os.Build;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.HolderLifeRecord;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_brarera_iqos_reader_storage_objects_HolderLifeDataObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class HolderLifeDataObject extends RealmObject implements JsonSyncConvertible<HolderLifeRecord>,
		com_brarera_iqos_reader_storage_objects_HolderLifeDataObjectRealmProxyInterface {

	/**
	 * Primary key, so id must be unique among stored holder life records.
	 */
	@PrimaryKey
	private int id;
	/**
	 * May be null: equals and hashCode both handle a missing holder, and two null holders count as
	 * matching.
	 */
	private HolderObject holderObject;

	/**
	 * Energy totals are longs and the counts are ints; the setters store values as given, so any
	 * range rule belongs to the caller.
	 */
	private long totalEnergyExperience;
	private long totalEnergyCleaning;
	private int numberOfExperiences;
	private int numberOfCleaning; // cleaning count

	private long creationTimeStamp;
	private String softwareRevision;
	private String holderSoftwareRevision;

	private boolean isSynchronized;

	public HolderLifeDataObject() {
		// Realm proxies need their object context injected on creation
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// Each new object starts with isSynchronized false and stays that way until
		// setSynchronized(true) is called.
		realmSet$isSynchronized(false);
	}

	public int getId() {
		return realmGet$id();
	}

	public void setId(int id) {
		realmSet$id(id);
	}

	public HolderObject getHolderObject() {
		return realmGet$holderObject();
	}

	public void setHolderObject(HolderObject holderObject) {
		realmSet$holderObject(holderObject);
	}

	public long getTotalEnergyExperience() {
		return realmGet$totalEnergyExperience();
	}

	public void setTotalEnergyExperience(long totalEnergyExperience) {
		realmSet$totalEnergyExperience(totalEnergyExperience);
	}

	public long getTotalEnergyCleaning() {
		return realmGet$totalEnergyCleaning();
	}

	public void setTotalEnergyCleaning(long totalEnergyCleaning) {
		realmSet$totalEnergyCleaning(totalEnergyCleaning);
	}

	public int getNumberOfExperiences() {
		return realmGet$numberOfExperiences();
	}

	public void setNumberOfExperiences(int numberOfExperiences) {
		realmSet$numberOfExperiences(numberOfExperiences);
	}

	public int getNumberOfCleaning() {
		return realmGet$numberOfCleaning();
	}

	public void setNumberOfCleaning(int numberOfCleaning) {
		realmSet$numberOfCleaning(numberOfCleaning);
	}

	public long getCreationTimeStamp() {
		return realmGet$creationTimeStamp();
	}

	public void setCreationTimeStamp(long creationTimeStamp) {
		realmSet$creationTimeStamp(creationTimeStamp);
	}

	public String getSoftwareRevision() {
		return realmGet$softwareRevision();
	}

	public void setSoftwareRevision(String softwareRevision) {
		realmSet$softwareRevision(softwareRevision);
	}

	public void setHolderSoftwareRevision(String holderSoftwareRevision) {
		realmSet$holderSoftwareRevision(holderSoftwareRevision);
	}

	public boolean isSynchronized() {
		return realmGet$isSynchronized();
	}

	@Override
	public void setSynchronized(boolean isSynchronized) {
		realmSet$isSynchronized(isSynchronized);
	}

	/**
	 * Uses the same two-step build as the experience payload: the HolderLifeRecord constructor is
	 * handed this object, then the metadata is attached. Any exception is printed and null is
	 * returned, so the caller must check for null.
	 */
	@Override
	public HolderLifeRecord convertToJson(String consumerId, String appVersion, boolean isTandCAccepted, String productCode, List<ClientMetadata.TermsEntry> terms) {
		ClientMetadata clientMetadata = new ClientMetadata();
		try {
			HolderLifeRecord holderLifeRecordJson = new HolderLifeRecord(this, consumerId, isTandCAccepted, productCode);

			//client metadata
			clientMetadata.setApplicationCode(productCode);
			clientMetadata.setDeviceFirmware(realmGet$softwareRevision());
			// A null holder firmware revision becomes an empty string; the charger revision on the
			// line above passes through unchanged.
			clientMetadata.setHolderFirmware((realmGet$holderSoftwareRevision() != null) ? realmGet$holderSoftwareRevision() : "");
			clientMetadata.setApplicationVersion(appVersion);
			clientMetadata.setApplicationHostOs("Android " + Build.VERSION.RELEASE);
			clientMetadata.setApplicationHostOsModel(Build.MODEL);
			clientMetadata.setApplicationHostOsManufacturer(Build.MANUFACTURER);
			// Unlike the experience payload, no charger or holder clock times are set, since this
			// record stores none.
			clientMetadata.setDeviceConnection("BLE");
			clientMetadata.setTermsAndConditions(terms);

			holderLifeRecordJson.setMetadata(clientMetadata);
			return holderLifeRecordJson;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Leaves out both software revisions and the sync flag.
	 */
	@Override
	public String toString() {
		return "HolderLifeDataObject{" +
			"id=" + realmGet$id() +
			", holderObject=" + realmGet$holderObject() +
			", totalEnergyExperience=" + realmGet$totalEnergyExperience() +
			", totalEnergyCleaning=" + realmGet$totalEnergyCleaning() +
			", numberOfExperiences=" + realmGet$numberOfExperiences() +
			", numberOfCleaning=" + realmGet$numberOfCleaning() +
			", creationTimeStamp=" + realmGet$creationTimeStamp() +
			'}';
	}

	/**
	 * Compares only the two energy totals, the two counts and the holder link. id,
	 * creationTimeStamp, the software revisions and isSynchronized are ignored. getClass() must
	 * match exactly, so a Realm-managed proxy never equals an unmanaged copy.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HolderLifeDataObject that = (HolderLifeDataObject) o;

		if (realmGet$totalEnergyExperience() != that.realmGet$totalEnergyExperience()) return false;
		if (realmGet$totalEnergyCleaning() != that.realmGet$totalEnergyCleaning()) return false;
		if (realmGet$numberOfExperiences() != that.realmGet$numberOfExperiences()) return false;
		if (realmGet$numberOfCleaning() != that.realmGet$numberOfCleaning()) return false;
		return realmGet$holderObject() != null ? realmGet$holderObject().equals(that.realmGet$holderObject()) : that.realmGet$holderObject() == null;

	}

	/**
	 * Hashes the same five values equals compares, using 0 for a null holder, so equal objects
	 * hash alike. Unlike ExperienceObject, toggling isSynchronized leaves the hash unchanged.
	 */
	@Override
	public int hashCode() {
		int result = realmGet$holderObject() != null ? realmGet$holderObject().hashCode() : 0;
		result = 31 * result + (int) (realmGet$totalEnergyExperience() ^ (realmGet$totalEnergyExperience() >>> 32));
		result = 31 * result + (int) (realmGet$totalEnergyCleaning() ^ (realmGet$totalEnergyCleaning() >>> 32));
		result = 31 * result + realmGet$numberOfExperiences();
		result = 31 * result + realmGet$numberOfCleaning();
		return result;
	}

	/**
	 * These proxy-interface accessors touch the fields directly on an unmanaged object; Realm's
	 * proxy subclass overrides them to use the stored row.
	 */
	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public HolderObject realmGet$holderObject() {
		return holderObject;
	}

	@Override
	public void realmSet$holderObject(HolderObject holderObject) {
		this.holderObject = holderObject;
	}

	@Override
	public long realmGet$totalEnergyExperience() {
		return totalEnergyExperience;
	}

	/**
	 * The parameter name differs from the field, but the value is stored unchanged as
	 * totalEnergyExperience.
	 */
	@Override
	public void realmSet$totalEnergyExperience(long sumEnergyExperiences) {
		this.totalEnergyExperience = sumEnergyExperiences;
	}

	@Override
	public long realmGet$totalEnergyCleaning() {
		return totalEnergyCleaning;
	}

	@Override
	public void realmSet$totalEnergyCleaning(long sumEnergyCleanings) {
		this.totalEnergyCleaning = sumEnergyCleanings;
	}

	@Override
	public int realmGet$numberOfExperiences() {
		return numberOfExperiences;
	}

	@Override
	public void realmSet$numberOfExperiences(int numberOfExperiences) {
		this.numberOfExperiences = numberOfExperiences;
	}

	@Override
	public int realmGet$numberOfCleaning() {
		return numberOfCleaning;
	}

	@Override
	public void realmSet$numberOfCleaning(int numberOfCleaning) {
		this.numberOfCleaning = numberOfCleaning;
	}

	@Override
	public long realmGet$creationTimeStamp() {
		return creationTimeStamp;
	}

	@Override
	public void realmSet$creationTimeStamp(long creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	@Override
	public String realmGet$softwareRevision() {
		return softwareRevision;
	}

	@Override
	public void realmSet$softwareRevision(String softwareRevision) {
		this.softwareRevision = softwareRevision;
	}

	@Override
	public String realmGet$holderSoftwareRevision() {
		return holderSoftwareRevision;
	}

	@Override
	public void realmSet$holderSoftwareRevision(String holderSoftwareRevision) {
		this.holderSoftwareRevision = holderSoftwareRevision;
	}

	@Override
	public boolean realmGet$isSynchronized() {
		return isSynchronized;
	}

	@Override
	public void realmSet$isSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}
}
