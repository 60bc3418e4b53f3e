/*
 * Serializable pair of a name and a count, filled from the server JSON in VistosFragment.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Vist implements Serializable {

    public final static int DATO_INT_NONE = 0;

    public String sNom;
    public int nNumero;

}
