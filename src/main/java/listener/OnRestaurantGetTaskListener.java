/*
 * Callback through which a restaurant fetch toggles progress and delivers its list.
 */
package listener;

import entities.Restaurant;

import java.util.ArrayList;

public interface OnRestaurantGetTaskListener {

    void showProgress(final boolean show);
    void onTaskReady(ArrayList<Restaurant> restaurants);

}
