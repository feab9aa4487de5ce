package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class CreateAccountResultWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "CreateAccountResultWS";
    private LoginResult bean = null;

    /**
     * { "response": { "user":{ "id":"...", "firstName":"...", "lastName":"...",
     * "userName":"...", "email":"...", "originEmail":"...",
     * "prefix":"", "title":"", "company":"", "job":"", "cellPhone":"",
     * "addressName":"", "address":"", "city":"", "state":"", "zipCode":"",
     * "website":"", "bio":"" }, "accessCode":"...", "defaultPassword":"..."
     * } }
     */
    public CreateAccountResultWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                if (respObj != null) {
                    // getBean is null only when the json or response cannot be read. A failure
                    // while filling can leave the bean partly set.
                    bean = new LoginResult();
                    JSONUtil.setMethodsValue(bean, respObj);
                    // Top-level fields such as accessCode and defaultPassword are set first, then
                    // the nested user object is attached.
                    bean.setUser(getOneUserDirectly(respObj));
                }
            } catch (Exception e) {
                // the response carries the default password, so it is not logged
                Log.e(LOG_PREFIX_CONFPAL, "Error for CreateAccountResultWS json parsing, ex:" + e.getClass().getName());
            }
        } else {
            // The json is left out here too, since it may hold the default password.
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CreateAccountResultWS obj");
        }
    }

    public LoginResult getBean() {
        return bean;
    }

}
