/*
 * Orders permits newest first: it compares their dateTimeStamp strings as text and inverts the
 * sign, so the stamp that sorts later comes first.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.Comparator;

public class PermitComparatorDate implements Comparator<Permit> {

    @Override
    public int compare(Permit my, Permit other) {
        String myStamp = my.getDateTimeStamp();
        String otherStamp = other.getDateTimeStamp();
        int result = myStamp.compareTo(otherStamp);
        if (result < 0) {
            return 1;
        } else if (result > 0) {
            return -1;
        } else
            return 0;

    }
}
