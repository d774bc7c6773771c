/*
 * Tests the topic grid and the two databases behind it, using chapters 2434 and 2811 of the
 * content database. Before each test, AsyncTasks are made to run inline on the calling thread, so
 * background loading finishes during activity setup. open sets the static CHAPTERID first, because
 * the grid reads it while it is being created, and then idles the main looper to deliver posted
 * results. The remaining tests call TopicHandler_LooknLearn, DBLooknLearn and the usage database
 * directly.
 */
package com.selmeria.popkorn.playgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selmeria.popkorn.playgroup.database.DBLooknLearn;
import com.selmeria.popkorn.playgroup.database.DatabaseHelperAssess_UserUsage;
import com.selmeria.popkorn.playgroup.database.TopicHandler_LooknLearn;
import com.selmeria.popkorn.playgroup.model.TopicsDetails;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicGridTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // With Runnable::run as the executor, doInBackground runs on the test thread instead of
        // waiting in a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * CHAPTERID is static and outlives each test, so every test sets it before building the
     * activity.
     */
    private TopicActivity open(int chapterId) {
        AppConstant.CHAPTERID = chapterId;
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the resource id the tile's background drawable was created from, which tells a free
     * tile from a locked one.
     */
    private static int background(View tile) {
        return shadowOf(tile.findViewById(R.id.frm_game_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void gridShowsChapterTopicsWithOnlyTheFirstFree() {
        TopicActivity activity = open(2434);
        GridView grid = activity.findViewById(R.id.grd_display);
        ListAdapter adapter = grid.getAdapter();
        // Chapter 2434 is expected to hold two topics; only the first is free, shown by the
        // transparent background, and the second carries the lock.
        assertEquals(2, adapter.getCount());
        View free = adapter.getView(0, null, grid);
        View locked = adapter.getView(1, null, grid);
        assertEquals("Topic 1", ((TextView) free.findViewById(R.id.txt_topicname)).getText().toString());
        assertEquals("Topic 2", ((TextView) locked.findViewById(R.id.txt_topicname)).getText().toString());
        assertEquals(R.drawable.transparent, background(free));
        assertEquals(R.drawable.trans_lock, background(locked));

        // Tapping the locked tile must open an activation prompt rather than the game.
        locked.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to activate more content ?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void emptyChapterSaysNoData() {
        // An id with no topics must yield the no-data dialog; its text is read from the standard
        // android.R.id.message view.
        open(999999);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No Data Available..!!", message.getText().toString());
    }

    @Test
    public void checkFileFindsGameFilesInTheDataFolderOnly() throws Exception {
        TopicHandler_LooknLearn handler = new TopicHandler_LooknLearn(ctx);
        // checkFile looks under the internal storage root plus FOLDER_PATH: false before the file
        // exists, true after it is created, and false for another name or an empty path.
        assertFalse(handler.checkFile("games/2811/1.zip"));
        File game = new File(StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH, "games/2811/1.zip");
        game.getParentFile().mkdirs();
        assertTrue(game.createNewFile());

        assertTrue(handler.checkFile("games/2811/1.zip"));
        assertFalse(handler.checkFile("games/2811/2.zip"));
        assertFalse(handler.checkFile(""));
        AppConstant.CHAPTERID = 2811;
        // getAllTopics reads CHAPTERID, so it is set first; the first topic of 2811 carries the
        // created game path and is marked present, and the second is not.
        List<TopicsDetails> topics = handler.getAllTopics();
        assertEquals("games/2811/1.zip", topics.get(0).getGamePathList());
        assertTrue(topics.get(0).isDataExists());
        assertFalse(topics.get(1).isDataExists());
    }

    @Test
    public void contentDatabaseIsMadeOnceAndMissingTablesGiveNull() throws Exception {
        DBLooknLearn db = new DBLooknLearn(ctx);
        db.createDataBase();
        // Rows are deleted between two createDataBase calls; the second call must not restore
        // them, so the database is made only once.
        db.getDB().execSQL("delete from TopicMaster where ChapterID=2811");
        db.close();
        db.createDataBase();
        Cursor cur = db.selectRecord("select * from TopicMaster where ChapterID=2811");
        assertEquals(0, cur.getCount());
        assertNotEquals(0, db.selectRecord("select * from ChapterMaster").getCount());
        // A missing table yields null rather than an exception, while existing tables still return
        // rows.
        assertNull(db.selectRecord("select * from NoSuchTable"));
        db.close();
    }

    @Test
    public void addUserUsageStoresARow() {
        DatabaseHelperAssess_UserUsage usage = new DatabaseHelperAssess_UserUsage(ctx);
        // The two numbers must land in BMSID (3) and SubjectStandardID (7), as the query below
        // checks.
        usage.addUserUsage(ctx, "LOOKLEARN", 3, 7);
        Cursor cur = usage.getReadableDatabase().rawQuery("select Module, BMSID, SubjectStandardID from UserUsage", null);
        assertEquals(1, cur.getCount());
        assertTrue(cur.moveToFirst());
        assertEquals("LOOKLEARN", cur.getString(0));
        assertEquals(3, cur.getInt(1));
        assertEquals(7, cur.getInt(2));
        cur.close();
        usage.close();
    }
}
