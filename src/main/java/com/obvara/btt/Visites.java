/*
 * Serializable holder of three public string fields, with no behaviour of its own.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Visites implements Serializable {

    public final static int DATO_INT_NONE = 0;

    public String sVisites;
    public String sAssistire;
    public String sAgrada;

}
