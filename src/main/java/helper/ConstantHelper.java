/*
 * Holds app-wide constants: the web service base URL, which PostImageTask extends with a path; the
 * preferences file name under which tasks store and read the login token, mail and user ID; and
 * distinct integer request codes.
 */
package helper;

public class ConstantHelper {
    public static final String URL_TO_WEBSERVICE = "https://api.example/webservice/";
    public static final String USER_PREFERENCES = "UserPreferences";
    public static final int REQUEST_LOCATION = 0;
    public static final int PLACE_PICKER_REQUEST = 1;
    public static final int TAKE_PICTURE = 2;
    public static final int PIC_CROP = 3;
    public static final int CHOOSE_PICTURE = 4;
    public static final int SETTINGS_REQUEST = 5;
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
}
