/*
 * Plain holder for one inspection and its prerequisites: name, code, lowest valuation cost,
 * excluded inspection types, and required inspections stored as a list of lists of the same type,
 * so prerequisites can nest to any depth. Both lists are null until set. The setters keep the
 * caller's list object rather than a copy, so later changes to that list show through here. The
 * fields are public, so they can also be read and written without the accessors.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

public class DependentInspection {

    public String inspectionName;
    public int inspectionCode;
    public int leastValuationCost;
    public ArrayList<String> excludedInspectionType;
    public ArrayList<ArrayList<DependentInspection>> arrayRequiredInspections;
    /**
     * The field keeps the spelling inseptionType, and its getter and setter use the same spelling.
     */
    public String inseptionType;

    public ArrayList<String> getExcludedInspectionType() {
        return excludedInspectionType;
    }

    public void setExcludedInspectionType(ArrayList<String> excludedInspectionType) {
        this.excludedInspectionType = excludedInspectionType;
    }

    public int getInspectionCode() {
        return inspectionCode;
    }

    public void setInspectionCode(int inspectionCode) {
        this.inspectionCode = inspectionCode;
    }

    public int getLeastValuationCost() {
        return leastValuationCost;
    }

    public void setLeastValuationCost(int leastValuationCost) {
        this.leastValuationCost = leastValuationCost;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public ArrayList<ArrayList<DependentInspection>> getArrayRequiredInspections() {
        return arrayRequiredInspections;
    }

    public void setArrayRequiredInspections(ArrayList<ArrayList<DependentInspection>> arrayRequiredInspections) {
        this.arrayRequiredInspections = arrayRequiredInspections;
    }

    public String getInseptionType() {
        return inseptionType;
    }

    public void setInseptionType(String inseptionType) {
        this.inseptionType = inseptionType;
    }
}
