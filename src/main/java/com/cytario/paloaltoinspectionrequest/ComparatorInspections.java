/*
 * Sorts inspections in descending order of date-time stamp, because the second argument is
 * compared against the first.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.Comparator;

public class ComparatorInspections  implements Comparator<Inspection>
{
    @Override
    public int compare(Inspection first, Inspection second) {
        return second.getDateTimeStamp().compareTo(first.getDateTimeStamp());
    }
}
