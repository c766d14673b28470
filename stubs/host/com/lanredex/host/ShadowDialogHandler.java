/*
 * Dialogs are posted through Engine.post, iStaticID and dID are ignored, and getCPrefixText always
 * gives an empty string.
 */
package com.lanredex.host;

import com.lanredex.common.dialogHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native methods of dialogHandler (see Engine). */
@Implements(dialogHandler.class)
public class ShadowDialogHandler {

	@Implementation protected String getCPrefixText() { return ""; }
	@Implementation protected void setDialogHandlerEnv() { Engine.dialogEnvSet = true; }
	@Implementation protected void postCDialog(int iType, String sTitle, String sBody, int iStaticID) {
		final dialogHandler.eDialogType eType = dialogHandler.eDialogType.values()[iType];
		final String t = sTitle, b = sBody;
		Engine.post(new Runnable() {
			public void run() {
				Engine.postDialog(eType, t, b, null);
			}
		});
	}
	@Implementation protected void postCDialogMsg(final int iType, double dID, final int iMsgType, final String s, final float f) {
		Engine.post(new Runnable() {
			public void run() {
				Engine.postDialogMsg(iType, iMsgType, s, f);
			}
		});
	}
	@Implementation protected void postCPromptCallback(int iType, String sPrompt) { Engine.promptText = sPrompt; }
}
