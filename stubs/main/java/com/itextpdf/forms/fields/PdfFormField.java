/*
 * Stand-in for the iText API (iText is not used in this project because of its licence),
 * implemented on Apache PDFBox. Only the member the app calls: setValue(String).
 */
package com.itextpdf.forms.fields;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import java.io.IOException;

public class PdfFormField {

    private final PDField field;

    public PdfFormField(PDField field) {
        this.field = field;
    }

    /** Sets the field's value; PDFBox builds the field's appearance for it at once. */
    public void setValue(String value) throws IOException {
        field.setValue(value);
    }
}
