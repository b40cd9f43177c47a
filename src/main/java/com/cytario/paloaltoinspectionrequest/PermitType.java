/*
 * Holds four string attributes of a permit type (module, group, subgroup and inspection groups),
 * each starting as an empty string and read or replaced through plain getters and setters.
 * PermitTypeManager collects these objects in a list.
 */
package com.cytario.paloaltoinspectionrequest;

/*PermitType Class to store permit type information;
 * used as object for accessing permit type attributes*/

public class PermitType {
    private String permitTypeModule = "";
    private String permitTypeGroup = "";
    private String permitTypeSubGroup = "";
    /**
     * Kept as a single string; this class does not split it into separate groups.
     */
    private String permitTypeInspectionGroups = "";

    public String getPermitTypeModule() {
        return permitTypeModule;
    }

    public void setPermitTypeModule(String permitTypeModule) {
        this.permitTypeModule = permitTypeModule;
    }

    public String getPermitTypeGroup() {
        return permitTypeGroup;
    }

    public void setPermitTypeGroup(String permitTypeGroup) {
        this.permitTypeGroup = permitTypeGroup;
    }

    public String getPermitTypeSubGroup() {
        return permitTypeSubGroup;
    }

    public void setPermitTypeSubGroup(String permitTypeSubGroup) {
        this.permitTypeSubGroup = permitTypeSubGroup;
    }

    public String getPermitTypeInspectionGroups() {
        return permitTypeInspectionGroups;
    }

    public void setPermitTypeInspectionGroups(String permitTypeInspectionGroups) {
        this.permitTypeInspectionGroups = permitTypeInspectionGroups;
    }
}
