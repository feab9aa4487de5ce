/*
 * Base for the Configuration tests. Before each test it closes any open database, deletes the file
 * and copies a fresh one from the schema. It also clears the static conference and user, so no
 * test sees another's rows or state. Subclasses fill tables by calling DataLoader's private
 * loaders through reflection, and they can start a local HTTP server whose replies they queue.
 * stopServer shuts down the server and the database after each test.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.database.Cursor;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.User;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh database made from R.raw.confpal for every test, filled through DataLoader's own save
 * code where it can be reached without a server.
 */
public abstract class ConfigurationTestBase {

	protected Context ctx;
	private HttpServer server;
	/** Replies the test server gives, one per request, in order. */
	protected final List<String> replies = new ArrayList<String>();
	protected final List<String> requests = new ArrayList<String>();

	@Before
	public void openFreshDatabase() {
		ctx = RuntimeEnvironment.getApplication();
		// The open handle is closed before the file is deleted, so later queries open the new copy
		// instead of the old file.
		Configuration.closeDb();
		Configuration.DATA_ROOT_PATH = null;
		ctx.deleteDatabase(Constants.DB_NAME);
		// isDatabaseExist is false after the delete, so copyDatabase writes a new file from the
		// schema.
		Configuration.copyDatabase(ctx, Configuration.isDatabaseExist(ctx));
		// Both are static and outlive a test, so each test starts with no conference and no user.
		BaseActivity.conference = null;
		BaseActivity.user = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			// Stops at once, without waiting for exchanges in progress.
			server.stop(0);
		}
		Configuration.closeDb();
	}

	/**
	 * Points the app at a server on 127.0.0.1 that answers with the queued replies.
	 */
	protected void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below into SERVER_ROOT.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String reply;
			// The handler runs on the server's thread, so the reply queue and the request log are
			// touched under one lock; with the queue empty the reply is an empty body.
			synchronized (replies) {
				requests.add(ex.getRequestURI().toString());
				reply = replies.isEmpty() ? "" : replies.remove(0);
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// The length given is the byte count of the UTF-8 body, not the string length.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		Constants.SERVER_ROOT = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Runs DataLoader's private sloadX(confid, dataObj) with {root: rows}, as loadAllTables does.
	 */
	protected static void load(String method, String root, String rows) throws Exception {
		Method m = DataLoader.class.getDeclaredMethod(method, int.class, JSONObject.class);
		m.setAccessible(true);
		// Every load is for conference id 1. org.json accepts the tests' single-quoted values and
		// unquoted keys.
		m.invoke(null, 1, new JSONObject().put(root, new JSONArray(rows)));
	}

	protected static void saveConference(Conference conf) throws Exception {
		Method m = DataLoader.class.getDeclaredMethod("saveConference", Conference.class);
		m.setAccessible(true);
		m.invoke(null, conf);
	}

	/**
	 * Saved through DataLoader but not made current; each conference gets the name "Conf " plus
	 * its id and three days.
	 */
	protected static Conference conference(int id, String cid, String fromDate, int dataVersion)
			throws Exception {
		Conference conf = new Conference();
		conf.setId(id);
		conf.setName("Conf " + id);
		conf.setCid(cid);
		conf.setFromDate(fromDate);
		conf.setNumDays(3);
		conf.setDataVersion(dataVersion);
		saveConference(conf);
		return conf;
	}

	protected static User user(int id) {
		User user = new User();
		user.setId(id);
		return user;
	}

	protected static int count(String table) {
		// The table name is spliced into the SQL, so callers must pass only schema table names.
		Cursor cur = Configuration.getDBUtil().select("SELECT COUNT(*) FROM " + table);
		cur.moveToFirst();
		int n = cur.getInt(0);
		cur.close();
		return n;
	}
}
