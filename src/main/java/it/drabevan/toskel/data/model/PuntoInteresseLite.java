/*
 * Lightweight point of interest with id, name, pubbPK, an optional position, an image array and an
 * optional custom marker resource. The constructor discards a position with either coordinate
 * exactly zero, so hasGeo is false for it. setGeo stores any value unchecked.
 */
package it.drabevan.toskel.data.model;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

public class PuntoInteresseLite implements Serializable {
	private static final long serialVersionUID = -1007318866848755454L;

	protected String id;
	protected String nome;
	protected String pubbPK;
	
	protected LatLng gp;
	protected String[] imgs;
	
	protected int customMarker;
	
	public PuntoInteresseLite(String id, String nome, String pubbPK, LatLng gp, String[] imgs) {
		this.nome= nome;
		this.id= id;
		this.pubbPK= pubbPK;
		this.gp= gp;
		this.imgs= imgs;

		//poi con coordinate a zero: li considero senza geo
		if (this.gp!=null && (this.gp.getLatitude()==0.0 || this.gp.getLongitude()==0.0)) 
			this.gp= null;
		
		// -1 means no custom marker; see hasCustomMarker.
		customMarker= -1;
	}
	
	public void setGeo(LatLng geo) {
		this.gp= geo;
	}
	
	public boolean hasGeo() {
		return gp!=null;
	}
	
	/**
	 * Any value other than -1 makes hasCustomMarker true.
	 */
	public void setCustomMarker(int r) {
		this.customMarker= r;
	}

	public int getCustomMarker() {
		return customMarker;
	}
	
	public boolean hasCustomMarker() {
		return customMarker!=-1;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void resetImmagini(String[] imgs) {
		this.imgs= imgs;
	}
	
	public boolean hasImmagini() {
		// imgs must be non-null. An empty array gives false.
		return imgs.length>0;
	}
	
	public String[] getImmagini() {
		return imgs;
	}

	public String getPubbPK() {
		return pubbPK;
	}
	
	public LatLng getGeoPosition() {
		return gp;
	}
	
	public String getId() {
		return id;
	}
	
}
