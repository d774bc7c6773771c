/*
 * Robolectric tests of FullScreenViewActivity, opened with MEDIA_PATH pointing at a file written
 * into a temporary folder. A two-page PDF must give a pager with two pages and an indicator of the
 * form "current / total" counted from one. Its page bitmaps must have the shape of the page's
 * media box. A file that is not a PDF must make the activity finish.
 */
package com.selmeria.popkorn.playgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.popkorn.playgroup.ebook.FullScreenViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EbookViewerTest {

    /**
     * A minimal PDF with a catalog, a page tree with Count 2 and two pages, each with a 300 by 400
     * media box.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "4 0 obj << /Type/Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FullScreenViewActivity open(String content) throws Exception {
        File book = tmp.newFile("book.pdf");
        // ISO-8859-1 writes each character as one byte, so the PDF text lands in the file
        // unchanged.
        Files.write(book.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class)
                .putExtra(AppConstant.AppExtra.MEDIA_PATH, book.getAbsolutePath());
        return Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsEveryPageOfThePdf() throws Exception {
        FullScreenViewActivity activity = open(TWO_PAGES);
        ViewPager pager = activity.findViewById(R.id.pdf_pager);
        TextView indicator = activity.findViewById(R.id.page_indicator);

        assertFalse(activity.isFinishing());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 / 2", indicator.getText().toString());
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        // The height must follow the 300:400 box; for example, a bitmap 600 pixels wide must be
        // 600 * 400 / 300 = 800 pixels high.
        assertEquals(page.getWidth() * 400 / 300, page.getHeight());
        pager.setCurrentItem(1);
        // Moving to page index 1 must update the indicator to the second page.
        assertEquals("2 / 2", indicator.getText().toString());
    }

    @Test
    public void aFileThatIsNoPdfClosesTheViewer() throws Exception {
        // For text that is not a PDF, the viewer closes instead of showing an empty pager.
        assertTrue(open("not a book").isFinishing());
    }
}
