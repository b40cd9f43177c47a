/*
 * Holds one inspection as a serializable bean in which every field has a plain getter and setter
 * with no checks or conversion. String fields start as "", so a fresh object reads empty strings
 * rather than null, while date and errorReport start null and priority starts at 0. The schedule
 * date is kept both whole and split into year, month, day and day-name strings, and the setters
 * don't keep these in step, so whoever fills one must fill the others. InspectionComparatorDate
 * sorts by dateTimeStamp, not by date.
 */
package com.cytario.paloaltoinspectionrequest;

import java.io.Serializable;
import java.util.Date;

public class Inspection implements Serializable {
    /**
     * Keeping this fixed lets previously serialized instances still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Not used by the date comparator; defaults to null.
     */
    private Date date;
    private String id = "";
    /**
     * A separate identifier held next to id and customId; nothing here links the three.
     */
    private String idManaged = "";
    private String customId = "";
    private String type = "";
    private String typeId = "";
    private String typeDisplay = "";
    private String name = "";
    private String recordId = "";
    private String recordIdDisplay = "";
    private String contactFirstName = "";
    private String contactPhoneNumber = "";
    /**
     * Year, month and day are strings, so no numeric range is checked.
     */
    private String scheduleDateYear = "";
    private String scheduleDateMonth = "";
    private String scheduleDateDay = "";
    private String scheduleDateDayString = "";
    private String scheduleDate = "";
    private String inspectordisplay = "";
    private String address = "";
    /**
     * Compared character by character in InspectionComparatorDate, so its format decides the sort
     * order.
     */
    private String dateTimeStamp = "";
    private String status = "";
    private String comments = "";
    /**
     * Serialized along with the inspection, so any ErrorReport set here must itself be
     * serializable or writing the object fails.
     */
    private ErrorReport errorReport;
    private String sequenceNumber = "";
    /**
     * Free text; no format is enforced here.
     */
    private String ampm ="";
    private String description ="";
    /**
     * Defaults to 0; no range is enforced.
     */
    private int priority =0;

    /**
     * Returns the stored reference itself, so changes made to the returned Date show up in this
     * inspection.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public void setCustomId(String customId) {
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

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdManaged() {
        return idManaged;
    }

    public void setIdManaged(String idManaged) {
        this.idManaged = idManaged;
    }

    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordIdDisplay() {
        return recordIdDisplay;
    }

    public void setRecordIdDisplay(String recordIdDisplay) {
        this.recordIdDisplay = recordIdDisplay;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getInspectordisplay() {
        return inspectordisplay;
    }

    public void setInspectordisplay(String inspectordisplay) {
        this.inspectordisplay = inspectordisplay;
    }

    public String getScheduleDateYear() {
        return scheduleDateYear;
    }

    public void setScheduleDateYear(String scheduleDateYear) {
        this.scheduleDateYear = scheduleDateYear;
    }

    public String getScheduleDateMonth() {
        return scheduleDateMonth;
    }

    public void setScheduleDateMonth(String scheduleDateMonth) {
        this.scheduleDateMonth = scheduleDateMonth;
    }

    public String getScheduleDateDay() {
        return scheduleDateDay;
    }

    public void setScheduleDateDay(String scheduleDateDay) {
        this.scheduleDateDay = scheduleDateDay;
    }

    public String getScheduleDateDayString() {
        return scheduleDateDayString;
    }

    public void setScheduleDateDayString(String scheduleDateDayString) {
        this.scheduleDateDayString = scheduleDateDayString;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    public void setErrorReport(ErrorReport errorReport) {
        this.errorReport = errorReport;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
