/*
 * Serializable holder for a single condition. It keeps status, severity, type, group and active
 * status each as a pair of display text and value, plus the condition's id, name and short
 * comments. Every field starts as an empty string except the two active-status fields, which stay
 * null until set. No field is checked or derived; each setter stores exactly what it is given.
 */
package com.cytario.paloaltoinspectionrequest;

import java.io.Serializable;

public class Condition implements Serializable {

    /**
     * A fixed version id means the serialization runtime does not compute one from the class
     * shape, so compatible field changes still let saved instances be read.
     */
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String name = "";
    private String shortComments = "";
    private String statusText = "";
    private String statusValue = "";
    private String severityText = "";
    private String severityValue = "";
    private String typeText = "";
    private String typeValue = "";
    private String groupText = "";
    private String groupValue = "";
    /**
     * Unlike the other fields these have no initializer, so their getters return null until set.
     */
    private String activeStatusText;
    private String activeStatusValue;


    public String getActiveStatusText() {
        return activeStatusText;
    }

    public void setActiveStatusText(String activeStatusText) {
        this.activeStatusText = activeStatusText;
    }


    public String getActiveStatusValue() {
        return activeStatusValue;
    }

    public void setActiveStatusValue(String activeStatusValue) {
        this.activeStatusValue = activeStatusValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortComments() {
        return shortComments;
    }

    public void setShortComments(String shortComments) {
        this.shortComments = shortComments;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public String getSeverityText() {
        return severityText;
    }

    public void setSeverityText(String severityText) {
        this.severityText = severityText;
    }

    public String getSeverityValue() {
        return severityValue;
    }

    public void setSeverityValue(String severityValue) {
        this.severityValue = severityValue;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    /**
     * The getter is spelled getTypevalue while the setter is setTypeValue, so callers must use
     * these exact names.
     */
    public String getTypevalue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getGroupText() {
        return groupText;
    }

    public void setGroupText(String groupText) {
        this.groupText = groupText;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }
}
