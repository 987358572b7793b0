/*
 * Callback shared by the task classes that report only an integer outcome. Implementers get
 * showProgress(true) before the request. They then get onTaskReady with one of the RESULT_ codes
 * below.
 */
package listener;

public interface OnSimpleTaskListener {
    public static final int RESULT_USER_LOGGED_IN = 1;
    public static final int RESULT_USER_NOT_EXISTING = 2;
    public static final int RESULT_USER_DISABLED = 3;
    public static final int RESULT_USER_WRONG_PASSWORD = 4;
    public static final int RESULT_USER_EDITED = 5;
    public static final int RESULT_USER_NOT_EDITED = 6;
    public static final int RESULT_USER_CREATED = 7;
    public static final int RESULT_USER_ALREADY_EXISTS = 8;
    public static final int RESULT_RESTAURANT_DELETED = 9;
    public static final int RESULT_RESTAURANT_NOT_DELETED = 10;
    public static final int RESULT_IMAGE_UPLOADED = 11;
    public static final int RESULT_RESTAURANT_CREATED = 12;
    public static final int RESULT_RESTAURANT_NOT_CREATED = 13;
    public static final int RESULT_RESTAURANT_EDITED = 14;
    public static final int RESULT_UNKNOWN_HOST = 15;
    public static final int RESULT_RESTAURANT_NOT_EDITED = 16;
    public static final int RESULT_IMAGE_NOT_UPLOADED = 17;

    void showProgress(final boolean show);
    /**
     * Some tasks pass other integers through unchanged. For example, LoginTask may send -5 after a
     * failed request, and PutUserTask sends -10 after an unexpected exception.
     */
    void onTaskReady(int result);
}
