/*
 * Plain holder of five public string fields with no behaviour.
 */
package com.obvara.btt;

public class Busqueda {
	public String sNom;
	public String sData;
	public String sCursa;
	public String sTemps;
	public String sDistancia;
	
}
