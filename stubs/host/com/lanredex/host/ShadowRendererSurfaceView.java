package com.lanredex.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer stand-in: the host has no GL thread or surface, so this gives the renderer a surface
 * (onSurfaceCreated, then onSurfaceChanged with the view's or display's size), runs its frames on
 * the main looper (one per ~16 ms while RENDERMODE_CONTINUOUSLY, or once per requestRender) and
 * runs queued events there too. Its GL10 draws nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowRendererSurfaceView extends ShadowGLSurfaceView {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

	@RealObject GLSurfaceView realView;
	private GLSurfaceView.Renderer renderer;
	private int iRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean bPaused, bAttached, bFramePosted;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			bFramePosted = false;
			// a view taken off the window stops drawing, as its GL thread would end
			if (realView.isAttachedToWindow()) {
				bAttached = true;
			} else if (bAttached) {
				return;
			}
			if (bPaused) {
				return;
			}
			renderer.onDrawFrame(GL);
			if (iRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				postFrame(16);
			}
		}
	};

	private void postFrame(long lDelay) {
		if (!bFramePosted && renderer != null) {
			bFramePosted = true;
			handler.postDelayed(frame, lDelay);
		}
	}

	private void surfaceReady(final boolean bCreated) {
		handler.post(new Runnable() {
			public void run() {
				if (bCreated) {
					renderer.onSurfaceCreated(GL, null);
				}
				int w = realView.getWidth(), h = realView.getHeight();
				if (w == 0 || h == 0) {
					w = realView.getResources().getDisplayMetrics().widthPixels;
					h = realView.getResources().getDisplayMetrics().heightPixels;
				}
				renderer.onSurfaceChanged(GL, w, h);
				// the first frame at once: a GL thread draws it while the UI thread may wait for it
				postFrame(0);
			}
		});
	}

	@Implementation protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		surfaceReady(true);
	}
	@Implementation protected void queueEvent(Runnable r) { handler.post(r); }
	@Implementation protected void requestRender() { postFrame(0); }
	@Implementation protected void setRenderMode(int iMode) {
		iRenderMode = iMode;
		if (iMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			postFrame(0);
		}
	}
	@Implementation protected int getRenderMode() { return iRenderMode; }
	@Implementation protected void onPause() { bPaused = true; }
	@Implementation protected void onResume() {
		if (bPaused && renderer != null) {
			bPaused = false;
			surfaceReady(false);
		}
	}
	@Implementation protected void surfaceCreated(SurfaceHolder holder) { }
	@Implementation protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }
	@Implementation protected void surfaceDestroyed(SurfaceHolder holder) { }
}
