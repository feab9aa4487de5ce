/*
 * A stand-in for the outside geocoding service that MapActivity's GetLocationInfo asks for the place
 * of a free-text address (Constants.GEOCODE_ROOT + /maps/api/geocode/json?address=...). That service
 * can't be had here, so the stub server answers the same path from the places kept in the sample
 * data ("places" in sample-conference.json): the address's comma-separated parts, most specific
 * first, are looked up by name (a place in a town the address names wins); a house number places the
 * point along its street, a street without one gives the street's middle. The reply has the shape
 * GetLocationInfo reads, results[0].geometry.location.lat/lng; an address it doesn't know gets no
 * results.
 */
package com.solnovik.confpal.stubserver;

import com.solnovik.confpal.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Geocoder {

    private static final Pattern NUMBERED = Pattern.compile("(\\d+)\\s+(.+)");

    private final SampleConference data;

    Geocoder(StubServer server) {
        this.data = server.data;
        server.routes.put("/maps/api/geocode/json", this::geocode);
    }

    /**
     * Only the address parameter is read; the public geocoding API at this path also needs a key
     * and answers REQUEST_DENIED without one, which this stub never does.
     */
    private JSONObject geocode(Req r) throws JSONException {
        List<String> parts = new ArrayList<>();
        for (String part : r.p("address", "").split(",")) {
            parts.add(part.trim().toLowerCase());
        }
        JSONArray places = data.file.optJSONArray("places");
        JSONArray results = new JSONArray();
        for (int i = 0; i < parts.size() && places != null && results.length() == 0; i++) {
            Matcher m = NUMBERED.matcher(parts.get(i));
            int number = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            String name = m.matches() ? m.group(2) : parts.get(i);
            JSONObject best = null;
            for (int j = 0; j < places.length(); j++) {
                JSONObject p = places.getJSONObject(j);
                if (p.getString("name").equalsIgnoreCase(name) && (best == null
                        || parts.contains(p.optString("town").toLowerCase()) && !parts.contains(best.optString("town").toLowerCase()))) {
                    best = p;
                }
            }
            if (best != null) {
                results.put(result(best, number));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /** The place's point; on a street ("to": its other end, "numbers": its last house number) the house's. */
    private static JSONObject result(JSONObject place, int number) throws JSONException {
        double lat = place.getDouble("latitude");
        double lng = place.getDouble("longitude");
        JSONArray to = place.optJSONArray("to");
        int numbers = place.optInt("numbers", 1);
        if (to != null) {
            double f = number <= 0 || numbers <= 1 ? 0.5 : (Math.min(number, numbers) - 1) / (numbers - 1.0);
            lat += f * (to.getDouble(0) - lat);
            lng += f * (to.getDouble(1) - lng);
        }
        String address = (number > 0 && to != null ? number + " " : "") + place.getString("name")
                + (place.has("town") ? ", " + place.getString("town") : "");
        JSONObject location = new JSONObject().put("lat", Math.round(lat * 1e6) / 1e6).put("lng", Math.round(lng * 1e6) / 1e6);
        // A result here holds only formatted_address and geometry.location, where the public API's
        // results also carry address_components, place_id, types and a viewport.
        return new JSONObject().put("formatted_address", address).put("geometry", new JSONObject().put("location", location));
    }
}
