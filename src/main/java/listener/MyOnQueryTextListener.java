/*
 * Reacts to edits in the search box. Text of three or more characters becomes the activity's
 * search term and starts a fresh restaurant fetch through refreshRecycler. Before that, any
 * earlier fetch that has not finished is cancelled. Shorter text only clears the term and does not
 * fetch.
 */
package listener;

import android.os.AsyncTask;
import android.support.v7.widget.SearchView;

import com.tterpell.restaurantdroid.RestaurantsActivity;

import tasks.GetRestaurantsTask;

public class MyOnQueryTextListener implements SearchView.OnQueryTextListener {
    private RestaurantsActivity restaurantsActivity;
    private GetRestaurantsTask currentlyRunningTask;

    public MyOnQueryTextListener(RestaurantsActivity restaurantsActivity) {
        this.restaurantsActivity = restaurantsActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.length() >= 3) {
            restaurantsActivity.setSearchTerm(newText);
            // A cancelled AsyncTask does not run onPostExecute, so an older, slower query cannot
            // report its list after a newer one.
            if(currentlyRunningTask != null &&  currentlyRunningTask.getStatus() != AsyncTask.Status.FINISHED) {
                currentlyRunningTask.cancel(true);
            }

            currentlyRunningTask = this.restaurantsActivity.refreshRecycler();
        }
        else {
            restaurantsActivity.setSearchTerm(null);
        }

        return false;
    }
}
