package com.BellaLia;

/**
 * Receives the picked state's name and its code from the JSON.
 */
public interface BellaLiaListener {
	
	public abstract void onSelectState(String name, String code);

}
