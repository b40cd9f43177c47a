package com.cytario.paloaltoinspectionrequest;

/*SelectDate Class to store one offered date of the date screen;
 * kept in SelectDateManager and shown by AdapterDate*/

public class SelectDate {

    /**
     * The text shown in the row.
     */
    private String date = "";
    /**
     * The same date as yyyy-MM-dd, as it is posted.
     */
    private String dateValue = "";
    private boolean selected = false;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
