/*
 * Part of the stand-in for the conference's event server (see StubServer): the calls for a user's
 * own actions - sign-in and accounts, contacts and connection requests, favourites and notes,
 * surveys and questions, chat and groups, meeting slots, nearby people, captures and logs. Each
 * works on the sample data and on state kept while the server runs.
 */
package com.solnovik.confpal.stubserver;

import com.solnovik.confpal.stubserver.StubServer.Req;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solnovik.confpal.stubserver.StubServer.array;
import static com.solnovik.confpal.stubserver.StubServer.exception;
import static com.solnovik.confpal.stubserver.StubServer.response;

final class UserActions {

    /** Shakes older than this are no longer "nearby". */
    private static final long SHAKE_WINDOW_MS = 30 * 60 * 1000L;
    private static final double NEAR_METRES = 1000;

    private final StubServer server;
    private final SampleConference data;
    /** Sign-ins waiting for a password (sid -> user id) and the tickets handed out. */
    private final Map<Integer, Integer> sids = new HashMap<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    /** Sign-ups waiting for their verification code, by e-mail. */
    private final Map<String, JSONObject> signups = new HashMap<>();
    private final Random random = new Random();
    private int nextSid = 1000;

    UserActions(StubServer server) {
        this.server = server;
        this.data = server.data;
        Map<String, StubServer.Handler> r = server.routes;
        r.put("/wslogin.do", this::login);
        r.put("/wspassword.do", this::password);
        r.put("/wschangepwd.do", this::changePassword);
        r.put("/wssignup.do", this::signUp);
        r.put("/wsuserprofile.do", this::profile);
        r.put("/wsusericon.do", this::userIcon);
        r.put("/wspostinfo.do", this::postInfo);
        r.put("/wsattendee.do", this::attendeePreference);
        r.put("/wscontacts.do", this::contacts);
        r.put("/wsconnrequest.do", this::connRequests);
        r.put("/wssendconnreq.do", this::sendConnRequest);
        r.put("/wssyncfavopeople.do", q -> favorites(q, "people", "favoriteUserId", "favoritePeople"));
        r.put("/wssyncfavosession.do", q -> favorites(q, "session", "sessionId", "favoriteSessions"));
        r.put("/wssyncfavoexhibitor.do", q -> favorites(q, "exhibitor", "exhibitorId", "favoriteExhibitors"));
        r.put("/wssyncnote.do", this::notes);
        r.put("/wsscorecard.do", this::scorecards);
        r.put("/wsquestions.do", this::questions);
        r.put("/wssendquestion.do", this::sendQuestion);
        r.put("/wschatgroup.do", this::chatGroup);
        r.put("/wschatmsg.do", this::chatMessages);
        r.put("/wsgroupmember.do", this::groupMember);
        r.put("/wsslot.do", this::slots);
        r.put("/wsreservation.do", this::reservations);
        r.put("/wsshakers.do", this::shakers);
        r.put("/wssavecapture.do", this::saveCapture);
        r.put("/wslog.do", this::log);
        r.put("/wsqrcode.do", this::qrCode);
    }

    // ---- accounts

    private JSONObject account(int userId) throws JSONException {
        JSONArray accounts = data.file.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("userId") == userId) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject loginResult(int result, String message) throws JSONException {
        return response("result", result, "message", message);
    }

    /**
     * wslogin.do?username=E[&userid=U][&password=P]: 0 signed in (with P), 1 unknown, 2 several
     * people share E (pick one with userid), 3 password wanted (sid for wspassword.do).
     */
    private JSONObject login(Req r) throws JSONException {
        String email = r.p("username", "").trim();
        List<JSONObject> users = data.find("users", u -> u.optString("email").equalsIgnoreCase(email));
        int pick = r.i("userid", -1);
        if (pick >= 0) {
            users.removeIf(u -> u.optInt("id") != pick);
        }
        if (users.isEmpty()) {
            return loginResult(1, "There is no account for " + email + ".");
        }
        if (users.size() > 1) {
            JSONObject o = loginResult(2, "Several people use " + email + "; please pick yours.");
            o.getJSONObject("response").put("users", array(users));
            return o;
        }
        JSONObject user = users.get(0);
        JSONObject acc = account(user.getInt("id"));
        if (acc == null) {
            return loginResult(1, SampleConference.fullName(user) + " has no sign-in for this conference.");
        }
        if (r.has("password")) {
            return checkPassword(user, acc, r.p("password"), -1);
        }
        int sid = nextSid++;
        sids.put(sid, user.getInt("id"));
        JSONObject o = loginResult(3, "Please enter your password.");
        o.getJSONObject("response").put("sid", sid);
        return o;
    }

    /** wspassword.do?sid=S&password=P: the second step of a sign-in. */
    private JSONObject password(Req r) throws JSONException {
        int sid = r.i("sid", -1);
        Integer uid = sids.get(sid);
        if (uid == null) {
            return loginResult(11, "Your sign-in has expired; please enter your e-mail again.");
        }
        return checkPassword(data.user(uid), account(uid), r.p("password", ""), sid);
    }

    private JSONObject checkPassword(JSONObject user, JSONObject acc, String password, int sid) throws JSONException {
        if (!acc.getString("password").equals(password)) {
            return loginResult(1, "The password is not right.");
        }
        sids.remove(sid);
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, user.getInt("id"));
        return response("result", 0, "message", "Welcome, " + user.optString("firstName") + ".", "ticket", ticket,
                "changepwd", acc.optInt("changePassword"), "user", response("user", user));
    }

    /** wschangepwd.do?userid=U&password=P: sets the password; replies the user. */
    private JSONObject changePassword(Req r) throws JSONException {
        JSONObject acc = account(r.i("userid", -1));
        String pwd = r.p("password", "");
        if (acc == null || pwd.isEmpty()) {
            return exception(acc == null ? "user " + r.p("userid") + " has no sign-in" : "the new password is empty", "201301");
        }
        acc.put("password", pwd).put("changePassword", 0);
        return response("user", data.user(acc.getInt("userId")));
    }

    /**
     * wssignup.do: with names, e-mail and pwd it sends a verification code (printed on the
     * console: this stand-in sends no mail); with e-mail, pwd and code it makes the account.
     * result 0: the account exists already; 1: code sent, or account made (with user); 2: error.
     */
    private JSONObject signUp(Req r) throws JSONException {
        String email = r.p("email", "").trim();
        if (!email.contains("@")) {
            return loginResult(2, "Please give a valid e-mail address.");
        }
        for (JSONObject u : data.find("users", u -> u.optString("email").equalsIgnoreCase(email))) {
            if (account(u.getInt("id")) != null) {
                return loginResult(0, "There is already an account for " + email + "; please sign in.");
            }
        }
        String key = email.toLowerCase();
        String code = r.p("code", "").trim();
        if (!code.isEmpty()) {
            JSONObject pending = signups.get(key);
            if (pending == null || !pending.getString("code").equals(code)) {
                return loginResult(2, "The verification code is not right.");
            }
            signups.remove(key);
            JSONObject user = data.add("users", new JSONObject().put("firstName", pending.getString("firstName"))
                    .put("lastName", pending.getString("lastName"))
                    .put("name", pending.getString("firstName") + " " + pending.getString("lastName"))
                    .put("email", email).put("email1", email).put("organization", "").put("title", "").put("photo", ""));
            int uid = user.getInt("id");
            data.add("attendees", new JSONObject().put("userId", uid).put("functions", 0).put("directoryOptout", 0));
            data.file.getJSONArray("accounts").put(new JSONObject().put("userId", uid)
                    .put("password", r.p("pwd", pending.getString("pwd"))));
            return response("result", 1, "message", "Your account is ready.", "user", user);
        }
        JSONObject pending = signups.get(key);
        if (pending == null) {
            pending = new JSONObject().put("code", String.format("%06d", random.nextInt(1000000)));
            signups.put(key, pending);
        }
        pending.put("firstName", r.p("firstname", "")).put("lastName", r.p("lastname", "")).put("pwd", r.p("pwd", ""));
        System.out.println("[stand-in event server] verification code for " + email + ": " + pending.getString("code"));
        return loginResult(1, "We sent a verification code to " + email + ".");
    }

    /** wsuserprofile.do?userid=U, data={...}: the profile the app edits ("company" is the organization). */
    private JSONObject profile(Req r) throws JSONException {
        JSONObject user = data.user(r.i("userid", -1));
        if (user == null) {
            return exception("user " + r.p("userid") + " not found", "201300");
        }
        JSONObject in = new JSONObject(r.p("data", "{}"));
        for (String k : new String[] { "email1", "email2", "title", "phone", "cellphone", "url", "linkedin", "twitter",
                "facebook", "bio", "addrStreet1", "addrStreet2", "addrCity", "addrState", "addrZip", "addrCountry" }) {
            if (in.has(k)) {
                user.put(k, in.optString(k));
            }
        }
        if (in.has("company")) {
            user.put("organization", in.optString("company"));
        }
        data.touch("users", user);
        return response("result", 0, "message", "Your profile was saved.");
    }

    /** wsusericon.do?userid=U: the user's photo; with action=upload, stores a new one. */
    private Object userIcon(Req r) throws JSONException {
        JSONObject user = data.user(r.i("userid", -1));
        if (!"upload".equals(r.p("action"))) {
            return user == null ? null : server.userPhoto(user);
        }
        if (user == null || r.file == null) {
            return new JSONObject().put("success", false).put("data", "");
        }
        String name = "user" + user.getInt("id") + "-" + System.currentTimeMillis() + ".png";
        server.uploads.put(name, r.file);
        user.put("photo", name);
        data.touch("users", user);
        return new JSONObject().put("success", true).put("data", name);
    }

    /** wspostinfo.do?media=M[&userid|exhid|sessionid]: the text to share. */
    private JSONObject postInfo(Req r) throws JSONException {
        JSONObject conf = data.conference(r.i("confid", data.confId()));
        String text;
        if (r.has("userid")) {
            text = "Meeting " + SampleConference.fullName(data.user(r.i("userid", -1))) + " at " + conf.getString("name");
        } else if (r.has("exhid")) {
            JSONObject e = data.byId("exhibitors", r.i("exhid", -1));
            text = "Visiting " + (e == null ? "an exhibitor" : e.getString("name") + " at booth " + e.optString("boothNum"))
                    + ", " + conf.getString("name");
        } else if (r.has("sessionid")) {
            JSONObject s = data.byId("sessions", r.i("sessionid", -1));
            text = "Attending \"" + (s == null ? "a session" : s.getString("name")) + "\" at " + conf.getString("name");
        } else {
            text = "I'm at " + conf.getString("name") + " in " + conf.optString("city");
        }
        if ("1".equals(r.p("media"))) {
            text += " #" + conf.getString("cid");
        }
        return response("message", text);
    }

    /** wsattendee.do?attendeeid=A&diroptout=D: the attendee's preference bits. */
    private JSONObject attendeePreference(Req r) throws JSONException {
        JSONObject a = data.byId("attendees", r.i("attendeeid", -1));
        if (a == null) {
            return exception("attendee " + r.p("attendeeid") + " not found", "201302");
        }
        a.put("directoryOptout", r.i("diroptout", 0));
        data.touch("attendees", a);
        return response("result", 0, "message", "saved");
    }

    // ---- contacts and connection requests

    private JSONObject contact(int userId, int otherId) {
        return data.first("contacts", c -> c.optInt("userId") == userId && c.optInt("contactUserId") == otherId);
    }

    /** wscontacts.do?userid=U: U's contacts changed since the timestamp, each with its user. */
    private JSONObject contacts(Req r) throws JSONException {
        int uid = r.i("userid", -1);
        JSONArray list = data.since("contacts", SampleConference.parse(r.p("timestamp")), c -> c.optInt("userId") == uid);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = new JSONObject(list.getJSONObject(i).toString());
            JSONObject u = data.user(c.getInt("contactUserId"));
            if (u != null) {
                c.put("user", response("user", u));
            }
            out.put(c);
        }
        return response("contacts", out, "syncTime", SampleConference.now());
    }

    private static boolean pending(JSONObject req) {
        return req.optString("acceptTime").isEmpty() && req.optString("declineTime").isEmpty()
                && req.optString("withdrawTime").isEmpty();
    }

    /**
     * wsconnrequest.do?action=list&touserid=U: every open request to U (the app replaces its list),
     * and every request U sent, with its state (the app keeps those by id for its outgoing list).
     */
    private JSONObject connRequests(Req r) throws JSONException {
        int uid = r.i("touserid", -1);
        JSONArray out = new JSONArray();
        for (JSONObject q : data.find("connRequests", q -> q.optInt("toUserId") == uid && pending(q)
                || q.optInt("fromUserId") == uid)) {
            JSONObject c = new JSONObject(q.toString());
            JSONObject from = data.user(q.getInt("fromUserId"));
            if (from != null) {
                c.put("firstName", from.optString("firstName")).put("lastName", from.optString("lastName"))
                        .put("organization", from.optString("organization"));
            }
            out.put(c);
        }
        return response("requests", out, "syncTime", SampleConference.now());
    }

    /** wssendconnreq.do?action=req|connect|ignore&fmuserid=A&touserid=B[&msg=M]. */
    private JSONObject sendConnRequest(Req r) throws JSONException {
        int a = r.i("fmuserid", -1);
        int b = r.i("touserid", -1);
        JSONObject ua = data.user(a);
        JSONObject ub = data.user(b);
        if (ua == null || ub == null || a == b) {
            return response("result", 1, "message", "Unknown person.");
        }
        String now = SampleConference.now();
        String action = r.p("action", "");
        String message;
        if ("req".equals(action)) {
            if (contact(a, b) != null) {
                message = "You are already connected with " + SampleConference.fullName(ub) + ".";
            } else {
                JSONObject q = data.first("connRequests", x -> x.optInt("fromUserId") == a && x.optInt("toUserId") == b && pending(x));
                if (q == null) {
                    q = data.add("connRequests", new JSONObject().put("fromUserId", a).put("toUserId", b).put("sendCount", 0)
                            .put("readTime", "").put("acceptTime", "").put("withdrawTime", "").put("declineTime", ""));
                }
                q.put("sendCount", q.optInt("sendCount") + 1).put("requestTime", now).put("personalMsg", r.p("msg", ""));
                data.touch("connRequests", q);
                message = "Your request was sent to " + SampleConference.fullName(ub) + ".";
            }
        } else if ("connect".equals(action)) {
            for (int[] pair : new int[][] { { a, b }, { b, a } }) {
                if (contact(pair[0], pair[1]) == null) {
                    data.add("contacts", new JSONObject().put("userId", pair[0]).put("contactUserId", pair[1]).put("connection", 1));
                }
                for (JSONObject q : data.find("connRequests", x -> x.optInt("fromUserId") == pair[0]
                        && x.optInt("toUserId") == pair[1] && pending(x))) {
                    q.put("acceptTime", now);
                    data.touch("connRequests", q);
                }
            }
            message = "You are now connected with " + SampleConference.fullName(ub) + ".";
        } else if ("ignore".equals(action)) {
            for (JSONObject q : data.find("connRequests", x -> x.optInt("fromUserId") == b && x.optInt("toUserId") == a && pending(x))) {
                q.put("declineTime", now);
                data.touch("connRequests", q);
            }
            message = "The request from " + SampleConference.fullName(ub) + " was ignored.";
        } else {
            return exception("unknown action " + action, "201400");
        }
        return response("result", 0, "message", message);
    }

    // ---- favourites and notes: what a client sends is kept and given back on every sync

    /** data={"favorites": [{userId, <key>, interests}, ...]}; replies all of the user's favourites of this kind. */
    private JSONObject favorites(Req r, String kind, String key, String root) throws JSONException {
        int uid = r.i("userid", -1);
        JSONArray sent = new JSONObject(r.p("data", "{}")).optJSONArray("favorites");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            int obj = sent.getJSONObject(i).optInt(key);
            int interests = sent.getJSONObject(i).optInt("interests");
            JSONObject f = data.first("favorites", x -> kind.equals(x.optString("kind")) && x.optInt("userId") == uid && x.optInt(key) == obj);
            if (f == null) {
                data.add("favorites", new JSONObject().put("kind", kind).put("userId", uid).put(key, obj).put("interests", interests));
            } else {
                f.put("interests", interests);
                data.touch("favorites", f);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject f : data.find("favorites", x -> kind.equals(x.optString("kind")) && x.optInt("userId") == uid)) {
            out.put(new JSONObject().put("id", f.getInt("id")).put("userId", uid).put(key, f.getInt(key))
                    .put("interests", f.getInt("interests")));
        }
        return response(root, out);
    }

    /** wssyncnote.do?type=T&userid=U, data={"notes": [{objectId, type, userId, body}]}; replies U's notes of type T. */
    private JSONObject notes(Req r) throws JSONException {
        int uid = r.i("userid", -1);
        int type = r.i("type", -1);
        JSONArray sent = new JSONObject(r.p("data", "{}")).optJSONArray("notes");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            int obj = sent.getJSONObject(i).optInt("objectId");
            String body = sent.getJSONObject(i).optString("body");
            JSONObject n = data.first("notes", x -> x.optInt("userId") == uid && x.optInt("type") == type && x.optInt("objectId") == obj);
            if (n == null) {
                data.add("notes", new JSONObject().put("userId", uid).put("type", type).put("objectId", obj).put("body", body));
            } else {
                n.put("body", body);
                data.touch("notes", n);
            }
        }
        return response("notes", array(data.find("notes", x -> x.optInt("userId") == uid && x.optInt("type") == type)));
    }

    // ---- surveys and questions

    /** wsscorecard.do, data={"scorecards": [...]}: stores each with its answers; replies the ids it took. */
    private JSONObject scorecards(Req r) throws JSONException {
        JSONArray sent = new JSONObject(r.p("data", "{}")).optJSONArray("scorecards");
        JSONArray ids = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject sc = sent.getJSONObject(i);
            JSONObject old = data.first("scorecards", x -> x.optInt("userId") == sc.optInt("userId")
                    && x.optInt("surveyId") == sc.optInt("surveyId") && x.optInt("objectId") == sc.optInt("objectId")
                    && x.optInt("objectType") == sc.optInt("objectType"));
            if (old != null) {
                data.remove("scorecards", old);
                sc.put("id", old.getInt("id"));
            }
            data.add("scorecards", sc);
            ids.put(sc.optInt("scorecardId"));
        }
        return response("scorecardIds", ids);
    }

    private JSONArray sessionQuestions(int sessionId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : data.find("questions", x -> x.optInt("sessionId") == sessionId)) {
            out.put(new JSONObject(q.toString()).put("authorName", SampleConference.fullName(data.user(q.optInt("userId")))));
        }
        return out;
    }

    /** wsquestions.do?sessionid=S: the questions asked in a session. */
    private JSONObject questions(Req r) throws JSONException {
        return response("questions", sessionQuestions(r.i("sessionid", -1)), "syncTime", SampleConference.now());
    }

    /** wssendquestion.do?userid=U&sessionid=S, question=Q: adds Q; replies the session's questions. */
    private JSONObject sendQuestion(Req r) throws JSONException {
        int sid = r.i("sessionid", -1);
        String q = r.p("question", "").trim();
        if (q.isEmpty() || data.byId("sessions", sid) == null) {
            return exception(q.isEmpty() ? "the question is empty" : "session " + sid + " not found", "201500");
        }
        data.add("questions", new JSONObject().put("sessionId", sid).put("userId", r.i("userid", 0)).put("body", q)
                .put("status", 1).put("createTime", SampleConference.now()).put("answerTime", ""));
        return response("questions", sessionQuestions(sid));
    }

    // ---- chat and groups (a group's chat messages are its msgs; one-to-one chats are kept apart
    // from the conference's groups, which every client loads)

    private JSONObject group(int id) {
        JSONObject g = data.byId("groups", id);
        return g != null ? g : data.byId("chatGroups", id);
    }

    private List<JSONObject> members(int groupId) {
        return data.find("groupMembers", m -> m.optInt("groupId") == groupId);
    }

    private boolean isMember(int groupId, int userId) {
        return members(groupId).stream().anyMatch(m -> m.optInt("memberUserId") == userId);
    }

    private static JSONObject memberRow(JSONObject m, int status) throws JSONException {
        return new JSONObject(m.toString()).put("status", status);
    }

    /** A group as userId sees it: a one-to-one chat is named after, and points to, the other person. */
    private JSONObject groupFor(JSONObject g, int userId, String since) throws JSONException {
        JSONObject o = new JSONObject(g.toString()).put("status", 1).put("since", since);
        if (g.optInt("type") == 3) {
            for (JSONObject m : members(g.getInt("id"))) {
                if (m.optInt("memberUserId") != userId) {
                    o.put("userId", m.getInt("memberUserId")).put("name", SampleConference.fullName(data.user(m.getInt("memberUserId"))));
                }
            }
        }
        long from = SampleConference.parse(since);
        int last = 0;
        int fresh = 0;
        for (JSONObject m : data.find("msgs", x -> x.optInt("groupId") == g.optInt("id"))) {
            last = Math.max(last, m.getInt("createTimeSecs"));
            if (m.getInt("createTimeSecs") * 1000L >= from && m.optInt("userId") != userId) {
                fresh++;
            }
        }
        return o.put("lastMsgTime", last).put("lastMsgTimeSecs", last).put("newMsgs", fresh);
    }

    /** wschatgroup.do?action=create&type=one2one&userid=A&withuser=B, or action=get&userid=U[&gid=G&since=S]... */
    private JSONObject chatGroup(Req r) throws JSONException {
        int uid = r.i("userid", -1);
        if ("create".equals(r.p("action"))) {
            int with = r.i("withuser", -1);
            if (data.user(uid) == null || data.user(with) == null || uid == with) {
                return exception("can't chat with user " + with, "201600");
            }
            JSONObject g = data.first("chatGroups", x -> isMember(x.optInt("id"), uid) && isMember(x.optInt("id"), with));
            if (g == null) {
                int id = 1000 + data.table("chatGroups").rows.size() + 1;
                g = data.add("chatGroups", new JSONObject().put("id", id).put("name", "").put("description", "")
                        .put("ownerUserId", uid).put("type", 3).put("visibility", 1).put("enrollmentPolicy", 0)
                        .put("msgboardId", id).put("userId", uid));
                for (int m : new int[] { uid, with }) {
                    data.add("groupMembers", new JSONObject().put("groupId", id).put("memberUserId", m)
                            .put("joinTime", SampleConference.now()));
                }
            }
            JSONArray ms = new JSONArray();
            for (JSONObject m : members(g.getInt("id"))) {
                ms.put(memberRow(m, 1));
            }
            return response("group", groupFor(g, uid, ""), "members", ms);
        }
        Map<Integer, String> since = new HashMap<>();
        List<String> gids = r.all("gid");
        List<String> times = r.all("since");
        for (int i = 0; i < gids.size() && i < times.size(); i++) {
            since.put(Integer.parseInt(gids.get(i).trim()), times.get(i));
        }
        JSONArray out = new JSONArray();
        for (String root : new String[] { "groups", "chatGroups" }) {
            for (JSONObject g : data.find(root, x -> isMember(x.optInt("id"), uid))) {
                out.put(groupFor(g, uid, since.getOrDefault(g.getInt("id"), "")));
            }
        }
        return response("groups", out, "syncTime", SampleConference.now());
    }

    /** wschatmsg.do?action=add|get&groupid=G&userid=U[&timestamp=S] (add: body=B): the group's messages since S. */
    private JSONObject chatMessages(Req r) throws JSONException {
        int gid = r.i("groupid", -1);
        int uid = r.i("userid", -1);
        JSONObject g = group(gid);
        if (g == null || !isMember(gid, uid)) {
            return exception("user " + uid + " is not in group " + gid, "201601");
        }
        String now = SampleConference.now();
        if ("add".equals(r.p("action"))) {
            String body = r.p("body", "");
            if (body.isEmpty()) {
                return exception("the message is empty", "201602");
            }
            data.add("msgs", new JSONObject().put("groupId", gid).put("userId", uid).put("subject", "").put("body", body)
                    .put("createTimeSecs", (int) (System.currentTimeMillis() / 1000)));
        }
        long from = SampleConference.parse(r.p("timestamp"));
        JSONArray out = new JSONArray();
        for (JSONObject m : data.find("msgs", x -> x.optInt("groupId") == gid && x.optInt("createTimeSecs") * 1000L >= from)) {
            out.put(new JSONObject(m.toString()).put("msgboardId", g.optInt("msgboardId")));
        }
        return response("msgs", out, "syncTime", now);
    }

    /** wsgroupmember.do?action=list&groupid=G, or action=join|leave&userid=U&groupid=G. */
    private JSONObject groupMember(Req r) throws JSONException {
        int gid = r.i("groupid", -1);
        int uid = r.i("userid", -1);
        JSONObject g = data.byId("groups", gid);
        if (g == null) {
            return exception("group " + gid + " not found", "201700");
        }
        JSONArray out = new JSONArray();
        String action = r.p("action", "list");
        if ("join".equals(action)) {
            if (g.optInt("enrollmentPolicy") == 0 && !isMember(gid, uid)) {
                return exception("group " + g.optString("name") + " takes members by invitation only", "201701");
            }
            if (data.user(uid) == null) {
                return exception("user " + uid + " not found", "201300");
            }
            if (!isMember(gid, uid)) {
                data.add("groupMembers", new JSONObject().put("groupId", gid).put("memberUserId", uid)
                        .put("joinTime", SampleConference.now()));
            }
            for (JSONObject m : members(gid)) {
                if (m.optInt("memberUserId") == uid) {
                    out.put(memberRow(m, 1));
                }
            }
        } else if ("leave".equals(action)) {
            for (JSONObject m : members(gid)) {
                if (m.optInt("memberUserId") == uid) {
                    data.remove("groupMembers", m);
                    out.put(memberRow(m, 0));
                }
            }
        } else {
            for (JSONObject m : members(gid)) {
                out.put(memberRow(m, 1));
            }
        }
        return response("members", out);
    }

    // ---- meetings with exhibitors

    private List<JSONObject> activeReservations(int slotId) {
        return data.find("reservations", x -> x.optInt("slotId") == slotId && x.optInt("status") > 0);
    }

    /** One meeting per exhibitor and person. */
    private boolean hasMeetingWith(int userId, int exhibitorId) {
        return data.first("reservations", x -> x.optInt("userId") == userId && x.optInt("status") > 0
                && data.byId("slots", x.optInt("slotId")).optInt("exhibitorId") == exhibitorId) != null;
    }

    private boolean isStaff(int userId, int exhibitorId) {
        return data.first("staffs", s -> s.optInt("userId") == userId && s.optInt("exhibitorId") == exhibitorId) != null;
    }

    /**
     * wsslot.do?exhid=E&userid=U[&action=staff|reserve|cancel&slotid=S]. reserved is the number of
     * reservations of a slot (MyMeetingActivity adds them up in E's list), except in the user's own
     * list (E=0) where it is their reservation's state (1 booked, 2 completed).
     */
    private JSONObject slots(Req r) throws JSONException {
        int exh = r.i("exhid", 0);
        int uid = r.i("userid", -1);
        String action = r.p("action", "");
        int slotId = r.i("slotid", -1);
        if ("reserve".equals(action)) {
            JSONObject slot = data.byId("slots", slotId);
            if (slot == null || data.user(uid) == null) {
                return exception("slot " + slotId + " not found", "201800");
            }
            if (!hasMeetingWith(uid, slot.optInt("exhibitorId")) && activeReservations(slotId).size() < slot.optInt("resources")) {
                data.add("reservations", new JSONObject().put("slotId", slotId).put("userId", uid).put("status", 1)
                        .put("reserveTime", SampleConference.now()).put("completionTime", ""));
            }
        } else if ("cancel".equals(action)) {
            for (JSONObject x : data.find("reservations", x -> x.optInt("slotId") == slotId && x.optInt("userId") == uid
                    && x.optInt("status") == 1)) {
                x.put("status", 0);
                data.touch("reservations", x);
            }
        }
        boolean staff = "staff".equals(action);
        JSONArray out = new JSONArray();
        for (JSONObject slot : data.rows("slots")) {
            int e = slot.optInt("exhibitorId");
            List<JSONObject> res = activeReservations(slot.getInt("id"));
            JSONObject mine = null;
            for (JSONObject x : res) {
                if (x.optInt("userId") == uid) {
                    mine = x;
                }
            }
            boolean show = staff ? (exh == 0 ? isStaff(uid, e) : e == exh && isStaff(uid, exh))
                    : (exh == 0 ? mine != null : e == exh);
            if (!show) {
                continue;
            }
            JSONObject ex = data.byId("exhibitors", e);
            int reserved = !staff && exh == 0 ? mine.optInt("status") : res.size();
            out.put(new JSONObject().put("id", slot.getInt("id")).put("fromTime", slot.optInt("fromTime"))
                    .put("toTime", slot.optInt("toTime")).put("location", slot.optString("location"))
                    .put("exhibitorName", ex == null ? "" : ex.optString("name")).put("resources", slot.optInt("resources"))
                    .put("reserved", reserved).put("reservedByMe", mine != null)
                    .put("bookable", !hasMeetingWith(uid, e) && res.size() < slot.optInt("resources")));
        }
        return response("slots", out);
    }

    /** wsreservation.do?slotid=S[&action=complete&resid=R&userid=U]: who reserved slot S. */
    private JSONObject reservations(Req r) throws JSONException {
        int slotId = r.i("slotid", -1);
        if ("complete".equals(r.p("action"))) {
            JSONObject x = data.byId("reservations", r.i("resid", -1));
            JSONObject slot = data.byId("slots", slotId);
            if (x == null || slot == null || !isStaff(r.i("userid", -1), slot.optInt("exhibitorId"))) {
                return exception("only the exhibitor's staff can complete a meeting", "201801");
            }
            x.put("status", 2).put("completionTime", SampleConference.now());
            data.touch("reservations", x);
        }
        return response("reservations", array(activeReservations(slotId)));
    }

    // ---- people nearby

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * wsshakers.do?userid=U&longitude=X&latitude=Y: records where U shook the phone and replies
     * everyone (U included) who shook in the last 30 minutes within 1 km; a 0,0 position is "no
     * fix", and then the time alone counts.
     */
    private JSONObject shakers(Req r) throws JSONException {
        int uid = r.i("userid", -1);
        double lat = r.d("latitude");
        double lon = r.d("longitude");
        long now = System.currentTimeMillis();
        JSONObject me = data.first("positions", p -> p.optInt("userId") == uid);
        if (me == null) {
            me = data.add("positions", new JSONObject().put("userId", uid));
        }
        me.put("latitude", lat).put("longitude", lon).put("lastSeen", now);
        JSONArray out = new JSONArray();
        for (JSONObject p : data.rows("positions")) {
            long seen = p.optLong("lastSeen") < 0 ? data.started : p.optLong("lastSeen");
            double plat = p.optDouble("latitude", 0);
            double plon = p.optDouble("longitude", 0);
            boolean noFix = (lat == 0 && lon == 0) || (plat == 0 && plon == 0);
            if (now - seen <= SHAKE_WINDOW_MS && (noFix || metres(lat, lon, plat, plon) <= NEAR_METRES)) {
                out.put(new JSONObject().put("userId", p.getInt("userId")).put("latitude", plat).put("longitude", plon));
            }
        }
        return response("shakers", out);
    }

    // ---- captures, logs, QR codes

    /** wssavecapture.do (form: userid, confid, method, otype, oid, ttype, tid, data, capid). */
    private JSONObject saveCapture(Req r) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[] { "userid", "confid", "method", "otype", "oid", "ttype", "tid", "data", "capid" }) {
            c.put(k, r.p(k, ""));
        }
        c.put("time", SampleConference.now());
        data.add("captures", c);
        return response("clientCapId", r.i("capid", 0), "serverCapId", c.getInt("id"));
    }

    /** wslog.do?function=F&objid=O&userid=U&p=P: keeps the log line. */
    private JSONObject log(Req r) throws JSONException {
        JSONObject l = new JSONObject();
        for (String k : new String[] { "function", "objid", "userid", "p", "v" }) {
            l.put(k, r.p(k, ""));
        }
        l.put("time", SampleConference.now());
        data.add("logs", l);
        return response("result", 1, "message", "logged", "id", l.getInt("id"));
    }

    /** wsqrcode.do?data={"type":T,"id":I,"conf":C}&app=...: what a scanned code points at. */
    private JSONObject qrCode(Req r) throws JSONException {
        JSONObject d;
        try {
            d = new JSONObject(r.p("data", ""));
        } catch (JSONException e) {
            return exception("bad data " + r.p("data"), "201900");
        }
        int id = d.optInt("id");
        JSONObject obj;
        String name;
        switch (d.optInt("type")) {
        case 1:
            obj = data.byId("exhibitors", id);
            name = obj == null ? null : obj.optString("name");
            break;
        case 2:
            obj = data.user(id);
            name = obj == null ? null : SampleConference.fullName(obj);
            break;
        case 3:
            obj = data.byId("sessions", id);
            name = obj == null ? null : obj.optString("name");
            break;
        case 4:
            name = d.optInt("conf") == data.confId() ? data.conference().getString("name") : null;
            break;
        default:
            name = null;
        }
        if (name == null || d.optInt("conf") != data.confId()) {
            return exception("nothing found for " + d, "201901");
        }
        return response("type", d.optInt("type"), "id", id, "conf", d.optInt("conf"), "name", name, "app", r.p("app", ""));
    }
}
