// Replacement of the licensing client's response data: the fields of the signed response text
// "responseCode|nonce|packageName|..." (further fields and a ":extras" tail are ignored).
package com.google.android.vending.licensing;

public class ResponseData
{
	public int responseCode;
	public long nonce;
	public String packageName;

	public static ResponseData parse(String sText)
	{
		int iColon = sText.indexOf(':');
		String[] sFields = ((iColon < 0) ? sText : sText.substring(0, iColon)).split("\\|", -1);
		if (sFields.length < 3)
			throw new IllegalArgumentException("Too few fields in response: " + sText);
		ResponseData data = new ResponseData();
		data.responseCode = Integer.parseInt(sFields[0]);
		data.nonce = Long.parseLong(sFields[1]);
		data.packageName = sFields[2];
		return data;
	}
}
