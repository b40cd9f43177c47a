/*
 * Orders inspections newest first by comparing their dateTimeStamp strings in reverse, which is
 * lexicographic order and matches time order only if all stamps share one sortable format.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.Comparator;

public class InspectionComparatorDate implements Comparator<Inspection> {



    @Override
    public int compare(Inspection lhs, Inspection rhs) {
        int result=0;

        String date = lhs.getDateTimeStamp();
        String date1 = rhs.getDateTimeStamp();

        int compareResult = date1.compareTo(date);

        if (compareResult < 0) {
            result =1;
        }
        if (compareResult > 0) {
            result = -1;
        }
        return result;
    }
}
