/*
 * Holds a token string and nothing else.
 */
package com.torravio.f24.euro.data.model;

public class Identity {
	
	public String token;
}
