package com.tterpell.restaurantdroid;

import static com.tterpell.restaurantdroid.TestSupport.find;
import static com.tterpell.restaurantdroid.TestSupport.post;
import static com.tterpell.restaurantdroid.TestSupport.token;
import static com.tterpell.restaurantdroid.TestSupport.userID;
import static com.tterpell.restaurantdroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.RecyclerViewAdapter;
import adapter.WebserviceAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import dialogs.AddRestaurantDialog;
import dialogs.CommentDialog;

import entities.Restaurant;
import entities.User;

import gateways.WebserviceGateway;

import helper.ConstantHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsActivityTest {
    private RestaurantsActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login(RuntimeEnvironment.getApplication());
    }

    private void start() {
        activity = Robolectric.buildActivity(RestaurantsActivity.class).setup().get();
        recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() == recycler.getAdapter().getItemCount());
    }

    private ArrayList<Restaurant> shown() {
        return ((RecyclerViewAdapter) recycler.getAdapter()).getRestaurants();
    }

    private View item(int position) {
        return recycler.getChildAt(position);
    }

    /** Waits until the list is reloaded after the given one and laid out. */
    private void waitForReload(RecyclerView.Adapter<?> before) {
        waitFor(() -> recycler.getAdapter() != before && recycler.getChildCount() == recycler.getAdapter().getItemCount());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Chooses the picture source in the dialog (0 camera, 1 storage) and returns the request that the choice sends. */
    private ShadowActivity.IntentForResult choosePicture(Dialog dialog, int source) {
        dialog.findViewById(R.id.image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Takes a picture of the given width with the camera, as the dialog asks for it. */
    private void takePicture(Dialog dialog, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "tempImage.jpg"))) {
            bitmap(width, 20).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(choosePicture(dialog, 0).intent, Activity.RESULT_OK, new Intent());
    }

    private AddRestaurantDialog openDialog(int position) {
        item(position).findViewById(R.id.cardView).performClick();
        return (AddRestaurantDialog) ShadowDialog.getLatestDialog();
    }

    private void saveAndWait(Dialog dialog) {
        RecyclerView.Adapter<?> before = recycler.getAdapter();
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForReload(before);
    }

    @Test
    public void screenShowsListSearchAndAddActionWhoseDialogSendsIntents() {
        start();
        assertNotNull(find(activity.getWindow().getDecorView(), SearchView.class));

        shadowOf(activity).clickMenuItem(R.id.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddRestaurantDialog);

        dialog.findViewById(R.id.btn_gps).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConstantHelper.PLACE_PICKER_REQUEST, picker.requestCode);

        ShadowActivity.IntentForResult camera = choosePicture(dialog, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ConstantHelper.TAKE_PICTURE, camera.requestCode);

        ShadowActivity.IntentForResult storage = choosePicture(dialog, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, storage.intent.getAction());
        assertEquals(ConstantHelper.CHOOSE_PICTURE, storage.requestCode);
    }

    @Test
    public void listShowsRestaurantsByGesamtWithThumbnail() throws Exception {
        post("Trattoria", null, "", 2, 0, 0, 4, 0, 0);
        long best = post("Sushi Bar", null, "", 5, 5, 4, 0, 0, 0);
        WebserviceGateway.requestImage(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + best, "POST", bitmap(40, 30), token);
        start();

        assertEquals(2, recycler.getChildCount());
        assertEquals("Sushi Bar", ((TextView) item(0).findViewById(R.id.name)).getText().toString());
        assertEquals("4.7", ((TextView) item(0).findViewById(R.id.gesamt)).getText().toString());
        assertEquals("X", ((TextView) item(0).findViewById(R.id.essen)).getText().toString());
        assertEquals("3.0", ((TextView) item(1).findViewById(R.id.gesamt)).getText().toString());

        ImageView image = (ImageView) item(0).findViewById(R.id.image);
        waitFor(() -> item(0).findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchOfThreeLettersOrMoreNarrowsList() throws Exception {
        post("Pizzeria Roma", null, "", 3, 0, 0, 0, 0, 0);
        post("Burger Haus", null, "beste Pizza", 2, 0, 0, 0, 0, 0);
        post("Sushi Bar", "(48.13710, 11.57538)", "", 1, 0, 0, 0, 0, 0);
        start();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);

        RecyclerView.Adapter<?> before = recycler.getAdapter();
        search.setQuery("pi", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, recycler.getAdapter());

        search.setQuery("PIZ", false);
        waitForReload(before);
        assertEquals(2, shown().size());

        before = recycler.getAdapter();
        search.setQuery("sushi bar platz", false);
        waitForReload(before);
        assertEquals("Sushi Bar", shown().get(0).getName());
        assertEquals(1, shown().size());
    }

    @Test
    public void addingWithPictureStoresRestaurantAndThumbnail() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Curry House");
        ((SeekBar) dialog.findViewById(R.id.essen)).setProgress(4);
        ((EditText) dialog.findViewById(R.id.kommentar)).setText("scharf");

        Uri picked = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(24, 12).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(choosePicture(dialog, 1).intent, Activity.RESULT_OK, new Intent().setData(picked));
        saveAndWait(dialog);

        Restaurant added = shown().get(0);
        assertEquals("Curry House", added.getName());
        assertEquals(4, added.getEssen());
        assertEquals("scharf", added.getKommentar());
        assertTrue(added.isThumbnail());
        Bitmap thumbnail = WebserviceGateway.requestImage(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + added.getID(), "GET", null, null);
        assertEquals(24, thumbnail.getWidth());
    }

    @Test
    public void editingChangesRatingAndReplacesThumbnailInList() throws Exception {
        long id = post("Gasthaus Lamm", null, "", 2, 0, 0, 0, 0, 0);
        WebserviceGateway.requestImage(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + id, "POST", bitmap(40, 30), token);
        start();
        ImageView old = (ImageView) item(0).findViewById(R.id.image);
        waitFor(() -> item(0).findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(40, ((BitmapDrawable) old.getDrawable()).getBitmap().getWidth());
        AddRestaurantDialog dialog = openDialog(0);
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.ambienteSchnitt)).getText().toString());
        assertEquals("?", ((TextView) dialog.findViewById(R.id.wcSchnitt)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.ambiente)).setProgress(5);

        takePicture(dialog, 30);
        saveAndWait(dialog);

        assertEquals(5, shown().get(0).getAmbiente());
        assertEquals("5.0", ((TextView) item(0).findViewById(R.id.gesamt)).getText().toString());
        ImageView image = (ImageView) item(0).findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
    }

    @Test
    public void deletingRemovesRestaurant() throws Exception {
        post("Curry House", null, "", 2, 0, 0, 0, 0, 0);
        start();
        Dialog dialog = openDialog(0);
        RecyclerView.Adapter<?> before = recycler.getAdapter();
        dialog.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> recycler.getAdapter() != before);
        assertEquals(0, shown().size());
    }

    @Test
    public void sortedByDistanceFromLastKnownLocation() throws Exception {
        WebserviceAdapter.putUser(new User(null, null, userID, 2, 1, 1, 1, 1, 1, 1), token);
        post("Fern", "(52.52000, 13.40500)", "", 5, 0, 0, 0, 0, 0);
        post("Ohne Ort", null, "", 5, 0, 0, 0, 0, 0);
        post("Nah", "(48.13710, 11.57538)", "", 1, 0, 0, 0, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(11.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        start();
        assertEquals("Nah", shown().get(0).getName());
        assertEquals("Fern", shown().get(1).getName());
        assertEquals("Ohne Ort", shown().get(2).getName());
    }

    @Test
    public void commentOpensInCommentDialog() throws Exception {
        post("Curry House", null, "sehr scharf", 2, 0, 0, 0, 0, 0);
        start();
        item(0).findViewById(R.id.btn_Comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog);
        assertEquals("sehr scharf", ((TextView) dialog.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void gpsButtonSendsGeoIntent() throws Exception {
        post("Curry House", "(48.13710, 11.57538)", "", 2, 0, 0, 0, 0, 0);
        start();
        item(0).findViewById(R.id.btn_gps).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:0,0?q=(48.13710, 11.57538)", intent.getData().toString());
    }

    @Test
    public void pickedPlaceIsSavedAsLocation() throws Exception {
        post("Curry House", null, "", 2, 0, 0, 0, 0, 0);
        start();
        AddRestaurantDialog dialog = openDialog(0);
        dialog.findViewById(R.id.btn_gps).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Rund")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 48.1).putExtra(PlacePicker.EXTRA_LONGITUDE, 11.5));
        assertEquals("(48.10000, 11.50000)", dialog.findViewById(R.id.text_gps).getContentDescription());
        Intent place = new Intent().putExtra(PlacePicker.EXTRA_NAME, "Marienplatz")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 48.1371079).putExtra(PlacePicker.EXTRA_LONGITUDE, 11.5753822);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, place);
        saveAndWait(dialog);

        assertEquals("(48.13710, 11.57538)", shown().get(0).getLocation());
        assertEquals("Marienplatz", shown().get(0).getLocationName());
    }

    private void waitForToast(int message) {
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void failuresAreToldToUser() throws Exception {
        post("Curry House", null, "", 2, 0, 0, 0, 0, 0);
        start();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitForToast(R.string.toast_restaurant_not_created);

        Dialog dialog = openDialog(0);
        TestSupport.prefs(activity).edit().putString("token", "abgelaufen").commit();
        dialog.findViewById(R.id.btn_delete).performClick();
        waitForToast(R.string.toast_restaurant_not_deleted);

        activity.refreshRecycler();
        waitForToast(R.string.toast_list_not_loaded);
        assertEquals(1, shown().size());

        dialog = openDialog(0);
        takePicture(dialog, 30);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.toast_restaurant_not_edited))
                && ShadowToast.showedToast(activity.getString(R.string.toast_image_not_uploaded)));
    }
}
