/*
 * Wraps GLSurfaceView so its glRootViewController renderer hears about surface destruction before
 * teardown, and finishes the activity on pause for API levels up to DONUT.
 */
package com.lanredex.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

class glRootView extends GLSurfaceView {
	
	private glRootViewController renderer = null;

	/**
	 * Keeps its own reference so surfaceDestroyed can notify the controller; setRenderer must be
	 * called before the surface is destroyed.
	 */
	public void setRenderer (glRootViewController r) {
		super.setRenderer(r);
		renderer = r;
	}
	
    public glRootView(Context context) {
        super(context);
        init();
    }

    public glRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	super.surfaceCreated(holder);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Called before super, while the surface still exists.
    	renderer.glViewWillGetDestroyed();
    	super.surfaceDestroyed(holder);
    }
    
    @Override 
    public void onPause () {
    	super.onPause();
        // On API levels up to DONUT, pausing finishes the hosting activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
        	timing t = timing.getActivity();
        	t.finish();
        }
    }
    
    @Override 
    public void onResume() { 
    	super.onResume(); 
    }

    private void init() {
        boolean myDebugOn = timing.myDebugOn;
    }

    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow(); 
    }
    

}
