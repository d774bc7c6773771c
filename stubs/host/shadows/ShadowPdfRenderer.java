// Stands in for the platform PDF engine (android.graphics.pdf.PdfRenderer) under Robolectric, which has none:
// reads the page count and page sizes from the file; pages render blank (ShadowPdfRendererPage).
package shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final String NUMBER = "\\s*(-?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private final List<int[]> pageSizes = new ArrayList<>();
    private PdfRenderer.Page currentPage;
    private boolean closed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        // the descriptor stays open: it belongs to the caller until close()
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        // Reads from the descriptor's current offset, where the platform renderer seeks to the
        // start, and opens encrypted files instead of throwing SecurityException.
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Pages lacking their own box take the file's first MediaBox, else 612 by 792, not the box
        // inherited through the page tree.
        int[] inherited = mediaBox(pdf, new int[] {612, 792});
        Matcher page = PAGE.matcher(pdf);
        // Finds only page objects in plain text, so pages inside compressed object streams go
        // uncounted, unlike the platform.
        while (page.find()) {
            int start = pdf.lastIndexOf("obj", page.start());
            int end = pdf.indexOf("endobj", page.end());
            pageSizes.add(mediaBox(pdf.substring(Math.max(start, 0), end < 0 ? pdf.length() : end), inherited));
        }
        this.input = input;
    }

    private static int[] mediaBox(String text, int[] fallback) {
        Matcher box = MEDIA_BOX.matcher(text);
        if (!box.find()) {
            return fallback;
        }
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            v[i] = Float.parseFloat(box.group(i + 1));
        }
        return new int[] {Math.round(Math.abs(v[2] - v[0])), Math.round(Math.abs(v[3] - v[1]))};
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        currentPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        return currentPage;
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        if (currentPage != null) {
            currentPage.close();
        }
        closed = true;
        try {
            input.close();
        } catch (IOException ignored) {
            // the platform renderer also closes its input quietly
        }
    }

    int[] pageSize(int index) {
        return pageSizes.get(index);
    }

    void pageClosed() {
        currentPage = null;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }
}
