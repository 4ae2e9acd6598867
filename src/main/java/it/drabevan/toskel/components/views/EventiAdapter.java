/*
 * Binds event objects into list rows. A row layout is inflated only when no recycled view is
 * offered, and at that moment it gets a dark fade overlay and a call to the subclass font hook.
 * Every call then refills the texts and starts an image load for the row.
 */
package it.drabevan.toskel.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.CalendarHelpers;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.EventiListOverlayDrawable;
import it.drabevan.toskel.data.model.Evento;

public abstract class EventiAdapter extends ArrayAdapter<Evento> {
	
	private ImageLoader imgLoader;
	private int layoutRes;
	
	public EventiAdapter(Context context, int resource) {
		super(context, resource);
		imgLoader = ImageLoader.getInstance();
		layoutRes = resource;
	}
	
	@SuppressLint("DefaultLocale") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
			// The overlay and setView run once per inflated view, not once per bind, so setView
			// must not depend on the row's position or data.
			convertView.findViewById(R.id.imgOverlay).setBackgroundDrawable(new EventiListOverlayDrawable());
			
			//Cambio font (se necessario)
			setView(convertView);
		}
		
		//Gestione separatore lista
		convertView.findViewById(R.id.topSeparator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		
		Evento ev = getItem(position);
		
		((TextView) convertView.findViewById(R.id.txtCategoria)).setText(ev.getCategoria() + " ");
		((TextView) convertView.findViewById(R.id.txtTitolo)).setText(ev.getTitle().toUpperCase());
		((TextView) convertView.findViewById(R.id.txtData)).setText(
				CalendarHelpers.formatTime(ev.getDateStartCal()) + " / " + CalendarHelpers.formatDate(ev.getDateStartCal()));
		// Place text is written only when non-empty, but visibility is set on every bind, so a
		// recycled row cannot show the previous event's place. getLuogo must not return null, or
		// isEmpty throws.
		if (!ev.getLuogo().isEmpty())
			((TextView) convertView.findViewById(R.id.txtLuogo)).setText(ev.getLuogo());
		convertView.findViewById(R.id.txtLuogo).setVisibility(
				ev.getLuogo().isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.txtIndirizzo)).setText(ev.getCitta() + " (" + ev.getProvincia() + ")");
		
		// Recycled rows reuse the same ImageView, and on each bind the loader is given the current
		// event's URL for it.
		imgLoader.displayImage(ev.getBigImageUrl(), (ImageView) convertView.findViewById(R.id.imgMain));
		return convertView;		
	}
	
	/**
	 * Puo` servire per fare override del font di default
	 * @param convertView
	 */
	protected abstract void setView(View convertView);

}
