/*
 * Describes one row for ButtonAdapter: nTipo picks the DATO_INT_ case that sets its label and
 * icon, and the string fields and bInscrit feed that type's text and highlight.
 */
package com.obvara.btt;

public class Boto {
	public final static int DATO_INT_NONE = 0;
	public final static int DATO_INT_INFO = 1;
	public final static int DATO_INT_GRS = 2;
	public final static int DATO_INT_COMPARTIR = 3;
	public final static int DATO_INT_WEB = 4;
	public final static int DATO_INT_INSCRIPCIO = 5;
	public final static int DATO_INT_MISSATGES = 6;
	public final static int DATO_INT_FAVORITS = 7;
	public final static int DATO_INT_LLISTAT_INSCRITS = 8;
	public final static int DATO_INT_ASSISTIRE = 9;


	public int nTipo;
	public String sNom;
	public String sCiutat;
	public String sData; 
	public String sPreu;
	public String sPreuOferta;

	public Boto(){
		// A new Boto is DATO_INT_NONE and not registered.
		nTipo = 0;

	    bInscrit = false;
	}
	
	public boolean bInscrit;
}
