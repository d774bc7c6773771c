package com.selmeria.popkorn.playgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.RadioButton;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.util.PrefHelper;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

    private String insertCard() {
        File card = new File(context.getCacheDir(), "card");
        card.mkdirs();
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("card", card, "Card",
                Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        return card.getAbsolutePath() + File.separator;
    }

    @Test
    public void memoryCardIsOfferedOnlyWhenPresentAndDownloadsFollowTheChoice() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.rbMemoryCard).isEnabled());

        String card = insertCard();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((RadioButton) settings.findViewById(R.id.rbMemoryCard)).setChecked(true);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/card%3A");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(folder));
        assertTrue(PrefrenceHelper.isMemoryCardSelected(context));
        assertTrue(PrefrenceHelper.isBindSdcardStatus(context));
        assertEquals(card, PrefrenceHelper.getStoreDataPath(context));

        BalBhavanActivity screen = Robolectric.buildActivity(BalBhavanActivity.class).setup().get();
        screen.findViewById(R.id.btn_level_02_sarjan_kariye).performClick();
        Intent download = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(card + AppConstant.FOLDER_PATH_DOWNLOAD + "/chalo_sarjan_balbhavan_demo.pdf",
                download.getStringExtra(AppConstant.Extra.LOCAL_ACTUAL_PATH));

        ((RadioButton) settings.findViewById(R.id.rbInternal)).setChecked(true);
        assertFalse(PrefrenceHelper.isMemoryCardSelected(context));
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(context));
    }

    @Test
    public void dataFallsBackToInternalMemoryWhenTheCardNoLongerWorks() {
        String card = insertCard();
        PrefrenceHelper.setMemoryCardSelected(context, true);
        PrefrenceHelper.setBindSdcardStatus(context, true);
        PrefrenceHelper.setSharedPrefrenceUri(context, "content://com.android.externalstorage.documents/tree/card%3A");
        PrefrenceHelper.setStoreDataPath(context, card);
        PrefHelper.putBoolean("IsVerified", true);
        LevelSelectionActivity activity = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        assertEquals(card, PrefrenceHelper.getStoreDataPath(context));

        // the card is taken out: the receiver moves the data back to internal memory
        shadowOf(storageManager).resetStorageVolumeList();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file://" + card)));
        ShadowLooper.idleMainLooper();
        assertFalse(PrefrenceHelper.isMemoryCardSelected(context));
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(context));

        // a later launch whose granted card folder no longer works
        PrefrenceHelper.setBindSdcardStatus(context, true);
        PrefrenceHelper.setSharedPrefrenceUri(context, "content://com.android.externalstorage.documents/tree/card%3A");
        PrefrenceHelper.setStoreDataPath(context, card);
        Robolectric.buildActivity(LevelSelectionActivity.class).setup();
        assertFalse(PrefrenceHelper.isBindSdcardStatus(context));
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(context));
    }
}
