/*
 * Serializable data holder for one permit record: identifiers, type, dates, address parts,
 * applicant contact details, balance, construction data and custom form values, which start as
 * empty strings or zero. It also keeps three condition lists (the permit's own, its address's and
 * its parcel's) plus parcel and address reference ids, all of which stay null until their setters
 * fill them. holdConditionExists scans those lists for an active hold condition.
 * validatePermitStatus checks a status string against one of two status lists in Common, chosen by
 * the current button type. Many setters are package-private, so only classes in this package can
 * fill most fields, while a subset is public.
 */
package com.cytario.paloaltoinspectionrequest;

import java.io.Serializable;
import java.util.ArrayList;

/*Permit Class to store permit information;
 * it will be initialized for each permit and used as object for accessing permit attributes*/

public class Permit implements Serializable {

    /**
     * Every string field starts as an empty string, so a caller reading an unset field gets ""
     * rather than null; a setter can still store null.
     */
    private String serviceProviderCode = "";
    private String id = "";
    private String idManaged = "";
    private String customId = "";
    private String recordId = "";
    private String name = "";
    private String type = "";
    private String typeId = "";
    private String typeDisplay = "";
    private String openedDate = "";
    private String address = "";
    private String status = "";
    private String dateTimeStamp = "";
    /**
     * Starts true and changes only through setDownloading; nothing in this class reads it.
     */
    private boolean downloading = true;
    private String businessName = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String phone = "";
    private String description = "";
    private String balance = "";
    private String addressSteetStart = "";
    private String addressStreetName = "";
    private String addressStreetSuffix = "";
    private String constructionTypeText = "";
    private String constructionTypeValue = "";
    /**
     * A plain double, so an unset value reads as 0 rather than as absent.
     */
    private double estimatedValue = 0;
    private String customFormFieldGreenBuilding = "";
    private String customFormPermitExpirationDate = "";
    /**
     * Starts false and is set only through setConditionsReceived, independently of whether the
     * condition lists below have been filled.
     */
    private boolean conditionsReceived = false;
    private String permitExpiry = "";

    public String getPermitExpiry() {
        return permitExpiry;
    }

    public void setPermitExpiry(String permitExpiry) {
        this.permitExpiry = permitExpiry;
    }

    /**
     * Three status labels for permit expiry; permitExpiry is a free string, and this class does
     * not check it against them.
     */
    public static String EXPIRE_IN_MONTH = "will_expire_in_month";
    public static String EXPIRE = "expired";
    public static String NOT_EXPIRED = "valid";

    /**
     * These lists and the two reference ids have no initializer and stay null until set;
     * holdConditionExists treats a null list as holding no conditions. Because Permit is
     * Serializable, the conditions in these lists must also be serializable when a Permit is
     * serialized.
     */
    private ArrayList<Condition> arrayListConditions;
    private ArrayList<Condition> addressConditions;
    private ArrayList<Condition> parcelConditions;
    private String parcelId;
    private String addressRefId;

    public ArrayList<Condition> getAddressConditions() {
        return addressConditions;
    }

    void setAddressConditions(ArrayList<Condition> addressConditions) {
        this.addressConditions = addressConditions;
    }

    public ArrayList<Condition> getParcelConditions() {
        return parcelConditions;
    }

    void setParcelConditions(ArrayList<Condition> parcelConditions) {
        this.parcelConditions = parcelConditions;
    }

    String getParcelId() {
        return parcelId;
    }

    void setParcelId(String parcelId) {
        this.parcelId = parcelId;
    }

    String getAddressRefId() {
        return addressRefId;
    }

    void setAddressRefId(String addressRefId) {
        this.addressRefId = addressRefId;
    }

    public boolean isConditionsReceived() {
        return conditionsReceived;
    }

    void setConditionsReceived(boolean conditionsReceived) {
        this.conditionsReceived = conditionsReceived;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this permit's
     * conditions.
     */
    public ArrayList<Condition> getArrayListConditions() {
        return arrayListConditions;
    }

    void setArrayListConditions(ArrayList<Condition> arrayListConditions) {
        this.arrayListConditions = arrayListConditions;
    }

    String getCustomFormFieldGreenBuilding() {
        return customFormFieldGreenBuilding;
    }

    void setCustomFormFieldGreenBuilding(String customFormFieldGreenBuilding) {
        this.customFormFieldGreenBuilding = customFormFieldGreenBuilding;
    }

    public String getCustomFormPermitExpirationDate() {
        return customFormPermitExpirationDate;
    }

    public void setCustomFormPermitExpirationDate(String customFormPermitExpirationDate) {
        this.customFormPermitExpirationDate = customFormPermitExpirationDate;
    }

    double getEstimatedValue() {
        return estimatedValue;
    }

    void setEstimatedValue(double estimatedValue) {
        this.estimatedValue = estimatedValue;
    }

    String getConstructionTypeText() {
        return constructionTypeText;
    }

    void setConstructionTypeText(String constructionTypeText) {
        this.constructionTypeText = constructionTypeText;
    }

    String getServiceProviderCode() {
        return serviceProviderCode;
    }

    void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    String getTypeId() {
        return typeId;
    }

    void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    String getTypeDisplay() {
        return typeDisplay;
    }

    void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }

    String getOpenedDate() {
        return openedDate;
    }

    void setOpenedDate(String openedDate) {
        this.openedDate = openedDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    String getIdManaged() {
        return idManaged;
    }

    void setIdManaged(String idManaged) {
        this.idManaged = idManaged;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    String getDateTimeStamp() {
        return dateTimeStamp;
    }

    void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    boolean isDownloading() {
        return downloading;
    }

    void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    String getBusinessName() {
        return businessName;
    }

    void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getFirstName() {
        return firstName;
    }

    void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String getBalance() {
        return balance;
    }

    void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAddressSteetStart() {
        return addressSteetStart;
    }

    void setAddressSteetStart(String addressSteetStart) {
        this.addressSteetStart = addressSteetStart;
    }

    public String getAddressStreetName() {
        return addressStreetName;
    }

    void setAddressStreetName(String addressStreetName) {
        this.addressStreetName = addressStreetName;
    }

    public String getAddressStreetSuffix() {
        return addressStreetSuffix;
    }

    void setAddressStreetSuffix(String addressStreetSuffix) {
        this.addressStreetSuffix = addressStreetSuffix;
    }

    String getConstructionTypeValue() {
        return constructionTypeValue;
    }

    void setConstructionTypeValue(String constructionTypeValue) {
        this.constructionTypeValue = constructionTypeValue;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    //Functions to check hold conditions and permit status -- Start
    private boolean checkConditions(Condition condition) {
        // A condition counts only when both texts match, ignoring case: Active/HOLD gives true,
        // while Active/Notice and Inactive/Hold both give false.
        if (condition.getActiveStatusText().equalsIgnoreCase("active")) {
            if (condition.getSeverityText().equalsIgnoreCase("hold")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks the permit's own conditions first, then the address conditions, then the parcel
     * conditions, and returns true at the first active hold. It returns false when all three lists
     * are null, empty or without a hold.
     */
    boolean holdConditionExists() {
        // When all three lists are null, this test fails and the method falls straight through to
        // false.
        if (arrayListConditions != null || addressConditions != null || parcelConditions != null) {
            if (arrayListConditions != null) {
                for (int i = 0; i < arrayListConditions.size(); i++) {
                    if (checkConditions(arrayListConditions.get(i)))
                        return true;
                }
            }
            if (addressConditions != null) {
                for (int i = 0; i < addressConditions.size(); i++) {
                    if (checkConditions(addressConditions.get(i)))
                        return true;
                }
            }
            if (parcelConditions != null) {
                for (int i = 0; i < parcelConditions.size(); i++) {
                    if (checkConditions(parcelConditions.get(i)))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * The result depends on the shared Common.buttonTypeText at call time: exactly "Fire"
     * (case-sensitive) selects the fire status list, and any other value keeps the building list.
     */
    boolean validatePermitStatus(String status) {
        boolean isValid = false;
        String[] validStatuses;
        validStatuses = Common.moduleBuildingStatusses;
        if (Common.buttonTypeText.equals("Fire"))
            validStatuses = Common.moduleFireStatusses;


        // Matches ignore case, and the loop scans the whole list without stopping early. A null
        // status matches nothing, since equalsIgnoreCase returns false for null, so the method
        // then returns false.
        for (String m : validStatuses) {
            if (m.equalsIgnoreCase(status))
                isValid = true;
        }
        return isValid;
    }
    //Functions to check hold conditions and permit status -- End
}
