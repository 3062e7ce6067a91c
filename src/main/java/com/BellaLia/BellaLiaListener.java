package com.BellaLia;

/**
 * Receives the picked state's name and its code from the JSON. The parameter is named dialCode but
 * carries that code.
 */
public interface BellaLiaListener {
	
	public abstract void onSelectState(String name, String dialCode);

}
