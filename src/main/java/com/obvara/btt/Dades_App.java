/*
 * Holds one user profile as a fixed array of 25 strings, addressed by the DATO_INT_* position
 * constants, with a parallel set of DATO_* text keys gathered in sCamps. The constructor fills
 * every slot with "0", so a fresh object has no null entry and "0" stands for an empty value.
 * Because the class is Serializable, the instance arrays Data and sCamps travel with an object,
 * while the static constants do not.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Dades_App implements Serializable
{
   /**
    * Nom del fitxer on es desen les dades.
    */
   public final static String DATO_FILE_STORE = "dades_App.xml";
   /**
    * Posicions de cada camp dins de Data.
    */
   public final static int DATO_INT_NOM = 0 ;
   public final static int DATO_INT_COGNOM = 1 ;
   public final static int DATO_INT_SEXE = 2 ;
   public final static int DATO_INT_DOMICILI = 3 ;
   public final static int DATO_INT_POBLACIO = 4 ;
   public final static int DATO_INT_CP = 5 ;
   public final static int DATO_INT_TELEFON = 6 ;
   public final static int DATO_INT_EMAIL = 7 ;
   public final static int DATO_INT_NAIXEMENT = 8;
   public final static int DATO_INT_LLICENCIA = 9;
   public final static int DATO_INT_CLUB = 10;
   public final static int DATO_INT_RESIDENT = 11 ;
   public final static int DATO_INT_TALLA = 12 ;
   public final static int DATO_INT_NUM_TARG = 13 ;
   public final static int DATO_INT_ANY_TARG = 14 ;
   public final static int DATO_INT_DIA_TARG = 15 ;
   public final static int DATO_INT_SEC_TARG = 16 ;
   public final static int DATO_INT_INDEX_MOD = 17 ;
   public final static int DATO_INT_DNI = 18 ;
   public final static int DATO_INT_PROVINCIA = 19 ;
   public final static int DATO_INT_DIA = 20 ;
   public final static int DATO_INT_COMUNITAT = 21 ;
   public final static int DATO_INT_URI_FOTO = 22 ;
   public final static int DATO_INT_5_ESTRELLES = 23 ;
   public final static int DATO_INT_ID_USUARI = 24 ;
   /**
    * MAX_DATA is one past the highest position, DATO_INT_ID_USUARI (24), and sizes Data; adding a
    * field needs a new position constant and a larger MAX_DATA, or writing it will throw
    * ArrayIndexOutOfBoundsException.
    */
   public final static int MAX_DATA = 25 ;
   /**
    * Entries are text even for numeric fields such as DATO_INT_CP or DATO_INT_NAIXEMENT, so
    * callers must parse them themselves.
    */
   public String[] Data ;
    
    /*******************************************************************************
     * Constructor: inicialitza tots els camps a "0"
     *******************************************************************************/
    Dades_App()
    {
     try{
    	 int nRecorregut ;
       Data = new String[MAX_DATA];
       for (nRecorregut = 0; nRecorregut < MAX_DATA; nRecorregut++)
       {
           // Every slot starts as "0" rather than null, so equals can be called on any entry right
           // after construction.
           Data[nRecorregut] = "0";
       }
     }catch (Exception ex)
     {
     }
    }
    
    /**
     * Each text key equals its own constant name; DATO_EXTRANGER has no DATO_INT_* position of the
     * same name, and the four _TARG positions and DATO_INT_PROVINCIA have no key.
     */
    public final static String DATO_NOM = "DATO_NOM" ;
    public final static String DATO_COGNOM = "DATO_COGNOM" ;
    public final static String DATO_SEXE = "DATO_SEXE" ;
    public final static String DATO_DOMICILI = "DATO_DOMICILI" ;
    public final static String DATO_POBLACIO = "DATO_POBLACIO" ;
    public final static String DATO_CP = "DATO_CP" ;
    public final static String DATO_TELEFON = "DATO_TELEFON" ;
    public final static String DATO_EMAIL = "DATO_EMAIL" ;
    public final static String DATO_NAIXEMENT = "DATO_NAIXEMENT" ;
    public final static String DATO_LLICENCIA = "DATO_LLICENCIA" ;
    public final static String DATO_CLUB = "DATO_CLUB" ;
    public final static String DATO_RESIDENT = "DATO_RESIDENT" ;
    public final static String DATO_TALLA = "DATO_TALLA" ;
    public final static String DATO_NUM_TARG = "DATO_NUM_TARG" ;
    public final static String DATO_ANY_TARG = "DATO_ANY_TARG" ;
    public final static String DATO_DIA_TARG = "DATO_DIA_TARG" ;
    public final static String DATO_SEC_TARG = "DATO_SEC_TARG" ;
    public final static String DATO_INDEX_MOD = "DATO_INDEX_MOD" ;
    public final static String DATO_DNI = "DATO_DNI" ;
    public final static String DATO_EXTRANGER = "DATO_EXTRANGER" ;
    public final static String DATO_DIA = "DATO_DIA" ;
    public final static String DATO_COMUNITAT = "DATO_COMUNITAT" ;
    public final static String DATO_URI_FOTO = "DATO_URI_FOTO" ;
    public final static String DATO_5_ESTRELLES = "DATO_5_ESTRELLES" ;
    public final static String DATO_ID_USUARI = "DATO_ID_USUARI" ;
    

    
   /**
    * sCamps holds 21 keys in the order shown, and its positions agree with the DATO_INT_* numbers
    * only up to DATO_TALLA (12). For example, DATO_INDEX_MOD sits at 13 here but at position 17 in
    * Data.
    */
   public String sCamps[] =
   {
        DATO_NOM,
        DATO_COGNOM,
        DATO_SEXE,
        DATO_DOMICILI,
        DATO_POBLACIO,
        DATO_CP,
        DATO_TELEFON,
        DATO_EMAIL,
        DATO_NAIXEMENT,
        DATO_LLICENCIA,
        DATO_CLUB,
        DATO_RESIDENT,
        DATO_TALLA,
        DATO_INDEX_MOD,
        DATO_DNI,
        DATO_EXTRANGER,
        DATO_DIA,
        DATO_COMUNITAT,
        DATO_URI_FOTO,
        DATO_5_ESTRELLES,
        DATO_ID_USUARI
   };
   
}
