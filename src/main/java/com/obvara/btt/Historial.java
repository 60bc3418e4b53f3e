/*
 * Holds one record as public fields, with no methods or validation.
 */
package com.obvara.btt;

public class Historial {
	public String		Distancia;
	public String		dData;
	public  String Username;
	public  String Altitud;
	public  String Velocitat;
	public  String Temps;
	public  int    ref_dibuix;
}
