/*
 * Holds the app's shared constants: a server root and endpoint path prefixes for building request
 * URLs, numeric codes for groups, types, statuses, flags and ids, and string keys for settings,
 * redirects, logging and JSON replies. Most members are compile-time constants. SERVER_ROOT,
 * GEOCODE_ROOT, the MEDIA_ codes and the URL_PREFIX_ strings are non-final statics, so any code
 * can reassign them at runtime, and get_SERVER_ROOT and getURL_PREFIX_DATA read that current
 * state. getURL_PREFIX_DATA also reads the conference held in BaseActivity, so its result follows
 * whatever conference is set when it is called. Several numbering schemes reuse the same integers
 * for different things, so a value means something only next to the set it came from.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * Every member is static, so the class is used as Constants.NAME and never needs an instance.
 */
public class Constants {
	
	/**
	 * Attendee group codes run from 0 to 7 with no gaps or repeats. I_ATTENDEE_MEMBER_GROUPS and
	 * I_ATTENDEE_BADGE_GROUPS continue the same sequence even though their names lack the GROUP_
	 * part, so a new group would take 8.
	 */
	public final static int I_ATTENDEE_GROUP_ALL_ATTENDEES = 0;
	public final static int I_ATTENDEE_GROUP_SPEAKERS = 1;
	public final static int I_ATTENDEE_GROUP_FAVORITES = 2;
	public final static int I_ATTENDEE_GROUP_CONTACTS = 3;
	public final static int I_ATTENDEE_GROUP_INCOMMING_CONNECTIONS = 4;
	public final static int I_ATTENDEE_GROUP_OUTGOING_CONNECTIONS = 5;
	public final static int I_ATTENDEE_MEMBER_GROUPS = 6;
	public final static int I_ATTENDEE_BADGE_GROUPS = 7;
	
	/**
	 * Exhibitor group codes 0 to 4 form a set of their own. All (0) and favorites (2) share values
	 * with the attendee set, but 1 means speakers there and sponsors here, so a code from one set
	 * must not be read with the other.
	 */
	public final static int I_EXHIBITOR_GROUP_ALL = 0;
	public final static int I_EXHIBITOR_GROUP_SPONSOR =1;
	public final static int I_EXHIBITOR_GROUP_FAVORITES=2;
	public final static int I_EXHIBITOR_GROUP_CATEGORY =3;
	public final static int I_EXHIBITOR_FEATURED=4;  	
	
	/**
	 * Program display types start at 1, not 0, so a zero-initialised int field matches none of
	 * them.
	 */
	public final static int PROGRAM_DISPLAY_TYPE_TRACK = 1;
	public final static int PROGRAM_DISPLAY_TYPE_CATEGORY = 2;
	public final static int PROGRAM_DISPLAY_TYPE_NOW_SHOWING = 3;
	public final static int PROGRAM_DISPLAY_TYPE_SEARCH = 4;
	public final static int PROGRAM_DISPLAY_TYPE_POSTERBOARD = 5;
	
	/**
	 * The media codes are strings rather than ints and are not final, so any code can reassign
	 * them. Comparisons must use equals, because a "1" built at runtime is a different object from
	 * this literal.
	 */
	public static String MEDIA_TWITTER = "1";
	public static String MEDIA_FACEBOOK = "2";
	public static String MEDIA_EMAIL = "3";
	
    /**
     * The login state is stored under these file names. Renaming one means state written under the
     * old name is no longer found.
     */
    public final static String LOGIN_USER_ID_FILENAME = "userId.txt";
    public final static String LOGIN_TICKET_FILENAME = "ticket.txt";
    public final static String LOGIN_AUTO_LOGIN_FILENAME = "autoLogin.txt";	
    /**
     * This is a key, not a value: it names the setting that holds the number of seconds, so its
     * text must match the name under which that setting is written.
     */
    public final static String SPLASH_DISPLAY_SECONDS = "splashDisplaySeconds";
	
	/**
	 * INIT_SERVER_ROOT is final and keeps the starting root. SERVER_ROOT below starts equal to it
	 * and can be reassigned, so code can switch servers and restore the default by copying
	 * INIT_SERVER_ROOT back.
	 */
	public final static String INIT_SERVER_ROOT = "https://www.eventserver.example";
	public static String SERVER_ROOT = "https://www.eventserver.example";
	/**
	 * Root of the geocoding service that MapActivity asks for the place of a free-text address;
	 * can be reassigned at runtime like SERVER_ROOT, while INIT_GEOCODE_ROOT keeps the original.
	 */
	public final static String INIT_GEOCODE_ROOT = "http://maps.google.com";
	public static String GEOCODE_ROOT = INIT_GEOCODE_ROOT;
	public static String URL_PREFIX_CONFERENCE = "/wsconference.do";
	public static String URL_PREFIX_ANNOUNCEMENTS = "/wsannouncements.do?confid=";
	/**
	 * The literal platform=2 carries the same number as PLATFORM_ANDROID_CODE but is written out,
	 * so changing that constant does not change this prefix. The same holds for
	 * URL_PREFIX_DATASTATUS.
	 */
	public static String URL_PREFIX_MISCITEMS = "/wsmiscitems.do?platform=2&confid=";
	public static String URL_PREFIX_SESSION = "/wssessions.do?confid=";
	public static String URL_PREFIX_ATTENDEES = "/wsattendees.do?confid=";
	public static String URL_PREFIX_ATTENDEE = "/wsattendee.do?confid=";
	public static String URL_PREFIX_EXHIBITORS = "/wsexhibitors.do?confid=";
	public static String URL_PREFIX_SPONSORLEVEL = "/wssponsorlevels.do?confid=";
	public static String URL_PREFIX_USER = "/wsusers.do?confid=";
	public static String URL_PREFIX_TRACK = "/wstracks.do?confid=";
	public static String URL_PREFIX_SLIDE = "/wsslides.do?confid=";
	public static String URL_PREFIX_TALK = "/wstalks.do?action=talks&confid=";
	/**
	 * Holds the same string as URL_PREFIX_ATTACHMENT, but they are separate fields, so reassigning
	 * one at runtime leaves the other unchanged.
	 */
	public static String URL_PREFIX_FILE_SLIDES = "/wsattachment.do?confid=";
	public static String URL_PREFIX_PRODUCT_ATTACHMENT = "/wsproductattachment.do?confid=";
	public static String URL_PREFIX_FILE_IMAGES = "/wsgetimage.do?confid=";
	/**
	 * Ends in userid= rather than confid=, so the value appended is a user id. The same holds for
	 * the other prefixes ending in userid=.
	 */
	public static String URL_PREFIX_FILE_USERPHOTO = "/wsusericon.do?userid=";
	public static String URL_PREFIX_LOCATION = "/wslocations.do?confid=";
	public static String URL_PREFIX_USER_ONE = "/wsusers.do?userid=";
	public static String URL_PREFIX_ADVERTISEMENT = "/wsad.do?confid=";
	public static String URL_PREFIX_APP_SETTINGS = "/wsapp.do";
	public static String URL_PREFIX_PRESENTATION = "/wspresentation.do?confid=";
	public static String URL_PREFIX_FUNCTION = "/wsfunction.do?confid=";
	public static String URL_PREFIX_WSDATA = "/wsdata.do?confid=";
	public static String URL_PREFIX_DATASTATUS = "/wsdatastatus.do?platform=2&confid=";
	public static String URL_PREFIX_WSPOSTINFO = "/wspostinfo.do?confid=";
	public static String URL_PREFIX_CONTACTS = "/wscontacts.do?userid=";
	public static String URL_PREFIX_CONN_REQUESTS = "/wsconnrequest.do?action=list&touserid=";
	public static String URL_PREFIX_SYNC_FAVOPEOPLE = "/wssyncfavopeople.do?userid=";
	public static String URL_PREFIX_SYNC_FAVOSESSION = "/wssyncfavosession.do?userid=";
	public static String URL_PREFIX_SYNC_FAVOEXHIBITOR = "/wssyncfavoexhibitor.do?userid=";
	/**
	 * Ends in type=, so the caller appends the note type first and must add any further parameters
	 * after an "&".
	 */
	public static String URL_PREFIX_SYNC_NOTE = "/wssyncnote.do?type=";
	public static String URL_PREFIX_SEND_CONN_REQUEST = "/wssendconnreq.do?action=req&confid=";
	public static String URL_PREFIX_SEND_CONN_REQUEST_CONNECT = "/wssendconnreq.do?action=connect&confid=";
	public static String URL_PREFIX_SEND_CONN_REQUEST_IGNORE = "/wssendconnreq.do?action=ignore&confid=";
	/**
	 * Ends in "?", so the caller supplies the whole query string, parameter names included. The
	 * same holds for the other prefixes that end in "?".
	 */
	public static String URL_PREFIX_LOGIN = "/wslogin.do?";
	public static String URL_PREFIX_SEND_PASSWORD = "/wspassword.do?";
	public static String URL_PREFIX_CHANGE_PWD = "/wschangepwd.do?";
	public static String URL_PREFIX_USERPROFILE = "/wsuserprofile.do?userid=";
	public static String URL_PREFIX_USERPHOTO_SEND = "/wsusericon.do?action=upload&userid=";
	public static String URL_PREFIX_TRACKTYPES = "/wstracktype.do?confid=";
	public static String URL_PREFIX_SLOTS = "/wsslot.do?confid=";
	public static String URL_PREFIX_EXHIBITOR_STAFFS = "/wsexhibitorstaff.do?confid=";
	public static String URL_PREFIX_SPLASH = "/wssplash.do?confid=";
	public static String URL_PREFIX_SEND_CAPTURED_DATA = "/wssavecapture.do?";
	public static String URL_PREFIX_GROUP_PERMISSIONS = "/wsgroupperms.do?confid=";
	
	public static String URL_PREFIX_TOC = "/wstoc.do?&confid=";

	/**
	 * Evaluated once, when the class is initialised, so it captures APP_KEYNAME at that moment and
	 * needs it to be non-null then. replaceAll takes a regex, but a single space matches itself
	 * literally, so "Big Show" gives "/data/Big%20Show/". Only spaces are encoded; every other
	 * character passes through unchanged.
	 */
	private static String URL_PREFIX_DATA = "/data/"	+ ConfForApp.APP_KEYNAME.replaceAll(" ", "%20") + "/";
	
	/**
	 * Builds the data path from the current conference on every call rather than caching it. The
	 * cid is preferred and the name is used when the cid is empty, so a conference with cid "" and
	 * name "Fall Expo" gives "/data/Fall%20Expo/". With no conference set, it returns the app-key
	 * path computed when the class was initialised.
	 */
	public static String getURL_PREFIX_DATA(){
		
		String dataUrl = URL_PREFIX_DATA;
		
		if ( BaseActivity.conference != null ){
		
			String name = BaseActivity.conference.getCid();
			
			if (StringUtil.isEmpty(name)){
				name = BaseActivity.conference.getName();
			}			
			// Whichever string is chosen must be non-null here, because replaceAll is called on it
			// directly.
			dataUrl = "/data/" + name.replaceAll(" ", "%20")+ "/" ;
		}		
		
		return dataUrl;
	}
	
	/**
	 * Returns the current value, so it reflects any runtime reassignment of SERVER_ROOT rather
	 * than INIT_SERVER_ROOT.
	 */
	public static String get_SERVER_ROOT(){
		return SERVER_ROOT;
	}
	
	public static String URL_PREFIX_CONFIG = "/wsconfig.do?confid=";
	public static String URL_PREFIX_CATEGORIES = "/wscategory.do?confid=";
	public static String URL_PREFIX_EXHICATEGORY = "/wsexhicategory.do?confid=";
	public static String URL_PREFIX_FLOORMAPS = "/wsfloormaps.do?confid=";
	public static String URL_PREFIX_SHAKERS = "/wsshakers.do?confid=";
	public static String URL_PREFIX_SESSIONCATEGORY = "/wssessioncategory.do?confid=";
	public static String URL_PREFIX_CATEGORYTYPES = "/wscategorytype.do?confid=";
	public static String URL_PREFIX_INFODESKS = "/wsinfodesk.do?confid=";
	public static String URL_PREFIX_INFOQNAS = "/wsinfoqna.do?confid=";
	public static String URL_PREFIX_ATTENDEE_BADGES = "/wsattendeebadge.do?confid=";
	public static String URL_PREFIX_SURVEYS = "/wssurveys.do?confid=";
	/**
	 * Like URL_PREFIX_LOAD_RESERVATIONS and URL_PREFIX_GEN_QRCODE, this prefix has no query
	 * string, so any parameters must be added starting with "?".
	 */
	public static String URL_PREFIX_SEND_SCORECARD = "/wsscorecard.do";
	public static String URL_PREFIX_PRODUCTS = "/wsproduct.do?confid=";
	public static String URL_PREFIX_PRODUCT_PHOTO = "/wsproductlogo.do?productid=";
	public static String URL_PREFIX_ATTACHMENT = "/wsattachment.do?confid=";
	public static String URL_PREFIX_SEND_LOG = "/wslog.do?confid=";
	public static String URL_PREFIX_LOAD_QUESTIONS = "/wsquestions.do?confid=";
	public static String URL_PREFIX_SEND_QUESTION = "/wssendquestion.do?confid=";
	public static String URL_PREFIX_LOAD_SURVEYS = "/wsconfsurvey.do?confid=";
	public static String URL_PREFIX_LOAD_RESERVATIONS = "/wsreservation.do";
	public static String URL_PREFIX_GEN_QRCODE = "/wsqrcode.do";
	public static String URL_PREFIX_SIGN_UP = "/wssignup.do?confid=";
	
	public static String URL_PREFIX_GROUPS = "/wsgroups.do?confid=";
	public static String URL_PREFIX_GROUP_MEMBER = "/wsgroupmember.do?";
	
	/**
	 * The chat prefixes fix the action in the query. The create and get-groups prefixes end in
	 * confid= for the id, while the message prefixes end after action=add or action=get, so their
	 * further parameters go after an "&".
	 */
	public static String URL_PREFIX_CREATE_ONE_2_ONE_CHAT = "/wschatgroup.do?action=create&type=one2one&confid=";
	public static String URL_PREFIX_GET_CHAT_GROUPS = "/wschatgroup.do?action=get&confid=";
	public static String URL_PREFIX_ADD_CHAT_MSG = "/wschatmsg.do?action=add";
	public static String URL_PREFIX_GET_CHAT_MSGS = "/wschatmsg.do?action=get";
	
	/**
	 * HTTP method names, in the upper-case form the HTTP standard uses.
	 */
	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_DELETE = "DELETE";
	
	/**
	 * Reservation statuses. Canceled is 0, so a status left at an int's default reads as canceled.
	 */
	public static final int RS_CANCELED = 0;
	public static final int RS_RESERVED = 1;
	public static final int RS_COMPLETED = 2;		
	
	public final static int RUNNING_IN_BACKGROUND = 1;
	public final static int RUNNING_ON_UI = 2;	
	
	/**
	 * OK and NO are both 0, so a result of 0 cannot be told apart as one or the other by value
	 * alone. ERROR_ID and ERROR_NO_NETWORK are negative like ERROR but distinct from it.
	 */
	public static final int YES = 1;
	public static final int NO = 0;	
	public static final int ERROR = -1;
	public static final int ERROR_ID = -999;
	public static final int ERROR_NO_NETWORK = -11;
	public static final int OK = 0;
	
	//Table of content types
	
	public static final int TOC_OBJECT_ON_ATTENDEE = 1;
	/**
	 * Placement codes: home is 0, attendee 1, both 2 and nothing 3, declared out of numeric order.
	 */
	public static final int TOC_OBJECT_ON_BOTH = 2;
	public static final int TOC_OBJECT_ON_HOME = 0;
	public static final int TOC_OBJECT_ON_NOTHING = 3;
	
	public static final int SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE = 1;
	public static final int SURVEY_ANSWER_TYPE_SINGLECHOICE = 2;
	public static final int SURVEY_ANSWER_TYPE_MULTICHOICE = 3;
	public static final int SURVEY_ANSWER_TYPE_TEXT = 4;
	public static final int SURVEY_ANSWER_TYPE_COMMENT = 5;
	
	/**
	 * Marks a score with no answer. Because it is a large negative number, any sum or average over
	 * scores must skip it, or the result is pulled far below the real value.
	 */
	public static final int SURVEY_ANSWER_SCORE_NA = -99999;
	
	public static final int TOC_TYPE_WEBPAGE = 0;
	public static final int TOC_TYPE_SPONSOR = 1;
	public static final int TOC_TYPE_SPEAKER = 2;
	public static final int TOC_TYPE_PDF = 3;
	public static final int TOC_TYPE_ADVERTISEMENT = 4;
	public static final int TOC_TYPE_VENDORS = 5;
	public static final int TOC_TYPE_VIDEO = 6;
	public static final int TOC_TYPE_GROUP = 7;
	/**
	 * Shares 7 with TOC_TYPE_GROUP, so a value of 7 cannot be told apart between the two. A switch
	 * also cannot list both as separate case labels, because Java rejects duplicate case
	 * constants.
	 */
	public static final int TOC_TYPE_FOR_BADGES = 7;
	public static final int TOC_TYPE_TABS = 8;
	public static final int TOC_TYPE_MAPS = 9;
	public static final int TOC_TYPE_SPONSORAD = 10;
	public static final int TOC_TYPE_SESSIONS = 11;
	public static final int TOC_TYPE_NAVIGATION = 12;
	public static final int TOC_TYPE_AD_HOC_SURVEY = 13;
	public static final int TOC_TYPE_CONFERENCE_CHECKIN = 14;
	public static final int TOC_TYPE_CONFERENCE_RSVP = 15;
	public static final int TOC_TYPE_ATTENDEE_QUERY = 16;
	public static final int TOC_TYPE_EXHIBITOR_QUERY = 17;
	public static final int TOC_TYPE_FEED_GROUP = 18;
	public static final int TOC_TYPE_RICHTEXT = 19;

	/**
	 * Announcement types start at 1, one each for program, people and exhibitor items.
	 */
	public static final int ANNOUNCE_TYPE_PROGRAM = 1;
	public static final int ANNOUNCE_TYPE_PEOPLE = 2;
	public static final int ANNOUNCE_TYPE_EXHIBITOR = 3;
	
	public static final int AD_TYPE_SPLASH = 1;
	public static final int AD_TYPE_POPOVER = 2;
	public static final int AD_TYPE_BANNER = 3;
	/**
	 * AD_TYPE_ALL is -1, outside the 1 to 3 range of the real ad types, so it can stand for every
	 * type without colliding with one.
	 */
	public static final int AD_TYPE_ALL = -1;
	
	public static final int PLATFORM_ANDROID_CODE = 2;
	
	/**
	 * Redirect keys are matched as strings, so each must stay distinct. Some values differ from
	 * their field names, for example REDIRECT_NOTE is "noteView" and REDIRECT_CHECK_OR_RSVP is
	 * "checkInOrRSVP", so search by value when tracing a redirect.
	 */
	public static final String REDIRECT_QUESTION_BOARD = "questionBoard";
	public static final String REDIRECT_CONTACT = "contactAction";
	public static final String REDIRECT_SHAKER_LOGIN = "redirectShakerLogin";
	public static final String REDIRECT_MEETING_LOGIN = "redirectMeetingLogin";
	public static final String REDIRECT_ATTENDEE_DETAIL = "attendeeDetail";
	public static final String REDIRECT_CHAT_WITH_ATTENDEE = "redirectChatWithAttendee";
	public static final String REDIRECT_SURVEY = "redirectSurvey";
	public static final String REDIRECT_NOTE = "noteView";
	public static final String REDIRECT_DOWNLAOD_SLIDES_FROM_PRESENTATION = "redirectDownLoadSlidesFromPresentation";
	public static final String REDIRECT_DOWNLOAD_SLIDES_FROM_SESSION = "redirectDownloadSlidesFromSession";
	public static final String REDIRECT_JOIN_GROUP = "redirectJoinGroup";
	public static final String REDIRECT_CHAT_LIST = "redirectChatList";
	public static final String REDIRECT_JUST_FINISH_LOGIN = "redirectJustFinishLogin";
	public static final String REDIRECT_HOME = "redirectHomePage";
	public static final String REDIRECT_CHECK_OR_RSVP = "checkInOrRSVP";
	public static final String REDIRECT_EXHIBITOR_DETAIL = "exhibitorDetail";
	public static final String REDIRECT_PROGRAM_DETAIL = "programDetail";
	public static final String REDIRECT_EXHIBITOR_MEETING = "redirectExhibitorMeeting";
	public static final String REDIRECT_QRCODE_SCANNER = "redirectQRCodeScanner";

	
	public static final String GROUP_ACTION_JOIN_GROUP = "join";
	public static final String GROUP_ACTION_LEAVE_GROUP = "leave";
	
	public static final int PRIVATE_GROUP = 1;
	public static final int PUBLIC_GROUP = 2;
	public static final int ONE2ONE_CHAT_GROUP = 3;
	
	public final static int LOCAL_USER_ID = 0;
	
	/**
	 * ALL_GROUPS is 0 and MY_GROUPS is -1, so neither equals one of the group kinds 1 to 3 above.
	 */
	public final static int ALL_GROUPS = 0;
	public final static int MY_GROUPS = -1;
	
	public static final int CONF_DATA_VERSION_SHOULD_RELOAD  = 0;
	public static final int CONF_DATA_VERSION_DONT_FORCE_RELOAD = 1;
	
	public static final int DB_UPGRADE_START_VERSION = 17;
	
	public static final String DB_NAME = "confpal.db";
	
	/**
	 * Profile photo target size of 120 by 150, a 4:5 width-to-height ratio.
	 */
	public static final int PROFILE_PHOTO_WIDTH = 120;
	public static final int PROFILE_PHOTO_HEIGHT = 150;
	
	//Preference
	public static final int PREF_SHOW_ME_ON_ATTENDEE_LIST = 0;
	/**
	 * Preference indexes run from 0 to 4. AS_NUMBER_OF_BASE_PREF_SETTINGS counts the first three
	 * (0 to 2), and AS_NUMBER_OF_MAX_PREFERENCE_SETTINGS counts all five.
	 */
	public static final int PREF_CAN_CONTACT_ME = 1;
	public static final int PREF_CAN_CHAT_WITH_ME = 2;
	
	public static final int PREF_RSVP = 3;
	public static final int PREF_CHECKIN = 4;
	
	//Advanced Preferences
	public static final int AS_SHOW_ME_ON_ATTENDEE_LIST = 0x1;
	/**
	 * AS_ flags are single bits, combined with "|" and tested with "&", so showing on the list
	 * plus allowing chat is 0x1 | 0x4 = 0x5. The first three equal 1 shifted by the matching PREF_
	 * index, but the RSVP bit is 0x200 and the check-in bit is 0x100, not 1 << 3 and 1 << 4.
	 */
	public static final int AS_CAN_CONTACT_ME = 0x2;
	public static final int AS_CAN_CHAT_WITH_ME = 0x4;
	
	public static final int AS_RSVP = 0x200;
	public static final int AS_CHECKED_IN = 0x100;
	
	/**
	 * These counts must track the PREF_ indexes above. Adding a preference means raising the max
	 * count and choosing a bit that no AS_ flag already uses.
	 */
	public static final int AS_NUMBER_OF_BASE_PREF_SETTINGS = 3;
	  public static final int AS_NUMBER_OF_MAX_PREFERENCE_SETTINGS = 5;
	//User Preferences
	 public static final int USER_PREF_DIRECTORY_OPTOUT = 1;
	 /**
	  * USER_PREF_ values are the bits 1, 2 and 4, so they combine like the AS_ flags. A user who
	  * opts out of the directory and blocks messaging has 1 | 4 = 5.
	  */
	 public static final int USER_PREF_CONTACT_OPTOUT = 2;
    public static final int USER_PREF_BLOCK_MESSAGING = 4;
	
	
	public static final int USER_STATUS_MANAGER = 2;

	
public static final String URL_SPECIAL_GO_BACK = "http://www.goback.example";
	
	public final static int CAPTURE_ID_UNKNOWN = 0;
	
	public final static String CAPTURE_METHOD_SCAN = "scan";
	public final static int CAPTURE_TYPE_SELF = 0; //self-captured when scanning a qr-code  includes exhibitor, session, user(attendee), presentation slide, conference
	public final static int CAPTURE_TYPE_SESSION = 1; //session-to-attendee relationship
	public final static int CAPTURE_TYPE_SPEAKER = 2;//speaker-to-session relationship
	public final static int CAPTURE_TYPE_EXHIBITOR = 3;//staff-to-exhibitor relationship
	public final static int CAPTURE_TYPE_COURSE = 6;
	/**
	 * GENERAL and CONFERENCE both hold 4, so a capture of type 4 cannot be told apart by type
	 * alone. Types 1 to 7 match the OBJ_TYPE_ numbers for the same kind, but 8 and 9 mean user and
	 * QR code here and ad hoc survey and presentation slide there.
	 */
	public final static int CAPTURE_TYPE_GENERAL =4;
	public final static int CAPTURE_TYPE_PRESENTATION = 5;
	public final static int CAPTURE_TYPE_TRACK = 7;
	public final static int CAPTURE_TYPE_CONFERENCE = 4; 
	public final static int CAPTURE_TYPE_USER = 8; 
	public final static int CAPTURE_TYPE_QRCODE = 9;	
	
	public final static int OBJ_TYPE_SESSION = 1;
	public final static int OBJ_TYPE_SPEAKER = 2;
	public final static int OBJ_TYPE_EXHIBIT = 3;
	public final static int OBJ_TYPE_CONFERENCE = 4;
	public final static int OBJ_TYPE_PRESENTATION = 5;
	public final static int OBJ_TYPE_COURSE = 6;
	public final static int OBJ_TYPE_TRACK = 7;
	public final static int OBJ_TYPE_AD_HOC_SURVEY = 8;
	public final static int OBJ_TYPE_PRESENTATION_SLIDE = 9;
	
	
	
	/**
	 * Row kinds for lists: a separator is 0, an item 1, and a second separator kind -1.
	 */
	public final static int TYPE_SEPERATOR = 0;
	public final static int TYPE_ITEM = 1;
	public final static int TYPE_SEPERATOR_BMSECTION = -1;
	
	//------------QRCode types-------//
	public final static int TYPE_QRCODE_EXHIBIT =1; //exhibitor object type
	/**
	 * QR code types use their own numbering. A session is 3 here, 1 in OBJ_TYPE_SESSION and 2 in
	 * TYPE_OBJ_SESSION, so a value from one set must be mapped, not passed straight through, to
	 * code that expects another.
	 */
	public final static int TYPE_QRCODE_PEOPLE=2;//attendee/speaker object type
	public final static int TYPE_QRCODE_SESSION =3; //session object type
	public final static int  TYPE_QRCODE_CONFERENCE=4; //conference object tyoe
	public final static int  TYPE_QRCODE_QRCODE=5; //qrcode's cid object tyoe
	//---------------------//
	
	//chat message related..
	public final static int TYPE_OBJ_PEOPLE=1;
	public final static int TYPE_OBJ_SESSION=2;
	public final static int TYPE_OBJ_EXHIBIT=3;
	
	//----user contact related Intent field names---//
	public final static String Param_directContacted = "directContacted";
	
	//Field Names for user
	public static final String Name_addrCity = "addrCity";
	/**
	 * These address field names are text keys, so they must match the names used wherever those
	 * user fields are read or written.
	 */
	public static final String Name_addrState = "addrState";
	public static final String Name_addrStreet1 = "addrStreet1";
	public static final String Name_addrStreet2 = "addrStreet2";
	public static final String Name_addrCountry = "addrCountry";
	public static final String Name_addrZip = "addrZip";
	
	
	//---------used in My Works sheet-----///
	public final static int ACTION_FAVORITE =1;
	/**
	 * Action codes run from 1 to 15 with no gaps or repeats.
	 */
	public final static int ACTION_NOTE = 2;
	public final static int ACTION_EMAIL = 3;
	public final static int ACTION_CONTACT = 4;
	public final static int ACTION_MAP = 5;
	public final static int ACTION_SURVEY = 6;
	public final static int ACTION_QUESTION = 7;
	public final static int ACTION_SCHEDULE= 8;
	public final static int ACTION_MEETING = 9;
	public final static int ACTION_QRCODE = 10;
	public final static int ACTION_SHARE_ON_TWITTER = 11;
	public final static int ACTION_CHAT = 12;
	public final static int ACTION_EXPORT_CONTACT = 13;
	public final static int ACTION_CHECKIN = 14;
	public final static int ACTION_NAVIGATION = 15;
	
	//action type bit flags
	public final static int ACTION_TYPE_READ = 1;
	/**
	 * Each action type is a distinct power of two from 1 to 128, so any mix fits in 8 bits. For
	 * example, READ | DOWNLOAD is 9, and (mask & ACTION_TYPE_DOWNLOAD) != 0 tests for one
	 * permission.
	 */
	public final static int ACTION_TYPE_WRITE = 2;
	public final static int ACTION_TYPE_DELETE = 4;
	public final static int ACTION_TYPE_DOWNLOAD = 8;
	public final static int ACTION_TYPE_UPLOAD = 16;
	public final static int ACTION_TYPE_BOOK = 32;
	public final static int ACTION_TYPE_UNBOOK = 64;
	public final static int ACTION_TYPE_SEND = 128;
	
	//---PLIST names-----///
	public final static String S_CHECKEDIN_SETTING_LABEL = "checkinSettingLabel";  
	
	/**
	 * Holds the same text as S_TIPS_MY_MESSAGES_INTRO, so both fields look up the same setting.
	 */
	public static final String S_CHAT_MSG_INTRO = "MyMessagesIntro";
	
	/**
	 * The S_ values are the key strings looked up in the settings and are case-sensitive, so
	 * changing one here means the old key is no longer looked up. Several keys differ from their
	 * field names, for example S_SPEAKERS_CALLED is "speakersLabel" and S_ORGANIZATION_NAME_KEY is
	 * "organizerName".
	 */
	public final static String S_RSVP_SETTING_LABEL = "rsvpSettingLabel";
	public final static String S_DISABLE_MY_SCHEDULE = "disableMySchedule";
	public final static String S_DISABLE_SPEAKER_LISTING="disableSpeakerListing";
	public final static String S_DISPLAY_ALL_TRACK_SESSIONS = "defaultAllTracks";  
	public final static String S_PROGRAM_TAB_LABEL = "programTabLabel";
	public final static String S_ATTENDEE_TAB_LABEL = "attendeeTabLabel";
	public final static String S_LOGIN_INSTRUCTION = "loginInstruction";
	public static final String S_MY_STUFF_TAB_LABEL =  "myStuffTabLabel";
	public static final String S_COMPANY_FIRST_KEY = "companyFirst";   //for attendee list
	public static final String S_DEFAULT_ATTENDEE_GROUP = "defaultAttendeeGroup";	
	public static final String S_DISABLE_SOCIAL_SHARING = "disableSocialSharing";
	public static final String S_DISPLAY_ATTENDEE_ADDR = "displayAttendeeAddr";
	public static final String S_LINKEDIN_API_KEY = "linkedinApiKey";
	public static final String S_LINKEDIN_SECRET_KEY = "linkedinSecretKey";
	
	public static final String S_CHECKIN_USING_QRCODE = "checkinUsingQRCode";
	public static final String S_QUESTION_REQUIRE_LOGIN = "questionRequireLogin";  
	public final static String S_LOGIN_PROMPT = "loginPrompt";
	
	public final static String S_SUPPORT_QR_CODE = "supportQRCode";
	public final static String S_SUPPORT_CHECKIN = "supportCheckIn";
	public final static String S_SUPPORT_CREATE_ACCOUNT = "supportCreateAccount";
	public final static String S_SUPPORT_MESSAGING_KEY = "supportMessaging";
	public final static String S_IP_SERVER_KEY = "ipServer";
	public final static String S_FLURRY_API_KEY = "flurryAPIkeyAndroid";
	public static final String S_APP_REQUIRE_LOGIN_KEY = "appRequireLogin"; 
	  public static final String S_ATTENDEE_REQUIRE_LOGIN_KEY = "attendeeRequireLogin";      
    public static final String S_SLIDE_DOWNLOAD_NEED_LOGIN = "slideDownloadNeedLogin"; 
    public static final String S_SURVEY_REQUIRE_LOGIN = "surveyRequireLogin";
	
	public final static String S_SPLASH_SCREEN_ADS_NUM_KEY = "splashScreenAds";
	public final static String S_AD_DISPLAY_SECONDS_POPOVER_KEY = "adDisplaySeconds";
	
	
	public static final String S_ORGANIZATION_NAME_KEY = "organizerName";
	public static final String S_CONFERENCE_NAME_KEY = "conferenceName";
	
	public static final String S_ALL_TRACKS_LABEL = "allTracksLabel";
	
	public static final String S_SPEAKERS_CALLED = "speakersLabel";
	public static final String S_EXIBITS_CALLED_KEY = "exhibitsCalled";
	
	public static final String S_DISABLE_CONNECTION = "disableConnection";
	
	  public static final String S_TREAT_ALL_USERS_AS_CONTACTS = "allUsersAsContacts"; 
	  
	  public static final String S_SHOW_FEATURED_EXHIBITORS = "featuredExhibitors";
    public static final String S_NO_EXHIBITOR_MEETING = "noExhibitorMeeting";
    
    public static final String S_CONF_LABEL = "confLabel";
	  //for sessions and tracks
    public static final String S_SESSION_PRESENTATIONS_LABEL ="sessionPresentationsLabel";
    public static final String S_SESSION_SPEAKER_LABEL = "sessionSpeakerLabel";
    public static final String S_SESSION_SPEAKERS_LABEL = "sessionSpeakersLabel";
    
    public static final String S_TRACKS_LABEL = "tracksLabel";
    
    public static final String S_REQUIRE_CHANGE_PASSWORD = "requireChangePassword"; 
    
    public static final String S_SURVEY_SPEAKER_IN_SESSION = "surveySpeakerInSession";
    
    public static final String S_AD_HOC_SURVEY_REQUIRE_LOGIN = "adHocSurveyRequireLogin";
    
    //for attendee groups
    public static final String S_ALL_ATTENDEES_CALLED = "allAttendeesLabel";
    public static final String S_ALL_COMPANIES_CALLED = "allCompaniesLabel";
    public static final String S_EXHIBITORS_CALLED = "exhibitorsLabel";
    
    //tips for first time use
    
    public final static String S_TIPS_MY_FAVORITE_SESSIONS_INTRO = "MyFavoriteSessionsIntro";
    /**
     * The tip keys keep their mixed capitalisation, "MeetingswithMyTeamIntro" included, and must
     * be used exactly as written.
     */
    public final static String S_TIPS_MY_TEAM_MEETINGS_INTRO = "MeetingswithMyTeamIntro";
    public final static String S_TIPS_MY_SLIDES_INTRO = "MySlidesIntro";
    public final static String S_TIPS_MY_FAVORITE_EXHIBITORS_INTRO = "MyFavoriteExhibitorsIntro";
    public final static String S_TIPS_MY_FAVORITE_PROPLE_INTRO = "MyFavoritePeopleIntro";
    public final static String S_TIPS_MY_MESSAGES_INTRO = "MyMessagesIntro";
    public final static String S_TIPS_MY_EXHIBITOR_MEETINGS_INTRO = "MyExhibitorMeetingsIntro";
    public final static String S_TIPS_MY_CONTACTS_INTRO = "MyContactsIntro";
    public final static String S_TIPS_MY_CHECKEDIN_SESSIONS_INTRO = "MyCheckedInSessionsIntro";
    
    public final static String S_TIPS_INCOMING_REQUESTS_INTRO = "IncomingConnectionRequestsIntro";
    public final static String S_TIPS_OUTGOING_REQUESTS_INTRO = "OutgoingConnectionRequestsIntro";
    
    //REQUEST CODE   AND NOTIFICATION ID's
    
    public final static int  NOTICEID_REQUEST = 100;
    /**
     * Notice ids 100 and 101 share numbers with TS_ID_USER and TS_ID_ATTENDEE. They belong to
     * separate sets and must not be compared across them.
     */
    public final static int  NOTICEID_ANNOUNCEMENT = 101;
    
    /**
     * Request codes are distinct multiples of 1000 from 10000 to 14000, so a result handler can
     * route by code. A new code should take a value that none of them uses.
     */
    public final static int  RQ_NOTE_UPDATE = 10000;
    
    public final static int  RQ_BIZCARD_EDIT = 11000;  
    public final static int  RQ_BIZCARD_LINKEDIN = 14000; 
    public final static int  RQ_BIZCARD_USERPHOTO = 12000;
    
    public final static int RQ_OPEN_GPS= 13000;
    
    //dialog id's
    
    public final static int dialogIdForAd = 1001;
    /**
     * Dialog ids 1001 and 1002 are distinct, so each dialog can be recognised by its id.
     */
    public final static int dialogIdForAdInToc = 1002;
    
    //buy interest related
    
    public final static int checkinForSessionInterestsFlag = 4;
    /**
     * Interest flags are the bits 4, 2 and 1, declared from high to low. A session that is both
     * favorited and checked in is 1 | 4 = 5.
     */
    public final static int favoriteSessionForScheduleInterestsFlag = 2;
    public final static int favoriteSessionForFavoriteInterestsFlag = 1;
   
    
    //response related
    public final static int JSON_RESPONSE_GENERAL_ARRAY = 1;
    /**
     * Response shape codes run from 1 to 5 with no repeats.
     */
    public final static int JSON_RESPONSE_STRING = 2;
    public final static int JSON_RESPONSE_OBJECT = 3;
    public final static int JSON_RESPONSE_LOGIN_RESULT = 4;    
    public final static int JSON_RESPONSE_ONE_OBJECT = 5;
	
    //log flurry data 
    public final static String LOG_SESSION_DETAIL = "session detail";
    /**
     * Log event names are plain text with spaces. Renaming one changes the name under which later
     * events are recorded.
     */
    public final static String LOG_PROGRAM_VIEW = "program view";
    public final static String LOG_PROGRAM_CATEGORY_CLICK = "program category click";
    public final static String LOG_PROGRAM_TRACK_CLICK = "program track click";
    public final static String LOG_TRACK_LIST_VIEW = "track list";
    public final static String LOG_ATTENDEE_DETAIL = "attendee detail";
    
    public final static String LOG_ATTENDEES_VIEW = "attendees";
    public final static String LOG_EXHIBITOR_VIEW = "exhibitor view";
    public final static String LOG_EXHIBITORS_VIEW = "exhibitors";
    public final static String LOG_AD_DISPLAY = "ad display";
    public final static String LOG_AD_CLICK = "ad click";
    public final static String LOG_AD_DISMISS = "ad dismiss";
    public final static String LOG_SLIDE_DOWNLOAD = "slide download";
    public final static String LOG_PRODUCT_VIEW = "product view";
    public final static String LOG_PRODUCT_SLIDE_DOWNLOAD = "product slide download";
    public final static String LOG_SHARE_ON_TWITTER = "share on twitter";
    public final static String LOG_SHARE_ON_FACEBOOK = "share on facebook";
    
    public final static String LOG_CATEGORY_SEARCH = "category search";
    public final static String LOG_SURVEY_SUBMISSION = "survey submission";
    public final static String LOG_SPLASH_DISPLAY = "splash display";
    public final static String LOG_SPLASH_DISMISS = "splash dismiss";
    public final static String LOG_SPLASH_CLICK = "splash click";
    public final static String LOG_HOME_VIEW_CLICK = "home click";
    public final static String LOG_PROGRAM_CLICK = "program click";
    public final static String LOG_EXHIBITOR_SEARCH = "exhibitor search";
    public final static String LOG_ATTENDEE_SEARCH = "attendee search";
    public final static String LOG_CATEGORY_LIST_VIEW = "category list";
    public final static String LOG_NOTE_SAVED = "note saved";
    public final static String LOG_ANNOUNCEMENT_VIEW = "announcement view";
    public final static String LOG_ANNOUNCEMENT_CLICK = "announcement click";
    
    public final static String LOG_QR_SCANNED = "qr scanned";
    public final static String LOG_SWITCH_CONFERENCE_CLICK = "switch conference";
    public final static String LOG_PASSWORD_CHANGED = "pwd changed";
    public final static String LOG_TAB_CLICK = "tab click";
    public final static String LOG_TRACK_SEARCH = "track search";
    public final static String LOG_LOGIN = "login";
    public final static String LOG_AUTOLOGIN = "autologin";
    //settings view
    public final static String LOG_SETTINGS_CHANGE_PWD_CLICK = "change pwd click";
    public final static String LOG_SETTINGS_PROFILE_CLICK = "profile click";
    public final static String LOG_SETTINGS_LOGOUT_CLICK = "logout click";
    public final static String LOG_SETTINGS_PREFERENCE_CHANGED = "pref changed";
	
    public final static String kDBVersion = "db_version";
    public final static String  kLatestConfId = "kLatestconfId";
    
    public final static String kSplash = "kSplash";
	
	/**
	 * Key names looked up at the root of a JSON reply.
	 */
	public final static String keyRootResp = "response";
	public final static String keyRootAck = "ack";
	public final static String keyRootException = "exception";
	
	/**
	 * Because this is null, it must be tested with == null; calling equals on it throws
	 * NullPointerException.
	 */
	public final static String ROOT_NOT_NEEDED = null;
	
	/**
	 * TS_ID_NO_NEED is -1, below the 100 to 140 range that every other TS_ID_ value falls in, each
	 * used once, so a new id would take 141.
	 */
	public final static int TS_ID_NO_NEED = -1;
	public final static int TS_ID_USER = 100;
	public final static int TS_ID_ATTENDEE = 101;
	public final static int TS_ID_EXIBITOR = 102;
	public final static int TS_ID_SESSION = 103;
	public final static int TS_ID_SLIDE = 104;
	public final static int TS_ID_ANNOUNCE = 105;
	public final static int TS_ID_PRESENTATION = 106;
	public final static int TS_ID_INFODESKS = 107;
	public final static int TS_ID_INFOQNAS = 108;
	public final static int TS_ID_ATTENDEE_BADGES = 109;
	public final static int TS_ID_SURVEYS = 110;
	public final static int TS_ID_SPONSORLEVEL = 111; //ExhibitorSponsorLevel
	public final static int TS_ID_TRACK = 112;
	public final static int TS_ID_TALK = 113;
	public final static int TS_ID_FLOORMAPS = 114;
	public final static int TS_ID_LOCATION = 115;
	public final static int TS_ID_ADVERTISEMENT = 116;
	public final static int TS_ID_CATEGORIES = 117; //ExhibitorCategories
	public final static int TS_ID_EXHICATEGORY = 118;
	public final static int TS_ID_SESSIONCATEGORY = 119;
	public final static int TS_ID_CATEGORYTYPES = 120;
	public final static int TS_ID_FUNCTION = 121;
	public final static int TS_ID_TRACKTYPES = 122;
	public final static int TS_ID_MISCITEMS = 123;
	public final static int TS_ID_ANNOUNCEMENTS = 124;
	public final static int TS_ID_CONTACTS = 125;
	public final static int TS_ID_CONN_REQUESTS = 126;
	public final static int TS_ID_CONFIG = 127;
	public final static int TS_ID_TOC = 128;
	
	public final static int TS_ID_SYNC_FAVOSESSION = 129;
	public final static int TS_ID_SYNC_FAVOEXHIBITOR = 130;
	public final static int TS_ID_SYNC_FAVOPEOPLE = 131;
	public final static int TS_ID_SYNC_NOTE = 132;
	
	public final static int TS_ID_PRODUCTS = 133;
	public final static int TS_ID_ATTACHMENT = 134;
	public final static int TS_ID_SURVEY_MAPPING = 135;
	public final static int TS_ID_EXHIBITOR_STAFFS = 136;
	public final static int TS_ID_DATASTATUS= 137;
	public final static int TS_ID_GROUPS= 138;
	public final static int TS_ID_GROUP_MEMBER= 139;
	
	public final static int TS_ID_GROUP_PERMISSIONS = 140;
	
}
