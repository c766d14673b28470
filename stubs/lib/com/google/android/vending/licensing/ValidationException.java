// Replacement of the licensing client's check failure: an obfuscated value that is tampered with or not ours.
package com.google.android.vending.licensing;

public class ValidationException extends Exception
{
	public ValidationException(String sMessage)
	{
		super(sMessage);
	}
}
