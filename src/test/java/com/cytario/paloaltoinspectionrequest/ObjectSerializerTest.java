/*
 * Turns an Inspection with an id, type, date, priority and a nested ErrorReport into a String with
 * ObjectSerializer, reads it back, and checks each field.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

/** Job 23: an Inspection turned into text and back. */
public class ObjectSerializerTest {

    @Test
    public void inspectionRoundTripsThroughText() throws Exception {
        Inspection inspection = new Inspection();
        inspection.setId("4711");
        inspection.setTypeDisplay("110 Foundation/Footing");
        // A fixed millisecond time lets the date be compared by equality after the round trip.
        inspection.setDate(new Date(1700000000000L));
        inspection.setPriority(830);
        ErrorReport errorReport = new ErrorReport();
        errorReport.signedIn = true;
        inspection.setErrorReport(errorReport);

        String text = ObjectSerializer.serialize(inspection);
        // The text uses only the lowercase letters a to p.
        assertTrue(text.matches("[a-p]+"));

        Inspection back = (Inspection) ObjectSerializer.deserialize(text);
        assertEquals("4711", back.getId());
        assertEquals("110 Foundation/Footing", back.getTypeDisplay());
        assertEquals(new Date(1700000000000L), back.getDate());
        assertEquals(830, back.getPriority());
        // The nested ErrorReport's flag survives, so it is written and read along with the
        // Inspection.
        assertTrue(back.getErrorReport().signedIn);
    }
}
