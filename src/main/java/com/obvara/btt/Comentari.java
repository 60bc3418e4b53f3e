/*
 * Serializable comment with date, author and text, so lists of them can travel as intent extras.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Comentari implements Serializable{
	
	public final static int DATO_INT_NONE = 0;
	
	public String sData;
	public String sAutor;
	public String sComentari;

}
