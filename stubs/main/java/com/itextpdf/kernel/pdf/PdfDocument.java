/*
 * Stand-in for the iText API (iText is not used in this project because of its licence),
 * implemented on Apache PDFBox. Only the members the app calls: PdfDocument(PdfReader, PdfWriter)
 * and close().
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

public class PdfDocument {

    private final PdfReader reader;
    private final PdfWriter writer;

    /** A document read from reader, to be written through writer when closed. */
    public PdfDocument(PdfReader reader, PdfWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /** The PDFBox document behind this one (used by the forms stand-in). */
    public PDDocument getPDDocument() {
        return reader.document;
    }

    /** Saves the document with all changes to the writer's file and releases both. */
    public void close() throws IOException {
        try {
            reader.document.save(writer.out);
        } finally {
            try {
                reader.document.close();
            } finally {
                writer.out.close();
            }
        }
    }
}
