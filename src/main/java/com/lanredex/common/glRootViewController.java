/*
 * Drives an OpenGL surface for the activity and bridges native code with the Android UI. As the
 * GLSurfaceView renderer, it sets up the native environment once on the first surface creation. It
 * pushes size and orientation changes to native code and reloads GL resources after a resume that
 * freed them. Each frame either clears the screen or steps and draws through native calls. View
 * switches requested by native code go through gPostSwitchToViewChange: views owned by GL are
 * queued onto the render thread, and every switch ends with handling posted to the UI thread's
 * handler. The static controller and view are shared by both threads, and it also rasterises fonts
 * and strings into alpha bitmaps uploaded as the bound texture.
 */
package com.lanredex.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import com.lanredex.common.timing.eUINavBarTab;
import com.lanredex.common.timing.eViewType;
import com.lanredex.f1timingapp2013.R;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class glRootViewController implements GLSurfaceView.Renderer {
	
	/**
	 * Last backing size sent to native code; onSurfaceChanged compares against it so an unchanged
	 * size is not resent.
	 */
	private int glBackingWidth;
	private int glBackingHeight;
	/**
	 * Set after the native environment is set up on the first surface creation; the app lifecycle
	 * methods use it to decide between queueing native calls on the render thread and calling them
	 * directly.
	 */
	private boolean bSetupJNI = false;
	/**
	 * Written on the render thread (resource free, resource reload, root view shown) and polled
	 * from another thread by glViewWillGetDestroyed, hence volatile.
	 */
	private volatile boolean bSetupGL = false;
	/**
	 * Consumed by onDrawFrame, which clears it before calling setupSession, so one request runs
	 * the setup once on the render thread.
	 */
	public volatile boolean bSessionNeedsChange = false;
	private volatile boolean bResumeApp = false;
	/**
	 * Set by the first onDrawFrame call; postViewChangeDrawThread keeps reposting until this is
	 * true before it queues work on the render thread.
	 */
	private boolean bGLViewReady = false;
	
	public static glRootViewController glRootController = null;
	public static glRootView glView = null;
	
	/**
	 * gPostSwitchToViewChange shifts the current value into eLastViewType before storing the
	 * requested view.
	 */
	private static eViewType eNewViewType = eViewType.eUIVIEW_UNSET;
	private static eViewType eLastViewType = eViewType.eUIVIEW_UNSET;
	
	public static eViewType getLastViewType() {
		return eLastViewType;
	}

	/**
	 * Uptime in milliseconds of the previous frame; it is reset on surface creation so the first
	 * timestep does not include time spent without a surface.
	 */
	private long lRenderTime = 0;
	private final float fFrameTimeMin = 1.0f/60.0f;
	private boolean bShouldDraw = true;
	/**
	 * Set by onResume when GL resources were freed, so onSurfaceChanged reloads them once the
	 * surface is back.
	 */
	private boolean bResourcesNeedReload = false;
	
	/**
	 * setupGLView sets the activity's content view, so constructing a controller replaces the
	 * current layout.
	 */
	public glRootViewController() {	
		setupGLView();
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!bSetupJNI) {
			setTimingRendererEnv();
			bSetupJNI = true;
		}
		lRenderTime = SystemClock.uptimeMillis();
		timing.myDebug("Renderer gl surface created", false);
	}
	
	public void onDrawFrame(GL10 gl) {
		
		// All three flags must hold to draw; the ready flag becomes true on the first clear-only
		// frame, so drawing starts on a later frame once setup is done and drawing is enabled.
		if (!bSetupGL || !bShouldDraw || !bGLViewReady) {
			bGLViewReady = true; // surface didn't get ready, set ready so we just clear down so activity doesn't flicker
			gl.glDisable(gl.GL_SCISSOR_TEST);
			gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);
			return;
		}
		
    	// Elapsed seconds since the previous frame; it is passed to both the native update and the
    	// draw so they advance by the same step.
    	float fTimestep = calcFrameTime();
    	
    	if (bSessionNeedsChange) {
    		bSessionNeedsChange = false;
    		setupSession();
    	}
    	
    	updateView(fTimestep);
		drawView(fTimestep);
        
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		timing t = timing.getActivity();
		t.setDevDimesionsAndOri();
		
		// Orientation and size reach native code only on a real change, for example rotating from
		// 1080x1920 to 1920x1080.
		if ((width != glBackingWidth) || (height != glBackingHeight)) {
			setOrientation();
			glBackingWidth = width;
			glBackingHeight = height;
			setVMBackingWidthHeight(glBackingWidth, glBackingHeight);
		}
		
		// The reload runs here on the render thread with a live context, and only then is drawing
		// re-enabled through bSetupGL.
		if (bResourcesNeedReload) {
			bResourcesNeedReload = false;
			reloadGLViewResources();
			bSetupGL = true;
		}

		timing.myDebug("surface changed w: " + width + " h: " + height, false);
	}
	
	/**
	 * The free is queued onto the render thread because it needs the GL context; the bSetupGL
	 * check makes repeated calls do nothing once resources are gone.
	 */
	public void glViewResourcesFreed() {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (bSetupGL) {
					freeGLViewResources();
					bSetupGL = false;
				}
			}
		});
	}
	
	public void glViewWillGetDestroyed() {
		glViewResourcesFreed();
		
		// wait until bSetupGL gets cleared down on the draw thread
		synchronized(glRootController) {
			// Polls every 10 ms until the queued free clears the flag; an interrupt is ignored and
			// polling continues.
			while (bSetupGL) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public void onPause() {
		glView.onPause();
	}
	
	public void onResume() {
		// flag gl resources for reload once the surface is back
		if (glView != null) {
			glView.onResume();
			// A null view means the GL view was never created, so a full setup is done instead of
			// a resume; otherwise a reload is flagged only if resources were freed.
			if (!bSetupGL) {
				bResourcesNeedReload = true;
			}
		} else {
			setupGLView();
		}
	}
	
	private void setupGLView() {
		timing t = timing.getActivity();
		
		t.setContentView(R.layout.main);
		
		glView = (glRootView)t.findViewById(R.id.glview);
		
		// On API 11 and above, setPreserveEGLContextOnPause(true) is invoked reflectively so the
		// EGL context can survive a pause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Class[] paramType = {boolean.class};
			Object[] paramList = {true};
			timing.checkMethodExistsAndCall(glView, "setPreserveEGLContextOnPause", false, paramType, paramList);	
		}
		
		// The renderer is set before the touch listener and the draw flag; setRenderer starts the
		// render thread.
		glView.setRenderer(this);
		
		glView.setOnTouchListener(t.mTouchListener);
		
		bShouldDraw = true;
	}
	
	protected float calcFrameTime() {
		long newTime = SystemClock.uptimeMillis();
		// Milliseconds to seconds, for example 16 ms between frames gives 0.016.
		float fTimestep = ((float)(newTime - lRenderTime)) * 0.001f;
		lRenderTime = newTime;
		return fTimestep;
	}
	
	/**
	 * Lays out ASCII 32 to 125 (94 glyphs) row by row in a square ALPHA_8 bitmap and uploads it
	 * into the currently bound GL_TEXTURE_2D, so the caller must bind the texture first. data
	 * needs at least 564 floats (6 per glyph, normalised by iTexSize), fontAscDesc needs 2, and
	 * the return is false when rows run out.
	 */
	public boolean cacheFonts(String sFontName, float fFontSize, int iTexSize, float[] data, float[] fontAscDesc) {
		timing t = timing.getActivity();
		Typeface font = null;
		String sCustomFontPath = t.getRootAppPath() + "/" + t.getTimingDir() + "/font/" + sFontName + ".ttf";
		File file = new File(sCustomFontPath);
		boolean bCustomFontExists = file.exists();
		try {
			// A .ttf in the app's font directory wins; otherwise sans-serif is used, with the
			// style picked from "Bold" or "Italic" in the name.
			if (bCustomFontExists) {
				font = Typeface.createFromFile(sCustomFontPath);	
			} else {
				int iStyle = Typeface.NORMAL;
				if (sFontName.contains("Bold")) {
					iStyle = Typeface.BOLD;
				} else if (sFontName.contains("Italic")) {
					iStyle = Typeface.ITALIC;
				}
				font = Typeface.create(Typeface.SANS_SERIF, iStyle);
			}
		} catch (Exception e) {
			timing.myDebug("TypeFace failed to create font, paint typeface will be cleared down.", true);
			font = null;
		}
		
        final float f = (float)Math.round(fFontSize);
		float offsetx = 0.00f;
		// Rows start 2 pixels down, matching the 2 subtracted from the baseline when drawing.
		float offsety = 2.00f;
		
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setTextSize(f);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(font);
		
		Bitmap.Config config = Bitmap.Config.ALPHA_8;
        Bitmap fontBMP = Bitmap.createBitmap(iTexSize, iTexSize, config);
		Canvas canvas = new Canvas(fontBMP);
		fontBMP.eraseColor(0);
        
		fontAscDesc[0] = paint.ascent();
		fontAscDesc[1] = paint.descent();
		
		// padding to avoid horizontal clipping on some subpixel char widths
		final float fOverhangFudge = 2.0f * getCInterfaceScaleW() * (f / 14.0f);
		// Both paddings scale with size relative to 14, for example with scale 1 and f=28 the
		// overhang is 4 px and the subpixel pad 0.2 px.
		final float fSubpixelFudge = 0.10f * getCInterfaceScaleW() * (f / 14.0f);
        
        // Whole-pixel line height, for example ascent -10.6 and descent 2.3 give 3 - (-11) = 14.
        final float fHeight = (float)Math.ceil(paint.descent()) - (float)Math.floor(paint.ascent());
        
		boolean bSuccessful = true;
        
        for (int i = 32; i < 126; i++) {
            // Six floats per glyph, for example 'A' (65) starts at index 198.
            int j = (i-32)*6;
            
            char[] c = {(char) i};
            
            // get glyph width
            String o = new String(c);
            float[] wid = new float[1];
            paint.getTextWidths(o, wid);
            float w = (float)Math.round(wid[0]+fSubpixelFudge);
            
            // fit test
            if (offsetx + w + fOverhangFudge > iTexSize) {
                offsetx = 0;
                offsety += fHeight;

                if (offsety + fHeight > iTexSize) {
                    bSuccessful = false;
                    break;
                }
            }
            
            data[j + 0] = w / iTexSize; // relative glyph width
            data[j + 1] = fHeight / iTexSize; // relative glyph height
            data[j + 2] = offsetx / iTexSize; // glyph left x (heading right)
            data[j + 3] = offsety / iTexSize; // glyph top y (heading down)
            data[j + 4] = (offsetx + w) / iTexSize; // glyph right x
            data[j + 5] = (offsety + fHeight) / iTexSize; // glyph bottom y
            
            // draw
            canvas.drawText(o, offsetx, offsety+f-2.0f, paint);
                        
            // advance right
            offsetx += w + fOverhangFudge;
        }
        
        // update texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fontBMP, 0);
        
        // free memory
        fontBMP.recycle();
	        
        return bSuccessful;
	}
	
	/**
	 * Walks the string char by char, adding widths and starting a new line when the width exceeds
	 * width[0] or at '\n'. It writes the widest line and total height back into width[0] and
	 * height[0] and returns the line count. On failure it writes 0 for both and returns 0.
	 */
	public int MeasureText(String fontName, String string, float size, int[] width, int[] height, int breakAtWord) {
		float f = (float)Math.round(size);
		
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setTextSize(f);
		paint.setTextAlign(Paint.Align.LEFT);
		int iStyle = Typeface.NORMAL;
		if (fontName.contains("Bold")) {
			iStyle = Typeface.BOLD;
		} else if (fontName.contains("Italic")) {
			iStyle = Typeface.ITALIC;
		}
		// Unlike cacheFonts, the font here is created from the family name, not from a file.
		paint.setTypeface(Typeface.create(fontName, iStyle));
		
		float desc = paint.descent();
		float asc = paint.ascent();
		float descmasc = (float)Math.ceil(desc) - (float)Math.floor(asc);
		
		int iRet = 0;
		int i = 0;
		float w = 0;
		float wtot = 0;
		float htot = descmasc;
		int indToLastSpace = 0;
		float wToLastSpace = 0;
		char[] c = new char[1];
		float[] wid = new float[1];
		while (i < string.length()) {
			// get pos/size
			c[0] = string.charAt(i);
			String o = Character.toString(c[0]);
			paint.getTextWidths(o, wid);

			// Remembers the space's index and the line width before the space, so a word wrap can
			// rewind here.
			if (c[0] == ' ') {
				indToLastSpace = i;
				wToLastSpace = w;
			}
			else if (i != 0 && c[0] == '\n') {
				// process new line
				if (w > wtot) {
					wtot = w;
				}
				w = 0;
				htot += descmasc;
				++i;
				
				// skip rest of loop - we know we aren't too wide on height yet
				continue;
			}
		
			w += wid[0];
			// Example with 10 px chars, width 40 and "aa bbb": the second 'b' reaches 50, so i
			// rewinds to the space and the line width becomes 20. The next line holds "bbb" at 30,
			// giving a width of 30 and 2 lines. Without word breaking, the overflowing char stays
			// counted on the line it overflowed.
			if (w > width[0]) {
				if (breakAtWord == 1) {
					// wrap back to the last space
					if (indToLastSpace > 0) {
						i = indToLastSpace;
						w = wToLastSpace;
						indToLastSpace = 0;
					}
					else {
						timing.myDebug("MeasureText() failed, first word won't even fit within bounds - suspect!", true);
						wtot = htot = w = 0;
						break; // break from while loop
					}
				}
				if (w > wtot) {
					wtot = w;
				}
				w = 0;
				htot += descmasc;
			}
			
			++i;
		}
		
		// get max width string since we wrapped at width[0]
		if (w > wtot) {
			wtot = w;
		}

		width[0] = (int)Math.ceil(wtot);
		height[0] = (int)Math.ceil(htot);
	        
		// Line count comes from the total height, for example 3 line heights give 3.
		iRet = (int)(htot / descmasc);
		return iRet;
	}
	
	/**
	 * Smallest power of two that is at least val, for example 100 gives 128; 0 or negative gives
	 * 1.
	 */
	private int RoundUpToPowerOf2(int val) {
		int ret = 1;
		while (ret < val) {
			ret <<= 1;
		}
		return ret;
	}

	/**
	 * Draws each string on its own line in a bitmap whose sides are width[0] and height[0] rounded
	 * up to powers of two. It uploads the bitmap as GL_ALPHA into the bound texture and writes the
	 * rounded sizes back.
	 */
	public void drawStringsToTexture(String[] strings, int iNumStrings, float fFontSize, int[] width, int[] height) {
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setTextSize(fFontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.SANS_SERIF);
		
		Bitmap.Config config = Bitmap.Config.ALPHA_8;
        Bitmap stringBMP = Bitmap.createBitmap(RoundUpToPowerOf2(width[0]), RoundUpToPowerOf2(height[0]), config);
		Canvas canvas = new Canvas(stringBMP);
		stringBMP.eraseColor(0);
        
		float desc = paint.descent();
		float asc = paint.ascent();
		// The first baseline sits at ceil(-ascent), for example an ascent of -11.2 gives 12, so
		// the tops of the first line are not clipped.
		float fY = 0.0f - asc; // start pos above text
		fY = (float)Math.ceil(fY);
		float descmasc = (float)Math.ceil(desc) - (float)Math.floor(asc);
		
		for (int i = 0; i < iNumStrings; i++) {
			canvas.drawText(strings[i], 0.0f, fY, paint);
			fY += descmasc;
		}
	      
		width[0] = stringBMP.getWidth();
		height[0] = stringBMP.getHeight();

        // upload as an alpha-only texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_ALPHA, stringBMP, GL10.GL_UNSIGNED_BYTE, 0);
        stringBMP.recycle(); // clean up texture memory
	}
	
	// called by c for switching views processed on ui thread
	public static void gPostSwitchToViewChange(int iNewView, boolean bForce, boolean bDismissIfAlreadyOnScreen) {
		timing t = timing.getActivity();
		
		// iNewView is an eViewType ordinal from native code; it is used as an array index into
		// values().
		eViewType[] viewTypeVals = eViewType.values();
		
		eLastViewType = eNewViewType;
		eNewViewType = viewTypeVals[iNewView];
		
		eUINavBarTab eNewTab = t.getTabFromViewType(eNewViewType);
		// The view needs the GL side if it maps to a nav bar tab (anything other than the
		// eNUM_NAV_BAR_TABS sentinel) or is the root view.
		boolean bRequiresGLChange = ((eNewTab != eUINavBarTab.eNUM_NAV_BAR_TABS) || (eNewViewType == eViewType.eUIVIEW_ROOT));
		
		boolean bStopRenderer = false;
		switch (eNewViewType) {
		// these views are UI only, so stop drawing the underlying gl view
		case eUIVIEW_EULA:
		case eUIVIEW_SPLASH:
		case eUIVIEW_ACCOUNT:
		case eUIVIEW_NEWS_ARTICLE:
		case eUIVIEW_TWITTER_ARTICLE:
		case eUIVIEW_EVENTSTORE:
			bStopRenderer = true;
			break;
		default:
			break;
		}
		
		// The controller is recreated when GL is needed but missing; its constructor rebuilds the
		// content view.
		if (bRequiresGLChange && (glRootController == null || glView == null)) {
			glRootController = new glRootViewController();
		}
		
		// pause or unpause renderer as required
		if (glRootController != null) {
			if (bStopRenderer) {
				glRootController.stopDraw();
			} else {
				glRootController.startDraw();	
			}
		}
		
		if (bRequiresGLChange) {
			postViewChangeDrawThread(eNewViewType, bForce, bDismissIfAlreadyOnScreen);
		} else {
			// Views not owned by GL are handled on the main thread, directly when already on it,
			// otherwise posted through the activity's handler.
			if (timing.isOSMainThread()) {
				t.handleViewChangeMainThread(eNewViewType, bForce);
			} else {
				final eViewType eNewViewFinal = eNewViewType;
				t.mHandler.post(new Runnable() {
					public void run() {
						t.handleViewChangeMainThread(eNewViewFinal, bForce);
					}
				});
			}
		}
	}
	
	private static void postViewChangeDrawThread(final eViewType eNewView, final boolean bForce, final boolean bDismissIfAlreadyOnScreen) {
		if (glRootController != null) {
			// bGLViewReady is set by the first frame; until then this reposts itself to the UI
			// handler, and nothing happens while the controller is null.
			if (glRootController.bGLViewReady) {
				glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						glRootController.handleViewChangeDrawThread(eNewView, bDismissIfAlreadyOnScreen);
					}
				});
			} else {
				// gl view not ready yet, retry later on the ui thread
				timing t = timing.getActivity();
				t.mHandler.post(new Runnable() {
					@Override
					public void run() {
						postViewChangeDrawThread(eNewView, bForce, bDismissIfAlreadyOnScreen);
					}
				});
			}
		}
	}
	
	// called by above if we are changing to a view owned by jni
	private void handleViewChangeDrawThread(eViewType eThisNewViewType, boolean bDismissIfAlreadyOnScreen) {
		timing t = timing.getActivity();
		
		boolean bCompositeViews = hasCompositeViewInterface();
		boolean bHandleShow = true;
		
		eViewType eSplitViewWillDismiss = eViewType.eUIVIEW_UNSET;
		// With composite views, a race view already open and requested again is not reshown;
		// without them, it is always closed first.
		boolean bRaceOpen = t.isUIViewOnScreen(eViewType.eUIVIEW_RACE.ordinal());
		if (bRaceOpen) {
			if (!bCompositeViews) {
				closeRaceView();
			} else if (eThisNewViewType == eViewType.eUIVIEW_RACE) {
				bHandleShow = false;
			}
		}
		
		// Checked in this order, so if several split views are on screen the last open one found
		// (setup, then news, then info) is chosen for dismissal.
		boolean bInfoOpen = t.isUIViewOnScreen(eViewType.eUIVIEW_INFO.ordinal());
		if (bInfoOpen) {
			eSplitViewWillDismiss = eViewType.eUIVIEW_INFO;
		}
		
		boolean bNewsOpen = t.isUIViewOnScreen(eViewType.eUIVIEW_NEWS.ordinal());
		if (bNewsOpen) {
			eSplitViewWillDismiss = eViewType.eUIVIEW_NEWS;
		}
		
		boolean bSetupOpen = t.isUIViewOnScreen(eViewType.eUIVIEW_SETUP.ordinal());
		if (bSetupOpen) {
			eSplitViewWillDismiss = eViewType.eUIVIEW_SETUP;
		}
		
		// Asking for the split view already on screen without the dismiss flag leaves it in place
		// and skips showing it.
		if (eSplitViewWillDismiss != eViewType.eUIVIEW_UNSET && !bDismissIfAlreadyOnScreen && eSplitViewWillDismiss == eThisNewViewType) {
			eSplitViewWillDismiss = eViewType.eUIVIEW_UNSET;
			bHandleShow = false;
		}
		
		if (eSplitViewWillDismiss != eViewType.eUIVIEW_UNSET) {
			eViewType eNextViewToShow = eViewType.eUIVIEW_UNSET;
			
			// With composite views, the dismiss call also names the new view to show (none if it
			// is the same one) and the normal show is skipped; without composite views, the show
			// always follows.
			if (bCompositeViews) {
				bHandleShow = false;
				if (eSplitViewWillDismiss != eThisNewViewType) {
					eNextViewToShow = eThisNewViewType;
				}
			} else {
				bHandleShow = true;
			}
			
			// Without composite views, the same open view is not dismissed when it is requested
			// again with the dismiss flag; it is simply shown again below.
			if (!(eSplitViewWillDismiss == eThisNewViewType && !bCompositeViews)) {
				glRootController.dismissSplitView(eSplitViewWillDismiss.ordinal(), eNextViewToShow.ordinal());
			}
		}
		
		if (bHandleShow) {
			switch (eThisNewViewType) {
			case eUIVIEW_UNSET:
			    break;
			case eUIVIEW_ROOT:
				showRootView();
				// Showing the root view is what first enables onDrawFrame's full drawing path.
				bSetupGL = true;
			    break;
			case eUIVIEW_RACE:
				showRaceView();
			    break;
			default:
				glRootController.showSplitView(eThisNewViewType.ordinal());
			    break;
			}
		}
		
		final eViewType eNewViewFinal = eThisNewViewType;
		// The UI thread is always told of the change afterwards, with force set.
		t.mHandler.post(new Runnable() {
			public void run() {
				t.handleViewChangeMainThread(eNewViewFinal, true);
			}
		});
	}
	
	public void closeInfobaseFromDrawThread() {
		// close the info base on the ui thread
		timing t = timing.getActivity();
		
		t.mHandler.post(new Runnable() {
			public void run() {
				t.mInfoVC.closeInfobase();
			}
		});
	}
	
	public void displayExternalBrowserLink(String sURL, int iExitApp) {
		timing t = timing.getActivity();
		t.displayExternalBrowserLink(sURL, iExitApp);
	}
	
	private void setOrientation() {
		timing t = timing.getActivity();
		boolean bPortrait = t.isPortrait();
		
		setCDeviceOrientation(bPortrait);
	}
    
	public void getUsedFreeMemory(long[] lUsedFree) {
		// [0] is the allocated native heap in bytes and [1] is the Java max heap minus that,
		// floored at 0; for example 64 MB and 10 MB give 54 MB.
		lUsedFree[0] = Debug.getNativeHeapAllocatedSize();
		lUsedFree[1] = Runtime.getRuntime().maxMemory();
		lUsedFree[1] = lUsedFree[1] > lUsedFree[0] ? lUsedFree[1] - lUsedFree[0] : 0;
	}
	
	public void openEventStore() {
		// Goes through the same switch path as native requests; the event store is one of the
		// views that stops GL drawing.
		gPostSwitchToViewChange(eViewType.eUIVIEW_EVENTSTORE.ordinal(), false, false);
	}
	
	public void startDraw() {
		bShouldDraw = true;
		if (glView != null) {
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}
	
	public void stopDraw() {
		bShouldDraw = false;
		if (glView != null) {
			// Frames are then rendered only on request; any frame that still runs only clears the
			// screen because bShouldDraw is false.
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); 
		}
	}
	
	protected void appPausing() {
		// Once the native environment exists and there is a view, the native call is queued onto
		// the render thread; otherwise it runs on the caller's thread. The same rule applies to
		// resuming and terminating.
		if (glView != null && bSetupJNI) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					suspendCApp();
				}
			});
		} else {
			suspendCApp();
		}
	}
	
	protected void appResuming() {
		if (glView != null && bSetupJNI) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					resumeCApp();
				}
			});
		} else {
			resumeCApp();
		}
	}
	
	protected void appTerminating() {
		if (glView != null && bSetupJNI) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					terminateCApp();
				}
			});
		} else {
			terminateCApp();
		}
	}
	
	public void infobaseUpdateCanceled() {
		timing t = timing.getActivity();
		t.infobaseUpdateCanceled();
	}
	
	public void infobaseUpdateCompleted(final int iSuccess, final int iTotalChanges, final int iChangesPulled) {
		timing t = timing.getActivity();
		// Completion is handed to the activity on the UI thread through its handler.
		t.mHandler.post(new Runnable() {
			public void run() {
				timing t = timing.getActivity();
				t.infobaseUpdateCompleted(iSuccess, iTotalChanges, iChangesPulled);	
			}
		});
	}

	public void postEventStoreClosed() {
		// Nothing is sent unless the view and the native environment both exist.
		if (glView != null && bSetupJNI) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					eventStoreClosed();
				}
			});
		}
	}
    
    public native void setupSession();
    /**
     * updateView and drawView receive the timestep in seconds from calcFrameTime.
     */
    private native void updateView(float fTimestep);
    public native float getCInterfaceScaleW();
    private native void drawView(float fTimestep);
    private native void showRootView();
    public native void eventCStoreDismissed();
    public native void setCDeviceOrientation(boolean bPortrait);
    public native int getCSelectedNavBarTab();
    public native boolean hasCompositeViewInterface();
    public native boolean removeCUIView(int iViewType);
    public native boolean isGLInPortrait();
    private native void closeRaceView();
    private native void showRaceView();
    private native void showSplitView(int iViewType);
    private native void dismissSplitView(int iSplitViewToDismiss, int iViewToShow);
    private native void freeGLViewResources();
    private native void reloadGLViewResources();
    public native void setTimingRendererEnv();
    public native void setVMBackingWidthHeight(int iWidth, int iHeight);
    private native void suspendCApp();
    private native void resumeCApp();
    private native void terminateCApp();
    private native void eventStoreClosed();
}
