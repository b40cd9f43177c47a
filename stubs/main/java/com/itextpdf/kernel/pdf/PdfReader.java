/*
 * Stand-in for the iText API (iText is not used in this project because of its licence),
 * implemented on Apache PDFBox. Only the member the app calls: PdfReader(InputStream).
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {

    final PDDocument document;

    /** Parses the whole PDF from the stream at once, then closes the stream. */
    public PdfReader(InputStream is) throws IOException {
        try {
            document = PDDocument.load(is);
        } finally {
            is.close();
        }
    }
}
