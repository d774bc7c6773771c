/*
 * Fills a screen's header views from branding files saved on the device. Subclasses call loadLogos
 * after setting their layout, and it looks each view up by id and loads it from a file under the
 * AppConstant branding folders. A view that the layout lacks is skipped, so a screen may carry any
 * subset of these views, and this method only ever makes views visible.
 */
package com.selmeria.popkorn.playgroup;

import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base of every screen: shows the school's branding in the screen's header.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the saved logo, images and school name; a view stays hidden while its file is absent.
     */
    protected void loadLogos() {
        showImage(R.id.iv_school_logo, AppConstant.BRANDING_ROOT_FOLDER + AppConstant.FILE_LOGO_NAME);
        showImage(R.id.iv_image1, AppConstant.BRANDING_ROOT_FOLDER_IMAGE + AppConstant.FILE_IMAGE1_NAME);
        showImage(R.id.iv_image2, AppConstant.BRANDING_ROOT_FOLDER_IMAGE + AppConstant.FILE_IMAGE2_NAME);
        TextView txtSchoolName = findViewById(R.id.txt_school_name);
        File nameFile = new File(AppConstant.BRANDING_ROOT_FOLDER + AppConstant.FILE_CENTRE_NAME);
        // Only the first line of the name file is used as the school name, and a read error is
        // printed and leaves the view as it was.
        if (txtSchoolName != null && nameFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(nameFile))) {
                txtSchoolName.setText(reader.readLine());
                txtSchoolName.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showImage(int viewId, String path) {
        ImageView imageView = findViewById(viewId);
        if (imageView != null && new File(path).exists()) {
            // decodeFile returns null for a file it cannot decode, which leaves the view visible
            // but with no image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
