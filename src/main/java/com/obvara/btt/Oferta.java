/*
 * Holds one offer as a fixed array of thirteen strings. Each DATO_INT_ constant is the index of
 * one field in Data, and each DATO_ string constant has the same name as its index constant. The
 * class implements Serializable, so the array is carried along when an instance is serialized.
 */
package com.obvara.btt;

import java.io.Serializable;

public class Oferta implements Serializable {
	/**
	 * One slot per DATO_INT_ index, from 0 to MAX_DATA - 1.
	 */
	public String []Data;
	/**
	 * Array length; it must stay one greater than the highest DATO_INT_ index, which is 12.
	 */
	public static final int MAX_DATA = 13;
	
	public static final int DATO_INT_egressUrl = 0;
	public static final int DATO_INT_reviewRating = 1;
	public static final int DATO_INT_primaryImage = 2;
	public static final int DATO_INT_maxPercentOff = 3;
	public static final int DATO_INT_reviewAsin = 4;
	public static final int DATO_INT_description = 5;
	public static final int DATO_INT_title = 6;
	public static final int DATO_INT_maxBAmount = 7;
	public static final int DATO_INT_minCurrentPrice = 8;
	public static final int DATO_INT_maxCurrentPrice = 9;
	public static final int DATO_INT_totalReviews = 10;
	public static final int DATO_INT_minDealPrice = 11;
	public static final int DATO_INT_href = 12;
	
	public static final String DATO_egressUrl = "DATO_egressUrl";
	public static final String DATO_reviewRating = "DATO_reviewRating";
	public static final String DATO_primaryImage = "DATO_primaryImage";
	public static final String DATO_maxPercentOff = "DATO_maxPercentOff";
	public static final String DATO_reviewAsin = "DATO_reviewAsin";
	public static final String DATO_description = "DATO_description";
	public static final String DATO_title = "DATO_title";
	public static final String DATO_maxBAmount = "DATO_maxBAmount";
	public static final String DATO_minCurrentPrice = "DATO_minCurrentPrice";
	public static final String DATO_maxCurrentPrice = "DATO_maxCurrentPrice";
	public static final String DATO_totalReviews = "DATO_totalReviews";
	public static final String DATO_minDealPrice = "DATO_minDealPrice";
	public static final String DATO_href = "DATO_href";
	
	/**
	 * Fills every slot with "0", so a field that is never set reads as "0" and never as null.
	 */
	Oferta () {
		try {
			Data = new String[MAX_DATA];
			for (int i=0; i<MAX_DATA; ++i) Data[i]="0";
			
		} catch (Exception e) {
    	}
	}
	
	
}
