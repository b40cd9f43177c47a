/*
 * Copies a bundled PDF asset to a file, starts ReportPDF_viewerActivity with that file's absolute
 * path in the "path" extra, and checks that pdf_view shows the file name and the page count.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: ReportPDF_viewerActivity opens the PDF named by its "path" extra. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

	@Test
	public void viewerOpensThePdfAtPath() throws Exception {
		// fileFromAsset supplies a File, because the viewer is given a path on the filesystem.
		File pdf = FileUtils.fileFromAsset(RuntimeEnvironment.getApplication(), "permit_renew_request_form.pdf");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportPDF_viewerActivity.class).putExtra("path", pdf.getAbsolutePath());
		ReportPDF_viewerActivity viewer = Robolectric.buildActivity(ReportPDF_viewerActivity.class, intent).setup().get();
		TextView view = (TextView) viewer.findViewById(R.id.pdf_view);
		// The text is the file name, a newline, and the page count, one page for this form.
		assertEquals("permit_renew_request_form.pdf\n1 page", view.getText().toString());
	}
}
