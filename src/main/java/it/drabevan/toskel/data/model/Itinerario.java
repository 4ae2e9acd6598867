/*
 * Full itinerary: it extends the lite record with body text, images and attached points of
 * interest. It copies the parent's id, name, pubbPK, GPX path and any GPX data already loaded, so
 * a parsed file is not read again. hasMapItems is true when there is a GPX file or any attached
 * point has coordinates.
 */
package it.drabevan.toskel.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Itinerario extends ItinerarioLite implements Serializable {
	private static final long serialVersionUID = -9173752814112802210L;
	
	private String testo;
	private String[] imgs;
	
	private List<PuntoInteresseLite> pois;
	
	public Itinerario(ItinerarioLite iti, String testo, String[] immagini) {
		super(iti.id,iti.nome,iti.pubbPK,iti.geofile);
		gpxTrackPoints= iti.gpxTrackPoints;
		gpxWaypoints= iti.gpxWaypoints;
		
		this.testo= testo;
		imgs= immagini;
		pois= new ArrayList<PuntoInteresseLite>();
	}
	
	public void setPOIs(List<PuntoInteresseLite> pois) {
		this.pois= pois;
	}
	
	public String getTesto() {
		return testo;
	}
	
	public String[] getImmagini() {
		return imgs;
	}
	
	public List<PuntoInteresseLite> getPOIs() {
		return pois;
	}
	
	public boolean hasMapItems() {
		if (hasGeoFile()) {
				return true;
		}
		else { 
			for (PuntoInteresseLite poi : pois) {
				if (poi.hasGeo()) {
					return true;
				}
			}
		}
		return false;
	}
	
}
