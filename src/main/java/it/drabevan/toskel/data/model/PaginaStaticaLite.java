/*
 * Lightweight static page record holding only an id, a name and a pubbPK value. PaginaStatica
 * extends it and passes all three to this constructor.
 */
package it.drabevan.toskel.data.model;

import java.io.Serializable;

public class PaginaStaticaLite implements Serializable {
	private static final long serialVersionUID = -7581370195939771040L;
	
	protected String id;
	protected String nome;
	protected String pubbPK;
	
	public PaginaStaticaLite(String id, String nome, String pubbPK) {
		this.id= id;
		this.nome= nome;
		this.pubbPK= pubbPK;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String getPubbPK() {
		return pubbPK;
	}
	
	public String getId() {
		return id;
	}
	
}
