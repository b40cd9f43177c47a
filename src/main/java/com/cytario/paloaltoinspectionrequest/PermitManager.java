package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

/*PermitManager Class to store list of permits;
 *used as collection object for accessing and saving permit objects*/

public class PermitManager {
    /**
     * getPermitList hands out this same list, so changes made through it show up here. The index
     * methods throw when the index is out of range.
     */
    private ArrayList<Permit> permitList;

    public PermitManager() {
        permitList = new ArrayList<Permit>();
    }

    public int getSize() {
        return permitList.size();
    }

    public void addPermit(Permit obj) {
        permitList.add(obj);

    }

    public Permit getPermitAt(int index) {
        return permitList.get(index);


    }

    public void setPermitAt(int index, Permit obj) {
        permitList.set(index, obj);
    }

    public void removePermitAt(int index) {
        permitList.remove(index);
    }


    public ArrayList<Permit> getPermitList() {
        return permitList;
    }

    public void Clear()//Remove all objects from the list
    {
        permitList.clear();
    }

    /**
     * Adds the other manager's permits in their order. The same objects are shared, not copied.
     */
    public void addCollection(PermitManager obj) {
        permitList.addAll(obj.getPermitList());
    }


}
