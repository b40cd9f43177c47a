/*
 * Stand-in for the iText API (iText is not used in this project because of its licence),
 * implemented on Apache PDFBox. Only the members the app calls: getAcroForm(PdfDocument, boolean),
 * getField(String), setGenerateAppearance(boolean) and flattenFields().
 */
package com.itextpdf.forms;

import com.itextpdf.forms.fields.PdfFormField;
import com.itextpdf.kernel.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import java.io.IOException;

public class PdfAcroForm {

    private final PDAcroForm acroForm;
    private boolean generateAppearance;

    private PdfAcroForm(PDAcroForm acroForm) {
        this.acroForm = acroForm;
    }

    /**
     * The document's interactive form; when it has none, a new empty one is added if
     * createIfNotExist is true, otherwise null is returned.
     */
    public static PdfAcroForm getAcroForm(PdfDocument document, boolean createIfNotExist) {
        PDDocument doc = document.getPDDocument();
        PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
        if (form == null) {
            if (!createIfNotExist) {
                return null;
            }
            form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
        }
        return new PdfAcroForm(form);
    }

    /** The field with this fully qualified name, or null when there is none. */
    public PdfFormField getField(String name) {
        PDField field = acroForm.getField(name);
        return field == null ? null : new PdfFormField(field);
    }

    /**
     * true: the appearance streams are built here (refreshed before flattening) and viewers are
     * not asked to build them; false: viewers are asked to build them (NeedAppearances).
     */
    public void setGenerateAppearance(boolean generateAppearance) {
        this.generateAppearance = generateAppearance;
        acroForm.setNeedAppearances(!generateAppearance);
    }

    /** Turns every field's appearance into plain page content and removes the fields. */
    public void flattenFields() throws IOException {
        acroForm.flatten(acroForm.getFields(), generateAppearance);
    }
}
