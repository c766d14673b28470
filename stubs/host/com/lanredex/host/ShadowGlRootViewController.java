/*
 * Apart from updateView, which does nothing, and getCInterfaceScaleW, fixed at 1, each method
 * reads, records into or forwards to Engine; view ids are eViewType ordinals, so one outside that
 * enum throws.
 */
package com.lanredex.host;

import com.lanredex.common.glRootViewController;
import com.lanredex.common.timing.eViewType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native methods of glRootViewController (see Engine). */
@Implements(glRootViewController.class)
public class ShadowGlRootViewController {

	@Implementation protected void updateView(float fTimestep) { }
	@Implementation protected float getCInterfaceScaleW() { return 1.0f; }
	@Implementation protected void drawView(float fTimestep) { Engine.drawFrame(); }
	@Implementation protected void showRootView() { Engine.showRootView(); }
	@Implementation protected void setCDeviceOrientation(boolean bPortrait) { Engine.portrait = bPortrait; }
	@Implementation protected boolean hasCompositeViewInterface() { return Engine.compositeViews; }
	@Implementation protected boolean removeCUIView(int i) { return Engine.views.remove(eViewType.values()[i]); }
	@Implementation protected void closeRaceView() { Engine.views.remove(eViewType.eUIVIEW_RACE); }
	@Implementation protected void showRaceView() { Engine.showRaceView(); }
	@Implementation protected void showSplitView(int i) { Engine.views.add(eViewType.values()[i]); }
	@Implementation protected void dismissSplitView(int i, int iNext) { Engine.dismissSplitView(i, iNext); }
	@Implementation protected void freeGLViewResources() { Engine.resourcesFreed++; }
	@Implementation protected void reloadGLViewResources() { Engine.resourcesReloaded++; }
	@Implementation protected void setTimingRendererEnv() { Engine.rendererEnvSet(); }
	@Implementation protected void setVMBackingWidthHeight(int w, int h) {
		Engine.backingWidth = w;
		Engine.backingHeight = h;
	}
	@Implementation protected void suspendCApp() { Engine.suspended++; }
	@Implementation protected void resumeCApp() { Engine.resumed++; }
	@Implementation protected void terminateCApp() { Engine.terminated++; }
	@Implementation protected void eventStoreClosed() { Engine.views.remove(eViewType.eUIVIEW_EVENTSTORE); }
}
