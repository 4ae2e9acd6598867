/*
 * Full point of interest built from its lite record plus body text, with optional contacts,
 * address, category, extras and attributes. Extras and attributes are lists of string pairs. The
 * contact and address setters trim input and store null for null or blank values, so those getters
 * return non-empty text or null. extras and attributes stay null until set, which hasExtras and
 * hasAttributes report.
 */
package it.drabevan.toskel.data.model;

import android.util.Pair;

import java.io.Serializable;
import java.util.List;

public class PuntoInteresse extends PuntoInteresseLite implements Serializable {
	private static final long serialVersionUID = -1007318866848755454L;
	
	private String testo;
	
	private String tel;
	private String email;
	private String web;
	private String indirizzo;
	private String categoria;
	
	private List<Pair<String,String>> extras;
	private List<Pair<String,String>> attributes;
	
	public PuntoInteresse(PuntoInteresseLite poi, String testo) {
		// The custom marker is not copied: the parent constructor resets it to -1.
		super(poi.id, poi.nome, poi.pubbPK, poi.gp,poi.imgs);
		this.testo= testo;
		extras= null;
		attributes= null;
		categoria= null;
	}

	public void setMainContacts(String tel, String email, String web) {
		// Each value is trimmed, then cleared if empty. For example, " 055 123 " becomes "055 123"
		// and "   " becomes null.
		this.tel= tel!=null?  tel.trim() : null;
		this.email= email!=null? email.trim() : null;
		this.web= web!=null? web.trim() : null;

		if (this.tel!=null && this.tel.isEmpty()) this.tel= null;
		if (this.email!=null && this.email.isEmpty()) this.email= null;
		if (this.web!=null && this.web.isEmpty())  this.web= null;
	}
	
	public void setAddress(String indirizzo) {
		this.indirizzo= indirizzo!=null? indirizzo.trim() : null;
		
		if (this.indirizzo!=null && this.indirizzo.isEmpty()) this.indirizzo= null;
	}
	
	public void setCategoria(String categoria) {
		this.categoria= categoria;
	}
	
	public String getCategoria() {
		return categoria;
	}
	
	public void setExtras(List<Pair<String,String>> extras) {
		this.extras= extras;
	}
	
	public void setAttributes(List<Pair<String,String>> attributes) {
		this.attributes= attributes;
	}
	
	public String getTesto() {
		return testo;
	}
	
	public String getIndirizzo() {
		return indirizzo;
	}
	
	public String getTelefono() {
		return tel;
	}
	
	public String getEmail() { 
		return email;
	}
	
	public String getWeb() {
		return web;
	}
	
	public boolean hasExtras() {
		return extras!=null;
	}
	
	public List<Pair<String,String>> getExtras() {
		return extras;
	}
	
	public boolean hasAttributes() {
		return attributes!=null;
	}
	
	public List<Pair<String,String>> getAttributes() {
		return attributes;
	}
	
	/**
	 * Copies only the text and name from the other point. Contacts, address, category, extras,
	 * attributes and position are left as they are.
	 */
	public void reInit(PuntoInteresse poi) {
		this.testo= poi.testo;
		this.nome= poi.nome;
	}
	
	
}
