package com.obvara.btt;

/**
 * This is a plain holder, and even the discount amount is kept as text.
 */
public class Descompte 
{
    /* Identificador del descompte */
    public String sID ;
    /* Nom del descompte */
    public String sNom ;
    /* Descompte econòmic */
    public String sDescompte ;
 
}
