/*
 * Sorts categories in ascending order of their sorting id parsed as an int; a non-numeric id
 * throws NumberFormatException.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.Comparator;

public class ComparatorCategory  implements Comparator<Category>
{
    @Override
    public int compare(Category first, Category second) {
        return Integer.compare(Integer.parseInt(first.getSortingid()), Integer.parseInt(second.getSortingid()));
    }
}
