package com.obvara.btt;

/**
 * Comprova la lletra d'un NIF (8 xifres i lletra) o d'un NIE (X, Y o Z, 7 xifres i lletra).
 */
public class ComprobarNif {
	private static final String LLETRES = "TRWAGMYFPDXBNJZSQVHLCKE";

	public boolean Valid(String sNif) {
		String sDni = sNif.trim().toUpperCase();
		if (!sDni.matches("[XYZ0-9][0-9]{7}[A-Z]"))
			return false;
		String sNumero = "" + "XYZ".indexOf(sDni.charAt(0)) + sDni.substring(1, 8);
		if (Character.isDigit(sDni.charAt(0)))
			sNumero = sDni.substring(0, 8);
		return LLETRES.charAt(Integer.parseInt(sNumero) % 23) == sDni.charAt(8);
	}
}
