/*
 * Models a consumer profile that is exchanged as JSON and is also read and written field by field
 * through string keys. fromJson and toJson each build a Gson with GsonODataDateAdapter for
 * DateTime fields and route the call through New Relic's GsonInstrumentation. getValue and
 * setValue use the JSON names as keys. For Gender and DefaultLocaleCode they translate between
 * backend codes and display entries taken from ConfigManager's GENDER and LANGUAGE settings lists.
 * getValue sends any other key to the aggregated attribute list, and copy and clone return shallow
 * copies that share that list with the original.
 */
package com.brarera.iqos.api.model;

import com.obdefen.support.configurable.views.KeyValueStore;
import com.brarera.iqos.main.webservices.odata.GsonODataDateAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Marked for New Relic's Android agent, like ConsumerStatistics.
 */
@Instrumented
public class ExternalConsumerProfile implements KeyValueStore, Serializable, Cloneable {

    @SerializedName("ConsumerID")
    private String consumerId;

    @SerializedName("PersonalQRImageGUID")
    private String personalQrImageGuid;

    @SerializedName("PictureMediaGUID")
    private String pictureMediaGuid;

    @SerializedName("Nickname")
    private String nickname;

    @SerializedName("LastGPSCoordinate")
    private String lastGpsCoordinate;

    /**
     * Credits are boxed Integers, so an absent key stays null, and setValue accepts only Integer
     * instances for them.
     */
    @SerializedName("TotalCredit")
    private Integer totalCredit;

    @SerializedName("AvailableCredit")
    private Integer availableCredit;

    @SerializedName("IsActive")
    private Boolean active;

    @SerializedName("IsPictureApproved")
    private Boolean pictureApproved;

    /**
     * Has no key of its own: getValue's default branch searches this list by attribute code, and
     * setValue has no case for it, so it changes only through JSON.
     */
    @SerializedName("ConsumerAggregatedAttributes")
    private List<ConsumerAggregatedAttribute> consumerAggregatedAttributes;

    @SerializedName("Firstname")
    private String firstname;

    @SerializedName("Lastname")
    private String lastname;

    @SerializedName("Group")
    private String group;

    @SerializedName("Username")
    private String username;

    @SerializedName("Password")
    private String password;

    @SerializedName("Email")
    private String email;

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("Address")
    private String address;

    @SerializedName("City")
    private String city;

    @SerializedName("Province")
    private String province;

    @SerializedName("PostalCode")
    private String postalCode;

    @SerializedName("Country")
    private String country;

    /**
     * Read and written by GsonODataDateAdapter when fromJson and toJson are used.
     */
    @SerializedName("DateOfBirth")
    private DateTime dateOfBirth;

    /**
     * Holds the backend code, which getValue and setValue translate to and from the display entry
     * of the GENDER settings list.
     */
    @SerializedName("Gender")
    private String gender;

    @SerializedName("ConsumerTypeCode")
    private String consumerTypeCode;

    @SerializedName("DefaultLocaleCode")
    private String defaultLocaleCode;

    @SerializedName("HouseNumber")
    private String houseNumber;

    @SerializedName("IsTestUser")
    private Boolean testUser;

    @SerializedName("Distance")
    private String distance;

    /**
     * Writes slot 0 of the holder array, because the lambda in getAttributeValue cannot assign to
     * a local variable.
     */
    private static void storeValue(final String[] result, final ConsumerAggregatedAttribute consumerAggregatedAttribute) {
        result[0] = consumerAggregatedAttribute.getValue();
    }

    /**
     * Calls equals on key, so an element with a null code just fails to match; key is non-null
     * here because getAttributeValue checks it first.
     */
    private static boolean matchesCode(final String key, final ConsumerAggregatedAttribute consumerAggregatedAttribute) {
        return key.equals(consumerAggregatedAttribute.getAttributeCode());
    }

    /**
     * Returns null for null input. Otherwise it builds a fresh Gson on each call and lets its
     * parse exceptions reach the caller.
     */
    public static ExternalConsumerProfile fromJson(String s) {
        ExternalConsumerProfile externalConsumerProfile = null;
        if (s != null) {
            Gson gson;
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The adapter is registered for the exact DateTime type, so it is what reads
            // DateOfBirth.
            gsonBuilder.registerTypeAdapter(DateTime.class, new GsonODataDateAdapter());
            gson = gsonBuilder.create();
            // The freshly built gson always passes the instanceof test, so parsing goes through
            // GsonInstrumentation.fromJson, New Relic's wrapper around the same call.
            externalConsumerProfile = !(gson instanceof Gson) ? gson.fromJson(s, ExternalConsumerProfile.class) : GsonInstrumentation.fromJson(gson, s, ExternalConsumerProfile.class);
        }

        return externalConsumerProfile;
    }

    @Override
    public Object getValue(String key) {
        // Keys are the JSON names from the annotations and are case-sensitive; a null key throws
        // NullPointerException from the string switch.
        switch (key) {
            case "ConsumerID":
                return consumerId;
            case "PersonalQRImageGUID":
                return personalQrImageGuid;
            case "PictureMediaGUID":
                return pictureMediaGuid;
            case "Nickname":
                return nickname;
            case "LastGPSCoordinate":
                return lastGpsCoordinate;
            case "TotalCredit":
                return totalCredit;
            case "AvailableCredit":
                return availableCredit;
            case "IsActive":
                return active;
            case "IsPictureApproved":
                return pictureApproved;
            case "Firstname":
                return firstname;
            case "Lastname":
                return lastname;
            case "Group":
                return group;
            case "Username":
                return username;
            case "Password":
                return password;
            case "Email":
                return email;
            case "Mobile":
                return mobile;
            case "Address":
                return address;
            case "City":
                return city;
            case "Province":
                return province;
            case "PostalCode":
                return postalCode;
            case "Country":
                return country;
            case "DateOfBirth":
                return dateOfBirth;
            case "Gender":
                // get text
                for (Map tempGender : ConfigManager.getInstance().getSettingsList("GENDER")) {
                    Object value = tempGender.get("value");
                    if (value instanceof String && value.equals(gender)) {
                        Object text = tempGender.get("text");
                        if (text instanceof String) {
                            return text;
                        }
                    }
                }
                return gender;
            case "ConsumerTypeCode":
                return consumerTypeCode;
            case "DefaultLocaleCode":
                // get text
                for (Map tempLang : ConfigManager.getInstance().getSettingsList("LANGUAGE")) {
                    Object value = tempLang.get("value");
                    if (value instanceof String && value.equals(defaultLocaleCode)) {
                        Object text = tempLang.get("text");
                        if (text instanceof String) {
                            return text;
                        }
                    }
                }
                return defaultLocaleCode;
            case "HouseNumber":
                return houseNumber;
            case "IsTestUser":
                return testUser;
            case "Distance":
                return distance;
            // Every key not matched above, ConsumerAggregatedAttributes included, is treated as an
            // aggregated attribute code, and an unknown code gives null.
            default:
                // query the attributes
                return getAttributeValue(key);
        }
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void setValue(String key, Object object) {
        // Each case assigns only when the object has the expected runtime type, so null or a
        // mismatched type leaves the field unchanged without error. Keys outside these cases,
        // including attribute codes, are ignored.
        switch (key) {
            case "ConsumerID":
                if (object instanceof String) {
                    this.consumerId = (String) object;
                }
                break;
            case "PersonalQRImageGUID":
                if (object instanceof String) {
                    this.personalQrImageGuid = (String) object;
                }
                break;
            case "PictureMediaGUID":
                if (object instanceof String) {
                    this.pictureMediaGuid = (String) object;
                }
                break;
            case "Nickname":
                if (object instanceof String) {
                    this.nickname = (String) object;
                }
                break;
            case "LastGPSCoordinate":
                if (object instanceof String) {
                    this.lastGpsCoordinate = (String) object;
                }
                break;
            case "TotalCredit":
                // Needs an Integer instance: a Long, or the Double that Gson produces for numbers
                // parsed into Object, is silently dropped.
                if (object instanceof Integer) {
                    this.totalCredit = (Integer) object;
                }
                break;
            case "AvailableCredit":
                if (object instanceof Integer) {
                    this.availableCredit = (Integer) object;
                }
                break;
            case "IsActive":
                if (object instanceof Boolean) {
                    this.active = (Boolean) object;
                }
                break;
            case "IsPictureApproved":
                if (object instanceof Boolean) {
                    this.pictureApproved = (Boolean) object;
                }
                break;
            case "Firstname":
                if (object instanceof String) {
                    this.firstname = (String) object;
                }
                break;
            case "Lastname":
                if (object instanceof String) {
                    this.lastname = (String) object;
                }
                break;
            case "Group":
                if (object instanceof String) {
                    this.group = (String) object;
                }
                break;
            case "Username":
                if (object instanceof String) {
                    this.username = (String) object;
                }
                break;
            case "Password":
                if (object instanceof String) {
                    this.password = (String) object;
                }
                break;
            case "Email":
                if (object instanceof String) {
                    this.email = (String) object;
                }
                break;
            case "Mobile":
                if (object instanceof String) {
                    this.mobile = (String) object;
                }
                break;
            case "Address":
                if (object instanceof String) {
                    this.address = (String) object;
                }
                break;
            case "City":
                if (object instanceof String) {
                    this.city = (String) object;
                }
                break;
            case "Province":
                if (object instanceof String) {
                    this.province = (String) object;
                }
                break;
            case "PostalCode":
                if (object instanceof String) {
                    this.postalCode = (String) object;
                }
                break;
            case "Country":
                if (object instanceof String) {
                    this.country = (String) object;
                }
                break;
            case "DateOfBirth":
                // Only a Joda DateTime is taken; a date string or java.util.Date leaves
                // dateOfBirth unchanged.
                if (object instanceof DateTime) {
                    this.dateOfBirth = (DateTime) object;
                }
                break;
            case "Gender":
                if (object instanceof String) {
                    // update gender shown in app to backend value
                    this.gender = (String) object;
                    // Reverse mapping: each GENDER map whose text, resolved through
                    // ConfigManager.getText, equals the current gender replaces it with that map's
                    // value. For example, input "Male" with a map whose text resolves to "Male"
                    // and whose value is "M" stores "M". Input that matches no text, such as a
                    // code already, is stored as given. The loop does not stop at a match, so
                    // later maps compare against the replaced value.
                    for (Map temp : ConfigManager.getInstance().getSettingsList("GENDER")) {
                        Object text = temp.get("text");
                        if (text instanceof String) {
                            String textString = ConfigManager.getInstance().getText((String) text);
                            if (textString != null && textString.equals(this.gender)) {
                                Object value = temp.get("value");
                                if (value instanceof String) {
                                    this.gender = (String) value;
                                }
                            }
                        }
                    }
                }
                break;
            case "DefaultLocaleCode":
                if (object instanceof String) {
                    // update default language shown in app to backend value
                    this.defaultLocaleCode = (String) object;
                    // Same reverse mapping through the LANGUAGE list, turning a shown language
                    // entry back into its locale code. The loop likewise keeps comparing against
                    // the updated field.
                    for (Map temp : ConfigManager.getInstance().getSettingsList("LANGUAGE")) {
                        Object text = temp.get("text");
                        if (text instanceof String) {
                            String textString = ConfigManager.getInstance().getText((String) text);
                            if (textString != null && textString.equals(this.defaultLocaleCode)) {
                                Object value = temp.get("value");
                                if (value instanceof String) {
                                    this.defaultLocaleCode = (String) value;
                                }
                            }
                        }
                    }
                }
                break;
            case "ConsumerTypeCode":
                if (object instanceof String) {
                    this.consumerTypeCode = (String) object;
                }
                break;
            case "HouseNumber":
                if (object instanceof String) {
                    this.houseNumber = (String) object;
                }
                break;
            case "IsTestUser":
                if (object instanceof Boolean) {
                    this.testUser = (Boolean) object;
                }
                break;
            case "Distance":
                if (object instanceof String) {
                    this.distance = (String) object;
                }
                break;
        }
    }

    /**
     * Object.clone makes a shallow copy, so the attribute list is shared and list changes show in
     * both objects. setValue on the copy reassigns only the copy's own fields.
     */
    public ExternalConsumerProfile copy() throws CloneNotSupportedException {
        return (ExternalConsumerProfile) super.clone();
    }

    /**
     * Returns the value of the first attribute with an equal code. It returns null when the list
     * or the code is null, when nothing matches, or when the match holds a null value.
     */
    public String getAttributeValue(String attributeCode) {
        // A one-element array serves as a mutable holder, since the lambda below may capture only
        // effectively final locals.
        final String[] result = {null};

        if (this.consumerAggregatedAttributes != null && attributeCode != null) {
            com.annimon.stream.Stream
                    .of(consumerAggregatedAttributes)
                    .filter((com.annimon.stream.function.Predicate<ConsumerAggregatedAttribute>) consumerAggregatedAttribute -> ExternalConsumerProfile.matchesCode(attributeCode, consumerAggregatedAttribute))
                    .findFirst()
                    .ifPresent(consumerAggregatedAttribute -> {
                        storeValue(result, consumerAggregatedAttribute);
                    });
        }

        return result[0];
    }

    /**
     * Null-safe: a missing IsTestUser key reads as false instead of failing on unboxing.
     */
    public boolean isTestUser() {
        return Boolean.TRUE.equals(testUser);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Uses the same DateTime adapter as fromJson so that DateOfBirth round-trips. Gson's default
     * settings leave out null fields, so fields never set are absent from the output.
     */
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DateTime.class, new GsonODataDateAdapter());
        Gson gson = gsonBuilder.create();
        return !(gson instanceof Gson) ? gson.toJson(this) : GsonInstrumentation.toJson(gson, this);
    }

    @Override
    public String toString() {
        // Lists every field except the aggregated attributes and the default locale code.
        return "ExternalConsumerProfile{" +
                "consumerId='" + consumerId + '\'' +
                ", personalQRImageGUID='" + personalQrImageGuid + '\'' +
                ", pictureMediaGUID='" + pictureMediaGuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", lastGPSCoordinate='" + lastGpsCoordinate + '\'' +
                ", totalCredit=" + totalCredit +
                ", availableCredit=" + availableCredit +
                ", isActive=" + active +
                ", isPictureApproved=" + pictureApproved +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", group='" + group + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", gender='" + gender + '\'' +
                ", consumerTypeCode='" + consumerTypeCode + '\'' +
                ", houseNumber='" + houseNumber + '\'' +
                ", isTestUser=" + testUser +
                ", Distance='" + distance + '\'' +
                '}';
    }
}
