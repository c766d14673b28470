package com.lanredex.common;

import android.view.MotionEvent;

// multi-touch calls of MotionEvent, used by timing's touch listener
class Wrap2plus
{
	static int getPointerCount(MotionEvent event)
	{
		return event.getPointerCount();
	}
	
	static float getX(MotionEvent event, int iPointerIndex)
	{
		return event.getX(iPointerIndex);
	}
	
	static float getY(MotionEvent event, int iPointerIndex)
	{
		return event.getY(iPointerIndex);
	}
}
