/*
 * Callback through which a user fetch toggles progress and delivers the user.
 */
package listener;

import entities.User;

public interface OnUserGetTaskListener {

    void showProgress(final boolean show);
    void onTaskReady(User user);

}
