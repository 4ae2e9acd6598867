/*
 * Lightweight itinerary with an optional GPX file path, whose tracks and waypoints are parsed on
 * first request and cached. Both getters return null when there is no file. When the cache is
 * empty they call loadGPX, and a failed parse leaves both lists null, so a later call tries again.
 * Equality and hash code use only the id.
 */
package it.drabevan.toskel.data.model;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midamapbox.GPXParser;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.List;

public class ItinerarioLite implements Serializable {
	private static final long serialVersionUID = -9173752814112802210L;
	
	protected String id;
	protected String nome;
	protected String pubbPK;
	
	protected String geofile;
	protected List<List<LatLng>> gpxTrackPoints;
	protected List<GPXParser.Waypoint> gpxWaypoints;
	
	/**
	 * Set from outside through setFirstPoint. Nothing here derives it from the GPX data.
	 */
	protected LatLng firstPoint;
	
	public ItinerarioLite(String id, String nome, String pubbPK, String geofile) {
		this.id= id;
		this.nome= nome;
		this.pubbPK= pubbPK;
		this.geofile= geofile;
		gpxTrackPoints= null;
		gpxWaypoints= null;
	}
	
	public String getNome() {
		return nome;
	}
	
	public boolean hasGeoFile() {
		return geofile != null;
	}
	
	public void setFirstPoint(LatLng firstPoint) {
		this.firstPoint= firstPoint;
	}
	
	public LatLng getFirstPoint() {
		return firstPoint;
	}
	
	public String getGeoFile() {
		return geofile;
	}
	
	public List<List<LatLng>> getGPXTrackPoints() {
		if (hasGeoFile()) {
			if (gpxTrackPoints == null)
				loadGPX();
			return gpxTrackPoints;
		}
		else 
			return null;
	}
	
	public List<GPXParser.Waypoint> getGPXWaypoints() {
		if (hasGeoFile()) {
			if (gpxWaypoints == null) {	
				loadGPX();
			}
			return gpxWaypoints;
		}
		return null;
	}
	
	private void loadGPX() {
		// geofile is used as a file-system path. try-with-resources closes the stream even when
		// parsing throws.
		try (FileInputStream in = new FileInputStream(geofile)) {
			GPXParser p= new GPXParser();
			p.parse(in);
			gpxTrackPoints= p.trackPoints;
			gpxWaypoints= p.wayPoints;
		} catch (Exception e) {
			// Any exception clears both lists together, so one is never left loaded while the
			// other is missing.
			gpxTrackPoints= null;
			gpxWaypoints= null;
			e.printStackTrace();
		}
	}
	
	public String getPubbPK() {
		return pubbPK;
	}
	
	public String getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality uses only the id, as hashCode does; a null id throws.
		return ((obj instanceof ItinerarioLite) && ((ItinerarioLite)obj).id.equals(this.id));
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
}
