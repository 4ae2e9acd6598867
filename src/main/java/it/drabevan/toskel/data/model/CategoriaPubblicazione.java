/*
 * Immutable serializable value holding a publication category's id, display label and icon URL,
 * all set once by the constructor.
 */
package it.drabevan.toskel.data.model;

import java.io.Serializable;

public class CategoriaPubblicazione implements Serializable {
	private static final long serialVersionUID = -8268053447982834537L;
	
	public final String id;
	public final String label;
	public final String iconURL;
	
	public CategoriaPubblicazione(String id, String label, String iconURL) {
		this.id= id;
		this.label= label;
		this.iconURL= iconURL;
	}
	
}
