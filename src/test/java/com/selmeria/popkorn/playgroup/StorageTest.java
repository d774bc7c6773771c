/*
 * Checks how the storage choice in SettingsActivity decides where downloads go. insertCard adds a
 * mounted removable volume through the StorageManager shadow, and chooseCard checks the
 * memory-card option and answers the folder picker it opens, which stores the card as the data
 * path. Tests then tap a book's download button and read the target path from the started
 * service's intent. Other tests remove the volume to see the data path fall back to internal
 * storage, or force an old SDK level to see a card that cannot be written rejected.
 */
package com.selmeria.popkorn.playgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.util.PrefHelper;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

    /**
     * The returned path ends with a separator, the same form getStoreDataPath is compared against.
     */
    private String insertCard() {
        File card = new File(context.getCacheDir(), "card");
        card.mkdirs();
        // The volume is registered with id "card" and marked removable and mounted, which is what
        // enables the memory-card option.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("card", card, "Card",
                Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        return card.getAbsolutePath() + File.separator;
    }

    private SettingsActivity chooseCard() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((RadioButton) settings.findViewById(R.id.rbMemoryCard)).setChecked(true);
        // Checking the radio button by itself launches the picker, and reading it through
        // getNextStartedActivityForResult also removes it from the queue.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The tree URI names the "card" volume, with its colon %3A-encoded.
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/card%3A");
        // receiveResult delivers RESULT_OK and the folder to the activity's result handling, as a
        // user's pick would.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(folder));
        return settings;
    }

    @Test
    public void memoryCardIsOfferedOnlyWhenPresentAndDownloadsFollowTheChoice() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no removable volume present, the memory-card option starts disabled.
        assertFalse(settings.findViewById(R.id.rbMemoryCard).isEnabled());

        String card = insertCard();
        settings = chooseCard();
        assertTrue(PrefrenceHelper.isMemoryCardSelected(context));
        assertTrue(PrefrenceHelper.isBindSdcardStatus(context));
        assertEquals(card, PrefrenceHelper.getStoreDataPath(context));

        BalBhavanActivity screen = Robolectric.buildActivity(BalBhavanActivity.class).setup().get();
        screen.findViewById(R.id.btn_level_02_sarjan_kariye).performClick();
        Intent download = shadowOf(screen.getApplication()).getNextStartedService();
        // The expected path is the card root, then FOLDER_PATH_DOWNLOAD, then the book's PDF name.
        assertEquals(card + AppConstant.FOLDER_PATH_DOWNLOAD + "/chalo_sarjan_balbhavan_demo.pdf",
                download.getStringExtra(AppConstant.Extra.LOCAL_ACTUAL_PATH));

        ((RadioButton) settings.findViewById(R.id.rbInternal)).setChecked(true);
        // Choosing internal again must clear the card flag and set the data path back to internal
        // storage.
        assertFalse(PrefrenceHelper.isMemoryCardSelected(context));
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(context));
    }

    @Test
    public void dataFallsBackToInternalMemoryWhenTheCardNoLongerWorks() {
        // the card is chosen, then taken out while the app is closed: the next launch falls back
        insertCard();
        chooseCard();
        // Clearing the volume list makes the chosen card vanish before the next launch.
        shadowOf(storageManager).resetStorageVolumeList();
        PrefHelper.putBoolean("IsVerified", true);
        Robolectric.buildActivity(LevelSelectionActivity.class).setup();
        JuniourActivity screen = Robolectric.buildActivity(JuniourActivity.class).setup().get();
        screen.findViewById(R.id.btn_level_02_english).performClick();
        Intent download = shadowOf(screen.getApplication()).getNextStartedService();
        // Here the download path begins with the internal storage root, which shows the launch
        // fell back from the card.
        assertEquals(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/english_jr_kg_demo.pdf",
                download.getStringExtra(AppConstant.Extra.LOCAL_ACTUAL_PATH));
        // The settings screen must then show internal storage as the checked option.
        RadioGroup storage = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.rgStorage);
        assertEquals(R.id.rbInternal, storage.getCheckedRadioButtonId());

        // the card is chosen again and taken out while the app runs: the receiver moves the data back
        String card = insertCard();
        chooseCard();
        LevelSelectionActivity activity = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        assertEquals(card, PrefrenceHelper.getStoreDataPath(context));
        shadowOf(storageManager).resetStorageVolumeList();
        // The removal broadcast uses a file URI of the card path; idling the main looper lets the
        // registered receiver run before the asserts.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file://" + card)));
        ShadowLooper.idleMainLooper();
        assertFalse(PrefrenceHelper.isMemoryCardSelected(context));
        assertEquals(StorageUtil.getInternalStoragePath(), PrefrenceHelper.getStoreDataPath(context));
    }

    @Test
    public void aCardThatCannotBeWrittenShowsTheStorageDialogAtEveryTap() throws Exception {
        // before Android 5 the chosen card must pass a write probe; a file in place of its folder fails it
        File notAFolder = new File(context.getCacheDir(), "card");
        // A plain file is created where the card folder would be, so the card cannot be written.
        notAFolder.createNewFile();
        PrefrenceHelper.setStoreDataPath(context, notAFolder.getPath() + File.separator);
        Object[][] books = {{BalBhavanActivity.class, R.id.btn_level_02_sarjan_kariye},
                {JuniourActivity.class, R.id.btn_level_02_english}, {SeniourActivity.class, R.id.btn_level_02_math}};
        for (Object[] book : books) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) book[0]).setup().get();
            for (int tap = 0; tap < 2; tap++) {
                // Clearing earlier dialogs makes the second tap prove it opened a new dialog of
                // its own.
                ShadowAlertDialog.reset();
                int sdk = Build.VERSION.SDK_INT;
                // SDK_INT is lowered to KITKAT only around the click and restored in finally, so
                // later screens and tests see the real level even if the click throws.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
                try {
                    screen.findViewById((Integer) book[1]).performClick();
                } finally {
                    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
                }
                // No toast may appear; the storage dialog must be shown instead, on both taps of
                // every book.
                assertNull(ShadowToast.getTextOfLatestToast());
                assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .startsWith("Your device is incapable of downloading data in SDCard"));
            }
        }
    }
}
