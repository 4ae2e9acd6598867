/*
 * Holds one offer: its id, the PuntoInteresse it belongs to, a title, text, link, image and a
 * start/end period. Everything is set once in the constructor and read back through getters, with
 * no setters. Because the class is Serializable, the PuntoInteresse field must also be
 * serializable for an Offerta to be written out.
 */
package it.drabevan.turismolecco.data.model;

import it.drabevan.toskel.data.model.PuntoInteresse;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Offerta implements Serializable {

	private static final long serialVersionUID = -81170924507667294L;
	// vars
	private String id;
	private PuntoInteresse esercente;
	private String titolo;
	private String testo;
	private Calendar dt_start;
	private Calendar dt_end;
	private String link;
	private String immagine;
	
	// constructors
	public Offerta(String id, PuntoInteresse esercente, String titolo, String testo, Date dt_start, Date dt_end, String link, String immagine){
		this.id = id;
		this.esercente = esercente;
		this.titolo = titolo;
		this.testo = testo;
		// Each Date is copied into a new GregorianCalendar in the default time zone, so later
		// changes to the caller's Date do not affect this offer. A null date makes setTime throw.
		this.dt_start = new GregorianCalendar(); this.dt_start.setTime(dt_start);
		this.dt_end = new GregorianCalendar(); this.dt_end.setTime(dt_end);
		this.link = link;
		this.immagine = immagine;
	}
	
	// getters
	public String getId(){
		return id;
	}
	public PuntoInteresse getEsercente(){
		return esercente;
	}
	public String getTitolo(){
		return titolo;
	}
	public String getTesto(){
		return testo;
	}
	public String getLink(){
		return link;
	}
	public String getImmagine(){
		return immagine;
	}
	/**
	 * Returns the stored Calendar itself, not a copy, so a caller that changes it also changes
	 * this offer's dates.
	 */
	public Calendar getDateStartCal(){
		return dt_start;
	}
	public Calendar getDateEndCal(){
		return dt_end;
	}

}
