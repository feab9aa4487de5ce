package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.BizCard;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.ws.ProfilePhotoWS;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.HttpManager;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's own actions against the stand-in event server, through DataLoader and the listeners
 * the screens use, grouped by area.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerActionsTest {

	private static final String DEVICE = StubServerLoadTest.DEVICE;

	private StubServer server;

	/** What a ConfpalListenerWithMethod handed to its completion method. */
	static Object completed;

	public static void done(Object result) {
		completed = result;
	}

	public static void failed(ConfpalException e) {
		completed = e;
	}

	/**
	 * Runs a screen's request as AsyncRunner does on its thread: HttpManager.openUrl, then the
	 * listener; returns what the listener passed on.
	 */
	private static Object request(String url, ConfpalParameters params, String method, int respType,
			String root, Class<?> type) throws Exception {
		completed = null;
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ConfpalListenerWithMethod<?> listener = new ConfpalListenerWithMethod(null, respType, root, type, -1,
				StubServerActionsTest.class.getMethod("done", Object.class),
				StubServerActionsTest.class.getMethod("failed", ConfpalException.class));
		listener.onComplete(HttpManager.openUrl(url, method, params, null));
		return completed;
	}

	/** Loads the sample conference and makes userId the signed-in user. */
	private static void signIn(int userId) {
		if (BaseActivity.conference == null) {
			DataLoader.sload(DEVICE, 1);
		}
		BaseActivity.user = Configuration.findUserById(userId);
	}

	@Before
	public void setUp() throws Exception {
		server = StubServerLoadTest.startStubServer();
	}

	@After
	public void tearDown() {
		StubServerLoadTest.stopStubServer(server);
	}

	// ---- accounts

	@Test
	public void loginSucceedsWithTheRightPasswordAndFailsWithAWrongOne() throws Exception {
		DataLoader.sload(DEVICE, 1);

		LoginResult first = DataLoader.loginToServer("ada.quill@example.org", null, -1, 0);
		assertEquals(3, first.getResult());
		LoginResult wrong = DataLoader.loginToServer(null, "quill-2025", -1, first.getSid());
		assertEquals(1, wrong.getResult());
		assertNull(wrong.getUser());
		LoginResult ok = DataLoader.loginToServer(null, "quill-2026", -1, first.getSid());
		assertEquals(0, ok.getResult());
		assertEquals(1, ok.getUser().getId());
		assertTrue(ok.getTicket().length() > 0);

		// LoginActivity: the e-mail is shared by two people, so the server asks which one
		ConfpalParameters params = new ConfpalParameters();
		params.add("username", "team@lumenworks.example");
		String url = Constants.URL_PREFIX_LOGIN + "username=team@lumenworks.example";
		LoginResult pick = (LoginResult) request(url, params, "POST", 4, Constants.ROOT_NOT_NEEDED, LoginResult.class);
		assertEquals(2, pick.getResult());
		assertEquals(2, pick.getUsers().size());
		params.add("userid", 7);
		assertEquals(3, ((LoginResult) request(url, params, "POST", 4, null, LoginResult.class)).getResult());
	}

	@Test
	public void passwordChangeProfileAndPhotoAreKept() throws Exception {
		signIn(4);
		LoginResult forced = DataLoader.loginToServer("dev.patel@northwind.example", null, -1, 0);
		assertEquals(1, DataLoader.loginToServer(null, "patel-2026", -1, forced.getSid()).getForceChangePwd());

		assertEquals(4, DataLoader.sChangePassword(4, "harbour-4", 7).getId());
		LoginResult again = DataLoader.loginToServer("dev.patel@northwind.example", null, -1, 0);
		LoginResult ok = DataLoader.loginToServer(null, "harbour-4", -1, again.getSid());
		assertEquals(0, ok.getResult());
		assertEquals(0, ok.getForceChangePwd());

		// BizCardEditActivity: profile, then a new photo
		ConfpalParameters params = new ConfpalParameters();
		params.add("data", "{\"userId\":4,\"company\":\"Northwind Audio Ltd\",\"cellphone\":\"+44 7700 900000\"}");
		BizCard saved = (BizCard) request(Constants.URL_PREFIX_USERPROFILE + 4 + "&" + DEVICE, params, "POST", 3,
				"message", BizCard.class);
		assertEquals(0, saved.getResult());
		assertEquals("Northwind Audio Ltd", DataLoader.sloadOneUser(BaseActivity.user).getOrganization());

		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		ProfilePhotoWS ws = new ProfilePhotoWS(HttpUtil.httpPostFile(Constants.URL_PREFIX_USERPHOTO_SEND + 4, photo.getPath()));
		assertTrue(ws.getResult());
		String local = DataLoader.sgetImagePathForUser(ws.getPhotoFile(), 4);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(local).toPath())));
	}

	// ---- connections and contacts

	@Test
	public void aConnectionRequestIsListedAndAcceptingMakesContacts() throws Exception {
		signIn(3);
		assertEquals(1, DataLoader.sloadConnRequest(3));

		// BizCardActivity: Dev sends Carla his card
		ConfpalParameters params = new ConfpalParameters();
		params.add("msg", "Come by booth A1");
		params.add("fmuserid", 4);
		params.add("touserid", 3);
		params.add("data", "{\"userId\":4}");
		BizCard sent = (BizCard) request(Constants.URL_PREFIX_SEND_CONN_REQUEST + 7 + "&" + DEVICE, params, "POST", 3,
				"message", BizCard.class);
		assertEquals("Your request was sent to Carla Mendes.", sent.getMessage());
		assertEquals(2, DataLoader.sloadConnRequest(3));

		// AttendeeDetailActivity: Carla accepts Ben's request
		String url = String.format("%s" + 7 + "&fmuserid=%d&touserid=%d&msg=%s&%s",
				Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT, 3, 2, "Nice+meeting+you", DEVICE);
		assertEquals("You are now connected with Ben Okafor.",
				((BizCard) request(url, null, "POST", 3, "message", BizCard.class)).getMessage());
		DataLoader.sloadContact(3);
		assertTrue(Configuration.attendeeIsAContact(2, 3));
		assertEquals(1, DataLoader.sloadConnRequest(3));
		assertEquals(4, Configuration.loadConnectionRequestsForUser(3).get(0).getFromUserId());
	}

	// ---- sync

	@Test
	public void aSentNoteAndFavoriteComeBackOnTheNextSync() {
		signIn(3);
		Configuration.saveNote("Ask how long the conversion took", 3, 101, 2);
		Configuration.saveFavoriteSession(3, 102, 1);
		DataLoader.syncNotes(3);
		DataLoader.syncFavorites(3);
		assertEquals(0, Configuration.loadUnsentNoteSession().size());

		// a second phone of the same user: nothing stored yet
		Configuration.getDBUtil().execSQL("DELETE FROM note", new Object[0]);
		Configuration.getDBUtil().execSQL("DELETE FROM favorite_session", new Object[0]);
		DataLoader.syncNotes(3);
		DataLoader.syncFavorites(3);

		Note back = Configuration.findNoteByObjectIdTypeAndUserId(101, 2, 3);
		assertEquals("Ask how long the conversion took", back.getBody());
		assertTrue(Configuration.existRecord("SELECT * FROM favorite_session WHERE user_id=3 AND session_id=102"
				+ " AND interests=1 AND sent=1"));
	}

	// ---- surveys and questions

	@Test
	public void scorecardsAreTakenAndQuestionsReachTheBoard() {
		signIn(3);
		Scorecard card = new Scorecard();
		card.setSurveyId(1);
		card.setUserId(3);
		card.setObjectId(7);
		card.setObjectType(4);
		DataLoader.saveScorecard(card);
		ScorecardAnswer answer = new ScorecardAnswer();
		answer.setScorecardId(DataLoader.findScorecard(card).getId());
		answer.setIndicatorId(1);
		answer.setScoreInt(4);
		DataLoader.saveScorecardAnswer(answer);

		DataLoader.sendScorecards("robolectric");
		assertTrue(Configuration.existRecord("SELECT * FROM scorecard WHERE survey_id=1 AND user_id=3 AND sent=1"));

		assertTrue(DataLoader.sSendQuestion(7, 3, 101, "Was the building listed?"));
		DataLoader.sLoadQuestions(7, 101);
		List<Question> board = Configuration.loadQuestionsForSession(101, 3);
		assertEquals(2, board.size());
		assertEquals("Was the building listed?", board.get(1).getBody());
	}

	// ---- chat and groups

	@Test
	public void aChatMessageAddedByOneUserIsGotByTheOther() {
		signIn(3);
		Group chat = DataLoader.sCreateOneOnOneChat(3, 1);
		assertEquals(3, chat.getType());
		assertEquals(1, DataLoader.sAddChatMsg(chat.getId(), 3, null, "Hello Ada, see you at the keynote?"));

		// Ada's phone has none of it yet
		Configuration.getDBUtil().execSQL("DELETE FROM msg", new Object[0]);
		BaseActivity.user = Configuration.findUserById(1);
		assertTrue(DataLoader.sloadChatGroups(1) > 0);
		assertEquals(1, DataLoader.sGetChatMsgs(chat.getId(), 1, Configuration.getGroupSyncTime(chat.getId())));

		List<ChatMessages> msgs = Configuration.loadChatMessages(chat.getId(), "");
		assertEquals(1, msgs.size());
		assertEquals(3, msgs.get(0).getUserId());
		assertEquals("Hello Ada, see you at the keynote?", msgs.get(0).getBody());
	}

	@Test
	public void joiningAndLeavingAGroup() {
		signIn(3);
		assertTrue(DataLoader.groupMemeberAction("join", 3, 3));
		assertNotNull(Configuration.findUserGroupMember(3, 3));
		assertTrue(DataLoader.groupMemeberAction("leave", 3, 3));
		assertNull(Configuration.findUserGroupMember(3, 3));
		// the speakers' group takes members by invitation only
		assertFalse(DataLoader.groupMemeberAction("join", 3, 1));
	}

	// ---- meetings

	@Test
	@SuppressWarnings("unchecked")
	public void reservingAMeetingSlotAndCompletingIt() throws Exception {
		signIn(2);
		// MyMeetingActivity, booking Northwind Audio's second slot
		ConfpalParameters params = new ConfpalParameters();
		params.add("exhid", 1);
		params.add("userid", "2");
		List<Slot> slots = (List<Slot>) request(Constants.URL_PREFIX_SLOTS + 7 + "&action=reserve&slotid=2", params,
				"GET", 1, "slots", Slot.class);
		assertEquals(2, slots.size());
		assertTrue(slots.get(1).isReservedByMe());
		assertEquals(1, slots.get(1).getReserved());

		List<Reservation> booked = DataLoader.sloadReservations(2, null);
		assertEquals(1, booked.size());
		assertEquals(2, booked.get(0).getAttendee().getUserId());
		// ReservedAttendeesActivity: Dev, on Northwind's staff, completes it
		booked = DataLoader.sloadReservations(2, "action=complete&resid=" + booked.get(0).getId() + "&userid=4");
		assertEquals(2, booked.get(0).getStatus());
	}

	// ---- nearby people

	@Test
	public void shakersNearbyAreListed() {
		signIn(3);
		List<Shaker> near = DataLoader.sloadShakers(7, 3, -1.0911, 50.7989);
		List<Integer> ids = new ArrayList<Integer>();
		for (Shaker s : near) {
			ids.add(s.getUserId());
		}
		// Dev and Erin shook at the venue; Farid is in London
		assertTrue(ids.contains(3) && ids.contains(4) && ids.contains(5));
		assertFalse(ids.contains(6));
	}

	// ---- captures and logs

	@Test
	public void capturedDataAndLogsAreTaken() {
		signIn(3);
		CapturedData cap = new CapturedData();
		cap.setCaptureId(42);
		cap.setUserId(3);
		cap.setConfId(7);
		cap.setMethod(Constants.CAPTURE_METHOD_SCAN);
		cap.setTType(3);
		cap.setTId(1);
		cap.setData("{\"type\":1,\"id\":1,\"conf\":7}");
		assertTrue(DataLoader.sSendCapturedData(cap));
		assertEquals(1, cap.getSent());

		Configuration.logAction(Constants.LOG_SESSION_DETAIL, "101", DEVICE);
		Configuration.sendOutstandingLogs();
		assertFalse(Configuration.existRecord("SELECT * FROM log"));
	}
}
