/*
 * Static facade over the message table's DAO. Its queries filter by activity, user, type or time,
 * all sort ascending by time, and return an empty list in place of null so callers can iterate
 * directly. queryLastTime skips the query builder and runs a raw MAX query. updateUserName
 * rewrites the stored sender name on every message of one user in one activity.
 */
package com.brivaren.db.manager;

import android.database.Cursor;

import com.brivaren.db.DbManager;
import com.brivaren.db.model.MessageModel;
import com.brivaren.db.model.MessageModelDao;

import java.util.ArrayList;
import java.util.List;

public class MessageModelManager {

    /**
     * Resolved once during class initialization, so the session from DbManager must already exist
     * when any method here is first called.
     */
    public static MessageModelDao DAO = DbManager.getInstance().getmDaoSession()
            .getMessageModelDao();

    public static long insert(MessageModel model) {
       // Returns the row id that the DAO's insert reports.
       return  DAO.insert(model);
    }

    public static List<MessageModel> queryAll() {
        List<MessageModel> list = DAO
                .queryBuilder()
                .orderAsc(MessageModelDao.Properties.Time).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static List<MessageModel> queryByActivityId(String activityId) {
        List<MessageModel> list = DAO
                .queryBuilder()
                .where(MessageModelDao.Properties.ActivityId.eq(activityId))
                .orderAsc(MessageModelDao.Properties.Time).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 消息中心获取消息
     *
     * @param activityId
     * @return
     */
    public static List<MessageModel> queryMesages(String activityId) {
        // Restricts results to type values 1, 2 and 9 within the given activity.
        List<MessageModel> list = DAO.queryBuilder()
                .where(MessageModelDao.Properties.ActivityId.eq(activityId),
                        MessageModelDao.Properties.Type.in(new Integer[]{1, 2, 9}))
                .orderAsc(MessageModelDao.Properties.Time).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * @param activityId
     * @param fromId
     * @param type
     * @return
     */
    public static List<MessageModel> queryMesages(String activityId, String fromId, int type) {
        // fromId is matched against the UserId column and type must match exactly.
        List<MessageModel> list = DAO.queryBuilder()
                .where(MessageModelDao.Properties.ActivityId.eq(activityId),
                        MessageModelDao.Properties.UserId.eq(fromId),
                        MessageModelDao.Properties.Type.eq(type))
                .orderAsc(MessageModelDao.Properties.Time)
                .list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static void update(MessageModel model) {
        DAO.update(model);
    }

    public static List<MessageModel> queryBy3(String activityId, String userId, long time) {
        // Successive where calls combine with AND, so a row must match the activity, the user and
        // the exact time.
        List<MessageModel> list = DAO.queryBuilder()
                .where(MessageModelDao.Properties.ActivityId.eq(activityId))
                .where(MessageModelDao.Properties.UserId.eq(userId))
                .where(MessageModelDao.Properties.Time.eq(time))
                .orderAsc(MessageModelDao.Properties.Time).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 最后一条聊天消息时间
     * @param activityId
     * @return
     */
    public static long queryLastTime(String activityId) {
        //直接查询
        Cursor c = null;
        try {
            String sql = "SELECT MAX(TIME) " +
                    "FROM " +
                    "MESSAGE_MODEL WHERE ACTIVITY_ID = ?";
            c = DbManager.getInstance().getmDaoSession().getDatabase().rawQuery(sql, new String[]{activityId});
            // An aggregate always returns one row, so this guard matters only when the cursor
            // cannot move.
            if (!c.moveToFirst()) {
                return 0L;
            }
            return c.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0L;
    }

    public static void updateUserName(String taskId, String userId, String name) {
        List<MessageModel> list = DAO.queryBuilder()
                .where(MessageModelDao.Properties.ActivityId.eq(taskId))
                .where(MessageModelDao.Properties.UserId.eq(userId))
                .orderAsc(MessageModelDao.Properties.Time).list();
        if (list == null) {
            return;
        }
        // Each message is written back with its own update call; an empty list changes nothing.
        for (MessageModel model : list) {
            model.setName(name);
            update(model);
        }
    }

}
