/*
 * Binds a list of Restaurant entities to rating cards in a RecyclerView and turns taps on those
 * cards into actions on the owning RestaurantsActivity. onCreateViewHolder inflates the card
 * layout, and the inner view holder looks up its child views once. onBindViewHolder then fills
 * those views for whichever position is on screen, and the holder's click handler reads the same
 * list by adapter position. Both classes share the list and the activity, so the list must stay in
 * step with what getItemCount last reported.
 */
package adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tterpell.restaurantdroid.R;
import com.tterpell.restaurantdroid.RestaurantsActivity;

import dialogs.CommentDialog;

import entities.Restaurant;

import helper.ConstantHelper;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RestaurantViewHolder> {

    /**
     * The backing list is kept by reference, not copied, and getRestaurants hands out that same
     * list, so changes made through it show up on the next bind.
     */
    private ArrayList<Restaurant> restaurants;
    private RestaurantsActivity restaurantsActivity;

    public RecyclerViewAdapter(ArrayList<Restaurant> restaurants, RestaurantsActivity restaurantsActivity) {
        this.restaurants = restaurants;
        this.restaurantsActivity = restaurantsActivity;
    }

    public ArrayList<Restaurant> getRestaurants() {
        return restaurants;
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, int position) {

        // Holders are recycled, so every view that can differ between restaurants is set again
        // here, including visibility, to keep the previous row's state from showing through.
        final Restaurant r = restaurants.get(position);
        holder.name.setText(r.getName());
        // A rating of 0 is shown as "X" and any other value as its number, e.g. 3 becomes "3";
        // gesamt below is always printed as is, even when it is 0.
        holder.ambiente.setText(r.getAmbiente()==0? "X" : ""+r.getAmbiente());
        holder.wc.setText(r.getWc()==0? "X" : ""+r.getWc());
        holder.karte.setText(r.getKarte()==0? "X" : ""+r.getKarte());
        holder.essen.setText(r.getEssen()==0? "X" : ""+r.getEssen());
        holder.preisLeistung.setText(r.getPreisLeistung()==0? "X" : ""+r.getPreisLeistung());
        holder.gesamt.setText(String.valueOf(r.getGesamt()));
        holder.service.setText(r.getService()==0? "X" : ""+r.getService());
        // The restaurant ID is stored as the content description of four views: image, card, name
        // and gesamt.
        holder.image.setContentDescription(String.valueOf(r.getID()));
        holder.cardView.setContentDescription(String.valueOf(r.getID()));
        holder.name.setContentDescription(String.valueOf(r.getID()));
        holder.gesamt.setContentDescription(String.valueOf(r.getID()));

        // The GPS button only appears when a location string exists. Its text shows locationName
        // when present, otherwise the raw location, while the content description always keeps the
        // raw location, which onClick uses for the map query.
        if (r.getLocation()==null) {
            holder.btnGps.setVisibility(View.GONE);
        } else {
            holder.btnGps.setVisibility(View.VISIBLE);
            holder.txtGps.setText(r.getLocationName() != null ? r.getLocationName() : r.getLocation());
            holder.txtGps.setContentDescription(r.getLocation());
        }

        // Null and empty comments both hide the comment button; any other comment is shown wrapped
        // in double quotes.
        if (r.getKommentar() == null || r.getKommentar().length() == 0) {
            holder.btnComment.setVisibility(View.GONE);
        } else {
            holder.btnComment.setVisibility(View.VISIBLE);
            holder.comment.setText("\""+r.getKommentar()+"\"");
        }

        // The default drawable and the hidden progress overlay are reset before the thumbnail
        // check, so a recycled card does not keep another restaurant's picture or a stale spinner.
        holder.image.setImageResource(R.drawable.restaurant);
        holder.progressLayout.setVisibility(View.GONE);

        // For restaurants flagged with a thumbnail, the overlay stays visible until Picasso
        // reports success or error. The image is fetched from the webservice base URL plus
        // "thumbnails/" and the ID.
        if(r.isThumbnail()) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            // Insert image with Picasso
            Picasso.with(restaurantsActivity)
                    .load(ConstantHelper.URL_TO_WEBSERVICE + "thumbnails/" + r.getID())
                    .placeholder(R.drawable.restaurant)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressLayout.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            holder.progressLayout.setVisibility(View.GONE);
                        }
                    });

        } else {
            // Restaurants without a thumbnail keep the default drawable, and only a warning is
            // logged.
            Log.w("restaurantdroidImages", "Restaurant " + r.getID() + " has no image");
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
        return new RestaurantViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView image;
        private TextView name;
        private TextView ambiente;
        private TextView wc;
        private TextView karte;
        private TextView essen;
        private TextView preisLeistung;
        private TextView gesamt;
        private TextView service;
        private RelativeLayout progressLayout;
        private View btnGps;
        private View btnComment;
        private TextView txtGps;
        private RelativeLayout cardView;
        private TextView comment;

        /**
         * Each child view is looked up once here. The GPS button, the comment button and the card
         * all route to this holder's onClick, which tells them apart by view ID.
         */
        RestaurantViewHolder(View v) {
            super(v);

            this.image = (ImageView) v.findViewById(R.id.image);
            this.name = (TextView) v.findViewById(R.id.name);
            this.ambiente = (TextView) v.findViewById(R.id.ambiente);
            this.wc = (TextView) v.findViewById(R.id.wc);
            this.karte = (TextView) v.findViewById(R.id.karte);
            this.essen = (TextView) v.findViewById(R.id.essen);
            this.preisLeistung = (TextView) v.findViewById(R.id.preisLeistung);
            this.gesamt = (TextView) v.findViewById(R.id.gesamt);
            this.service = (TextView) v.findViewById(R.id.service);
            this.progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
            this.btnGps = v.findViewById(R.id.btn_gps);
            this.btnComment = v.findViewById(R.id.btn_Comment);
            this.txtGps = (TextView) v.findViewById(R.id.text_gps);
            this.cardView = (RelativeLayout) v.findViewById(R.id.cardView);
            this.comment = (TextView) v.findViewById(R.id.comment);

            this.btnGps.setOnClickListener(this);
            this.btnComment.setOnClickListener(this);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The geo URI uses 0,0 as coordinates and the stored location as the search query,
            // e.g. a location "Main St 5" gives geo:0,0?q=Main St 5. If starting the activity
            // throws, for example because no app handles the intent, a toast with the gmapsMissing
            // text is shown instead.
            if (view.getId() == R.id.btn_gps) {
                try {
                    String uri = "geo:0,0?q=" + txtGps.getContentDescription();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    restaurantsActivity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(restaurantsActivity,restaurantsActivity.getResources().getText(R.string.gmapsMissing), Toast.LENGTH_SHORT).show();
                }
            } else if (view.getId() == R.id.cardView) {
                // getAdapterPosition maps this holder to its current list entry at click time, not
                // to the position it was bound with.
                restaurantsActivity.restaurantDialog(restaurants.get(getAdapterPosition()));
            } else if (view.getId() == R.id.btn_Comment) {
                // The comment is checked again at click time: a null or empty comment gives a
                // toast, any other comment opens a CommentDialog for this restaurant.
                Restaurant currentRestaurant = restaurants.get(getAdapterPosition());
                if (currentRestaurant.getKommentar() == null || currentRestaurant.getKommentar().length() == 0) {
                    Toast.makeText(restaurantsActivity, restaurantsActivity.getString(R.string.toast_comment_not_found), Toast.LENGTH_SHORT).show();
                } else {
                    new CommentDialog(restaurantsActivity,currentRestaurant).show();
                }
            }
        }
    }

}
