/*
 * Keeps a conference app's local SQLite store in step with a web service, and caches downloaded
 * files on local storage. sload chooses how the conference is found: an organizer's list, one
 * named conference, or the app settings. It records that conference and sets
 * BaseActivity.conference. sloadConfigs and loadAllTables then pull each table, either from one
 * bulk JSON response or from per-table requests; each table loader upserts rows with a positive
 * status and deletes the others by id. BaseActivity.conference and BaseActivity.user must be set
 * before most calls, dataStatusws carries the sync timestamp, and loadCompleted decides whether
 * that timestamp moves forward. The remaining methods push unsent favorites, notes, scorecards,
 * captured data and logs, run chat requests, and fetch images, slides and other files on demand.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.AttendeeBadge;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConfigBean;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorCategory;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Function;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.GroupPermission;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SessionCategory;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.Slide;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.model.ws.AppBeanWS;
import com.solnovik.confpal.c.model.ws.ChatWS;
import com.solnovik.confpal.c.model.ws.ConferenceWS;
import com.solnovik.confpal.c.model.ws.ConferencesWS;
import com.solnovik.confpal.c.model.ws.ContactWS;
import com.solnovik.confpal.c.model.ws.DataStatusWS;
import com.solnovik.confpal.c.model.ws.ExceptionWS;
import com.solnovik.confpal.c.model.ws.FavoriteExhibitorWS;
import com.solnovik.confpal.c.model.ws.FavoritePeopleWS;
import com.solnovik.confpal.c.model.ws.FavoriteSessionWS;
import com.solnovik.confpal.c.model.ws.GenericWS;
import com.solnovik.confpal.c.model.ws.LoginResultWS;
import com.solnovik.confpal.c.model.ws.NoteWS;
import com.solnovik.confpal.c.model.ws.SendScorecardWS;
import com.solnovik.confpal.c.model.ws.ShakerWS;
import com.solnovik.confpal.c.model.ws.SlideTimestampWS;
import com.solnovik.confpal.c.model.ws.SurveyWS;
import com.solnovik.confpal.c.model.ws.UserOneWS;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * provide static methods to load data from server to client, the returned data
 * type may be a bean, a list of beans, or a Boolean value showing good or no
 * 
 * method names prefixed with "s" mean synchronous calls
 * 
 */
public class DataLoader {
    /**
     * Tag passed to android.util.Log for every message this class writes.
     */
    public static final String LOG_PREFIX_CONFPAL = "DataLoader";
    /**
     * Whether the current table pass has had no failed loader. It is null until first set.
     * loadAllTables sets it to true before the table loaders run, and any loader that gets a null
     * list sets it to false. The sync timestamp is updated at the end of the pass only while it is
     * still true.
     */
    private static Boolean loadCompleted;

    /**
     * Running balance kept by the loaders that decrement it on entry and increment it only after
     * their list has arrived. A pass in which all of them succeed leaves it where it started; each
     * loader whose list was null leaves it one lower.
     */
    public static int SLOAD_FLAG = 0;
    public static int SLOAD_FLAG_THIS_TIME = 0;
    /**
     * Result of the latest sloadDataStatus call. loadAllTables and sloadTOC set its sync timestamp
     * and loadAllTables asks it to store that timestamp, so it must be assigned before sloadTOC
     * runs.
     */
    static DataStatusWS dataStatusws = null;

    /**
     * Writes one conference row. The choice between UPDATE and INSERT is made on whether a row
     * with the same id already exists.
     */
    private static void saveConference(Conference objT) {
        String sql;
        Object[] obj;
        // On an existing row only the listed columns change, so columns not named here, such as
        // the current flag used elsewhere in this class, keep their stored values. A new row gets
        // only these columns plus whatever defaults the table defines.
        boolean existRecord = Configuration.existRecord("conference", objT.getId());
        if (existRecord) {
            sql = "UPDATE conference SET name=?, description=?, from_date=?, num_days=?" +
                    ", data_version=?, convention_center=?, latitude=?, longitude=?" +
                    ", general_survey_id=?, program_survey_id=?, speaker_survey_id=?" +
                    ", exhibit_survey_id=?, logo=?, city=?, banner=?, cid=?, default_passwd=?" +
                    ", tzname=?  WHERE id=?";
            // Both statements take the id as their last parameter, so the two arrays list the
            // getters in the same order. A new column has to go in the same position in the SQL
            // text and in the array of both branches, or values would bind to the wrong
            // placeholders.
            obj = new Object[] { objT.getName(), objT.getDescription(), objT.getFromDate(),
                    objT.getNumDays(), objT.getDataVersion(), objT.getConventionCenter(),
                    objT.getLatitude(), objT.getLongitude(), objT.getGeneralSurveyId(),
                    objT.getProgramSurveyId(), objT.getSpeakerSurveyId(), objT.getExhibitSurveyId(),
                    objT.getLogo(), objT.getCity(), objT.getBanner(), objT.getCid()
                    , objT.getDefaultPasswd(), objT.getTzname(), objT.getId() };
        } else {
            sql = "INSERT INTO conference (name, description, from_date, num_days"
                    + ", data_version, convention_center, latitude, longitude, general_survey_id"
                    + ", program_survey_id, speaker_survey_id, exhibit_survey_id, logo, city, banner, cid, default_passwd, tzname, id)"
                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            obj = new Object[] { objT.getName(), objT.getDescription(), objT.getFromDate(),
                    objT.getNumDays(), objT.getDataVersion(), objT.getConventionCenter(),
                    objT.getLatitude(), objT.getLongitude(), objT.getGeneralSurveyId(),
                    objT.getProgramSurveyId(), objT.getSpeakerSurveyId(), objT.getExhibitSurveyId(),
                    objT.getLogo(), objT.getCity(), objT.getBanner(), objT.getCid(),
                    objT.getDefaultPasswd(), objT.getTzname(),
                    objT.getId() };
        }
        Configuration.getDBUtil().execSQL(sql, obj);
    }

    /**
     * Entry point for a full synchronous load. It returns the conference that ended up current, or
     * null when none could be found or loaded. deviceInfo is a ready-made query fragment that is
     * appended after '&' to the requests.
     */
    public static Conference sload(String deviceInfo, int edition) {
        Conference result;

        // Config keys decide the mode. A stored organizerName wins, then a conferenceName; with
        // neither, the app-settings service names the target. Each branch ends in
        // sloadCurrentConferenceData, which sets BaseActivity.conference.
        String orgname = Configuration.findStringConfigByKey("organizerName");
        if (StringUtil.isNotEmpty(orgname)) {
            result = sloadConferences(deviceInfo, orgname);
        } else {
            String confname = Configuration.findStringConfigByKey("conferenceName");
            if (StringUtil.isNotEmpty(confname)) {
                result = sloadConference(deviceInfo, confname);
            } else {
                result = sloadAppSettings(deviceInfo, edition);
            }
        }

        return result;
    }

    /**
     * Asks the app-settings service what this app build should show, then follows its answer. App
     * type 1 means the target is an organizer whose conferences are listed. Type 2 means one named
     * conference. Type 0 means keep the conference already current. Any other type, or a failed
     * request, returns null.
     */
    private static Conference sloadAppSettings(String deviceInfo, int edition) {
        long beforeLoad = System.currentTimeMillis();
        String data = null;
        try {
            // If UTF-8 encoding were unavailable, data would stay null and the query would carry
            // the literal text "null". UTF-8 is always supported on the Java platform, so this
            // catch only satisfies the checked exception.
            data = URLEncoder.encode(ConfForApp.APP_KEYNAME, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query carries the encoded app key name and the edition number. The caller's
        // deviceInfo string follows after '&' exactly as given.
        String url = Constants.URL_PREFIX_APP_SETTINGS + "?name=" + data + "&edition=" + edition;
        url += "&" + deviceInfo;
        String retStr = null;

        Conference current = null;
        retStr = HttpUtil.httpGet(url);
        AppBeanWS ws = new AppBeanWS(retStr);
        AppBean app = ws.getBean();

        if (app == null) {
            current = null;
        } else if (app.getType() == 1) {
            current = sloadConferences(deviceInfo, app.getTarget());
        } else if (app.getType() == 2) {
            // Type 2 deletes every stored conference, the current one included, before loading the
            // target. The named conference is therefore the only row left when it is saved and
            // made current.
            Configuration.getDBUtil().delete("DELETE FROM conference");
            current = sloadConference(deviceInfo, app.getTarget());
        } else if (app.getType() == 0) {
            // Type 0 refreshes whatever conference is already current, looked up again by its cid.
            // On a first run with no current conference, the result stays null.
            current = Configuration.findCurrentConference();
            if (current != null) {
                current = sloadConference(deviceInfo, current.getCid());
            }
        }

        return current;
    }

    /**
     * Lists every conference of one organizer and makes sure one of them is current. The organizer
     * name is URL-encoded into an action=list request.
     */
    private static Conference sloadConferences(String deviceInfo, String orgname) {
        long beforeLoad = System.currentTimeMillis();
        String data = null;

        try {
            data = URLEncoder.encode(orgname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.URL_PREFIX_CONFERENCE + "?action=list&orgname=" + data;
        url += "&" + deviceInfo;

        return sloadConferenceProcess(deviceInfo, url);
    }

    /**
     * Fetches a conference list, replaces the stored conference rows with it, and loads the data
     * of the current conference. It returns that conference as set on BaseActivity.conference, or
     * null when no conference is current afterwards.
     */
    private static Conference sloadConferenceProcess(String deviceInfo, String url) {
        String retStr = null;

        retStr = HttpUtil.httpGet(url);
        ConferencesWS ws = new ConferencesWS(retStr);
        List<Conference> list = ws.getList();
        Conference current;
        int oldDataVersion = 0;
        // A null list means the request or parse failed. The database is then left alone, but
        // loading still goes on with whatever conference is already current.
        if (list != null) {
            current = Configuration.findCurrentConference();
            if (current != null) {
                // The old data version is read before the rows are overwritten.
                // sloadCurrentConferenceData compares it with the new version to decide whether
                // stored conference data must be cleared.
                oldDataVersion = current.getDataVersion();
            }

            Configuration.getDBUtil().getDb().beginTransaction();
            // Every conference except the current one is removed and then the list is written
            // back. The current conference survives even when the server no longer lists it.
            // Running the delete and the writes in one transaction means they are committed
            // together.
            Configuration.getDBUtil().delete("DELETE FROM conference WHERE current != 1");
            try {
                for (Conference objT : list) {
                    saveConference(objT);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }

            // On a first run nothing is current yet, so the conference that
            // Configuration.findLatestConference picks is promoted. If the list was empty, nothing
            // is promoted and the method returns null below.
            if (current == null) {
                current = Configuration.findLatestConference();
                if (current != null) {
                    Configuration.makeConferenceCurrent(current.getId());
                }
            }
        }

        // The current conference is read again from the database so the bean passed on reflects
        // what saveConference just wrote.
        current = Configuration.findCurrentConference();
        if (current == null) {
            return null;
        }

        // With DONT_FORCE_RELOAD, stored data is cleared only when the server's data version is
        // above oldDataVersion. For example, an old version of 3 and a new version of 5 clears the
        // data, while 5 and 5 keeps it. With no previous current conference, oldDataVersion is 0,
        // so any positive version clears.
        return sloadCurrentConferenceData(deviceInfo, current, current.getCid(), oldDataVersion, Constants.CONF_DATA_VERSION_DONT_FORCE_RELOAD);
    }

    /**
     * Loads one conference by name, makes it current, and loads its data with a forced clear. It
     * returns BaseActivity.conference afterwards, or null if the conference request failed.
     */
    public static Conference sloadConference(String deviceInfo, String confname) {
        long beforeLoad = System.currentTimeMillis();
        String data = null;
        // The data version is taken from configuration before the new conference row is saved, so
        // it still reflects the data already stored.
        int oldDataVersion = Configuration.getDataVersion();

        try {
            data = URLEncoder.encode(confname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.URL_PREFIX_CONFERENCE + "?name=" + data;

        String retStr = null;

        retStr = HttpUtil.httpGet(url + "&" + deviceInfo);
        ConferenceWS ws = new ConferenceWS(retStr);
        Conference conf = ws.getConf();
        if (conf == null) {
            conf = null;
        } else {
            if (conf.getServer() != null && conf.getServer().length() > 6
                    && (conf.getServer().startsWith("http://") || conf.getServer().startsWith("https://"))) {
                Constants.SERVER_ROOT = conf.getServer();
            }

            saveConference(conf);

            // The conference is made current before its data loads, so lookups of the current
            // conference made during the load resolve to it.
            Configuration.makeConferenceCurrent(conf.getId());

            // SHOULD_RELOAD makes sloadCurrentConferenceData clear stored conference data whatever
            // the versions are, so switching by name never mixes two conferences' tables.
            conf = sloadCurrentConferenceData(deviceInfo, conf, conf.getCid(), oldDataVersion, Constants.CONF_DATA_VERSION_SHOULD_RELOAD);
            // The value returned is the conference sloadCurrentConferenceData placed on
            // BaseActivity.conference, normally re-read from the database by cid, rather than the
            // parsed bean. If that lookup found nothing, BaseActivity.conference keeps whatever it
            // held before this call.
            conf = BaseActivity.conference;
        }

        return conf;
    }

    /**
     * Resolves the conference to load, publishes it on BaseActivity.conference, clears old data
     * when needed, and runs the config and table loaders. It returns BaseActivity.conference, or
     * null when no conference could be resolved.
     */
    public static Conference sloadCurrentConferenceData(String deviceInfo, Conference confIn,
             String cid, int inDataVersion, int reloadFlag) {
        long beforeLoad = System.currentTimeMillis();
        Conference conf;

        // A non-empty cid means the stored row for that cid is used instead of confIn, so fields
        // written by saveConference and the local-only columns are both present.
        if (StringUtil.isEmpty(cid)) {
            conf = confIn;
        } else {
            conf = Configuration.loadConferenceByCid(cid);
        }

        if (conf == null) {
            return null;
        }

        // Published before any loader runs, because the loaders build their URLs from it and
        // sloadSessions derives dates from its start date.
        BaseActivity.conference = conf;
        // Example: with reloadFlag DONT_FORCE_RELOAD, inDataVersion 2 and a stored version of 4,
        // the stored data is cleared before the reload. With 4 and 4 it is kept, and the loaders
        // only add changes.
        if (reloadFlag == Constants.CONF_DATA_VERSION_SHOULD_RELOAD || inDataVersion < conf.getDataVersion()) {
            Configuration.cleanConferenceData();
        }
        loadTimedConferenceData(conf, deviceInfo);
        
        return BaseActivity.conference;
    }

    /**
     * Any exception from config or table loading is swallowed here, so the caller still gets its
     * conference even when parts of the data failed to load.
     */
    private static void loadTimedConferenceData(Conference conf, String deviceInfo) {

        try {
            sloadConfigs(conf, deviceInfo);
        } catch (Exception e) {
        }
    }
    
    /**
     * Asks the data-status service how many changes the conference has. The DataStatusWS is kept
     * in dataStatusws, so the bulk request and sloadTOC can read and set its sync timestamp later
     * in the same pass.
     */
    private static int sloadDataStatus(int confid) {
        String url = Constants.URL_PREFIX_DATASTATUS + confid;
        dataStatusws = new DataStatusWS(url);
        return dataStatusws.getChanges(); // get the changes of data
    }

    /**
     * Runs one synchronisation pass for the conference. First it pushes and pulls the signed-in
     * user's own data. If the data-status service reports changes, it then loads every shared
     * table, from one bulk response when a stored sync timestamp exists and from per-table
     * requests otherwise. Each loader is wrapped in its own try block, so one failing table does
     * not stop the rest.
     */
    private static void loadAllTables(Conference conf, String deviceInfo) {

        String timestamp = null;
        JSONObject dataObj = null;
        Boolean loadIndividual = false;

        // Unsent local favorites and notes are sent before anything else is fetched, and the
        // server's merged answers are written back.
        if(BaseActivity.user != null && BaseActivity.user.getId() > 0){
            syncFavorites(BaseActivity.user.getId());
            syncNotes(BaseActivity.user.getId());
        }
        
        int i = 0;
        
        // Announcements and slides are loaded on every pass with their own requests. They never
        // come from the bulk response and do not depend on the data-status result.
        try {
            sloadAnnoucements(conf.getId());
        } catch (Exception e) {
        }
        try {
            sloadSlides(conf.getId());
        } catch (Exception e) {
        }
        
        // The per-user requests and uploads run only for a signed-in user with a positive id.
        // BaseActivity.user must be non-null at this point.
        if (BaseActivity.user.getId() > 0) {
            try {
                sloadConnRequest(BaseActivity.user.getId());
            } catch (Exception e) {
            }
            try {
                sloadChatGroups(BaseActivity.user.getId());
            } catch (Exception e) {
            }
            try {
                sloadContact(BaseActivity.user.getId());
            } catch (Exception e) {
            }
            // Captured data is sent on a separate thread, so this call returns at once.
            // Outstanding logs are sent through Configuration.
            sendUnsentCapturedData();
            Configuration.sendOutstandingLogs();
        }

        // Set to true before the table loaders, so that any of them can clear it when its list is
        // null.
        setLoadCompleted(true);
        
        // If the data-status request throws, the pass ends here without touching any table or
        // timestamp.
        try {
            i = sloadDataStatus(conf.getId());
        } catch (Exception ex) {
        	Log.e(LOG_PREFIX_CONFPAL, "loadAllTable:sloadDataStatus ex:" + ex);
            return;
        }
        // With zero reported changes, only public group membership is refreshed, because
        // membership is not covered by the change count.
        if (i == 0) { // No change, only group members are reloaded
            try {
                sloadGroupMembers();
            } catch (Exception e) {
            }
        } else {
            // called website to get table info
            String url = Constants.URL_PREFIX_WSDATA + conf.getId();
            // The stored timestamp goes into the query with each space turned into '+'. A query
            // decoder reads '+' as a space, so the server gets the same text back. For example, a
            // stored "2020-01-01 10:00:00" is sent with '+' in place of the space.
            timestamp = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
            if (StringUtil.isNotEmpty(timestamp)) {
                timestamp = timestamp.replaceAll(" ", "+");
                url += "&timestamp=" + timestamp;
            } else {
                // Without a stored timestamp, this is a first full sync. loadIndividual stays true
                // and dataObj stays null, so every loader below falls back to its own per-table
                // URL and the bulk request is skipped.
                url += "&timestamp=";
                loadIndividual = true;
            }

            // Bulk mode: one request returns all changed tables under response.data. A missing
            // body, a missing syncTime or a missing data object ends the pass before any table is
            // written.
            if (loadIndividual == false) {
                String json = HttpUtil.httpGet(url);
                JSONObject jsonObj = JSONUtil.getJSONObject(json);
                if (jsonObj == null) {
                    return;
                }

                JSONObject respObj = null;
                try {
                    respObj = jsonObj.getJSONObject("response");
                } catch (Exception e) {
                }
                if (respObj != null) {
                    try {
                        // The sync time of this bulk response is recorded on dataStatusws. It is
                        // stored only if every loader succeeds; see the end of this method.
                        String syncTime = respObj.getString("syncTime");
                        dataStatusws.setSyncTimeStamp(syncTime);
                    } catch (Exception e) {
                        return;
                    }

                    try {
                        dataObj = respObj.getJSONObject("data");
                    } catch (Exception e) {
                    }
                }
                if (dataObj == null) {
                    return;
                }
            }
            
            // TOC loads first. In per-table mode sloadTOC seeds the sync timestamp from its own
            // response, and sloadAdImages, run later from sloadAdvertisements, reads the TOC
            // table.
            try {
                sloadTOC(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadMiscItems(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadIndicators(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadUser(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadAttendee(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadExhibitor(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            // Session dates are computed from BaseActivity.conference's start date, which
            // sloadCurrentConferenceData set before this pass.
            try {
                sloadSessions(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadPresentations(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadTrackTypes(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadInfodesks(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadInfoQnas(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadAttendeeBadges(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadSponsorLevel(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            // The program is tracks followed by talks, each with its own failure handling inside
            // sloadProgram's callees.
            try {
                sloadProgram(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadFloorMaps(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadLocations(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            // Besides saving advertisement rows, this downloads ad images. It does so after TOC,
            // because sponsor-ad TOC entries are checked too.
            try {
                sloadAdvertisements(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadCategory(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadExhibitorCategory(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadSessionCategory(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadCategoryTypes(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadFunctions(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadProduct(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadAttachments(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadSurveys(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadExhibitorStaffs(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            // Groups are saved before members are fetched, because sloadGroupMembers reads the
            // group list from the local table.
            try {
                sloadGroups(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            try {
                sloadGroupMembers();
            } catch (Exception e) {
            }
            try {
                sloadGroupPermissions(conf.getId(), dataObj);
            } catch (Exception e) {
            }
            // The sync timestamp is stored only when no loader reported a null list. After a
            // failed pass it is left as it was, so that pass does not advance it.
            if (DataLoader.getLoadCompleted() == true && DataLoader.dataStatusws != null) {
                DataLoader.dataStatusws.updateSyncTimeStamp();
            }
        }
    }
    
    
    /**
     * Returns the stored current conference without any network request.
     */
    public static Conference sloadDataForTest() {
    	return Configuration.findCurrentConference();
    }

    /**
     * Template shared by most table loaders. Take the named array from the bulk data when given,
     * or else request the table by confid with its timestamp id. A null list clears loadCompleted;
     * an empty list changes nothing. Otherwise every row is applied in one transaction: a positive
     * status replaces the row by id, and any other status deletes it.
     */
    private static void sloadMiscItems(int confid, JSONObject dataObj) {
        GenericWS<MiscItem> ws;

        if (dataObj != null) {
            ws = new GenericWS<MiscItem>(dataObj, "miscItems", MiscItem.class);
        } else {
            String url = Constants.URL_PREFIX_MISCITEMS + confid;
            ws = new GenericWS<MiscItem>(url, "miscItems", MiscItem.class, Constants.TS_ID_MISCITEMS);
        }
        List<MiscItem> list = ws.getList();
        // Null and empty are treated differently. Null means the request or parse failed and
        // blocks the sync timestamp update; an empty list simply means nothing changed.
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (MiscItem objT : list) {
                    // Status acts as a tombstone. A value of 0 or below from the server removes
                    // the local row with that id, and REPLACE handles both new and changed rows.
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO misc_item (subject, summary, body, type, weight, icon, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getSubject(), objT.getSummary(), objT.getBody(),
                                objT.getType(), objT.getWeight(), objT.getIcon(), objT.getId() };
                    } else {
                        sql = "DELETE FROM misc_item WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies exhibitor changes with the shared upsert/delete-by-status rule inside one
     * transaction.
     */
    private static void sloadExhibitor(int confid, JSONObject dataObj) {
        GenericWS<Exhibitor> ws;

        if (dataObj != null) {
            ws = new GenericWS<Exhibitor>(dataObj, "exhibitors", Exhibitor.class);
        } else {
            String url = Constants.URL_PREFIX_EXHIBITORS + confid;
            ws = new GenericWS<Exhibitor>(url, "exhibitors", Exhibitor.class,
                    Constants.TS_ID_EXIBITOR);
        }
        List<Exhibitor> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Exhibitor objT : list) {
                    if (objT.getStatus() > 0) {
                        // Seventeen columns and seventeen placeholders, with id and
                        // sponsor_level_id last. The array below has to keep this exact order.
                        sql = "REPLACE INTO exhibitor (name, description, logo, url, display_name, floor_url, booth_num"
                                + ", sponsor_level, sponsor_level_name,"
                                + " membership_level_logo, contact_user_id,  location_id, address, phone,"
                                + " type, id, sponsor_level_id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getDescription(), objT.getLogo(),
                                objT.getUrl(), objT.getDisplayName(), objT.getFloorUrl(),
                                objT.getBoothNum(), objT.getSponsorLevel(),
                                objT.getSponsorLevelName(), objT.getMembershipLevelLogo(),
                                objT.getContactUserId(), objT.getLocationId(), objT.getAddress(),
                                objT.getPhone(), objT.getType(), objT.getId(),
                                objT.getSponsorLevelId() };
                    } else {
                        sql = "DELETE FROM exhibitor WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies sponsor levels. Unlike the other loaders, it first deletes every stored level, so a
     * non-empty list acts as the complete set. An empty list leaves the table untouched.
     */
    private static void sloadSponsorLevel(int confid, JSONObject dataObj) {
        GenericWS<SponsorLevel> ws;
        // Decremented on entry and incremented only once the list has arrived, so a failed request
        // leaves SLOAD_FLAG one lower.
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<SponsorLevel>(dataObj, "sponsorLevels", SponsorLevel.class);
        } else {
            String url = Constants.URL_PREFIX_SPONSORLEVEL + confid;
            ws = new GenericWS<SponsorLevel>(url, "sponsorLevels", SponsorLevel.class,
                    Constants.TS_ID_SPONSORLEVEL);
        }
        List<SponsorLevel> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                String sql;
                Object[] obj;

                Configuration.getDBUtil().getDb().beginTransaction();
                // The table is wiped inside the same transaction as the rewrite, so the old levels
                // come back if the transaction does not commit. Levels missing from the list are
                // gone after it commits.
                Configuration.getDBUtil().delete("DELETE FROM sponsor_level");
                try {
                    for (SponsorLevel objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO sponsor_level (name, level, id) VALUES(?, ?, ?)";
                            obj = new Object[] { objT.getName(), objT.getLevel(), objT.getId() };
                        } else {
                            sql = "DELETE FROM sponsor_level WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Fetches a fresh copy of one user from the server and stores it. It returns the server's
     * bean, or null when the user argument is null or the request fails.
     */
    public static User sloadOneUser(User user) {

        if (user == null) {
            return null;
        }

        int userid = user.getId();

        String url = Constants.URL_PREFIX_USER_ONE + userid;

        String retStr = null;

        retStr = HttpUtil.httpGet(url);
        UserOneWS ws = new UserOneWS(retStr);
        User bean = ws.getBean();
        if (bean == null) {
            bean = null;
        } else {
            Configuration.updateOneUser(bean);
            // When the stored photo name differs from the server's, the locally cached icon file
            // for the old name is deleted, so the next display fetches the new picture. A null old
            // photo skips this.
            if (user.getPhoto() != null && !user.getPhoto().equals(bean.getPhoto())) {
                String file = Configuration.DIR_PEOPLE_ICON + user.getPhoto();
                File dbfile = new File(file);
                if (dbfile.exists()) {
                    dbfile.delete();
                }
            }
        }
        return bean;
    }

    /**
     * Applies user rows through Configuration.updateOneUser inside one transaction. No status
     * check is made here; each row goes to updateOneUser as received.
     */
    private static void sloadUser(int confid, JSONObject dataObj) {
        GenericWS<User> ws;

        if (dataObj != null) {
            ws = new GenericWS<User>(dataObj, "users", User.class);
        } else {
            String url = Constants.URL_PREFIX_USER + confid;
            ws = new GenericWS<User>(url, "users", User.class, Constants.TS_ID_USER);
        }
        List<User> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (User objT : list) {
                    Configuration.updateOneUser(objT);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies attendee rows. Before writing, each attendee's server password is replaced by
     * StringUtil.md5Str of it, and that hashed value is what goes into the password column.
     */
    private static void sloadAttendee(int confid, JSONObject dataObj) {
        GenericWS<Attendee> ws;

        if (dataObj != null) {
            ws = new GenericWS<Attendee>(dataObj, "attendees", Attendee.class);
        } else {
            String url = Constants.URL_PREFIX_ATTENDEES + confid;
            ws = new GenericWS<Attendee>(url, "attendees", Attendee.class,
                    Constants.TS_ID_ATTENDEE);
        }
        List<Attendee> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {

                for (Attendee objT : list) {

                    // The hash is worked out for every row, including rows that will be deleted;
                    // only the REPLACE branch uses it.
                    objT.setPasswordAttendee(StringUtil.md5Str(objT.getPassword()));
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO attendee (user_id, functions, password"
                                + ", directory_optout, id) VALUES(?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getUserId(), objT.getFunctions(),
                                objT.getPasswordAttendee(), objT.getDirectoryOptout(), objT.getId() };
                    } else {
                        sql = "DELETE FROM attendee WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies function rows with the upsert/delete-by-status rule and adjusts SLOAD_FLAG.
     */
    private static void sloadFunctions(int confid, JSONObject dataObj) {
        GenericWS<Function> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Function>(dataObj, "functions", Function.class);
        } else {
            String url = Constants.URL_PREFIX_FUNCTION + confid;
            ws = new GenericWS<Function>(url, "functions", Function.class, Constants.TS_ID_FUNCTION);
        }
        List<Function> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {
                String sql;
                Object[] obj;

                // These statements run one by one with no explicit transaction around them, unlike
                // most loaders in this class.
                for (Function objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO function (type,  name, mask, id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getType(), objT.getName(), objT.getMask(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM function WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Loads tracks, then talks. Each call does its own SLOAD_FLAG and loadCompleted bookkeeping.
     */
    private static void sloadProgram(int confid, JSONObject dataObj) {
        sloadTracks(confid, dataObj);
        sloadTalks(confid, dataObj);
    }

    /**
     * Applies track rows, including the track type and survey links, with the
     * upsert/delete-by-status rule and no explicit transaction.
     */
    private static void sloadTracks(int confid, JSONObject dataObj) {
        GenericWS<Track> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Track>(dataObj, "tracks", Track.class);
        } else {
            String url = Constants.URL_PREFIX_TRACK + confid;
            ws = new GenericWS<Track>(url, "tracks", Track.class, Constants.TS_ID_TRACK);
        }
        List<Track> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {
                String sql;
                Object[] obj;

                for (Track objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO track (name, sname, description, weight, color, icon, survey_id, track_type_id, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getSname(), objT.getDescription(),
                                objT.getWeight(), objT.getColor(), objT.getIcon(),
                                objT.getSurveyId(), objT.getTrackTypeId(), objT.getId() };
                    } else {
                        sql = "DELETE FROM track WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies sessions. Server start and end times arrive as seconds; they are stored as hhmm
     * integers and a date string.
     */
    private static void sloadSessions(int confid, JSONObject dataObj) {
        GenericWS<Session> ws;

        if (dataObj != null) {
            ws = new GenericWS<Session>(dataObj, "sessions", Session.class);
        } else {
            String url = Constants.URL_PREFIX_SESSION + confid;
            ws = new GenericWS<Session>(url, "sessions", Session.class, Constants.TS_ID_SESSION);
        }
        List<Session> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Session objT : list) {
                    // The raw seconds are kept aside, because the date below is computed from the
                    // unconverted start time after the bean's fields are overwritten.
                    int startTime = objT.getStartTime();
                    int endTime = objT.getEndTime();

                    // convert seconds into an hhmm value within the day
                    int timeint = ((startTime % (60 * 60 * 24)) / 60);
                    // Worked example: 52200 seconds is 870 minutes into the day, and 870 / 60 = 14
                    // with 870 % 60 = 30, so the stored value is 14 * 100 + 30 = 1430. Whole days
                    // are removed first by the modulo on 86400.
                    int time = (timeint / 60) * 100 + (timeint % 60);
                    objT.setStartTime(time);

                    timeint = ((endTime % (60 * 60 * 24)) / 60);
                    time = (timeint / 60) * 100 + (timeint % 60);
                    objT.setEndTime(time);
                    // The date comes from TimeUtil.caculateDate using the current conference's
                    // start date and the raw start seconds. BaseActivity.conference must therefore
                    // be set.
                    objT.setDate(TimeUtil.caculateDate(BaseActivity.conference.getFromDateDate(),
                            startTime));

                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO session (name, description, number, host_user_id, type"
                                + ", track_id, date, start_time, end_time, location_id, weight, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getDescription(),
                                objT.getNumber(), objT.getHostUserId(), objT.getType(),
                                objT.getTrackId(), TimeUtil.getDateStr(objT.getDate()),
                                objT.getStartTime(), objT.getEndTime(), objT.getLocationId(),
                                objT.getWeight(), objT.getId() };
                    } else {
                        sql = "DELETE FROM session WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies presentation rows, including their attachment list, timestamp, slide availability
     * and show flag, with the upsert/delete-by-status rule.
     */
    private static void sloadPresentations(int confid, JSONObject dataObj) {
        GenericWS<Presentation> ws;
        if (dataObj != null) {
            ws = new GenericWS<Presentation>(dataObj, "presentations", Presentation.class);
        } else {
            String url = Constants.URL_PREFIX_PRESENTATION + confid;
            ws = new GenericWS<Presentation>(url, "presentations", Presentation.class,
                    Constants.TS_ID_PRESENTATION);
        }
        List<Presentation> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Presentation objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO presentation (subject, summary, session_id"
                                + ", attachmentlist_id, timestamp, slides_avail, show, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getSubject(), objT.getSummary(),
                                objT.getSessionId(), objT.getAttachmentlistId(),
                                objT.getTimestamp(), objT.getSlidesAvail(), objT.getShow(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM presentation WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Always requests slides with their own URL, never from the bulk data. A failed or empty
     * response is ignored silently and does not clear loadCompleted.
     */
    private static void sloadSlides(int confid) {

        String url = Constants.URL_PREFIX_SLIDE + confid;
        GenericWS<Slide> ws = new GenericWS<Slide>(url, "slides", Slide.class,
                Constants.TS_ID_SLIDE);
        List<Slide> list = ws.getList();
        if (list != null && list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Slide objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO slide (title, summary, attachmentlist_id"
                                + ", session_id, id)"
                                + " VALUES(?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getTitle(), objT.getSummary(),
                                objT.getAttachmentlistId(), objT.getSessionId(), objT.getId() };
                    } else {
                        sql = "DELETE FROM slide WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies groups. Existing rows are updated without touching their chat state, and new rows
     * are inserted with the server's chat fields.
     */
    private static void sloadGroups(int confid, JSONObject dataObj) {
        GenericWS<Group> ws;
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Group>(dataObj, "groups", Group.class);
        } else {
            String url = Constants.URL_PREFIX_GROUPS + confid;
            ws = new GenericWS<Group>(url, "groups", Group.class, Constants.TS_ID_GROUPS);
        }
        List<Group> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                String sql;
                Object[] obj;

                boolean existRecord;
                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    for (Group objT : list) {
                        if (objT.getStatus() > 0) {
                            // An existence check decides the statement, because a REPLACE on an
                            // existing group would reset the columns the UPDATE leaves alone.
                            existRecord = Configuration
                                    .existRecord(String.format("SELECT * FROM groups WHERE id=%d",
                                            objT.getId()));
                            // new_msgs, sync_time and last_msg_time are absent from this UPDATE,
                            // so unread counts and chat sync positions kept locally survive a
                            // table refresh.
                            if (existRecord) {
                                sql = "UPDATE groups SET owner_user_id=?, type=?, name=?, user_id=?"
                                        + ", description=?, visibility=?, enrollment_policy=?"
                                        + ", msgboard_id=? WHERE id=?";
                                obj = new Object[] { objT.getOwnerUserId(), objT.getType(),
                                        objT.getName(), objT.getUserId(), objT.getDescription(),
                                        objT.getVisibility(), objT.getEnrollmentPolicy(),
                                        objT.getMsgboardId(), objT.getId() };
                            } else {
                                // A new group takes its chat fields from the server, with getSince
                                // as sync_time and last-message time in seconds.
                                sql = "REPLACE INTO groups (id, name, description, owner_user_id, type, "
                                        + "visibility, enrollment_policy, msgboard_id, user_id, new_msgs, sync_time"
                                        + ", last_msg_time)"
                                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                obj = new Object[] { objT.getId(), objT.getName(),
                                        objT.getDescription(), objT.getOwnerUserId(),
                                        objT.getType(), objT.getVisibility(),
                                        objT.getEnrollmentPolicy(), objT.getMsgboardId(),
                                        objT.getUserId(), objT.getNewMsgs(), objT.getSince(),
                                        objT.getLastMsgTimeSecs() };
                            }
                        } else {
                            sql = "DELETE FROM groups WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Refreshes the members of every stored group of the PUBLIC_GROUP type, one request per group,
     * in list order.
     */
    private static void sloadGroupMembers() {
        List<Group> groups = Configuration.loadGroups(Constants.PUBLIC_GROUP);

        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                sloadGroupMembersByID(groups.get(i).getId());
            }
        }
    }

    /**
     * Requests the member list of one group and stores it. SLOAD_FLAG is restored only when the
     * list arrives.
     */
    private static void sloadGroupMembersByID(final int groupId) {
        GenericWS<GroupMember> ws;
        String action = "list";
        SLOAD_FLAG--;
        String url = Constants.URL_PREFIX_GROUP_MEMBER + "action=" + action + "&groupid="
                + groupId;
        // TS_ID_NO_NEED is passed as the timestamp id, so this request is made without a stored
        // table timestamp.
        ws = new GenericWS<GroupMember>(url, "members", GroupMember.class, Constants.TS_ID_NO_NEED);
        List<GroupMember> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            saveGroupMembers(list);
            SLOAD_FLAG++;
        }
    }

    /**
     * Writes member rows with the upsert/delete-by-status rule in one transaction. It is shared by
     * the group loader and sCreateOneOnOneChat; a null or empty list does nothing.
     */
    public static void saveGroupMembers(List<GroupMember> list) {
        if (list != null && list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (GroupMember objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO group_member (id, join_time, group_id, member_user_id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getId(), objT.getJoinTime(), objT.getGroupId(),
                                objT.getMemberUserId() };
                    } else {
                        sql = "DELETE FROM group_member WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Sends a membership action for one user and group, then stores the member rows the server
     * returns. It returns true only when at least one row came back. An empty reply and a failed
     * request both give false.
     */
    public static Boolean groupMemeberAction(String action, int userId, final int groupId) {

        GenericWS<GroupMember> ws;
        String url = Constants.URL_PREFIX_GROUP_MEMBER + "action=" + action + "&userid=" + userId
                + "&groupid=" + groupId;
        ws = new GenericWS<GroupMember>(url, "members", GroupMember.class, Constants.TS_ID_NO_NEED);
        List<GroupMember> list = ws.getList();
        if (list == null) {
            return false;
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (GroupMember objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO group_member (id, join_time, group_id, member_user_id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getId(), objT.getJoinTime(), objT.getGroupId(),
                                objT.getMemberUserId() };
                    } else {
                        sql = "DELETE FROM group_member WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies talk rows, which link sessions, users, functions and presentations in sequence
     * order, with the upsert/delete-by-status rule.
     */
    private static void sloadTalks(int confid, JSONObject dataObj) {
        GenericWS<Talk> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Talk>(dataObj, "talks", Talk.class);
        } else {
            String url = Constants.URL_PREFIX_TALK + confid;
            ws = new GenericWS<Talk>(url, "talks", Talk.class, Constants.TS_ID_TALK);
        }
        List<Talk> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    String sql;
                    Object[] obj = null;
                    for (Talk objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO talk (session_id, user_id, functions"
                                    + ", presentation_id, sequence, id)"
                                    + " VALUES(?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getSessionId(), objT.getUserId()
                                    , objT.getFunctions(),
                                    objT.getPresentationId(), objT.getSequence(), objT.getId() };
                        } else {
                            sql = "DELETE FROM talk WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies group permission rows, each a group, object, object type, action and permission,
     * with the upsert/delete-by-status rule.
     */
    private static void sloadGroupPermissions(int confid, JSONObject dataObj) {
        GenericWS<GroupPermission> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<GroupPermission>(dataObj, "groupPermissions", GroupPermission.class);
        } else {
            String url = Constants.URL_PREFIX_GROUP_PERMISSIONS + confid;
            ws = new GenericWS<GroupPermission>(url, "groupPermissions", GroupPermission.class,
                    Constants.TS_ID_GROUP_PERMISSIONS);
        }
        List<GroupPermission> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    String sql;
                    Object[] obj = null;
                    for (GroupPermission objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO group_permission (id, group_id, object_id, object_type, action, permission)"
                                    + " VALUES(?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getId(), objT.getGroupId(), objT.getObjectId(), objT.getObjectType(), objT.getAction(), objT.getPermission()};
                        } else {
                            sql = "DELETE FROM group_permission WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies floor map rows; the server address field goes into map_address.
     */
    private static void sloadFloorMaps(int confid, JSONObject dataObj) {
        GenericWS<FloorMap> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<FloorMap>(dataObj, "floormaps", FloorMap.class);
        } else {
            String url = Constants.URL_PREFIX_FLOORMAPS + confid;
            ws = new GenericWS<FloorMap>(url, "floormaps", FloorMap.class,
                    Constants.TS_ID_FLOORMAPS);
        }
        List<FloorMap> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                String sql;
                Object[] obj;

                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    for (FloorMap objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO floormap (name, file_path, id, map_address) VALUES(?, ?, ?, ?)";
                            obj = new Object[] { objT.getName(),
                                    objT.getFilePath(), objT.getId(), objT.getAddress() };
                        } else {
                            sql = "DELETE FROM floormap WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies location rows, each a name, a floor map id and a rectangle (x, y, height, width) on
     * that map.
     */
    private static void sloadLocations(int confid, JSONObject dataObj) {
        GenericWS<Location> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Location>(dataObj, "locations", Location.class);
        } else {
            String url = Constants.URL_PREFIX_LOCATION + confid;
            ws = new GenericWS<Location>(url, "locations", Location.class,
                    Constants.TS_ID_LOCATION);
        }
        List<Location> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                String sql;
                Object[] obj;

                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    for (Location objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO location (loc_name, floormap_id, x, y, height, width, id)"
                                    + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getLocName(),
                                    objT.getFloormapId(), objT.getX(), objT.getY(),
                                    objT.getHeight(), objT.getWidth(), objT.getId() };
                        } else {
                            sql = "DELETE FROM location WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies advertisement rows and then downloads their images. SLOAD_FLAG is restored before
     * the image step, so image failures do not affect it.
     */
    private static void sloadAdvertisements(int confid, JSONObject dataObj) {
        GenericWS<Advertisement> ws;

        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Advertisement>(dataObj, "ads", Advertisement.class);
        } else {
            String url = Constants.URL_PREFIX_ADVERTISEMENT + confid;
            ws = new GenericWS<Advertisement>(url, "ads", Advertisement.class,
                    Constants.TS_ID_ADVERTISEMENT);
        }
        List<Advertisement> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {
            if (list.size() > 0) {

                String sql;
                Object[] obj;

                Configuration.getDBUtil().getDb().beginTransaction();
                try {

                    for (Advertisement objT : list) {
                        if (objT.getStatus() > 0) {
                            sql = "REPLACE INTO advertisement (exhibitor_id, description, type, trigger"
                                    + ", clickable, weight, landscape_image, portrait_image, url, id)"
                                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getExhibitorId(), objT.getDescription(),
                                    objT.getType(), objT.getTrigger(),
                                    objT.getClickable(), objT.getWeight(), objT.getLandscapeImage(),
                                    objT.getPortraitImage(), objT.getUrl(), objT.getId() };
                        } else {
                            sql = "DELETE FROM advertisement WHERE id=?";
                            obj = new Object[] { objT.getId() };
                        }
                        Configuration.getDBUtil().execSQL(sql, obj);
                    }

                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            }
            SLOAD_FLAG++;
            // Images are fetched only after the rows are committed, because sloadAdImages reads
            // the advertisement table. Failures here are swallowed.
            try {
                sloadAdImages(confid);
            } catch (Exception e) {
            }
        }
    }

    // sync ad image here
    private static void sloadAdImages(int confid) {
        // Works from the stored advertisements of every type, so images for ads from earlier
        // passes are checked again too.
        List<Advertisement> ads = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_ALL);
        Advertisement ad;

        for (int i = 0; i < ads.size(); i++) {
            ad = ads.get(i);
            try {
                // Banner ads need their landscape image; every other type needs the p5 portrait
                // variant. sgetImagePathVendor downloads only when the file is missing.
                if (ad.getType() == Constants.AD_TYPE_BANNER) {
                    // sync landscape image
                    sgetImagePathVendor(ad.getLandscapeImage());
                } else {
                    // sync portrait image _p5.jpg
                    sgetImagePathVendor(ad.getP5PortraitImage());
                }
            } catch (Exception e) {
            }
        }

        // sync portrait for TOC ad
        List<TOC> tocs = Configuration.loadToc();
        // Sponsor-ad TOC entries can point at an advertisement that is not stored. For those, the
        // portrait image name is derived from the entry's description.
        if (tocs != null && tocs.size() > 0) {
            for (TOC toc : tocs) {
                if (toc.getType() == Constants.TOC_TYPE_SPONSORAD) {
                    ad = Configuration.loadAdvertisementById(toc.getObjectId());
                    if (ad == null) {
                        try {
                            // try to sync it from toc
                            sgetImagePathVendor(
                                    getP5ImageNameForTOCAd(toc.getDescription()));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a TOC sponsor-ad image name by appending "-p5.jpg"; for example, "banner" becomes
     * "banner-p5.jpg".
     */
    public static String getP5ImageNameForTOCAd(String name) {
        return name + "-p5.jpg";
    }

    /**
     * Loads the conference's config items and, when allowed, runs the full table pass. It is the
     * only place in this class that calls loadAllTables.
     */
    private static void sloadConfigs(Conference conf, String deviceInfo) {
        GenericWS<ConfigBean> ws;
        String url;

        int confid = conf.getId();
        url = Constants.URL_PREFIX_CONFIG + confid + "&" + deviceInfo;

        ws = new GenericWS<ConfigBean>(url, "items", ConfigBean.class, Constants.TS_ID_CONFIG);
        List<ConfigBean> list = ws.getList();
        // A failed request and an empty list both end here, so no tables are loaded on that pass.
        if (list == null) {
        } else if (list.size() != 0) {

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (ConfigBean objT : list) {
                    // Config rows are replaced by id with no status check, so config items are
                    // never deleted here.
                    String sql = "REPLACE INTO config (key, value, id)"
                            + " VALUES(?, ?, ?)";
                    Object[] obj = new Object[] { objT.getKey(), objT.getValue(), objT.getId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            
            // The table pass runs when the freshly stored appRequireLogin flag is false or a user
            // with a positive id is signed in. BaseActivity.user must be non-null when login is
            // required.
            if(Configuration.findBoolConfigByKey("appRequireLogin") == false || BaseActivity.user.getId() > 0){
                loadAllTables(conf, deviceInfo);
            }
        }
    }

    /**
     * Loads the signed-in user's contacts for the current conference. Each contact row is
     * replaced, and any user embedded in a contact is stored as well. Failure is silent.
     */
    public static void sloadContact(int userid) {
        String url = Constants.URL_PREFIX_CONTACTS + userid + "&confid=" + BaseActivity.conference.getId();
        
        ContactWS ws = new ContactWS(url, "contacts", Contact.class,
                Constants.TS_ID_CONTACTS);
        List<Contact> list = ws.getList();
        if (list == null) {
        } else if (list.size() != 0) {

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Contact objT : list) {
                    String sql = "REPLACE INTO contact (user_id, contact_user_id, connection, id)"
                            + " VALUES(?, ?, ?, ?)";
                    Object[] obj = new Object[] { objT.getUserId(), objT.getContactUserId(),
                            objT.getConnection(), objT.getId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                    // A contact can carry its user's details, which are saved through
                    // updateOneUser so the contact can be shown without a separate user request.
                    if (objT.getUser() != null) {
                        Configuration.updateOneUser(objT.getUser());
                    }
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies info desks. There is no size check, so an empty list still opens and commits an
     * empty transaction.
     */
    private static void sloadInfodesks(int confid, JSONObject dataObj) {
        GenericWS<InfoDesk> ws;
        if (dataObj != null) {
            ws = new GenericWS<InfoDesk>(dataObj, "infodesks", InfoDesk.class);
        } else {
            String url = Constants.URL_PREFIX_INFODESKS + confid;
            ws = new GenericWS<InfoDesk>(url, "infodesks", InfoDesk.class,
                    Constants.TS_ID_INFODESKS);
        }
        List<InfoDesk> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (InfoDesk objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO infodesk (name, weight, icon, id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getWeight(),
                                objT.getIcon(), objT.getId() };
                    } else {
                        sql = "DELETE FROM infodesk WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies info desk questions and answers, linked by infodesk_id, with the
     * upsert/delete-by-status rule.
     */
    private static void sloadInfoQnas(int confid, JSONObject dataObj) {
        GenericWS<InfoQna> ws;

        if (dataObj != null) {
            ws = new GenericWS<InfoQna>(dataObj, "qnas", InfoQna.class);
        } else {
            String url = Constants.URL_PREFIX_INFOQNAS + confid;
            ws = new GenericWS<InfoQna>(url, "qnas", InfoQna.class, Constants.TS_ID_INFOQNAS);
        }
        List<InfoQna> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (InfoQna objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO info_qna (infodesk_id,  question, answer, icon, weight, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getInfodeskId(), objT.getQuestion(),
                                objT.getAnswer(), objT.getIcon(), objT.getWeight(), objT.getId() };
                    } else {
                        sql = "DELETE FROM info_qna WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies track types, including their ttsname, with the upsert/delete-by-status rule.
     */
    private static void sloadTrackTypes(int confid, JSONObject dataObj) {
        GenericWS<TrackType> ws;
        if (dataObj != null) {
            ws = new GenericWS<TrackType>(dataObj, "trackTypes", TrackType.class);
        } else {
            String url = Constants.URL_PREFIX_TRACKTYPES + confid;
            ws = new GenericWS<TrackType>(url, "trackTypes", TrackType.class,
                    Constants.TS_ID_TRACKTYPES);
        }
        List<TrackType> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (TrackType objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO track_type (name, weight, id, ttsname)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getWeight(), objT.getId(), objT.getTtsname() };
                    } else {
                        sql = "DELETE FROM track_type WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies attendee badges from the "abs" array, linking users to badge names and ids.
     */
    private static void sloadAttendeeBadges(int confid, JSONObject dataObj) {
        GenericWS<AttendeeBadge> ws;

        if (dataObj != null) {
            ws = new GenericWS<AttendeeBadge>(dataObj, "abs", AttendeeBadge.class);
        } else {
            String url = Constants.URL_PREFIX_ATTENDEE_BADGES + confid;
            ws = new GenericWS<AttendeeBadge>(url, "abs", AttendeeBadge.class,
                    Constants.TS_ID_ATTENDEE_BADGES);
        }
        List<AttendeeBadge> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (AttendeeBadge objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO attendee_badge (user_id, badge_name, badge_id, id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getUserId(), objT.getBadgeName(),
                                objT.getBadgeId(), objT.getId() };
                    } else {
                        sql = "DELETE FROM attendee_badge WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies survey indicators and their answer choices in one transaction. The list comes
     * through SurveyWS rather than GenericWS.
     */
    private static void sloadIndicators(int confid, JSONObject dataObj) {
        SurveyWS ws;
        if (dataObj != null) {
            ws = new SurveyWS(dataObj, "surveyIndicators", SurveyIndicator.class);
        } else {
            String url = Constants.URL_PREFIX_SURVEYS + confid;
            ws = new SurveyWS(url, "surveyIndicators", SurveyIndicator.class,
                    Constants.TS_ID_SURVEYS);
        }
        List<SurveyIndicator> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() != 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (SurveyIndicator objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO survey_indicator (survey_id, body, answer_type, min_score, max_score, indicator_id"
                                + ", weight, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getSurveyId(), objT.getBody(),
                                objT.getAnswerType(), objT.getMinScore(), objT.getMaxScore(),
                                objT.getIndicatorId(), objT.getWeight(), objT.getId() };
                    } else {
                        sql = "DELETE FROM survey_indicator WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);

                    // Choices are written for every indicator in the list, whatever the
                    // indicator's status, and each choice row is replaced by its own id.
                    List<SurveyIndicatorChoice> choices = objT.getChoices();
                    if (choices != null && choices.size() > 0) {
                        for (SurveyIndicatorChoice objTC : choices) {
                            sql = "REPLACE INTO survey_indicator_choice (indicator_id, label"
                                    + ", score, weight, mask, id)"
                                    + " VALUES(?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objTC.getIndicatorId(), objTC.getLabel(),
                                    objTC.getScore(), objTC.getWeight(), objTC.getMask(),
                                    objTC.getId() };
                            Configuration.getDBUtil().execSQL(sql, obj);
                        }
                    }
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Replaces the stored incoming connection requests for userid with the server's list. It
     * returns the number of requests Configuration.loadConnectionRequestsForUser then finds, or -1
     * when the request failed.
     */
    public static int sloadConnRequest(int userid) {

        String url = Constants.URL_PREFIX_CONN_REQUESTS + userid
                + "&confid=" + BaseActivity.conference.getId();
        
        GenericWS<ConnRequest> ws = new GenericWS<ConnRequest>(url, "requests", ConnRequest.class,
                Constants.TS_ID_CONN_REQUESTS);
        List<ConnRequest> list = ws.getList();
        if (list == null) {
        } else {
            // All requests addressed to this user are deleted before the list is written, so an
            // empty server list clears them. Requests this user sent are not touched by this
            // delete.
            cleanConnRequestsForUser(userid);

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (ConnRequest objT : list) {
                    String sql = "REPLACE INTO conn_request (personal_msg"
                            + ", from_user_id, to_user_id, send_count, request_time, read_time"
                            + ", accept_time, withdraw_time, decline_time, id)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    Object[] obj = new Object[] { objT.getPersonalMsg(),
                            objT.getFromUserId(), objT.getToUserId(), objT.getSendCount(),
                            objT.getRequestTime(), objT.getReadTime(), objT.getAcceptTime(),
                            objT.getWithdrawTime(), objT.getDeclineTime(), objT.getId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            return Configuration.loadConnectionRequestsForUser(userid).size();
        }
        return -1;
    }

    /**
     * Deletes every stored connection request whose to_user_id is userid.
     */
    private static void cleanConnRequestsForUser(int userid) {
        String sql = "DELETE FROM conn_request WHERE to_user_id=?";
        Object[] obj = new Object[] { userid };
        Configuration.getDBUtil().execSQL(sql, obj);
    }

    /**
     * Applies table-of-contents entries and caches their image icons. In per-table mode it also
     * supplies the sync timestamp for the pass.
     */
    private static void sloadTOC(int confid, JSONObject dataObj) {
        GenericWS<TOC> ws;

        if (dataObj != null) {
            ws = new GenericWS<TOC>(dataObj, "toc", TOC.class);
        } else {
            String url = Constants.URL_PREFIX_TOC + confid;
            ws = new GenericWS<TOC>(url, "toc", TOC.class, Constants.TS_ID_TOC);
        }
        List<TOC> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            // In per-table mode no bulk syncTime was recorded, so the TOC response's sync time is
            // used. dataStatusws must already be set by sloadDataStatus.
            if (dataStatusws.getSyncTimeStamp() == null) {
                dataStatusws.setSyncTimeStamp(ws.getSyncTime());
            }

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (TOC objT : list) {
                    if (objT.getStatus() > 0) {
                        String filePath = null;
                        // An active entry needs a non-null icon, because it is lower-cased before
                        // checking.
                        String icon = objT.getIcon().toLowerCase();
                        // An icon name containing .png, .jpg or .jpeg in any letter case, such as
                        // "Map.PNG", is downloaded now and its local path is stored. Other icons,
                        // and failed downloads, store a null path.
                        if (icon.lastIndexOf(".png") >= 0
                                || icon.lastIndexOf(".jpg") >= 0
                                || icon.lastIndexOf(".jpeg") >= 0) {
                            try {
                                filePath = sgetImagePathVendor(objT.getIcon());
                            } catch (Exception e) {
                            }
                        }
                        sql = "REPLACE INTO toc (title, description, type, weight, icon"
                                + ", icon_file_path, object_id, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getTitle(), objT.getDescription(), objT.getType(),
                                objT.getWeight(), objT.getIcon(), filePath, objT.getObjectId(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM toc WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies exhibitor products, with attachment list and photo, using the
     * upsert/delete-by-status rule.
     */
    private static void sloadProduct(int confid, JSONObject dataObj) {
        GenericWS<Product> ws;

        if (dataObj != null) {
            ws = new GenericWS<Product>(dataObj, "products", Product.class);
        } else {
            String url = Constants.URL_PREFIX_PRODUCTS + confid;
            ws = new GenericWS<Product>(url, "products", Product.class, Constants.TS_ID_PRODUCTS);
        }
        List<Product> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Product objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO product (name, summary, description"
                                + ", exhibitor_id, attachmentlist_id, photo, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getSummary(), objT.getDescription(),
                                objT.getExhibitorId(), objT.getAttachmentlistId(),
                                objT.getPhoto(), objT.getId() };
                    } else {
                        sql = "DELETE FROM product WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies category rows. Here SLOAD_FLAG is restored inside the non-null branch even for an
     * empty list, which then commits an empty transaction.
     */
    private static void sloadCategory(int confid, JSONObject dataObj) {
        GenericWS<Category> ws;
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<Category>(dataObj, "categories", Category.class);
        } else {
            String url = Constants.URL_PREFIX_CATEGORIES + confid;
            ws = new GenericWS<Category>(url, "categories", Category.class, Constants.TS_ID_CATEGORIES);
        }
        List<Category> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Category objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO category (dname, sname, weight, icon, color, type, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getDname(), objT.getSname(),
                                objT.getWeight(),
                                objT.getIcon(),
                                objT.getColor(),
                                objT.getType(), objT.getId() };
                    } else {
                        sql = "DELETE FROM category WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies attachment rows with their file name, path, size and upload time. An empty list
     * commits an empty transaction.
     */
    private static void sloadAttachments(int confid, JSONObject dataObj) {
        GenericWS<Attachment> ws;

        if (dataObj != null) {
            ws = new GenericWS<Attachment>(dataObj, "attachments", Attachment.class);
        } else {
            String url = Constants.URL_PREFIX_ATTACHMENT + confid;
            ws = new GenericWS<Attachment>(url, "attachments", Attachment.class, Constants.TS_ID_ATTACHMENT);
        }

        List<Attachment> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Attachment objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO attachment (attachmentlist_id,  description, file_name"
                                + ", file_path, file_size, upload_time, id)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getAttachmentlistId(), objT.getDescription(),
                                objT.getFileName(), objT.getFilePath(), objT.getFileSize(),
                                objT.getUploadTime(), objT.getId() };
                    } else {
                        sql = "DELETE FROM attachment WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Applies exhibitor-to-category links from the "ecs" array.
     */
    private static void sloadExhibitorCategory(int confid, JSONObject dataObj) {
        GenericWS<ExhibitorCategory> ws;
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<ExhibitorCategory>(dataObj, "ecs", ExhibitorCategory.class);
        } else {
            String url = Constants.URL_PREFIX_EXHICATEGORY + confid;
            ws = new GenericWS<ExhibitorCategory>(url, "ecs", ExhibitorCategory.class,
                    Constants.TS_ID_EXHICATEGORY);
        }
        List<ExhibitorCategory> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (ExhibitorCategory objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO exhibitor_category (exhibitor_id, category_id, id)"
                                + " VALUES(?, ?, ?)";
                        obj = new Object[] { objT.getExhibitorId(), objT.getCategoryId(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM exhibitor_category WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies session-to-category links from the "scs" array.
     */
    private static void sloadSessionCategory(int confid, JSONObject dataObj) {
        GenericWS<SessionCategory> ws;
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<SessionCategory>(dataObj, "scs", SessionCategory.class);
        } else {
            String url = Constants.URL_PREFIX_SESSIONCATEGORY + confid;
            ws = new GenericWS<SessionCategory>(url, "scs", SessionCategory.class,
                    Constants.TS_ID_SESSIONCATEGORY);
        }
        List<SessionCategory> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (SessionCategory objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO session_category (session_id, category_id, id)"
                                + " VALUES(?, ?, ?)";
                        obj = new Object[] { objT.getSessionId(), objT.getCategoryId(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM session_category WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            SLOAD_FLAG++;
        }
    }

    /**
     * Applies category types from the "cts" array, each with a name, value and target.
     */
    private static void sloadCategoryTypes(int confid, JSONObject dataObj) {
        GenericWS<CategoryType> ws;
        SLOAD_FLAG--;
        if (dataObj != null) {
            ws = new GenericWS<CategoryType>(dataObj, "cts", CategoryType.class);
        } else {
            String url = Constants.URL_PREFIX_CATEGORYTYPES + confid;
            ws = new GenericWS<CategoryType>(url, "cts", CategoryType.class,
                    Constants.TS_ID_CATEGORYTYPES);
        }
        List<CategoryType> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (CategoryType objT : list) {
                    if (objT.getStatus() > 0) {
                        sql = "REPLACE INTO category_type (name, value, target, id)"
                                + " VALUES(?, ?, ?, ?)";
                        obj = new Object[] { objT.getName(), objT.getValue(), objT.getTarget(),
                                objT.getId() };
                    } else {
                        sql = "DELETE FROM category_type WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
            SLOAD_FLAG++;
        }
    }
    
    /**
     * Builds the key under which a group's chat sync time is stored for the signed-in user. For
     * example, group 12 and user 5 give "Group12-User5". BaseActivity.user must be set.
     */
    public static String groupTimestampKey(int groupId) {
        return String.format("Group%d-User%d", groupId,
                BaseActivity.user.getId());
    }

    /**
     * Loads the user's chat groups. For each stored chat group with a saved sync time, the request
     * carries that group's position. The result is written to the groups table and a per-group
     * timestamp is saved. It returns the number of groups in the response, or 0 on any failure or
     * an empty list.
     */
    public static int sloadChatGroups(int userId) {
        String timeStampKey, timeStamp;
        ChatGroupTimestamp chatTimeStamp = null;
        boolean existRecord;
        String syncTime;

        String url = Constants.URL_PREFIX_GET_CHAT_GROUPS + BaseActivity.conference.getId()
                + "&userid=" + userId;

        List<Group> chatGroups = Configuration.loadChatGroups();
        if (chatGroups != null) {
            for (int i = 0; i < chatGroups.size(); i++) {
                timeStampKey = groupTimestampKey(chatGroups.get(i).getId());
                timeStamp = Configuration.findChatTimestampForData(timeStampKey);
                // Each chat group with a stored timestamp adds its own pair, for example
                // "&gid=4&since=..." followed by "&gid=9&since=...". Groups without one add
                // nothing.
                if (StringUtil.isNotEmpty(timeStamp)) {
                    // use group time stamp;
                    url += "&gid=" + chatGroups.get(i).getId();
                    timeStamp = timeStamp.replaceAll(" ", "+");
                    url += "&since=" + timeStamp;
                }
            }
        }

        String retStr = HttpUtil.httpGet(url);

        // A null reply means the request failed; 0 is returned without touching the database.
        if (retStr == null) {
            return 0;
        }

        // get some bean from json
        JSONObject respObj = null;
        JSONObject jsonObj = null;
        JSONArray array = null;
        List<Group> list;
        int groupCount;

        // If the reply is not JSON, jsonObj is null. The next line then throws inside the outer
        // try, and the method logs the error and returns 0.
        jsonObj = JSONUtil.getJSONObject(retStr);
        try {
            respObj = jsonObj.getJSONObject("response");
            if (respObj == null) {
                return 0;
            }
            try {
                // A response without syncTime is rejected before any group is parsed or stored.
                syncTime = respObj.getString("syncTime");
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing syncTime from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            try {
                array = respObj.getJSONArray("groups");
                list = new ArrayList<Group>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sObj = array.getJSONObject(i);
                    Group bean = new Group();
                    JSONUtil.setMethodsValue(bean, sObj);
                    list.add(bean);
                }
                groupCount = array.length();
                // An empty groups array returns 0 with no database writes.
                if (groupCount == 0) {
                    return 0;
                }
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing groups from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            try {
                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    String sql;
                    Object[] obj;
                    for (Group objT : list) {
                        existRecord = Configuration.existRecord(
                                String.format("SELECT * FROM groups WHERE id=%d", objT.getId()));

                        if (existRecord) {
                            // An existing group gets its description fields, last message time and
                            // unread count from the server, while its sync_time is left as stored.
                            ContentValues values = new ContentValues(10);
                            values.put("owner_user_id", objT.getOwnerUserId());
                            values.put("type", objT.getType());
                            values.put("name", objT.getName());
                            values.put("user_id", objT.getUserId());
                            values.put("description", objT.getDescription());
                            values.put("visibility", objT.getVisibility());
                            values.put("enrollment_policy", objT.getEnrollmentPolicy());
                            values.put("msgboard_id", objT.getMsgboardId());
                            values.put("last_msg_time", objT.getLastMsgTimeSecs());
                            values.put("new_msgs", objT.getNewMsgs());

                            Configuration.getDBUtil().update("groups", values, "id = ?"
                                    , new String[] { Integer.toString(objT.getId()) });

                        } else {
                            // A new group is inserted with the server's since value as its
                            // sync_time.
                            sql = "INSERT INTO groups (id, owner_user_id, type, name, user_id"
                                    + ", description, visibility, enrollment_policy, msgboard_id, last_msg_time"
                                    + ", sync_time, new_msgs)"
                                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getId(), objT.getOwnerUserId(), objT.getType(),
                                    objT.getName(), objT.getUserId(), objT.getDescription(),
                                    objT.getVisibility(), objT.getEnrollmentPolicy(),
                                    objT.getMsgboardId(), objT.getLastMsgTimeSecs(), objT.getSince(),
                                    objT.getNewMsgs() };

                            Configuration.getDBUtil().execSQL(sql, obj);
                        }

                        // Each returned group's timestamp record is saved with that group's since
                        // value, so the next call sends it as that group's since parameter.
                        timeStampKey = groupTimestampKey(objT.getId());
                        chatTimeStamp = new ChatGroupTimestamp();
                        chatTimeStamp.setData(timeStampKey);
                        chatTimeStamp.setSyncTime(objT.getSince());
                        chatTimeStamp.setGroupId(objT.getId());
                        chatTimeStamp.setUserId(BaseActivity.user.getId());
                        Configuration.saveChatSyncTimestampWithData(chatTimeStamp);
                    }
                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing groups from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            return groupCount;

        } catch (Exception ex) {
            Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing response from json, ex:")
                    .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
        }

        return 0;
    }

    /**
     * Fetches new messages of one group with a GET and stores them through getChatMsgs.
     */
    public static int sGetChatMsgs(int groupId, int userId, String syncTime) {
        String url = Constants.URL_PREFIX_GET_CHAT_MSGS + "&groupid=%d&userid=%d";
        url = String.format(url, groupId, userId);

        return getChatMsgs(url, groupId, null, syncTime);
    }

    /**
     * Posts msgBody to one group and stores whatever messages the reply returns, through
     * getChatMsgs.
     */
    public static int sAddChatMsg(int groupId, int userId, String syncTime, String msgBody) {
        String url = Constants.URL_PREFIX_ADD_CHAT_MSG + "&groupid=%d&userid=%d";
        url = String.format(url, groupId, userId);

        return getChatMsgs(url, groupId, msgBody, syncTime);
    }

    /**
     * Shared by fetching and posting chat messages. A non-null msgBody makes the call a POST with
     * field "body"; otherwise it is a GET. New messages are inserted, the group's last-message
     * time, unread count and sync time are updated, and the group's timestamp record is saved. It
     * returns the number of messages in the reply, or 0 on failure.
     */
    public static int getChatMsgs(String url, int groupId, String msgBody, String syncTime) {

        // The sync time is sent with each space turned into '+', which a query decoder reads back
        // as a space.
        if (StringUtil.isNotEmpty(syncTime)) {
            // use group time stamp;
            syncTime = syncTime.replaceAll(" ", "+");
            url += "&timestamp=" + syncTime;
        }

        String retStr = null;
        if (msgBody != null) {
            Map<String, String> values = new HashMap<String, String>(1);
            values.put("body", msgBody);
            retStr = HttpUtil.httpPost(url, values);
        } else {
            retStr = HttpUtil.httpGet(url);
        }

        if (retStr == null) {
            return 0;
        }

        // get some bean from json
        JSONObject respObj = null;
        JSONObject jsonObj = null;
        JSONArray array = null;
        List<Msg> list;
        int msgCount;
        String newSyncTime;

        jsonObj = JSONUtil.getJSONObject(retStr);
        try {
            respObj = jsonObj.getJSONObject("response");
            if (respObj == null) {
                return 0;
            }
            try {
                newSyncTime = respObj.getString("syncTime");
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing syncTime from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            try {
                array = respObj.getJSONArray("msgs");
                list = new ArrayList<Msg>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sObj = array.getJSONObject(i);
                    Msg bean = new Msg();
                    JSONUtil.setMethodsValue(bean, sObj);
                    list.add(bean);
                }
                msgCount = array.length();
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing msg from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            try {
                Configuration.getDBUtil().getDb().beginTransaction();
                try {
                    String sql;
                    Object[] obj;
                    for (Msg objT : list) {
                        // Messages whose id is already stored are skipped, so repeated replies
                        // never overwrite a stored message. New ones get the reply's sync time and
                        // status 1.
                        if (!Configuration.existRecord(
                                String.format("SELECT * FROM msg WHERE id=%d", objT.getId()))) {

                            sql = "REPLACE INTO msg (id, user_id, subject, body"
                                    + ", create_time, msgboard_id, sync_time"
                                    + ", status)"
                                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                            obj = new Object[] { objT.getId(), objT.getUserId(), objT.getSubject(),
                                    objT.getBody(), objT.getCreateTimeSecs(), objT.getMsgboardId(),
                                    newSyncTime, 1 };

                            Configuration.getDBUtil().execSQL(sql, obj);
                        }
                    }
                    // replace 3 fields in group
                    String lastMsgTime = Configuration.getLastMessageTime(groupId);
                    // last_msg_time is read back from the local messages after the inserts,
                    // new_msgs is reset to 0, and sync_time takes the reply's value, all on the
                    // group given by groupId.
                    ContentValues values = new ContentValues(3);
                    values.put("last_msg_time", lastMsgTime);
                    values.put("new_msgs", 0);
                    values.put("sync_time", newSyncTime);
                    Configuration.getDBUtil().update("groups", values, "id = ?",
                            new String[] { Integer.toString(groupId) });

                    // The timestamp record saved here is what sloadChatGroups later sends as this
                    // group's since value.
                    String timeStampKey = groupTimestampKey(groupId);
                    ChatGroupTimestamp chatTimeStamp = new ChatGroupTimestamp();
                    chatTimeStamp.setData(timeStampKey);
                    chatTimeStamp.setSyncTime(newSyncTime);
                    chatTimeStamp.setGroupId(groupId);
                    chatTimeStamp.setUserId(BaseActivity.user.getId());
                    Configuration.saveChatSyncTimestampWithData(chatTimeStamp);

                    Configuration.getDBUtil().getDb().setTransactionSuccessful();
                } finally {
                    Configuration.getDBUtil().getDb().endTransaction();
                }
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing msg from json, ex:")
                        .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
                return 0;
            }

            // The count includes messages that were already stored and so were skipped above.
            return msgCount;

        } catch (Exception ex) {
            Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("Error for passing response from json, ex:")
                    .append(ex.getMessage()).append(", json:").append(jsonObj).toString());
        }

        return 0;
    }

    /**
     * Presentation actually is slide, will retrieve pdf for it
     * 
     * @param slide
     * @param deviceInfo
     * @return local path of the pdf, or null
     * @throws Exception
     */
    public static String sgetSlidePath(Presentation slide, String deviceInfo) throws Exception {
        int alid = slide.getAttachmentlistId();
        int aid = slide.getAttachmentId();
        int timestamp = 0, newTimestamp = 0;
        String file, trueFilename;
        boolean isTruePresentation;

        // With neither an attachment list id nor an attachment id, there is nothing to fetch and
        // null is returned.
        if (alid < 1 && aid < 1) {
            trueFilename = null;
        } else {
            isTruePresentation = false;
            // A positive id marks a real presentation. Those use the slides endpoint and a server
            // timestamp check; other items use the attachment download endpoint and are fetched
            // only when missing.
            if (slide.getId() > 0) {
                isTruePresentation = true;
            }
            // The local file name joins both ids; for example, list 12 and attachment 0 give
            // "12_0.pdf" under the slide directory.
            file = alid + "_" + aid + ".pdf";

            String pathPostfix = Configuration.DIR_SLIDE_IN_ROOT + File.separator + file;
            trueFilename = Configuration.DATA_ROOT_PATH + File.separator + pathPostfix;
            File dbfile = new File(trueFilename);

            String url = Constants.URL_PREFIX_PRODUCT_ATTACHMENT + BaseActivity.conference.getId()
                    + "&aid=" + aid + "&userid=" + BaseActivity.user.getId() + "&action=download&"
                    + deviceInfo;

            if (isTruePresentation) {
                timestamp = slide.getTimestamp();
                newTimestamp = sgetSlideTimestamp(alid);
                url = Constants.URL_PREFIX_FILE_SLIDES + BaseActivity.conference.getId()
                        + "&alid=" + alid + "&userid=" + BaseActivity.user.getId()
                        + "&action=slide&" + deviceInfo;
            }

            // The file is downloaded when it is missing, or when the server's timestamp is newer
            // than the stored one. For non-presentations both timestamps stay 0, so only a missing
            // file triggers a download.
            if (!dbfile.exists() || timestamp < newTimestamp) {
                InputStream is = HttpUtil.httpGetStream(url, null);
                // A null stream means the download failed, and null is returned instead of a path.
                if (is == null) {
                    return null;
                }
                Configuration.copyOneFileToSDCard(is, pathPostfix);
            }
            // The new timestamp is saved only after a download attempt for a real presentation, so
            // an unchanged slide is not fetched again next time.
            if (timestamp < newTimestamp && isTruePresentation) {
                Configuration.saveSlidesTimestamp(slide, newTimestamp);
            }
        }

        return trueFilename;
    }

    /**
     * Asks the slides endpoint for the current timestamp of an attachment list; sgetSlidePath
     * calls it with the attachment list id.
     */
    private static int sgetSlideTimestamp(int aid) {
        String resp = HttpUtil.httpGet(Constants.URL_PREFIX_FILE_SLIDES + BaseActivity.conference
                .getId() + "&alid=" + aid + "&userid=" + BaseActivity.user.getId() + "&action=timestamp");
        SlideTimestampWS ws = new SlideTimestampWS(resp);
        return ws.getTimestamp();
    }

    /**
     * Returns the local path of a user's photo, downloading it if missing. It returns null when
     * the user has no photo name.
     */
    public static String sgetImagePathPeople(User user)
            throws Exception {
        int uid = user.getId();
        if (StringUtil.isEmpty(user.getPhoto())) {
            return null;
        } else {
            return sgetImagePath("people_nouseNow", user.getPhoto(),
                    Constants.URL_PREFIX_FILE_USERPHOTO + uid + "&confid=" + BaseActivity.conference.getId(), true);
        }
    }
    
    /**
     * Same as the one-argument form, but download false only returns the expected path without
     * fetching anything.
     */
    public static String sgetImagePathPeople(User user, boolean download)
            throws Exception {
        int uid = user.getId();
        if (StringUtil.isEmpty(user.getPhoto())) {
            return null;
        } else {
            return sgetImagePath("people_nouseNow", user.getPhoto(),
                    Constants.URL_PREFIX_FILE_USERPHOTO + uid + "&confid=" + BaseActivity.conference.getId(), download);
        }
    }

    /**
     * Photo path for a photo name and user id without a User bean, downloading when missing.
     */
    public static String sgetImagePathForUser(String photo, int userId)
            throws Exception {
        if (StringUtil.isEmpty(photo)) {
            return null;
        } else {
            return sgetImagePath("people_nouseNow", photo,
                    Constants.URL_PREFIX_FILE_USERPHOTO + userId + "&confid=" + BaseActivity.conference.getId(), true);
        }
    }

    /**
     * Returns the local path of a product image. It tries the general image endpoint first and the
     * product-photo endpoint when that did not produce a file.
     */
    public static String sgetImagePathProduct(final String fileName, int productId)
            throws Exception {
        String trueFilename;

        if (StringUtil.isEmpty(fileName)) {
            trueFilename = null;
        } else {
            int confId = BaseActivity.conference.getId();
            trueFilename = sgetImagePath("product_nouseNow", fileName,
                    Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
                            + StringUtil.encodeUTF8ForPath(fileName), true);
            File dbfile = new File(trueFilename);
            // The second attempt is made only when the first left no file on disk. It writes to
            // the same local path, because the path depends only on fileName.
            if (!dbfile.exists() && dbfile.length() < 1) {
                // try again with PRODUCT_PHOTO
                trueFilename = sgetImagePath("product_nouseNow", fileName,
                        Constants.URL_PREFIX_PRODUCT_PHOTO + productId + "&confid=" + confId, true);
            }
        }

        return trueFilename;
    }

    /**
     * Local path of a conference image by file name, downloading from the image endpoint of the
     * current conference when missing. It returns null for an empty name.
     */
    public static String sgetImagePathVendor(String fileName) throws Exception {
        String trueFilename;

        if (StringUtil.isEmpty(fileName)) {
            trueFilename = null;
        } else {
            int confId = BaseActivity.conference.getId();
            trueFilename = sgetImagePath("vendor_nouseNow", fileName,
                    Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
                            + StringUtil.encodeUTF8ForPath(fileName), true);
        }

        return trueFilename;
    }

    /**
     * Like sgetImagePathVendor, but for a conference id given by the caller instead of the current
     * conference.
     */
    public static String sgetImagePathConference(String fileName, int confId)
            throws Exception {
        if (StringUtil.isEmpty(fileName)) {
            return null;
        } else {
            return sgetImagePath("vendor_nouseNow", fileName,
                    Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
                            + StringUtil.encodeUTF8ForPath(fileName), true);
        }
    }

    /**
     * Ensures the image is cached and decodes it. The result is null for an empty name, or when
     * the file cannot be read or decoded.
     */
    public static Bitmap sgetImageBitmap(String fileName) throws Exception {
        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(fileName)) {
            int confId = BaseActivity.conference.getId();
            String trueFileName = sgetImagePath("vendor_nouseNow", fileName,
                    Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
                            + StringUtil.encodeUTF8ForPath(fileName), true);
            if (!StringUtil.isEmpty(trueFileName)) {
                try {
                    bitmap = BitmapFactory.decodeFile(trueFileName);
                } catch (Exception e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Maps an image file name to DATA_ROOT_PATH/DIR_IMAGE_IN_ROOT/fileName and downloads it there
     * when download is true and the file does not exist. The path is returned whether or not a
     * file is present afterwards.
     */
    private static String sgetImagePath(String prefixPath, final String fileName,
            final String url, boolean download) throws Exception {
        String trueFilename;
        String pathPostfix;

        pathPostfix = Configuration.DIR_IMAGE_IN_ROOT + File.separator + fileName;
        trueFilename = Configuration.DATA_ROOT_PATH + File.separator + pathPostfix;
        File dbfile = new File(trueFilename);

        // A missing file has length 0, so the test amounts to "file absent"; an existing but empty
        // file is not downloaded again.
        if (!dbfile.exists() && dbfile.length() < 1 && download) {
            InputStream is = HttpUtil.httpGetStream(url, null);
            Configuration.copyOneFileToSDCard(is, pathPostfix);
        }

        return trueFilename;
    }

    /**
     * Fetches a data file by name into DATA_ROOT_PATH when it is not already present, and returns
     * its local path.
     */
    public static String sgetData(String fileName) throws Exception {

        String url = Constants.getURL_PREFIX_DATA()
                + StringUtil.encodeUTF8ForPath(fileName);
        String pathPostfix = fileName;
        String trueFilename = Configuration.DATA_ROOT_PATH + File.separator + pathPostfix;
        File dbfile = new File(trueFilename);

        if (!dbfile.exists() && dbfile.length() < 1) {
            InputStream is = HttpUtil.httpGetStream(url, null);
            Configuration.copyOneFileToSDCard(is, pathPostfix);
        }

        return trueFilename;
    }

    /**
     * Downloads url when fileName does not exist yet; the same string is both the path checked and
     * the destination given to copyOneFileToSDCard.
     */
    public static String sgetFileFromUrl(String fileName, String url) throws Exception {

        String trueFilename = fileName;
        File dbfile = new File(trueFilename);

        if (!dbfile.exists() && dbfile.length() < 1) {
            InputStream is = HttpUtil.httpGetStream(url, null);
            Configuration.copyOneFileToSDCard(is, trueFilename);
        }

        return trueFilename;
    }

    /**
     * Sends the user's position to the shakers service and returns the list it gives back. It
     * returns an empty list on failure, never null.
     */
    public static List<Shaker> sloadShakers(int confId, int userId, double longitude,
            double latitude) {
        String url = Constants.URL_PREFIX_SHAKERS + confId;
        // Locale.US fixes the decimal point to '.', whatever the device locale; %f prints six
        // decimals, so a longitude of 1.5 is sent as "1.500000".
        String retStr = HttpUtil.httpGet(
                url + String.format(Locale.US, "&userid=%d&longitude=%f&latitude=%f", userId, longitude,
                        latitude));
        ShakerWS ws = new ShakerWS(retStr);
        List<Shaker> result = ws.getList();
        if (result == null) {
            result = new ArrayList<Shaker>();
        }

        return result;
    }

    /**
     * Downloads the splash image only when no local copy exists; any failure is ignored.
     */
    private static void sloadSplashImage() {
        File dbfile = new File(Configuration.SPLASH_FILE_LOCALPATH);
        long length = dbfile.length();

        if (length < 1 && !dbfile.exists()) {
            InputStream is;
            try {
                is = HttpUtil.httpGetStream(
                        Constants.URL_PREFIX_FILE_IMAGES + BaseActivity.conference.getId()
                                + "&name=" + StringUtil.encodeUTF8ForPath(Configuration.SPLASH_FILE_NAME),
                        null);
                Configuration.copyOneFileToSDCard(is, Configuration.SPLASH_FILE_NAME);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * When the local images zip is missing or empty, downloads it and extracts every entry into
     * the people icon directory. A failing entry is skipped and any other failure is ignored.
     */
    private static void sloadImageZip(final Conference conf) {
        long beforeLoad = System.currentTimeMillis();

        InputStream is;
        File dbfile = new File(Configuration.IMAGESZIP_FILE_LOCALPATH);
        long length = dbfile.length();

        try {
            if (length < 1) {
                is = HttpUtil.httpGetStream(
                        Constants.URL_PREFIX_FILE_IMAGES + conf.getId()
                                + "&name=" + StringUtil.encodeUTF8ForPath(Configuration.IMAGESZIP_FILE_NAME),
                        null);
                Configuration.copyOneFileToSDCard(is, Configuration.IMAGESZIP_FILE_NAME);

                File archive = new File(Configuration.IMAGESZIP_FILE_LOCALPATH);
                ZipFile zipfile = new ZipFile(archive);
                for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements();) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    try {
                        unzipEntry(zipfile, entry, Configuration.DIR_PEOPLE_ICON);
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e1) {
        }

    }

    /**
     * Extracts one zip entry under outputDir. Directory entries only create the directory; file
     * entries create missing parent directories and then copy the bytes.
     */
    private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(entryFile(outputDir, entry.getName()));
            return;
        }

        File outputFile = entryFile(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(
                zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(outputFile));

        try {
            Configuration.copyStream(inputStream, outputStream);
        } finally {
            // Both streams are closed even if the copy throws, output first so buffered bytes are
            // flushed to the file.
            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * Resolves an entry name under outputDir and rejects any name whose canonical path lies
     * outside it. For example, with "/data/icons", the entry "a/b.png" resolves inside, while
     * "../x.png" resolves to "/data/x.png" and throws IOException. The separator is added to the
     * prefix, so a sibling such as "/data/icons2" is also rejected.
     */
    private static File entryFile(String outputDir, String entryName) throws IOException {
        File target = new File(outputDir, entryName);
        String basePath = new File(outputDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target dir: " + entryName);
        }
        return target;
    }

    /**
     * Creates a directory with any missing parents. An existing directory is left as is, and a
     * failure to create throws RuntimeException.
     */
    private static void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Logs in against the current conference. It returns the parsed LoginResult, or null when no
     * conference is current, when the reply cannot be parsed, or when any exception occurs (which
     * is logged).
     */
    public static LoginResult loginToServer(String email, String pwd, int selectedUserId, int sid) {
        LoginResult result = null;
        String url;

        try {
            if (BaseActivity.conference == null || BaseActivity.conference.getId() < 1) {
                result = null;
            } else {
                // A non-null pwd selects the password endpoint, keyed by sid, with the password
                // sent as a POST field. Otherwise a username lookup is made with a GET.
                if (pwd != null) {
                    url = Constants.URL_PREFIX_SEND_PASSWORD + "sid=" + sid;
                } else {
                    url = Constants.URL_PREFIX_LOGIN + "username=" + URLEncoder.encode(email, "UTF-8");
                    // A selectedUserId of 0 or above picks one user for the username; a negative
                    // value leaves the parameter out.
                    if (selectedUserId >= 0) {
                        url += "&userid=" + selectedUserId;
                    }
                }
                String retStr = null;

                // a password goes in the POST body, out of the URL
                retStr = pwd != null ? HttpUtil.httpPost(url, Collections.singletonMap("password", pwd))
                        : HttpUtil.httpGet(url);
                LoginResultWS ws = new LoginResultWS(retStr);
                result = ws.getBean();
            }
        } catch (Exception ex) {
            Log.e(LOG_PREFIX_CONFPAL, new StringBuilder().append("loginToServer error:").append(ex)
                    .toString(), ex);
        }
        return result;

    }

    /**
     * Returns true only when every non-empty name exists under DATA_ROOT_PATH/prefixDir with a
     * length of at least one byte. Empty names are skipped, so calling with no names, or only
     * empty ones, returns true.
     */
    public static boolean filesAllExist(String prefixDir, String... fileNames) {
        boolean result = true;
        for (String fileName : fileNames) {
            if (!StringUtil.isEmpty(fileName)) {
                String pathPostfix = prefixDir + File.separator + fileName;
                String trueFilename = Configuration.DATA_ROOT_PATH + File.separator
                        + pathPostfix;
                File dbfile = new File(trueFilename);
                if (dbfile.length() < 1) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Syncs favorite people, sessions and exhibitors in that order, each with its own request.
     */
    public static void syncFavorites(int userid) {
        syncFavoritePeople(userid);
        syncFavoriteSessions(userid);
        syncFavoriteExhibitor(userid);
    }

    /**
     * Copies one favorite_people row from the cursor; each named column must exist in the result.
     */
    private static void setFavoritePeopleMapping(Cursor cur, FavoritePeople obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
        obj.setFavoriteUserId(cur.getInt(cur.getColumnIndex("favorite_user_id")));
        obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
        obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
    }

    /**
     * Returns favorites with a positive user id not yet marked sent. The list is empty when the
     * database is not open.
     */
    private static List<FavoritePeople> loadUnsentFavoritePeople() {
        List<FavoritePeople> datas = new ArrayList<FavoritePeople>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = "SELECT * FROM favorite_people WHERE user_id>0 AND sent=0";
        Cursor cur = Configuration.getDBUtil().select(sql);
        FavoritePeople obj;
        while (cur.moveToNext()) {
            obj = new FavoritePeople();
            setFavoritePeopleMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Sends the unsent favorite people as URL-encoded JSON in the query and merges the server's
     * list back into the table.
     */
    public static void syncFavoritePeople(int userid) {

        List<FavoritePeople> unsentFavoritePeoples = loadUnsentFavoritePeople();
        String jsonStr = JSONUtil.getStringFromList(unsentFavoritePeoples, "favorites",
                new String[] { "id", "sent" });
        try {
            jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = Constants.URL_PREFIX_SYNC_FAVOPEOPLE + userid + "&confid="
                + BaseActivity.conference.getId() + "&data=" + jsonStr;
        String retStr = HttpUtil.httpGet(url);

        FavoritePeopleWS ws = new FavoritePeopleWS(retStr);
        List<FavoritePeople> list = ws.getList();
        if (list == null) {

        } else {
            if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
                return;
            }

            String sql;
            Object[] obj;
            boolean existRecord;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (FavoritePeople objT : list) {
                    // Rows are matched on the user and favorite user pair, not on id, so a server
                    // row updates the matching local favorite.
                    existRecord = Configuration.existRecord(String.format(
                            "SELECT * FROM favorite_people WHERE user_id=%d AND favorite_user_id=%d",
                            objT.getUserId(), objT.getFavoriteUserId()));

                    if (existRecord) {
                        // Server interests are OR'ed into the stored bits; for example, a stored 1
                        // and a server 4 become 5, so no flag set locally is lost. sent takes the
                        // server's value.
                        sql = "UPDATE favorite_people SET interests=interests|?, sent=?"
                                + " WHERE user_id=? AND favorite_user_id=?";
                    } else {
                        sql = "INSERT INTO favorite_people (interests, sent, user_id"
                                + ", favorite_user_id)" + " VALUES(?, ?, ?, ?)";
                    }
                    obj = new Object[] { objT.getInterests(), objT.getSent(), objT.getUserId(),
                            objT.getFavoriteUserId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Copies one favorite_session row from the cursor.
     */
    private static void setFavoriteSessionMapping(Cursor cur, FavoriteSession obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
        obj.setSessionId(cur.getInt(cur.getColumnIndex("session_id")));
        obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
        obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
    }

    /**
     * Returns session favorites with a positive user id not yet marked sent, or an empty list when
     * the database is not open.
     */
    private static List<FavoriteSession> loadUnsentFavoriteSessions() {
        List<FavoriteSession> datas = new ArrayList<FavoriteSession>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = "SELECT * FROM favorite_session WHERE user_id>0 AND sent=0";
        Cursor cur = Configuration.getDBUtil().select(sql);
        FavoriteSession obj;
        while (cur.moveToNext()) {
            obj = new FavoriteSession();
            setFavoriteSessionMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Copies one survey_indicator row from the cursor.
     */
    private static void setSurveyIndicatorMapping(Cursor cur, SurveyIndicator obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setSurveyId(cur.getInt(cur.getColumnIndex("survey_id")));
        obj.setBody(cur.getString(cur.getColumnIndex("body")));
        obj.setIndicatorId(cur.getInt(cur.getColumnIndex("indicator_id")));
        obj.setAnswerType(cur.getInt(cur.getColumnIndex("answer_type")));
        obj.setMinScore(cur.getInt(cur.getColumnIndex("min_score")));
        obj.setMaxScore(cur.getInt(cur.getColumnIndex("max_score")));
        obj.setWeight(cur.getInt(cur.getColumnIndex("weight")));
    }

    /**
     * Returns the stored indicators of one survey ordered by weight, each with its choices
     * attached.
     */
    public static List<SurveyIndicator> loadSurveyIndicators(int surveyId) {
        List<SurveyIndicator> datas = new ArrayList<SurveyIndicator>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = String.format("SELECT * FROM survey_indicator WHERE survey_id=%d ORDER BY weight", surveyId);
        Cursor cur = Configuration.getDBUtil().select(sql);
        SurveyIndicator obj;
        while (cur.moveToNext()) {
            obj = new SurveyIndicator();
            setSurveyIndicatorMapping(cur, obj);
            // Choices are looked up by the indicator_id column, not by the row id.
            obj.setChoices(Configuration.loadSurveyIndicatorChoices(obj.getIndicatorId()));
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Copies one scorecard row from the cursor.
     */
    private static void setScorecardMapping(Cursor cur, Scorecard obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setSurveyId(cur.getInt(cur.getColumnIndex("survey_id")));
        obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
        obj.setObjectId(cur.getInt(cur.getColumnIndex("object_id")));
        obj.setObjectType(cur.getInt(cur.getColumnIndex("object_type")));
        obj.setObjectScopeId(cur.getInt(cur.getColumnIndex("object_scope_id")));
        obj.setComment(cur.getString(cur.getColumnIndex("comment")));
        obj.setCreateTime(cur.getString(cur.getColumnIndex("create_time")));
    }

    /**
     * Returns every scorecard with sent equal to 0, or an empty list when the database is not
     * open.
     */
    private static List<Scorecard> loadUnsentScorecards() {
        List<Scorecard> datas = new ArrayList<Scorecard>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = String.format("SELECT * FROM scorecard WHERE sent=0");
        Cursor cur = Configuration.getDBUtil().select(sql);
        Scorecard obj;
        while (cur.moveToNext()) {
            obj = new Scorecard();
            setScorecardMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Finds the stored scorecard with the same survey, user, object and object type as the one
     * given, or returns null.
     */
    public static Scorecard findScorecard(Scorecard scorecard) {
        int userId = scorecard.getUserId();
        int surveyId = scorecard.getSurveyId();
        int objectId = scorecard.getObjectId();
        int objectType = scorecard.getObjectType();
        Scorecard obj = null;
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return obj;
        }

        String sql = String.format(
                "SELECT * FROM scorecard WHERE survey_id=%d AND user_id=%d AND object_id=%d AND object_type=%d",
                surveyId, userId, objectId, objectType);
        Cursor cur = Configuration.getDBUtil().select(sql);
        if (cur.moveToNext()) {
            obj = new Scorecard();
            setScorecardMapping(cur, obj);
        }
        cur.close();
        return obj;
    }

    /**
     * Saves a scorecard and then each of its answers. The scorecard is matched on survey, user,
     * object and object type, so saving again for the same target updates instead of adding a row.
     */
    public static void saveScorecard(Scorecard objT) {
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return;
        }

        // A scorecard without a creation time gets the current time.
        if (StringUtil.isEmpty(objT.getCreateTime())) {
            objT.setCreateTime(TimeUtil.getNowStr());
        }

        boolean existRecord = Configuration.existRecord(String.format(
                "SELECT * FROM scorecard WHERE survey_id=%d AND user_id=%d AND object_id=%d AND object_type=%d",
                objT.getSurveyId(), objT.getUserId(), objT.getObjectId(), objT.getObjectType()));

        String sql;
        Object[] obj;

        if (existRecord) {
            sql = "UPDATE scorecard SET object_scope_id=?, comment=?, create_time=?, sent=? WHERE survey_id=?"
                    + " AND user_id=? AND object_id=? AND object_type=?";
        } else {
            sql = "INSERT INTO scorecard (object_scope_id, comment, create_time, sent, survey_id"
                    + ", user_id, object_id, object_type) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
        }
        obj = new Object[] { objT.getObjectScopeId(), objT.getComment(), objT.getCreateTime(),
                objT.getSent(), objT.getSurveyId(), objT.getUserId(), objT.getObjectId(),
                objT.getObjectType() };

        Configuration.getDBUtil().execSQL(sql, obj);

        // Answers are saved after the scorecard; each keeps the scorecard id it already carries.
        if (objT.getAnswers() != null) {
            for (ScorecardAnswer answer : objT.getAnswers()) {
                saveScorecardAnswer(answer);
            }
        }
    }

    /**
     * Saves one answer, matched on scorecard id and indicator id, so a second answer to the same
     * indicator replaces the first.
     */
    public static void saveScorecardAnswer(ScorecardAnswer objT) {
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return;
        }

        // The answer time is always set to now, even when the bean already has one.
        objT.setAnswerTime(TimeUtil.getNowStr());

        boolean existRecord = Configuration.existRecord(String.format(
                "SELECT * FROM scorecard_answer WHERE scorecard_id=%d AND indicator_id=%d",
                objT.getScorecardId(), objT.getIndicatorId()));

        String sql;
        Object[] obj;

        if (existRecord) {
            sql = "UPDATE scorecard_answer SET score_int=?, comment=?, answer_time=?, choice_mask=?"
                    + " WHERE scorecard_id=? AND indicator_id=?";
        } else {
            sql = "INSERT INTO scorecard_answer (score_int, comment, answer_time, choice_mask"
                    + ", scorecard_id, indicator_id) VALUES(?, ?, ?, ?, ?, ?)";
        }
        obj = new Object[] { objT.getScoreInt(), objT.getComment(), objT.getAnswerTime(),
                objT.getChoiceMask(), objT.getScorecardId(), objT.getIndicatorId() };

        Configuration.getDBUtil().execSQL(sql, obj);
    }

    /**
     * Copies one scorecard_answer row from the cursor.
     */
    private static void setScorecardAnswerMapping(Cursor cur, ScorecardAnswer obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setScorecardId(cur.getInt(cur.getColumnIndex("scorecard_id")));
        obj.setIndicatorId(cur.getInt(cur.getColumnIndex("indicator_id")));
        obj.setScoreInt(cur.getInt(cur.getColumnIndex("score_int")));
        obj.setChoiceMask(cur.getInt(cur.getColumnIndex("choice_mask")));
        obj.setComment(cur.getString(cur.getColumnIndex("comment")));
        obj.setAnswerTime(cur.getString(cur.getColumnIndex("answer_time")));
    }

    /**
     * Returns every stored answer of one scorecard, or an empty list when the database is not
     * open.
     */
    public static List<ScorecardAnswer> loadScorecardAnswers(int scorecardId) {
        List<ScorecardAnswer> datas = new ArrayList<ScorecardAnswer>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = String.format("SELECT * FROM scorecard_answer WHERE scorecard_id=%d", scorecardId);
        Cursor cur = Configuration.getDBUtil().select(sql);
        ScorecardAnswer obj;
        while (cur.moveToNext()) {
            obj = new ScorecardAnswer();
            setScorecardAnswerMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }

    /**
     * Finds the answer to one indicator on the scorecard matching survey, user, object and object
     * type, by joining the two tables. It returns null when there is none.
     */
    public static ScorecardAnswer findScorecardAnswer(Scorecard scorecard, int indicatorId) {
        int userId = scorecard.getUserId();
        int surveyId = scorecard.getSurveyId();
        int objectId = scorecard.getObjectId();
        int objectType = scorecard.getObjectType();
        ScorecardAnswer obj = null;
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return obj;
        }

        String sql = String.format("SELECT sa.* FROM scorecard_answer sa, scorecard WHERE "
                + "scorecard.survey_id=%d AND sa.scorecard_id=scorecard.id AND sa.indicator_id=%d"
                + " AND scorecard.user_id=%d AND scorecard.object_id=%d AND scorecard.object_type=%d",
                surveyId, indicatorId, userId, objectId, objectType);
        Cursor cur = Configuration.getDBUtil().select(sql);
        if (cur.moveToNext()) {
            obj = new ScorecardAnswer();
            setScorecardAnswerMapping(cur, obj);
        }
        cur.close();
        return obj;
    }

    /**
     * Marks the given scorecard ids as sent with one UPDATE. A null or empty array does nothing.
     */
    private static void markScorecardsSent(int[] scorecardIds) {
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null || scorecardIds == null || scorecardIds.length == 0) {
            return;
        }

        // Builds the id list by putting a comma before each id and then dropping the first
        // character. For example, [3, 7] gives ",3,7" and then "3,7", so the statement ends "IN
        // (3,7)".
        String ids = "";
        for (int sc : scorecardIds) {
            ids += ",";
            ids += sc;
        }
        ids = ids.substring(1);

        String sql = String.format("UPDATE scorecard SET sent=1 WHERE id in (%s)", ids);
        Object[] obj = {};
        Configuration.getDBUtil().execSQL(sql, obj);
    }

    /**
     * Uploads every unsent scorecard with its answers as one JSON document in the POST field
     * "data". The ids the server accepts are then marked sent; with nothing unsent, no request is
     * made.
     */
    public static void sendScorecards(String did) {
        List<Scorecard> scorecards = loadUnsentScorecards();
        if (scorecards.size() == 0) {
            return;
        }

        Map<String, Object> rootMap = new HashMap<String, Object>();
        List<Map<String, Object>> scList = new ArrayList<Map<String, Object>>(scorecards.size());
        for (int i = 0; i < scorecards.size(); i++) {
            Scorecard scorecard = scorecards.get(i);
            Map<String, Object> scsMap = new HashMap<String, Object>();
            // Each scorecard carries its answers as a list of maps keyed indicatorId, scoreInt,
            // answerChoices, comment and answerTime.
            List<ScorecardAnswer> scorecardAnswers = DataLoader.loadScorecardAnswers(scorecard.getId());
            List<Map<String, Object>> saList = new ArrayList<Map<String, Object>>(scorecardAnswers.size());
            for (int j = 0; j < scorecardAnswers.size(); j++) {
                ScorecardAnswer sa = scorecardAnswers.get(j);
                Map<String, Object> sasMap = new HashMap<String, Object>();
                sasMap.put("indicatorId", sa.getIndicatorId());
                sasMap.put("scoreInt", sa.getScoreInt());
                sasMap.put("answerChoices", sa.getChoiceMask());
                sasMap.put("comment", sa.getComment());
                sasMap.put("answerTime", sa.getAnswerTime());
                saList.add(sasMap);
            }
            scsMap.put("scorecardId", scorecard.getId());
            scsMap.put("conferenceId", BaseActivity.conference.getId());
            scsMap.put("surveyId", scorecard.getSurveyId());
            scsMap.put("userId", scorecard.getUserId());
            scsMap.put("objectId", scorecard.getObjectId());
            scsMap.put("objectType", scorecard.getObjectType());
            scsMap.put("objectScopeId", scorecard.getObjectScopeId());
            scsMap.put("deviceId", did);
            scsMap.put("answers", saList);
            scsMap.put("comment", scorecard.getComment());
            scsMap.put("createTime", scorecard.getCreateTime());
            scList.add(scsMap);
        }
        rootMap.put("scorecards", scList);

        String data = JSONUtil.getJSONObjectFromMapString(rootMap).toString();
        String url = String.format(Constants.URL_PREFIX_SEND_SCORECARD);
        Map<String, String> values = new HashMap<String, String>(1);
        values.put("data", data);
        String retStr = HttpUtil.httpPost(url, values);

        SendScorecardWS ws = new SendScorecardWS(retStr);
        // Only the ids listed in a successful reply are marked sent; the others stay unsent and go
        // out again on the next call.
        if (ws.getResult()) {
            markScorecardsSent(ws.getList());
        }
    }

    /**
     * Sends unsent session favorites and merges the server's list. It uses the same OR-merge rule
     * as favorite people, matched on user and session.
     */
    public static void syncFavoriteSessions(int userid) {

        List<FavoriteSession> unsentFavoriteSessions = loadUnsentFavoriteSessions();
        String jsonStr = JSONUtil.getStringFromList(unsentFavoriteSessions, "favorites",
                new String[] { "id", "sent" });

        try {
            jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = Constants.URL_PREFIX_SYNC_FAVOSESSION + userid + "&confid="
                + BaseActivity.conference.getId() + "&data=" + jsonStr;
        String retStr = HttpUtil.httpGet(url);

        FavoriteSessionWS ws = new FavoriteSessionWS(retStr);
        List<FavoriteSession> list = ws.getList();
        if (list == null) {

        } else {
            if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
                return;
            }

            String sql;
            Object[] obj;
            boolean existRecord;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (FavoriteSession objT : list) {
                    existRecord = Configuration.existRecord(String.format(
                            "SELECT * FROM favorite_session WHERE user_id=%d AND session_id=%d",
                            objT.getUserId(), objT.getSessionId()));

                    if (existRecord) {
                        sql = "UPDATE favorite_session SET interests=interests|?, sent=?"
                                + " WHERE user_id=? AND session_id=?";
                    } else {
                        sql = "INSERT INTO favorite_session (interests, sent, user_id"
                                + ", session_id)" + " VALUES(?, ?, ?, ?)";
                    }
                    obj = new Object[] { objT.getInterests(), objT.getSent(), objT.getUserId(),
                            objT.getSessionId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    private static void setFavoriteExhibitorMapping(Cursor cur, FavoriteExhibitor obj) {
        obj.setId(cur.getInt(cur.getColumnIndex("id")));
        obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
        obj.setExhibitorId(cur.getInt(cur.getColumnIndex("exhibitor_id")));
        obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
        obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
    }

    /**
     * Returns exhibitor favorites with a positive user id not yet marked sent.
     */
    private static List<FavoriteExhibitor> loadUnsentFavoriteExhibitors() {
        List<FavoriteExhibitor> datas = new ArrayList<FavoriteExhibitor>();
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return datas;
        }

        String sql = "SELECT * FROM favorite_exhibitor WHERE user_id>0 AND sent=0";
        Cursor cur = Configuration.getDBUtil().select(sql);
        FavoriteExhibitor obj;
        while (cur.moveToNext()) {
            obj = new FavoriteExhibitor();
            setFavoriteExhibitorMapping(cur, obj);
            datas.add(obj);
        }
        cur.close();
        return datas;
    }
    
    /**
     * Sends unsent exhibitor favorites and merges the server's list, matched on user and
     * exhibitor, with interests OR'ed into the stored bits.
     */
    public static void syncFavoriteExhibitor(int userid) {
        
        List<FavoriteExhibitor> unsentFavoriteExhibitors = loadUnsentFavoriteExhibitors();
        String jsonStr = JSONUtil.getStringFromList(unsentFavoriteExhibitors, "favorites",
                new String[] { "id", "sent" });
        try {
            jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String url = Constants.URL_PREFIX_SYNC_FAVOEXHIBITOR + userid + "&confid="
                + BaseActivity.conference.getId() + "&data=" + jsonStr;
        String retStr = HttpUtil.httpGet(url);

        FavoriteExhibitorWS ws = new FavoriteExhibitorWS(retStr);
        List<FavoriteExhibitor> list = ws.getList();
        if (list == null) {

        } else {
            if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
                return;
            }

            String sql;
            Object[] obj;
            boolean existRecord;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (FavoriteExhibitor objT : list) {
                    existRecord = Configuration.existRecord(String.format(
                            "SELECT * FROM favorite_exhibitor WHERE user_id=%d AND exhibitor_id=%d",
                            objT.getUserId(), objT.getExhibitorId()));

                    if (existRecord) {
                        sql = "UPDATE favorite_exhibitor SET interests=interests|?, sent=?"
                                + " WHERE user_id=? AND exhibitor_id=?";
                    } else {
                        sql = "INSERT INTO favorite_exhibitor (interests, sent, user_id"
                                + ", exhibitor_id)" + " VALUES(?, ?, ?, ?)";
                    }
                    obj = new Object[] { objT.getInterests(), objT.getSent(), objT.getUserId(),
                            objT.getExhibitorId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    // ----------------------- Notes
    // --------------------------------------------------

    public static void syncNotes(int userid) {
        // Syncs notes on people, sessions and exhibitors, in that order.
        syncNotePeople(userid);
        syncNoteSession(userid);
        syncNoteExhibitor(userid);
    }

    /**
     * Posts the unsent notes of one type as JSON in the field "data". Notes of that type from the
     * reply are saved through Configuration.saveNoteFromServer. The callers use type 1 for people,
     * 2 for sessions and 3 for exhibitors.
     */
    private static void syncNoteForOneObj(final int userid, final List<Note> unsent, int type) {
        // The type is joined into the prefix first, and String.format then fills in the user and
        // conference ids.
        String url = Constants.URL_PREFIX_SYNC_NOTE + type + "&userid=%d&confid=%d";
        url = String.format(url, userid, BaseActivity.conference.getId());

        Map<String, Object> rootMap = new HashMap<String, Object>();
        List<Map<String, Object>> noteList = new ArrayList<Map<String, Object>>(unsent.size());
        for (int i = 0; i < unsent.size(); i++) {
            Note note = unsent.get(i);
            Map<String, Object> noteMap = new HashMap<String, Object>();
            noteMap.put("objectId", note.getObjectId());
            noteMap.put("type", type);
            noteMap.put("userId", note.getUserId());
            noteMap.put("body", note.getBody());
            noteList.add(noteMap);
        }
        Map<String, String> values = new HashMap<String, String>(1);
        rootMap.put("confid", BaseActivity.conference.getId());
        rootMap.put("userid", userid);
        rootMap.put("type", type);
        rootMap.put("notes", noteList);

        String data = JSONUtil.getJSONObjectFromMapString(rootMap).toString();
        values.put("data", data);
        String retStr = HttpUtil.httpPost(url, values);

        NoteWS ws = new NoteWS(retStr);
        List<Note> list = ws.getList();
        if (list == null) {

        } else {
            if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
                return;
            }

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Note objT : list) {
                    // Only notes whose type matches the one sent are saved, so a reply mixing
                    // types cannot write notes of another kind in this call.
                    if (objT.getType() == type) {
                        Configuration.saveNoteFromServer(objT);
                    }
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Syncs notes on people, as type 1.
     */
    public static void syncNotePeople(final int userid) {
        List<Note> unsent = Configuration.loadUnsentNotePeople();
        syncNoteForOneObj(userid, unsent, 1);
    }

    /**
     * Syncs notes on sessions, as type 2.
     */
    public static void syncNoteSession(final int userid) {
        List<Note> unsent = Configuration.loadUnsentNoteSession();
        syncNoteForOneObj(userid, unsent, 2);
    }

    /**
     * Syncs notes on exhibitors, as type 3.
     */
    public static void syncNoteExhibitor(final int userid) {
        List<Note> unsent = Configuration.loadUnsentNoteExhibitor();
        syncNoteForOneObj(userid, unsent, 3);
    }

    /**
     * Replaces the stored announcements with the server's list by marking and sweeping. An empty
     * or failed response leaves them as they are.
     */
    private static void sloadAnnoucements(int confid) {
        String url = Constants.URL_PREFIX_ANNOUNCEMENTS + confid;
        GenericWS<Announcement> ws = new GenericWS<Announcement>(url, "announcements",
                Announcement.class, Constants.TS_ID_ANNOUNCEMENTS);
        List<Announcement> list = ws.getList();
        if (list != null && list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                // Every row is first flagged 0. Each announcement in the list is then updated or
                // inserted with flag 1, and rows still at 0 are deleted, so announcements the
                // server no longer sends disappear.
                Configuration.getDBUtil().update("UPDATE announcement SET flag=0");

                for (Announcement objT : list) {
                    // The UPDATE changes a row with this id if there is one; the INSERT below adds
                    // the row only when none exists, so each announcement ends up present exactly
                    // once.
                    sql = "update announcement set subject=?, body=?, type=?, object_id=?, update_time=?, banner=?, flag=1 where id=?";
                    obj = new Object[] { objT.getSubject(), objT.getBody(), objT.getType(),
                            objT.getObjectId(), objT.getUpdateTime(), objT.getBanner(), objT.getId() };
                    Configuration.getDBUtil().execSQL(sql, obj);

                    sql = "insert into announcement(subject, body, type, object_id, update_time, banner, flag, id) "
                            + "select ?, ?, ?, ?, ?, ?, 1, ? where not exists(select id from announcement where id=?)";
                    obj = new Object[] { objT.getSubject(), objT.getBody(), objT.getType(),
                            objT.getObjectId(), objT.getUpdateTime(), objT.getBanner(), objT.getId(),
                            objT.getId() };
                    Configuration.getDBUtil().execSQL(sql, obj);
                }

                Configuration.getDBUtil().update("DELETE FROM announcement WHERE flag=0");

                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Sends one usage log entry as a GET. It returns true when any reply arrives and false for a
     * null log or a failed request.
     */
    public static boolean sSendLog(UserLog log, String deviceInfo) {
        boolean result = false;
        if (log != null) {
            String function = log.getFunction();
            try {
                // Each field is URL-encoded; if encoding throws, for example on a null value, the
                // raw value is used.
                function = URLEncoder.encode(function, "UTF-8");
            } catch (Exception ex) {
            }
            String p = log.getParameters();
            try {
                p = URLEncoder.encode(p, "UTF-8");
            } catch (Exception ex) {
            }
            String objId = log.getObjects();
            try {
                objId = URLEncoder.encode(objId, "UTF-8");
            } catch (Exception ex) {
            }

            String url = Constants.URL_PREFIX_SEND_LOG + log.getConferenceId();
            String retStr = HttpUtil.httpGet(
                    String.format(url + "&function=%s&objid=%s&%s&userid=%d&p=%s&v=4",
                            function, objId, deviceInfo, log.getUserId(), p));
            if (retStr != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Sends every stored captured-data record on a new background thread and returns at once;
     * failures are only logged.
     */
    public static void sendUnsentCapturedData() {

        new Thread() {
            @Override
            public void run() {

                try {
                    List<CapturedData> caps = Configuration.loadCapturedData();
                    for (CapturedData tmpCap : caps) {
                        DataLoader.sSendCapturedData(tmpCap);
                    }
                } catch (Exception e) {
                    Log.i(LOG_PREFIX_CONFPAL, "sendUnsentCapturedData ex:" + e);
                }
            }
        }.start();

    }

    /**
     * Posts one captured-data record. It returns true only when the reply's clientCapId equals the
     * record's capture id; the server's id is then stored and the record marked sent.
     */
    public static boolean sSendCapturedData(CapturedData cap) {

        boolean result = false;
        if (cap == null) {
            result = false;
        } else {
            String url = Constants.URL_PREFIX_SEND_CAPTURED_DATA;
            Map<String, String> capMap = new HashMap<String, String>();
            capMap.put("userid", "" + cap.getUserId());
            capMap.put("confid", "" + cap.getConfId());
            capMap.put("method", cap.getMethod());
            capMap.put("otype", "" + cap.getOType());
            capMap.put("oid", "" + cap.getOId());
            capMap.put("ttype", "" + cap.getTType());
            capMap.put("tid", "" + cap.getTId());
            capMap.put("data", cap.getData());
            capMap.put("capid", "" + cap.getCaptureId());

            String retStr = HttpUtil.httpPost(url, capMap);
            if (retStr == null) {
                result = false;
            } else {
                JSONObject respObj = null;
                JSONObject jsonObj = null;

                try {
                    jsonObj = JSONUtil.getJSONObject(retStr);
                    if (jsonObj == null) {
                        Log.e(LOG_PREFIX_CONFPAL, "captured data return string for json is null");
                        return false;
                    }
                } catch (Exception ex) {
                    Log.e(LOG_PREFIX_CONFPAL,
                            new StringBuilder().append("Error parsing return string for json:")
                                    .append(retStr).toString());
                    return false;
                }

                try {
                    respObj = jsonObj.getJSONObject("response");
                } catch (Exception ex) {
                    try {
                        ExceptionWS exception = new ExceptionWS(retStr);
                        if (exception != null) {
                            Log.e(LOG_PREFIX_CONFPAL,
                                    new StringBuilder().append("CaptureData exception: code:")
                                            .append(exception.getCode()).append(" message:")
                                            .append(exception.getMessage()).toString());
                        }
                        return false;
                    } catch (Exception ex2) {
                        return false;
                    }
                }

                try {
                    int clientCapId = respObj.getInt("clientCapId");
                    int serverCapId = respObj.getInt("serverCapId");
                    // A reply for a different capture id is logged as a mismatch and the record
                    // stays unsent.
                    if (cap.getCaptureId() == clientCapId) {
                        cap.setId(serverCapId);
                        cap.setSent(1);
                        updateCapturedDataAsSent(cap);
                        result = true;
                    } else {
                        Log.e(LOG_PREFIX_CONFPAL, new StringBuilder()
                                .append("captured data record mismatch: c:")
                                .append(cap.getCaptureId()).append(" s:").append(clientCapId)
                                .toString());
                        result = false;
                    }
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Records a sent capture. A record with no stored row is inserted with all its fields; an
     * existing row gets the server id and sent set to 1.
     */
    public static void updateCapturedDataAsSent(CapturedData cap) {
        String sql;
        Object[] obj;

        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return;
        }

        CapturedData existed = findCapturedDataByCaptureId(cap.getCaptureId());

        if (existed == null) {
            sql = "INSERT INTO captured_data (id, conference_id, user_id, obo_object_type, obo_object_id"
                    + ", target_object_type, target_object_id, method, data, capture_time, sent)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            obj = new Object[] { cap.getId(), cap.getConfId(), cap.getUserId(), cap.getOType(),
                    cap.getOId(), cap.getTType(), cap.getTId(), cap.getMethod(), cap.getData(),
                    cap.getCaptureTime(), cap.getSent() };
        } else {
            sql = "UPDATE captured_data SET id=?, sent=1 WHERE cap_id=?";
            obj = new Object[] { cap.getId(), cap.getCaptureId() };
        }

        Configuration.getDBUtil().execSQL(sql, obj);
    }

    /**
     * Finds the stored captured-data row by its cap_id, or returns null.
     */
    public static CapturedData findCapturedDataByCaptureId(int capId) {
        CapturedData obj = null;
        if (Configuration.getDBUtil() == null || Configuration.getDBUtil().getDb() == null) {
            return obj;
        }

        String sql = String.format("SELECT * FROM captured_data WHERE cap_id=%d", capId);
        Cursor cur = Configuration.getDBUtil().select(sql);
        if (cur.moveToNext()) {
            obj = new CapturedData();
            Configuration.CapturedDataMapping(cur, obj);
        }
        cur.close();
        return obj;
    }

    // -----------------------------------------------------------------------------------------------------

    public static void sSendUserPreference(int confid, int attendeeId, int userId, int preference) {
        // Sends the directory opt-out preference for an attendee and then saves it locally. The
        // local save happens whatever the server replied.
        String url = Constants.URL_PREFIX_ATTENDEE + confid;
        HttpUtil.httpGet(
                String.format(url + "&attendeeid=%d&diroptout=%d", attendeeId, preference));
        Configuration.saveUserPreference(userId, preference);
    }

    /**
     * Posts a question for a session and stores the questions in the reply. It returns false only
     * when the reply could not be read as a list.
     */
    public static boolean sSendQuestion(int confid, int userId, int sessionId, String question) {
        String url = Constants.URL_PREFIX_SEND_QUESTION + confid;
        url = String.format(url + "&userid=%d&sessionid=%d", userId, sessionId);

        Map<String, String> values = new HashMap<String, String>(1);
        values.put("question", question);

        GenericWS<Question> ws = new GenericWS<Question>(url, values, "questions", Question.class, Constants.TS_ID_NO_NEED);
        List<Question> list = ws.getList();
        if (list == null) {
            return false;
        } else {
            saveQuestions(list);
            return true;
        }
    }

    /**
     * Replaces each question row by id in one transaction, with no status check. The caller must
     * pass a non-null list.
     */
    private static void saveQuestions(List<Question> list) {
        String sql;
        Object[] obj;

        Configuration.getDBUtil().getDb().beginTransaction();
        try {
            for (Question objT : list) {
                sql = "REPLACE INTO question (body, session_id, user_id"
                        + ", status, create_time, answer_time, id)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?)";
                obj = new Object[] { objT.getBody(), objT.getSessionId(), objT.getUserId(),
                        objT.getStatus(), objT.getCreateTime(), objT.getAnswerTime(),
                        objT.getId() };
                Configuration.getDBUtil().execSQL(sql, obj);
            }

            Configuration.getDBUtil().getDb().setTransactionSuccessful();
        } finally {
            Configuration.getDBUtil().getDb().endTransaction();
        }
    }

    /**
     * Loads a session's questions and stores them. The token and register values are fixed in the
     * query, and a failed request stores nothing.
     */
    public static void sLoadQuestions(int confid, int sessionId) {
        String url = Constants.URL_PREFIX_LOAD_QUESTIONS + confid;
        String token = "android_no_use";
        int register = 1;

        url = String.format(url + "&sessionid=%d&token=%s&register=%d", sessionId, token, register);
        GenericWS<Question> ws = new GenericWS<Question>(url, "questions", Question.class, Constants.TS_ID_NO_NEED);
        List<Question> list = ws.getList();
        if (list == null) {
        } else {
            saveQuestions(list);
        }
    }

    /**
     * Asks the server for a one-to-one chat between two users. It stores the returned group and
     * its members and returns the group, or null when the request or parse failed.
     */
    public static Group sCreateOneOnOneChat(int userId, int withUserId) {
        String url = Constants.URL_PREFIX_CREATE_ONE_2_ONE_CHAT + BaseActivity.conference
                .getId() + "&userid=%d&withuser=%d";
        url = String.format(url, userId, withUserId);
        String retStr = HttpUtil.httpGet(url);

        if (retStr == null) {
            return null;
        } else {
            ChatWS ws = new ChatWS(retStr);
            List<GroupMember> members = ws.getGroupMembers();
            Group group = ws.getGroup();
            if (members == null || group == null) {
                return null;
            }

            Configuration.getDBUtil().getDb().beginTransaction();
            try {

                String sql;
                Object[] obj;

                // The group is replaced whole, chat fields included, from the reply; a status of 0
                // or below deletes it instead.
                if (group.getStatus() > 0) {
                    sql = "REPLACE INTO groups (id, name, description, owner_user_id, type, "
                            + "visibility, enrollment_policy, msgboard_id, user_id, new_msgs, sync_time, last_msg_time)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    obj = new Object[] { group.getId(), group.getName(), group.getDescription(),
                            group.getOwnerUserId(), group.getType(), group.getVisibility(),
                            group.getEnrollmentPolicy(), group.getMsgboardId(),
                            group.getUserId(), group.getNewMsgs(), group.getSince(),
                            group.getLastMsgTime() };
                } else {
                    sql = "DELETE FROM groups WHERE id=?";
                    obj = new Object[] { group.getId() };
                }
                Configuration.getDBUtil().execSQL(sql, obj);

                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }

            // Members are saved in their own transaction after the group's transaction has
            // committed.
            saveGroupMembers(members);

            return group;
        }
    }

    /**
     * Applies survey mapping rows with the upsert/delete-by-status rule.
     */
    private static void sloadSurveys(int confid, JSONObject dataObj) {
        GenericWS<Survey> ws;
        if (dataObj != null) {
            ws = new GenericWS<Survey>(dataObj, "surveys", Survey.class);
        } else {
            String url = Constants.URL_PREFIX_LOAD_SURVEYS + confid;
            ws = new GenericWS<Survey>(url, "surveys", Survey.class, Constants.TS_ID_SURVEY_MAPPING);
        }
        List<Survey> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() > 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (Survey objT : list) {
                    if (objT.getStatus() > 0) {
                        // The survey's description goes into the name column.
                        sql = "REPLACE INTO survey (scope_object_id, scope_object_type, type"
                                + ", survey_id, id, name)" + " VALUES(?, ?, ?, ?, ?, ?)";
                        obj = new Object[] { objT.getScopeObjectId(), objT.getScopeObjectType(),
                                objT.getType(), objT.getSurveyId(), objT.getId(), objT.getDescription() };
                    } else {
                        sql = "DELETE FROM survey WHERE id=?";
                        obj = new Object[] { objT.getId() };
                    }
                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }

    /**
     * Posts a new password for a user and returns the user bean from the reply, or null when the
     * reply has none.
     */
    public static User sChangePassword(int userid, String password, int confid) {

        String url = Constants.URL_PREFIX_CHANGE_PWD + "userid=%d&confid=%d";
        String retStr = HttpUtil.httpPost(String.format(url, userid, confid),
                Collections.singletonMap("password", password));
        UserOneWS ws = new UserOneWS(retStr);
        User user = ws.getBean();
        if (user == null) {
            return null;
        } else {
            return user;
        }
    }

    /**
     * Uses a TOC request as a connectivity probe. It returns true when a list could be read and
     * writes nothing to the database.
     */
    public static boolean checkNetwork() {
        String url = Constants.URL_PREFIX_TOC + BaseActivity.conference.getId();
        GenericWS<TOC> ws = new GenericWS<TOC>(url, "toc", TOC.class, Constants.TS_ID_NO_NEED);
        List<TOC> list = ws.getList();
        if (list == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies exhibitor staff rows, replacing each by id without any status check, so this loader
     * never deletes staff.
     */
    private static void sloadExhibitorStaffs(int confid, JSONObject dataObj) {
        GenericWS<ExhibitorStaff> ws;
        
        if (dataObj != null) {
            ws = new GenericWS<ExhibitorStaff>(dataObj, "staffs", ExhibitorStaff.class);
        } else {
            String url = Constants.URL_PREFIX_EXHIBITOR_STAFFS + confid;
            ws = new GenericWS<ExhibitorStaff>(url, "staffs", ExhibitorStaff.class,
                Constants.TS_ID_EXHIBITOR_STAFFS);
        }
        List<ExhibitorStaff> list = ws.getList();
        if (list == null) {
            setLoadCompleted(false);
        } else if (list.size() != 0) {

            String sql;
            Object[] obj;

            Configuration.getDBUtil().getDb().beginTransaction();
            try {
                for (ExhibitorStaff objT : list) {
                    sql = "REPLACE INTO exhibitor_staff (id, exhibitor_id, user_id)"
                        + " VALUES(?, ?, ?)";
                    obj = new Object[] { objT.getId(), objT.getExhibitorId(), objT.getUserId() };

                    Configuration.getDBUtil().execSQL(sql, obj);
                }
                Configuration.getDBUtil().getDb().setTransactionSuccessful();
            } finally {
                Configuration.getDBUtil().getDb().endTransaction();
            }
        }
    }
    
    /**
     * Loads the reservations of one slot, with extraQueryStr appended after '&' when it is
     * non-null. It returns an empty list on failure, never null.
     */
    public static List<Reservation> sloadReservations(int slotid, String extraQueryStr) {
        String url = Constants.URL_PREFIX_LOAD_RESERVATIONS;
        url += String.format("?slotid=%d", slotid);
        if (extraQueryStr != null) {
            url += "&" + extraQueryStr;
        }

        GenericWS<Reservation> ws = new GenericWS<Reservation>(url, "reservations", Reservation.class, Constants.TS_ID_NO_NEED);
        List<Reservation> result = ws.getList();
        if (result == null) {
            result = new ArrayList<Reservation>();
        }
        
        for (Reservation tmp : result) {
            // Each reservation gets the locally stored attendee for its user, or whatever
            // findAttendeeByUserId returns when there is none.
            tmp.setAttendee(Configuration.findAttendeeByUserId(tmp.getUserId()));
        }

        return result;
    }


	/**
	 * Returns loadCompleted as stored, which is null until a pass or caller has set it; comparing
	 * it with == true needs it to be non-null.
	 */
	public static Boolean getLoadCompleted() {
		return loadCompleted;
	}

	/**
	 * Sets loadCompleted; loadAllTables sets it to true and the table loaders set it to false.
	 */
	public static void setLoadCompleted(Boolean loadCompleted) {
		DataLoader.loadCompleted = loadCompleted;
	}
}
