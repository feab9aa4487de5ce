/*
 * GenericWS specialization for Contact beans. Its per-element hook attaches the user parsed from
 * the same JSON element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Contact;

import org.json.JSONObject;

public class ContactWS extends GenericWS<Contact> {

    public static final String LOG_PREFIX_CONFPAL = "ContactWS";

    public ContactWS(String url, String root, Class<Contact> classType, int tsId) {
        super(url, root, classType, tsId);
    }

    /**
     * When getOneUser fails, the failure is logged and the contact keeps no user, but it is not
     * dropped.
     */
    @Override
    protected void postProcessOneBean(JSONObject sObj, Contact bean) {
        try {
            bean.setUser(getOneUser(sObj));
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "Error for postProcessOneBean obj: Contact");
        }
    }

}
