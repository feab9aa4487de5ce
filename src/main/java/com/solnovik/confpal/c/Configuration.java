/*
 * Keeps the app's local SQLite store and its data folder behind static methods. setDataRoot, run
 * by openDatabase or copyDatabase, saves the application context and builds the path fields once.
 * getDBUtil then hands out one shared handle, reopening it from that context after closeDb. The
 * query helpers read rows into model objects, usually joining the viewer's favourite row so each
 * object carries that user's interest bits. The writers mark user changes unsent so a later sync
 * can pick them up. All state is static and shared, so one of the open methods must run with a
 * Context before paths are used or getDBUtil can reopen anything.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's local store: the SQLite database that DataLoader fills from the server and the
 * screens read, plus the data directory for downloaded files.
 */
public class Configuration {
    public static final String LOG_PREFIX_CONFPAL = "Configuration";

    /**
     * Relative names inside DATA_ROOT_PATH; setDataRoot joins them into the absolute path fields
     * below.
     */
    public static final String DIR_IMAGE_IN_ROOT = "images";
    public static final String DIR_SLIDE_IN_ROOT = "slides";
    public static final String SPLASH_FILE_NAME = "splash.png";
    public static final String IMAGESZIP_FILE_NAME = "images.zip";

    /** Set from the app's files directory when the database is first opened. */
    public static String DATA_ROOT_PATH;
    /** Ends with a separator, so a photo file name can be appended directly. */
    public static String DIR_PEOPLE_ICON;
    /**
     * Absolute paths built once by setDataRoot; they stay null until openDatabase or copyDatabase
     * has run.
     */
    public static String SPLASH_FILE_LOCALPATH;
    public static String IMAGESZIP_FILE_LOCALPATH;

    /** Tables that hold one conference's data; cleanConferenceData empties them. */
    private static final String[] CONFERENCE_TABLES = { "config", "timestamp", "chat_timestamp",
            "toc", "misc_item", "announcement", "advertisement", "session", "track", "track_type",
            "talk", "function", "presentation", "slide", "attachment", "user", "attendee",
            "exhibitor", "exhibitor_staff", "product", "sponsor_level", "category",
            "category_type", "session_category", "exhibitor_category", "location", "floormap",
            "infodesk", "info_qna", "attendee_badge", "survey", "survey_indicator",
            "survey_indicator_choice", "scorecard", "scorecard_answer", "favorite_session",
            "favorite_people", "favorite_exhibitor", "note", "contact", "conn_request", "groups",
            "group_member", "group_permission", "msg", "question" };

    /**
     * Application context saved by setDataRoot, so getDBUtil can reopen a closed database without
     * a caller passing a Context.
     */
    private static Context appContext;
    /**
     * The single shared handle. closeDb sets it back to null, and openDatabase or copyDatabase
     * replace it.
     */
    private static DBUtil dbUtil;

    // ----------------------- database and files

    public static DBUtil getDBUtil() {
        // Reopens when there is no handle or its database was closed, but only once a context has
        // been saved. Before any openDatabase or copyDatabase call this returns null.
        if ((dbUtil == null || !dbUtil.getDb().isOpen()) && appContext != null) {
            openDatabase(appContext);
        }
        return dbUtil;
    }

    public static boolean isDatabaseExist(Context ctx) {
        // Looks only for the database file under the app's database path for Constants.DB_NAME;
        // its tables are not checked.
        return ctx.getDatabasePath(Constants.DB_NAME).exists();
    }

    /**
     * Creates the database from the schema script R.raw.confpal when it does not exist yet.
     */
    public static synchronized void copyDatabase(Context ctx, Boolean dbExist) {
        // Runs before the dbExist check, so appContext and the paths are set even when nothing has
        // to be created.
        setDataRoot(ctx);
        if (dbExist) {
            return;
        }
        // Closes any handle still open, so the newly created connection becomes the only one kept
        // in dbUtil.
        closeDb();
        SQLiteDatabase db = ctx.openOrCreateDatabase(Constants.DB_NAME, Context.MODE_PRIVATE, null);
        String script;
        try (Scanner scanner = new Scanner(ctx.getResources().openRawResource(R.raw.confpal), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string. try-with-resources closes the scanner and the raw resource
            // stream under it.
            script = scanner.useDelimiter("\\A").next();
        }
        // The whole script runs in one transaction: if any statement throws, endTransaction rolls
        // every statement back and the exception leaves before dbUtil is set.
        db.beginTransaction();
        try {
            // The script is cut at every semicolon, so no statement in it may hold a semicolon of
            // its own. Blank pieces, such as the text after the last semicolon, are skipped.
            for (String sql : script.split(";")) {
                if (sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Keeps the same connection that ran the script open as the shared handle.
        dbUtil = new DBUtil(db);
    }

    /**
     * Synchronized on the class together with copyDatabase and closeDb, so two threads cannot open
     * or close the handle at the same time.
     */
    public static synchronized void openDatabase(Context ctx) {
        setDataRoot(ctx);
        // An open handle is kept as it is, so repeated calls from screens cost only the path
        // setup.
        if (dbUtil != null && dbUtil.getDb().isOpen()) {
            return;
        }
        // A missing file goes through copyDatabase, which creates it from the script and sets
        // dbUtil itself, so nothing more is done here.
        if (!isDatabaseExist(ctx)) {
            copyDatabase(ctx, false);
            return;
        }
        dbUtil = new DBUtil(ctx.openOrCreateDatabase(Constants.DB_NAME, Context.MODE_PRIVATE, null));
    }

    /**
     * After this, getDBUtil reopens the database on its next call, as long as a context was saved
     * earlier.
     */
    public static synchronized void closeDb() {
        if (dbUtil != null) {
            dbUtil.getDb().close();
            dbUtil = null;
        }
    }

    private static void setDataRoot(Context ctx) {
        // The context is refreshed on every call, but the paths are computed only the first time;
        // later contexts do not move them.
        appContext = ctx.getApplicationContext();
        if (DATA_ROOT_PATH == null) {
            // getExternalFilesDir returns null when external storage is not available, so the
            // internal files folder is used instead.
            File root = ctx.getExternalFilesDir(null);
            if (root == null) {
                root = ctx.getFilesDir();
            }
            DATA_ROOT_PATH = root.getAbsolutePath();
            // The trailing separator lets a caller append a photo file name directly, e.g. the
            // root path, then /images/, then "p12.jpg".
            DIR_PEOPLE_ICON = DATA_ROOT_PATH + File.separator + DIR_IMAGE_IN_ROOT + File.separator;
            SPLASH_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator + SPLASH_FILE_NAME;
            IMAGESZIP_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator + IMAGESZIP_FILE_NAME;
            // Creates the images folder, and the root with it, up front; mkdirs' result is
            // dropped, so a folder that already exists is not an error.
            new File(DIR_PEOPLE_ICON).mkdirs();
        }
    }

    /**
     * Writes the stream to DATA_ROOT_PATH/pathPostfix; an absolute path is used as it is.
     */
    public static void copyOneFileToSDCard(InputStream is, String pathPostfix) throws IOException {
        // A null stream writes nothing and creates no file.
        if (is == null) {
            return;
        }
        // Example: "slides/7.pdf" becomes DATA_ROOT_PATH/slides/7.pdf, while a path that starts
        // with the separator is used unchanged.
        File file = pathPostfix.startsWith(File.separator) ? new File(pathPostfix)
                : new File(DATA_ROOT_PATH, pathPostfix);
        // Creates any missing parent folders first. FileOutputStream then overwrites a file
        // already at that path.
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        // Both streams are closed in finally, even when copying throws, so the caller hands over
        // the input stream and must not use it again.
        try {
            copyStream(is, os);
        } finally {
            os.close();
            is.close();
        }
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 8192-byte chunks until read reports end of stream; neither stream is closed
        // here, so callers such as copyOneFileToSDCard close them.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0) {
            os.write(buffer, 0, n);
        }
    }

    public static void deleteOneImage(String fileName) {
        // A null or empty name is ignored. delete's result is dropped, so a file that is not there
        // is not an error.
        if (StringUtil.isNotEmpty(fileName)) {
            new File(DATA_ROOT_PATH + File.separator + DIR_IMAGE_IN_ROOT, fileName).delete();
        }
    }

    // ----------------------- small query helpers

    private static String[] args(Object... values) {
        // Builds the String[] selection args that SQLite binds. Every value goes through
        // String.valueOf, so an int 5 becomes "5" and a null becomes the text "null", not SQL
        // NULL.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static int getInt(Cursor cur, String column) {
        // The column is looked up by name on each call. getColumnIndex gives -1 for a missing
        // column, so the name must be in the query's result.
        return cur.getInt(cur.getColumnIndex(column));
    }

    private static String getString(Cursor cur, String column) {
        return cur.getString(cur.getColumnIndex(column));
    }

    private static boolean exists(String sql, String[] args) {
        // True when the query returns at least one row; the cursor is closed before returning.
        Cursor cur = getDBUtil().select(sql, args);
        boolean result = cur.moveToFirst();
        cur.close();
        return result;
    }

    private static String findString(String sql, String[] args) {
        // First column of the first row; null when there are no rows or the value is SQL NULL.
        String result = null;
        Cursor cur = getDBUtil().select(sql, args);
        if (cur.moveToFirst()) {
            result = cur.getString(0);
        }
        cur.close();
        return result;
    }

    private static int findInt(String sql, String[] args) {
        // First column as an int, or 0 when there are no rows. Android's cursor also reads SQL
        // NULL as 0, so SUM over no rows gives 0 as well.
        int result = 0;
        Cursor cur = getDBUtil().select(sql, args);
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    private static int currentUserId() {
        // 0 means no signed-in user; the favourite joins then match only rows stored under user id
        // 0.
        return BaseActivity.user == null ? 0 : BaseActivity.user.getId();
    }

    private static String like(String keyword) {
        // Wraps a keyword for LIKE as a contains-match, e.g. "data" becomes "%data%". Any % or _
        // in the keyword keeps its wildcard meaning.
        return "%" + keyword + "%";
    }

    public static boolean existRecord(String table, int id) {
        // A table name cannot be a bound parameter, so it is joined into the SQL text and only the
        // id is bound.
        return exists("SELECT 1 FROM " + table + " WHERE id=?", args(id));
    }

    public static boolean existRecord(String sql) {
        // Takes a complete SQL string with no bound arguments; the cursor is closed before
        // returning.
        Cursor cur = getDBUtil().select(sql);
        boolean result = cur.moveToFirst();
        cur.close();
        return result;
    }

    // ----------------------- config

    public static String findStringConfigByKey(String key) {
        // Null when the key has no row in config.
        return findString("SELECT value FROM config WHERE key=?", args(key));
    }

    public static boolean findBoolConfigByKey(String key) {
        String value = findStringConfigByKey(key);
        // Accepts "true" in any letter case or "1", with surrounding blanks ignored. E.g. " TRUE "
        // gives true, while "yes", null or a missing key give false.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    public static int findIntConfigByKey(String key) {
        // Passes 0 to StringUtil.parseInt as its default value, and a missing key reaches it as
        // null.
        return StringUtil.parseInt(findStringConfigByKey(key), 0);
    }

    // ----------------------- conferences

    private static void setConferenceMapping(Cursor cur, Conference obj) {
        // Copies every conference column into the model, so queries must select conference.* for
        // each named column to exist.
        obj.setId(getInt(cur, "id"));
        obj.setName(getString(cur, "name"));
        obj.setDescription(getString(cur, "description"));
        obj.setFromDate(getString(cur, "from_date"));
        obj.setNumDays(getInt(cur, "num_days"));
        obj.setDataVersion(getInt(cur, "data_version"));
        obj.setConventionCenter(getString(cur, "convention_center"));
        obj.setLatitude(cur.getDouble(cur.getColumnIndex("latitude")));
        obj.setLongitude(cur.getDouble(cur.getColumnIndex("longitude")));
        obj.setGeneralSurveyId(getInt(cur, "general_survey_id"));
        obj.setProgramSurveyId(getInt(cur, "program_survey_id"));
        obj.setSpeakerSurveyId(getInt(cur, "speaker_survey_id"));
        obj.setExhibitSurveyId(getInt(cur, "exhibit_survey_id"));
        obj.setLogo(getString(cur, "logo"));
        obj.setCity(getString(cur, "city"));
        obj.setBanner(getString(cur, "banner"));
        obj.setCid(getString(cur, "cid"));
        obj.setDefaultPasswd(getString(cur, "default_passwd"));
        obj.setTzname(getString(cur, "tzname"));
    }

    private static List<Conference> loadConferences(String sql, String[] args) {
        // Reads all rows in query order; an empty result gives an empty list, never null.
        List<Conference> datas = new ArrayList<Conference>();
        Cursor cur = getDBUtil().select(sql, args);
        while (cur.moveToNext()) {
            Conference obj = new Conference();
            setConferenceMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    private static Conference firstOf(List<Conference> list) {
        // First element, or null for an empty list, so callers of the find methods below must
        // check for null.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static Conference findCurrentConference() {
        // LIMIT 1 returns a single row even if more than one is marked current;
        // makeConferenceCurrent leaves at most one marked.
        return firstOf(loadConferences("SELECT * FROM conference WHERE current=1 LIMIT 1", null));
    }

    public static Conference findLatestConference() {
        // Orders by the stored from_date values, so their format decides which conference counts
        // as latest; equal dates fall back to the higher id.
        return firstOf(loadConferences(
                "SELECT * FROM conference ORDER BY from_date DESC, id DESC LIMIT 1", null));
    }

    public static Conference loadConferenceByCid(String cid) {
        return firstOf(loadConferences("SELECT * FROM conference WHERE cid=?", args(cid)));
    }

    public static List<Conference> loadOtherConferences() {
        // Every conference except the one marked current, in the same latest-first order as
        // findLatestConference.
        return loadConferences(
                "SELECT * FROM conference WHERE current=0 ORDER BY from_date DESC, id DESC", null);
    }

    public static void makeConferenceCurrent(int conferenceId) {
        // One statement sets current to 1 for the given id and 0 for every other row, so at most
        // one conference is current. An unknown id leaves none current.
        getDBUtil().execSQL("UPDATE conference SET current=(CASE WHEN id=? THEN 1 ELSE 0 END)",
                new Object[] { conferenceId });
    }

    public static Conference getFakeConference(String name) {
        // Built in memory with only a name; nothing is stored in the database.
        Conference conf = new Conference();
        conf.setName(name);
        return conf;
    }

    public static int getDataVersion() {
        // 0 when no conference is marked current; otherwise the data_version of that conference
        // row.
        Conference conf = findCurrentConference();
        return conf == null ? 0 : conf.getDataVersion();
    }

    /**
     * Empties every table of the current conference's data, sync timestamps included, so the next
     * load fetches everything again. Conferences, queued logs and captured data stay.
     */
    public static void cleanConferenceData() {
        // All deletes run in one transaction on this one database, so either every table is
        // emptied or, if any delete throws, none is.
        SQLiteDatabase db = getDBUtil().getDb();
        db.beginTransaction();
        try {
            for (String table : CONFERENCE_TABLES) {
                // Each getDBUtil call here returns the same open handle that started the
                // transaction, so every delete is part of it.
                getDBUtil().delete("DELETE FROM " + table);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ----------------------- sync timestamps

    public static void saveSyncTimestamp(Timestamp ts) {
        // REPLACE overwrites a row that conflicts on a unique key, so with id as that key each
        // data id keeps a single sync time.
        getDBUtil().execSQL("REPLACE INTO timestamp (id, data, sync_time) VALUES(?, ?, ?)",
                new Object[] { ts.getId(), ts.getData(), ts.getSyncTime() });
    }

    public static String findTimestampForDataWithId(int id) {
        // Null when no sync time is stored for that id, e.g. right after cleanConferenceData.
        return findString("SELECT sync_time FROM timestamp WHERE id=?", args(id));
    }

    public static String findChatTimestampForData(String data) {
        // Matched on the data key alone, which getGroupSyncTime builds for a group.
        return findString("SELECT sync_time FROM chat_timestamp WHERE data=?", args(data));
    }

    public static void saveChatSyncTimestampWithData(ChatGroupTimestamp ts) {
        // REPLACE again keeps one row per unique key; group and user are stored alongside, so
        // CHAT_GROUPS_WHERE can find the user's chats.
        getDBUtil().execSQL("REPLACE INTO chat_timestamp (data, sync_time, group_id, user_id)"
                + " VALUES(?, ?, ?, ?)",
                new Object[] { ts.getData(), ts.getSyncTime(), ts.getGroupId(), ts.getUserId() });
    }

    public static void saveSlidesTimestamp(Presentation slide, int timestamp) {
        // Updates both the given presentation object and its row, so the object in hand matches
        // the database without a reload.
        slide.setTimestamp(timestamp);
        getDBUtil().execSQL("UPDATE presentation SET timestamp=? WHERE id=?",
                new Object[] { timestamp, slide.getId() });
    }

    // ----------------------- logs and captured data

    public static void logAction(String function, String objects, String deviceInfo) {
        // Same as the full form, with an empty parameters string.
        logAction(function, objects, "", deviceInfo);
    }

    /**
     * Queues one usage log; sendOutstandingLogs sends the queue to the server.
     */
    public static void logAction(String function, String objects, String parameters,
            String deviceInfo) {
        // Conference and user fall back to 0 when none is loaded or signed in. The log time is
        // taken now, not when the row is sent later.
        int confId = BaseActivity.conference == null ? 0 : BaseActivity.conference.getId();
        getDBUtil().execSQL("INSERT INTO log (conference_id, user_id, function, objects, parameters"
                + ", device_info, log_time) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[] { confId, currentUserId(), function, objects, parameters, deviceInfo,
                        TimeUtil.getNowStr() });
    }

    /**
     * Sends the queued logs oldest first and removes each one the server took; stops at the first
     * failure.
     */
    public static void sendOutstandingLogs() {
        // All rows are read and the cursor is closed before any sending, so no cursor stays open
        // during the network calls.
        Cursor cur = getDBUtil().select("SELECT * FROM log ORDER BY id");
        List<UserLog> logs = new ArrayList<UserLog>();
        List<String> deviceInfos = new ArrayList<String>();
        while (cur.moveToNext()) {
            UserLog log = new UserLog();
            log.setId(getInt(cur, "id"));
            log.setConferenceId(getInt(cur, "conference_id"));
            log.setUserId(getInt(cur, "user_id"));
            log.setFunction(getString(cur, "function"));
            log.setObjects(getString(cur, "objects"));
            log.setParameters(getString(cur, "parameters"));
            logs.add(log);
            deviceInfos.add(getString(cur, "device_info"));
        }
        cur.close();
        // Lists stay parallel: logs.get(i) and deviceInfos.get(i) come from the same row. A failed
        // send stops the loop, so that log and all later ones stay queued, in order, for the next
        // call.
        for (int i = 0; i < logs.size(); i++) {
            if (!DataLoader.sSendLog(logs.get(i), deviceInfos.get(i))) {
                break;
            }
            // Each row is deleted only after the server accepted it, so a crash mid-loop resends
            // at most the one in flight.
            getDBUtil().execSQL("DELETE FROM log WHERE id=?", new Object[] { logs.get(i).getId() });
        }
    }

    public static void CapturedDataMapping(Cursor cur, CapturedData obj) {
        // Maps the local key cap_id as well as the id column; cap_id gives the order of the unsent
        // queue in loadCapturedData.
        obj.setCaptureId(getInt(cur, "cap_id"));
        obj.setId(getInt(cur, "id"));
        obj.setConfId(getInt(cur, "conference_id"));
        obj.setUserId(getInt(cur, "user_id"));
        obj.setOType(getInt(cur, "obo_object_type"));
        obj.setOId(getInt(cur, "obo_object_id"));
        obj.setTType(getInt(cur, "target_object_type"));
        obj.setTId(getInt(cur, "target_object_id"));
        obj.setMethod(getString(cur, "method"));
        obj.setData(getString(cur, "data"));
        obj.setCaptureTime(getString(cur, "capture_time"));
        obj.setSent(getInt(cur, "sent"));
    }

    public static List<CapturedData> loadCapturedData() {
        List<CapturedData> datas = new ArrayList<CapturedData>();
        // Only rows with sent=0, in capture order; nothing here marks them sent.
        Cursor cur = getDBUtil().select("SELECT * FROM captured_data WHERE sent=0 ORDER BY cap_id");
        while (cur.moveToNext()) {
            CapturedData obj = new CapturedData();
            CapturedDataMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    // ----------------------- home: toc, misc items, ads, announcements

    public static List<TOC> loadToc() {
        List<TOC> datas = new ArrayList<TOC>();
        // Weight first, then id, so items with equal weight keep a stable order.
        Cursor cur = getDBUtil().select("SELECT * FROM toc ORDER BY weight, id");
        while (cur.moveToNext()) {
            TOC obj = new TOC();
            obj.setId(getInt(cur, "id"));
            obj.setTitle(getString(cur, "title"));
            obj.setDescription(getString(cur, "description"));
            obj.setType(getInt(cur, "type"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setIcon(getString(cur, "icon"));
            obj.setIconFilePath(getString(cur, "icon_file_path"));
            obj.setObjectId(getInt(cur, "object_id"));
            // Each item is tagged with the home bookmark section for the table of contents, and
            // its title becomes the bookmark text.
            obj.setBmSection(HomeActivity.BMSECTION_TOC);
            obj.setBmText(obj.getTitle());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<MiscItem> loadMiscItems() {
        List<MiscItem> datas = new ArrayList<MiscItem>();
        // Same ordering and bookmark tagging as loadToc, with the subject as the bookmark text.
        Cursor cur = getDBUtil().select("SELECT * FROM misc_item ORDER BY weight, id");
        while (cur.moveToNext()) {
            MiscItem obj = new MiscItem();
            obj.setId(getInt(cur, "id"));
            obj.setSubject(getString(cur, "subject"));
            obj.setSummary(getString(cur, "summary"));
            obj.setBody(getString(cur, "body"));
            obj.setType(getInt(cur, "type"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setIcon(getString(cur, "icon"));
            obj.setBmSection(HomeActivity.BMSECTION_MISC_ITEM);
            obj.setBmText(obj.getSubject());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    private static List<Advertisement> loadAdvertisements(String sql, String[] args) {
        // Shared row mapper for every advertisement query, so the sql must select advertisement.*.
        List<Advertisement> datas = new ArrayList<Advertisement>();
        Cursor cur = getDBUtil().select(sql, args);
        while (cur.moveToNext()) {
            Advertisement obj = new Advertisement();
            obj.setId(getInt(cur, "id"));
            obj.setExhibitorId(getInt(cur, "exhibitor_id"));
            obj.setDescription(getString(cur, "description"));
            obj.setType(getInt(cur, "type"));
            obj.setTrigger(getInt(cur, "trigger"));
            obj.setClickable(getInt(cur, "clickable"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setLandscapeImage(getString(cur, "landscape_image"));
            obj.setPortraitImage(getString(cur, "portrait_image"));
            obj.setUrl(getString(cur, "url"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Ads of one type by weight; type -1 gives every ad.
     */
    public static List<Advertisement> loadAdvertisementsByType(int type) {
        // -1 means no type filter: every ad is returned in weight order.
        if (type == -1) {
            return loadAdvertisements("SELECT * FROM advertisement ORDER BY weight, id", null);
        }
        return loadAdvertisements("SELECT * FROM advertisement WHERE type=? ORDER BY weight, id",
                args(type));
    }

    /**
     * Ads of one type whose trigger is the given tab index.
     */
    public static List<Advertisement> loadAdvertisementsByType(int type, int trigger) {
        // Unlike the one-argument form, a type of -1 here is matched literally and gives no rows
        // unless an ad has that type.
        return loadAdvertisements(
                "SELECT * FROM advertisement WHERE type=? AND trigger=? ORDER BY weight, id",
                args(type, trigger));
    }

    public static Advertisement loadAdvertisementById(int id) {
        List<Advertisement> list = loadAdvertisements("SELECT * FROM advertisement WHERE id=?",
                args(id));
        // Null when no ad has that id.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Newest first; status 0 marks an announcement not read yet.
     */
    public static List<Announcement> loadAnnouncements() {
        List<Announcement> datas = new ArrayList<Announcement>();
        // Ties on update_time go to the higher id, so the newer row comes first.
        Cursor cur = getDBUtil().select(
                "SELECT * FROM announcement ORDER BY update_time DESC, id DESC");
        while (cur.moveToNext()) {
            Announcement obj = new Announcement();
            obj.setId(getInt(cur, "id"));
            obj.setSubject(getString(cur, "subject"));
            obj.setBody(getString(cur, "body"));
            obj.setType(getInt(cur, "type"));
            obj.setObjectId(getInt(cur, "object_id"));
            obj.setUpdateTime(getString(cur, "update_time"));
            obj.setBanner(getString(cur, "banner"));
            obj.setStatus(getInt(cur, "status"));
            obj.setBmText(obj.getSubject());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static void markAnnouncementRead(int id) {
        // Status 1 takes the announcement out of getNewAnnouncementNum's count.
        getDBUtil().execSQL("UPDATE announcement SET status=1 WHERE id=?", new Object[] { id });
    }

    public static int getNewAnnouncementNum() {
        // Counts rows still at status 0, i.e. not passed to markAnnouncementRead since they were
        // stored.
        return findInt("SELECT COUNT(*) FROM announcement WHERE status=0", null);
    }

    // ----------------------- program: tracks, categories, sessions

    private static List<Track> loadTrackList(String where, String[] args) {
        List<Track> datas = new ArrayList<Track>();
        // where goes between the join and the ORDER BY, so it must be empty or start with "
        // WHERE". The LEFT JOIN keeps tracks without a type, whose track_type is then null.
        Cursor cur = getDBUtil().select("SELECT t.*, tt.name AS track_type FROM track t"
                + " LEFT JOIN track_type tt ON tt.id=t.track_type_id" + where
                + " ORDER BY t.weight, t.name", args);
        while (cur.moveToNext()) {
            Track obj = new Track();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setSname(getString(cur, "sname"));
            obj.setDescription(getString(cur, "description"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setColor(getString(cur, "color"));
            obj.setIcon(getString(cur, "icon"));
            obj.setSurveyId(getInt(cur, "survey_id"));
            obj.setTrackTypeId(getInt(cur, "track_type_id"));
            obj.setTrackType(getString(cur, "track_type"));
            // Tracks use bookmark section 1 and categories section 2, so a bookmark tells which
            // list its object came from.
            obj.setBmSection(1);
            obj.setBmText(obj.getName());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<Track> loadTracks() {
        return loadTrackList("", null);
    }

    public static List<Track> loadTracksForType(int trackTypeId) {
        return loadTrackList(" WHERE t.track_type_id=?", args(trackTypeId));
    }

    /**
     * Ordered by weight, then name.
     */
    public static List<TrackType> loadTrackTypes() {
        List<TrackType> datas = new ArrayList<TrackType>();
        Cursor cur = getDBUtil().select("SELECT * FROM track_type ORDER BY weight, name");
        while (cur.moveToNext()) {
            TrackType obj = new TrackType();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setTtsname(getString(cur, "ttsname"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * A track is a poster board when its track type's name says so, in any letter case.
     */
    public static boolean isPosterBoardTrack(int trackId) {
        // LOWER plus % on both sides matches "posterboard" anywhere in the type name in any case,
        // e.g. "PosterBoard Sessions"; "Poster Board" with a space does not match.
        return exists("SELECT 1 FROM track t, track_type tt WHERE t.id=? AND tt.id=t.track_type_id"
                + " AND LOWER(tt.name) LIKE '%posterboard%'", args(trackId));
    }

    /**
     * The category types of one target (1 program, 2 exhibitors). For the program the list starts
     * with the tracks entry, which ProgramActivity shows at position 0.
     */
    public static List<CategoryType> loadCategoryTypes(Context ctx, int target) {
        List<CategoryType> datas = new ArrayList<CategoryType>();
        // The tracks entry is built in memory, not read from a row, so it carries only a name and
        // the target.
        if (target == 1) {
            CategoryType tracks = new CategoryType();
            tracks.setName(BaseActivity.getTracksLabel(ctx));
            tracks.setTarget(target);
            datas.add(tracks);
        }
        // Stored category types of that target follow the tracks entry, in id order.
        Cursor cur = getDBUtil().select("SELECT * FROM category_type WHERE target=? ORDER BY id",
                args(target));
        while (cur.moveToNext()) {
            CategoryType obj = new CategoryType();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setValue(getInt(cur, "value"));
            obj.setTarget(getInt(cur, "target"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<Category> loadCategoriesByType(int type) {
        List<Category> datas = new ArrayList<Category>();
        // Ordered by weight, then display name; each category is tagged with bookmark section 2.
        Cursor cur = getDBUtil().select("SELECT * FROM category WHERE type=? ORDER BY weight, dname",
                args(type));
        while (cur.moveToNext()) {
            Category obj = new Category();
            obj.setId(getInt(cur, "id"));
            obj.setDname(getString(cur, "dname"));
            obj.setSname(getString(cur, "sname"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setIcon(getString(cur, "icon"));
            obj.setColor(getString(cur, "color"));
            obj.setType(getInt(cur, "type"));
            obj.setBmSection(2);
            obj.setBmText(obj.getDname());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    private static List<TimePeriod> loadTimePeriods(String sql, String[] args) {
        // Maps only the two time columns, so each query must return start_time and end_time.
        List<TimePeriod> datas = new ArrayList<TimePeriod>();
        Cursor cur = getDBUtil().select(sql, args);
        while (cur.moveToNext()) {
            TimePeriod obj = new TimePeriod();
            obj.setStartTime(getInt(cur, "start_time"));
            obj.setEndTime(getInt(cur, "end_time"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The distinct start/end times of a day's sessions in a track (all tracks when trackId < 1).
     */
    public static List<TimePeriod> loadTimePeriodsForDate(Date date, int trackId) {
        // Any trackId below 1, e.g. 0 or -1, drops the track filter. The date goes through
        // TimeUtil.getDateStr, which must give the same text as session.date holds.
        if (trackId < 1) {
            return loadTimePeriods("SELECT DISTINCT start_time, end_time FROM session WHERE date=?"
                    + " ORDER BY start_time, end_time", args(TimeUtil.getDateStr(date)));
        }
        return loadTimePeriods("SELECT DISTINCT start_time, end_time FROM session WHERE date=?"
                + " AND track_id=? ORDER BY start_time, end_time",
                args(TimeUtil.getDateStr(date), trackId));
    }

    public static List<TimePeriod> loadTimePeriodsForDateCategoryId(Date date, int categoryId) {
        // DISTINCT drops repeats, so two sessions in the category with the same start and end give
        // one period.
        return loadTimePeriods("SELECT DISTINCT s.start_time, s.end_time FROM session s"
                + ", session_category sc WHERE sc.session_id=s.id AND sc.category_id=? AND s.date=?"
                + " ORDER BY s.start_time, s.end_time", args(categoryId, TimeUtil.getDateStr(date)));
    }

    /**
     * Sessions with their track colour, location name and the user's interests (bit 2 scheduled,
     * bit 4 checked in).
     */
    private static final String SESSION_SELECT = "SELECT s.*, t.color AS color"
            + ", l.loc_name AS loc_name, IFNULL(fs.interests, 0) AS interests FROM session s"
            + " LEFT JOIN track t ON t.id=s.track_id"
            + " LEFT JOIN location l ON l.id=s.location_id"
            + " LEFT JOIN favorite_session fs ON fs.session_id=s.id AND fs.user_id=?";

    /**
     * Shared by every session query: by day, then time slot, then weight and name. mapByTimePeriod
     * keeps this order inside each list.
     */
    private static final String SESSION_ORDER = " ORDER BY s.date, s.start_time, s.end_time, s.weight, s.name";

    private static void setSessionMapping(Cursor cur, Session obj) {
        // Only columns of SESSION_SELECT are read, so every session query must be built on it.
        obj.setId(getInt(cur, "id"));
        obj.setName(getString(cur, "name"));
        obj.setDescription(getString(cur, "description"));
        obj.setNumber(getString(cur, "number"));
        obj.setHostUserId(getInt(cur, "host_user_id"));
        obj.setType(getInt(cur, "type"));
        obj.setTrackId(getInt(cur, "track_id"));
        obj.setDateStr(getString(cur, "date"));
        // The date text is parsed only when present, so a session without a date keeps its Date
        // field unset.
        if (obj.getDateStr() != null) {
            obj.setDate(TimeUtil.getDateShort(obj.getDateStr()));
        }
        obj.setStartTime(getInt(cur, "start_time"));
        obj.setEndTime(getInt(cur, "end_time"));
        obj.setLocationId(getInt(cur, "location_id"));
        obj.setWeight(getInt(cur, "weight"));
        // Colour, location name and interests come from SESSION_SELECT's joins; colour and
        // location are null when no row joined, interests is 0.
        obj.setColor(getString(cur, "color"));
        obj.setLocName(getString(cur, "loc_name"));
        obj.setInterests(getInt(cur, "interests"));
    }

    /**
     * @param where conditions after the user id, starting with " WHERE"
     * @param args  the user id first, then the values of where
     */
    private static List<Session> loadSessions(String where, String[] args) {
        List<Session> datas = new ArrayList<Session>();
        // The first bound value fills fs.user_id=? in SESSION_SELECT. Because that check sits in
        // the LEFT JOIN and not in WHERE, sessions the user never marked still appear, with
        // interests 0.
        Cursor cur = getDBUtil().select(SESSION_SELECT + where + SESSION_ORDER, args);
        while (cur.moveToNext()) {
            Session obj = new Session();
            setSessionMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    private static Map<Integer, List<Session>> mapByTimePeriod(List<Session> sessions) {
        // The map has no key order, so the order of time slots must come from elsewhere, e.g.
        // loadTimePeriodsForDate.
        Map<Integer, List<Session>> maps = new HashMap<Integer, List<Session>>();
        for (Session session : sessions) {
            // Sessions with the same start and end give the same key and land in one list, e.g.
            // two sessions of the same slot give one two-element list.
            Integer key = StringUtil.getTimeKey(session.getStartTime(), session.getEndTime());
            List<Session> list = maps.get(key);
            if (list == null) {
                list = new ArrayList<Session>();
                maps.put(key, list);
            }
            list.add(session);
        }
        return maps;
    }

    /**
     * A day's sessions of a track (all tracks when trackId < 1), keyed by
     * StringUtil.getTimeKey(start, end); a keyword narrows them to names or descriptions that hold
     * it.
     */
    public static Map<Integer, List<Session>> loadSessionsByDate(Date date, int trackId,
            String keyword, int userId) {
        // Values are added in the order their placeholders appear: user id for the join, then
        // date, optional track, then the keyword twice, for name and description.
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        String where = " WHERE s.date=?";
        values.add(TimeUtil.getDateStr(date));
        // A trackId of 0 or less adds no track condition.
        if (trackId > 0) {
            where += " AND s.track_id=?";
            values.add("" + trackId);
        }
        if (StringUtil.isNotEmpty(keyword)) {
            where += " AND (s.name LIKE ? OR s.description LIKE ?)";
            values.add(like(keyword));
            values.add(like(keyword));
        }
        // The SQL order is kept inside each time-slot list.
        return mapByTimePeriod(loadSessions(where, values.toArray(new String[0])));
    }

    public static Map<Integer, List<Session>> loadSessionsByDateCategoryId(Date date, int categoryId,
            String keyword, int userId) {
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        // The category test is a subquery, so a session linked to the category more than once
        // still appears once.
        String where = " WHERE s.date=? AND s.id IN (SELECT session_id FROM session_category"
                + " WHERE category_id=?)";
        values.add(TimeUtil.getDateStr(date));
        values.add("" + categoryId);
        if (StringUtil.isNotEmpty(keyword)) {
            where += " AND (s.name LIKE ? OR s.description LIKE ?)";
            values.add(like(keyword));
            values.add(like(keyword));
        }
        return mapByTimePeriod(loadSessions(where, values.toArray(new String[0])));
    }

    /**
     * Sessions whose name or description holds the keyword, on a date (any date when null) and in
     * a track (all tracks when trackId < 1).
     */
    public static List<Session> searchSessionsByKeywordAndDate(String keyword, int userId, Date date,
            int trackId) {
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        // The keyword is required here: an empty one becomes "%%", which matches every name or
        // description that is not null.
        String where = " WHERE (s.name LIKE ? OR s.description LIKE ?)";
        values.add(like(keyword));
        values.add(like(keyword));
        // A null date searches all days, and trackId 0 or less searches all tracks.
        if (date != null) {
            where += " AND s.date=?";
            values.add(TimeUtil.getDateStr(date));
        }
        if (trackId > 0) {
            where += " AND s.track_id=?";
            values.add("" + trackId);
        }
        return loadSessions(where, values.toArray(new String[0]));
    }

    public static List<Session> searchSessionsByKeywordInCategoryAndDate(String keyword, int userId,
            Date date, int categoryId) {
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        // Same placeholder order as the query text: user, keyword twice, category, then the
        // optional date.
        String where = " WHERE (s.name LIKE ? OR s.description LIKE ?) AND s.id IN (SELECT"
                + " session_id FROM session_category WHERE category_id=?)";
        values.add(like(keyword));
        values.add(like(keyword));
        values.add("" + categoryId);
        if (date != null) {
            where += " AND s.date=?";
            values.add(TimeUtil.getDateStr(date));
        }
        return loadSessions(where, values.toArray(new String[0]));
    }

    public static List<Session> loadPosterBoardSessions(int trackId, int userId) {
        // All sessions of one track on every date, in SESSION_ORDER; the user id fills the
        // favourite join.
        return loadSessions(" WHERE s.track_id=?", args(userId, trackId));
    }

    public static Session loadSessionById(int id, int userId) {
        // Uses the full joined select, so the session carries colour, location name and this
        // user's interests; null when no session has that id.
        List<Session> list = loadSessions(" WHERE s.id=?", args(userId, id));
        return list.size() > 0 ? list.get(0) : null;
    }

    public static Session findSessionById(int id) {
        // Viewed as the current user, or user id 0 when no one is signed in.
        return loadSessionById(id, currentUserId());
    }

    /**
     * The sessions the user checked in to (interests bit 4).
     */
    public static List<Session> loadSessionsForUser(int userId) {
        // Tests bit value 4 of the joined favourite row. E.g. interests 6 (2 + 4) matches both
        // this and the schedule query. Sessions without a favourite row have a NULL there and
        // never match.
        return loadSessions(" WHERE (fs.interests & 4)<>0", args(userId));
    }

    /**
     * The sessions on the user's schedule (interests bit 2), on one date when date is not null.
     */
    public static List<Session> loadScheduledSessionsForUser(int userId, Date date) {
        if (date == null) {
            // A null date means every day.
            return loadSessions(" WHERE (fs.interests & 2)<>0", args(userId));
        }
        return loadSessions(" WHERE (fs.interests & 2)<>0 AND s.date=?",
                args(userId, TimeUtil.getDateStr(date)));
    }

    /**
     * The sessions the user speaks in; functions > 0 keeps only talks with one of those function
     * bits.
     */
    public static List<Session> loadSpeakerSessions(int functions, int userId) {
        if (functions > 0) {
            // The current user is bound first for the favourite join; userId is the speaker.
            // functions is ANDed with the talk's bits, e.g. 3 keeps talks that have bit 1 or bit 2
            // set.
            return loadSessions(" WHERE s.id IN (SELECT session_id FROM talk WHERE user_id=?"
                    + " AND (functions & ?)<>0)", args(currentUserId(), userId, functions));
        }
        // Without a function filter, every session the user has any talk in is returned.
        return loadSessions(" WHERE s.id IN (SELECT session_id FROM talk WHERE user_id=?)",
                args(currentUserId(), userId));
    }

    public static List<Presentation> loadPresentationsBySessionId(int sessionId) {
        List<Presentation> datas = new ArrayList<Presentation>();
        // All presentations of one session, in id order.
        Cursor cur = getDBUtil().select("SELECT * FROM presentation WHERE session_id=? ORDER BY id",
                args(sessionId));
        while (cur.moveToNext()) {
            Presentation obj = new Presentation();
            obj.setId(getInt(cur, "id"));
            obj.setSubject(getString(cur, "subject"));
            obj.setSummary(getString(cur, "summary"));
            obj.setSessionId(getInt(cur, "session_id"));
            obj.setAttachmentlistId(getInt(cur, "attachmentlist_id"));
            obj.setTimestamp(getInt(cur, "timestamp"));
            obj.setSlidesAvail(getInt(cur, "slides_avail"));
            obj.setShow(getInt(cur, "show"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The talk of a user in a session, with the name of its function.
     */
    public static Talk findTalkWithFunction(int userId, int sessionId) {
        Talk obj = null;
        // A talk may hold several function bits. The non-zero AND pairs it with each matching
        // function, and ORDER BY f.mask LIMIT 1 keeps the lowest mask, e.g. functions 6 against
        // masks 2 and 4 names the mask-2 function.
        Cursor cur = getDBUtil().select("SELECT t.*, f.name AS function_name FROM talk t, function f"
                + " WHERE t.user_id=? AND t.session_id=? AND (t.functions & f.mask)<>0"
                + " ORDER BY f.mask LIMIT 1", args(userId, sessionId));
        // Null when the user has no talk in the session, or when no function mask overlaps the
        // talk's bits.
        if (cur.moveToFirst()) {
            obj = new Talk();
            obj.setId(getInt(cur, "id"));
            obj.setSessionId(getInt(cur, "session_id"));
            obj.setUserId(getInt(cur, "user_id"));
            obj.setFunctions(getInt(cur, "functions"));
            obj.setPresentationId(getInt(cur, "presentation_id"));
            obj.setSequence(getInt(cur, "sequence"));
            obj.setFunctionName(getString(cur, "function_name"));
        }
        cur.close();
        return obj;
    }

    public static void saveFavoriteSession(int userId, int sessionId, int interests) {
        // interests is the full bit set to store; it replaces the old value rather than being ORed
        // into it.
        saveFavorite("favorite_session", "session_id", userId, sessionId, interests);
    }

    public static void removeFavoriteSession(int userId, int sessionId, int interest) {
        // Clears only the given bits, through removeFavorite.
        removeFavorite("favorite_session", "session_id", userId, sessionId, interest);
    }

    /**
     * Stores the interests of a user in an object, marked unsent for the next sync.
     */
    private static void saveFavorite(String table, String column, int userId, int objectId,
            int interests) {
        String sql;
        // Checks for a row first, then updates or inserts. Both statements bind interests, user
        // and object in the same order, so one argument array serves either.
        if (exists("SELECT 1 FROM " + table + " WHERE user_id=? AND " + column + "=?",
                args(userId, objectId))) {
            // sent=0 on both paths marks the change for the next sync.
            sql = "UPDATE " + table + " SET interests=?, sent=0 WHERE user_id=? AND " + column + "=?";
        } else {
            sql = "INSERT INTO " + table + " (interests, sent, user_id, " + column
                    + ") VALUES(?, 0, ?, ?)";
        }
        getDBUtil().execSQL(sql, new Object[] { interests, userId, objectId });
    }

    /**
     * Clears the given interest bits, keeping the row (unsent) so the next sync tells the server.
     */
    private static void removeFavorite(String table, String column, int userId, int objectId,
            int interest) {
        // interests & ~interest clears just those bits, e.g. stored 6 with interest 2 leaves 4. No
        // row is created when none exists.
        getDBUtil().execSQL("UPDATE " + table + " SET interests=(interests & ~?), sent=0"
                + " WHERE user_id=? AND " + column + "=?", new Object[] { interest, userId, objectId });
    }

    public static List<Question> loadQuestionsForSession(int sessionId, int userId) {
        List<Question> datas = new ArrayList<Question>();
        // The LEFT JOIN keeps questions whose author has no user row; they are ordered by create
        // time, then id.
        Cursor cur = getDBUtil().select("SELECT q.*, u.first_name, u.last_name FROM question q"
                + " LEFT JOIN user u ON u.id=q.user_id WHERE q.session_id=?"
                + " ORDER BY q.create_time, q.id", args(sessionId));
        while (cur.moveToNext()) {
            Question obj = new Question();
            obj.setId(getInt(cur, "id"));
            obj.setBody(getString(cur, "body"));
            obj.setSessionId(getInt(cur, "session_id"));
            obj.setUserId(getInt(cur, "user_id"));
            obj.setStatus(getInt(cur, "status"));
            obj.setCreateTime(getString(cur, "create_time"));
            obj.setAnswerTime(getString(cur, "answer_time"));
            // The two name parts are trimmed with myTrim and joined by a space; the outer trim
            // drops that space when one part comes back empty.
            obj.setAuthorName((StringUtil.myTrim(getString(cur, "first_name")) + " "
                    + StringUtil.myTrim(getString(cur, "last_name"))).trim());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    // ----------------------- surveys

    public static int getSurveyId(Survey survey) {
        // 0 for a null survey, so callers can pass an absent survey straight on.
        return survey == null ? 0 : survey.getSurveyId();
    }

    private static List<Survey> loadSurveys(String where, String[] args) {
        List<Survey> datas = new ArrayList<Survey>();
        // ORDER BY scope_object_id=0 sorts that boolean, 0 before 1. Surveys tied to a specific
        // object therefore come before the scope-0 ones, and firstSurvey picks the specific one.
        Cursor cur = getDBUtil().select("SELECT * FROM survey WHERE " + where
                + " ORDER BY scope_object_id=0, id", args);
        while (cur.moveToNext()) {
            Survey obj = new Survey();
            obj.setId(getInt(cur, "id"));
            obj.setScopeObjectId(getInt(cur, "scope_object_id"));
            obj.setScopeObjectType(getInt(cur, "scope_object_type"));
            obj.setType(getInt(cur, "type"));
            obj.setSurveyId(getInt(cur, "survey_id"));
            // The survey's name column is kept as its description.
            obj.setDescription(getString(cur, "name"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    private static Survey firstSurvey(String where, String[] args) {
        // Null when loadSurveys finds no row.
        List<Survey> list = loadSurveys(where, args);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * A survey by its survey id, titled by a survey record of that id when there is one; null for
     * an id below 1.
     */
    private static Survey surveyWithId(int surveyId) {
        // An id below 1 yields null, so a conference survey id of 0 gives no survey.
        if (surveyId < 1) {
            return null;
        }
        Survey survey = firstSurvey("survey_id=?", args(surveyId));
        // With no survey row for that id, a bare Survey holding only the id is returned, so
        // callers still get an id to load.
        if (survey == null) {
            survey = new Survey();
            survey.setSurveyId(surveyId);
        }
        return survey;
    }

    /**
     * The survey of a type (the object type it rates: 1 session, 2 speaker, 3 exhibitor,
     * 4 conference, 5 presentation, 8 ad hoc) for one object: the one scoped to that object, else
     * the one scoped to all (scope object id 0), else the current conference's survey id for that
     * type (program, speaker, exhibit, general).
     */
    public static Survey findSurveyOfType(int type, int objectId) {
        // The specific scope wins over scope 0 through loadSurveys' ordering, e.g. for object 12,
        // rows scoped to 12 and to 0 give the 12 one.
        Survey survey = firstSurvey("type=? AND (scope_object_id=? OR scope_object_id=0)",
                args(type, objectId));
        Conference conf = BaseActivity.conference;
        // The conference fallback runs only when no row matched and a conference is loaded. Other
        // types, such as 5 and 8, get no fallback and stay null.
        if (survey == null && conf != null) {
            if (type == 1) {
                survey = surveyWithId(conf.getProgramSurveyId());
            } else if (type == 2) {
                survey = surveyWithId(conf.getSpeakerSurveyId());
            } else if (type == 3) {
                survey = surveyWithId(conf.getExhibitSurveyId());
            } else if (type == 4) {
                survey = surveyWithId(conf.getGeneralSurveyId());
            }
        }
        return survey;
    }

    /**
     * The survey of a type for the current conference.
     */
    public static Survey findGeneralSurveyOfType(int type) {
        // The current conference's id is passed as the object id, or 0 when none is loaded; with
        // 0, only surveys scoped to all match.
        int confId = BaseActivity.conference == null ? 0 : BaseActivity.conference.getId();
        return findSurveyOfType(type, confId);
    }

    /**
     * The session survey: one scoped to the session or to all sessions, else the survey of the
     * session's track, else the conference's program survey.
     */
    public static Survey findSurveyForSession(int sessionId) {
        // Step one: a type-1 survey scoped to this session or to all.
        Survey survey = firstSurvey("type=1 AND (scope_object_id=? OR scope_object_id=0)",
                args(sessionId));
        if (survey == null) {
            // Step two: the survey id set on the session's track. findInt gives 0 when there is no
            // such track, and surveyWithId turns 0 into null.
            survey = surveyWithId(findInt("SELECT t.survey_id FROM session s, track t WHERE s.id=?"
                    + " AND t.id=s.track_id", args(sessionId)));
        }
        // Step three: findSurveyOfType(1) runs the step-one query again, then falls back to the
        // conference's program survey.
        return survey != null ? survey : findSurveyOfType(1, sessionId);
    }

    public static Survey findSurveyForSpeakerInSession(int sessionId) {
        // The session id is the scope object id for speaker surveys.
        return findSurveyOfType(2, sessionId);
    }

    /**
     * The presentation survey scoped to the presentation, else to its session, else to all.
     */
    public static Survey findSurveyForPresentation(int presentationId, int sessionId) {
        // Rows scoped to the presentation or to the session sort ahead of scope-0 rows, and among
        // them by id.
        return firstSurvey("type=5 AND ((scope_object_type=5 AND scope_object_id=?)"
                + " OR (scope_object_type=1 AND scope_object_id=?) OR scope_object_id=0)",
                args(presentationId, sessionId));
    }

    /**
     * The ad hoc surveys (type 8) attached to one session.
     */
    public static List<Survey> findAdHocSurveyForSession(int sessionId) {
        // Returns every matching ad hoc survey, in loadSurveys' order, not just the first.
        return loadSurveys("type=8 AND scope_object_type=1 AND scope_object_id=?", args(sessionId));
    }

    public static List<SurveyIndicatorChoice> loadSurveyIndicatorChoices(int indicatorId) {
        List<SurveyIndicatorChoice> datas = new ArrayList<SurveyIndicatorChoice>();
        // Choices of one indicator, ordered by weight, then id.
        Cursor cur = getDBUtil().select("SELECT * FROM survey_indicator_choice WHERE indicator_id=?"
                + " ORDER BY weight, id", args(indicatorId));
        while (cur.moveToNext()) {
            SurveyIndicatorChoice obj = new SurveyIndicatorChoice();
            obj.setId(getInt(cur, "id"));
            obj.setIndicatorId(getInt(cur, "indicator_id"));
            obj.setLabel(getString(cur, "label"));
            obj.setScore(getInt(cur, "score"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setMask(getInt(cur, "mask"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    // ----------------------- info desk and maps

    public static List<InfoDesk> loadInfodesks() {
        List<InfoDesk> datas = new ArrayList<InfoDesk>();
        // Ordered by weight, then id; each desk is tagged with the info desk bookmark section,
        // with its name as the text.
        Cursor cur = getDBUtil().select("SELECT * FROM infodesk ORDER BY weight, id");
        while (cur.moveToNext()) {
            InfoDesk obj = new InfoDesk();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setWeight(getInt(cur, "weight"));
            obj.setIcon(getString(cur, "icon"));
            obj.setBmSection(HomeActivity.BMSECTION_INFODESK);
            obj.setBmText(obj.getName());
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<InfoQna> loadInfoQnas(int infodeskId) {
        List<InfoQna> datas = new ArrayList<InfoQna>();
        // Questions and answers of one desk, by weight, then id.
        Cursor cur = getDBUtil().select("SELECT * FROM info_qna WHERE infodesk_id=? ORDER BY weight, id",
                args(infodeskId));
        while (cur.moveToNext()) {
            InfoQna obj = new InfoQna();
            obj.setId(getInt(cur, "id"));
            obj.setInfodeskId(getInt(cur, "infodesk_id"));
            obj.setQuestion(getString(cur, "question"));
            obj.setAnswer(getString(cur, "answer"));
            obj.setIcon(getString(cur, "icon"));
            obj.setWeight(getInt(cur, "weight"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The floor maps by id; MapActivity treats the first one as the convention center.
     */
    public static List<FloorMap> loadFloorMaps() {
        List<FloorMap> datas = new ArrayList<FloorMap>();
        Cursor cur = getDBUtil().select("SELECT * FROM floormap ORDER BY id");
        while (cur.moveToNext()) {
            FloorMap obj = new FloorMap();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setFilePath(getString(cur, "file_path"));
            // The map_address column is stored as the floor map's address.
            obj.setAddress(getString(cur, "map_address"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static Location findLocationById(int id) {
        Location obj = null;
        Cursor cur = getDBUtil().select("SELECT * FROM location WHERE id=?", args(id));
        // Null when no location has that id.
        if (cur.moveToFirst()) {
            obj = new Location();
            obj.setId(getInt(cur, "id"));
            obj.setLocName(getString(cur, "loc_name"));
            obj.setFloormapId(getInt(cur, "floormap_id"));
            obj.setX(getInt(cur, "x"));
            obj.setY(getInt(cur, "y"));
            obj.setHeight(getInt(cur, "height"));
            obj.setWidth(getInt(cur, "width"));
        }
        cur.close();
        return obj;
    }

    public static String findMapAddressByLocationId(int locationId) {
        // Joins the location to its floor map; null when either row is missing.
        return findString("SELECT f.map_address FROM location l, floormap f WHERE l.id=?"
                + " AND f.id=l.floormap_id", args(locationId));
    }

    /**
     * Whether the current user may do action on an object: yes when no group permission is set for
     * it, else only as a member of a group that is granted it.
     */
    public static boolean hasPermission(int objectId, int objectType, int action) {
        // action is a bit mask matched with &, so action 3 hits rules for bit 1 or bit 2.
        String where = " FROM group_permission WHERE object_id=? AND object_type=? AND (action & ?)<>0";
        // No rule for this object and action means access is open to everyone.
        if (!exists("SELECT 1" + where, args(objectId, objectType, action))) {
            return true;
        }
        // Otherwise a rule with permission above 0 must belong to a group the current user is in,
        // e.g. a rule for group 5 grants access only to members of group 5.
        return exists("SELECT 1" + where + " AND permission>0 AND group_id IN (SELECT group_id"
                + " FROM group_member WHERE member_user_id=?)",
                args(objectId, objectType, action, currentUserId()));
    }

    // ----------------------- users and attendees

    private static void setUserMapping(Cursor cur, User obj) {
        // Shared by User, Attendee, Contact and ConnRequest rows, so each of those queries must
        // return all these user columns.
        obj.setId(getInt(cur, "id"));
        obj.setName(getString(cur, "name"));
        obj.setFirstName(getString(cur, "first_name"));
        obj.setMiddleName(getString(cur, "middle_name"));
        obj.setLastName(getString(cur, "last_name"));
        obj.setSuffix(getString(cur, "suffix"));
        obj.setCredentials(getString(cur, "credentials"));
        obj.setTitle(getString(cur, "title"));
        obj.setOrganization(getString(cur, "organization"));
        obj.setTitle2(getString(cur, "title2"));
        obj.setOrganization2(getString(cur, "organization2"));
        obj.setEmail(getString(cur, "email"));
        obj.setEmail1(getString(cur, "email1"));
        obj.setEmail2(getString(cur, "email2"));
        obj.setPhone(getString(cur, "phone"));
        obj.setCellphone(getString(cur, "cellphone"));
        obj.setUrl(getString(cur, "url"));
        obj.setLinkedin(getString(cur, "linkedin"));
        obj.setTwitter(getString(cur, "twitter"));
        obj.setFacebook(getString(cur, "facebook"));
        obj.setBio(getString(cur, "bio"));
        obj.setPhoto(getString(cur, "photo"));
        obj.setAddrStreet1(getString(cur, "addr_street1"));
        obj.setAddrStreet2(getString(cur, "addr_street2"));
        obj.setAddrCity(getString(cur, "addr_city"));
        obj.setAddrState(getString(cur, "addr_state"));
        obj.setAddrZip(getString(cur, "addr_zip"));
        obj.setAddrCountry(getString(cur, "addr_country"));
    }

    public static void updateOneUser(User user) {
        // REPLACE writes every listed column from the object, so a null field stores NULL over the
        // old value.
        String sql = "REPLACE INTO user (id, name, first_name, middle_name, last_name, suffix"
                + ", credentials, title, organization, title2, organization2, email, email1, email2"
                + ", phone, cellphone, url, linkedin, twitter, facebook, bio, photo, addr_street1"
                + ", addr_street2, addr_city, addr_state, addr_zip, addr_country)"
                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                + ", ?, ?, ?)";
        // Values must follow the column list above exactly: 28 values for 28 placeholders.
        Object[] obj = new Object[] { user.getId(), user.getName(), user.getFirstName(),
                user.getMiddleName(), user.getLastName(), user.getSuffix(), user.getCredentials(),
                user.getTitle(), user.getOrganization(), user.getTitle2(), user.getOrganization2(),
                user.getEmail(), user.getEmail1(), user.getEmail2(), user.getPhone(),
                user.getCellphone(), user.getUrl(), user.getLinkedin(), user.getTwitter(),
                user.getFacebook(), user.getBio(), user.getPhoto(), user.getAddrStreet1(),
                user.getAddrStreet2(), user.getAddrCity(), user.getAddrState(), user.getAddrZip(),
                user.getAddrCountry() };
        getDBUtil().execSQL(sql, obj);
    }

    public static void updateUserProfilePhoto(User user) {
        // Changes only the photo column of that user's row.
        getDBUtil().execSQL("UPDATE user SET photo=? WHERE id=?",
                new Object[] { user.getPhoto(), user.getId() });
    }

    public static User findUserById(int id) {
        User obj = null;
        Cursor cur = getDBUtil().select("SELECT * FROM user WHERE id=?", args(id));
        // Null when no user has that id.
        if (cur.moveToFirst()) {
            obj = new User();
            setUserMapping(cur, obj);
        }
        cur.close();
        return obj;
    }

    /**
     * Attendees as users: id and userId are the user's id, attendeeId the attendee record's;
     * interests are those the viewer keeps on them (bit 1 favourite).
     */
    private static final String ATTENDEE_SELECT = "SELECT u.*, a.id AS attendee_id"
            + ", a.functions AS functions, a.password AS password_attendee"
            + ", a.directory_optout AS directory_optout, IFNULL(fp.interests, 0) AS interests"
            + " FROM attendee a JOIN user u ON u.id=a.user_id"
            + " LEFT JOIN favorite_people fp ON fp.favorite_user_id=a.user_id AND fp.user_id=?";

    /**
     * Case-insensitive by last name, then first name; mapByInitial keeps this order inside each
     * letter's list.
     */
    private static final String ATTENDEE_ORDER = " ORDER BY u.last_name COLLATE NOCASE"
            + ", u.first_name COLLATE NOCASE";

    private static List<Attendee> loadAttendees(String where, String[] args) {
        // where must be empty or start with " WHERE", and args must begin with the viewer id for
        // the favourite join.
        return loadAttendeeRows(ATTENDEE_SELECT + where + ATTENDEE_ORDER, args);
    }

    private static Attendee firstAttendee(String where, String[] args) {
        List<Attendee> list = loadAttendees(where, args);
        // Null when no attendee matches.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static Attendee findAttendeeById(int attendeeId) {
        // Looks up by the attendee record's id, not the user id; the viewer is the current user.
        return firstAttendee(" WHERE a.id=?", args(currentUserId(), attendeeId));
    }

    public static Attendee findAttendeeByUserId(int userId) {
        // Same lookup by user id as loadAttendeeByUserId, but seen by the current user.
        return firstAttendee(" WHERE a.user_id=?", args(currentUserId(), userId));
    }

    /**
     * The attendee record of a user, with the viewer's interests in them; null when the user is
     * not an attendee.
     */
    public static Attendee loadAttendeeByUserId(int userId, int viewerUserId) {
        return firstAttendee(" WHERE a.user_id=?", args(viewerUserId, userId));
    }

    private static <T extends User> Map<String, List<T>> mapByInitial(List<T> users) {
        Map<String, List<T>> maps = new HashMap<String, List<T>>();
        for (T user : users) {
            // Uses the last name, or the first name when the last name is empty; users with
            // neither are left out of the map.
            String name = StringUtil.isNotEmpty(user.getLastName()) ? user.getLastName()
                    : user.getFirstName();
            if (StringUtil.isEmpty(name)) {
                continue;
            }
            // The key is the upper-cased first character of the trimmed name, e.g. " de Vries"
            // gives "D".
            String key = name.trim().substring(0, 1).toUpperCase();
            List<T> list = maps.get(key);
            if (list == null) {
                list = new ArrayList<T>();
                maps.put(key, list);
            }
            list.add(user);
        }
        return maps;
    }

    /**
     * Attendees on the list (directory opt-out bit 1 clear) matching the search text, keyed by the
     * upper-case initial of their last name.
     */
    private static Map<String, List<Attendee>> loadAttendeeMap(String where, List<String> values,
            String search) {
        where += " AND (a.directory_optout & 1)=0";
        // Attendees with directory_optout bit 1 set are left out. The search values are appended
        // after the caller's, matching the order of the placeholders.
        if (StringUtil.isNotEmpty(search)) {
            where += " AND (u.first_name LIKE ? OR u.last_name LIKE ? OR u.organization LIKE ?)";
            values.add(like(search));
            values.add(like(search));
            values.add(like(search));
        }
        return mapByInitial(loadAttendees(where, values.toArray(new String[0])));
    }

    /**
     * @param group 0 all attendees, 1 speakers, 2 the user's favourites
     */
    public static Map<String, List<Attendee>> loadAttendeesStartWith(int userId, int group,
            String search) {
        // The viewer id goes first for the favourite join.
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        String where = " WHERE 1=1";
        // Group 1 counts anyone with any talk row as a speaker. Group 2 needs favourite bit 1 in
        // the viewer's row. Any other value lists everyone.
        if (group == 1) {
            where += " AND a.user_id IN (SELECT user_id FROM talk)";
        } else if (group == 2) {
            where += " AND (IFNULL(fp.interests, 0) & 1)<>0";
        }
        return loadAttendeeMap(where, values, search);
    }

    public static Map<String, List<Attendee>> loadAttendeesInGroup(int userId, int groupId,
            String search) {
        // Values: viewer for the join, then the group id for the subquery; loadAttendeeMap adds
        // the search values after them.
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        values.add("" + groupId);
        return loadAttendeeMap(" WHERE a.user_id IN (SELECT member_user_id FROM group_member"
                + " WHERE group_id=?)", values, search);
    }

    public static Map<String, List<Attendee>> loadAttendeesWithBadge(int userId, String badgeName,
            String search) {
        // Values: viewer, then the badge name; the search values follow.
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        values.add(badgeName);
        return loadAttendeeMap(" WHERE a.user_id IN (SELECT user_id FROM attendee_badge"
                + " WHERE badge_name=?)", values, search);
    }

    public static List<Attendee> loadBadgedAttendees(String badgeName, int userId) {
        // Unlike loadAttendeesWithBadge, this returns a flat list and keeps attendees who opted
        // out of the directory.
        return loadAttendees(" WHERE a.user_id IN (SELECT user_id FROM attendee_badge"
                + " WHERE badge_name=?)", args(userId, badgeName));
    }

    /**
     * Attendees holding a function whose name says keynote.
     */
    public static List<Attendee> loadKeynoteSpeakers() {
        // a.functions is the attendee's bit set; any function whose mask overlaps it and whose
        // lowered name contains "keynote" qualifies.
        return loadAttendees(" WHERE EXISTS (SELECT 1 FROM function f WHERE (a.functions & f.mask)<>0"
                + " AND LOWER(f.name) LIKE '%keynote%')", args(currentUserId()));
    }

    /**
     * The speakers of a session in talk order; functions > 0 keeps only talks with one of those
     * function bits.
     */
    public static List<Attendee> loadSpeakersForProgram(int sessionId, int functions) {
        // talk is cross-joined after the favourite LEFT JOIN, so ATTENDEE_SELECT can be reused as
        // it is.
        String sql = ATTENDEE_SELECT + ", talk t WHERE t.user_id=a.user_id AND t.session_id=?";
        String[] values = args(currentUserId(), sessionId);
        // The argument array is rebuilt whenever the function condition is added, so the values
        // stay in placeholder order.
        if (functions > 0) {
            sql += " AND (t.functions & ?)<>0";
            values = args(currentUserId(), sessionId, functions);
        }
        // GROUP BY merges a speaker with several talks into one row, and MIN(t.sequence) places
        // them by their earliest talk, e.g. sequences 3 and 1 sort that speaker at 1.
        return loadAttendeeRows(sql + " GROUP BY a.user_id ORDER BY MIN(t.sequence)", values);
    }

    public static List<Attendee> findPresenters(int sessionId, int presentationId) {
        // Only talks tied to this presentation; the same grouping and sequence order as
        // loadSpeakersForProgram.
        return loadAttendeeRows(ATTENDEE_SELECT + ", talk t WHERE t.user_id=a.user_id"
                + " AND t.session_id=? AND t.presentation_id=? GROUP BY a.user_id"
                + " ORDER BY MIN(t.sequence)", args(currentUserId(), sessionId, presentationId));
    }

    private static List<Attendee> loadAttendeeRows(String sql, String[] args) {
        List<Attendee> datas = new ArrayList<Attendee>();
        Cursor cur = getDBUtil().select(sql, args);
        while (cur.moveToNext()) {
            Attendee obj = new Attendee();
            setUserMapping(cur, obj);
            // Both id and userId hold the user's id.
            obj.setUserId(obj.getId());
            // attendeeId comes from the aliased attendee_id column, so these rows must use
            // ATTENDEE_SELECT's column list.
            obj.setAttendeeId(getInt(cur, "attendee_id"));
            obj.setFunctions(getInt(cur, "functions"));
            obj.setPasswordAttendee(getString(cur, "password_attendee"));
            obj.setDirectoryOptout(getInt(cur, "directory_optout"));
            obj.setInterests(getInt(cur, "interests"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The badges attendees hold, by name: id is the badge id, dname and sname the badge name.
     */
    public static List<Badges> loadBadges(Context ctx) {
        List<Badges> datas = new ArrayList<Badges>();
        // Groups badge rows by name, so a name used with several badge ids appears once, with the
        // smallest id.
        Cursor cur = getDBUtil().select("SELECT MIN(badge_id) AS badge_id, badge_name"
                + " FROM attendee_badge GROUP BY badge_name ORDER BY badge_name COLLATE NOCASE");
        while (cur.moveToNext()) {
            Badges obj = new Badges();
            obj.setId(getInt(cur, "badge_id"));
            obj.setDname(getString(cur, "badge_name"));
            obj.setSname(getString(cur, "badge_name"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Stores the attendee preference bits (directory opt-out) of a user.
     */
    public static void saveUserPreference(int userId, int preference) {
        // The whole value replaces directory_optout. E.g. 1 hides the user from the directory
        // lists built by loadAttendeeMap, and 0 shows them again.
        getDBUtil().execSQL("UPDATE attendee SET directory_optout=? WHERE user_id=?",
                new Object[] { preference, userId });
    }

    public static void saveFavoritePeople(int userId, int favoriteUserId, int interests) {
        // Same interest-bit rules as saveFavoriteSession; the favourite here is another user.
        saveFavorite("favorite_people", "favorite_user_id", userId, favoriteUserId, interests);
    }

    public static void removeFavoritePeople(int userId, int favoriteUserId, int interest) {
        // Clears only the given bits of the favourite row for that person.
        removeFavorite("favorite_people", "favorite_user_id", userId, favoriteUserId, interest);
    }

    // ----------------------- contacts and connection requests

    /**
     * Whether the two users are contacts, whichever of them the contact record was stored for.
     */
    public static boolean attendeeIsAContact(int attendeeUserId, int userId) {
        return exists("SELECT 1 FROM contact WHERE (user_id=? AND contact_user_id=?)"
                + " OR (user_id=? AND contact_user_id=?)",
                args(userId, attendeeUserId, attendeeUserId, userId));
    }

    /**
     * The user's contacts as the other person (id and userId are theirs), keyed by the upper-case
     * initial of the last name.
     */
    public static Map<String, List<Contact>> loadContactsStartWith(int userId) {
        List<Contact> datas = new ArrayList<Contact>();
        // The CASE picks the other person of each contact row, whichever side the user is on.
        // GROUP BY u.id merges rows stored in both directions, and MAX(c.connection) keeps their
        // highest connection value.
        Cursor cur = getDBUtil().select("SELECT u.*, MAX(c.connection) AS connection"
                + ", IFNULL(fp.interests, 0) AS interests FROM contact c JOIN user u"
                + " ON u.id=(CASE WHEN c.user_id=? THEN c.contact_user_id ELSE c.user_id END)"
                + " LEFT JOIN favorite_people fp ON fp.user_id=? AND fp.favorite_user_id=u.id"
                + " WHERE c.user_id=? OR c.contact_user_id=? GROUP BY u.id"
                + " ORDER BY u.last_name COLLATE NOCASE, u.first_name COLLATE NOCASE",
                args(userId, userId, userId, userId));
        while (cur.moveToNext()) {
            Contact obj = new Contact();
            setUserMapping(cur, obj);
            obj.setUserId(obj.getId());
            // contactUserId holds the viewing user, whose contacts these are.
            obj.setContactUserId(userId);
            obj.setConnection(getInt(cur, "connection"));
            obj.setInterests(getInt(cur, "interests"));
            datas.add(obj);
        }
        cur.close();
        return mapByInitial(datas);
    }

    /**
     * Requests still open (neither accepted, declined nor withdrawn), each as the other user of
     * it: id is that user's id.
     */
    private static List<ConnRequest> loadConnRequests(String otherColumn, String where,
            String[] args) {
        List<ConnRequest> datas = new ArrayList<ConnRequest>();
        // otherColumn names the side of the request shown as the user, e.g. from_user_id for
        // incoming requests. The first bound value is the viewer for the favourite join, then
        // where's values.
        Cursor cur = getDBUtil().select("SELECT u.*, cr.personal_msg, cr.from_user_id, cr.to_user_id"
                + ", cr.send_count, cr.request_time, cr.read_time, cr.accept_time, cr.withdraw_time"
                + ", cr.decline_time, IFNULL(fp.interests, 0) AS interests FROM conn_request cr"
                + " JOIN user u ON u.id=cr." + otherColumn
                + " LEFT JOIN favorite_people fp ON fp.user_id=? AND fp.favorite_user_id=u.id"
                + " WHERE " + where + " AND IFNULL(cr.accept_time, '')=''"
                + " AND IFNULL(cr.decline_time, '')='' AND IFNULL(cr.withdraw_time, '')=''"
                + " ORDER BY cr.request_time DESC", args);
        while (cur.moveToNext()) {
            ConnRequest obj = new ConnRequest();
            setUserMapping(cur, obj);
            obj.setPersonalMsg(getString(cur, "personal_msg"));
            obj.setFromUserId(getInt(cur, "from_user_id"));
            obj.setToUserId(getInt(cur, "to_user_id"));
            obj.setSendCount(getInt(cur, "send_count"));
            obj.setRequestTime(getString(cur, "request_time"));
            obj.setReadTime(getString(cur, "read_time"));
            obj.setAcceptTime(getString(cur, "accept_time"));
            obj.setWithdrawTime(getString(cur, "withdraw_time"));
            obj.setDeclineTime(getString(cur, "decline_time"));
            obj.setInterests(getInt(cur, "interests"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Open requests sent to the user.
     */
    public static List<ConnRequest> loadConnectionRequestsForUser(int userId) {
        // The user is both the viewer and the recipient, hence userId twice.
        return loadConnRequests("from_user_id", "cr.to_user_id=?", args(userId, userId));
    }

    /**
     * Open requests the user sent.
     */
    public static List<ConnRequest> loadConnectionRequestsFromUser(int userId) {
        // The user is both the viewer and the sender, so the recipient is shown as the user.
        return loadConnRequests("to_user_id", "cr.from_user_id=?", args(userId, userId));
    }

    /**
     * The open request from another user to the current user, or null.
     */
    public static ConnRequest loadConnectionRequestFromUser(int fromUserId) {
        // Shows the sender. Binds the current user for the join, then from and to.
        List<ConnRequest> list = loadConnRequests("from_user_id",
                "cr.from_user_id=? AND cr.to_user_id=?",
                args(currentUserId(), fromUserId, currentUserId()));
        // Newest request first, so when several are open the latest one is returned.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The open request from the current user to another user, or null.
     */
    public static ConnRequest loadConnectionRequestToUser(int toUserId) {
        // Shows the recipient. Binds the current user for the join, then the current user as
        // sender and the other user as recipient.
        List<ConnRequest> list = loadConnRequests("to_user_id",
                "cr.from_user_id=? AND cr.to_user_id=?",
                args(currentUserId(), currentUserId(), toUserId));
        return list.size() > 0 ? list.get(0) : null;
    }

    // ----------------------- exhibitors, sponsors and products

    private static final String EXHIBITOR_SELECT = "SELECT e.*, IFNULL(fe.interests, 0) AS interests"
            + " FROM exhibitor e LEFT JOIN favorite_exhibitor fe ON fe.exhibitor_id=e.id"
            + " AND fe.user_id=?";

    private static List<Exhibitor> loadExhibitors(String where, String[] args) {
        List<Exhibitor> datas = new ArrayList<Exhibitor>();
        // where may carry its own joins before WHERE and its own ORDER BY, since nothing is
        // appended after it. args must start with the viewer id.
        Cursor cur = getDBUtil().select(EXHIBITOR_SELECT + where, args);
        while (cur.moveToNext()) {
            Exhibitor obj = new Exhibitor();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setDescription(getString(cur, "description"));
            obj.setLogo(getString(cur, "logo"));
            obj.setUrl(getString(cur, "url"));
            obj.setDisplayName(getString(cur, "display_name"));
            obj.setFloorUrl(getString(cur, "floor_url"));
            obj.setBoothNum(getString(cur, "booth_num"));
            obj.setSponsorLevel(getInt(cur, "sponsor_level"));
            obj.setSponsorLevelName(getString(cur, "sponsor_level_name"));
            obj.setMembershipLevelLogo(getString(cur, "membership_level_logo"));
            obj.setContactUserId(getInt(cur, "contact_user_id"));
            obj.setLocationId(getInt(cur, "location_id"));
            obj.setAddress(getString(cur, "address"));
            obj.setPhone(getString(cur, "phone"));
            obj.setType(getInt(cur, "type"));
            obj.setSponsorLevelId(getInt(cur, "sponsor_level_id"));
            obj.setInterests(getInt(cur, "interests"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static Exhibitor loadExhibitorById(int id, int userId) {
        // Null when no exhibitor has that id.
        List<Exhibitor> list = loadExhibitors(" WHERE e.id=?", args(userId, id));
        return list.size() > 0 ? list.get(0) : null;
    }

    public static Exhibitor findExhibitorById(int id) {
        // Seen by the current user, or user id 0 when no one is signed in.
        return loadExhibitorById(id, currentUserId());
    }

    /**
     * @param group    0 all, 2 the user's favourites, 3 one category, 4 featured
     * @param sortBy   "name" or "booth_num"
     * @param search   narrows to names or booth numbers holding it
     */
    public static List<Exhibitor> loadExhibitorsForUser(int userId, int group, int categoryId,
            String sortBy, String search) {
        // Values follow placeholder order: viewer, then the category id for group 3, then the
        // search text twice.
        List<String> values = new ArrayList<String>();
        values.add("" + userId);
        String where = " WHERE 1=1";
        // Group 2 needs favourite bit 1; group 4 treats any sponsor level id above 0 as featured;
        // other values list everyone.
        if (group == 2) {
            where += " AND (IFNULL(fe.interests, 0) & 1)<>0";
        } else if (group == 3) {
            where += " AND e.id IN (SELECT exhibitor_id FROM exhibitor_category WHERE category_id=?)";
            values.add("" + categoryId);
        } else if (group == 4) {
            where += " AND e.sponsor_level_id>0";
        }
        if (StringUtil.isNotEmpty(search)) {
            where += " AND (e.name LIKE ? OR e.booth_num LIKE ?)";
            values.add(like(search));
            values.add(like(search));
        }
        // Any sortBy other than "booth_num" sorts by name.
        if ("booth_num".equals(sortBy)) {
            where += " ORDER BY e.booth_num COLLATE NOCASE, e.name COLLATE NOCASE";
        } else {
            where += " ORDER BY e.name COLLATE NOCASE";
        }
        return loadExhibitors(where, values.toArray(new String[0]));
    }

    /**
     * Featured exhibitors are the sponsors, by sponsor level.
     */
    public static List<Exhibitor> loadFeaturedExhibitorsForUser(int userId) {
        // The extra join brings in sponsor_level so rows sort by level, lowest first. A level id
        // with no sponsor_level row gives a NULL level, which SQLite sorts first.
        return loadExhibitors(" LEFT JOIN sponsor_level sl ON sl.id=e.sponsor_level_id"
                + " WHERE e.sponsor_level_id>0 ORDER BY sl.level, e.name COLLATE NOCASE",
                args(userId));
    }

    public static List<SponsorLevel> loadSponsorLevels() {
        List<SponsorLevel> datas = new ArrayList<SponsorLevel>();
        // Ordered by level, then id.
        Cursor cur = getDBUtil().select("SELECT * FROM sponsor_level ORDER BY level, id");
        while (cur.moveToNext()) {
            SponsorLevel obj = new SponsorLevel();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setLevel(getInt(cur, "level"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<Exhibitor> loadSponsorsForLevelId(int sponsorLevelId) {
        // The current user fills the favourite join; exhibitors are sorted by name.
        return loadExhibitors(" WHERE e.sponsor_level_id=? ORDER BY e.name COLLATE NOCASE",
                args(currentUserId(), sponsorLevelId));
    }

    /**
     * The exhibitors in the category of that short or display name.
     */
    public static List<Exhibitor> loadSponsorsForCategory(String categoryName) {
        // The category is matched by short or display name, so the name is bound twice.
        return loadExhibitors(" WHERE e.id IN (SELECT ec.exhibitor_id FROM exhibitor_category ec"
                + ", category c WHERE c.id=ec.category_id AND (c.sname=? OR c.dname=?))"
                + " ORDER BY e.name COLLATE NOCASE",
                args(currentUserId(), categoryName, categoryName));
    }

    public static void saveFavoriteExhibitor(int userId, int exhibitorId, int interests) {
        // Same interest-bit rules as saveFavoriteSession, for an exhibitor.
        saveFavorite("favorite_exhibitor", "exhibitor_id", userId, exhibitorId, interests);
    }

    public static void removeFavoriteExhibitor(int userId, int exhibitorId, int interest) {
        removeFavorite("favorite_exhibitor", "exhibitor_id", userId, exhibitorId, interest);
    }

    public static boolean isExhibitorStaff(int userId, int exhibitorId) {
        // True when the user is listed as staff of that exhibitor.
        return exists("SELECT 1 FROM exhibitor_staff WHERE user_id=? AND exhibitor_id=?",
                args(userId, exhibitorId));
    }

    public static boolean userIsAnExhibitor(int userId) {
        // True when the user is staff of any exhibitor.
        return exists("SELECT 1 FROM exhibitor_staff WHERE user_id=?", args(userId));
    }

    public static List<Product> loadProductsForExhibitor(int exhibitorId) {
        List<Product> datas = new ArrayList<Product>();
        // Products of one exhibitor, by name, then id.
        Cursor cur = getDBUtil().select("SELECT * FROM product WHERE exhibitor_id=? ORDER BY name, id",
                args(exhibitorId));
        while (cur.moveToNext()) {
            Product obj = new Product();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setSummary(getString(cur, "summary"));
            obj.setDescription(getString(cur, "description"));
            obj.setExhibitorId(getInt(cur, "exhibitor_id"));
            obj.setAttachmentlistId(getInt(cur, "attachmentlist_id"));
            obj.setPhoto(getString(cur, "photo"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    public static List<Attachment> loadAttachmentsForProduct(int attachmentlistId) {
        List<Attachment> datas = new ArrayList<Attachment>();
        // Files of one attachment list, in id order.
        Cursor cur = getDBUtil().select("SELECT * FROM attachment WHERE attachmentlist_id=?"
                + " ORDER BY id", args(attachmentlistId));
        while (cur.moveToNext()) {
            Attachment obj = new Attachment();
            obj.setId(getInt(cur, "id"));
            obj.setAttachmentlistId(getInt(cur, "attachmentlist_id"));
            obj.setDescription(getString(cur, "description"));
            obj.setFileName(getString(cur, "file_name"));
            obj.setFilePath(getString(cur, "file_path"));
            obj.setFileSize(getInt(cur, "file_size"));
            obj.setUploadTime(getString(cur, "upload_time"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    // ----------------------- notes

    private static List<Note> loadNoteList(String where, String[] args) {
        List<Note> datas = new ArrayList<Note>();
        // where must be a complete condition, since it is placed right after WHERE; rows come in
        // id order.
        Cursor cur = getDBUtil().select("SELECT * FROM note WHERE " + where + " ORDER BY id", args);
        while (cur.moveToNext()) {
            Note obj = new Note();
            obj.setId(getInt(cur, "id"));
            obj.setUserId(getInt(cur, "user_id"));
            obj.setObjectId(getInt(cur, "object_id"));
            obj.setType(getInt(cur, "type"));
            obj.setBody(getString(cur, "body"));
            obj.setSent(getInt(cur, "sent"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * @param type 1 people, 2 session, 3 exhibitor
     */
    public static Note findNoteByObjectIdTypeAndUserId(int objectId, int type, int userId) {
        // Returns the first match. saveNote keeps one row per user, object and type by updating
        // when one exists.
        List<Note> list = loadNoteList("object_id=? AND type=? AND user_id=?",
                args(objectId, type, userId));
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The user's non-empty notes of one MyNotesActivity list: 1 sessions, 2 people, 3 exhibitors.
     */
    public static List<Note> loadNotes(int listType, int userId) {
        // Maps the screen's list number to the stored type: 1 becomes 2 (sessions), 2 becomes 1
        // (people), and 3 stays 3.
        int type = listType == 1 ? 2 : (listType == 2 ? 1 : listType);
        // Notes whose body is null or empty are left out.
        return loadNoteList("type=? AND user_id=? AND IFNULL(body, '')<>''", args(type, userId));
    }

    public static List<Note> loadUnsentNotePeople() {
        // Unsent people notes; user_id>0 leaves out notes stored under user id 0.
        return loadNoteList("type=1 AND sent=0 AND user_id>0", null);
    }

    public static List<Note> loadUnsentNoteSession() {
        // Unsent session notes, with the same user id rule as loadUnsentNotePeople.
        return loadNoteList("type=2 AND sent=0 AND user_id>0", null);
    }

    public static List<Note> loadUnsentNoteExhibitor() {
        // Unsent exhibitor notes, with the same user id rule.
        return loadNoteList("type=3 AND sent=0 AND user_id>0", null);
    }

    private static void saveNote(String body, int userId, int objectId, int type, int sent) {
        String sql;
        // Updates or inserts by the same key. Both statements bind body, sent, user, object and
        // type in that order, so one array serves either.
        if (findNoteByObjectIdTypeAndUserId(objectId, type, userId) != null) {
            sql = "UPDATE note SET body=?, sent=? WHERE user_id=? AND object_id=? AND type=?";
        } else {
            sql = "INSERT INTO note (body, sent, user_id, object_id, type) VALUES(?, ?, ?, ?, ?)";
        }
        getDBUtil().execSQL(sql, new Object[] { body, sent, userId, objectId, type });
    }

    /**
     * Stores the user's note on an object, unsent until the next sync.
     */
    public static void saveNote(String body, int userId, int objectId, int type) {
        // sent 0 queues the note for the next sync.
        saveNote(body, userId, objectId, type, 0);
    }

    public static void saveNoteFromServer(Note note) {
        // sent 1 keeps a note that came from the server out of the unsent lists, so it is not sent
        // back.
        saveNote(note.getBody(), note.getUserId(), note.getObjectId(), note.getType(), 1);
    }

    // ----------------------- groups and chat

    private static void setGroupMapping(Cursor cur, Group obj) {
        // since is filled from the row's sync_time column.
        obj.setId(getInt(cur, "id"));
        obj.setName(getString(cur, "name"));
        obj.setDescription(getString(cur, "description"));
        obj.setOwnerUserId(getInt(cur, "owner_user_id"));
        obj.setType(getInt(cur, "type"));
        obj.setVisibility(getInt(cur, "visibility"));
        obj.setEnrollmentPolicy(getInt(cur, "enrollment_policy"));
        obj.setMsgboardId(getInt(cur, "msgboard_id"));
        obj.setUserId(getInt(cur, "user_id"));
        obj.setNewMsgs(getInt(cur, "new_msgs"));
        obj.setSince(getString(cur, "sync_time"));
        // last_msg_time fills both the plain and the seconds field.
        obj.setLastMsgTime(getInt(cur, "last_msg_time"));
        obj.setLastMsgTimeSecs(getInt(cur, "last_msg_time"));
    }

    private static List<Group> loadGroupList(String sql, String[] args) {
        List<Group> datas = new ArrayList<Group>();
        Cursor cur = getDBUtil().select(sql, args);
        while (cur.moveToNext()) {
            Group obj = new Group();
            setGroupMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The groups of a type (Constants: 1 private, 2 public, 3 one-to-one chat). -1 (MY_GROUPS) gives
     * the groups the attendee screens list: the public ones, whose members DataLoader loads.
     */
    public static List<Group> loadGroups(int type) {
        // -1 is replaced by the public type, so MY_GROUPS and PUBLIC_GROUP give the same list.
        if (type == -1) {
            type = Constants.PUBLIC_GROUP;
        }
        return loadGroupList("SELECT * FROM groups WHERE type=? ORDER BY name COLLATE NOCASE",
                args(type));
    }

    public static Group loadGroupById(int id) {
        List<Group> list = loadGroupList("SELECT * FROM groups WHERE id=?", args(id));
        // Null when no group has that id.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static GroupMember findUserGroupMember(int userId, int groupId) {
        GroupMember obj = null;
        Cursor cur = getDBUtil().select("SELECT * FROM group_member WHERE member_user_id=?"
                + " AND group_id=?", args(userId, groupId));
        // Null when the user is not a member of that group.
        if (cur.moveToFirst()) {
            obj = new GroupMember();
            obj.setId(getInt(cur, "id"));
            obj.setJoinTime(getString(cur, "join_time"));
            obj.setGroupId(getInt(cur, "group_id"));
            obj.setMemberUserId(getInt(cur, "member_user_id"));
        }
        cur.close();
        return obj;
    }

    /**
     * A user's chats: the groups whose chat the user synced, and the one-to-one chats the user is
     * a member of.
     */
    private static final String CHAT_GROUPS_WHERE = " WHERE g.id IN (SELECT group_id FROM"
            + " chat_timestamp WHERE user_id=?) OR (g.type=3 AND g.id IN (SELECT group_id"
            + " FROM group_member WHERE member_user_id=?))";

    public static List<Group> loadChatGroups() {
        // The current user is bound twice, once for each CHAT_GROUPS_WHERE subquery; latest
        // message first.
        return loadGroupList("SELECT g.* FROM groups g" + CHAT_GROUPS_WHERE
                + " ORDER BY g.last_msg_time DESC", args(currentUserId(), currentUserId()));
    }

    /**
     * The user's chats, latest message first; a one-to-one chat shows the other member.
     */
    public static List<ChatConversation> loadChatConversations(int userId) {
        List<ChatConversation> datas = new ArrayList<ChatConversation>();
        // The scalar subquery picks one member other than the user, and the join also requires
        // type 3, so other groups get null user columns. Three bound values: the user for the
        // subquery, then twice for CHAT_GROUPS_WHERE.
        Cursor cur = getDBUtil().select("SELECT g.*, u.id AS other_user_id, u.first_name"
                + ", u.last_name, u.photo FROM groups g LEFT JOIN user u ON g.type=3 AND u.id=("
                + "SELECT member_user_id FROM group_member gm WHERE gm.group_id=g.id"
                + " AND gm.member_user_id<>? LIMIT 1)" + CHAT_GROUPS_WHERE
                + " ORDER BY g.last_msg_time DESC", args(userId, userId, userId));
        while (cur.moveToNext()) {
            ChatConversation obj = new ChatConversation();
            obj.setId(getInt(cur, "id"));
            obj.setName(getString(cur, "name"));
            obj.setType(getInt(cur, "type"));
            obj.setMsgboardId(getInt(cur, "msgboard_id"));
            obj.setNewMsgs(getInt(cur, "new_msgs"));
            obj.setSince(getString(cur, "sync_time"));
            obj.setLastMsgTimeSecs(getInt(cur, "last_msg_time"));
            // other_user_id reads as 0 when null, so only one-to-one chats with another member get
            // that person's name and photo instead of the group name.
            if (getInt(cur, "other_user_id") > 0) {
                obj.setUserId(getInt(cur, "other_user_id"));
                obj.setName(StringUtil.myTrim(getString(cur, "first_name")) + " "
                        + StringUtil.myTrim(getString(cur, "last_name")));
                obj.setPhoto(getString(cur, "photo"));
            }
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The messages of a group's board, oldest first; with a sync time, only those stored by that
     * sync or a later one (a sync in the same second has the same time; callers skip those shown).
     */
    public static List<ChatMessages> loadChatMessages(int groupId, String syncTime) {
        List<ChatMessages> datas = new ArrayList<ChatMessages>();
        // Messages are tied to the group through its msgboard_id; the LEFT JOIN keeps messages
        // whose author has no user row.
        String sql = "SELECT m.*, u.first_name, u.last_name, u.photo FROM msg m JOIN groups g"
                + " ON g.msgboard_id=m.msgboard_id LEFT JOIN user u ON u.id=m.user_id WHERE g.id=?";
        String[] values = args(groupId);
        // sync_time is compared as stored text with >=, so the result follows text order, and
        // messages stored at exactly the given time are returned again.
        if (StringUtil.isNotEmpty(syncTime)) {
            sql += " AND m.sync_time>=?";
            values = args(groupId, syncTime);
        }
        // Oldest first by create time, then by id for messages in the same second.
        Cursor cur = getDBUtil().select(sql + " ORDER BY m.create_time, m.id", values);
        while (cur.moveToNext()) {
            ChatMessages obj = new ChatMessages();
            obj.setId(getInt(cur, "id"));
            obj.setUserId(getInt(cur, "user_id"));
            obj.setName(StringUtil.myTrim(getString(cur, "first_name")) + " "
                    + StringUtil.myTrim(getString(cur, "last_name")));
            obj.setPhoto(getString(cur, "photo"));
            obj.setBody(getString(cur, "body"));
            // create_time is read as a count of seconds.
            obj.setCreateTimeSecs(getInt(cur, "create_time"));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * The time of the last chat sync of a group for the current user.
     */
    public static String getGroupSyncTime(int groupId) {
        // DataLoader.groupTimestampKey builds the chat_timestamp data key for the group; null when
        // nothing is stored under it.
        return findChatTimestampForData(DataLoader.groupTimestampKey(groupId));
    }

    /**
     * The create time (seconds) of the newest stored message of a group, or null.
     */
    public static String getLastMessageTime(int groupId) {
        // MAX over no rows gives NULL, which findString returns as null.
        return findString("SELECT MAX(m.create_time) FROM msg m, groups g WHERE g.id=?"
                + " AND m.msgboard_id=g.msgboard_id", args(groupId));
    }

    /**
     * Sets each group's last message time from the messages stored for it.
     */
    public static void resetChatGroupsLastMsgTime() {
        // One statement updates every group; groups with no stored messages get 0 through IFNULL.
        getDBUtil().update("UPDATE groups SET last_msg_time=IFNULL((SELECT MAX(create_time) FROM msg"
                + " WHERE msg.msgboard_id=groups.msgboard_id), 0)");
    }

    /**
     * The unread messages over the current user's chats.
     */
    public static int getNewMsgCount() {
        // SUM over no matching groups is NULL, which findInt reads as 0.
        return findInt("SELECT SUM(g.new_msgs) FROM groups g" + CHAT_GROUPS_WHERE,
                args(currentUserId(), currentUserId()));
    }
}
