/*
 * Shows the locally cached Info HTML pages in a WebView and keeps that view placed, sized and
 * updated under the control of native code reached through the native methods at the end of the
 * class. openInfobase starts a thread that about every 10 ms posts update() to the UI handler with
 * a frame array fetched from native code, then configures the WebView and title bar and loads,
 * reloads or keeps the page. The first finished page (or an already loaded one) triggers a
 * one-time update check, which starts a second thread that polls a native timestamp every second
 * and requests an update when 300 s have passed. The volatile flags coordinate these threads with
 * the UI handler, and closeInfobase stops both loops by clearing the thread fields they watch.
 */
package com.lanredex.common;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredex.f1timingapp2013.R;

import java.io.FileWriter;

@TargetApi (Build.VERSION_CODES.HONEYCOMB)
public class infoViewController {
	// Set when the one-time initial update check is started; closeInfobase resets it so the next
	// open checks again.
	public boolean bDoneInitialUpdateCheck = false;
	
	private volatile Thread			mLayoutUpdateThread = null;
	private volatile Thread			mInfobaseAutoUpdateThread = null;
	// True from the start of an update check until infobaseUpdateCompleted, infobaseUpdateCanceled
	// or the auto-update thread's exit clears it; while true, no new check is started.
	private volatile boolean		bPerformingUpdateCheck = false;
	// Set while a page load or reload is in flight and cleared by onPageFinished or
	// onReceivedError; reloadInfobasePage does nothing while it is set.
	private volatile boolean		bWebviewLockingNav = false;

	private FrameLayout				mInfoViewLayout = null;
	private FrameLayout				mWebViewContentLayout = null;
	private WebView 				mWebView = null;
	private RelativeLayout			mNavTopBarLayout = null;
	private FrameLayout				mProgressViewLayout = null;
	
	private boolean					mbDoDynamicScaling = false;
	
	// Last frame applied by update(), whose first four entries are compared one by one to detect a
	// move or resize.
	private float[]					mfCurrentFrame = {0,0,0,0};
	// The values -1 mean no size has been recorded yet, so the first real size is stored without
	// forcing a relayout or reload.
	private float[]					m_fScaleToFillSize = {-1, -1};
	// One-shot flag so the layer type is chosen only on the first layout that has content layout
	// params.
	private boolean					mbCheckForGPUDisable = true;
	
	// Measured heights cached after the first measure; 0 means not yet measured.
	private int						m_iNavBarTitleHeight = 0;
	private int						m_iUpdateBarHeight = 0;
	private boolean					m_bNeedsLayout = true;
	
	// Copies the bundled Info assets into the cache under the timing directory, writes an empty
	// marker named Info followed by the package versionName and .ver, and sets the native update
	// timer to 0 so the auto-update thread sees a check as due once uptime passes 300000 ms.
	public boolean copyInfobaseFromBundle() {
		timing t = timing.getActivity();
		
		t.assetCount = 0;
		String sPathBase = t.getTimingDir();
		t.countAssets( sPathBase +"/cache", "Info");
		t.copyAssets( sPathBase +"/cache", "Info", true );
		
		PackageInfo info = null;
		String sPackageName = t.getPackageName();
		try {
			info = t.getPackageManager().getPackageInfo(sPackageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			timing.myDebug("Package Info Not Found", false);
		}
		String ver = info.versionName;
		
		// Write an empty marker file recording the bundled info version
		FileWriter jsFileWriter;
		try {
			jsFileWriter = new FileWriter( t.getRootAppPath() + "/"+ t.getTimingDir()+ "/cache/Info" + ver + ".ver" );
			jsFileWriter.close();
		} catch (Exception e) {
			timing.myDebug("Failed to write our info ver file: " + e.getMessage(), true);
		}

		// With a last update time of 0, the auto-update test curTime > 0 + 300000 holds for any
		// uptime above five minutes.
		setCInfobaseUpdateTimer( 0 );
		
		return true;
	}
	
	public void setDoneInitialUpdateCheck( boolean b ){
		bDoneInitialUpdateCheck = b;
	}
	
	public void openInfobase() {		
		timing t = timing.getActivity();
		
		// The field is assigned before start() because the thread's loop only runs while the field
		// still refers to it.
		LayoutUpdateThread it = new LayoutUpdateThread();
		mLayoutUpdateThread = new Thread(it);
		mLayoutUpdateThread.setName("LayoutUpdateThread");
		mLayoutUpdateThread.start();
		
		
		
		boolean bForceReload = false;
		// A true result from native code means a page already on screen must be reloaded to pick
		// up new language script.
		if( updateCLangJSForInitialLoad() ){
			bForceReload = true;
		}
		
		setupInfobase();
		if( mInfoViewLayout != null ){
			mInfoViewLayout.setVisibility(View.VISIBLE);
		}
		if( mWebView != null ){
			mWebView.setVisibility(View.VISIBLE);
		}
		
		// The progress view is added to the activity only on the first open; later opens reuse the
		// layout found here.
		if( mProgressViewLayout == null ){
			t.addContentView(t.progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mProgressViewLayout = (FrameLayout)t.findViewById(R.id.ProgressView_layout);
		}
		
		t.progressView.setVisibility(View.GONE);
		
		boolean bDonePageLoad = true;
		String sCurrentURL = null;
    	if( mWebView != null ){
    		sCurrentURL = mWebView.getUrl();
    	}
    	// Three cases follow: a forced reload of a page already shown; a fresh load of Info.htm
    	// when no page or only blank.htm is loaded; or keeping the current page, where
    	// onPageFinished will not fire, so the one-time update check is started here and
    	// bDonePageLoad becomes false.
    	if( bForceReload && sCurrentURL != null ) {
    		mWebView.loadUrl("javascript:window.location.reload( true )");
    	}
    	else if( sCurrentURL == null || sCurrentURL.contains("blank.htm") ) {
    		// Locked before loading so reloadInfobasePage cannot start a second load before
    		// onPageFinished clears the flag.
    		bWebviewLockingNav = true;
        	String sInitialPage = "Info.htm";
    		String sUrl = "file://" + t.getRootAppPath() + "/" + t.getTimingDir() + "/cache/Info/content/" + sInitialPage;
   	     	if( mWebView != null ){
   	     		mWebView.loadUrl(sUrl);
   	     	}
    	}
    	else{
    		if( !bDoneInitialUpdateCheck ){
	    		bDoneInitialUpdateCheck = true;
	    		performInitialInfobaseUpdateCheck();
    		}
    		bDonePageLoad = false;
    	}

    	
    	// Tells native code whether a load or reload was started (true) or the existing page was
    	// kept (false).
    	infobaseCSetupFinished(bDonePageLoad);
	}

	// Nulling the thread fields makes each loop see that the field no longer refers to its own
	// thread and exit on its next pass.
	public void closeInfobase() {
		if( mInfoViewLayout != null ){
			mInfoViewLayout.setVisibility(View.INVISIBLE);
		}
		if( mWebView != null ){
			mWebView.setVisibility(View.INVISIBLE);
		}
		
		mInfobaseAutoUpdateThread = null;
		mLayoutUpdateThread = null;
		bDoneInitialUpdateCheck = false;
		timing.myDebug("Closed infobase", false);
	}
	
	public void infobaseUpdateCanceled() {
		// Stamping the current time makes the next automatic check wait a full 300 s from now.
		setCInfobaseUpdateTimer( SystemClock.uptimeMillis() );
		bPerformingUpdateCheck = false;
	}
	
	// An iSuccess of 1 means success, and the page reloads only when iTotalChanges is nonzero; on
	// failure the progress text turns red, reads "Update check failed" if nothing was pulled or
	// "Update failed" otherwise, and stays 3 s instead of 2 s before the dialog is dismissed.
	public void infobaseUpdateCompleted( final int iSuccess, final int iTotalChanges, final int iChangesPulled ) {
		timing t = timing.getActivity();
		int iDismissDelay = 2000;
		
		if( iSuccess == 1 ) {
			if( iTotalChanges != 0 ) {
				reloadInfobasePage();
			}
		}
		else
		{
			TextView progressText = (TextView)t.findViewById(R.id.ProgressTextView);
			if( progressText != null ) {
				progressText.setTextColor( Color.argb(0xFF, 0xFF, 0, 0x33) );
				if( iChangesPulled == 0 ){
					progressText.setText( t.getCTranslation("Update check failed") );
				}
				else {
					progressText.setText( t.getCTranslation("Update failed") );
				}
			}
			iDismissDelay = 3000;
		}
		
		t.mHandler.postDelayed(new Runnable() {
			public void run() {
					dialogHandler.processDialogMsg( dialogHandler.eDialogType.eDIALOG_INFOBASE_UPDATING.ordinal(), dialogHandler.eDialogMsgType.eDIALOG_MSG_DISMISS.ordinal(), "", 0.0f );
				}
		}, iDismissDelay);
		
		setCInfobaseUpdateTimer( SystemClock.uptimeMillis() );
		bPerformingUpdateCheck = false;
	}
	
	// Counts how many history entries to step back to reach a different page, comparing URLs only
	// up to ".htm" so anchors and queries after it are ignored; with bDummyCheck true it only
	// reports whether such a page exists. Example: history b.htm, a.htm, a.htm#x at index 2 gives
	// a count of 2 and true.
	public boolean navInfobaseBack( boolean bDummyCheck ) {
		boolean bRetVal = false;
		
    	if( mWebView != null ) {
    		
    		if( mWebView.canGoBack() ){
    			WebBackForwardList list = mWebView.copyBackForwardList();
    			int iBackCount = 0;
    			// This is the index of the current entry, so entries from it down to 0 are
    			// scanned, newest first.
    			int iBackStackSize = list.getCurrentIndex();
    			String strCurPage = mWebView.getUrl();
    			int iHtmInd = strCurPage.indexOf( ".htm" );
    			if( iHtmInd > -1 ) {
    				strCurPage = strCurPage.substring(0, mWebView.getUrl().indexOf(".htm"));
    			}
    			for(int i=0; i<iBackStackSize+1;i++ ) {
    				WebHistoryItem item = list.getItemAtIndex(iBackStackSize-i);
    				String strNewPage = item.getUrl();
        			if( strNewPage.indexOf(".htm") > -1 ) {
        				strNewPage = strNewPage.substring(0, item.getUrl().indexOf(".htm"));
        			}
    				if( !strNewPage.equals(strCurPage) ){
    					bRetVal = true;
    					break;
    				}
    				iBackCount++;
    			}
    			if( !bDummyCheck ) {
    				mWebView.goBackOrForward( -iBackCount );
    				// When the different page is entry 0, the history is cleared as well.
    				if( iBackCount == iBackStackSize ){
    					mWebView.clearHistory();
    				}
    			}
    		}
    	}
    	
    	return bRetVal;
	}
	
	// True only on API level 13 or later.
	public boolean pullOutInfoSupported() {
		boolean bRet = true;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
			bRet = true;
		}
		else {
			bRet = false;
		}
		
		return bRet;
	}
	
	// On the first call finds the views and sets WebView options, with dynamic scaling only on API
	// 14 or later; every call rewires the logo and back button, then enables JavaScript, adds the
	// "infobase" bridge and installs the page and chrome clients. An exception in the first block
	// returns before the bridge and clients are installed.
	private void setupInfobase() {
		try {

			timing t = timing.getActivity();
			
	    	if( mWebView == null ){
				mWebView = (WebView) t.findViewById(R.id.webViewInfo);
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
						mbDoDynamicScaling = true;
					}
				
				mInfoViewLayout = (FrameLayout)t.findViewById( R.id.wv_layout );
				mNavTopBarLayout = (RelativeLayout)t.findViewById( R.id.wv_topbar_layout );
				mWebViewContentLayout = (FrameLayout)t.findViewById( R.id.wv_info_content_layout );
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.setBackgroundColor( Color.parseColor("#000000") );
				mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    	}
	    	
			//Setup title bar stuff here
	    	ImageView logoImage = (ImageView)t.findViewById( R.id.LogoImage );
	    	if( logoImage != null ){
				logoImage.setOnClickListener(new View.OnClickListener()
	    		{
	    			public void onClick(View view)
	    			{
	    				timing t = timing.getActivity();
	    				String sLogoLink = t.getCTitleBarSportLogoLink();
						t.displayExternalBrowserLink( sLogoLink, 1 );
	    			}
	    		});
	    	}			
			Button infoButton = (Button)t.findViewById( R.id.wv_back_button );
			if( infoButton != null ) {
				infoButton.setVisibility( View.VISIBLE );
				TextView titleText = (TextView)t.findViewById( R.id.wv_title_text );
				titleText.setText( t.getCTranslation("Info") );
				infoButton.setOnClickListener( new View.OnClickListener() {
	                public void onClick( View v ) {
						timing t = timing.getActivity();
						Button infoButton = (Button)t.findViewById( R.id.wv_back_button );
						String sTag = t.convertSpaces( (String)infoButton.getText() );
						// The back button's text, after convertSpaces, selects its action: "Race"
						// switches to the race view, any other text steps back through the page
						// history.
						if( sTag.equals("Race") ) {
							 glRootViewController.gPostSwitchToViewChange(timing.eViewType.eUIVIEW_RACE.ordinal(), false, false);
						}
						else {
							navInfobaseBack( false );
						}
	                }
	            });
			}
			
		}
    	catch( Exception e ) {
			timing.myDebug("Very bad. Shouldn't respond like that! " + e.getMessage(), true );
    		m_bNeedsLayout = true;
    		return;
    	}
    	
    	try
    	{
    		mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new InfobaseJavaScriptInterface(), "infobase");

			mWebView.setWebViewClient(new WebViewClient() { 
				@Override
				public void onPageFinished(WebView view, String url) {
					timing t = timing.getActivity();
					// Clears the navigation lock on every finished load so later reloads are
					// allowed again.
					bWebviewLockingNav = false;
			    	TextView titleText = (TextView)t.findViewById( R.id.wv_title_text );
			    	if( titleText != null ){
			    		
			    		if( !bDoneInitialUpdateCheck ) {
		    	    		bDoneInitialUpdateCheck = true;
		    	    		// Posted to the UI handler so the update check runs after this
		    	    		// callback returns.
		    	    		t.mHandler.post( new Runnable() {
		    	    			public void run() {
				    	    		performInitialInfobaseUpdateCheck();
		    	    			}
		    	    		});
			    		}
			    		
			    		Button infoButton = (Button)t.findViewById( R.id.wv_back_button ); 
			    		try{

			    			// The dry run decides whether the back button is usable after each
			    			// load.
			    			if( !navInfobaseBack( true ) ){
			    				//Don't have any back stack, disable button
			    				infoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wv_back_btn_1, 0, 0, 0);
			    				infoButton.setEnabled(false);
			    			}
			    			else{
			    				//Have back stack, enable button
			    				infoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wv_back_btn_2, 0, 0, 0);
			    				infoButton.setEnabled(true);
			    			}
			    		}
		    	    	catch( Exception e ) {
		    	    		timing.myDebug( "Failed to set info back btn: " + e.getMessage(), true );
		    	    	}	
			    	}
			    	return;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					timing.myDebug("Failed to load: " + failingUrl + " err: " + description, true );
					timing t = timing.getActivity();
					// Clears the lock on the UI thread so a failed load does not block later
					// reloads.
					t.mHandler.post( new Runnable() {
				     public void run() {
					   		bWebviewLockingNav = false;
				   		} 
				   	});
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() { 

				@Override 
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// Confirming at once and returning true means no dialog is shown and the
					// page's alert call returns immediately.
					result.confirm();
					return true;
				}
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					timing.myDebug("Infobase Progress changed: " + newProgress, false );
				}
				
			});
		} 
		catch (Exception e) {

		}
 
    	// Forces the next update() pass to lay out the views.
    	m_bNeedsLayout = true;
	}

	// Applies the native frame: entries 0 to 3 give x, y, width and height, and entries 5 and 7,
	// used only when entries 4 and 6 are nonzero, form the scale-to-fill size that triggers a
	// reload on change. Layout happens only when the frame, that size or the nav bar height
	// changes, or a caller set m_bNeedsLayout.
	private void update(float[] fFrame) {
		if( mInfoViewLayout != null && glRootViewController.glRootController != null ) {
		
			boolean bNeedsScaling = false;
			if( mfCurrentFrame[0] != fFrame[0] ||
				mfCurrentFrame[1] != fFrame[1] ||
				mfCurrentFrame[2] != fFrame[2] ||
				mfCurrentFrame[3] != fFrame[3] ){
				
				m_bNeedsLayout = true;
				mfCurrentFrame = fFrame;
			}
			
			if( m_iNavBarTitleHeight == 0 ){
				mNavTopBarLayout.measure(0, 0);
				m_iNavBarTitleHeight = mNavTopBarLayout != null ? mNavTopBarLayout.getMeasuredHeight() : 0;
				m_bNeedsLayout = true;
			}
			if( !glRootViewController.glRootController.hasCompositeViewInterface() ) {
				// Without a composite view interface the nav bar height is taken off entry 7
				// before comparing, so 1000 with an 80 px bar becomes 920.
				fFrame[7] -= m_iNavBarTitleHeight;
			}
			
	
			//Relayout and rescale when the scale-to-fill size changes
			if( ((m_fScaleToFillSize[0] != fFrame[5]) || (m_fScaleToFillSize[1] != fFrame[7]))  && (fFrame[4] != 0 && fFrame[6] != 0)) {
				// The first real size after the -1 reset is only recorded; later changes trigger
				// relayout and scaling.
				if( m_fScaleToFillSize[0] != -1 && m_fScaleToFillSize[1] != -1 ) {
					//We have actual dimensions not just reset.
					m_bNeedsLayout = true;
					bNeedsScaling = true;
				}
				m_fScaleToFillSize[0] = fFrame[5];
				m_fScaleToFillSize[1] = fFrame[7];
			}

			if( m_bNeedsLayout ){
				timing.myDebug( "Webview needs layout", false );
				fFrame[2] = fFrame[2] < 1.0f ? 1.0f : fFrame[2]; //Min width 1
				fFrame[3] = fFrame[3] < 1.0f ? 1.0f : fFrame[3]; //Min height 1
				FrameLayout.LayoutParams mainLayout = (FrameLayout.LayoutParams)mInfoViewLayout.getLayoutParams();
				if( mainLayout != null ) {
					mainLayout.width = (int)fFrame[2];
					mainLayout.height = (int)fFrame[3];
					
					mainLayout.setMargins((int)fFrame[0], (int)fFrame[1], 0, 0);
					mInfoViewLayout.setLayoutParams(mainLayout);
				}
				
				FrameLayout.LayoutParams contentLayoutParams = mWebViewContentLayout != null ? (FrameLayout.LayoutParams)mWebViewContentLayout.getLayoutParams() : null;
				if( contentLayoutParams != null ) {
					contentLayoutParams.width = (int)fFrame[2];
					// The content sits below the nav bar: a height of 600 with an 80 px bar gives
					// 520 with a top margin of 80.
					contentLayoutParams.height = ((int)fFrame[3]) - m_iNavBarTitleHeight;

					contentLayoutParams.setMargins(0, m_iNavBarTitleHeight, 0, 0);
					mWebViewContentLayout.setLayoutParams( contentLayoutParams );
					
					// A reload happens only on API 14 or later and only after a recorded size has
					// changed.
					if( mbDoDynamicScaling && bNeedsScaling ) {
						//Reload web view since we changed sizes
						reloadInfobasePage();
					}
					
					//Use a software layer for the web view on API levels 11 to 16.
		    	    if( mbCheckForGPUDisable ) {
		    	    	 
			    	     int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			    	     // Software layer on API levels 11 to 16, checked once only.
			    	     if( currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			    	    	  mWebView.setLayerType(mWebView.LAYER_TYPE_SOFTWARE, null);
			    	     }
			    	     
			    	     mbCheckForGPUDisable = false;
		    	    }
				}
				
				FrameLayout.LayoutParams layoutParams = mProgressViewLayout != null ? (FrameLayout.LayoutParams)mProgressViewLayout.getLayoutParams() : null;
				if( layoutParams != null ) {					
					if( m_iUpdateBarHeight == 0 ){
						mProgressViewLayout.measure(0, 0);
						m_iUpdateBarHeight = mProgressViewLayout.getMeasuredHeight();
					}
					layoutParams.width = (int)fFrame[2];
					layoutParams.height = m_iUpdateBarHeight;
					
					// The progress bar is centred on the bottom edge. With a top of 10, a height of
					// 600 and a bar of 40, its top margin is 590.
					layoutParams.setMargins((int)fFrame[0], (int)(fFrame[1] + fFrame[3] - ((float)m_iUpdateBarHeight)/2.0f), 0, 0);
					mProgressViewLayout.setLayoutParams(layoutParams);
				}
			}
			
			// Cleared after every pass, so the next layout needs a new change or an explicit
			// request.
			m_bNeedsLayout = false;
		}
	}
	
	// Guarded by bPerformingUpdateCheck; if native code reports no check has run yet, shows the
	// progress text and starts a native update, and in either case starts the auto-update thread.
	private void performInitialInfobaseUpdateCheck(){
		if( !bPerformingUpdateCheck ) {
			bPerformingUpdateCheck = true;
			timing t = timing.getActivity();

			// Do we check for infobase update here?
			boolean bCheckedForUpdates = t.getCHaveCheckedForInfoUpdates();
			if( !bCheckedForUpdates ){
		    	TextView progressText = (TextView)t.findViewById(R.id.ProgressTextView);
				if( progressText != null ) {
					progressText.setTextColor( Color.WHITE );
					progressText.setText( t.getCTranslation("Updating info...") );
					t.progressView.setVisibility(View.VISIBLE);
				}
		    			
				updateCInfoBase();
			}
			
	    	InfobaseAutoUpdateThread it = new InfobaseAutoUpdateThread();
			mInfobaseAutoUpdateThread = new Thread(it);
			mInfobaseAutoUpdateThread.setName("InfobaseAutoUpdateThread");
			mInfobaseAutoUpdateThread.start();
		}
	}
	
	public void reloadInfobasePage() {
    	// Skipped while a load is in flight so reloads cannot stack.
    	if( mWebView != null && !bWebviewLockingNav ) {
    		bWebviewLockingNav = true;
			mWebView.reload();
    	}
	}
	
	// Posts update() to the UI handler about every 10 ms while glView exists, and polls once a
	// second while it does not. The loop stops as soon as mLayoutUpdateThread no longer refers to
	// this thread.
	private class LayoutUpdateThread implements Runnable {
		public void run() {
			Thread thisThread = Thread.currentThread(); // Runs until the controller replaces or clears this thread

			while( mLayoutUpdateThread == thisThread )
			{
				if( glRootViewController.glView == null )
				{
					try {
						Thread.sleep(1000);
						continue;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				else{
					timing t = timing.getActivity();
					// Posted to the UI handler because view layout changes must run on the UI
					// thread; each post fetches a fresh frame from native code.
					t.mHandler.post(new Runnable() {
				     public void run() {
				    	float[] fFrame =  getInfoViewControllerAnimatedFrameParams();
				    	update( fFrame );
				     	} 
				    });
				}
				
				try {
					Thread.sleep( 10 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	//JavaScript bridge exposed to the infobase pages as "infobase".
	final class InfobaseJavaScriptInterface 
	{
		public void setGalleryOn( String url ) {
		}
		public void setGalleryOff() {
		}
		public void setTitle(final String sTitle) {
			final timing t = timing.getActivity();
			// The title is translated on the bridge's calling thread, and only the text change is
			// posted to the UI thread.
			final String sCurTitle = t.getCTranslation( sTitle );
	    	final TextView titleText = (TextView)t.findViewById( R.id.wv_title_text );
	    	if( titleText != null ){
				t.mHandler.post(new Runnable() {
			  	     public void run() {
			  	    	 // Looked up again inside the runnable so the view is read on the UI
			  	    	 // thread when it runs.
			  	    	 TextView titleText = (TextView)t.findViewById( R.id.wv_title_text );
			  	    	 if( titleText != null ){
			  	    		 titleText.setText(sCurTitle);
			  	    	 }
			  	    	 timing.myDebug("Set infobase title to " + sCurTitle, false);
			     	} 
			    });
	    	}
		}
		
		/**
		 * The calendar methods pass straight through to the activity's calendar model.
		 */
		public void exportCalendarEvent(String sRaceID) {
			timing t = timing.getActivity();
	    	t.mCalendarModel.exportCalendarEvent( sRaceID );
		}
		
		public void exportCalendarEvents() {
			timing t = timing.getActivity();
	    	t.mCalendarModel.exportCalendarEvents();
		}
		
		public void removeExportedCalendarEvents() {
			timing t = timing.getActivity();
	    	t.mCalendarModel.removeExportedCalendarEvents();
		}
	}
	
	// Each second compares uptime with the native last-update time; when no check is running and,
	// for example, uptime exceeds 1000000 + 300000 for a last time of 1000000, it stamps the time,
	// sets the flag, posts updateCInfoBase to the UI thread and loops again without sleeping,
	// where the flag now blocks another request.
	private class InfobaseAutoUpdateThread implements Runnable {
		//We want to do an auto update every 5 minutes
		final int iAutoUpdatePollTime = (300 * 1000); 
		
		public void run() {
			Thread thisThread = Thread.currentThread(); // Runs until the controller replaces or clears this thread
			timing t = timing.getActivity();
			while( mInfobaseAutoUpdateThread == thisThread )
			{
				long curTime = SystemClock.uptimeMillis();
				long lastUpdateTime = getCInfobaseUpdateTimer();
				
				if( !bPerformingUpdateCheck && curTime > (lastUpdateTime + iAutoUpdatePollTime) ){
					setCInfobaseUpdateTimer( curTime );
					bPerformingUpdateCheck = true;
					t.mHandler.post( new Runnable() {
						public void run() {
					    	updateCInfoBase();
						}
					});
					continue;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			// Cleared on exit so a check left running cannot block later checks after a close.
			bPerformingUpdateCheck = false;
		}
	}

	// Implemented in native code, which holds the frame data and the update timer, in
	// SystemClock.uptimeMillis units as this class uses it.
	private native boolean updateCLangJSForInitialLoad();
	private native float[] getInfoViewControllerAnimatedFrameParams();
	private native void infobaseCSetupFinished( boolean bDonePageLoad );
	private native void updateCInfoBase();
	private native long getCInfobaseUpdateTimer();
	private native void setCInfobaseUpdateTimer( long lUpdateTimer );
}
