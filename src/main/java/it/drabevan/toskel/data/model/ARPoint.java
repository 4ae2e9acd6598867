/*
 * Augmented-reality point that draws its marker on a canvas at its projected screen position and
 * answers touch hit tests against where it was last drawn. The constructor shortens long names.
 * When the point is selected or within ARConfig.VIEW_DETAILS_THRESH metres, drawOnCanvas draws a
 * labelled detail drawable instead of the plain one. setDistance drops that drawable so its label
 * is rebuilt. isHit relies on drawOnCanvas having run first.
 */
package it.drabevan.toskel.data.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.renralin.android.point.impl.SimplePoint;
import com.renralin.android.point.renderer.PointRenderer;

import it.drabevan.toskel.components.views.ARMixDrawable;
import it.drabevan.toskel.data.ARConfig;

public class ARPoint extends SimplePoint {

	private static final int STR_LIMITER = 15;

	// marker
	private Drawable myMarker = null;
	private Drawable myDetailMarker = null;
	private Drawable actualMarker;
	private Rect drwBounds;
	private int mSize;
	private int mClr;

	// external object which is related to this point
	private Object relatedObject;

	public ARPoint(String name, Drawable drw, int symbWidth, int colore,
			Location loc, PointRenderer renderer) {
		// The id is a random non-negative int, so two points can share an id by chance.
		super((int) (Math.random() * Integer.MAX_VALUE), loc, renderer,
				name);
		
		//togli tutto dopo una certa lunghezza!
		if (getName().length()>STR_LIMITER){
			// A name over 15 characters is cut at the first space at or after index 15, plus "
			// ...". For example, "Chiesa di San Michele Arcangelo" finds its space at 21 and
			// becomes "Chiesa di San Michele ...". A long name with no such space stays whole.
			int spaz = getName().indexOf(" ", STR_LIMITER);
			if (spaz!=-1 && spaz<getName().length())
				setName(getName().substring(0, spaz)+" ...");
		}

		myMarker = drw;
		mSize = symbWidth;

		relatedObject = null;

		mClr = colore;
		drwBounds = new Rect();
	}

	public void setRelatedObject(Object object) {
		this.relatedObject = object;
	}

	public Object getRelatedObject() {
		return relatedObject;
	}

	/**
	 * The detail drawable is built once and reused until setDistance clears it.
	 */
	public void drawOnCanvas(Canvas c) {

		// The marker is mSize wide and tall, with its bottom centre on the point. For example,
		// mSize 40 at (100,200) gives (80,160,120,200).
		drwBounds.set(-mSize / 2, -mSize, mSize / 2, 0);

		drwBounds.offset((int) getX(), (int) getY());

		// l'utente sta interagendo con questo point
		if (isSelected()) {
			// nel caso verra settato il miomarker
			if (myDetailMarker == null)
				myDetailMarker = new ARMixDrawable(getName()
						+ "\n( "+(int)getDistance()+" m. )", mClr, myMarker, false);
			actualMarker = myDetailMarker;
		} else
			actualMarker = myMarker;

		actualMarker.setBounds(drwBounds);
		actualMarker.draw(c);

		// isHit tests against this fresh copy of the plain marker's bounds. Before the first draw
		// it is an empty Rect, so nothing hits.
		drwBounds = myMarker.copyBounds();
	}

	@Override
	public void setDistance(double dist) {
		super.setDistance(dist);
		myDetailMarker = null;
	}

	@Override
	public boolean isHit(float x, float y) {
		return drwBounds.contains((int) x, (int) y);
	}

	@Override
	public boolean isSelected() {
		return super.isSelected() || isInDetailView();
	}

	private boolean isInDetailView() {
		return (getDistance() <= ARConfig.VIEW_DETAILS_THRESH);
	}

}
