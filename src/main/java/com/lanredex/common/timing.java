/*
 * Runs the whole Android app as one Activity. It boots a native engine, chooses and stores storage
 * paths, and copies bundled assets on a first run or after a version change. After that it passes
 * screen changes, touches and periodic callbacks to native code. onCreate loads the native
 * libraries, sets up paths and calls init, which shows the licence-agreement screen on a first run
 * and otherwise goes straight to agreeToTerms. agreeToTerms starts a copy thread and polls it
 * through waitForCopyFiles, which, once copying is done, boots the native side, billing, licensing
 * and push registration, then startApp. Lifecycle flags (paused, needs-resume, has-focus, running)
 * make the native side resume only when the activity is both resumed and focused, and a 500 ms
 * Handler loop pumps native callbacks until onDestroy clears the Handler.
 */
package com.lanredex.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.lanredex.common.billing.BillingResponseHandler;
import com.lanredex.common.billing.BillingService;
import com.lanredex.common.billing.amazon.AmazonTimingPurchaseObserver;
import com.lanredex.common.licensing.ServerManagedPolicy;
import com.lanredex.f1timingapp2013.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class timing extends Activity
{	
		
	/**
	 * Read from the launching intent's DEFAULTTEXT extra in onCreate. setTimingDir,
	 * addBrandLogoToBar and openNewsArticle compare against it, so it must be set before
	 * setTimingDir runs.
	 */
	public String TimingType;
	
	/**
	 * Static so that the static myDebug can read it. It stays false until onCreate copies the
	 * package's debuggable flag, so anything logged before that is dropped. While false,
	 * setTimingStem also prefixes the stem with a dot.
	 */
	public static boolean myDebugOn = false;

	private View splashView;
	public View mainView;
	public View progressView;
	public View productStoreView;
	
	
	private String timingDir;
	private String timingSetting;
	private String timingStem;
		
	/**
	 * The memory getters report kilobytes, so onCreate compares free space against this as 65536
	 * KB when choosing where to install.
	 */
	public static final long APPMEM_NEEDED = 64 * 1024; // 64K

	/**
	 * Set in onCreate and handed out by getActivity, so background threads such as
	 * LicenseSetupThread can reach the running instance.
	 */
	private static timing timingActivity;

	/**
	 * Becomes true only in startApp, after copying has finished. Until then onPause and resumeApp
	 * skip their native pause and resume calls.
	 */
	private boolean bAppRunning = false;
	public  boolean bActivityStarted = false;
	private boolean bActivityPaused = false;
	/**
	 * Set on every onPause and cleared by resumeApp once it has done its resume work, so that work
	 * runs once per pause.
	 */
	private boolean bAppNeedsResume = false;
	/**
	 * Tracks window focus. resumeApp runs only when the activity is both resumed and focused, from
	 * whichever of onResume or onWindowFocusChanged happens last.
	 */
	private boolean bAppHasFocus = false;
	/**
	 * Set by terminateApp so that the onPause following finish() skips native pausing and the
	 * multitask disable.
	 */
	private boolean bDontSuspend = false;
	
	public Handler mHandler = null;
	private PowerManager.WakeLock wl;
	private NetworkStatusHandler networkStatusHandler = null;
	public dialogHandler mDialogHandler = null; 
	
	public ProgressDialog progressDialog = null;
	public ProgressDialog copyfilesDialog = null;
	public ProgressDialog clearCacheDialog = null;
	public AlertDialog sessionCantJoinDialog = null;
	public infoViewController mInfoVC = null;
	public calendarModel mCalendarModel = null;
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	
	/**
	 * Sets rather than single values, because the native side can report several views on screen
	 * at once. Both are replaced in setCurrentAndPreviousViewFlagFromC.
	 */
	private EnumSet<eViewType> eCurrentView = EnumSet.of(eViewType.eUIVIEW_UNSET);
	private EnumSet<eViewType> ePreviousView = EnumSet.of(eViewType.eUIVIEW_UNSET);
	
	/**
	 * Set by displaySplashScreen and cleared by dismissSplash. While it is true,
	 * onConfigurationChanged refreshes the splash image.
	 */
	boolean bSplashOnScreen = false;
	// changed by the copy thread, read by the main thread
	private static Set<eCopyFileState> eCopyState = Collections.synchronizedSet(EnumSet.noneOf(eCopyFileState.class));
	public static ProductStoreViewController mProductStoreVC = null;
	
	/**
	 * A percentage from 0 to 100, written by the copy thread in copyAssets and read on the main
	 * thread by waitForCopyFiles, hence volatile.
	 */
	public volatile int copyProgress = 0;
	/**
	 * True only on a first run. It forces the copy thread to run even when version marker files
	 * already exist.
	 */
	private boolean forceCopyFiles = false;
	/**
	 * Always stored with width as the shorter side; setDevDimesionsAndOri swaps the values when
	 * needed.
	 */
	public int deviceWidth;
	public int deviceHeight;
	public int curOrientation = 0;
	/**
	 * assetCount is the total file count built by countAssets, and curAsset is the number copied
	 * so far. copyProgress is curAsset * 100 / assetCount.
	 */
	public int assetCount = 0;
	public int curAsset = 0;
	
	/**
	 * URLs that handleViewChangeMainThread opens when switching to the news or twitter article
	 * view; they must be set before that switch.
	 */
	public String sNewsArticleURL = "";
	public String sTwitterArticleURL = "";
	
	SensorManager sensorManager = null;
	private Boolean galleryOn = false;
	
	/**
	 * clearBrowser loads this page into a web view. The Back handler treats a history entry with
	 * this name as the end of an article's history.
	 */
	public final String BLANK_HTML = "blank.htm";
	
	/**
	 * copyFilesDone reports true only when both of these are in eCopyState.
	 */
	private enum eCopyFileState
	{
		eCopiedBundle,
		eCopiedInfo
	};
	
	/**
	 * Ordinals cross to and from native code through isUIViewOnScreen, gPostSwitchToViewChange and
	 * removeCUIView, so the order of these constants has to match the native numbering.
	 */
	public enum eViewType
 	{
 		eUIVIEW_UNSET,
		eUIVIEW_ROOT,
		eUIVIEW_EULA,
		eUIVIEW_SPLASH,
		eUIVIEW_ACCOUNT,
		eUIVIEW_RACE,
		eUIVIEW_NEWS,
		eUIVIEW_NEWS_ARTICLE,
		eUIVIEW_TWITTER_ARTICLE,
		eUIVIEW_INFO,
		eUIVIEW_SETUP,
		eUIVIEW_EVENTSTORE,
		eUIVIEW_CELL_SUB,
		eUIVIEW_FT,
		eUIVIEW_UPDATES
 	};
 	
 	/**
 	 * eNUM_NAV_BAR_TABS also serves as a no-tab value: getTabFromViewType returns it for views
 	 * without a tab, and resumeApp passes it to setCLaunchTab.
 	 */
 	public enum eUINavBarTab
 	{
 		eTAB_RACE,
 		eTAB_INFO,
 		eTAB_NEWS,
 		eTAB_SETUP,
 		eNUM_NAV_BAR_TABS
 	};
 	
 	/**
 	 * getPassType indexes this enum by the native getCAppPassType result, so its order must match
 	 * the native numbering. A value of 0 gives PASSTYPE_UNDEFINED.
 	 */
 	public enum eAppPassType
 	{
 		PASSTYPE_UNDEFINED,
 		SEASONPASS,
 		STARTERPASS_INAPP,
 		STARTERPASS_EXT
 	};
	
 	public timingPurchaseObserver mTimingPurchaseObserver = null;
 	public AmazonTimingPurchaseObserver mAmazonTimingPurchaseObserver = null;
 	public BillingService mBillingService = null;
 	public boolean isAmazonDevice = false;
 	
 	// forwards touches to native code, ignored while the splash is on screen
 	public View.OnTouchListener mTouchListener = new View.OnTouchListener()
 	{
 		public boolean onTouch(View v, MotionEvent event)
 		{
 			int iAction = event.getAction();
 			
 			if (!isViewOnScreen(eViewType.eUIVIEW_SPLASH))
 			{
 				boolean bMultiTouchSupport = getCDeviceSupportsMultiTouch();
 				if (bMultiTouchSupport)
 				{
 					// Masking removes the pointer-index bits, so a second finger's down or up
 					// arrives as ACTION_POINTER_DOWN or ACTION_POINTER_UP. Only pointers 0 and 1
 					// are forwarded, even when more fingers are down.
 					iAction &= MotionEvent.ACTION_MASK;
 					
 					if (Wrap2plus.getPointerCount(event) > 1)
 					{
 						float x1 = Wrap2plus.getX(event, 0);
 						float x2 = Wrap2plus.getX(event, 1);
 						float y1 = Wrap2plus.getY(event, 0);
 						float y2 = Wrap2plus.getY(event, 1);
 						doubleTouchScreen(x1, y1, x2, y2, iAction);
 					}
 					else
 						touchScreen(event.getX(), event.getY(), iAction);
 				}
 				else
 					touchScreen(event.getX(), event.getY(), iAction);
 			}
 			
 			// The touch is always consumed, including while the splash is up and nothing is
 			// forwarded.
 			return true;
 		}
 	};
 	
	@Override
	public void onStart() 
	{
		super.onStart();
		this.bActivityStarted = true;
		
		// getExtras() is used without a null check, so the activity expects to be launched with
		// extras that include FLURRYID.
		FlurryAgent.onStartSession(this, getIntent().getExtras().getString("FLURRYID"));
    }
	
	@Override
	public void onStop() 
	{
		super.onStop();
		this.bActivityStarted = false;
				
		try
		{
			// A fallback release: onPause normally releases the wake lock, so a lock still held
			// here means onPause did not get to release it.
			if (wl.isHeld())
			{
				myDebug("Wake Lock still held by this point, did we receive an onPause()?", true);
				wl.release();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		FlurryAgent.onEndSession(this);
    }
	
	@Override
	public void onPause() 
	{
		// The flags are set first so that any later focus change or resume sees the paused state.
		bActivityPaused = true;
		bAppNeedsResume = true;
		super.onPause();
				
		try
		{
			// The native root controller is paused whether or not the app has finished starting.
			// The appPausing call below happens only after startApp has run.
			if (glRootViewController.glRootController != null)
				glRootViewController.glRootController.onPause();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (wl.isHeld())
				wl.release();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (mInfoVC != null)
			mInfoVC.setDoneInitialUpdateCheck(false);
		
		boolean bDisableMultitask = false;
		
		// multitasking is disabled if we are on the following screens
		if (isViewOnScreen(eViewType.eUIVIEW_INFO) || isViewOnScreen(eViewType.eUIVIEW_NEWS_ARTICLE) || isViewOnScreen(eViewType.eUIVIEW_TWITTER_ARTICLE))
			bDisableMultitask = true;
			
		// Skipped after terminateApp, so a deliberate exit is not treated as a suspend.
		if (bAppRunning && !bDontSuspend)
		{
			if (bDisableMultitask)
				disableCMultitasking();
			
			try
			{
				glRootViewController.glRootController.appPausing();
			}
			catch(Exception e)
			{
				myDebug("onPause() exception: " + e.getMessage(), true);
			}
		}
	}
	
	/**
	 * Runs the native resume work once per pause, and only while the activity is not paused. It is
	 * called from onResume when focus is already held, and from onWindowFocusChanged when focus
	 * arrives after onResume. The wake lock is reacquired on every call that passes the paused
	 * check, even when there is no resume work to do.
	 */
	private void resumeApp()
	{
		if (!bActivityPaused)
		{
			if (!wl.isHeld())
				wl.acquire();
			
			if (bAppNeedsResume)
			{				
				if (bAppRunning)
				{
					try
					{
						glRootViewController.glRootController.appResuming();
					}
					catch(Exception e)
					{
						myDebug("resumeApp() exception: "+e.getMessage(), true);
					}
					
					// Push registration is refreshed on every resume, except on Amazon-branded
					// devices, where setupGCM is never called.
					if (!isAmazonDevice)
						setupGCM();
					
					// With no root controller, the root view is requested and the launch tab is
					// set to eNUM_NAV_BAR_TABS, the no-tab value.
					if (glRootViewController.glRootController == null)
					{
						glRootViewController.gPostSwitchToViewChange(eViewType.eUIVIEW_ROOT.ordinal(), true, false);
						setCLaunchTab(eUINavBarTab.eNUM_NAV_BAR_TABS.ordinal());
					}
					else
					{	
						glRootViewController.glRootController.onResume();
					}
				}
				
				bAppNeedsResume = false;
			}
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		bActivityPaused = false;
		
		if (bAppHasFocus)
			resumeApp();
		
		// On Amazon-branded devices, a user id request starts on each resume, but only when the
		// observer is set up and no purchase is in progress.
		if (isAmazonDevice)
		{
			if (mAmazonTimingPurchaseObserver != null)
			{
				if (this.mAmazonTimingPurchaseObserver.isSetup())
				{
					if (!mAmazonTimingPurchaseObserver.isPurchaseInProgress())
						PurchasingManager.initiateGetUserIdRequest();
				}
			}
		}
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		myDebug("onDestroy() called", false);
		
		// Stop listening to licenced check
		if (mChecker != null)
			mChecker.onDestroy();

		// The teardown mirrors setupBillingService: the observer and billing service exist only
		// for the starter in-app pass on non-Amazon devices.
		eAppPassType ePassType = getPassType();
		if(ePassType == eAppPassType.STARTERPASS_INAPP && !this.isAmazonDevice)
		{
			if (mTimingPurchaseObserver != null)
				BillingResponseHandler.unregister(this.mTimingPurchaseObserver);
			if (mBillingService != null)
				mBillingService.unbind();
		}
						
		// Matches the registerReceiver call in onCreate.
		if (networkStatusHandler != null)
			unregisterReceiver(this.networkStatusHandler.mConnReceiver);
		
		try 
		{   	
	        glRootViewController.glRootController.appTerminating();
	    } 
		catch(Exception e)
		{
			myDebug("onDestroy() exception: "+e.getMessage(), true);
		}
		
		// stop the main thread callbacks
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		super.onWindowFocusChanged(bHasFocus);		
		
		// Focus is recorded as gained only while resumed, and as lost only while paused. A dialog
		// that takes focus during normal use therefore leaves bAppHasFocus unchanged.
		if(!bAppHasFocus && !bActivityPaused && bHasFocus)
		{
			bAppHasFocus = true;
		}
		else if(bAppHasFocus && bActivityPaused && !bHasFocus)
		{
			// Losing focus while paused tells the native controller that its GL resources have
			// been freed.
			bAppHasFocus = false;
			
			if (glRootViewController.glRootController != null)
				glRootViewController.glRootController.glViewResourcesFreed();
		}
		
		// Covers the case where onResume ran before focus arrived and therefore skipped resumeApp.
		if (bHasFocus && !bActivityPaused && bAppNeedsResume)
			resumeApp();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
         switch (keyCode) {
             // Menu toggles the native nav bar and consumes the key, but only when the native side
             // reports the bar available; otherwise the key is returned unconsumed.
             case KeyEvent.KEYCODE_MENU:
            	 	myDebug("Menu button pressed", false);
	            	boolean bNavBarEnabled = getCLockMenuBarAvailable();
	            	if (bNavBarEnabled)
	            	{
		            	hideShowMainNavBar();
		            	return true;
	            	}
	            	else
	            		return false;
                 
             // Search is consumed and otherwise ignored.
             case KeyEvent.KEYCODE_SEARCH:
            	 	myDebug("Search button pressed", false);
            	 	return true;
             // Back is handled according to the first matching view on screen, checked in this
             // order, and the method then returns false.
             case KeyEvent.KEYCODE_BACK:
 	        		myDebug("Back button pressed", false);
 	        		
 	        		if (isViewOnScreen(eViewType.eUIVIEW_ACCOUNT))
 	        		{
 	        			WebView webView = (WebView)findViewById(R.id.account_webview);
 	        			if (webView != null)
 	        			{	
	 	        			if (webView.canGoBack() == true)
	 	        			    webView.goBack();
 	        			}
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_NEWS_ARTICLE))
 	        		{
 	        			try
 	        			{
	 	        			WebView webView = (WebView)findViewById(R.id.webViewNews);
	 	        			boolean bNoBack = true;
	 	        			if (webView != null)
	 	        			{	
	 	        				WebBackForwardList list = webView.copyBackForwardList();
	 	        			    // clearBrowser also loads blank.htm into this web view, so its
	 	        			    // history can end at that page. Example: with history [blank.htm,
	 	        			    // article] and current index 1, the previous item is blank.htm, so
	 	        			    // the article closes instead of going back. At index 0 there is
	 	        			    // nothing behind, bNoBack stays true, and the article closes as
	 	        			    // well.
	 	        			    int iBackStackSize = list.getCurrentIndex();
	 	        			    if (iBackStackSize > 0)
	 	        			    {
	 	        			    	WebHistoryItem itemBack = list.getItemAtIndex(iBackStackSize-1);
	 	        			    	WebHistoryItem itemCurrent = list.getItemAtIndex(iBackStackSize);
	 	        			    	if (itemBack.getUrl().contains(BLANK_HTML) || !webView.canGoBack() || itemBack == itemCurrent)
	 	        			    		bNoBack = true;
	 	        			    	else
	 	        			    		bNoBack = false;
	 	        			    }
	 	        			    if (bNoBack)
	 	        			    	closeNewsArticle(true);
	 	        			    else
	 	        			    	webView.goBack();
	 	        			}
 	        			}
 	        			catch(Exception e)
 	        			{
 	        				
 	        			}
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_TWITTER_ARTICLE))
 	        		{
 	        			// Twitter articles have no back navigation; Back always closes them.
 	        			closeNewsArticle(false);
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_RACE))
 	        		{	
 	        			mDialogHandler.postExitAppConfirmDialog();
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_INFO))
 	        		{
 	        			// The info view gets the first chance to handle Back, and the exit
 	        			// confirmation appears only when it cannot go back any further.
 	        			if (!mInfoVC.navInfobaseBack(false))
 	        			{
 	        				mDialogHandler.postExitAppConfirmDialog();
 	        			}	
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_NEWS))
 	        		{
 	        			mDialogHandler.postExitAppConfirmDialog();
 	        		} 	        		
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_SETUP))
 	        		{
 	        			mDialogHandler.postExitAppConfirmDialog();
 	        		}
 	        		else if (isViewOnScreen(eViewType.eUIVIEW_EVENTSTORE))
 	        		{
 	        			// From the event store, Back returns to the race view rather than offering
 	        			// to exit.
 	        			glRootViewController.gPostSwitchToViewChange(eViewType.eUIVIEW_RACE.ordinal(), false, false);	
 	        		}
 	        		
 	        		return false;
         }
         return false;
   }
   
   
	/**
	 * Needs both mChecker and mLicenseCheckerCallback, which LicenseSetupThread builds just before
	 * calling this.
	 */
	private void doLicenseCheck()
	{
	    mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	 /**
	  * Builds the timing directory name from the package name. Example: with TimingType ABC and
	  * package com.lanredex.abctimingapp2013.basic, the second branch replaces
	  * com.lanredex.abctimingapp with ABC_, giving ABC_2013.basic, and dropping .basic leaves
	  * ABC_2013. A package containing com.lanredex.timingapp has that prefix replaced instead.
	  */
	 public void setTimingDir()
     {
  	   String sTimingDir = this.getPackageName();
	   
	   if(sTimingDir.contains("com.lanredex.timingapp"))
		   sTimingDir = sTimingDir.replace("com.lanredex.timingapp", TimingType + "_");
	   else
		   sTimingDir = sTimingDir.replace("com.lanredex." + TimingType.toLowerCase(Locale.UK) + "timingapp", TimingType + "_");
	   
	   //remove basic from package if exists
	   sTimingDir = sTimingDir.replace(".basic", "");
  
	   this.timingDir = sTimingDir;
     }
     
     public String getTimingDir()
     {
  	   return this.timingDir;
     }
     
     /**
      * Builds the stem that names the SharedPreferences files and the pre-API-9 external folder.
      * Example: package com.lanredex.abctimingapp2013.basic with pass tag P becomes
      * abctimingapp2013_P, or .abctimingapp2013_P when debugging is off. getPassTag is native, so
      * the libraries must already be loaded when this runs.
      */
     public void setTimingStem()
     {
    	 String s = this.getPackageName().replace("com.lanredex.", "");
    	 s = s.replace(".basic", "");
    	 String sPath = s  + "_" + getPassTag();
    	 if(!this.myDebugOn)
    		 sPath = "." + sPath;
    	 
    	 this.timingStem = sPath;
     }
     
     public String getTimingStem()
     {
  	   return this.timingStem; 
     }
	 
     // Checks for a system feature, looking up PackageManager.hasSystemFeature by reflection
 	 public static boolean hasSystemFeature(Context context, String featureName)
 	 {
         // Get the package manager instance
         PackageManager pm = context.getPackageManager();
         // Returns false when the method is missing or when invoking it throws. A non-null result
         // that is not a Boolean counts as true.
         boolean bRetVal = false;
         try
         {
        	// if the method isn't available, the following code will throw an exception
        	Method sysFeature = PackageManager.class.getMethod("hasSystemFeature", String.class);
                
        	// now can safely call hasSystemFeature
            if(sysFeature != null)
            {
	            try
	            {
	            	// invoke boxes the primitive boolean result, so obj is normally a Boolean.
	            	Object obj = sysFeature.invoke(pm, featureName);
	            	if (obj != null)
	            	{
	            	    if (obj instanceof Boolean)
	            	    	bRetVal = (Boolean)obj;
	            	    else
	            	    	bRetVal = true;
	            	}
	          
	            }
	            catch(InvocationTargetException invEx)
	            {
	            	
	            }
	            catch(IllegalAccessException ie)
	            {
	                System.err.println("unexpected " + ie);
	            }
            }
         }
         catch(NoSuchMethodException nsme)
         {
         }
             
         return bRetVal;
     }
 	
 	// This method allows us to test if a given receiving object responds to a given method, and if so it calls that method
 	public static boolean checkMethodExistsAndCall(Object objReceiver, String sMethodName, boolean bStaticMethod, Class<?>[] paramTypes, Object[] paramList)
 	{
         // getMethod finds only public methods, inherited ones included, whose parameter types
         // match paramTypes exactly. A true result means the call returned without throwing; any
         // lookup or invocation exception gives false. The method's return value is discarded, so
         // a caller that needs output passes a mutable argument, as setDevDimesionsAndOri does
         // with a Point.
         boolean bRetVal = false;
         try
         {
        	// if the method isn't available, the following code will throw an exception
        	Method toCall = objReceiver.getClass().getMethod(sMethodName, paramTypes);
                
        	// now can safely call the method
        	try
        	{
	            if(toCall != null)
	            {
	            	// For a static method the receiver is used only to find the class, and invoke
	            	// is given null.
	            	if (bStaticMethod)
	            	{
	            		toCall.invoke(null, paramList);
	            		bRetVal = true;
	            	}
	            	else
	            	{	
	            		toCall.invoke(objReceiver, paramList);
	            		bRetVal = true;
	            	}
	            }
        	}
	        catch(NullPointerException npe)
	        {
	        	
	        }
         }
         catch(Exception e)
         {
        	
         }
             
         return bRetVal;
     }
 	
 	/**
 	 * Returns the instance most recently created, or null until onCreate has run.
 	 */
 	public static timing getActivity()
 	{
 		return timingActivity;
 	}
 	
 	/**
 	 * Goes through the reflective helper, so the call is simply skipped where CookieManager lacks
 	 * this static method. onCreate calls it first, before this activity creates any web view.
 	 */
 	private void enableWebviewCookieSupport()
 	{
	 	Class[] paramType={boolean.class};
	 	Object[] paramList={true};
		checkMethodExistsAndCall(CookieManager.getInstance(), "setAcceptFileSchemeCookies", true, paramType, paramList);
 	}
		
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before super.onCreate and before this activity has created any WebView.
		enableWebviewCookieSupport();
        super.onCreate(savedInstanceState);
        
        timingActivity = this;
        
        // requestWindowFeature has to come before any setContentView; the first one happens later,
        // in handleViewChangeMainThread.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        PackageInfo info = null;
		String sPackageName = this.getPackageName();
    	try 
    	{
    		PackageManager pm = this.getPackageManager();
			info = pm.getPackageInfo(sPackageName, 0);
			
			int iFlags = info.applicationInfo.flags;
			
			// Debug logging, and whether the storage stem gets its dot prefix, both follow the
			// package's debuggable flag.
			this.myDebugOn = (iFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			
			myDebug("Package info set", false);
			
		} 
    	catch (PackageManager.NameNotFoundException e1) 
    	{
			e1.printStackTrace();
			
			myDebug("Package Info Not Found", false);
		}
        
    	Bundle b = getIntent().getExtras();
    	// Extras are required: TimingType comes from DEFAULTTEXT, and push_url is read from the
    	// same bundle further down.
    	TimingType = b.getString("DEFAULTTEXT");
    	
    	String sDeviceBrand = Build.BRAND;
    	// This brand check chooses between Amazon and Google billing, and also decides whether
    	// licensing and GCM run.
    	this.isAmazonDevice = sDeviceBrand.equalsIgnoreCase("amazon");
    	 
    	myDebug("Timing Type = "+TimingType, false);
    	
    	// The replacement handler logs the crash and then passes it to the previous default
    	// handler, so the usual crash handling still takes place.
    	final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
    	{
    		@Override
    		public void uncaughtException(Thread t, Throwable ex) 
    		{
    			System.err.println("Thread crashed, name: " + t.getName());
                System.err.println("Exception was: " + ex.toString() + " msg: " + ex.getMessage());
                ex.printStackTrace();
                
                // the system's handler ends the app
                if (defaultHandler != null)
                	defaultHandler.uncaughtException(t, ex);
    		}
    	});
    	
    	this.sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
       
    	try
    	{
    		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        	// FULL_WAKE_LOCK keeps the screen on at full brightness. The lock is released in
        	// onPause or onStop and reacquired in resumeApp.
        	wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
        	wl.acquire();
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	
    	// Created on the main thread, so posted runnables run there; callbackHandler and
    	// waitForCopyFiles rely on this.
    	this.mHandler = new Handler();
    	
    	this.networkStatusHandler = new NetworkStatusHandler();
    	// Logs reachability on each connectivity change; the receiver is unregistered in
    	// onDestroy.
    	registerReceiver(this.networkStatusHandler.mConnReceiver, 	new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    	       	
    	//load our library
    	try
    	{
    		// The libraries must load before any native method is called; setCCommonCMainEnv and
    		// setCarrierName are the first native calls afterwards.
    		System.loadLibrary("timingcommona");
    	}
        catch(Exception e)
        {
        	myDebug("Could not link in the timingcommona lib", false);
        }
        
        
		try
		{
			System.loadLibrary("commonc");
			System.loadLibrary("timingcommonc");
		}
        catch(Exception e)
        {        	        	
        	myDebug("Could not link in the commonc lib!", false);
        }        
		
        setCCommonCMainEnv();
        setCarrierName();
		
        //check notification
        String pushURL = b.getString("push_url");
        
        // A push notification's URL makes the app open on the news tab showing that article.
        // onNewIntent does the same when the activity is already running.
        if (pushURL != null && pushURL.length() != 0)
        {
        	//launch news tab and url
        	eUINavBarTab eLaunchTab = eUINavBarTab.eTAB_NEWS;
        	setCLaunchTab(eLaunchTab.ordinal());
        	
        	setCNewsLaunchArticleURL(pushURL);
        }	
        
    	// Order matters: the stem names the SharedPreferences files behind getHasRunBefore and the
    	// path getters, and building it needs the native getPassTag.
    	setTimingDir();
    	setTimingStem();
    	
    	myDebug("Timing Type = "+TimingType, false);
    	
    	//verify paths are still valid if we've been run
    	if ((getHasRunBefore() && ((getRootAppPath().length() == 0) || (getRootDataPath().length() == 0))))
    	{
    		myDebug("App has been run flag set but we're missing a path!? Clearing run flag for ass save.", true);
    		// A stored run flag without both stored paths is reset, so the paths are chosen again
    		// as on a first run.
    		setHasRunBefore(false);
    	}
    	
    	String sRootAppPath = "";
    	String sRootDataPath = "";
    	
    	// On a first run the storage location is chosen and stored. Later runs reuse the stored
    	// paths unchanged.
    	if (getHasRunBefore() == false)
    	{
    		forceCopyFiles = true;
    		
    		//determine install space, use external memory if there's enough, otherwise internal
    		myDebug("Checking Install Paths", false);
    		
    		// Check for external mem
    		long extMemFree = getAvailableExternalMemorySize();
    		myDebug("Found "+extMemFree+" External Memory", false);        		
    		
    		// Check internal mem
    		long intMemFree = getAvailableInternalMemorySize();
    		myDebug("Found "+intMemFree+" Internal Memory", false);
    		
    		// Set path flags
    		if(extMemFree >= APPMEM_NEEDED)
    		{
    			myDebug("Sufficient external memory found, using for our App data", false);    			
    			// External storage is chosen when it has at least 65536 KB free.
    			// getAvailableExternalMemorySize returns -1 when storage is not mounted, which
    			// always fails that test and falls through to internal storage.
    			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    			
    			// On API level 9 or later, the app-specific external files directory is used.
    			// Older versions get a folder named after the stem on the storage root, for
    			// example <storage root>/.abctimingapp2013_P.
    			if (currentapiVersion >= android.os.Build.VERSION_CODES.GINGERBREAD)
    			{	
    				sRootAppPath = getExternalFilesDir(null).getAbsolutePath();
    			}
    			else
    			{
    				sRootAppPath = Environment.getExternalStorageDirectory() + "/" + getTimingStem();
    			}
    			
    			// The data path is always the app path plus the timing directory, for example <app
    			// path>/ABC_2013.
    			sRootDataPath = sRootAppPath + "/" + getTimingDir();
    		}
    		else if (intMemFree >= APPMEM_NEEDED)
    		{
    			myDebug("Insufficient or unavailable external memory, using internal memory for App data instead", false);
        		sRootAppPath = getFilesDir().getAbsolutePath();
        		sRootDataPath = sRootAppPath + "/" + getTimingDir();
    		}
    		else
    		{
    			// Without enough space, a dialog is shown and onCreate returns before the paths
    			// are stored, before init runs and before the run flag is set.
    			myDebug("Oooff - not enough memory!", false);
    			String sMsg = getCTranslation("This device does not have enough available memory to install.");
    			dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_NOMEM, "", sMsg, "", "");
    			return;
    		}
    		
        	setRootAppPath(sRootAppPath);
        	setRootDataPath(sRootDataPath);
        	
        	// Creates the app data dir if none exists     	
        	File appPathDir = new File(sRootAppPath); 
                    
        	// mkdir creates only the final folder, so its parent must already exist.
        	if (appPathDir.exists() == false) 
        	{
            	appPathDir.mkdir();
        	}
    	}
    	else
    	{
    		myDebug("Using Stored Paths", false);
    		sRootAppPath = getRootAppPath();
    		sRootDataPath = getRootDataPath();
    	}
    	
    	// Native code receives the paths on every launch, either newly chosen or read back from
    	// SharedPreferences.
    	setCDataPaths(sRootAppPath, sRootDataPath);
    	 	
    	String ver = info.versionName;
		setAppVersion(ver);
		
		// init continues startup: it sends device metrics to native code, then shows the EULA or
		// calls agreeToTerms.
		init();        
		
		myDebug("Root app Path:"+sRootAppPath, false);
		myDebug("Root data Path:"+sRootDataPath, false);
		
		reportOpenGLESVersion();
    }
	
	/**
	 * Logs the device's OpenGL ES version as a Flurry event once per install. The flag lives in
	 * the stem's Settings preferences, so a different stem reports again.
	 */
	private void reportOpenGLESVersion()
	{
		// only report once on install
		boolean bReportedESVersion = getHasReportedESVersion();
		
		if (bReportedESVersion == false)
		{
			// determine the OpenglES version for this device
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	
			String sESVer = configurationInfo.getGlEsVersion();
			
			FlurryAgent.logEvent("Device supports ES version: " + sESVer );
			
			setHasReportedESVersion(true);
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) 
	{
		myDebug("onNewIntent called", false);
		
		// Handles a push notification tapped while the activity already exists, using the same
		// news-tab launch as onCreate.
		String sURL = intent.getStringExtra("push_url");
        
        if (sURL != null && sURL.length() != 0)
        {
        	//launch news tab and url
        	eUINavBarTab eLaunchTab = eUINavBarTab.eTAB_NEWS;
        	setCLaunchTab(eLaunchTab.ordinal());
        	
        	setCNewsLaunchArticleURL(sURL);
        }	
		
		super.onNewIntent(intent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		myDebug("onSaveInstanceState called", false);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Native methods are implemented in the libraries loaded in onCreate. Calling one before those
	 * loads succeed throws UnsatisfiedLinkError.
	 */
	public native void updateAppForLoginStatus(String sUserName, String sSessionToken);
	
	public native void savePrefs(int iPrefs); 
	
	public native void setPiracyFlag(int iFlag);    
	
	public native void setUserSubscriptionStatus();
	
	public native String getSeasonName();
	
	public native String getLeagueName();
	
	public native String getBrandTagForRegion();
	
	public native String getPassTag();
	
	public native String getPathBase();
	
	public native String getCCustomUserAgent();
	
	public native String getCUniqueDeviceID();
	
	public native String getBaseProdID();
	
	public native int getPurchaseRestoreVer();
	
	/**
	 * getPassType uses this result as an index into eAppPassType.
	 */
	public native int getCAppPassType();
	
	public native String getCSaltedUUIDHash(String sUUID);
	
	public native byte[] getCSaltedByteArray();
	
	public native boolean getCDeviceSupportsMultiTouch();
	
	public native void setCOSVer(String sOSVersion);
	
	public native void setCCommonCMainEnv();
	
	public native void setCCarrierName(String sCarrierName);
	
	public native boolean isLocalDebug();
	
	public native boolean setAppVersion(String sVersion);
	
	public native boolean setCDataPaths(String sRootAppPath, String sRootDataPath);
	
	private native void setCStatusBarHeight(int iHeight);
	
	public native void setCLaunchTab(int iTab);
	
	public native void reportCPushNotifyPref();
	
	public native void handleMainThreadCallback();
	
	public native boolean isUserEligableForSubscription();
	
	public native void setupView();
	
	public native void initCBootStrapper();
	
	public native void setCDeviceSupportsMultiTouch(boolean bSupportsMultiTouch);
	
	public native void setCNewsLaunchArticleURL(String sURL);
	
	public native void setScreenDensity(float fDensity);
	
	public static native void setCDevicePushToken(String sPushToken);
	
	public native void hideShowMainNavBar();
	
	public native String getCLang();
	
	public native int getCPrefAudioOnSetting();
	
	public native int getCPrefCornerLabelsSetting();
	
	public native int getCPrefFadeSetting();
	
	public native int getCPrefHideSetting();
	
	public native int getCPrefHighQualTexSetting();
	
	public native int getCPrefInterfaceSizeSetting();
	
	public native int getCPrefLockMenuOn();
	
	public native int getCPrefMapSectors();
	
	public native int getCPrefNewsAlertsOn();
	
	public native int getCPrefOverlaySetting();
	 
	public native int getCPrefPushNotifyMask();
	
	public native int getCPrefShowTipsSetting();
	
	public native int getCPrefSpeedUnitsSetting();
	
	public native void setCPrefShowTips(int iShowTips);
	
	public native void setCPrefSettings(int iAudioOnSetting, int iCornerLabelsSetting, int iFadeSetting, int iHideSetting,
								  		int iHighQualTexSetting, int iInterfaceSizeSetting, int iLockMenuOn, int iMapSectors,
								  		int iNewsAlertsOn, int iOverlaySetting, int iShowTipsSetting, int iSpeedUnitsSetting);

    public native void setCLicenseKey(String sLicenseKey);
    
    public native String getCLicenseKey();

    public native String getCTitleBarSportLogoLink();
    
    public native String getCServerCheckLoginURL();
    
    public native void setCPrefLoginStatus(int iVal);
    
    public native String getCPrefLoggedInUsername();    
    
    public native int getCPrefLoginStatus();
    
    public native boolean getCUserNeedsLogin();
    
    public void setupVideoArticle(String sUrl)
    {
    	
    }
    
    public native String getCUUID();
    
    public native void touchScreen(float x, float y, int iAction);
    
    public native void doubleTouchScreen(float x1, float y1, float x2, float y2, int iAction);
    
    public native void disableCMultitasking();
    
    
    
    public native String getCImagePath(String sFilename, String sSubDir);

    public native boolean isUIViewOnScreen(int iViewType);
    
    public native String getCTwitterPage();
    
    public native String getCFacebookPage();
    
    public native String getCBuyAppExternalURL();
    
    public native String getCSupportEmail();
    
    public native String getCVersionPostfix();
    
    public native String getCNewsArticleWhitelistKeys();
    
    public native void finishTwitterLogin(String sURL);
    
    public native int getSessionCount(String sTrackName);
    
    public native String[] getCProductIDs();
    
    public native boolean isProductPurchased(String sProductID);
    
    public native boolean getCInterfaceSizeAvailable();
    
    public native boolean getCHaveCheckedForInfoUpdates();

    public native int getCCurTrackIndex();
    
    public native int getCCurSessionIndex();
    
    public native double getCCurStartDate();
    
    public native String getCCurTrackName();
    
    public native int getCTrackCount();
    
    public native String getCTrackNameByIndex(int iTrackIndex);
    
    public native String getSessionName(String sTrackName, int iIndex);
    
    public native String getCRaceInfoSessionStateText(int iSessionState);
    
    public native String getCRaceInfoRaceStateText(int iRaceState);
    
    public native void setCCurSessionRaceSession(int iTrackIndex, int iIndex);
    
    public native void setNewRaceSessionStartTime(int iTrackIndex, int iIndex);
    
    public native String getCResetPasswordURL();
    
    public native String getCServerAccountEditURL();
    
    public native String getCServerSignupURL();
    
    public native String getCPublicKey();
    
    public native boolean canAuthenticateQuietly();
    
    public native String getCReportPushNotificationFlagURL();
    
    public native String getC2DMRegIDRecordURL();
    
    public native boolean getCLockMenuBarAvailable();
    
    public native boolean getCLoginDisabled();
    
    public native String getCTranslation(String sText);
    
    public native String getCHexEncMD5Hash(String sInput);
    
    private class CopyFileSetupThread implements Runnable
    {
    	/**
    	 * Runs on its own thread, started by agreeToTerms, and needs mInfoVC to exist before it
    	 * starts. Copying the bundle always clears eCopiedInfo, so the infobase is copied again on
    	 * top of the fresh bundle. Each flag is added only after its copy returns, so
    	 * copyFilesDone on the main thread turns true only once both copies are finished.
    	 */
    	public void run()
    	{
    		if (!eCopyState.contains(eCopyFileState.eCopiedBundle))
    		{
	        	copyAssetsFromBundle();
	        	eCopyState.remove(eCopyFileState.eCopiedInfo);
	        	eCopyState.add(eCopyFileState.eCopiedBundle);
    		}
    		
    		if (!eCopyState.contains(eCopyFileState.eCopiedInfo))
    		{
    			mInfoVC.copyInfobaseFromBundle();
	        	eCopyState.add(eCopyFileState.eCopiedInfo);
    		}
    	}
    }
    
    private class LicenseSetupThread implements Runnable
    {
    	/**
    	 * Builds the license checker on a background thread, using a ServerManagedPolicy seeded
    	 * with the native salt, the package name and the device id, then starts the check. Results
    	 * go to licenseCheckerCallbackHandler. onDestroy skips mChecker while it is still null.
    	 */
    	public void run()
    	{
    		mLicenseCheckerCallback = new licenseCheckerCallbackHandler();
    		String sDevID = getCUniqueDeviceID();
            String sPubKey = getCPublicKey();
            byte[] sSalt = getCSaltedByteArray();
            timing t = getActivity();
            mChecker = new LicenseChecker(t, 
                    new ServerManagedPolicy(t,
                        new AESObfuscator(sSalt, getPackageName(), sDevID)),
                    sPubKey);
            doLicenseCheck();
    	}
    }
    
    private void setContentViewSize()
    {
    	// Only logs the content size, which reads 0 by 0 before the first layout pass.
    	View content = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    	
    	int iWidth = content.getWidth();
    	int iHeight = content.getHeight();
    	
    	myDebug("Set content w: "+iWidth+" h: "+iHeight, false);
    }
    
    public void setDevDimesionsAndOri()
    {
    	// Starts from the display's reported size. Where Display has getRealSize, the full
    	// physical size written into the Point in paramList replaces it.
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         
         Class[] paramTypes = {Point.class};
         Object[] paramList = {new Point()};
         this.deviceWidth = display.getWidth();
         this.deviceHeight = display.getHeight();
         
         // On success, the Point passed through paramList now holds the real size, which is read
         // back out of the array.
         if (checkMethodExistsAndCall(display, "getRealSize", false, paramTypes, paramList))
         {
        	 this.deviceWidth = ((Point)paramList[0]).x;
        	 this.deviceHeight = ((Point)paramList[0]).y;
         }
    	
        //set the orientation
        curOrientation = display.getOrientation();
        
        //if w > h swap so the width is always the shorter side
        if (this.deviceWidth > this.deviceHeight)
        {
        	// Orientation is derived from the size alone and overwrites the value read from the
        	// display. Example: 1280x720 becomes width 720, height 1280 and ROTATION_90, while
        	// 720x1280 is kept as is and gives ROTATION_0.
        	curOrientation = Surface.ROTATION_90;
        	
        	int iNewWidth = this.deviceHeight;
        	this.deviceHeight = this.deviceWidth;
        	this.deviceWidth = iNewWidth;
        }
        else
        {
        	curOrientation = Surface.ROTATION_0;
        }
        
        myDebug("Set device w: "+this.deviceWidth+" h: "+this.deviceHeight, false);
    }
    
    void setSplashImage()
    {    	
    }
    
    void displaySplashScreen()
    {   
    	// The flag is set before the switch is posted; onConfigurationChanged reads it to refresh
    	// the splash image.
    	bSplashOnScreen = true;
    	
        //setup view
    	glRootViewController.gPostSwitchToViewChange(eViewType.eUIVIEW_SPLASH.ordinal(), false, false);
    	
    	setSplashImage();
    }
    
    private void agreeToTerms()
    {
    	// Reached from the EULA's agree button on a first run, and directly from init on later
    	// runs. Setting the run flag here means the EULA appears only until it has been accepted
    	// once.
    	setHasRunBefore(true);
    	
    	myDebug("Using Stored Paths", false);
   	
    	PackageManager pm = this.getPackageManager();
    	PackageInfo info = null;
    	String sPackageName = this.getPackageName();
    	try 
    	{
			info = pm.getPackageInfo(sPackageName, 0);
		} 
    	catch (PackageManager.NameNotFoundException e1) 
    	{
			e1.printStackTrace();
			
			myDebug("Package  Info Not Found", true);
		}
    	
    	// mInfoVC must exist before the copy thread starts, because the thread calls its
    	// copyInfobaseFromBundle.
    	mDialogHandler = new dialogHandler();
    	mInfoVC  = new infoViewController();
    	try
    	{
    		// If the calendar model cannot be built, the failure is logged, mCalendarModel stays
    		// null and startup continues.
    		mCalendarModel = new calendarModel();
    	}
    	catch(Exception ex)
    	{
    		myDebug("Calendar model creation failed: "+ex.getMessage(), true);
    	}
    	
    	String ver = info.versionName;
    	// Marker file names include the app version. Example: version 2.1 gives <app
    	// path>/Bundle2.1.ver and <app path>/<timing dir>/cache/Info2.1.ver, so a new version
    	// finds no markers and copies again.
    	File bundleVerFile = new File(this.getRootAppPath() + "/Bundle" + ver + ".ver");
    	File infoVerFile = new File(this.getRootAppPath() + "/" + timingDir + "/cache/Info" + ver + ".ver");
    	
    	// On a first run the markers are ignored and both copies run.
    	if (!forceCopyFiles)
    	{
	    	if (bundleVerFile.exists())
	    		eCopyState.add(eCopyFileState.eCopiedBundle);
	    	
	    	if (infoVerFile.exists())
	    		eCopyState.add(eCopyFileState.eCopiedInfo);
    	}
    	
    	
    	// start copy thread if version mismatch(never copied correct version)
    	if (!copyFilesDone() || forceCopyFiles)
    	{
	    	// Copying is skipped only when both markers exist and this is not a first run.
	    	// Otherwise a progress dialog stays up while the thread works.
	    	CopyFileSetupThread copyFileThread = new CopyFileSetupThread();
	    	Thread t = new Thread(copyFileThread);
	    	t.setName("CopyFileSetupThread");
	    	t.start();
	    	
	    	String sMsg = getCTranslation("Performing initial startup operations...");
	    	dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_COPYFILES, "", sMsg, "", "");
    	}
    	
    	
    	// These views are inflated without a parent.
    	LayoutInflater inflatorService = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	this.splashView = inflatorService.inflate(R.layout.splash, null);
    	this.mainView = inflatorService.inflate(R.layout.main, null);
    	this.progressView = inflatorService.inflate(R.layout.progress, null);
    	this.productStoreView = inflatorService.inflate(R.layout.product_store, null);
    
    	
    	
    	displaySplashScreen();
	    
    	// waitForCopyFiles returns at once and keeps re-posting itself until copying is done;
    	// callbackHandler then starts the 500 ms pump.
    	waitForCopyFiles();
	    
	    //start main thread async callbacks
	   callbackHandler(); 
    }
    
    private void disagreeToTerms()
    {
    	//close app
    	System.exit(0);
    	this.finish();
    }
    
    private void setStatusBarHeight()
    {
        // Looks up platform dimension resources by name, where an id of 0 means not found. Each
        // one found overwrites result, so the last one present among status bar height, navigation
        // bar height and landscape navigation bar height is the single value sent to native code.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
    	
		if (resourceId > 0) 
		{
		    result = this.getResources().getDimensionPixelSize(resourceId);
		}
		
		//Check if the device has navigation bar
		resourceId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) 
		{
		    result = this.getResources().getDimensionPixelSize(resourceId);
		}
        
        //Check for landscape version of the same
        resourceId = this.getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) 
		{
		    result = this.getResources().getDimensionPixelSize(resourceId);
		}
		
		this.setCStatusBarHeight(result);
    }
    
    private void init()
    {	
    	// Sends density, screen size, bar height, OS version and multitouch support to native code
    	// before the first view switch.
    	float fDeviceDensity = getResources().getDisplayMetrics().density;
    	setScreenDensity(fDeviceDensity);
    	this.setDevDimesionsAndOri();
    	this.setStatusBarHeight();
    	
    	setCOSVer(Build.VERSION.RELEASE);
    	
    	boolean bSupportsMultiTouch = hasSystemFeature(this, "android.hardware.touchscreen.multitouch");
    	this.setCDeviceSupportsMultiTouch(bSupportsMultiTouch);
    	
	    
    	boolean bRunBefore = getHasRunBefore();
	    
	    // A first run shows the EULA, whose buttons lead to agreeToTerms or to exit.
	    if(bRunBefore == false)
	    {
	    	glRootViewController.gPostSwitchToViewChange(eViewType.eUIVIEW_EULA.ordinal(), false, false);
	    }
	    else
	    {
	    	agreeToTerms();
	    }
    }
    
    private void callbackHandler()
	{
		// Use a loop to pump all callbacks into the main thread
		mHandler.postDelayed(
				new Runnable()
				{
					public void run()
					{
						// Each tick re-posts itself 500 ms later whether or not it did any work,
						// so the loop runs until onDestroy removes all Handler callbacks. Native
						// callbacks are held back until both copies are done.
						if (copyFilesDone())
							handleMainThreadCallback();

						callbackHandler();
					}
				}
		, 500 );
	}
    
    private void setHasRunBefore(boolean bRunFirstTime)
    {
    	// Stored in the <stem>Settings preferences under RunFirstTime, which holds true once the
    	// terms have been agreed. getHasRunBefore defaults to false when the key is absent.
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Settings", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putBoolean("RunFirstTime", bRunFirstTime);
    	
    	// commit writes synchronously, so the flag is on disk before startup continues.
    	editor.commit();
    
    }
	
	private boolean getHasRunBefore()
	{		
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Settings", MODE_PRIVATE);
    	return settings.getBoolean("RunFirstTime", false);
	}
	
	private void setHasReportedESVersion(boolean bReportedESVersion)
    {
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Settings", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putBoolean("reportedESVersion", bReportedESVersion);
    	
    	editor.commit();
    
    }
	
	private boolean getHasReportedESVersion()
	{		
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Settings", MODE_PRIVATE);
    	return settings.getBoolean("reportedESVersion", false);
	}
	
	/**
	 * Paths are kept in a separate <stem>Paths preferences file. The getters return an empty
	 * string when a path is unset, which onCreate treats as missing.
	 */
	private void setRootAppPath(String sRootAppPath)
    {
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Paths", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putString("AppPath", sRootAppPath);
    	
    	editor.commit();
    }
    
    private void setRootDataPath(String sRootDataPath)
    {
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Paths", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putString("DataPath", sRootDataPath);
    	
    	editor.commit();
    }
	
    public String getRootDataPath()
    {
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Paths", MODE_PRIVATE);
    	String sRootDataPath = settings.getString("DataPath", "");    	    	
		
    	return sRootDataPath;
    }
    
    public String getRootAppPath()
    {
    	SharedPreferences settings = getSharedPreferences(this.getTimingStem() + "Paths", MODE_PRIVATE);
    	String sRootDataPath = settings.getString("AppPath", "");    	    	
		
    	return sRootDataPath;
    }

	/**
	 * Free space on the data partition in kilobytes, computed as available blocks times block size
	 * divided by 1024. Example: 250000 blocks of 4096 bytes give 1000000 KB.
	 */
	public static long getAvailableInternalMemorySize() 
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024;
	}

	public static boolean externalMemoryAvailable() 
	{
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Same computation for external storage, or -1 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize() 
	{
		long lAvailableKB;
		
		if (externalMemoryAvailable()) 
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			lAvailableKB = availableBlocks * blockSize / 1024;
		} 
		else 
		{
			lAvailableKB = -1;
		}
		
		return lAvailableKB;
	}
	
	public void infobaseUpdateCanceled()
	{
		// These forwarders do nothing, or return false, until agreeToTerms has created mInfoVC.
		if(mInfoVC != null)
			mInfoVC.infobaseUpdateCanceled();
	}
	
	public void infobaseUpdateCompleted(int iSuccess, int iTotalChanges, int iChangesPulled)
	{
		if(mInfoVC != null)
			mInfoVC.infobaseUpdateCompleted(iSuccess, iTotalChanges, iChangesPulled);
	}
	
	public boolean copyInfobaseFromBundle()
	{
		boolean bSuccess = false;
		if(mInfoVC != null)
			bSuccess = mInfoVC.copyInfobaseFromBundle();
		
		return bSuccess;
	}
	
	private boolean copyAssetsFromBundle()
    {
    	// Runs on the copy thread. It first counts every asset file so copyAssets can report a
    	// percentage, then copies the whole asset tree with force on, and finally writes
    	// Bundle<version>.ver, the marker agreeToTerms checks on later launches.
    	final boolean bSuccess = true;
    	PackageManager pm = this.getPackageManager();
    	String sRootAppPath = this.getRootAppPath();
    	String sPackageName = this.getPackageName();
    	PackageInfo packageInfo;
    	
    	try 
    	{
			packageInfo = pm.getPackageInfo(sPackageName, 0);
		} 
    	catch (PackageManager.NameNotFoundException e1) 
    	{
			e1.printStackTrace();
			
			myDebug("Package Info Not Found", false);
			return false;
		}
    	
    	String ver = packageInfo.versionName;
    	File bundleVerfile = new File(sRootAppPath + "/Bundle" + ver + ".ver");
    	
		try
    	{
    		// Progress starts at 1 so the dialog shows some movement; if this call fails, the
    		// method returns before copying anything.
    		dialogHandler.setDialogProgress(copyfilesDialog, 1);
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
		
		myDebug("!!! Copying assets started !!!", false);
    	
		countAssets("", "");
		copyAssets("", "", true);
		
		
		// The marker is written only after copying, so a copy that is cut short leaves no marker
		// and is redone on the next launch.
		try 
        {
			 Writer wr = new BufferedWriter(new FileWriter(bundleVerfile));

			 wr.write("Verfile");
             wr.close();

        } catch (IOException e) 
        {
             myDebug("Bad", true);
             return false;
        }
		
		myDebug("!!! Copying assets completed !!!", false);

    	return bSuccess;
    }
	
	private boolean checkReachability()
	{
		// The network counts as reachable only when there is an active network of a valid type
		// that is available and connected or connecting; with no active network the result is
		// false.
		boolean bReachable = false;
		
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info != null)
		{
			int iType = info.getType();
			if (ConnectivityManager.isNetworkTypeValid(iType))
			{
				if (info.isAvailable())
				{
					if (info.isConnectedOrConnecting())
					{
						bReachable = true;
					}
				}
			}
		}
		
    	return bReachable;
	}
	
	private void setupBillingService()
	{
		// On non-Amazon devices this starts license checking and GCM, and adds Google billing for
		// the starter in-app pass. On Amazon devices only Amazon billing is set up, again only for
		// that pass. Owned items are loaded only when billing setup succeeded.
		eAppPassType ePassType = this.getPassType();
    	
    	boolean bBasicPass = (ePassType == eAppPassType.STARTERPASS_INAPP) ? true : false;

    	mProductStoreVC = new ProductStoreViewController();
    	boolean bSetupBilling = false;
    	
    	if (!this.isAmazonDevice)
    	{		
	    	LicenseSetupThread licenseThread = new LicenseSetupThread();
	    	Thread licenseSetupThread = new Thread(licenseThread);
	    	licenseSetupThread.setName("LicenseSetupThread");
	    	licenseSetupThread.start();
    	
	    	if(bBasicPass)
	    	{
	    		bSetupBilling = this.setupGoogleBillingService();
	    	}
        	
	    	setupGCM();	
    	}
    	else
    	{
    		if(bBasicPass)
    			bSetupBilling = this.setupAmazonBillingService();
    	}
    	
    	if (bSetupBilling)
    		mProductStoreVC.initialiseOwnedItems();
	}
	
	private boolean setupGoogleBillingService()
	{
		// The observer is registered before the support check, so it stays registered even when
		// billing is unsupported; onDestroy unregisters it. When the service reports no support, a
		// connection dialog is shown and the method returns false.
		this.mTimingPurchaseObserver = new timingPurchaseObserver(this.mHandler);
    	this.mBillingService = new BillingService();    	
    	this.mBillingService.setContext(this);
    	boolean bRetVal = true;
    	
    	BillingResponseHandler.register(this.mTimingPurchaseObserver);

    	//check if billing service is there
    	if (!mBillingService.checkBillingSupported()) 
        {
    		String sTitle = getCTranslation("Can't connect to the Market");
    		String sMsg = getCTranslation("The App failed to connect to the Market, please check your connection and try again.");
            dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_FAILED_TO_CONNECT_TO_MARKET, sTitle, sMsg, "", "");
            bRetVal = false;
    	} 
        
        return bRetVal;
	}
	
	private boolean setupAmazonBillingService()
	{		
		// Always returns true; registering the observer is the only setup step.
		boolean bRetVal = true;
		this.mAmazonTimingPurchaseObserver = new AmazonTimingPurchaseObserver(this);
		PurchasingManager.registerObserver(mAmazonTimingPurchaseObserver);
		
		return bRetVal;
	}
	
	public void waitForCopyFiles()
	{		
		// Polls once a second on the main thread, pushing copyProgress into the dialog. Once both
		// copies are done, it boots native code, sets up billing, licensing and push, closes the
		// dialog and starts the app. In this code, this is the only path to startApp.
		if(copyFilesDone())
		{	
			
			initCBootStrapper();
			
			setupBillingService();
			
			try
			{
				if (this.copyfilesDialog != null)
					dialogHandler.dismissDialog(copyfilesDialog, dialogHandler.eDialogType.eDIALOG_COPYFILES, dialogHandler.eDialogBtnType.eDIALOG_BTN_OK);
			}
			catch(Exception e)
			{	
			}
			
			startApp();			
		}
		else
		{
			dialogHandler.setDialogProgress(this.copyfilesDialog, copyProgress);
			mHandler.postDelayed(new Runnable() 
						{
							public void run() 
							{ 
								myDebug("Waiting for copy files to complete...", false);
								waitForCopyFiles();
							}
						},
						1000
						);
		}
	}
	
	private void startApp()
	{
		// Setting bAppRunning enables the native pause and resume calls in onPause and resumeApp.
		// For the starter in-app pass, subscription status is also set when the user is eligible
		// and can be authenticated without a prompt.
		this.bAppRunning = true;
		
		dismissSplash();
		
		glRootViewController.gPostSwitchToViewChange(eViewType.eUIVIEW_ROOT.ordinal(), false, false);	
		
		eAppPassType ePassType = this.getPassType();
        
        if(ePassType == eAppPassType.STARTERPASS_INAPP)
        {
            if (isUserEligableForSubscription() && canAuthenticateQuietly())
        		setUserSubscriptionStatus();
        }
	}
	
	private void addBrandLogoToBar()
	{
		// Builds <prefix>-<brand tag>-logo.png, with the prefix chosen by TimingType, and looks it
		// up in the Branding image folder through native code. The logo view is changed only when
		// that file decodes to a bitmap.
		String sBrandTag = this.getBrandTagForRegion();
    	if (sBrandTag != null)
    	{
    		ImageView logoImageView = (ImageView)this.findViewById(R.id.LogoImage);
    		if (logoImageView != null)
    		{
    			String sFilename = "";
    			
    			if(this.TimingType.equals("F1"))
    		    	sFilename = "f1-" + sBrandTag + "-logo.png";
    		    else if(this.TimingType.equals("MGP"))
    		    	sFilename = "motogp-" + sBrandTag + "-logo.png";
    		    
		    	String sFilePath = getCImagePath(sFilename, "Branding");
		    	Bitmap logo = BitmapFactory.decodeFile(sFilePath);

		    	
		    	if (logo != null)
		    	{
			    	logoImageView.setBackgroundDrawable(null);
			    	logoImageView.setImageBitmap(logo);
		    	}
    		}
    	}
	}

	public void dismissSplash()
	{
		// Hides the splash and update layouts if they exist. The flag is cleared first, so
		// onConfigurationChanged stops refreshing the splash even if hiding fails.
		bSplashOnScreen = false;
		
		try
		{
			LinearLayout splashLayout = (LinearLayout)this.findViewById(R.id.SplashLayout);
			if (splashLayout != null)
			{
				if (splashLayout.getVisibility() != View.GONE)
				{
					splashLayout.setVisibility(View.GONE);
				}
			}
			LinearLayout updateViewLayout = (LinearLayout)this.findViewById(R.id.UpdateView_layout);
			if (updateViewLayout != null)
			{
					updateViewLayout.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			myDebug("dismissSplash() failed: "+e.getMessage(), true);
			e.printStackTrace();
		}
		
	}
	
	public void lockAutoOrientation(int iOri)
	{
		// iOri 0 locks to the current configuration, 1 to portrait and 2 to landscape; any other
		// value goes straight to setRequestedOrientation. The rotation comes from
		// Display.getRotation by reflection and stays 0 if it cannot be read.
		int iRotation = 0;
		
		Class[] paramTypes = null;
        Object[] paramList = null;
		
        try
        {
	        Method method = this.getWindowManager().getDefaultDisplay().getClass().getMethod("getRotation", paramTypes);
			if (method != null)
			{
				Object obj = method.invoke(this.getWindowManager().getDefaultDisplay(), paramList);
		        iRotation = ((Number)obj).intValue();
			}
        }
        catch(Exception e)
        {
    		
        }
				
		switch (iOri)
		{
			case 0: iOri = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
			// Above FROYO, a device held at rotation 90 or 180 is locked to reverse portrait, and
			// any other rotation to normal portrait.
			case 1:
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                    {
                        if (iRotation == Surface.ROTATION_90 || iRotation == Surface.ROTATION_180)
                            iOri = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        else
                            iOri = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  // portrait
                    }
                    else
                        iOri = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// portrait
                    break;
			// Above FROYO, rotations 0 and 90 lock to landscape, and 180 or 270 to reverse
			// landscape.
			case 2:
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                    {
                        if (iRotation == Surface.ROTATION_0 || iRotation == Surface.ROTATION_90)
                            iOri = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        else
                            iOri = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    else
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // landscape
                    break;
		}
		
		this.setRequestedOrientation(iOri);
	}
	
	public void unlockAutoOrientation()
	{
		// UNSPECIFIED hands orientation control back to the system.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// Recomputes the stored dimensions and orientation after a rotation, swapping width and
		// height as needed.
		this.setDevDimesionsAndOri();
		
		if (this.bSplashOnScreen)
			setSplashImage();	    

	    if (galleryOn == true)
	    {
	    }
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		myDebug("LOW MEMORY WARNING!", true);
	}
	
	public static boolean isOSMainThread()
	{
		// Treats the thread whose id is 1 as the main thread.
		return (Thread.currentThread().getId() == 1) ? true : false;
	}
	
	private void setCurrentAndPreviousViewFlagFromC()
	{
		// The old set becomes the previous set and a new one is built, so anyone already holding
		// the result of getCurrentView keeps an unchanged set. The new set starts out holding
		// eUIVIEW_UNSET, which stays in it alongside each view type the native side reports on
		// screen.
		ePreviousView = eCurrentView;
		
		eCurrentView = EnumSet.of(eViewType.eUIVIEW_UNSET);
		
		eViewType[] viewTypeVals = eViewType.values();
		
		for (int i=0; i<viewTypeVals.length; i++)
		{
			eViewType e = viewTypeVals[i];
			if (this.isUIViewOnScreen(e.ordinal()))
				eCurrentView.add(e);
		}
	}
	
	// bForce allows the view change to go ahead while the splash was on screen
	public void handleViewChangeMainThread(eViewType eNewView, boolean bForce)
	{
		// -1 means leave orientation unlocked; any other value is passed to lockAutoOrientation at
		// the end.
		int iOriAutoLock = -1;
		
		//set prev and current view flags
		setCurrentAndPreviousViewFlagFromC();
		
		//check previous view
		if (wasViewOnScreen(eViewType.eUIVIEW_SPLASH))
		{
			// Leaving the splash needs bForce. An unforced request returns before any teardown,
			// setup, orientation change or page-view log.
			if (!bForce)
			{
				return;
			}
		}
		else if (wasViewOnScreen(eViewType.eUIVIEW_ACCOUNT))
		{
			//clear webview instance
			killBrowser(R.id.account_webview);
		}
		else if (wasViewOnScreen(eViewType.eUIVIEW_NEWS_ARTICLE) || wasViewOnScreen(eViewType.eUIVIEW_TWITTER_ARTICLE))
		{
			//clear webview instance
			FrameLayout webviewLayout = (FrameLayout)this.findViewById(R.id.wv_layout);
			// Both article types share the webViewNews view, so it is hidden and reset to the
			// blank page. Its client and JavaScript setting stay in place until openNewsArticle
			// sets them again.
			webviewLayout.setVisibility(View.GONE);
			WebView webView = (WebView)this.findViewById(R.id.webViewNews);
			webView.setVisibility(View.GONE);
			clearBrowser(R.id.webViewNews);
		}
		else if (wasViewOnScreen(eViewType.eUIVIEW_EVENTSTORE))
		{
			// Closing the store hides its layout and notifies the native root controller.
			TableLayout storeLayout = (TableLayout)this.findViewById(R.id.product_store_layout);
			if (storeLayout != null)
				storeLayout.setVisibility(View.GONE);
			
			glRootViewController.glRootController.postEventStoreClosed();
		}
		
		switch(eNewView)
		{
			case eUIVIEW_UNSET: break;
			
			case eUIVIEW_EULA: 
				//show EULA screen
				this.setContentView(R.layout.eula);
				
				// The EULA buttons are the only way past this screen: agree runs agreeToTerms,
				// which stores the run flag, and disagree exits.
				Button agreeButton = (Button)findViewById(R.id.AgreeButton);
				agreeButton.setText("I Agree");
			    
			    Button disagreeButton = (Button)findViewById(R.id.DisagreeButton);
			    disagreeButton.setText("Don't Agree");
			    
			    //set button handlers
			    agreeButton.setOnClickListener(new View.OnClickListener() 
			    		{
	                    	@Override
							public void onClick(View v) 
	                    	{
	                    		agreeToTerms();
	                    	}
			    		}
			    );
			    
			    disagreeButton.setOnClickListener(new View.OnClickListener() 
			    		{
	                    	@Override
							public void onClick(View v) 
	                    	{
	                    		disagreeToTerms();
	                    	}
			    		}
			    );
			    
				break;
			case eUIVIEW_SPLASH: 
				//show splash screen
				this.setContentView(R.layout.splash);
	            
				break;
			
			case eUIVIEW_ACCOUNT: break;
			
			case eUIVIEW_NEWS:
				break;
			
			case eUIVIEW_NEWS_ARTICLE: 
			{
				openNewsArticle(sNewsArticleURL, true);	
				break;
			}
			
			case eUIVIEW_TWITTER_ARTICLE: 
			{
				openNewsArticle(sTwitterArticleURL, false);	
				break;
			}
			
			// The info view locks orientation to portrait (1) unless the pull-out info view is
			// supported.
			case eUIVIEW_INFO:
			{
				//lock autorotation to portrait for info view if pull out info isn't supported
				if (!mInfoVC.pullOutInfoSupported())
					iOriAutoLock = 1;
				mInfoVC.openInfobase();
				break;
			}
			
			case eUIVIEW_SETUP:
				break;
			
			case eUIVIEW_EVENTSTORE:
				// The store leaves orientation free.
				iOriAutoLock = -1;
				if (mProductStoreVC != null)
				{
					mProductStoreVC.openProductStorePage();
				}
				break;
				
			default: break;
		}
		
		
		
		
		if (iOriAutoLock == -1)
			this.unlockAutoOrientation();
		else
			this.lockAutoOrientation(iOriAutoLock);
		
		// Every view change that gets past the splash check is logged as a page view.
		FlurryAgent.onPageView();
	}
	
	public eUINavBarTab getTabFromViewType(eViewType eView)
	{
		// Only race, news, info and setup map to tabs; any other view gives eNUM_NAV_BAR_TABS.
		eUINavBarTab eRet = eUINavBarTab.eNUM_NAV_BAR_TABS;
		
		switch(eView)
		{
			case eUIVIEW_RACE: eRet = eUINavBarTab.eTAB_RACE; break;
			case eUIVIEW_NEWS: eRet = eUINavBarTab.eTAB_NEWS; break;
			case eUIVIEW_INFO: eRet = eUINavBarTab.eTAB_INFO; break;
			case eUIVIEW_SETUP: eRet = eUINavBarTab.eTAB_SETUP; break;
			
			default: break;
		}
		
		return eRet;
	}
	
	public boolean isPortrait()
	{
		// True for rotation 0 or 180. setDevDimesionsAndOri only ever stores 0 or 90 here.
		if (curOrientation == Surface.ROTATION_0 || curOrientation == Surface.ROTATION_180)
			return true;
		else
			return false;
	}
	
	@SuppressWarnings("unused")
	private boolean isLandscape()
	{
		if (curOrientation == Surface.ROTATION_90 || curOrientation == Surface.ROTATION_270)
			return true;
		else
			return false;
	}
	
	public EnumSet<eViewType> getCurrentView()
	{
		return eCurrentView;
	}
	
	public boolean isViewOnScreen(eViewType e)
	{
		boolean bRetVal = eCurrentView.contains(e);
		
		return bRetVal;
	}
	
	public boolean isOnlyViewOnScreen()
	{
		boolean bRetVal = true;
		
		if (eCurrentView.size() > 1)
			bRetVal = false;
		
		return bRetVal;
	}
	
	public EnumSet<eViewType> getPreviousView()
	{
		return ePreviousView;
	}
	
	public boolean wasViewOnScreen(eViewType e)
	{
		boolean bRetVal = ePreviousView.contains(e);
		
		return bRetVal;
	}
	
	public void closeNewsArticle(boolean bNewsOrTwitter)
	{
		// bNewsOrTwitter true means the news article, false the twitter article. The native view
		// is removed first, then the app switches to the view the root controller last recorded,
		// unless that view is eUIVIEW_UNSET.
		if (glRootViewController.glRootController != null)
		{
			if(bNewsOrTwitter)
				glRootViewController.glRootController.removeCUIView(eViewType.eUIVIEW_NEWS_ARTICLE.ordinal());
			else
				glRootViewController.glRootController.removeCUIView(eViewType.eUIVIEW_TWITTER_ARTICLE.ordinal());
		}
		
		eViewType eViewToDismissTo = glRootViewController.getLastViewType();
		if (eViewToDismissTo != eViewType.eUIVIEW_UNSET)
		{	
			glRootViewController.gPostSwitchToViewChange(eViewToDismissTo.ordinal(), false, false);
		}
	}
	
	private void setupNewsArticle(final boolean bNewsOrTwitter)
	{
		// Wires the title bar's back button to close the article and installs a WebViewClient that
		// keeps navigation inside this web view. Title bar failures are only logged, so the client
		// is installed regardless.
		WebView webView = (WebView)this.findViewById(R.id.webViewNews);
		try
		{
			// title bar
			TextView titleText = (TextView) findViewById(R.id.wv_title_text);
			titleText.setText(this.getCTranslation("News"));
			Button infoButton = (Button)findViewById(R.id.wv_back_button);
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.wv_back_btn_2, 0, 0, 0);
			infoButton.setEnabled(true);
			infoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeNewsArticle(bNewsOrTwitter);
				}
			});
		}
		catch(Exception e)
		{
			myDebug("setupNewsArticle() failed: "+e.getMessage(), true);
		}
		
		// enable JS on the webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() 
		{
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				myDebug("Failed to load url: " + failingUrl + " Error: " + errorCode + " Desc: " + description, true);
			}
			
			// necessary to prevent android from opening url's in a new external browser
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				myDebug("Checking page: " + url, false);
				// 	check key whitelist
				if(!url.contains("/app/sign-in-with-twitter"))
				{
					String whitelistFiltersString = getCNewsArticleWhitelistKeys();
					final String[] ss = whitelistFiltersString.length() != 0 ? whitelistFiltersString.split(",") : null;
					
					if (ss != null)
					{
						for (int i = 0; i < ss.length; i++) 
						{
							if (url.contains(ss[i])) 
								break;
						}
					}
					
				}
				// Returning false makes this WebView load every URL itself instead of handing it
				// to another app.
				return false;
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				// When a page on the twitter sign-in path starts loading, the article is closed
				// and the full URL is passed to native code to finish the login.
				myDebug("Loading page: " + url, false);
				//finish the twitter login when its sign in page is reached
				if(url.contains("/app/sign-in-with-twitter"))
				{
					closeNewsArticle(false);
					finishTwitterLogin(url);
				}
			}
		});	
	}
	
	public void openNewsArticle(String url, boolean bNewsOrTwitter) 
	{
		// Shared by news and twitter articles. It sets up the client, stretches the layout to fill
		// its parent, shows and focuses the web view, clears its history, then loads the URL.
		setupNewsArticle(bNewsOrTwitter);
		FrameLayout webViewLayout = (FrameLayout)this.findViewById(R.id.wv_layout);
		FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webViewLayout.getLayoutParams();
		if (webViewLayoutParams != null)
    	{
    		webViewLayoutParams.setMargins(0, 0, 0, 0);
			webViewLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
			webViewLayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;
			
			webViewLayout.setLayoutParams(webViewLayoutParams);
			webViewLayout.setVisibility(View.VISIBLE);
    	}
		WebView webView = (WebView)this.findViewById(R.id.webViewNews);
		webView.setVisibility(View.VISIBLE);
		// History is cleared before loading, so the Back handler sees only this article's history.
		webView.clearHistory();
		webView.requestFocus(View.FOCUS_DOWN);
		// On touch down or up the web view takes focus. The listener returns false, so the web
		// view still handles the touch itself.
		webView.setOnTouchListener(
		     new View.OnTouchListener()
		     {
		         public boolean onTouch(View v, MotionEvent event)
		         {
		             switch (event.getAction())
		             {
		                 case MotionEvent.ACTION_DOWN:
		                 case MotionEvent.ACTION_UP:
		                     if (!v.hasFocus())
		                     {
		                         v.requestFocus();
		                     }
		                     break;
		             }
		             return false;
		         }
		     });

		// open the mobile version of formula1 urls
		if (this.TimingType.equals("F1") && url.contains("http://www.formula1"))
			url = url.replace("http://www.", "http://mobile.").replace(".html", "");
		
		webView.loadUrl(url);
	}
	
	private static boolean deleteDirectory(File path) {
		// Deletes contents depth first, then the directory itself. The result reflects only the
		// final delete of path, so a missing path returns false.
		if( path.exists() ) {
		  File[] files = path.listFiles();
		  for(int i=0; i<files.length; i++) {
		     if(files[i].isDirectory()) {
		       deleteDirectory(files[i]);
		     }
		     else {
		       files[i].delete();
		     }
		  }
		}
		return( path.delete() );
		}
	
	public String convertSpaces(String s)
	{
	    
	    // Replaces every space with an underscore, so "Race Day 1" becomes "Race_Day_1".
	    return s.replace(" ", "_");
	}
	
	private void clearBrowser(int iResID)
	{
		// Stops any load in progress, shows blank.htm from the data path in place of the old page,
		// and deletes the web view database files. Failures are only logged.
		try
		{
			WebView webView = (WebView)this.findViewById(iResID);
			if (webView != null)
			{
				webView.stopLoading();
				
				String sPath = "file://" + this.getRootDataPath() + "/" + this.BLANK_HTML;
				webView.loadUrl(sPath);
				
				// delete the webview databases
				this.deleteDatabase("webview.db");
				this.deleteDatabase("webviewCache.db");
			}
			else
				myDebug("Failed to kill browser, resource not found", true);
		}
		catch(Exception e)
		{
			myDebug("Clear browser failed", true);
		}
	}
	
	private void killBrowser(int iResID)
	{
		// Also turns JavaScript off and detaches both clients before clearing, so loading the
		// blank page triggers none of the old callbacks.
		try
		{
			WebView webView = (WebView)this.findViewById(iResID);
			if (webView != null)
			{
				webView.stopLoading();	
				webView.getSettings().setJavaScriptEnabled(false);
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
							
				this.clearBrowser(iResID);
			}
			else
				myDebug("Failed to kill browser, resource not found", true);
		}
		catch(Exception e)
		{
			myDebug("Kill browser failed", true);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Dialog creation for showDialog ids is delegated to dialogHandler.
		Dialog dialog = dialogHandler.onCreateDialog(this, id);
		
		return dialog;
	}
	
	public void setCarrierName()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name is passed to native code exactly as returned, even when it is empty.
		String operatorName = telephonyManager.getNetworkOperatorName();
		setCCarrierName(operatorName);
	}
	
	long getDirSize(File dir)
	{
		// Sums file lengths recursively. A plain file returns its own length, and a directory that
		// cannot be listed adds 0.
		long size = 0;
		if ( dir.isFile() ) 
		{
		    size = dir.length();
		} 
		else 
		{
		    File[] subFiles = dir.listFiles();
		    
		    if ( subFiles != null ) 
		    {
		        for ( File file : subFiles ) 
		        {
		            if ( file.isFile() ) 
		            {
		                size += file.length();
		            } 
		            else 
		            {
		                size += getDirSize(file);
		            }
		        }
		    } 
		}
		return size;
	}
	
	public void countAssets(String dpath, String dir)
    {
        // Walks the asset tree and adds one to assetCount for each name containing a dot,
        // recursing into dotless names as folders. assetCount is never reset here, so each call
        // adds to the running total. Example: assets a/b.png and c.txt give a count of 2.
        final AssetManager am = getResources().getAssets();
        
        String[] assets = null;
        String path = dir;
        
        if(dpath != "")
        	path = dpath + "/" + dir;
        
        try 
        {
        	
            assets = am.list(path);
        	
        } catch (IOException ex) 
        {
        	
        }
        
        for(int i=0; i<assets.length; i++) 
        {	
			if(assets[i].contains("."))//names without a dot are treated as folders
			{
				assetCount++;
			}
			else
			{
				countAssets(path, assets[i]);
			}
			
        }
    }
	
	private void countFiles(String dpath, String dir)
    {
        // The on-disk counterpart of countAssets: it walks the copied tree under the root app path
        // and adds each existing file to assetCount.
        String path = dir;
        
        if(dpath != "")
        	path = dpath + "/" + dir;
        
        String sRootAppPath = this.getRootAppPath();
        File thisdirectory = new File(sRootAppPath + "/" + path);
    	String[] assets = thisdirectory.list();
    	
        for(int i=0; i<assets.length; i++) 
        {	
			File thisAsset = new File(sRootAppPath + "/" + path + "/" + assets[i].toString());
			boolean bExists = thisAsset.exists();
			
			if (bExists)
			{
				boolean bIsDir = thisAsset.isDirectory();
				
				if (bIsDir)
				{
					countFiles(path, assets[i]);
				}
				else
				{
					assetCount++;
				}
			}
        }
    }
    
    public void copyAssets(String dpath, String dir, Boolean force) 
    {        
    	// Recreates an asset folder under the root app path, copies its dotted names as files and
    	// recurses into dotless names. An existing folder is skipped unless force is set;
    	// copyAssetsFromBundle passes true, and that value is carried down the recursion.
    	AssetManager am = getResources().getAssets();
        
        String path = dir;
        
        if(dpath != "")
        	path = dpath + "/" + dir;
        
        //Create empty directories as necessary
        String sRootAppPath = this.getRootAppPath();
        File thisdirectory = new File(sRootAppPath + "/" + path);
        
        boolean bExists = thisdirectory.exists();
        
        if(bExists == false)
        {
        	boolean bDirCreated = thisdirectory.mkdirs();
        	if(bDirCreated)
        	{
        		myDebug("Directory " + sRootAppPath + "/" + path + " created.", false);
        	}
        	else
        	{
        		myDebug("Failed to create " + sRootAppPath + "/" + path + " directory!", true);
        	}
        }
        else  if (!force)
        {	
        	return;        	
        }

        try 
        {
            String[] assets = am.list(path);

            for(int i = 0; i < assets.length; i++) 
            {	
    			if(assets[i].contains("."))//names without a dot are treated as folders
    			{
    				curAsset++;
    				
    				String resPath = path;
    				if (resPath.length() != 0)
    					resPath += "/";
    				
    				resPath += assets[i];
    				copyResource(am, resPath, AssetManager.ACCESS_UNKNOWN);        				
    			} 
    			else
    			{
					copyAssets(path, assets[i], force);
					
    			}
    			
    			// Progress is recomputed after every entry, file or folder. Example: with 150
    			// files counted and 37 copied, 3700 / 150 gives 24.
    			int iProgress = (curAsset * 100) / assetCount;
            	copyProgress = iProgress;
             }
        } 
        catch (IOException ex) 
        {
            myDebug("I/O Exception: " + ex.getMessage(), true);
        }
        catch (Exception ex)
        {
        	myDebug("Exception: " + ex.getMessage(), true);
        }

    }
    
    private void copyResource(AssetManager am, String as, int iMode) 
    {
            // Copies one asset to the same relative path under the root app path. An asset that
            // cannot be opened is skipped after printing a stack trace, and copy failures are
            // ignored.
            InputStream src = null;
            try {
                src = am.open(as, iMode);

            } catch (IOException e1) {
                e1.printStackTrace();
                
                return;
            }
        
        String sRootAppPath = this.getRootAppPath(); 
        File dest = new File(sRootAppPath + "/" + as);

        try {
             copy(src, dest);
             
             myDebug(as+" -> "+sRootAppPath+"/"+as, false);
        } catch (IOException e) {
        	
        }
    }

    void copy(InputStream in, File dst) throws IOException 
    {
        // Streams the data in 1024-byte chunks until read returns 0 or less. Both streams are
        // closed in finally, including the input it was given, even when the copy throws.
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            
            if (out != null)
                out.close();
        }

    }
    
    public static String getMethodName(int depth)
    {
       // Reads the stack trace entry at depth + 2; myDebug passes 2, so entry 4 supplies the
       // method name used as the log tag.
       final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
       String sRet = ste[depth + 2].getMethodName();
       return sRet;
    }

	public static void myDebug(String d, boolean bErr)
	{			
		// Does nothing unless myDebugOn is set. bErr chooses error-level logging; otherwise the
		// message is logged at verbose level.
		if(myDebugOn)
		{	
			String sTag = getMethodName(2);
			if(bErr)
				Log.e(sTag, d);
			else
				Log.v(sTag, d);
		}
	}	
	
    public String getVersion()	
    {
       // Returns the package version name with the native postfix appended.
       PackageManager pm = this.getPackageManager();       
       String sPackageName = this.getPackageName();
       PackageInfo info = null;
       try 
       {
    	   info = pm.getPackageInfo(sPackageName, 0);
       } catch (PackageManager.NameNotFoundException e1) 
       {
    	   e1.printStackTrace();
       }
       
       String sVerPostfix = getCVersionPostfix();
       return info.versionName + sVerPostfix;
	}
    
    public String getLang()
    {
    	Locale locale = Locale.getDefault();
    	String sLang = locale.getLanguage();
    	return sLang;
    }
    
    public String getRegion()
    {
    	Locale locale = Locale.getDefault();
    	String sRegion = locale.getCountry();
    	return sRegion;
    }
    


    
    public String getTimezone()
    {
    	TimeZone timezone = TimeZone.getDefault();
    	// The raw offset in milliseconds divided by 3600000 gives whole hours, truncated and
    	// without daylight time. Example: 19800000 ms (+5:30) gives 5.
    	int iTimezoneOffset = timezone.getRawOffset() / 3600000;
    	String sRet = timezone.getID() + " (GMT) offset: " + String.valueOf(iTimezoneOffset);
    	return sRet;
    }
    
    public int getDeviceWidth()
    {
    	return this.deviceWidth;
    }
    
    public int getDeviceHeight()
    {
    	return this.deviceHeight;
    }
    
    public String getDeviceID()
    {
    	String deviceID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID); 
    	return deviceID;
    }
    
    public String getAppPackageName()
    {
    	String packageName = this.getPackageName(); 
    	return packageName; 
    }
    
    public eAppPassType getPassType()
    {
    	// Maps the native int to the enum by ordinal; a value outside 0 to 3 throws
    	// ArrayIndexOutOfBoundsException.
    	eAppPassType values[] = eAppPassType.values();
    	eAppPassType ePassType = values[this.getCAppPassType()];
    	
    	return ePassType;
    }
    
    public String getDefaultUserAgent()
    {
    	// Creates a throwaway WebView just to read the platform's default user agent, so it has to
    	// run on the main thread.
    	WebView defaultWebView = new WebView(this);
    	String defaultUserAgent = defaultWebView.getSettings().getUserAgentString();
    	
    	return defaultUserAgent;
    }
    
	//set up GCM if device supports, get device push token and register server of changes
	private void setupGCM()
	{
		
		// The server registration lifespan is 4 * 1024^3 ms, which is 4294967296 ms or about 49.7
		// days. The cast to long comes first so the product does not overflow int.
		GCMRegistrar.setRegisterOnServerLifespan(this, (long)1024 * 1024 * 1024 * 4);
		
        // The stored registration id is passed to native code on every call, even when it is
        // empty.
        String regId = GCMRegistrar.getRegistrationId(this);
        setCDevicePushToken(regId);
        
        boolean bReportedRegID = GCMRegistrar.isRegisteredOnServer(this);

        try
        {
        	// If the device fails GCM's checks, setup stops here, so neither registration nor
        	// preference reporting happens.
        	GCMRegistrar.checkDevice(this);
        }
        catch (Exception e)
        {
        	myDebug("Device failed GCM checks: " + e.getMessage() + ". Bailing setup of GCM", true);
        	return;
        }

        if (myDebugOn)
        	GCMRegistrar.checkManifest(this);
			
		//if we're told its ok then register with server 
		if (regId != null  && !"".equals(regId) && !bReportedRegID)
        {
	   		// An id that exists but has not yet been reported is sent to the server. With no id
	   		// yet, registration is requested, and the id arrives later through GCM.
	   		GCMDeviceRegistrar.registerPushTokenWithServer(this, regId);
        }
	   	else if (regId == null || "".equals(regId)) 
	   	{
	   		//no registration id yet, so register the application
	   		myDebug("Registering for Google cloud messages, sender id: " + GCMDeviceRegistrar.getGCMSenderID(this), false);
	   		GCMRegistrar.register(this, GCMDeviceRegistrar.getGCMSenderID(this));
	  }
	  
	  //check if we need to report push prefs
	  int iCurPushPref = GCMDeviceRegistrar.getPushPrefMask(this);
	  // Push preferences are reported again only when the mask held by GCMDeviceRegistrar differs
	  // from the native setting.
	  int iNewPushPref = this.getCPrefPushNotifyMask();

	  if (regId.length() != 0 && iCurPushPref != iNewPushPref)
		  this.reportCPushNotifyPref();
	}
	
	public void displayExternalBrowserLink(String sURL, int iExitApp)
	{
		// Opens the URL with an ACTION_VIEW intent; an empty URL does nothing. An iExitApp of 1
		// then finishes the activity through terminateApp, so onPause skips the suspend work.
		if (sURL.length() != 0)
		{
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
			startActivity(i);
			
			if (iExitApp == 1)
				terminateApp();
		}
	}
	
	public void setRegisteredOnServer(boolean bHaveReported)
	{
		GCMRegistrar.setRegisteredOnServer(this, bHaveReported);
	}
	
	public int getIsDeviceRooted()
	{
		// Returns 1 when the build tags contain test-keys or a known superuser package file
		// exists, and 0 otherwise. Any error while checking the file counts as not rooted.
		boolean bRooted = false;
		int iRooted = bRooted == true ? 1 : 0;
		
		String buildTags = android.os.Build.TAGS;
	    if(buildTags != null && buildTags.contains("test-keys")) 
	    {
	    	bRooted = true;
	    }
	    else
	    {
		    try 
		    {
		        File file = new File("/system/app/Superuser.apk");
		        if(file.exists()) 
		        {
		            bRooted = true;
	            }
		    } 
		    catch (Throwable e1) 
		    {
		    	
		    }
	    }
		
		iRooted = bRooted == true ? 1 : 0;
		return iRooted;
	}
	
	public int getIsAppPirated()
	{
		boolean bPirated = false;
		
		int iPirated = bPirated == true ? 1 : 0;
		return iPirated;
	}
	
	public void terminateApp()
	{
		this.bDontSuspend = true;
		finish();
	}

	private static boolean copyFilesDone()
	{
		// True only when both copy flags are present. The main thread reads this while the copy
		// thread writes to the synchronized set.
		boolean bRet = eCopyState.containsAll(EnumSet.of(eCopyFileState.eCopiedBundle, eCopyFileState.eCopiedInfo));
		
		return bRet;
	}
	
	public void reloadInfobasePage()
	{
		mInfoVC.reloadInfobasePage();
	}
	
	public int exportEventWithInfo(String sTitle, String sOwnerNote, String sLocation, int iGMTOffset, double dStartDate, int iSessionLength)
	{
		// Calendar calls pass straight through to mCalendarModel, which agreeToTerms leaves null
		// if its constructor threw.
		int iRet = mCalendarModel.exportEventWithInfo(sTitle, sOwnerNote, sLocation, iGMTOffset, dStartDate, iSessionLength);
		return iRet;
	}
	
	public boolean checkForCalendarSupport(boolean bThrowErrorDialog)
	{
		boolean bRet = mCalendarModel.checkForCalendarSupport(bThrowErrorDialog);	
		return bRet;
	}
	
	public boolean promptForCalendarSelectionIfNeedsBe()
	{
		boolean bRet = mCalendarModel.promptForCalendarSelectionIfNeedsBe();
		return bRet;
	}
	
	public int removeCalendarEvents(String sOwnerNote)
	{
		int iNumRemovedEvents = mCalendarModel.removeCalendarEvents(sOwnerNote);
		return iNumRemovedEvents;
	}
	
	public int checkAndUpdateExistingEventWithInfo(String sNewTitle, String sOwnerNote, String sNewLocation, int iNewGMTOffset, double dNewStartDate, int iNewSessionLength, int[] iEventFound)
	{
		int iRet = mCalendarModel.checkAndUpdateExistingEventWithInfo(sNewTitle, sOwnerNote, sNewLocation, iNewGMTOffset, dNewStartDate, iNewSessionLength, iEventFound);
		return iRet;
	}
	
    
	// reports whether the network can be reached each time connectivity changes
	class NetworkStatusHandler
	{
		/**
		 * Created in onCreate. It only logs reachability on each CONNECTIVITY_ACTION broadcast.
		 */
		BroadcastReceiver mConnReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				myDebug("Network reachable: " + checkReachability(), false);
			}
		};
	}
}
