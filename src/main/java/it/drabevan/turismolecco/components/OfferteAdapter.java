/*
 * Builds the list rows for offers. A row is inflated, and passed once to the subclass's setView,
 * only when no recycled view is supplied. Title, date range, merchant name and image are then
 * filled on every call, so recycled rows keep whatever setView applied to them at creation.
 */
package it.drabevan.turismolecco.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.CalendarHelpers;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.model.Offerta;

/**
 * List adapter for offers; subclasses supply font customisation through setView.
 */
public abstract class OfferteAdapter extends ArrayAdapter<Offerta> {

	private int layoutRes;

	public OfferteAdapter(Context context, int resource) {
		super(context, resource);
		layoutRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent ignores the layout's root parameters. The subclass
			// styles each new row here, and rows are not styled again when reused.
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
			setView(convertView);
		}
		// Visibility is set on every call, so a recycled first row that had its separator hidden
		// shows it again at a later position.
		convertView.findViewById(R.id.topSeparator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		Offerta of = getItem(position);
		((TextView) convertView.findViewById(R.id.txtTitolo)).setText(of.getTitolo().toUpperCase());
		((TextView) convertView.findViewById(R.id.txtData)).setText(
				CalendarHelpers.formatDate(of.getDateStartCal()) + " - " + CalendarHelpers.formatDate(of.getDateEndCal()));
		((TextView) convertView.findViewById(R.id.txtLuogo)).setText(of.getEsercente().getNome());
		// The shared image loader loads the offer's image into this row's view; a recycled row is
		// rebound to the new offer's image.
		ImageLoader.getInstance().displayImage(of.getImmagine(), (ImageView) convertView.findViewById(R.id.imgMain));
		return convertView;
	}

	/**
	 * Puo` servire per fare override del font di default
	 */
	protected abstract void setView(View convertView);
}
