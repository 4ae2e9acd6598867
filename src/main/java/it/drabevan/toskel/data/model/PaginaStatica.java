/*
 * Full static page. It copies id, name and pubbPK from its lite record and adds body text, images,
 * and two lists of linked itineraries and points of interest. Both lists start empty and are
 * filled by callers through the returned references. hasMapItems is true as soon as one itinerary
 * has a GPX file or one point has coordinates.
 */
package it.drabevan.toskel.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaginaStatica extends PaginaStaticaLite implements Serializable {
	private static final long serialVersionUID = -7581370195939771040L;

	private String testo;
	private String[] imgs;
	
	private List<ItinerarioLite> itinerari;
	private List<PuntoInteresseLite> pois;
	
	public PaginaStatica(PaginaStaticaLite pag, String testo, String[] immagini) {
		super(pag.id, pag.nome, pag.pubbPK);
		this.testo= testo;
		imgs= immagini;
		itinerari= new ArrayList<>();
		pois= new ArrayList<>();
	}
	
	public String getTesto() {
		return testo;
	}
	
	public String[] getImmagini() {
		return imgs;
	}
	
	public List<ItinerarioLite> getItinerari() {
		return itinerari;
	}
	
	public List<PuntoInteresseLite> getPOIs() {
		return pois;
	}
	
	public boolean hasMapItems() {
		for (ItinerarioLite iti : itinerari) {
			if (iti.hasGeoFile())   {
				return true;
			}
		}
		for (PuntoInteresseLite poi : pois) {
			if (poi.hasGeo()) {
				return true;
			}
		}
		return false;
	}
	
}
