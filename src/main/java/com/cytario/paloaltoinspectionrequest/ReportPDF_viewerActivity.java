/*
 * Shows a PDF file whose filesystem path arrives in the launching intent's "path" extra, loading
 * it into the layout's PDFView.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class ReportPDF_viewerActivity extends Activity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The caller must supply this extra; without it path is null and the File constructor
        // throws.
        path = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_report_pdf_viewer);

        PDFView pdfView = (PDFView) findViewById(R.id.pdf_view);
        pdfView.fromFile((new File(path))).load();

    }
}
