/*
 * Declares the contract shared by stored device records: registration status and timing,
 * identifiers, naming, address and firmware revision. It extends Serializable and Comparable, so
 * implementations can be serialized and sorted. The nested RegistrationStatus turns stored text
 * back into a constant. ProductType reads fixed hex fields out of a serial number to pick a
 * product category and reports which categories count as supported.
 */
package com.brarera.iqos.reader.storage.device;

import java.io.Serializable;

public interface DeviceInfo extends Serializable, Comparable<DeviceInfo> {
    long getRegistrationTime();

    void setStatus(RegistrationStatus registering);

    String getRegistrationFailureReason();

    ProductType getProductType();

    String getSerialNumber();

    void setProductId(String productId);

    long getDeviceNumber();

    void setName(String name);

    void setRegistrationTime(long registrationTime);

    String getCodeIdentify();

    void setCodeIdentify(String codeIdentify);

    void setParentCodeIdentify(String parentCodeIdentify);

    String getProductId();

    void setAssetKey(String assetKey);

    String getAddress();

    void setParentProductId(String parentProductId);

    String getName();

    void setRegistrationFailureReason(String registrationFailureReason);

    boolean isHolder();

    int getBatteryLevel();

    DeviceType getDeviceType();

    String getAssetKey();

    long getCreationTimeStamp();

    RegistrationStatus getStatus();

    String getSoftwareRevision();

    /**
     * Each constant's status name is spelled exactly like the constant, so name() and
     * getStatusName() give the same text.
     */
    enum RegistrationStatus {
        REGISTERING("REGISTERING"),
        REGISTERED("REGISTERED"),
        FAILED("FAILED"),
        UNREGISTERING("UNREGISTERING"),
        UNREGISTERED("UNREGISTERED"),
        UNPAIRED("UNPAIRED"),
        OS_PAIRED("OS_PAIRED");

        private final String statusName;

        RegistrationStatus(String name) {
            statusName = name;
        }

        /**
         * Scans the constants in declaration order and compares ignoring case, so "registered"
         * yields REGISTERED. A null or unknown name matches nothing and falls through to null,
         * which callers must handle.
         */
        public static RegistrationStatus fromName(String name) {
            for (RegistrationStatus val : RegistrationStatus.values()) {
                if (val.getStatusName().equalsIgnoreCase(name)) {
                    return val;
                }
            }
            return null;
        }

        public String getStatusName() {
            return statusName;
        }
    }

    /**
     * Each constant holds a pair whose first number is the platform id and whose second is the
     * product id, following the constructor order. HOLDER_3_0 and HOLDER_3_0_SOYUZ share the same
     * pair, so only fromSerialNumber's address digit tells them apart.
     */
    enum ProductType {
        UNKNOWN(-1, -1),
        ORDINARY_2_4(0x23, 0x43),
        ORDINARY_2_4_SMT(0x24, 0x45),
        ORDINARY_2_4_DEV(0x1A, 0x43),
        CORTEZ(0x28, 0x47),
        SOYUZ(0x28, 0x53),
        VESPUCCI(0x2D, 0x49),
        HOLDER_2_4_THS(0x18, 0x33),
        HOLDER_2_4_PLUS(0x18, 0x44),
        HOLDER_2_5_NUCLEO_EVB(0x1D, 0x35),
        HOLDER_2_5_F1(0x1F, 0x39),
        HOLDER_2_5_F2(0x20, 0x40),
        HOLDER_3_0_PMD(0x1B, 0x37),
        HOLDER_3_0(0x27, 0x48),
        HOLDER_3_0_SOYUZ(0x27, 0x48);

        /**
         * Address digits that make a matching 3.0 holder resolve to HOLDER_3_0_SOYUZ; this list is
         * checked before cortezSnStart.
         */
        private static int[] soyuzSnStart = {0xC, 0x4};

        /**
         * Address digits that make a matching 3.0 holder resolve to HOLDER_3_0.
         */
        private static int[] cortezSnStart = {0x8, 0x0};
        private int productId;
        private int platformId;

        ProductType(int platformId, int productId) {
            this.platformId = platformId;
            this.productId = productId;
        }

        /**
         * Parses serial characters 2 to 5 as the hex platform id, 6 to 9 as the hex product id and
         * character 14 as one hex digit, so the serial needs at least 15 characters with hex in
         * those places, or substring or parseInt throws. Example: "0027" at 2 to 5, "0048" at 6 to
         * 9 and "C" at 14 give 0x27, 0x48 and 12, which match the 3.0 holder pair and
         * soyuzSnStart, so the result is HOLDER_3_0_SOYUZ. A null serial returns UNKNOWN.
         */
        public static ProductType fromSerialNumber(String serialNumber) {
            if (serialNumber != null) {
                String platformIdBytes = serialNumber.substring(2, 6);
                String productIdBytes = serialNumber.substring(6, 10);
                String addressByteOne = serialNumber.substring(14, 15);
                int platformId = Integer.parseInt(platformIdBytes, 16);
                int productId = Integer.parseInt(productIdBytes, 16);
                int addressOne = Integer.parseInt(addressByteOne, 16);
                // Constants are tried in declaration order and the first match is returned.
                for (ProductType type : ProductType.values()) {
                    // For these three constants the pair must match and the address digit decides,
                    // so the result is HOLDER_3_0_SOYUZ or HOLDER_3_0 whichever of the three is
                    // being tested.
                    switch (type) {
                        case HOLDER_3_0_PMD:
                        case HOLDER_3_0_SOYUZ:
                        case HOLDER_3_0:
                            for (int startAddress : soyuzSnStart) {
                                if (type.platformId == platformId && type.productId == productId && startAddress == addressOne) {
                                    return HOLDER_3_0_SOYUZ;
                                }
                            }
                            for (int startAddress : cortezSnStart) {
                                if (type.platformId == platformId && type.productId == productId && startAddress == addressOne) {
                                    return HOLDER_3_0;
                                }
                            }
                            // This break leaves only the switch, so a pair match whose digit is in
                            // neither list keeps scanning and ends at UNKNOWN.
                            break;
                        default:
                            // Every other constant, UNKNOWN included, matches on the pair alone.
                            if (type.platformId == platformId && type.productId == productId) {
                                return type;
                            }
                    }
                }
            }
            return UNKNOWN;
        }

        /**
         * Only the six listed constants return true; UNKNOWN and every HOLDER_ constant return
         * false.
         */
        public boolean isSupported() {
            switch (this) {
                case ORDINARY_2_4_DEV:
                case ORDINARY_2_4:
                case ORDINARY_2_4_SMT:
                case VESPUCCI:
                case CORTEZ:
                case SOYUZ:
                    return true;
                default:
                    return false;
            }
        }
    }
}
