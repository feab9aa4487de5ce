/*
 * Checks Configuration's queries for people, exhibitors, notes and chat against rows written to
 * the local database, mostly through load and DataLoader's save methods. Before each test a
 * conference and the signed-in user ME are set on BaseActivity, and five users with attendee rows
 * are loaded. Attendee results come back as maps keyed by the first letter of the last name, and
 * the tests pin the order within a letter, who is left out, and the counts that later syncs rely
 * on. The chat tests also use the stub server, whose queued replies DataLoader.sGetChatMsgs
 * consumes in order, with each request recorded.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * People, exhibitors, notes and chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationPeopleTest extends ConfigurationTestBase {

	/**
	 * The signed-in user's id. It is passed as the viewer to most queries and is also one of the
	 * loaded users.
	 */
	private static final int ME = 7;

	@Before
	public void loadPeople() throws Exception {
		BaseActivity.conference = conference(1, "c1", "2024-05-01", 1);
		BaseActivity.user = user(ME);
		load("sloadUser", "users", "[{id:7, firstName:'Mia', lastName:'Moss'},"
				+ " {id:1, firstName:'Ann', lastName:'Adams'}, {id:2, firstName:'Bob', lastName:'Brown'},"
				+ " {id:3, firstName:'Bea', lastName:'Baker'}, {id:4, firstName:'Ben', lastName:'Black'}]");
		// Black (directory opt-out bit 1) stays off the lists
		load("sloadAttendee", "attendees", "[{id:107, userId:7, status:1}, {id:101, userId:1, status:1},"
				+ " {id:102, userId:2, status:1}, {id:103, userId:3, status:1},"
				+ " {id:104, userId:4, directoryOptout:1, status:1}]");
	}

	@Test
	public void attendeesByLetterGroupAndBadge() throws Exception {
		// B holds Baker before Brown, sorted by last name, and leaves out the opted-out Black. The
		// returned Attendee reports the user id from getId and getUserId, and the attendee row's
		// own id, 103, from getAttendeeId.
		Map<String, List<Attendee>> maps = Configuration.loadAttendeesStartWith(ME, 0, null);
		assertEquals(1, maps.get("A").size());
		assertEquals(2, maps.get("B").size());
		assertEquals("Baker", maps.get("B").get(0).getLastName());
		assertEquals("Brown", maps.get("B").get(1).getLastName());
		assertEquals(3, maps.get("B").get(0).getUserId());
		assertEquals(3, maps.get("B").get(0).getId());
		assertEquals(103, maps.get("B").get(0).getAttendeeId());

		// "bak" matches only Baker, ignoring case, and letters left with no match are dropped, so
		// one key remains.
		maps = Configuration.loadAttendeesStartWith(ME, 0, "bak");
		assertEquals(1, maps.size());
		assertEquals(1, maps.get("B").size());

		// favourites
		assertEquals(0, Configuration.loadAttendeesStartWith(ME, 2, null).size());
		Configuration.saveFavoritePeople(ME, 2, 1);
		maps = Configuration.loadAttendeesStartWith(ME, 2, null);
		assertEquals(2, maps.get("B").get(0).getUserId());
		assertEquals(1, Configuration.loadAttendeeByUserId(2, ME).getInterests());
		Configuration.removeFavoritePeople(ME, 2, 1);
		assertEquals(0, Configuration.loadAttendeesStartWith(ME, 2, null).size());

		// group members, written by DataLoader
		List<GroupMember> members = new ArrayList<GroupMember>();
		GroupMember member = new GroupMember();
		member.setId(1);
		member.setGroupId(50);
		member.setMemberUserId(1);
		member.setStatus(1);
		members.add(member);
		DataLoader.saveGroupMembers(members);
		maps = Configuration.loadAttendeesInGroup(ME, 50, null);
		assertEquals(1, maps.size());
		assertEquals(1, maps.get("A").get(0).getUserId());
		assertNotNull(Configuration.findUserGroupMember(1, 50));
		assertNull(Configuration.findUserGroupMember(ME, 50));

		// badges
		load("sloadAttendeeBadges", "abs", "[{id:1, userId:2, badgeName:'speaker', badgeId:60, status:1}]");
		maps = Configuration.loadAttendeesWithBadge(ME, "speaker", null);
		assertEquals(2, maps.get("B").get(0).getUserId());
		assertEquals(1, Configuration.loadBadgedAttendees("speaker", ME).size());
		assertEquals("speaker", Configuration.loadBadges(ctx).get(0).getSname());
		assertEquals(60, Configuration.loadBadges(ctx).get(0).getId());

		assertNull(Configuration.loadAttendeeByUserId(99, ME));
		// The opt-out keeps a person off the lists only: a direct lookup by user id still returns
		// the attendee.
		assertEquals(1, Configuration.findAttendeeByUserId(4).getDirectoryOptout());
	}

	@Test
	public void contactCheck() {
		// the statement sloadContact runs
		String sql = "REPLACE INTO contact (user_id, contact_user_id, connection, id) VALUES(?, ?, ?, ?)";
		Configuration.getDBUtil().execSQL(sql, new Object[] { ME, 2, 1, 1 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { 3, ME, 1, 2 });

		assertTrue(Configuration.attendeeIsAContact(2, ME));
		assertTrue(Configuration.attendeeIsAContact(3, ME));
		assertFalse(Configuration.attendeeIsAContact(1, ME));

		// Contacts are grouped and sorted by last name like attendees, so Baker (3) comes before
		// Brown (2). User 1 has no rows and gets an empty map.
		Map<String, List<Contact>> contacts = Configuration.loadContactsStartWith(ME);
		assertEquals(1, contacts.size());
		assertEquals(2, contacts.get("B").size());
		assertEquals(3, contacts.get("B").get(0).getUserId());
		assertEquals(2, contacts.get("B").get(1).getUserId());
		assertEquals(0, Configuration.loadContactsStartWith(1).size());
	}

	@Test
	public void connectionRequestsToAndFromUser() {
		// the statement sloadConnRequest runs
		String sql = "REPLACE INTO conn_request (personal_msg, from_user_id, to_user_id, send_count"
				+ ", request_time, read_time, accept_time, withdraw_time, decline_time, id)"
				+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Configuration.getDBUtil().execSQL(sql, new Object[] { "Hi", 1, ME, 1, "2024-05-01 09:00:00", null, null, null, null, 1 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "", ME, 2, 1, "2024-05-01 10:00:00", null, null, null, null, 2 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "", 3, ME, 1, "2024-05-01 11:00:00", null, "2024-05-01 12:00:00", null, null, 3 });

		// The accepted request from user 3 is left out, so only user 1's request comes in, joined
		// with that user's name and message.
		List<ConnRequest> incoming = Configuration.loadConnectionRequestsForUser(ME);
		assertEquals(1, incoming.size());
		assertEquals(1, incoming.get(0).getFromUserId());
		assertEquals("Adams", incoming.get(0).getLastName());
		assertEquals("Hi", incoming.get(0).getPersonalMsg());

		List<ConnRequest> outgoing = Configuration.loadConnectionRequestsFromUser(ME);
		assertEquals(1, outgoing.size());
		assertEquals(2, outgoing.get(0).getToUserId());
		assertEquals("Brown", outgoing.get(0).getLastName());

		// A lookup by the other user finds the request from user 1 and the one to user 2. It is
		// null for user 2 as a sender and for user 3, whose request was accepted.
		assertEquals(1, Configuration.loadConnectionRequestFromUser(1).getFromUserId());
		assertNull(Configuration.loadConnectionRequestToUser(1));
		assertEquals(2, Configuration.loadConnectionRequestToUser(2).getToUserId());
		assertNull(Configuration.loadConnectionRequestFromUser(2));
		assertNull(Configuration.loadConnectionRequestFromUser(3));
	}

	@Test
	public void notesUnsentForSync() {
		// Type 1 is a person note and type 2 a session note. loadNotes numbers its lists the other
		// way round, as the checks at the end show.
		Configuration.saveNote("Met at lunch", ME, 2, 1);
		Configuration.saveNote("Good talk", ME, 11, 2);
		assertEquals("Met at lunch", Configuration.findNoteByObjectIdTypeAndUserId(2, 1, ME).getBody());
		assertNull(Configuration.findNoteByObjectIdTypeAndUserId(2, 1, 1));

		List<Note> unsent = Configuration.loadUnsentNotePeople();
		assertEquals(1, unsent.size());
		assertEquals(2, unsent.get(0).getObjectId());
		assertEquals(1, Configuration.loadUnsentNoteSession().size());
		assertEquals(0, Configuration.loadUnsentNoteExhibitor().size());

		// the server's copy comes back as sent
		Note fromServer = new Note();
		fromServer.setUserId(ME);
		fromServer.setObjectId(2);
		fromServer.setType(1);
		fromServer.setBody("Met at lunch");
		// The server copy with the same user, object, type and body marks the local note as sent.
		Configuration.saveNoteFromServer(fromServer);
		assertEquals(0, Configuration.loadUnsentNotePeople().size());

		// edited again: unsent again
		Configuration.saveNote("Met at dinner", ME, 2, 1);
		assertEquals("Met at dinner", Configuration.loadUnsentNotePeople().get(0).getBody());

		// MyNotesActivity lists: 1 sessions, 2 people
		assertEquals(11, Configuration.loadNotes(1, ME).get(0).getObjectId());
		assertEquals(2, Configuration.loadNotes(2, ME).get(0).getObjectId());
		assertEquals(0, Configuration.loadNotes(3, ME).size());
	}

	@Test
	public void sponsorsByLevelAndFeaturedExhibitors() throws Exception {
		// Levels are loaded out of order. loadSponsorLevels returns Gold (level 1) first, and only
		// exhibitors with a sponsor level count as featured, Zeta ahead of Alpha.
		load("sloadSponsorLevel", "sponsorLevels", "[{id:2, name:'Silver', level:2, status:1}, {id:1, name:'Gold', level:1, status:1}]");
		load("sloadExhibitor", "exhibitors", "[{id:1, name:'Zeta', sponsorLevelId:1, boothNum:'A1', status:1},"
				+ " {id:2, name:'Alpha', sponsorLevelId:2, boothNum:'C3', status:1}, {id:3, name:'Beta', boothNum:'B2', status:1}]");

		assertEquals("Gold", Configuration.loadSponsorLevels().get(0).getName());
		assertEquals(1, Configuration.loadSponsorsForLevelId(1).size());
		assertEquals("Zeta", Configuration.loadSponsorsForLevelId(1).get(0).getName());
		List<Exhibitor> featured = Configuration.loadFeaturedExhibitorsForUser(ME);
		assertEquals(2, featured.size());
		assertEquals("Zeta", featured.get(0).getName());

		// Sorting by name puts Alpha first and sorting by booth_num puts Zeta (A1) first. List
		// type 2 again means favourites, holding only exhibitor 3 while it is marked.
		assertEquals("Alpha", Configuration.loadExhibitorsForUser(ME, 0, 0, "name", "").get(0).getName());
		assertEquals("Zeta", Configuration.loadExhibitorsForUser(ME, 0, 0, "booth_num", "").get(0).getName());
		Configuration.saveFavoriteExhibitor(ME, 3, 1);
		List<Exhibitor> favourites = Configuration.loadExhibitorsForUser(ME, 2, 0, "name", "");
		assertEquals(1, favourites.size());
		assertEquals(3, favourites.get(0).getId());
		assertEquals(1, Configuration.loadExhibitorById(3, ME).getInterests());
		Configuration.removeFavoriteExhibitor(ME, 3, 1);
		assertEquals(0, Configuration.loadExhibitorsForUser(ME, 2, 0, "name", "").size());
	}

	@Test
	public void chatMessagesInOrder() throws Exception {
		load("sloadGroups", "groups", "[{id:5, name:'Team', type:2, msgboardId:500, status:1}]");
		startServer();
		// The reply lists the newer message first, but loadChatMessages returns them by
		// createTimeSecs ascending, with the sender's full name taken from users.
		replies.add("{response:{syncTime:'2024-05-01 10:00:00', msgs:["
				+ "{id:2, userId:1, body:'second', createTimeSecs:2000, msgboardId:500},"
				+ "{id:1, userId:7, body:'first', createTimeSecs:1000, msgboardId:500}]}}");
		assertEquals(2, DataLoader.sGetChatMsgs(5, ME, Configuration.getGroupSyncTime(5)));

		String syncTime = Configuration.getGroupSyncTime(5);
		assertEquals("2024-05-01 10:00:00", syncTime);
		List<ChatMessages> all = Configuration.loadChatMessages(5, "");
		assertEquals(2, all.size());
		assertEquals("first", all.get(0).getBody());
		assertEquals("second", all.get(1).getBody());
		assertEquals("Ann Adams", all.get(1).getName());
		// The last message time is the newest createTimeSecs, returned as a string.
		assertEquals("2000", Configuration.getLastMessageTime(5));
		assertEquals(1, Configuration.loadChatGroups().size());
		assertEquals("Team", Configuration.loadChatConversations(ME).get(0).getName());
		assertEquals(2000, Configuration.loadChatConversations(ME).get(0).getLastMsgTimeSecs());

		// a sync in the same second: its message is among those since the last sync, with that sync's own
		replies.add("{response:{syncTime:'2024-05-01 10:00:00', msgs:["
				+ "{id:3, userId:1, body:'third', createTimeSecs:3000, msgboardId:500}]}}");
		assertEquals(1, DataLoader.sGetChatMsgs(5, ME, syncTime));
		// The second request sends the stored sync time as timestamp, form-encoded with '+' for
		// the space.
		assertTrue(requests.get(1), requests.get(1).contains("timestamp=2024-05-01+10:00:00"));
		List<ChatMessages> newer = Configuration.loadChatMessages(5, syncTime);
		assertEquals(3, newer.size());
		assertEquals("third", newer.get(2).getBody());
		assertEquals(3, Configuration.loadChatMessages(5, "").size());
		// The group row has no newMsgs, so the new-message count stays 0.
		assertEquals(0, Configuration.getNewMsgCount());
	}

	@Test
	public void oneToOneChatShowsTheOtherMember() throws Exception {
		// A type-3 group with an empty name and newMsgs 2, holding ME and user 3 as members.
		load("sloadGroups", "groups", "[{id:9, name:'', type:3, msgboardId:900, newMsgs:2, status:1}]");
		List<GroupMember> members = new ArrayList<GroupMember>();
		for (int userId : new int[] { ME, 3 }) {
			GroupMember member = new GroupMember();
			// The user id doubles as the member row id, so the two rows get distinct ids.
			member.setId(userId);
			member.setGroupId(9);
			member.setMemberUserId(userId);
			member.setStatus(1);
			members.add(member);
		}
		DataLoader.saveGroupMembers(members);

		assertEquals(1, Configuration.loadChatGroups().size());
		// The conversation takes the name and user id of the member who is not ME.
		assertEquals("Bea Baker", Configuration.loadChatConversations(ME).get(0).getName());
		assertEquals(3, Configuration.loadChatConversations(ME).get(0).getUserId());
		assertEquals(2, Configuration.getNewMsgCount());
		// loadGroups(3) finds the group whose type is 3, and -1 matches none.
		assertEquals(0, Configuration.loadGroups(-1).size());
		assertEquals(9, Configuration.loadGroups(3).get(0).getId());
	}
}
