/*
 * Lets the user choose where downloaded data goes and saves that choice through PrefrenceHelper.
 * onCreate restores the saved choice and the radio listener applies a new one. When
 * SystemUtil.isAndroid5() is true, choosing the card first asks the user for a folder on it, and
 * that result comes back in onActivityResult.
 */
package com.selmeria.popkorn.playgroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.storage.SystemUtil;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;

/**
 * Where the downloaded data is stored: internal memory, or the memory card when there is one.
 */
public class SettingsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int REQUEST_CARD_FOLDER = 42;
    private RadioGroup rgStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rgStorage = findViewById(R.id.rgStorage);
        RadioButton rbMemoryCard = findViewById(R.id.rbMemoryCard);
        // The card option is disabled when StorageUtil returns an empty card root.
        rbMemoryCard.setEnabled(!TextUtils.isEmpty(StorageUtil.getExternalStoragePath(this)));
        // The saved choice is checked before the listener is attached, so restoring it neither
        // saves it again nor opens the folder picker.
        rgStorage.check(PrefrenceHelper.isMemoryCardSelected(this) ? R.id.rbMemoryCard : R.id.rbInternal);
        rgStorage.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbInternal) {
            // Switching to internal memory drops the card flag and the stored folder grant, so
            // stale card settings are not reused.
            PrefrenceHelper.setBindSdcardStatus(this, false);
            PrefrenceHelper.setSharedPrefrenceUri(this, "");
            PrefrenceHelper.setStoreDataPath(this, StorageUtil.getInternalStoragePath());
        } else if (SystemUtil.isAndroid5()) {
            // The app may write to the card only through a folder the user grants on it.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CARD_FOLDER);
        } else {
            useMemoryCard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CARD_FOLDER) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            // Taking the grant as persistable keeps write access after the app restarts, and the
            // tree URI is saved so that later checks can match it against the persisted grants.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PrefrenceHelper.setSharedPrefrenceUri(this, treeUri.toString());
            PrefrenceHelper.setBindSdcardStatus(this, true);
            useMemoryCard();
        } else {
            // A cancelled or empty pick falls back to internal memory, and because the listener is
            // attached, this check runs onCheckedChanged and stores the internal settings.
            rgStorage.check(R.id.rbInternal);
        }
    }

    private void useMemoryCard() {
        PrefrenceHelper.setStoreDataPath(this, StorageUtil.getExternalStoragePath(this));
        Toast.makeText(this, "Data will be stored in the memory card", Toast.LENGTH_LONG).show();
    }
}
