/*
 * Outcome of Sevdo.toMMMlogin: error for a null reply, a non-100 code or JSON that cannot be
 * parsed.
 */
package com.meltalix.Interface;

public interface MMMLoginCallback {
	void onLoginSuccess();
	void onLoginError();
}
