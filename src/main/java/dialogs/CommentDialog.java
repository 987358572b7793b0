/*
 * Shows a restaurant's comment in a read-only dialog that closes through its OK button or by
 * cancelling.
 */
package dialogs;

import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tterpell.restaurantdroid.R;
import com.tterpell.restaurantdroid.RestaurantsActivity;

import entities.Restaurant;

public class CommentDialog extends Dialog {
	public CommentDialog(RestaurantsActivity restaurantsActivity, Restaurant restaurant) {
		super(restaurantsActivity);

		setContentView(R.layout.comment_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		TextView comment = (TextView) findViewById(R.id.comment);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		// Lets a long comment scroll inside the TextView instead of being cut off.
		comment.setMovementMethod(new ScrollingMovementMethod());
		comment.setText(restaurant.getKommentar());
		// OK only dismisses the dialog and changes nothing.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentDialog.this.dismiss();

			}
		});
		setCancelable(true);

	}

}
