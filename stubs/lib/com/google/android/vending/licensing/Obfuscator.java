// Replacement of the licensing client's Obfuscator: hides a stored value, bound to the key it is stored under.
package com.google.android.vending.licensing;

public interface Obfuscator
{
	String obfuscate(String sOriginal, String sKey);

	String unobfuscate(String sObfuscated, String sKey) throws ValidationException;
}
