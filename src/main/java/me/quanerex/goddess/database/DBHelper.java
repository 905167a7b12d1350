/*
 * Stores one signed-in user's local data in an SQLite file picked by uid: the user's own profile,
 * cached friend profiles, an HTTP response cache, a list of group chats, and one message table per
 * group named PU_<groupid> or PR_<groupid>. One eagerly built instance is shared, and init must
 * run before any other call, since every query goes through the helper it creates. The schema is
 * defined in two places that must stay in step, onCreate for new files and onUpgrade for older
 * ones, while message tables are made on demand by createTable and found again through the
 * msg_table column of chat_room_table. Several group methods also read or extend the application's
 * in-memory BigTableInformation list. Caught exceptions are printed and reported as -1, false, 0
 * or null, or simply ignored by the void methods.
 */
package me.quanerex.goddess.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.AttentionUser;
import me.quanerex.goddess.util.PinYin;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class DBHelper {

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes onUpgrade run once for each
     * existing file, with that file's stored version as oldVersion. Each new column must therefore
     * be added both to the matching CREATE statement and to a new oldVersion block in onUpgrade.
     */
    private static final int DB_VERSION = 7;

    /**
     * Built when the class loads, before any Context exists, so it holds no database until init is
     * called. Every caller shares this one object, and with it the database of the last uid passed
     * to init.
     */
    private static DBHelper instance = new DBHelper();

    private DBHelper() {

    }

    public static DBHelper getInstance() {
        return instance;
    }

    /**
     * Kept only so updateUserInformation can show an error tip. It holds the Context passed to the
     * latest init.
     */
    private Context context;

    /**
     * mDataBaseName must be assigned before the helper is built, because the SQLiteHelper
     * constructor reads that field to name its file. Nothing is opened here: SQLiteOpenHelper
     * opens the file, and runs onCreate or onUpgrade, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public void init(Context context, int uid) {
        this.context = context;
        this.mDataBaseName = getDataBaseName(uid);

        mSQLiteHelper = new SQLiteHelper(context);
    }

    /**
     * For uid 42 this yields kx_show_qzone_42.db, so each account gets its own file and its own
     * set of message tables.
     */
    private String getDataBaseName(int uid) {
        return "kx_show_qzone_" + uid + ".db";
    }

    // 数据库名称
    private String mDataBaseName;

    /**
     * Created by init and used by every query. It keeps the opened SQLiteDatabase, so repeated
     * getWritableDatabase calls on one thread return the same object. That is why the nested calls
     * inside deleteChatRoomMsgByGroupId and clearChatRoomByGroupId join the transaction their
     * caller has open.
     */
    private SQLiteHelper mSQLiteHelper;

    /**
     * Inner rather than static so its constructor can read mDataBaseName from the enclosing
     * instance; the version it registers is DB_VERSION.
     */
    private class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context c) {
            super(c, mDataBaseName, null, DB_VERSION);
        }

        /**
         * Runs only when the file for this uid does not exist yet, and builds the four fixed
         * tables at the latest schema, so they already contain every column that onUpgrade adds to
         * older files. Per-group message tables are not made here; createTable makes them when a
         * group is first seen. A failing statement skips the statements after it, and the error is
         * only printed.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Rows are keyed by groupid together with isprivate, so one group id can have a
                // public row (0) and a private row (1). Each row points through msg_table at its
                // own message table.
                db.execSQL("CREATE TABLE chat_room_table( groupid INTEGER "
                        + ", group_img TEXT,group_name TEXT,msg_table TEXT,master_uid INTEGER,tgod_max INTEGER,group_max INTEGER,desc TEXT,version INTEGER,xyz TEXT,time_stamp TIMESTAMP, exit_state INTEGER DEFAULT 0,role INTEGER DEFAULT 0,setup INTEGER DEFAULT 1,draft TEXT, party_id INTEGER, party_ids TEXT, gift_status INTEGER DEFAULT 1, "
                        + "isprivate INTEGER DEFAULT 1,PRIMARY KEY(groupid,isprivate));");

                // id is the only key, and uid is a TEXT column with no unique constraint. Integer
                // uids written here are stored as text and matched later by their decimal string.
                db.execSQL("CREATE TABLE user_information_table (id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ", openId TEXT,access_token TEXT,expires_in TEXT,uid TEXT,isNormalExit INTEGER DEFAULT 0, nickname TEXT,sex INTEGER DEFAULT 0, user_type INTEGER DEFAULT 0, userface TEXT,age INTEGER DEFAULT 0,max_width INTEGER DEFAULT 0, max_height INTEGER DEFAULT 0, version INTEGER DEFAULT 0, user_level INTEGER DEFAULT 0, perfect_info INTEGER DEFAULT 0, master_level INTEGER DEFAULT 0, token TEXT,coin INTEGER DEFAULT 0, exchange_gift INTEGER DEFAULT 0, login_params TEXT, profession TEXT, hobby TEXT, birthday TEXT, sina_url TEXT, register_date TEXT, x_y TEXT, xyz TEXT, idiograph TEXT, qr_code TEXT, setting TEXT, push_params TEXT, timeStamp TIMESTAMP);");

                // uid is the primary key, so a second plain insert for the same uid fails while
                // replace overwrites the row. name_pinyin holds the sort key that
                // selectAttentionUsers orders by.
                db.execSQL("CREATE TABLE friend_information_table (uid INTEGER PRIMARY KEY, nick_name TEXT, sex INTEGER, userface TEXT , user_type INTEGER DEFAULT 0, now_xyz TEXT,"
                        + "version INTEGER DEFAULT 0, relation INTEGER DEFAULT 0,constellation TEXT,profession TEXT, hobby TEXT, sina_url TEXT, register_date TEXT, birthday TEXT, name_pinyin TEXT,x_y TEXT,xyz TEXT );");

                // The request key is the primary key, so at most one cached body exists per key.
                // insertHttpCache fails on a key that is already present;
                // updateHttpCacheByHttpParams rewrites it.
                db.execSQL("CREATE TABLE http_cache_table (_http_params TEXT PRIMARY KEY, _http_content TEXT, _remark TEXT );");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Blocks are independent ifs, not else-ifs, so an older file runs every block from its own
         * version upward. For example, a version-1 file first gets the draft column, then
         * nick_name on its message tables, and so on through the last block. One try wraps all
         * blocks, so the first failing ALTER skips every statement after it. Because the exception
         * is printed rather than rethrown, the helper still records version 7, and the skipped
         * statements are not attempted on a later open.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                if (oldVersion <= 1) {
                    db.execSQL("ALTER TABLE chat_room_table ADD draft TEXT;");
                }
                if (oldVersion <= 2) {
                    // Message tables are found by name, keeping only names that contain PU_ or
                    // PR_; the fixed tables listed in sqlite_master are skipped. A null list,
                    // which means the lookup failed, simply skips this step.
                    ArrayList<String> tables = selectMsgTableName(db);
                    if (tables != null) {
                        for (String table : tables) {
                            // == binds tighter than ||, so this tests whether either prefix is
                            // present.
                            if (table.contains("PU_") || table.contains("PR_") == true) {
                                db.execSQL("ALTER TABLE " + table + " ADD nick_name TEXT;");
                            }
                        }
                    }
                }

                // Brings the user table, the friend table and every existing message table up to
                // the columns this version introduced.
                if (oldVersion <= 3) {

                    db.execSQL("ALTER TABLE user_information_table ADD profession TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD register_date TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD hobby TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD sina_url TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD birthday TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD xyz TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD x_y TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD coin INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE user_information_table ADD exchange_gift INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE user_information_table ADD login_params TEXT;");

                    db.execSQL("ALTER TABLE friend_information_table ADD profession TEXT;");
                    db.execSQL("ALTER TABLE friend_information_table ADD register_date TEXT;");
                    db.execSQL("ALTER TABLE friend_information_table ADD hobby TEXT;");
                    db.execSQL("ALTER TABLE friend_information_table ADD x_y TEXT;");
                    db.execSQL("ALTER TABLE friend_information_table ADD name_pinyin TEXT;");
                    db.execSQL("ALTER TABLE friend_information_table ADD sina_url TEXT;");

                    // Message tables that createTable makes later already carry distance and
                    // goto_type, so only tables existing at upgrade time need these ALTERs.
                    ArrayList<String> tables = selectMsgTableName(db);
                    if (tables != null) {
                        for (String table : tables) {
                            if (table.contains("PU_") || table.contains("PR_") == true) {
                                db.execSQL("ALTER TABLE " + table + " ADD distance TEXT;");
                                db.execSQL("ALTER TABLE " + table + " ADD goto_type  INTEGER DEFAULT 0;");
                            }
                        }
                    }
                }

                if (oldVersion <= 4) {
                    db.execSQL("ALTER TABLE chat_room_table ADD party_id INTEGER;");
                    db.execSQL("ALTER TABLE chat_room_table ADD party_ids TEXT;");
                }

                if (oldVersion <= 5) {
                    db.execSQL("ALTER TABLE user_information_table ADD push_params TEXT;");

                    ArrayList<String> tables = selectMsgTableName(db);
                    if (tables != null) {
                        for (String table : tables) {
                            if (table.contains("PU_") || table.contains("PR_") == true) {
                                db.execSQL("ALTER TABLE " + table + " ADD gift_status INTEGER DEFAULT 1;");
                            }
                        }
                    }
                }

                // DB_VERSION is 7, and onUpgrade only runs for files stored at a lower version, so
                // this condition holds on every upgrade. There is no block for version 6.
                if (oldVersion <= 7) {
                    db.execSQL("ALTER TABLE user_information_table ADD idiograph TEXT;");
                    db.execSQL("ALTER TABLE user_information_table ADD qr_code TEXT;");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every table name recorded in sqlite_master for onUpgrade to filter. It returns an
     * empty list for a schema with no tables and null when the query fails; the cursor is closed
     * in both cases.
     */
    private ArrayList<String> selectMsgTableName(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table'", null);
            cursor.moveToFirst();
            ArrayList<String> tableNames = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                tableNames.add(cursor.getString(cursor.getColumnIndex("name")));
                cursor.moveToNext();
            }
            return tableNames;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 创建表
     *
     * @param tableName
     */
    private synchronized void createTable(String tableName) {
        // IF NOT EXISTS makes a repeat call for a known group a no-op. local_id is an
        // AUTOINCREMENT key, so each inserted row gets a larger id than any row inserted before
        // it, even after deletes; the newest-message query and the paging query both sort on it.
        // The column list must match the columns the insert and select methods use, and also the
        // ALTERs in onUpgrade for tables made before this shape.
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String sql = "CREATE TABLE IF NOT EXISTS '"
                    + tableName
                    + "' (uid INTEGER, msg TEXT, msg_type INTEGER, remark TEXT DEFAULT NULL, issend INTEGER DEFAULT 0, isread INTEGER DEFAULT 0, time_stamp TIMESTAMP, is_read_voice INTEGER DEFAULT 0," +
                    "server_id INTEGER,sender_role INTEGER, voice TEXT,img TEXT, nick_name TEXT, standby TEXT, link TEXT,sendertype TEXT, distance TEXT, goto_type INTEGER DEFAULT 0, gift_status INTEGER DEFAULT 1, local_id INTEGER PRIMARY KEY AUTOINCREMENT);";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 大厅,大圈，图库，大神 相关信息 大厅表：PU_groupId** 图库：PR_groupId**
     */
    public synchronized BigTableInformation getOrCreateBigTableInformation(boolean isprivate, int groupid) {
        // Returns the application's cached entry for this (isprivate, groupid) pair when one
        // exists. Otherwise it builds a new entry, creates its message table and appends it to the
        // application's list. A new entry has version -1, zero unread and msg_table PR_<groupid>
        // or PU_<groupid>; for example, private group 15 gives PR_15. No chat_room_table row is
        // written here. Any exception yields null.
        BigTableInformation information = null;
        try {
            information = GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(isprivate, groupid);
            if (information == null) {
                information = new BigTableInformation();
                information.setGroupId(groupid);
                information.setUnReadCount(0);
                information.setVersion(-1);
                if (isprivate) {
                    information.setMsgTable("PR_" + groupid);
                } else {
                    information.setMsgTable("PU_" + groupid);
                }
                information.setPrivate(isprivate);
                String tableName = information.getMsgTable();
                createTable(tableName);

                //更新列表
                if (GoddessPlanApplication.getApplication().getBigTableInformations() != null) {
                    GoddessPlanApplication.getApplication().getBigTableInformations().add(information);
                }
            }
        } catch (Exception e) {
            information = null;
            e.printStackTrace();
        }

        return information;
    }

    /**
     * 插入新消息
     *
     * @param msg       MsgBean;
     * @param msgTBName msg 表名，某条消息所属表名
     * @return -1 插入失败 ，其它 插入成功 ;
     */
    public synchronized long insertChatMsg(MsgBean msg, String msgTBName) {
        // Returns the new row id, which becomes the message's local_id. It returns -1 when the
        // table name is null or empty, when SQLite rejects the row, or when anything throws, such
        // as a missing table. Unlike the list version, it does not store the id back on the
        // MsgBean.
        long code = -1L;
        try {
            if (msgTBName != null && !msgTBName.equals("")) {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

                ContentValues values = new ContentValues();

                values.put("msg", msg.getMsg());
                values.put("uid", msg.getUid());
                // issend is stored as given; selectChatMsgByTableName later reads a stored 2 back
                // as 0.
                values.put("issend", msg.getSend());
                values.put("isread", msg.isRead() ? 1 : 0);
                values.put("server_id", msg.getMsgId());
                values.put("msg_type", msg.getMsgType());
                values.put("time_stamp", msg.getTimeStamp());
                values.put("remark", msg.getRemark());
                values.put("voice", msg.getVoice());
                values.put("img", msg.getImg());
                values.put("link", msg.getLink());
                values.put("sender_role", msg.getSender_role());
                values.put("sendertype", msg.getSendertype());

                // Booleans are stored as 1 or 0; the readers turn any value above 0 back into
                // true.
                values.put("is_read_voice", msg.isReadVoice() ? 1 : 0);
                values.put("nick_name", msg.getNickName());

                values.put("distance", msg.getDistance());
                values.put("goto_type", msg.getGoto_type());

                values.put("gift_status", msg.getGift_status());

                code = db.insert(msgTBName, null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * 插入新消息
     * 适用于消息集合
     */
    public synchronized int insertChatMsg(ArrayList<MsgBean> msgs, String msgTBName) {
        // All rows go in one transaction. result stays -1 only for a null or empty table name.
        // Otherwise it starts at 0 and becomes the server id of the last message that was
        // inserted, cast to int, so an id outside the int range wraps. Each inserted MsgBean
        // receives its row id as local id. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row from this call, while the local ids and result
        // already set keep their values.
        int result = -1;
        SQLiteDatabase db = null;
        if (msgTBName != null && !msgTBName.equals("")) {
            result = 0;
            try {
                db = mSQLiteHelper.getWritableDatabase();
                db.beginTransaction();
                for (MsgBean msg : msgs) {
                    ContentValues values = new ContentValues();

                    values.put("msg", msg.getMsg());
                    values.put("uid", msg.getUid());
                    values.put("issend", msg.getSend());
                    values.put("isread", msg.isRead() ? 1 : 0);
                    values.put("server_id", msg.getMsgId());
                    values.put("msg_type", msg.getMsgType());
                    values.put("time_stamp", msg.getTimeStamp());
                    values.put("remark", msg.getRemark());
                    values.put("voice", msg.getVoice());
                    values.put("img", msg.getImg());
                    values.put("link", msg.getLink());
                    values.put("sender_role", msg.getSender_role());
                    values.put("sendertype", msg.getSendertype());

                    values.put("is_read_voice", msg.isReadVoice() ? 1 : 0);
                    values.put("nick_name", msg.getNickName());

                    values.put("distance", msg.getDistance());
                    values.put("goto_type", msg.getGoto_type());

                    values.put("gift_status", msg.getGift_status());
                    long id = db.insert(msgTBName, null, values);
                    // A rejected row only makes insert return -1 and is skipped without ending the
                    // loop. For messages with server ids 7, 8 and 9 where only the row for 9 is
                    // rejected, result ends as 8.
                    if (id > -1) {
                        result = (int) msg.getMsgId();
                        msg.setLocalId(id);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }

        return result;
    }

    /**
     * 根据server_id 查询localid
     */
    public long existMsgByMsgId(long id, String tablename) {
        // Returns the local_id of the first row with this server_id, or -1 when none matches or
        // the query fails, for example on a missing table. The table name is pasted into the SQL,
        // so it must name an existing table; the id is bound as a parameter. Not synchronized, so
        // it can run while a synchronized writer is active.
        long result = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT local_id FROM " + tablename + " WHERE server_id=?",
                    new String[]{String.valueOf(id)});
            if (cursor == null) {
                return result;
            }
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = cursor.getLong(cursor.getColumnIndex("local_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据server_id 和 local_id 查询localid
     */
    public long existMsgByMsgId(long msgid, long mymsgid, String tablename) {
        // Same lookup, but server_id and local_id must both match, so the result is either mymsgid
        // itself or -1.
        long result = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT local_id FROM " + tablename + " WHERE server_id=? AND local_id=?",
                    new String[]{String.valueOf(msgid), String.valueOf(mymsgid)});
            if (cursor == null) {
                return result;
            }
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = cursor.getLong(cursor.getColumnIndex("local_id"));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param msg        MsgBean;
     * @param issprivate true 图库圈，反之大厅圈;
     * @param groupid    组Id
     * @return -1 插入失败 ，其它 插入成功 ;
     */
    public synchronized long insertChatMsg(MsgBean msg, boolean issprivate, int groupid) {

        // Writes only to groups already in the application's list. Unlike
        // getOrCreateBigTableInformation, this never creates the table, and an unknown group
        // returns -1 without touching the database.
        BigTableInformation bigTableInformation = GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(issprivate, groupid);
        if (bigTableInformation == null) {
            return -1L;
        }
        return insertChatMsg(msg, bigTableInformation.getMsgTable());
    }

    /**
     * 查询所有聊天列表 数据
     *
     * @return 聊天表信息集合
     */
    public ArrayList<BigTableInformation> selectAllChatRooms() {
        // Builds one BigTableInformation per chat_room_table row. For each row it also counts
        // unread messages and loads the newest message, plus its sender's friend record, from that
        // row's message table, so n rooms cost up to 3n extra queries. Returns an empty list when
        // there are no rooms and null on any error.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM chat_room_table", null);

            ArrayList<BigTableInformation> chatrooms = new ArrayList<BigTableInformation>();
            cursor.moveToFirst();
            BigTableInformation info;
            while (!cursor.isAfterLast()) {
                info = new BigTableInformation();
                info.setGroupId(cursor.getInt(cursor.getColumnIndex("groupid")));
                info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                info.setGroupImg(cursor.getString(cursor.getColumnIndex("group_img")));
                // Any positive stored isprivate value means private.
                info.setPrivate(cursor.getInt(cursor.getColumnIndex("isprivate")) > 0 ? true : false);
                info.setMsgTable(cursor.getString(cursor.getColumnIndex("msg_table")));
                //未读消息条数
                info.setUnReadCount(selectUnReadCountByTable(info.getMsgTable()));
                info.setTimeStamp(cursor.getInt(cursor.getColumnIndex("time_stamp")));
                info.setMasterUid(cursor.getInt(cursor.getColumnIndex("master_uid")));
                info.setGroupMax(cursor.getInt(cursor.getColumnIndex("group_max")));
                info.setTgodMax(cursor.getInt(cursor.getColumnIndex("tgod_max")));
                info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                info.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                info.setXyz(cursor.getString(cursor.getColumnIndex("xyz")));

                info.setLatestMsgBean(selectNewlyOneMsgByTableName(info.getMsgTable()));
                info.setExitState(cursor.getInt(cursor.getColumnIndex("exit_state")));
                info.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                info.setSetup(cursor.getInt(cursor.getColumnIndex("setup")));
                info.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
                info.setPartyId(cursor.getInt(cursor.getColumnIndex("party_id")));
                info.setPartyIds(cursor.getString(cursor.getColumnIndex("party_ids")));
                chatrooms.add(info);
                cursor.moveToNext();
            }
            return chatrooms;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 查询当前未读消息数量 ;
     *
     * @param table
     * @return 未读消息数量
     */
    public synchronized int selectUnReadCountByTable(String table) {

        // Counts rows whose isread is 0, with the table name concatenated into the SQL. It returns
        // 0 for an empty table and also for any failure, such as a missing table, so the two cases
        // look the same to callers.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) AS num FROM " + table + " WHERE isread=0", null);

            if (cursor == null) {

                return 0;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return 0;
            }
            return cursor.getInt(cursor.getColumnIndex("num"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 更新对应表所有记录的已读字段;
     *
     * @param table    要更新的表；
     * @param isupdate 是否更新至已读
     */
    public synchronized void updateMsgUnReadStateByTable(String table, boolean isupdate) {

        // There is no WHERE clause, so every row in the table gets isread 1 when isupdate is true
        // and 0 when it is false. Passing false therefore marks the whole history unread, and
        // selectUnReadCountByTable then counts all of it.
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isread", isupdate ? 1 : 0);
            db.update(table, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据groupid 删除聊天列表最新消息 以及对应大厅流水表；
     *
     * @param info
     */
    public synchronized void deleteChatRoomMsgByGroupId(BigTableInformation info) {
        // Removes the group's chat_room_table row and drops its message table.
        // deleteTableByTableName gets the same SQLiteDatabase from the helper, so its DROP runs
        // inside this transaction. Because that method catches its own errors, a failed drop still
        // lets the row delete commit. Neither info nor the application's list is changed here.
        if (info == null) {
            return;
        }

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete("chat_room_table", "groupid=? AND isprivate=? ",
                        new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.isPrivate() ? 1 : 0)});

                deleteTableByTableName(info.getMsgTable());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据BigTableInformation 清空聊天列表最新消息 以及对应大厅流水表；
     *
     * @param info
     */
    public synchronized void clearChatRoomByGroupId(BigTableInformation info) {
        // Empties a group's history while keeping the group. The in-memory info loses its latest
        // message and unread count, and the message table keeps its schema but loses every row.
        // The chat_room_table row is then rebuilt from info. clearTableByTableName and
        // updateDataFlashToDatabase fetch the same SQLiteDatabase, so all of their writes share
        // this one transaction.
        if (info == null) {
            return;
        }

        try {
            info.setLatestMsgBean(null);
            info.setUnReadCount(0);
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            try {
                db.beginTransaction();
                String[] args = new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.isPrivate() ? 1 : 0)};
                ContentValues kept = new ContentValues();
                // draft, party_id and party_ids are not among the columns
                // updateDataFlashToDatabase writes, so they are read out before the delete. If no
                // row existed, kept stays empty and nothing is restored afterwards.
                Cursor c = db.rawQuery("SELECT draft, party_id, party_ids FROM chat_room_table WHERE groupid=? AND isprivate=? ", args);
                if (c.moveToFirst()) {
                    // All three selected columns are copied, including NULL ones, so kept.size()
                    // is 3 whenever the row existed.
                    DatabaseUtils.cursorRowToContentValues(c, kept);
                }
                c.close();
                db.delete("chat_room_table", "groupid=? AND isprivate=? ",
                        args);

                clearTableByTableName(info.getMsgTable());
                // The upsert finds no row after the delete above, so it inserts a fresh row with
                // the current info values; draft, party_id and party_ids are then restored.
                updateDataFlashToDatabase(info);
                if (kept.size() > 0) {
                    db.update("chat_room_table", kept, "groupid=? AND isprivate=? ", args);
                }
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清理 指定表名
     *
     * @param tableName
     * @return true：成功 反之失败
     */
    private synchronized boolean clearTableByTableName(String tableName) {
        // Deletes every row but keeps the table. It returns true only if at least one row was
        // removed, so an already empty table, a null or empty name and a failure all give false.
        boolean flag = false;
        if (tableName == null || tableName.equals("")) {
            return flag;
        }

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            if (db.delete(tableName, null, null) > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the database the helper has open. The helper itself is kept, so a later query
        // through this instance opens the file again.
        if (mSQLiteHelper != null) {
            mSQLiteHelper.close();
        }
    }

    /**
     * A second monitor, separate from the instance lock that the synchronized methods take.
     * selectChatMsgCount holds only this one, and selectChatMsgByTableName holds both. A count
     * therefore never overlaps a page read, but it can run while a synchronized writer such as
     * insertChatMsg is inside its method.
     */
    private Object lock = new Object();

    public int selectChatMsgCount(String table) {

        // Returns the table's total row count. It returns 0 for a null or empty name and for any
        // failure, such as a missing table.
        int count = 0;

        if (table == null || table.equals("")) {
            return count;
        }
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
                cursor.moveToFirst();

                count = cursor.getInt(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return count;
    }

    /**
     * 根据表名 查询最新一条消息
     *
     * @param table
     * @return 最新一条消息，没有则为 null
     */
    public MsgBean selectNewlyOneMsgByTableName(String table) {
        // Returns the row with the highest local_id, which is the most recently inserted row, not
        // necessarily the one with the latest time_stamp. Only some columns are copied: distance,
        // goto_type, gift_status, nick_name and is_read_voice keep MsgBean's defaults. issend is
        // taken as stored, without the 2-to-0 mapping the paged reader applies. null means an
        // empty table, a missing table or a failure.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY local_id DESC  LIMIT 1", null);

            if (cursor == null) {

                return null;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return null;
            }
            MsgBean msg = new MsgBean();
            msg.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            msg.setMsgId(cursor.getLong(cursor.getColumnIndex("server_id")));
            msg.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            msg.setRead(cursor.getInt(cursor.getColumnIndex("isread")) > 0);
            msg.setSend(cursor.getInt(cursor.getColumnIndex("issend")));
            msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            msg.setTimeStamp(cursor.getInt(cursor.getColumnIndex("time_stamp")));
            msg.setSender_role(cursor.getInt(cursor.getColumnIndex("sender_role")));
            msg.setSendertype(cursor.getInt(cursor.getColumnIndex("sendertype")));
            msg.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
            msg.setImg(cursor.getString(cursor.getColumnIndex("img")));
            msg.setLink(cursor.getString(cursor.getColumnIndex("link")));
            msg.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            msg.setLocalId(cursor.getLong(cursor.getColumnIndex("local_id")));

            // Attaches the sender's cached friend record, or null when that uid is not in
            // friend_information_table.
            msg.setFriend(selectFriendByUid(msg.getUid()));

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * @param table
     * @param limitStart 开始
     * @param limitLast  限制条数
     * @return 消息集合
     */
    public synchronized ArrayList<MsgBean> selectChatMsgByTableName(String table, int limitStart, int limitLast) {
        // Pages through a message table in insertion order. LIMIT limitStart,limitLast skips
        // limitStart rows and returns at most limitLast; for example, (20, 10) yields the 21st to
        // 30th oldest rows. One friend lookup runs per row. An empty list means the page lies past
        // the end, while null means a failure.
        Cursor cursor = null;
        synchronized (lock) {
            try {
                SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
                String[] params = {String.valueOf(limitStart), String.valueOf(limitLast)};
                cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY local_id ASC LIMIT ?,? ", params);

                ArrayList<MsgBean> msgs = new ArrayList<MsgBean>();

                MsgBean msg;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    msg = new MsgBean();

                    msg.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    msg.setMsgId(cursor.getLong(cursor.getColumnIndex("server_id")));
                    msg.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                    msg.setRead(cursor.getInt(cursor.getColumnIndex("isread")) > 0);
                    int send = cursor.getInt(cursor.getColumnIndex("issend"));
                    // A stored issend of 2 is handed back as 0; the row in the table keeps its 2.
                    if (send == 2) {
                        send = 0;
                    }
                    msg.setSend(send);
                    msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    msg.setTimeStamp(cursor.getInt(cursor.getColumnIndex("time_stamp")));
                    msg.setSender_role(cursor.getInt(cursor.getColumnIndex("sender_role")));
                    msg.setSendertype(cursor.getInt(cursor.getColumnIndex("sendertype")));
                    msg.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
                    msg.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    msg.setLink(cursor.getString(cursor.getColumnIndex("link")));
                    msg.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    msg.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
                    msg.setGoto_type(cursor.getInt(cursor.getColumnIndex("goto_type")));
                    msg.setGift_status(cursor.getInt(cursor.getColumnIndex("gift_status")));
                    msg.setLocalId(cursor.getLong(cursor.getColumnIndex("local_id")));

                    msg.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));

                    msg.setFriend(selectFriendByUid(msg.getUid()));

                    msg.setReadVoice(cursor.getInt(cursor.getColumnIndex("is_read_voice")) > 0);

                    // A row is kept only if no earlier row in this page has the same server_id.
                    // The first of any duplicates wins, so a page can hold fewer than limitLast
                    // messages. Duplicates that fall on different pages are not compared.
                    if (!findExistMsgBean(msgs, msg.getMsgId())) {
                        msgs.add(msg);
                    }
                    cursor.moveToNext();
                }

                return msgs;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Linear scan of the page built so far, so deduplicating a page of n rows takes up to n(n-1)/2
     * comparisons.
     */
    private synchronized boolean findExistMsgBean(ArrayList<MsgBean> msgs, long server_id) {
        for (MsgBean msgBean : msgs) {
            if (msgBean.getMsgId() == server_id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets is_read_voice on the one row with this local_id in info's message table. Returns true
     * only when a row changed; it returns false when none matched or when info is null, since that
     * call throws into the catch.
     */
    public boolean updateVoiceMsgIsReadState(boolean isRead, long local_id, BigTableInformation info) {
        boolean isSuc = false;

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues updatecCV = new ContentValues();
            updatecCV.put("is_read_voice", isRead ? 1 : 0);
            long result = db.update(info.getMsgTable(), updatecCV, "local_id=?", new String[]{String.valueOf(local_id)});
            isSuc = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * 根据 local_id 删除 tablename中 对应条数 数据
     */
    public boolean delChatMsgByLocalId(BigTableInformation info, long local_id) {
        // Deletes one message by local_id. When the deleted row was info's cached latest message,
        // the latest is reloaded from the table, so info matches the table again, or becomes null
        // once the table is empty. The return value reflects only whether a row was deleted.
        boolean isSuc = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            int result = db.delete(info.getMsgTable(), "local_id=?", new String[]{String.valueOf(local_id)});

            MsgBean msgBean = info.getLatestMsgBean();
            if (local_id == msgBean.getLocalId()) {
                /**
                 * 如果删除的是最新的一条数据，那么更新最新聊天记录
                 */
                info.setLatestMsgBean(selectNewlyOneMsgByTableName(info.getMsgTable()));
            }

            isSuc = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuc;
    }

    /**
     * Deletes every row without dropping the table and without reporting how many rows went.
     * Failures, such as a missing table, are printed and ignored. Unlike clearTableByTableName, it
     * takes no lock.
     */
    public void delAllTableData(String table) {
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            db.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询用户资料
     *
     * @return 用户资料，没有则为 null
     */
    public UserInformation selectUserInformation(int uid) {
        // Loads the stored profile for uid, or null when there is no row or any read fails. The
        // uid is bound as text to match the TEXT column; if several rows share the uid, only the
        // first one returned is used.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM user_information_table WHERE uid=?",
                    new String[]{String.valueOf(uid)});
            UserInformation info = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new UserInformation();
                info.setAccess_token(cursor.getString(cursor.getColumnIndex("access_token")));
                info.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                info.setExpires_in(cursor.getString(cursor.getColumnIndex("expires_in")));
                info.setMaster_level(cursor.getInt(cursor.getColumnIndex("master_level")));
                info.setMax_height(cursor.getInt(cursor.getColumnIndex("max_height")));
                info.setMax_width(cursor.getInt(cursor.getColumnIndex("max_width")));
                info.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                if (cursor.getInt(cursor.getColumnIndex("isNormalExit")) == 0) {
                    info.setNormalExit(false);
                } else {
                    info.setNormalExit(true);
                }
                info.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                info.setTimeStamp(cursor.getInt(cursor.getColumnIndex("timeStamp")));
                info.setToken(cursor.getString(cursor.getColumnIndex("token")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setUser_level(cursor.getInt(cursor.getColumnIndex("user_level")));
                info.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                info.setUserface(cursor.getString(cursor.getColumnIndex("userface")));
                info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                info.setPerfect_info(cursor.getInt(cursor.getColumnIndex("perfect_info")));

                // The JSON columns are decoded with Gson, and a NULL column decodes to null, so
                // loginParams and pushParams may be null. A missing setting is replaced by a
                // default Setting, so a returned profile always carries one.
                Gson g = new Gson();
                info.setLoginParams(g.fromJson(cursor.getString(cursor.getColumnIndex("login_params")),
                        UserInformation.LoginTcpParams.class));

                Gson g1 = new Gson();
                UserInformation.Setting setting = g1.fromJson(cursor.getString(cursor.getColumnIndex("setting")),
                        UserInformation.Setting.class);
                if (setting == null) {
                    setting = new UserInformation.Setting();
                }

                info.setSetting(setting);

                info.setOccupation(cursor.getString(cursor.getColumnIndex("profession")));
                info.setHobby(cursor.getString(cursor.getColumnIndex("hobby")));
                info.setWeibo_url(cursor.getString(cursor.getColumnIndex("sina_url")));
                info.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                info.setRegtime(cursor.getString(cursor.getColumnIndex("register_date")));
                info.setXyz(cursor.getString(cursor.getColumnIndex("xyz")));
                info.setX_y(cursor.getString(cursor.getColumnIndex("x_y")));
                info.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
                info.setExchange_gift(cursor.getInt(cursor.getColumnIndex("exchange_gift")));

                Gson gj = new Gson();
                info.setPushParams(gj.fromJson(cursor.getString(cursor.getColumnIndex("push_params")),
                        UserInformation.PushTcpParams.class));

                info.setIdiograph(cursor.getString(cursor.getColumnIndex("idiograph")));
                info.setQr_code(cursor.getString(cursor.getColumnIndex("qr_code")));
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends a new row rather than replacing one, because uid is not unique in this table.
     * Calling it twice for one uid stores two rows: selectUserInformation then reads the first,
     * while updates by uid change both. age is not written, so it keeps its default 0 until
     * updateUserInformation runs. true means insert returned a row id.
     */
    public boolean insertUserInformation(UserInformation info) {
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("access_token", info.getAccess_token());
            values.put("expires_in", info.getExpires_in());
            values.put("master_level", info.getMaster_level());
            values.put("max_width", info.getMax_width());
            values.put("max_height", info.getMax_height());
            values.put("nickname", info.getNickname());
            values.put("openId", info.getOpenId());
            values.put("sex", info.getSex());
            values.put("timeStamp", info.getTimeStamp());
            values.put("token", info.getToken());
            values.put("uid", info.getUid());
            values.put("userface", info.getUserface());
            values.put("user_type", info.getUser_type());
            values.put("user_level", info.getUser_level());
            values.put("perfect_info", info.getPerfect_info());

            // Gson turns a null object into the text null, which selectUserInformation decodes
            // back to null.
            Gson g = new Gson();
            values.put("login_params", g.toJson(info.getLoginParams()));

            if (info.isNormalExit()) {
                values.put("isNormalExit", 1);
            } else {
                values.put("isNormalExit", 0);
            }
            values.put("version", info.getVersion());

            Gson g1 = new Gson();
            values.put("setting", g1.toJson(info.getSetting()));

            values.put("profession", info.getOccupation());
            values.put("hobby", info.getHobby());
            values.put("sina_url", info.getWeibo_url());
            values.put("birthday", info.getBirthday());
            values.put("register_date", info.getRegtime());
            values.put("xyz", info.getXyz());
            values.put("x_y", info.getX_y());
            values.put("coin", info.getCoin());
            values.put("exchange_gift", info.getExchange_gift());

            Gson gj = new Gson();
            values.put("push_params", gj.toJson(info.getPushParams()));

            values.put("idiograph", info.getIdiograph());
            values.put("qr_code", info.getQr_code());
            long result = db.insert("user_information_table", null, values);
            flag = result >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 更新用户个人资料
     *
     * @return true 更新成功， 反之 false
     */
    public boolean updateUserInformation(UserInformation info) {
        // Rewrites every profile column of the rows whose uid matches. It never inserts, so it
        // returns false when no row exists yet; insertUserInformation has to run first. On failure
        // it also shows the exception text through Util.ShowTips, using the Context given to init.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("access_token", info.getAccess_token());
            values.put("age", info.getAge());
            values.put("expires_in", info.getExpires_in());
            values.put("master_level", info.getMaster_level());
            values.put("max_width", info.getMax_width());
            values.put("max_height", info.getMax_height());
            values.put("nickname", info.getNickname());
            values.put("openId", info.getOpenId());
            values.put("sex", info.getSex());
            values.put("timeStamp", info.getTimeStamp());
            values.put("token", info.getToken());
            values.put("userface", info.getUserface());
            values.put("user_type", info.getUser_type());
            values.put("user_level", info.getUser_level());
            values.put("perfect_info", info.getPerfect_info());

            values.put("version", info.getVersion());

            Gson g = new Gson();
            values.put("login_params", g.toJson(info.getLoginParams()));
            values.put("coin", info.getCoin());
            values.put("exchange_gift", info.getExchange_gift());

            if (info.isNormalExit()) {
                values.put("isNormalExit", 1);
            } else {
                values.put("isNormalExit", 0);
            }

            Gson g1 = new Gson();
            values.put("setting", g1.toJson(info.getSetting()));

            values.put("profession", info.getOccupation());
            values.put("hobby", info.getHobby());
            values.put("sina_url", info.getWeibo_url());
            values.put("birthday", info.getBirthday());
            values.put("register_date", info.getRegtime());
            values.put("xyz", info.getXyz());
            values.put("x_y", info.getX_y());

            Gson gs = new Gson();
            values.put("push_params", gs.toJson(info.getPushParams()));
            values.put("idiograph", info.getIdiograph());
            values.put("qr_code", info.getQr_code());
            long result = db.update("user_information_table", values, "uid=?",
                    new String[]{String.valueOf(info.getUid())});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Util.ShowTips(context, e.toString());
        }

        return flag;
    }

    /**
     * 更新用户个人资料设置项
     *
     * @param uid
     * @param setting
     * @return true 更新成功， 反之 false
     */
    public boolean updateUserInformationSetting(int uid, UserInformation.Setting setting) {
        // Replaces only the setting JSON and leaves the other profile columns alone. Returns false
        // when no row has this uid.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            Gson g1 = new Gson();
            values.put("setting", g1.toJson(setting));

            long result = db.update("user_information_table", values, "uid=?",
                    new String[]{String.valueOf(uid)});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 更新用户tcp 登陆连接参数
     *
     * @param uid
     * @param loginparams
     * @return true 更新成功， 反之 false
     */
    public boolean updateUserInformationLoginParams(int uid, UserInformation.LoginTcpParams loginparams) {
        // Replaces only the login_params JSON for this uid. Returns false when no row matches.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            Gson g1 = new Gson();
            values.put("login_params", g1.toJson(loginparams));

            long result = db.update("user_information_table", values, "uid=?",
                    new String[]{String.valueOf(uid)});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 删除表
     *
     * @param tableName 表名
     */
    public void deleteTableByTableName(String tableName) {
        // Drops the table entirely, unlike clearTableByTableName, which only empties it. A null or
        // empty name does nothing, and IF EXISTS makes a missing table a no-op. Inserts into that
        // table fail until createTable makes it again.
        try {
            if (tableName != null && !tableName.equals("")) {
                SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Upserts each entry into chat_room_table by (groupid, isprivate). It first updates the
     * matching row and, only when no row changed, inserts one with the key columns added. draft,
     * party_id, party_ids and gift_status are never written, so an update keeps their old values
     * and an insert leaves them at their defaults. There is no transaction, so an exception
     * partway through leaves earlier entries written. A null list does nothing.
     */
    public void updateDataFlashToDatabase(ArrayList<BigTableInformation> infos) {
        try {
            if (infos == null) {
                return;
            }
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            for (BigTableInformation info : infos) {
                ContentValues updatecCV = new ContentValues();
                updatecCV.put("group_img", info.getGroupImg());
                updatecCV.put("group_name", info.getGroupName());
                updatecCV.put("master_uid", info.getMasterUid());
                updatecCV.put("msg_table", info.getMsgTable());
                updatecCV.put("time_stamp", info.getTimeStamp());
                updatecCV.put("version", info.getVersion());
                updatecCV.put("xyz", info.getXyz());
                updatecCV.put("tgod_max", info.getTgodMax());
                updatecCV.put("group_max", info.getGroupMax());
                updatecCV.put("desc", info.getDesc());
                updatecCV.put("role", info.getRole());
                updatecCV.put("setup", info.getSetup());
                updatecCV.put("exit_state", info.getExitState());
                long update = db
                        .update("chat_room_table", updatecCV, "groupid=? AND isprivate =?",
                                new String[]{String.valueOf(info.getGroupId()),
                                        String.valueOf(info.isPrivate() ? 1 : 0)});
                // 没有可更新的记录时插入新记录
                if (update <= 0L) {
                    updatecCV.put("groupid", info.getGroupId());
                    // isprivate is put as a Boolean, which Android binds as 1 or 0, the same
                    // values the WHERE clauses compare against.
                    updatecCV.put("isprivate", info.isPrivate());
                    db.insert("chat_room_table", null, updatecCV);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新聊天列表表对应groupID信息
     */
    public void updateDataFlashToDatabase(BigTableInformation info) {
        // Wraps one entry in a list so it goes through the same update-then-insert path.
        ArrayList<BigTableInformation> infos = new ArrayList<BigTableInformation>();
        infos.add(info);
        updateDataFlashToDatabase(infos);
    }

    /**
     * 更新聊天表表对应groupid的信息
     *
     * @param exitstate
     * @param groupid
     * @return true 更新成功， 反之 false
     */
    public boolean updateBigTableInformation(int exitstate, int groupid) {
        // Changes exit_state on the public row only (isprivate 0); a private row with the same
        // groupid is left alone. false means no public row exists for this groupid.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues updatecCV = new ContentValues();
            updatecCV.put("exit_state", exitstate);
            long a = db.update("chat_room_table", updatecCV, "groupid=? and isprivate =?",
                    new String[]{String.valueOf(groupid), String.valueOf(0)});
            flag = a > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean updateBigTableInformationDraft(BigTableInformation info) {
        // Writes only the draft column of the row matching both groupid and isprivate. A null info
        // returns false without touching the database.
        boolean flag = false;
        if (info == null) {
            return flag;
        }

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues updatecCV = new ContentValues();
            updatecCV.put("draft", info.getDraft());

            long a = db.update("chat_room_table", updatecCV, "groupid=? and isprivate =?",
                    new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.isPrivate() ? 1 : 0)});
            flag = a > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新聊天表表对应groupid 的信息
     *
     * @param exitState
     * @return boolean ;
     */
    public boolean updateBigTableInformation(GroupInformation group, int exitState) {
        // Writes the group's fields into the public row (isprivate 0) for group.getGroupid(),
        // leaving msg_table, time_stamp and draft as stored. It never inserts, so false means the
        // row is missing; insertBigTableInformation is the path that creates one.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            ContentValues updatecCV = new ContentValues();
            updatecCV.put("group_img", group.getImg());
            updatecCV.put("group_name", group.getName());
            updatecCV.put("master_uid", group.getUid());
            updatecCV.put("xyz", group.getXyz());
            updatecCV.put("tgod_max", group.getTgod_max());
            updatecCV.put("group_max", group.getGroup_max());
            updatecCV.put("desc", group.getDesc());
            updatecCV.put("version", group.getVersion());
            updatecCV.put("exit_state", exitState);
            updatecCV.put("role", group.getRole());
            updatecCV.put("setup", group.getSetup());

            updatecCV.put("party_id", group.getPartyId());
            updatecCV.put("party_ids", group.getPartyIds());

            long a = db.update("chat_room_table", updatecCV, "groupid=? and isprivate =?",
                    new String[]{String.valueOf(group.getGroupid()), String.valueOf(0)});
            flag = a > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 插入聊天表信息（群组）
     *
     * @param group GroupInformation
     * @return boolean ;
     */
    public boolean insertBigTableInformation(GroupInformation group) {
        // Registers a public group. getOrCreateBigTableInformation makes sure the PU_ message
        // table and the in-memory entry exist, Tools.copyGroupToBigTableInformation is applied to
        // that entry, and then a chat_room_table row is inserted. Because (groupid, isprivate) is
        // the key, a group that already has a row makes insert return -1, so the result is false
        // even though the earlier steps have already run.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            BigTableInformation info = getOrCreateBigTableInformation(false, group.getGroupid());
            Tools.copyGroupToBigTableInformation(group, info);

            ContentValues updatecCV = new ContentValues();
            updatecCV.put("groupid", group.getGroupid());
            updatecCV.put("group_img", group.getImg());
            updatecCV.put("group_name", group.getName());
            updatecCV.put("master_uid", group.getUid());
            updatecCV.put("msg_table", info.getMsgTable());
            updatecCV.put("isprivate", info.isPrivate() ? 1 : 0);
            updatecCV.put("xyz", group.getXyz());
            updatecCV.put("tgod_max", group.getTgod_max());
            updatecCV.put("group_max", group.getGroup_max());
            updatecCV.put("desc", group.getDesc());
            updatecCV.put("version", group.getVersion());
            updatecCV.put("role", group.getRole());
            updatecCV.put("setup", group.getSetup());
            updatecCV.put("party_id", group.getPartyId());
            updatecCV.put("party_ids", group.getPartyIds());

            long a = db.insert("chat_room_table", null, updatecCV);
            flag = a > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 告之账号锁定状态
     *
     * @param uid
     * @param isNormalExit true 账号锁定，不允许抢登， 反之则允许抢登
     */
    public synchronized void updateExitStateByUid(int uid, boolean isNormalExit) {
        // Writes only isNormalExit, as 1 or 0, to every row with this uid; nothing reports whether
        // any row matched.
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isNormalExit", isNormalExit ? 1 : 0);
            db.update("user_information_table", values, "uid =?", new String[]{String.valueOf(uid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 仅仅更新自己消息状态 ;
     *
     * @param tableName
     * @param msg
     * @param myMsgId
     * @return true 更新成功， 反之 false
     */
    public synchronized boolean updateMsgStateByOwn(String tableName, MsgBean msg, long myMsgId) {
        // Finds the rows whose server_id still equals myMsgId, gives them msg's server id and time
        // stamp, and marks them sent with issend 1. For example, a row stored with server_id 500,
        // updated with myMsgId 500 and a msg whose id is 9001, ends with server_id 9001. A second
        // call with 500 then matches nothing and returns false.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("server_id", msg.getMsgId());
            values.put("issend", 1);
            values.put("time_stamp", msg.getTimeStamp());
            long result = db.update(tableName, values, "server_id =? ", new String[]{String.valueOf(myMsgId)});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 仅仅更新自己消息状态 ;
     */
    public synchronized boolean updateMsgStateByOwnLocalId(String tableName, MsgBean msg, long myMsgId) {
        // Makes the same change but picks the row by local_id, which stays fixed while server_id
        // changes, and takes issend from msg instead of forcing 1. At most one row matches, since
        // local_id is the key.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("server_id", msg.getMsgId());
            values.put("issend", msg.getSend());
            values.put("time_stamp", msg.getTimeStamp());
            long result = db.update(tableName, values, "local_id =? ", new String[]{String.valueOf(myMsgId)});

            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新自己发送消息的内容
     *
     * @param tableName
     * @param msg
     * @param myMsgId
     * @return true 更新成功， 反之 false
     */
    public synchronized boolean updateMsgStateAndMsgByOwn(String tableName, String msg, long myMsgId) {
        // Replaces only the msg text of rows whose server_id equals myMsgId. myMsgId must be the
        // server_id the row holds at that moment, which after updateMsgStateByOwn is the new id.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msg", msg);

            long result = db.update(tableName, values, "server_id =? ", new String[]{String.valueOf(myMsgId)});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新礼物消息状态
     *
     * @param tableName
     * @param msg
     * @param myMsgId
     */
    public synchronized boolean updateGiftMsgState(String tableName, MsgBean msg, long myMsgId) {
        // Copies only gift_status from msg, and matches rows by their current server_id, the same
        // way updateMsgStateByOwn does.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("gift_status", msg.getGift_status());
            long result = db.update(tableName, values, "server_id =? ", new String[]{String.valueOf(myMsgId)});

            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 根据uid 查询好友资料 ;
     */
    public synchronized Friend selectFriendByUid(int uid) {
        // Returns the friend row for uid, or null when none exists or the query fails; name_pinyin
        // and x_y are not read. The message readers call it once per message, and since it is
        // synchronized, each lookup also takes the instance lock.
        Cursor cursor = null;
        Friend friend = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM friend_information_table WHERE uid=?",
                    new String[]{String.valueOf(uid)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                friend = new Friend();
                friend.setUid(uid);
                friend.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                friend.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
                friend.setUserface(cursor.getString(cursor.getColumnIndex("userface")));
                friend.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                friend.setXyz(cursor.getString(cursor.getColumnIndex("xyz")));
                friend.setNow_xyz(cursor.getString(cursor.getColumnIndex("now_xyz")));
                friend.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                friend.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
                friend.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                friend.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));

                friend.setOccupation(cursor.getString(cursor.getColumnIndex("profession")));
                friend.setHobby(cursor.getString(cursor.getColumnIndex("hobby")));
                friend.setWeibo_url(cursor.getString(cursor.getColumnIndex("sina_url")));
                friend.setRegtime(cursor.getString(cursor.getColumnIndex("register_date")));

            }
            return friend;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 查询关注列表
     *
     * @param relation
     * @return 关注用户集合
     */
    public synchronized ArrayList<AttentionUser> selectAttentionUsers(int relation) {
        // Returns the users whose relation equals this value, sorted ascending by the name_pinyin
        // computed when each row was written; a NULL name_pinyin sorts first. Age comes from
        // Util.getAge applied to the stored birthday string. Returns an empty list when none match
        // and null on failure.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM friend_information_table WHERE relation=? ORDER BY name_pinyin ASC",
                    new String[]{String.valueOf(relation)});
            ArrayList<AttentionUser> users = new ArrayList<AttentionUser>();
            cursor.moveToFirst();
            AttentionUser user;
            while (!cursor.isAfterLast()) {
                user = new AttentionUser();
                user.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
                user.setNow_xyz(cursor.getString(cursor.getColumnIndex("now_xyz")));
                user.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
                user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                user.setUserface(cursor.getString(cursor.getColumnIndex("userface")));
                user.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                user.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

                String birth = cursor.getString(cursor.getColumnIndex("birthday"));
                user.setAge(Util.getAge(birth));

                users.add(user);

                cursor.moveToNext();
            }

            return users;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 如果数据库中已有该好友信息，则更新关系；
     *
     * @param uid      uid
     * @param relation relation
     */
    public synchronized void updateFriendinformation(int uid, int relation) {
        // Changes the relation of a friend that is already stored. It reads the row into a Friend,
        // then writes it back through replace with the new relation and a freshly computed
        // name_pinyin. A uid with no row is ignored, so this never adds a friend.
        Cursor cursor = null;
        Friend friend = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM friend_information_table WHERE uid=?",
                    new String[]{String.valueOf(uid)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                friend = new Friend();
                friend.setUid(uid);
                friend.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                friend.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
                friend.setUserface(cursor.getString(cursor.getColumnIndex("userface")));
                friend.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                friend.setXyz(cursor.getString(cursor.getColumnIndex("xyz")));
                friend.setNow_xyz(cursor.getString(cursor.getColumnIndex("now_xyz")));
                friend.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                friend.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
                friend.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                friend.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));

                friend.setOccupation(cursor.getString(cursor.getColumnIndex("profession")));
                friend.setHobby(cursor.getString(cursor.getColumnIndex("hobby")));
                friend.setWeibo_url(cursor.getString(cursor.getColumnIndex("sina_url")));
                friend.setRegtime(cursor.getString(cursor.getColumnIndex("register_date")));
            }

            if (friend != null) {
                ContentValues values = new ContentValues();
                values.put("nick_name", friend.getNickname());
                values.put("uid", friend.getUid());
                values.put("user_type", friend.getUser_type());
                values.put("userface", friend.getUserface());
                values.put("sex", friend.getSex());
                values.put("xyz", friend.getXyz());
                values.put("now_xyz", friend.getNow_xyz());
                values.put("version", friend.getVersion());
                values.put("constellation", friend.getConstellation());
                values.put("birthday", friend.getBirthday());
                values.put("relation", relation);
                values.put("name_pinyin", PinYin.getPinYin(friend.getNickname()));

                db.replace("friend_information_table", null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 插入新的好友关系；
     *
     * @param friend Friend;
     * @return true 添加成功， 反之false;
     */
    public synchronized boolean insertFriendInformation(Friend friend) {

        // Plain insert, so a uid already present violates the primary key: insert returns -1 and
        // the result is false. Known uids go through updateFriendInformation or
        // insertOrUpdateFriendInformation.
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nick_name", friend.getNickname());
            values.put("uid", friend.getUid());
            values.put("user_type", friend.getUser_type());
            values.put("userface", friend.getUserface());
            values.put("sex", friend.getSex());
            values.put("xyz", friend.getXyz());
            values.put("now_xyz", friend.getNow_xyz());
            values.put("version", friend.getVersion());
            values.put("constellation", friend.getConstellation());
            values.put("birthday", friend.getBirthday());
            values.put("relation", friend.getRelation());

            values.put("profession", friend.getOccupation());
            values.put("hobby", friend.getHobby());
            values.put("sina_url", friend.getWeibo_url());
            values.put("register_date", friend.getRegtime());

            values.put("name_pinyin", PinYin.getPinYin(friend.getNickname()));

            long result = db.insert("friend_information_table", null, values);
            return result > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插入或者更新好友信息
     */
    public synchronized boolean insertOrUpdateFriendInformation(Friend friend) {

        // replace deletes any existing row with this uid and inserts the new one. Columns not put
        // here, such as profession, hobby, sina_url, register_date and x_y, are therefore not
        // carried over from the old row; they take their defaults.
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nick_name", friend.getNickname());
            values.put("uid", friend.getUid());
            values.put("user_type", friend.getUser_type());
            values.put("userface", friend.getUserface());
            values.put("sex", friend.getSex());
            values.put("xyz", friend.getXyz());
            values.put("now_xyz", friend.getNow_xyz());
            values.put("version", friend.getVersion());
            values.put("constellation", friend.getConstellation());
            values.put("birthday", friend.getBirthday());
            values.put("relation", friend.getRelation());

            values.put("name_pinyin", PinYin.getPinYin(friend.getNickname()));

            long result = db.replace("friend_information_table", null, values);
            return result > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新好友信息；
     *
     * @param friend Friend;
     * @return 成功 || 失败
     */
    public synchronized boolean updateFriendInformation(Friend friend) {
        // Updates by uid and never inserts, so false means the uid is not stored. name_pinyin is
        // recomputed from the nickname, so sorting follows a renamed friend.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nick_name", friend.getNickname());
            values.put("user_type", friend.getUser_type());
            values.put("userface", friend.getUserface());
            values.put("sex", friend.getSex());
            values.put("xyz", friend.getXyz());
            values.put("now_xyz", friend.getNow_xyz());
            values.put("version", friend.getVersion());
            values.put("constellation", friend.getConstellation());
            values.put("birthday", friend.getBirthday());
            values.put("relation", friend.getRelation());
            values.put("profession", friend.getOccupation());
            values.put("hobby", friend.getHobby());
            values.put("sina_url", friend.getWeibo_url());
            values.put("register_date", friend.getRegtime());
            values.put("name_pinyin", PinYin.getPinYin(friend.getNickname()));
            long result = db.update("friend_information_table", values, "uid=?",
                    new String[]{String.valueOf(friend.getUid())});
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新用户完善个人信息（昵称，性别）标志位
     *
     * @param uid          用户id
     * @param perfect_info 信息完善
     * @param sex          性别
     * @param nickname     昵称
     * @return true 更新成功， 反之 false;
     */
    public synchronized boolean compelteUserinfo(int uid, int perfect_info, int sex, String nickname) {
        // Writes only perfect_info, nickname and sex to the rows with this uid; false when no row
        // matches.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("perfect_info", perfect_info);

            values.put("nickname", nickname);
            values.put("sex", sex);

            long result = db.update("user_information_table", values, "uid=?", new String[]{String.valueOf(uid)});

            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更改群组 setup 字段
     *
     * @param setup
     * @param groupid 组id
     * @return true 更新成功， 反之 false
     */
    public boolean updateGroupSetupByGrouId(int setup, int groupid) {

        // Like the other groupid-only updates, this targets only the public row (isprivate 0);
        // false when that row is missing.
        boolean isSucc = false;

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            ContentValues updatecCV = new ContentValues();
            updatecCV.put("setup", setup);

            long a = db.update("chat_room_table", updatecCV, "groupid=? and isprivate =?",
                    new String[]{String.valueOf(groupid), String.valueOf(0)});

            isSucc = a > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * 修改聚会ID
     *
     * @param partyID
     * @param groupid
     * @return true 更新成功， 反之 false
     */
    public boolean updateGroupSetPartyID(int partyID, int groupid) {
        // Writes only party_id on the public row (isprivate 0) for this groupid; party_ids is left
        // as stored.
        boolean isSucc = false;

        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            ContentValues updatecCV = new ContentValues();
            updatecCV.put("party_id", partyID);

            long a = db.update("chat_room_table", updatecCV, "groupid=? and isprivate =?",
                    new String[]{String.valueOf(groupid), String.valueOf(0)});

            isSucc = a > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * 向数据库中插入一条http 缓存记录
     *
     * @param url         http 请求参数
     * @param httpcontent http获取的内容
     * @return true 添加成功， 反之false;
     */
    public synchronized boolean insertHttpCache(String url, String httpcontent) {
        // Inserts a new cache entry. Because _http_params is the key, a key that is already cached
        // makes insert return -1 and the result false, so existing keys go through
        // updateHttpCacheByHttpParams instead. _remark is left NULL.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues updatecCV = new ContentValues();
            updatecCV.put("_http_params", url);
            updatecCV.put("_http_content", httpcontent);
            long a = db.insert("http_cache_table", null, updatecCV);
            flag = a > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新http 缓存记录
     *
     * @param httpurl
     * @param httpcontent
     * @return true 更新成功，反之 false ;
     */
    public synchronized boolean updateHttpCacheByHttpParams(String httpurl, String httpcontent) {
        // update returns the number of changed rows, never -1, so flag is true whenever the
        // statement runs, even when no row has this key; only an exception gives false.
        boolean flag = false;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            ContentValues updatecCV = new ContentValues();
            updatecCV.put("_http_content", httpcontent);
            long a = db.update("http_cache_table", updatecCV, "_http_params=?", new String[]{httpurl});

            flag = a > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 根据http 请求参数 获取记录里面的http_content
     *
     * @param httpurl http 请求参数;
     * @return 返回http缓存内容实体 ;
     */
    public synchronized HttpCache selectHttpCacheByHttpParams(String httpurl) {
        // Returns the cached body for this key wrapped in an HttpCache, or null when the key is
        // absent or the query fails; _remark is not read.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM http_cache_table WHERE _http_params=?", new String[]{httpurl});
            HttpCache content = null;
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                content = new HttpCache();
                content.setHttpParams(httpurl);
                content.setHttpContent(cursor.getString(cursor.getColumnIndex("_http_content")));
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
