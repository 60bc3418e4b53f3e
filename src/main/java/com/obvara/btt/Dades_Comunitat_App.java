/*
 * Holds one event record as 55 strings in Data, addressed by the DATO_INT_* position constants
 * from DATO_INT_INDEX (0) to DATO_INT_HREF_LLISTAT_INSCRITS (54). The constructor sets every slot
 * to "0", and EventAdapter2 reads "0" as an absent value when it checks the final price, the first
 * modality name and the distance. A second group of int constants, DATO_INT_NONE to
 * DATO_INT_SERVER_CARR_POPU, gives the numeric source codes kept as text in Data[DATO_INT_FONT].
 * The DATO_* strings and sCamps supply text keys for the slots.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Dades_Comunitat_App implements Serializable
{
   /**
    * Posicions de cada camp dins de Data.
    */
   public final static int DATO_INT_INDEX = 0 ;
   public final static int DATO_INT_TIPUS = 1 ;
   public final static int DATO_INT_DATA = 2 ;
   public final static int DATO_INT_CIUTAT = 3 ;
   public final static int DATO_INT_HORA = 4 ;
   public final static int DATO_INT_DISTANCIA = 5 ;
   public final static int DATO_INT_WEB = 6 ;
   public final static int DATO_INT_DESNIVELL = 7 ;
   public final static int DATO_INT_LATITUD = 8 ;
   public final static int DATO_INT_LONGITUD = 9 ;
   public final static int DATO_INT_NOM = 10 ;
   public final static int DATO_INT_ORGANITZACIO = 11 ;
   public final static int DATO_INT_CONTACTE = 12 ;
   public final static int DATO_INT_HREF = 13;
   public final static int DATO_INT_DIA = 14 ;
   public final static int DATO_INT_MES = 15 ;
   public final static int DATO_INT_ANY = 16;
   /**
    * This slot is what EventAdapter2 hands to ImageLoader.DisplayImage for the row image, in both
    * the offer and the normal layout.
    */
   public final static int DATO_INT_SRC = 17;

   public final static int DATO_INT_HREF_RESULT = 18;
   public final static int DATO_INT_IMG_RESULT = 19;
   public final static int DATO_INT_COMUNITAT = 20;
   public final static int DATO_INT_ACTIU = 21;
   public final static int DATO_INT_FONT = 22;
   /**
    * There are ten consecutive link slots, 23 to 32, so link N lives at DATO_INT_HREF_INSCRIPCIO0
    * + N. EventAdapter2 shows slot 32 as the counter in mode 1 and slot 31 in any other non-zero
    * mode.
    */
   public final static int DATO_INT_HREF_INSCRIPCIO0 = 23;
   public final static int DATO_INT_HREF_INSCRIPCIO1= 24;
   public final static int DATO_INT_HREF_INSCRIPCIO2 = 25;
   public final static int DATO_INT_HREF_INSCRIPCIO3= 26;
   public final static int DATO_INT_HREF_INSCRIPCIO4 = 27;
   public final static int DATO_INT_HREF_INSCRIPCIO5 = 28;
   public final static int DATO_INT_HREF_INSCRIPCIO6 = 29;
   public final static int DATO_INT_HREF_INSCRIPCIO7 = 30;
   public final static int DATO_INT_HREF_INSCRIPCIO8 = 31;
   public final static int DATO_INT_HREF_INSCRIPCIO9 = 32;

   /**
    * Ten modality-name slots, 33 to 42, follow the same 0-to-9 order as the link slots.
    * EventAdapter2 appends slot 33 to the event name after a comma when it is not "0".
    */
   public final static int DATO_INT_NOM_MODALITAT0 = 33;
   public final static int DATO_INT_NOM_MODALITAT1 = 34;
   public final static int DATO_INT_NOM_MODALITAT2 = 35;
   public final static int DATO_INT_NOM_MODALITAT3 = 36;
   public final static int DATO_INT_NOM_MODALITAT4 = 37;
   public final static int DATO_INT_NOM_MODALITAT5 = 38;
   public final static int DATO_INT_NOM_MODALITAT6 = 39;
   public final static int DATO_INT_NOM_MODALITAT7 = 40;
   public final static int DATO_INT_NOM_MODALITAT8 = 41;
   public final static int DATO_INT_NOM_MODALITAT9 = 42;

   public final static int DATO_INT_INDEX_INSCRIPCIO = 43;
   public final static int DATO_INT_INSCRIPCIO_ACTIVA = 44;
   public final static int DATO_INT_INSCRIT = 45;
   public final static int DATO_INT_CORREU = 46;
   public final static int DATO_INT_TELEFON = 47;
   public final static int DATO_INT_OBSERVACIO = 48;
   /**
    * Both prices are text and may use a comma as the decimal separator. EventAdapter2 turns commas
    * into dots before parsing, and it draws a price label only when DATO_INT_PREU_FINAL (52) is
    * not "0".
    */
   public final static int DATO_INT_PREU = 49;
   public final static int DATO_INT_AUX = 50;
   public final static int DATO_INT_ESTRELLA = 51;
   public final static int DATO_INT_PREU_FINAL = 52;
   public final static int DATO_INT_GESTIO = 53;
   public final static int DATO_INT_HREF_LLISTAT_INSCRITS = 54;

   /**
    * MAX_DATA is one past DATO_INT_HREF_LLISTAT_INSCRITS and sizes Data. A new position must take
    * the next free number, with MAX_DATA raised to match.
    */
   public final static int MAX_DATA = 55 ;
   public String[] Data ;
   /**
    * INSCRIT (12) and NO_INSCRIT (13) have the same numbers as DATO_INT_CONTACTE/DATO_INT_HREF and
    * as DATO_INT_SERVER_MYCHIP/DATO_INT_SERVER_CARR_POPU, so the value alone does not show which
    * group it belongs to.
    */
   public final static int INSCRIT = 12;
   public final static int NO_INSCRIT = 13;
    /*******************************************************************************
     * Constructor: inicialitza tots els camps a "0"
     *******************************************************************************/
   Dades_Comunitat_App()
    {
     try{

       int nRecorregut ;
       Data = new String[MAX_DATA];
       for (nRecorregut = 0; nRecorregut < MAX_DATA; nRecorregut++)
       {
           // Each of the 55 slots starts as "0", so the equals checks in EventAdapter2 never meet
           // null on a fresh record. Integer.valueOf on the default DATO_INT_FONT text gives 0,
           // which is DATO_INT_NONE.
           Data[nRecorregut] = "0";
       }
     }catch (Exception ex)
     {
     }
    }
    
    /**
     * These are source codes stored as text in Data[DATO_INT_FONT]. EventAdapter2 compares that
     * text with "11" (DATO_INT_OFERTA) to pick the offer layout, and it switches on the parsed
     * value, where DATO_INT_MYCHIP (1) is the only case that rebuilds the date.
     */
    public final static int DATO_INT_NONE = 0 ;
    public final static int DATO_INT_MYCHIP = 1 ;
    public final static int DATO_INT_CHIP_LEVANTE = 3 ;
    public final static int DATO_INT_AVAIBOOKSPORTS = 4 ;
    public final static int DATO_INT_SERVER = 5 ;
    public final static int DATO_INT_RUNEDIA = 6 ;
    public final static int DATO_INT_INFORUNNING = 7 ;
    public final static int DATO_INT_ROCKTHESPORT = 8 ;
    public final static int DATO_INT_CARR_POPU = 9 ;
    public final static int DATO_INT_DEPORTICKET = 10 ;
    public final static int DATO_INT_OFERTA = 11 ;
    public final static int DATO_INT_SERVER_MYCHIP = 12 ;
    public final static int DATO_INT_SERVER_CARR_POPU = 13 ;
    /**
     * No code in this group is written as the number 2; DATO_INT_CONCHIP takes 2 from
     * DATO_INT_DATA and would change if that position were renumbered.
     */
    public final static int DATO_INT_CONCHIP = DATO_INT_DATA ;

    
    
    /**
     * Each text key equals its own constant name; DATO_TIPUS and DATO_DESCOMPTE are keys here,
     * while DATO_INT_PREU_FINAL, DATO_INT_GESTIO and DATO_INT_HREF_LLISTAT_INSCRITS have no key of
     * the same name.
     */
    public final static String DATO_TIPUS = "DATO_TIPUS" ;
    public final static String DATO_DESNIVELL = "DATO_DESNIVELL" ;
    public final static String DATO_DISTANCIA = "DATO_DISTANCIA" ;
    public final static String DATO_WEB = "DATO_WEB" ;
    public final static String DATO_LATITUD = "DATO_LATITUD" ;
    public final static String DATO_LONGITUD = "DATO_LONGITUD" ;
    public final static String DATO_NOM = "DATO_NOM" ;
    public final static String DATO_ORGANITZACIO = "DATO_ORGANITZACIO" ;
    public final static String DATO_DATA = "DATO_DATA" ;
    public final static String DATO_CIUTAT = "DATO_CIUTAT" ;
    public final static String DATO_HORA = "DATO_HORA" ;
    public final static String DATO_CONTACTE = "DATO_CONTACTE" ;
        public final static String DATO_HREF = "DATO_HREF" ;

    public final static String DATO_SRC = "DATO_SRC" ;
    public final static String DATO_DIA = "DATO_DIA" ;
    public final static String DATO_MES = "DATO_MES" ;
    public final static String DATO_ANY = "DATO_ANY" ;
    public final static String DATO_INDEX = "DATO_INDEX" ;
    public final static String DATO_HREF_RESULT = "DATO_HREF_RESULT" ;
    public final static String DATO_IMG_RESULT = "DATO_IMG_RESULT" ;
    public final static String DATO_COMUNITAT = "DATO_COMUNITAT" ;
    public final static String DATO_ACTIU = "DATO_ACTIU" ;
    public final static String DATO_FONT = "DATO_FONT" ;

    public final static String DATO_HREF_INSCRIPCIO0 = "DATO_HREF_INSCRIPCIO0" ;
    public final static String DATO_HREF_INSCRIPCIO1 = "DATO_HREF_INSCRIPCIO1" ;
    public final static String DATO_HREF_INSCRIPCIO2 = "DATO_HREF_INSCRIPCIO2" ;
    public final static String DATO_HREF_INSCRIPCIO3 = "DATO_HREF_INSCRIPCIO3" ;
    public final static String DATO_HREF_INSCRIPCIO4 = "DATO_HREF_INSCRIPCIO4" ;

    public final static String DATO_HREF_INSCRIPCIO5 = "DATO_HREF_INSCRIPCIO5" ;
    public final static String DATO_HREF_INSCRIPCIO6 = "DATO_HREF_INSCRIPCIO6" ;
    public final static String DATO_HREF_INSCRIPCIO7 = "DATO_HREF_INSCRIPCIO7" ;
    public final static String DATO_HREF_INSCRIPCIO8 = "DATO_HREF_INSCRIPCIO8" ;
    public final static String DATO_HREF_INSCRIPCIO9 = "DATO_HREF_INSCRIPCIO9" ;

    public final static String DATO_NOM_MODALITAT0 = "DATO_NOM_MODALITAT0" ;
    public final static String DATO_NOM_MODALITAT1 = "DATO_NOM_MODALITAT1" ;
    public final static String DATO_NOM_MODALITAT2 = "DATO_NOM_MODALITAT2" ;
    public final static String DATO_NOM_MODALITAT3 = "DATO_NOM_MODALITAT3" ;
    public final static String DATO_NOM_MODALITAT4 = "DATO_NOM_MODALITAT4" ;

    public final static String DATO_NOM_MODALITAT5 = "DATO_NOM_MODALITAT5" ;
    public final static String DATO_NOM_MODALITAT6 = "DATO_NOM_MODALITAT6" ;
    public final static String DATO_NOM_MODALITAT7 = "DATO_NOM_MODALITAT7" ;
    public final static String DATO_NOM_MODALITAT8 = "DATO_NOM_MODALITAT8" ;
    public final static String DATO_NOM_MODALITAT9 = "DATO_NOM_MODALITAT9" ;


    public final static String DATO_INDEX_INSCRIPCIO = "DATO_INDEX_INSCRIPCIO" ;
    public final static String DATO_INSCRIPCIO_ACTIVA = "DATO_INSCRIPCIO_ACTIVA" ;
    public final static String DATO_INSCRIT = "DATO_INSCRIT" ;

    public final static String DATO_CORREU = "DATO_CORREU" ;
    public final static String DATO_TELEFON = "DATO_TELEFON" ;
    public final static String DATO_OBSERVACIO = "DATO_OBSERVACIO" ;
    public final static String DATO_PREU = "DATO_PREU" ;
    public final static String DATO_AUX = "DATO_AUX" ;
    public final static String DATO_ESTRELLA = "DATO_ESTRELLA" ;
    public final static String DATO_DESCOMPTE = "DATO_DESCOMPTE" ;





    
   /**
    * sCamps holds 53 keys, and their positions 2 to 51 match the DATO_INT_* numbers. Positions 0
    * and 1 both hold DATO_INDEX, and position 52 holds DATO_DESCOMPTE where Data keeps
    * DATO_INT_PREU_FINAL. Data slots 53 and 54 have no entry here.
    */
   public String sCamps[] =
   {
       DATO_INDEX,
       DATO_INDEX,
       DATO_DATA,
       DATO_CIUTAT,
       DATO_HORA,
       DATO_DISTANCIA,
       DATO_WEB,
       DATO_DESNIVELL,
       DATO_LATITUD,
       DATO_LONGITUD,
       DATO_NOM,
       DATO_ORGANITZACIO,
       DATO_CONTACTE,
       DATO_HREF,
           DATO_DIA,
       DATO_MES,
       DATO_ANY,
       DATO_SRC,
       DATO_HREF_RESULT,
       DATO_IMG_RESULT,
       DATO_COMUNITAT,
       DATO_ACTIU,
       DATO_FONT,
       DATO_HREF_INSCRIPCIO0,
       DATO_HREF_INSCRIPCIO1,
       DATO_HREF_INSCRIPCIO2,
       DATO_HREF_INSCRIPCIO3,
       DATO_HREF_INSCRIPCIO4,
       DATO_HREF_INSCRIPCIO5,
       DATO_HREF_INSCRIPCIO6,
       DATO_HREF_INSCRIPCIO7,
       DATO_HREF_INSCRIPCIO8,
       DATO_HREF_INSCRIPCIO9,
       DATO_NOM_MODALITAT0,
       DATO_NOM_MODALITAT1,
       DATO_NOM_MODALITAT2,
       DATO_NOM_MODALITAT3,
       DATO_NOM_MODALITAT4,
       DATO_NOM_MODALITAT5,
       DATO_NOM_MODALITAT6,
       DATO_NOM_MODALITAT7,
       DATO_NOM_MODALITAT8,
       DATO_NOM_MODALITAT9,
       DATO_INDEX_INSCRIPCIO,
       DATO_INSCRIPCIO_ACTIVA,
       DATO_INSCRIT,
       DATO_CORREU,
       DATO_TELEFON,
       DATO_OBSERVACIO,
       DATO_PREU,
       DATO_AUX,
       DATO_ESTRELLA,
       DATO_DESCOMPTE
   };

}
