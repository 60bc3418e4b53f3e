package com.obvara.btt;

/**
 * Un missatge de la llista de comentaris: left és cert per als rebuts i fals per als enviats.
 */
public class ChatMessage {
	public boolean left;
	public String message;

	public ChatMessage(boolean left, String message) {
		this.left = left;
		this.message = message;
	}
}
