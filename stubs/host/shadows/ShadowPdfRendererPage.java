// Stands in for the platform PDF engine (android.graphics.pdf.PdfRenderer.Page) under Robolectric, which has none:
// a page has the size ShadowPdfRenderer read from the file and renders blank (white).
package shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private ShadowPdfRenderer document;
    private int index;
    private int[] size;
    private boolean closed;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.document = Shadow.extract(renderer);
        this.index = index;
        this.size = document.pageSize(index);
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return size[0];
    }

    @Implementation
    protected int getHeight() {
        return size[1];
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        throwIfClosed();
        if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Unsupported pixel format");
        }
        if (transform != null && !transform.isAffine()) {
            throw new IllegalArgumentException("transform not affine");
        }
        if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
            throw new IllegalArgumentException("Unsupported render mode");
        }
        Rect area = destClip == null ? new Rect(0, 0, destination.getWidth(), destination.getHeight()) : destClip;
        if (area.left < 0 || area.top < 0 || area.right > destination.getWidth() || area.bottom > destination.getHeight()) {
            throw new IllegalArgumentException("destBounds not in destination");
        }
        if (area.isEmpty()) {
            return;
        }
        // Only the clip is filled white and the page content and transform are ignored, whereas
        // the platform draws the page, stretched to the destination when no transform is given.
        int[] white = new int[area.width() * area.height()];
        Arrays.fill(white, Color.WHITE);
        destination.setPixels(white, 0, area.width(), area.left, area.top, area.width(), area.height());
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        closed = true;
        document.pageClosed();
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }
}
