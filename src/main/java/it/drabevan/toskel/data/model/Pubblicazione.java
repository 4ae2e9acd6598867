/*
 * Full publication with text, images, an optional GeoJSON area and lists of lite itineraries,
 * points of interest and static pages. The constructor starts all three lists empty, and the
 * setters replace them whole. setMetadata fills autore, aggiornatoil, peso, the cover path and the
 * author logo. hasMapItems checks itineraries for a GPX file, then points for coordinates.
 * MetaMappa is a separate immutable holder for a map id, access token and zoom range.
 */
package it.drabevan.toskel.data.model;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midamapbox.GeoJSONParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class Pubblicazione implements Serializable {	
	private static final long serialVersionUID = 187051338893676288L;
	
	protected String id;
	protected String nome;
	protected String testo;
	protected String[] imgs;
	
	protected String autore;
	protected String aggiornatoil;
	protected String peso;
	protected String copertina;
	protected String logoAutore;
	
	protected String geoArea;
	
	protected List<ItinerarioLite> itinerari;
	protected List<PuntoInteresseLite> pois;
	protected List<PaginaStaticaLite> pagStatiche;
	
	public Pubblicazione(String id, String nome, String testo, String[] immagini, String geoArea) {
		this.id= id;
		this.nome= nome;
		this.testo= testo;
		imgs= immagini;
		this.geoArea= geoArea;
		// The lists start empty rather than null, so hasMapItems and the getters work before any
		// setter runs.
		itinerari= new ArrayList<>();
		pois= new ArrayList<>();
		pagStatiche= new ArrayList<>();
	}
	
	public void setMetadata(String autore, String aggiornatoil, String peso, String copertina, String logoAutore) {
		this.autore= autore;
		this.aggiornatoil= aggiornatoil;
		this.peso= peso;
		this.copertina= copertina;
		this.logoAutore= logoAutore;
	}
	
	public void setItinerari(List<ItinerarioLite> itinerari) {
		this.itinerari= itinerari;
	}
	
	public void setPagine(List<PaginaStaticaLite> pagine) {
		this.pagStatiche= pagine;
	}
	
	public void setPOIs(List<PuntoInteresseLite> pois) {
		this.pois= pois;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String getTesto() {
		return testo;
	}
	
	public String[] getImmagini(int coverPlaceholderR) {
		String[] imgs2 = getImmagini();
		if (copertina.isEmpty())
			imgs2 = ArrayUtils.addAll(imgs2, new String[] {"drawable://" + coverPlaceholderR});
		else
			imgs2 = ArrayUtils.addAll(imgs2, new String[] {"file://" + copertina});

		return imgs2;
	}
	
	public String[] getImmagini() {
		return imgs;
	}
	
	public List<BoundingBox> getBBoxes() {
		// A null or empty area gives a new empty list. Otherwise the GeoJSON is parsed again on
		// every call.
		return geoArea != null && !geoArea.isEmpty() ? GeoJSONParser.getBBoxes(geoArea) : new ArrayList<BoundingBox>();
	}
	
	public String getAutore() {
		return autore;
	}
	
	public String getAutoreLogo() {
		return logoAutore;
	}
	
	public String getCopertina() {
		return copertina;
	}
	
	public String getAggiornatoIl() {
		return aggiornatoil;
	}
	
	public String getPeso() {
		return peso;
	}
	
	public List<ItinerarioLite> getItinerari() {
		return itinerari;
	}
	
	public List<PaginaStaticaLite> getPagine() {
		return pagStatiche;
	}
	
	public List<PuntoInteresseLite> getPOIs() {
		return pois;
	}
	
	public boolean hasMapItems() {
		for (ItinerarioLite iti : itinerari) {
			if (iti.hasGeoFile()) {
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
	
	public String getId() {
		return id;
	}
	
	public static class MetaMappa {
		public final String idMappa;
		public final String access_token;
		public final int minZoom;
		public final int maxZoom;
		
		public MetaMappa(String idMappa, String access_token, int minZoom, int maxZoom) {
			this.idMappa= idMappa;
			this.access_token= access_token;
			this.minZoom= minZoom;
			this.maxZoom= maxZoom;
		}
	}
	
}
