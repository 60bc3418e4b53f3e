/*
 * Holds one app entry as six strings indexed by the DATO_INT_ constants; every slot starts as "0",
 * and AppsFragment fills each one from a JSON object and reads the URL slot on click.
 */
package com.obvara.btt;

import java.io.Serializable;

public class App implements Serializable {
	public final static int DATO_INT_IMG = 0;
	public final static int DATO_INT_NOM = 1;
	public final static int DATO_INT_DESCRIPCIO =2;
	public final static int DATO_INT_PUNTUACIO = 3;
	public final static int DATO_INT_BAIXADES = 4;
	public final static int DATO_INT_URL = 5;
	
	public final static int MAX_DATA=6;
	
	public String[] Data;
	
	App (){
		try {
			Data = new String[MAX_DATA];
			for (int i=0; i< MAX_DATA; i++){
				Data[i] = "0";
				
			}
		}catch (Exception e){
			
		}	

	}	
	
	
}
