/*
 * Summary of a publication for listings. It holds id, name, text, cover, package URL, bounding
 * boxes and last update date. A category, itinerary and point counts, and author metadata are set
 * afterwards. The constructor taking a Pubblicazione copies only its id and name and parses its
 * area. The others take the fields directly, and the GeoJSON variant parses the area into boxes
 * first.
 */
package it.drabevan.toskel.data.model;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midahelpers.CalendarHelpers;
import it.drabevan.libs.midamapbox.GeoJSONParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PubblicazioneLite implements Serializable {
	protected static final long serialVersionUID = -2565880596276242070L;

	protected String id;
	protected String nome;
	protected String testo;

	protected String autore;
	protected CategoriaPubblicazione categoria;
	private Date lastUpdate;
	protected String peso;
	protected String copertina;
	protected String logoAutore;

	protected String packageUrl;

	protected List<BoundingBox> bboxes;

	protected int itiCount;
	protected int poiCount;

	/**
	 * testo, copertina, packageUrl and lastUpdate stay null here. lastUpdate has no setter, so
	 * getAggiornatoIl then formats null.
	 */
	public PubblicazioneLite(Pubblicazione pub) {
		this.id = pub.id;
		this.nome = pub.nome;
		this.bboxes = pub.getBBoxes();
	}

	public PubblicazioneLite(String id, String nome, String testo,
			String copertina, String packageUrl, String geoJArea, Date updateAt) {
		// Only a null area becomes an empty list. An empty string still goes to
		// GeoJSONParser.getBBoxes.
		this(id, nome, testo, copertina, packageUrl,
				geoJArea != null ? GeoJSONParser.getBBoxes(geoJArea)
						: new ArrayList<BoundingBox>(), updateAt);
	}

	public PubblicazioneLite(String id, String nome, String testo,
			String copertina, String packageUrl,
			List<BoundingBox> bboxes, Date updateAt) {
		this.id = id;
		this.nome = nome;
		this.testo = testo;
		this.copertina = copertina;
		this.packageUrl = packageUrl;
		this.bboxes = bboxes;
		this.lastUpdate= updateAt;
	}

	public void setCategoria(CategoriaPubblicazione cat) {
		categoria = cat;
	}

	public void setMetaCounts(int itiCount, int poiCount) {
		this.itiCount = itiCount;
		this.poiCount = poiCount;
	}

	public void setMetadata(String autore, String logoAutore, String peso) {
		this.autore = autore;
		this.logoAutore = logoAutore;
		this.peso = peso;
	}
	
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public String getNome() {
		return nome;
	}

	public String getTesto() {
		return testo;
	}

	public String getCopertina() {
		return copertina;
	}

	public String getAutoreLogo() {
		return logoAutore;
	}

	public String getAutore() {
		return autore;
	}
	
	public CategoriaPubblicazione getCategoria() {
		return categoria;
	}

	public String getAggiornatoIl() {
		// Formatted from lastUpdate on every call. No string is stored.
		return CalendarHelpers.formatCompactDate(lastUpdate);
	}

	public String getPeso() {
		return peso;
	}

	public List<BoundingBox> getBBoxes() {
		return bboxes;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public int getItinerariCount() {
		return itiCount;
	}

	public int getPOICount() {
		return poiCount;
	}

	public String getId() {
		return id;
	}

}
