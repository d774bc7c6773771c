/*
 * Lists the topics of chapter AppConstant.CHAPTERID, each with a name, a thumbnail path and one
 * game file path. Each topic is marked by whether that file is on the device, as reported by
 * FileUtil. Every call runs TOPICS_SQL on a DBLooknLearn connection and closes that connection at
 * the end.
 */
package com.selmeria.popkorn.playgroup.database;

import android.content.Context;
import android.database.Cursor;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.model.TopicsDetails;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.FileUtil;

import java.util.ArrayList;

public class TopicHandler_LooknLearn {
    private static final String TAG = "TopicHandler_LooknLearn";
    /**
     * One row per active topic with an active game file (the lowest MFSequence wins). Topics
     * rewritten by an e-learning update lose TopicImage and fall back to a shared thumbnail.
     */
    private static final String TOPICS_SQL = "select T.TopicName, ifnull(T.TopicImage, 'thumbs/t' || "
            + "(T.TopicNumber % 3 + 1) || '.png'), M.MFPath, min(ifnull(M.MFSequence, 0)) from TopicMaster T "
            + "join MediaFileMaster M on M.MFTopicID = T.TopicID and M.MFIsActive = 1 "
            + "where T.ChapterID = ? and T.IsActive = 1 group by T.TopicID order by T.TopicNumber";

    private final Context mContext;
    private final DBLooknLearn dbLooknLearn;

    public TopicHandler_LooknLearn(Context context) {
        mContext = context;
        dbLooknLearn = new DBLooknLearn(context);
    }

    public ArrayList<TopicsDetails> getAllTopics() {
        ArrayList<TopicsDetails> topics = new ArrayList<>();
        Cursor cur = null;
        try {
            // The thumbnail fallback cycles by TopicNumber: topic 7 gives 7 % 3 + 1 = 2, so
            // thumbs/t2.png. MFPath sits beside min() as a bare column, which SQLite takes from
            // the row that holds the minimum, and a null MFSequence counts as 0.
            cur = dbLooknLearn.getDB().rawQuery(TOPICS_SQL, new String[]{String.valueOf(AppConstant.CHAPTERID)});
            while (cur.moveToNext()) {
                TopicsDetails topic = new TopicsDetails(cur.getString(0), cur.getString(1), cur.getString(2));
                // The file check runs on the calling thread, once for each row.
                topic.setDataExists(checkFile(topic.getGamePathList()));
                topics.add(topic);
            }
        } catch (Exception e) {
            Applog.e(TAG, "getAllTopics: " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbLooknLearn.close();
        }
        return topics;
    }

    public boolean checkFile(String path) {
        return FileUtil.isDataFileExist(mContext, path);
    }
}
