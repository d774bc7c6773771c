/*
 * Shows a PDF from the MEDIA_PATH extra as full-screen pages that the user swipes through.
 * onCreate opens the file with PdfRenderer and attaches a ViewPager whose adapter renders each
 * page to a screen-wide bitmap on demand, while a page listener keeps a counter current. The
 * renderer and descriptor stay open for the life of the activity and are closed in onDestroy.
 */
package com.selmeria.popkorn.playgroup.ebook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.BaseActivity;
import com.selmeria.popkorn.playgroup.R;
import com.selmeria.popkorn.playgroup.util.Applog;

import java.io.File;
import java.io.IOException;

public class FullScreenViewActivity extends BaseActivity {

    private static final String TAG = "FullScreenViewActivity";

    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_full_screen_view);

        String path = getIntent().getStringExtra(AppConstant.AppExtra.MEDIA_PATH);
        try {
            // A null path becomes the file name "null", which fails to open and takes the error
            // path below.
            mDescriptor = ParcelFileDescriptor.open(new File(String.valueOf(path)), ParcelFileDescriptor.MODE_READ_ONLY);
            // PdfRenderer throws IOException for a file that is not a readable PDF and
            // SecurityException for a password-protected one.
            mRenderer = new PdfRenderer(mDescriptor);
        } catch (IOException | SecurityException e) {
            Applog.e(TAG, "cannot open " + path + ": " + e);
            Toast.makeText(this, "Unable to open this book", Toast.LENGTH_LONG).show();
            finish();
            // Returning here leaves onCreate early, and onDestroy copes with the fields still
            // being null.
            return;
        }

        TextView indicator = findViewById(R.id.page_indicator);
        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + " / " + mRenderer.getPageCount());
            }
        };
        ViewPager pager = findViewById(R.id.pdf_pager);
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(listener);
        // The listener is called by hand because the pager does not report the initial page, so
        // the counter starts at 1 / N.
        listener.onPageSelected(0);
    }

    private Bitmap renderPage(int index) {
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's aspect ratio at screen width: a 612 by 792 page on a
            // 1080-pixel screen gives 1080 * 792 / 612 = 1397 rows, and multiplying first keeps
            // the division from losing precision early.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // Without this, pages that have no background of their own would render onto
            // transparent pixels.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            // PdfRenderer allows only one open page at a time, so the page is closed even when
            // rendering throws.
            page.close();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mDescriptor != null) {
                mDescriptor.close();
            }
        } catch (IOException e) {
            Applog.e(TAG, "close: " + e);
        }
        super.onDestroy();
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(FullScreenViewActivity.this);
            // Rendering runs on the main thread each time the pager creates a page view, including
            // its off-screen neighbours.
            image.setImageBitmap(renderPage(position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
