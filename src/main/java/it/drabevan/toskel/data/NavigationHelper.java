/*
 * Turns a static page, track or point of interest into a detail fragment with its arguments, then
 * pushes it onto the back stack. Subclasses supply the concrete fragments through the abstract
 * factory methods. dispatchFragment chooses among them by the object's runtime type, and
 * clickListener, openPOIDetail and linkListener all route through it.
 */
package it.drabevan.toskel.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PaginaStaticaLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.toskel.fragments.EventiDetailFragmentSkel;
import it.drabevan.toskel.fragments.ItiDetailFragmentSkel;
import it.drabevan.toskel.fragments.POIDetailFragmentSkel;
import it.drabevan.toskel.fragments.PubbDetailFragmentSkel;
import it.drabevan.toskel.fragments.PubbDetailLiteFragmentSkel;
import it.drabevan.toskel.fragments.StaticPageFragmentSkel;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class NavigationHelper {
	
	public abstract EventiDetailFragmentSkel getEventiDetailFrag();
	public abstract ItiDetailFragmentSkel getItinerariDetailFrag();
	public abstract POIDetailFragmentSkel getPOIDetailFrag();
	public abstract PubbDetailFragmentSkel getPubbDetailFrag();
	public abstract PubbDetailLiteFragmentSkel getPubbLiteDetailFrag();
	public abstract StaticPageFragmentSkel getStaticPageDetailFrag();
	public abstract MidaMapView instantiateMapView( Context ctx );
	
	/**
	 * Apre il dettaglio del POI.
	 * Passando un oggetto di tipo {@link PuntoInteresseLite}
	 * alla fine saranno lanciati soltanto i fragmenti POIDetailFrag
	 */
	public void openPOIDetail( FragmentManager frgMgr, PuntoInteresseLite poi, List<PuntoInteresseLite> pois ) {
		this.clickListener(frgMgr, poi, null, pois);
	}
	
	public void openPOIDetail( FragmentManager frgMgr, PuntoInteresseLite poi ) {
		this.clickListener(frgMgr, poi, null, null);
	}
	
	// Sostituisce il fragment corrente invece di aggiungerlo al back stack
	public void swapPOIDetail( FragmentManager frgMgr, boolean skipFirst, int idx, List<PuntoInteresseLite> pois ) {
		// Builds the same "pois", "skipFirst" and "poi" arguments as poiDetailFragment, so the POI
		// fragment reads them alike on either path. pois must be Serializable at runtime, or the
		// cast throws.
		Fragment frg = App.navigation.getPOIDetailFrag();
		Bundle b = new Bundle();
		b.putSerializable("pois", (Serializable) pois);
		b.putBoolean("skipFirst", skipFirst);
		b.putInt("poi", idx);
		frg.setArguments(b);
		FragmentHelpers.swapCurrentFragment(frgMgr, frg);
	}
	
	public void clickListener( FragmentManager frgMgr, Object obj, List<?> allTracks, List<?> pois ) {
		this.clickListener( frgMgr, obj, allTracks, pois, false );
	}
	
	/**
	 * An object of any other type gives a null fragment, and the screen stays as it is.
	 */
	public void clickListener( FragmentManager frgMgr, Object obj, List<?> allTracks, List<?> pois, boolean skipFirst ) {
		Fragment frg = dispatchFragment( obj, allTracks, pois, skipFirst );
		if( frg != null )
			FragmentHelpers.changeFragmentWithBack(frgMgr, frg);
	}
	
	/**
	 * Apre l'oggetto a cui punta il link
	 */
	public void linkListener( Context ctx, FragmentManager frgMgr, String pubbPK, String link, List<?> allTracks ) {
		// No POI list is passed, so a linked point of interest opens on its own.
		Object obj = PubbDBHelper.getObjectLite( ctx, pubbPK, link );
		this.clickListener(frgMgr, obj, allTracks, null);
	}
	
	public Fragment dispatchFragment( Object obj, List<?> allTracks, List<?> otherPois ) {
		return this.dispatchFragment(obj, allTracks, otherPois, false);
	}
	
	// Lancio del fragment inclusi i casi particolari
	private Fragment dispatchFragment( Object obj, List<?> allTracks, List<?> otherPois, boolean skipFirst ) {
		Fragment frg = null;
		if( obj instanceof PaginaStaticaLite )
			frg = this.pagDetailFragment( obj, allTracks );
		else if( obj instanceof ItinerarioLite )
			frg = this.itiDetailFragment( obj, allTracks );
		else if( obj instanceof PuntoInteresseLite ) {
			if( otherPois == null )
				frg = this.poiDetailFragment( obj );
			else
				frg = this.poiDetailFragment( otherPois, otherPois.indexOf(obj), skipFirst );
		}
		return frg;
	}
	
	private Fragment poiDetailFragment( Object object ) {
		// Wrapping the POI in a one-element list means the fragment always receives a list plus an
		// index.
		return this.poiDetailFragment( Collections.singletonList( object ), 0, false );
	}
	
	private Fragment poiDetailFragment( List<?> objects, int index, boolean skipFirst ) {
		Fragment frg = getPOIDetailFrag();
		Bundle b = new Bundle();
		b.putSerializable("pois", (Serializable) objects);
		b.putBoolean("skipFirst", skipFirst);
		b.putInt("poi", index);
		frg.setArguments(b);
		return frg;
	}
	/**
	 * all_tracks may be null, in which case the Bundle stores a null value. Track and static page
	 * fragments share the "extra_itis" key.
	 */
	private Fragment itiDetailFragment( Object object, List<?> all_tracks ) {
		Fragment frg = getItinerariDetailFrag();
		Bundle b = new Bundle();
		b.putSerializable("iti", (Serializable) object);
		b.putSerializable("extra_itis", (Serializable) all_tracks);
		frg.setArguments(b);
		return frg;
	}
	private Fragment pagDetailFragment( Object object, List<?> all_tracks ) {
		Fragment frg = getStaticPageDetailFrag();
		Bundle b = new Bundle();
		b.putSerializable("page", (Serializable) object);
		b.putSerializable("extra_itis", (Serializable) all_tracks);
		frg.setArguments(b);
		return frg;
	}

}
