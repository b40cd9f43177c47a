package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

/*SelectDateManager Class to store list of dates;
 *used as collection object for accessing and saving SelectDate objects*/

public class SelectDateManager {
    /**
     * getDateList returns this same list, so outside changes show up here. Bad indexes throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<SelectDate> dateList;

    public SelectDateManager() {
        dateList = new ArrayList<SelectDate>();
    }

    public int getSize() {
        return dateList.size();
    }

    public void addDate(SelectDate obj) {
        dateList.add(obj);

    }

    public SelectDate getDateAt(int index) {
        return dateList.get(index);


    }

    public void setDateAt(int index, SelectDate obj) {
        dateList.set(index, obj);
    }

    public void removeDateAt(int index) {
        dateList.remove(index);
    }


    public ArrayList<SelectDate> getDateList() {
        return dateList;
    }

    public void Clear()//Remove all objects from the list
    {
        dateList.clear();
    }

    /**
     * Appends the other manager's dates in order, sharing the same objects.
     */
    public void addCollection(SelectDateManager obj) {
        dateList.addAll(obj.getDateList());
    }


}
