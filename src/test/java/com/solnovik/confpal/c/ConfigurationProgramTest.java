/*
 * Drives the program screens' queries in Configuration against a database seeded per test through
 * DataLoader's own private loaders. The base class rebuilds the database, then loadProgram feeds
 * in track types, tracks, a location and five sessions. Each test then asks Configuration for time
 * periods, sessions by slot, keyword hits, favourites, poster boards, surveys, speakers and
 * permissions. The seeded session, track and survey ids are exactly what the assertions check, so
 * any change to the fixture data must be matched in the expected values. BaseActivity.conference
 * and BaseActivity.user are static, and the tests set them as the shared state the code under test
 * sees.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Program: a day's sessions of a track, keyword search, favourite sessions and which survey
 * applies.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationProgramTest extends ConfigurationTestBase {

	/**
	 * Seconds in a day, added to a first-day time to put session 13 on the second day: 86400 +
	 * 32400 starts it at 9:00 on day two.
	 */
	private static final int DAY = 24 * 3600;
	private Date day1;
	private Date day2;

	@Before
	public void loadProgram() throws Exception {
		// The conference is saved and kept in BaseActivity.conference but not made current; its
		// start date is the same as day1, the midnight the session times count from.
		BaseActivity.conference = conference(1, "c1", "2024-05-01", 1);
		day1 = TimeUtil.getDateShort("2024-05-01");
		day2 = TimeUtil.getDateShort("2024-05-02");
		// Track type 2 is the one named PosterBoard, which is what makes track 3 a poster board in
		// posterBoardTrack.
		load("sloadTrackTypes", "trackTypes", "[{id:1, name:'Talks', status:1}, {id:2, name:'PosterBoard', status:1}]");
		// Only track 2 carries a surveyId, so whichSurveyApplies can tell the track's own survey
		// (30) from the conference fallback; only track 1 has a colour, which is read back on the
		// keynote.
		load("sloadTracks", "tracks", "[{id:1, name:'Main', color:'#ff0000', trackTypeId:1, status:1},"
				+ " {id:2, name:'Side', trackTypeId:1, surveyId:30, status:1}, {id:3, name:'Posters', trackTypeId:2, status:1}]");
		load("sloadLocations", "locations", "[{id:4, locName:'Hall A', status:1}]");
		// start and end times are seconds from the first day's midnight
		load("sloadSessions", "sessions", "["
				+ "{id:11, name:'Opening keynote', trackId:1, locationId:4, startTime:37800, endTime:41400, status:1},"
				+ "{id:10, name:'Welcome', description:'Coffee and keynote notes', trackId:1, startTime:32400, endTime:36000, status:1},"
				+ "{id:12, name:'Side talk', trackId:2, startTime:32400, endTime:36000, status:1},"
				+ "{id:13, name:'Day two keynote', trackId:1, startTime:" + (DAY + 32400) + ", endTime:" + (DAY + 36000) + ", status:1},"
				+ "{id:14, name:'Poster', trackId:3, startTime:32400, endTime:36000, status:1}]");
	}

	@Test
	public void aDaysSessionsForATrackByTimePeriod() {
		// Track 1 on day one has session 10 at 32400–36000 s and session 11 at 37800–41400 s. The
		// assertions expect these as hhmm periods 900–1000 and 1030–1130, ordered by start even
		// though session 11 was loaded first.
		List<TimePeriod> tps = Configuration.loadTimePeriodsForDate(day1, 1);
		assertEquals(2, tps.size());
		assertEquals(900, tps.get(0).getStartTime());
		assertEquals(1000, tps.get(0).getEndTime());
		assertEquals(1030, tps.get(1).getStartTime());

		// Sessions are keyed by the start/end pair that StringUtil.getTimeKey builds, so a lookup
		// must pass both ends of a period. Across all tracks (-1), sessions 10, 12 and 14 share
		// the 900–1000 key, giving three rows there.
		Map<Integer, List<Session>> maps = Configuration.loadSessionsByDate(day1, 1, null, 0);
		assertEquals(2, maps.size());
		List<Session> nine = maps.get(StringUtil.getTimeKey(900, 1000));
		assertEquals(1, nine.size());
		assertEquals(10, nine.get(0).getId());
		Session keynote = maps.get(StringUtil.getTimeKey(1030, 1130)).get(0);
		assertEquals("Opening keynote", keynote.getName());
		// The keynote also comes back with its location's name, its track's colour and its date
		// string, none of which are stored on the session row itself.
		assertEquals("Hall A", keynote.getLocName());
		assertEquals("#ff0000", keynote.getColor());
		assertEquals("2024-05-01", keynote.getDateStr());

		// all tracks
		assertEquals(3, Configuration.loadSessionsByDate(day1, -1, null, 0).get(StringUtil.getTimeKey(900, 1000)).size());
		// Day two holds only session 13 on track 1, giving one slot; track 2 has nothing that day,
		// so the map comes back empty rather than null.
		assertEquals(1, Configuration.loadSessionsByDate(day2, 1, null, 0).size());
		assertEquals(0, Configuration.loadSessionsByDate(day2, 2, null, 0).size());
	}

	@Test
	public void keywordSearchWithinADate() {
		// Session 10 matches through its description and session 11 through its name. Session 13
		// also matches but is on day two, and the hits come back in start order, 10 before 11.
		List<Session> found = Configuration.searchSessionsByKeywordAndDate("keynote", 0, day1, -1);
		assertEquals(2, found.size());
		assertEquals(10, found.get(0).getId());
		assertEquals(11, found.get(1).getId());
		assertEquals(13, Configuration.searchSessionsByKeywordAndDate("keynote", 0, day2, 1).get(0).getId());
		// Track 2 has no keynote on day one, so narrowing the search to it leaves nothing.
		assertEquals(0, Configuration.searchSessionsByKeywordAndDate("keynote", 0, day1, 2).size());
		assertEquals(0, Configuration.searchSessionsByKeywordAndDate("nothing", 0, day1, -1).size());
	}

	@Test
	public void favouriteSessionSavedAndRemoved() {
		// User 7 starts with no favourites, which shows that the loaded fixture carries none.
		assertEquals(0, Configuration.loadScheduledSessionsForUser(7, null).size());

		// The last argument is an interest bit mask, and 2 is the bit loadScheduledSessionsForUser
		// selects on. The value is stored per user, so user 8 sees 0 for the same session.
		Configuration.saveFavoriteSession(7, 11, 2);
		List<Session> scheduled = Configuration.loadScheduledSessionsForUser(7, null);
		assertEquals(1, scheduled.size());
		assertEquals(11, scheduled.get(0).getId());
		assertEquals(2, Configuration.loadSessionById(11, 7).getInterests());
		assertEquals(0, Configuration.loadSessionById(11, 8).getInterests());
		assertEquals(0, Configuration.loadScheduledSessionsForUser(8, null).size());

		// checked in as well
		Configuration.saveFavoriteSession(7, 11, 2 | 4);
		// With 2 | 4 = 6 stored, the session counts for loadSessionsForUser too.
		assertEquals(1, Configuration.loadSessionsForUser(7).size());

		// Removing 2 clears only that bit, so 6 becomes 4. The session drops off the scheduled
		// list but stays in loadSessionsForUser and reads back with interests 4.
		Configuration.removeFavoriteSession(7, 11, 2);
		assertEquals(0, Configuration.loadScheduledSessionsForUser(7, null).size());
		assertEquals(1, Configuration.loadSessionsForUser(7).size());
		assertEquals(4, Configuration.loadSessionById(11, 7).getInterests());
		// the change waits, unsent, for the next sync
		assertTrue(Configuration.existRecord("SELECT * FROM favorite_session WHERE user_id=7 AND session_id=11 AND sent=0 AND interests=4"));
	}

	@Test
	public void posterBoardTrack() {
		// Track 3 belongs to track type 2, named PosterBoard; track 1 is of type 1.
		assertTrue(Configuration.isPosterBoardTrack(3));
		assertFalse(Configuration.isPosterBoardTrack(1));
		assertEquals(14, Configuration.loadPosterBoardSessions(3, 0).get(0).getId());
	}

	@Test
	public void whichSurveyApplies() throws Exception {
		// without survey records: the track's survey, else the conference's
		BaseActivity.conference.setProgramSurveyId(40);
		BaseActivity.conference.setGeneralSurveyId(41);
		// Session 12's track 2 has survey 30, so that wins. Session 10's track 1 has none, so the
		// conference's program survey 40 applies, and type 4 falls back to the general survey 41.
		assertEquals(30, Configuration.getSurveyId(Configuration.findSurveyForSession(12)));
		assertEquals(40, Configuration.getSurveyId(Configuration.findSurveyForSession(10)));
		assertEquals(41, Configuration.getSurveyId(Configuration.findGeneralSurveyOfType(4)));
		// No survey record and no fallback exists for a speaker survey, so the result is null.
		assertNull(Configuration.findSurveyForSpeakerInSession(11));

		load("sloadSurveys", "surveys", "["
				+ "{id:1, type:1, scopeObjectId:0, surveyId:21, description:'Session survey', status:1},"
				+ "{id:2, type:1, scopeObjectType:1, scopeObjectId:11, surveyId:22, description:'Keynote survey', status:1},"
				+ "{id:3, type:2, scopeObjectId:0, surveyId:23, description:'Speaker survey', status:1},"
				+ "{id:4, type:8, scopeObjectType:1, scopeObjectId:11, surveyId:24, description:'Quick poll', status:1},"
				+ "{id:5, type:3, scopeObjectId:0, surveyId:25, description:'Exhibit survey', status:1},"
				+ "{id:6, type:4, scopeObjectType:4, scopeObjectId:1, surveyId:41, description:'Feedback', status:1}]");

		// Two session-type rows exist. The one scoped to object 11 (survey 22) beats the unscoped
		// one (21) for session 11, while session 10 only gets the unscoped 21.
		assertEquals(22, Configuration.getSurveyId(Configuration.findSurveyForSession(11)));
		assertEquals("Keynote survey", Configuration.findSurveyForSession(11).getDescription());
		assertEquals(21, Configuration.getSurveyId(Configuration.findSurveyForSession(10)));
		assertEquals(23, Configuration.getSurveyId(Configuration.findSurveyForSpeakerInSession(11)));
		// The exhibit row has scopeObjectId 0, so it is returned even for object 99, which matches
		// nothing.
		assertEquals(25, Configuration.getSurveyId(Configuration.findSurveyOfType(3, 99)));
		// With a record for type 4 present, its description comes back; its surveyId equals the
		// conference's 41, so the id alone would not show which source answered.
		assertEquals("Feedback", Configuration.findGeneralSurveyOfType(4).getDescription());
		// Only the poll row with type 8 is tied to session 11, so session 11 gets one ad hoc
		// survey and session 10 none.
		assertEquals(1, Configuration.findAdHocSurveyForSession(11).size());
		assertEquals(24, Configuration.findAdHocSurveyForSession(11).get(0).getSurveyId());
		assertEquals(0, Configuration.findAdHocSurveyForSession(10).size());
		// A null survey maps to 0 rather than throwing.
		assertEquals(0, Configuration.getSurveyId(null));
	}

	@Test
	public void speakersTalksAndSlidePermission() throws Exception {
		// Attendee 101 (user 1) has functions 5 = 1 | 4, covering the Speaker and Keynote masks.
		// Attendee 102 (user 2) has only mask 1, so loadKeynoteSpeakers finds exactly one.
		load("sloadUser", "users", "[{id:1, firstName:'Ann', lastName:'Adams'}, {id:2, firstName:'Bob', lastName:'Brown'}]");
		load("sloadAttendee", "attendees", "[{id:101, userId:1, functions:5, status:1}, {id:102, userId:2, functions:1, status:1}]");
		load("sloadFunctions", "functions", "[{id:1, name:'Speaker', mask:1, status:1}, {id:2, name:'Moderator', mask:2, status:1},"
				+ " {id:3, name:'Keynote', mask:4, status:1}]");
		// User 2's talk has functions 2, the Moderator mask, and sequence 2. User 1's talk has
		// sequence 1 and is the only talk pointing at presentation 5. The assertions expect user 1
		// listed first and one presenter for presentation 5.
		load("sloadTalks", "talks", "[{id:1, sessionId:11, userId:2, functions:2, presentationId:0, sequence:2, status:1},"
				+ " {id:2, sessionId:11, userId:1, functions:1, presentationId:5, sequence:1, status:1}]");
		load("sloadPresentations", "presentations", "[{id:5, subject:'Slides', sessionId:11, attachmentlistId:9, show:1, status:1}]");

		List<Attendee> speakers = Configuration.loadSpeakersForProgram(11, -1);
		assertEquals(2, speakers.size());
		assertEquals(1, speakers.get(0).getUserId());
		assertEquals("Moderator", Configuration.findTalkWithFunction(2, 11).getFunctionName());
		// User 2 has no talk in session 10, so no talk is found.
		assertNull(Configuration.findTalkWithFunction(2, 10));
		assertEquals(1, Configuration.findPresenters(11, 5).size());
		assertEquals(11, Configuration.loadSpeakerSessions(0, 2).get(0).getId());
		assertEquals(1, Configuration.loadKeynoteSpeakers().size());
		assertEquals(5, Configuration.loadPresentationsBySessionId(11).get(0).getId());

		// slides of list 9 are open to all until a group permission names them
		assertTrue(Configuration.hasPermission(9, 9, 8));
		// The permission row matches the three arguments (9, 9, 8) and belongs to group 3; from
		// here a user outside group 3 is refused.
		load("sloadGroupPermissions", "groupPermissions", "[{id:1, groupId:3, objectId:9, objectType:9, action:8, permission:1, status:1}]");
		// User 2 becomes the signed-in user, and until it joins group 3 the check fails.
		BaseActivity.user = user(2);
		assertFalse(Configuration.hasPermission(9, 9, 8));
		List<GroupMember> members = new ArrayList<GroupMember>();
		GroupMember member = new GroupMember();
		member.setId(1);
		member.setGroupId(3);
		member.setMemberUserId(2);
		member.setStatus(1);
		members.add(member);
		// Saving the membership through DataLoader is enough for the next check to pass, with no
		// reload.
		DataLoader.saveGroupMembers(members);
		assertTrue(Configuration.hasPermission(9, 9, 8));
	}
}
