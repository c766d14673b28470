/*
 * updateCLangJSForInitialLoad always gives false, and infobaseCSetupFinished ignores its flag and
 * only counts calls in Engine.
 */
package com.lanredex.host;

import com.lanredex.common.infoViewController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native methods of infoViewController (see Engine). */
@Implements(infoViewController.class)
public class ShadowInfoViewController {

	@Implementation protected boolean updateCLangJSForInitialLoad() { return false; }
	@Implementation protected float[] getInfoViewControllerAnimatedFrameParams() { return Engine.infoFrame(); }
	@Implementation protected void infobaseCSetupFinished(boolean bDonePageLoad) { Engine.infobaseSetups++; }
	@Implementation protected void updateCInfoBase() { Engine.updateInfoBase(); }
	@Implementation protected long getCInfobaseUpdateTimer() { return Engine.infobaseTimer; }
	@Implementation protected void setCInfobaseUpdateTimer(long l) { Engine.infobaseTimer = l; }
}
