/*
 * Stand-in for the iText API (iText is not used in this project because of its licence),
 * implemented on Apache PDFBox. Only the member the app calls: PdfWriter(String).
 */
package com.itextpdf.kernel.pdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {

    final OutputStream out;

    /**
     * Opens (and truncates) the file at once; PdfDocument.close() writes the document into this
     * open stream, so the bytes land in the file even if it was renamed in the meantime.
     */
    public PdfWriter(String filename) throws IOException {
        out = new FileOutputStream(filename);
    }
}
