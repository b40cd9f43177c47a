package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

/*PermitTypeManager Class to store list of PermitType;
 *used as collection object for accessing and saving PermitType objects*/

public class PermitTypeManager {
    /**
     * The field is named permitList but holds PermitType items. getPermitList returns this live
     * list, and out-of-range indexes throw.
     */
    private ArrayList<PermitType> permitList;

    public PermitTypeManager() {
        permitList = new ArrayList<PermitType>();
    }

    public int getSize() {
        return permitList.size();
    }

    public void addPermit(PermitType obj) {
        permitList.add(obj);

    }

    public PermitType getPermitAt(int index) {
        return permitList.get(index);


    }

    public void setPermitAt(int index, PermitType obj) {
        permitList.set(index, obj);
    }

    public void removePermitAt(int index) {
        permitList.remove(index);
    }


    public ArrayList<PermitType> getPermitList() {
        return permitList;
    }

    public void Clear()//Remove all objects from the list
    {
        permitList.clear();
    }

    /**
     * Appends the other manager's entries by reference, in order.
     */
    public void addCollection(PermitTypeManager obj) {
        permitList.addAll(obj.getPermitList());
    }


}
