/*
 * Translates between the app's Restaurant and User entities and the webservice's JSON, with one
 * static method per call. Each method builds a URL under the users resource and, where needed, a
 * JSONObject body. It passes these with the HTTP verb and a token to WebserviceGateway.request,
 * then turns the returned string into a result. authenticate and postUser send a null token, while
 * the other calls pass the token they were given. Errors from the gateway or from parsing are
 * thrown to the caller, except that postRestaurant maps an unparsable reply to -1.
 */
package adapter;

import entities.Restaurant;
import entities.User;

import gateways.WebserviceGateway;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebserviceAdapter {

    /**
     * Fetches the user's restaurants for lat/lon filtered by searchTerm. String.valueOf turns a
     * null term into the text "null" before encoding.
     */
    public static ArrayList<Restaurant> getRestaurants(long userID, double lat, double lon, String searchTerm, String token) throws Exception {
        ArrayList<Restaurant> restaurants = new ArrayList<>();
        // The search term is user input and must be encoded as a query parameter
        String result = WebserviceGateway.request("https://ratings-api.example/api/users/" + userID + "/restaurants"+"?lat="+lat+"&lon="+lon+"&searchtearm="+URLEncoder.encode(String.valueOf(searchTerm), "UTF-8"), "GET", null, token);
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // Every element must carry name, kommentar, all ratings, all Schnitt values, ID,
            // gesamt and thumbnail, or the getter throws and the whole call fails. Only location
            // and locationName may be absent and then become null. The arguments follow the
            // Restaurant constructor's order, and gesamt is narrowed to float.
            Restaurant newRestaurant = new Restaurant(
                    json.getString("name"),
                    json.has("location") ? json.getString("location") : null,
                    json.has("locationName") ? json.getString("locationName") : null,
                    json.getString("kommentar"),
                    json.getInt("ambiente"),
                    json.getInt("wc"),
                    json.getInt("karte"),
                    json.getInt("essen"),
                    json.getInt("preisLeistung"),
                    json.getInt("service"),
                    json.getDouble("essenSchnitt"),
                    json.getDouble("wcSchnitt"),
                    json.getDouble("preisLeistungSchnitt"),
                    json.getDouble("karteSchnitt"),
                    json.getDouble("serviceSchnitt"),
                    json.getDouble("ambienteSchnitt"),
                    json.getLong("ID"),
                    (float) json.getDouble("gesamt"),
                    json.getBoolean("thumbnail"));
            restaurants.add(newRestaurant);
        }
        return restaurants;
    }

    /**
     * Reads one user, including password, email, sortierung and the six Gewicht values. A missing
     * key makes the call throw.
     */
    public static User getUser(long userID, String token) throws Exception {

        String result = WebserviceGateway.request("https://ratings-api.example/api/users/" + userID, "GET", null, token);
        JSONObject json = new JSONObject(result);
        return new User(
                json.getString("password"),
                json.getString("email"),
                json.getLong("userID"),
                json.getInt("sortierung"),
                json.getDouble("ambienteGewicht"),
                json.getDouble("wcGewicht"),
                json.getDouble("karteGewicht"),
                json.getDouble("essenGewicht"),
                json.getDouble("preisLeistungGewicht"),
                json.getDouble("serviceGewicht"));
    }

    /**
     * The email is sent under the key "username", and the response body is returned unparsed for
     * the caller to interpret.
     */
    public static String authenticate(String email, String password) throws Exception {

        JSONObject data = new JSONObject();
        data.put("password", password);
        data.put("username", email);

        return WebserviceGateway.request("https://ratings-api.example/api/users/authenticate", "POST", data, null);
    }

    /**
     * The new user ID is the text before the first space, e.g. a reply "42 created" gives 42. A
     * reply that does not start with a number throws NumberFormatException.
     */
    public static long postUser(String email, String password) throws Exception {

        JSONObject data = new JSONObject();
        data.put("password", password);
        data.put("email", email);

        return Long.parseLong(WebserviceGateway.request("https://ratings-api.example/api/users", "POST", data, null).split(" ")[0]);
    }

    /**
     * Only userID, sortierung and the Gewicht values are sent; email and password are not part of
     * the update.
     */
    public static boolean putUser(User user, String token) throws Exception {

        JSONObject data = new JSONObject();
        data.put("ambienteGewicht", user.getAmbienteGewicht());
        data.put("userID", user.getUserID());
        data.put("wcGewicht", user.getWcGewicht());
        data.put("karteGewicht", user.getKarteGewicht());
        data.put("essenGewicht", user.getEssenGewicht());
        data.put("preisLeistungGewicht", user.getPreisLeistungGewicht());
        data.put("serviceGewicht", user.getServiceGewicht());
        data.put("sortierung", user.getSortierung());


        // The call counts as successful when the response text contains "1", e.g. a reply of "1"
        // yields true and "0" yields false.
        return WebserviceGateway.request("https://ratings-api.example/api/users/" + user.getUserID(), "PUT", data, token).contains("1");

    }

    /**
     * The restaurant ID goes in the path, not the body, and gesamt and the Schnitt values are not
     * sent. With org.json, a null location, locationName or kommentar leaves that key out of the
     * body.
     */
    public static boolean putRestaurant(Restaurant r, long userID, String token) throws Exception {
        JSONObject data = new JSONObject();
        data.put("ambiente", r.getAmbiente());
        data.put("wc", r.getWc());
        data.put("karte", r.getKarte());
        data.put("essen", r.getEssen());
        data.put("preisLeistung", r.getPreisLeistung());
        data.put("service", r.getService());
        data.put("name", r.getName());
        data.put("location", r.getLocation());
        data.put("locationName", r.getLocationName());
        data.put("kommentar", r.getKommentar());

        return WebserviceGateway.request("https://ratings-api.example/api/users/" + userID + "/restaurants" + "/" + r.getID(), "PUT", data, token).contains("1");

    }

    /**
     * Sends the same body as putRestaurant, but to the collection path. The new ID is parsed from
     * the text before the first space, and -1 signals an unparsable reply, so callers must check
     * for it.
     */
    public static long postRestaurant(Restaurant r, long userID, String token) throws Exception {
        JSONObject data = new JSONObject();
        data.put("ambiente", r.getAmbiente());
        data.put("wc", r.getWc());
        data.put("karte", r.getKarte());
        data.put("essen", r.getEssen());
        data.put("preisLeistung", r.getPreisLeistung());
        data.put("service", r.getService());
        data.put("name", r.getName());
        data.put("location", r.getLocation());
        data.put("locationName", r.getLocationName());
        data.put("kommentar", r.getKommentar());

        String s = WebserviceGateway.request("https://ratings-api.example/api/users/" + userID + "/restaurants", "POST", data, token);
        try {
            return Long.parseLong(s.split(" ")[0]);
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * Success follows the same rule as the put methods: the response must contain "1".
     */
    public static boolean deleteRestaurant(long restaurantID, long userID, String token) throws Exception {
        return WebserviceGateway.request("https://ratings-api.example/api/users/" + userID + "/restaurants" + "/" + restaurantID, "DELETE", null, token).contains("1");
    }

}
