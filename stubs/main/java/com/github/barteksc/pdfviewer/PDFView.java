/*
 * Stand-in for the PDF viewer library's PDFView (the library is not served here): a plain text
 * view, inflatable from a layout, that opens the PDF with Apache PDFBox and shows its file name
 * and page count instead of rendering the pages. Only the members the app calls:
 * PDFView(Context, AttributeSet), fromFile(File) and load().
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Chooses the file to show; nothing is read until load(). */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /** Opens the file and shows "name" and its page count, or why it could not be opened. */
        public void load() {
            try (PDDocument document = PDDocument.load(file)) {
                int pages = document.getNumberOfPages();
                setText(file.getName() + "\n" + pages + (pages == 1 ? " page" : " pages"));
            } catch (IOException e) {
                setText(file.getName() + "\n" + "Cannot open: " + e.getMessage());
            }
        }
    }
}
