/*
 * Builds the form dialog that creates a restaurant rating or edits an existing one, depending on
 * whether the restaurant passed in is null. The constructor fills the widgets and wires the
 * buttons, which pack the values into a new Restaurant and hand it to background tasks that post,
 * update or delete it. The place picker and image chooser start activities on the hosting
 * activity, whose results come back through setLocation and setImage. Those methods update txtGps,
 * btnDelGps, imgGps, image and imageChanged, which the save handler reads later.
 * SeekBarChangeListener mirrors each rating bar into its number label.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.squareup.picasso.Picasso;
import com.tterpell.restaurantdroid.R;
import com.tterpell.restaurantdroid.RestaurantsActivity;

import entities.Restaurant;

import helper.BitmapCodecHelper;
import helper.ConstantHelper;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import tasks.DeleteRestaurantTask;
import tasks.PostImageTask;
import tasks.PostRestaurantTask;
import tasks.PutRestaurantTask;

@SuppressWarnings("deprecation")
public class AddRestaurantDialog extends Dialog {

	/**
	 * Shown only while a location is set; it is hidden with INVISIBLE, not GONE, so the layout
	 * keeps its slot.
	 */
	private View btnDelGps;
	/**
	 * Set only by setImage; at save time it decides whether the shown bitmap is uploaded, and its
	 * negation is passed to PutRestaurantTask.
	 */
	private boolean imageChanged = false;
	private ImageView image;
	/**
	 * Hosting activity; picker results return to it, and it is passed to every background task.
	 */
	private RestaurantsActivity restaurantsActivity;
	private ImageView imgGps;
	/**
	 * Holds two values: the text is the place name shown to the user, and the content description
	 * is the location string that save stores.
	 */
	private TextView txtGps;

	/**
	 * Die Dialog zum Erstellen oder bearbeiten eines Restaurants
	 */
	public AddRestaurantDialog(final RestaurantsActivity restaurantsActivity, final Restaurant restaurant) {
		super(restaurantsActivity);
		this.restaurantsActivity = restaurantsActivity;
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_restaurand_dialog);
		setCancelable(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		image = (ImageView) findViewById(R.id.image);

		txtGps = (TextView) findViewById(R.id.text_gps);
		View btnGps = findViewById(R.id.btn_gps);

		final EditText kommentar = (EditText) findViewById(R.id.kommentar);
		final EditText name = (EditText) findViewById(R.id.name);
		final SeekBar ambiente = (SeekBar) findViewById(R.id.ambiente);
		final SeekBar wc = (SeekBar) findViewById(R.id.wc);
		final SeekBar karte = (SeekBar) findViewById(R.id.karte);
		final SeekBar essen = (SeekBar) findViewById(R.id.essen);
		final SeekBar preisLeistung = (SeekBar) findViewById(R.id.preisLeistung);
		final SeekBar service = (SeekBar) findViewById(R.id.service);
		TextView ambienteSchnitt = (TextView) findViewById(R.id.ambienteSchnitt);
		TextView essenSchnitt = (TextView) findViewById(R.id.essenSchnitt);
		TextView wcSchnitt = (TextView) findViewById(R.id.wcSchnitt);
		TextView karteSchnitt = (TextView) findViewById(R.id.karteSchnitt);
		TextView serviceSchnitt = (TextView) findViewById(R.id.serviceSchnitt);
		TextView preisLeistungSchnitt = (TextView) findViewById(R.id.preisLeistungSchnitt);
		View btnCancel = findViewById(R.id.btn_cancel);
		View btnDel = findViewById(R.id.btn_delete);
		View btnSave = findViewById(R.id.btn_ok);
		btnDelGps = findViewById(R.id.btn_del_gps);
		imgGps = (ImageView) findViewById(R.id.img_gps);

		// Links each rating bar to its number label, so one shared listener can find the label to
		// update.
		HashMap<SeekBar, TextView> map = new HashMap<SeekBar, TextView>();
		map.put(ambiente, (TextView) findViewById(R.id.ambienteNumber));
		map.put(wc, (TextView) findViewById(R.id.wcNumber));
		map.put(karte, (TextView) findViewById(R.id.karteNumber));
		map.put(essen, (TextView) findViewById(R.id.essenNumber));
		map.put(preisLeistung, (TextView) findViewById(R.id.preisLeistungNumber));
		map.put(service, (TextView) findViewById(R.id.serviceNumber));

		SeekBarChangeListener listener = new SeekBarChangeListener(map);
		ambiente.setOnSeekBarChangeListener(listener);
		wc.setOnSeekBarChangeListener(listener);
		karte.setOnSeekBarChangeListener(listener);
		essen.setOnSeekBarChangeListener(listener);
		preisLeistung.setOnSeekBarChangeListener(listener);
		service.setOnSeekBarChangeListener(listener);

		// Each bar starts with a "0" description; the listener rewrites it with the current
		// progress whenever the value changes.
		ambiente.setContentDescription("0");
		wc.setContentDescription("0");
		karte.setContentDescription("0");
		essen.setContentDescription("0");
		preisLeistung.setContentDescription("0");
		service.setContentDescription("0");

		if (restaurant != null) {
			// Wenn ein Restaurant angegeben wurde,
			// d.h. wenn wir ein vorhandenes Restaurant bearbeiten wollen,
			// dann die UI-Felder mit den Werten des Restaurants fuellen
			// dann das Bild des Restaurants herunterladen
			// und das alles auch auf dem UI anzeigen

			// Restaurant Felder setzen
			name.setText(restaurant.getName());
			// An average whose string form is "0.0" shows as "?", while any other value prints as
			// is, e.g. 3.5 shows "3.5".
			ambienteSchnitt.setText(String.valueOf(restaurant.getAmbienteSchnitt()).equals("0.0") ? "?" : "" + restaurant.getAmbienteSchnitt());
			essenSchnitt.setText(String.valueOf(restaurant.getEssenSchnitt()).equals("0.0") ? "?" : "" + restaurant.getEssenSchnitt());
			wcSchnitt.setText(String.valueOf(restaurant.getWcSchnitt()).equals("0.0") ? "?" : "" + restaurant.getWcSchnitt());
			karteSchnitt.setText(String.valueOf(restaurant.getKarteSchnitt()).equals("0.0") ? "?" : "" + restaurant.getKarteSchnitt());
			serviceSchnitt.setText(String.valueOf(restaurant.getServiceSchnitt()).equals("0.0") ? "?" : "" + restaurant.getServiceSchnitt());
			preisLeistungSchnitt.setText(String.valueOf(restaurant.getPreisLeistungSchnitt()).equals("0.0") ? "?" : "" + restaurant.getPreisLeistungSchnitt());

			// Each setProgress call that changes the value fires the shared listener, which
			// updates the number label and the description.
			ambiente.setProgress(restaurant.getAmbiente());
			wc.setProgress(restaurant.getWc());
			karte.setProgress(restaurant.getKarte());
			essen.setProgress(restaurant.getEssen());
			preisLeistung.setProgress(restaurant.getPreisLeistung());
			service.setProgress(restaurant.getService());

			kommentar.setText(restaurant.getKommentar());

			// Restaurant-Pic herunterladen
			Picasso
					.with(restaurantsActivity)
					.load(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + restaurant.getID())
					.placeholder(R.drawable.restaurant)
					.into(image);

			// Shows the place name when there is one, otherwise the raw location; the description
			// keeps the location so an unchanged save writes it back.
			txtGps.setText(restaurant.getLocationName() != null ? restaurant.getLocationName() : restaurant.getLocation());
			txtGps.setContentDescription(restaurant.getLocation());

			String location = restaurant.getLocation();
			// A non-empty location gets the edit icon and the clear button; null or empty gets the
			// add icon with the clear button hidden.
			if (location != null && location.length() > 0) {
				btnDelGps.setVisibility(View.VISIBLE);
				imgGps.setImageResource(R.drawable.ic_edit_location_black_24dp);
			} else {
				btnDelGps.setVisibility(View.INVISIBLE);
				imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
			}
		} else {
			// New restaurant: there is nothing to delete, so the delete button is removed from the
			// layout.
			btnDel.setVisibility(View.GONE);
			btnDelGps.setVisibility(View.INVISIBLE);
			imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
		}

		// ==== Und jetzt noch die verschiedenen Buttons mit ner tollen Funktionalitaet versehen! ====

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// UI wird geschlossen
				dismiss();
			}
		});

		// The button is GONE for a new restaurant, so this handler runs only while editing, when
		// restaurant is not null.
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				//delete the old image
				File dir = restaurantsActivity.getFilesDir();
				File file = new File(dir, "" + restaurant.getID());
				// Deletes the local image file named after the ID in the app's files directory;
				// the result is only logged, and a missing file just yields false.
				boolean deleted = file.delete();
				Log.w("ratedroidImages", "old image file deleted before deleting the restaurant itself: " + deleted);

				//and delete the restaurant itself
				DeleteRestaurantTask t = new DeleteRestaurantTask(restaurantsActivity.getApplicationContext(), restaurantsActivity, restaurant);
				// Runs after dismiss, so the dialog is already closed when the background deletion
				// starts.
				t.execute();
			}
		});

		btnDelGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing both values makes save store null for the location and, because the
				// text becomes empty, null for the location name too.
				if (txtGps != null) {
					txtGps.setText(null);
					txtGps.setContentDescription(null);
				}
				btnDelGps.setVisibility(View.INVISIBLE);
				imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Alle Felder in ein Restaurant-Objekt fassen
				Restaurant r = new Restaurant();

				// Speichern der Felder in ein Restaurant-Objekt
				r.setAmbiente(ambiente.getProgress());
				r.setWc(wc.getProgress());
				r.setKarte(karte.getProgress());
				r.setPreisLeistung(preisLeistung.getProgress());
				r.setEssen(essen.getProgress());
				r.setService(service.getProgress());
				r.setName(name.getText().toString());
				// The location comes from the content description, not from the visible text.
				r.setLocation(txtGps.getContentDescription() == null ? null :txtGps.getContentDescription().toString());
				r.setLocationName(txtGps.getText().toString().length() == 0 ? null :  txtGps.getText().toString());
				// A place name that contains a double quote is dropped and saved as null.
				if (r.getLocationName() != null && r.getLocationName().contains("\"")) r.setLocationName(null);
				r.setKommentar(kommentar.getText().toString());

				// UI schliessen
				dismiss();

				// Wenn das Restaurant-Objekt null ist, d.h. wir eins hinzufuegen wollen dann:
				if (restaurant == null) {
					// Wir erzeugen ein Task, welches dann im Hintergrund ein neues Restaurant hinzufuegt,
					// samt Bild falls eines gewaehlt wurde
					Bitmap bmp = null;
					// A bitmap is sent only after setImage has run; otherwise the task gets null.
					if (imageChanged) {
						// The drawable is a BitmapDrawable here because setImage filled the view
						// through setImageBitmap.
						bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
					}
					PostRestaurantTask t = new PostRestaurantTask(restaurantsActivity.getApplicationContext(), restaurantsActivity, r, bmp);
					t.execute();
				} else { // Vorhandenes Restaurant aktualisieren
					// Copies the existing ID so the update targets the same record.
					r.setID(restaurant.getID());
					// The last argument is true when no new image was picked, and false when the
					// image is uploaded separately below.
					PutRestaurantTask t = new PutRestaurantTask(restaurantsActivity.getApplicationContext(), restaurantsActivity, r, !imageChanged);
					t.execute();

					// Wenn auch das Bild geaendert wurde, muss es separat hochgeladen werden.
					if (imageChanged) {
						// Das alte Bild liegt noch im Picasso-Cache, deshalb invalidate()
						restaurantsActivity.showProgress(true);
						// The URL that PostImageTask uploads to and that the list and the load above
						// read from: any other leaves the stale thumbnail cached.
						Picasso.with(restaurantsActivity).invalidate(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + restaurant.getID());
						// Uploads the same compressed bitmap shown in the view, keyed by the
						// restaurant's ID.
						new PostImageTask(restaurantsActivity.getApplicationContext(), restaurantsActivity, ((BitmapDrawable) image.getDrawable()).getBitmap(), r.getID()).execute();

					}
				}
			}
		});

		btnGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

				try {
					// The result goes to the activity, not this dialog, tagged with
					// PLACE_PICKER_REQUEST. Failures are only printed, and the dialog stays open.
					restaurantsActivity.startActivityForResult(builder.build(restaurantsActivity), ConstantHelper.PLACE_PICKER_REQUEST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Tapping the picture opens the camera-or-storage chooser.
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openImageIntent();
			}
		});

		// Keeps the soft keyboard hidden when the dialog opens, even though it contains text
		// fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Lets the user choose camera (index 0) or storage (any other index). Results return to the
	 * activity with request code TAKE_PICTURE or CHOOSE_PICTURE.
	 */
	private void openImageIntent() {

		String[] listItems = new String[] { restaurantsActivity.getString(R.string.prompt_source_camera), restaurantsActivity.getString(R.string.prompt_source_storage) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(restaurantsActivity, android.R.layout.select_dialog_item, listItems);

		AlertDialog.Builder builder = new AlertDialog.Builder(restaurantsActivity);
		builder.setTitle(restaurantsActivity.getString(R.string.prompt_source));

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					//camera
					File file = new File(restaurantsActivity.getExternalFilesDir(null).getAbsolutePath() + "/tempImage.jpg");

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					intent.putExtra("return-data", true);

					restaurantsActivity.startActivityForResult(intent, ConstantHelper.TAKE_PICTURE);

				} else {
					Intent intent = new Intent();
					// Accepts any image MIME type through the generic content picker.
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					restaurantsActivity.startActivityForResult(intent, ConstantHelper.CHOOSE_PICTURE);
				}

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Receives the place picker's result: shows the place name and stores the coordinates as the
	 * content description, which save reads as the location.
	 */
	public void setLocation(Place place) {
		txtGps.setText(place.getName());
		// Cuts the digits rather than rounding them, e.g. 48.1371079 becomes "48.13710", and pads
		// shorter ones with zeros, e.g. 48.1 becomes "48.10000".
		String lat = BigDecimal.valueOf(place.getLatLng().latitude).setScale(5, RoundingMode.DOWN).toPlainString();
		String lon = BigDecimal.valueOf(place.getLatLng().longitude).setScale(5, RoundingMode.DOWN).toPlainString();

		// Produces a string such as "(48.13710, 11.57538)", with exactly five decimals on each
		// coordinate.
		txtGps.setContentDescription("(" + lat + ", " + lon + ")");
		btnDelGps.setVisibility(View.VISIBLE);
		imgGps.setImageResource(R.drawable.ic_edit_location_black_24dp);

	}

	/**
	 * Recompresses the bitmap as JPEG at quality 50 through BitmapCodecHelper before showing it,
	 * so save uploads this compressed version; it also flags imageChanged for the save handler.
	 */
	public void setImage(Bitmap bmp) {
		final Bitmap compressed_bmp = BitmapCodecHelper.codec(bmp, Bitmap.CompressFormat.JPEG, 50);
		image.setImageBitmap(compressed_bmp);
		imageChanged = true;
	}

	//Helper class for seekbars
	public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Shared with the constructor; a bar missing from it would make map.get return null.
		 */
		HashMap<SeekBar, TextView> map;

		public SeekBarChangeListener(HashMap<SeekBar, TextView> map) {
			this.map = map;
		}

		/**
		 * Stores the progress as the bar's description and shows "X" for 0, otherwise the number,
		 * e.g. progress 4 shows "4".
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekBar.setContentDescription(progress + "");
			TextView txt = map.get(seekBar);
			if (seekBar.getProgress() == 0) {
				txt.setText("X");
			} else {
				txt.setText(String.valueOf(seekBar.getProgress()));
			}

		}

		/**
		 * Only value changes matter; touch start and stop need no handling.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
