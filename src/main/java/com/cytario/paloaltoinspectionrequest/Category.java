package com.cytario.paloaltoinspectionrequest;

/*Category Class to store one inspection type of the inspection-code screen;
 * kept in CategoryManager and shown by AdapterGroupCode*/

public class Category {

    /**
     * The inspection type id.
     */
    private String id = "";
    /**
     * The shown text, code and name in upper case, as DependentInspectionsManager compares it.
     */
    private String displayName = "";
    /**
     * A number as text, for ComparatorCategory.
     */
    private String sortingid = "0";
    private boolean selected = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSortingid() {
        return sortingid;
    }

    public void setSortingid(String sortingid) {
        this.sortingid = sortingid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
