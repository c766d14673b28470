/*
 * Runs the in-app user account screen. It swaps the activity's content for an account layout
 * holding a WebView, writes a page-specific translation script to scripts/trans.js under the app's
 * data root, and loads a local login or account-management HTML page. That page calls back into
 * the inner JavaScript interface, registered as "userpage", which checks the fields and posts
 * login, account-edit and signup requests to URLs supplied by the timing activity, then scans the
 * plain-text replies for tags such as passed=, success= and license=. Credentials from the page
 * are kept in mUser and mPass between preLogin and login. Results reach the user through
 * dialogHandler dialogs, and busy-indicator and dismiss changes are posted to views so they run on
 * the UI thread.
 */
package com.lanredex.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanredex.common.dialogHandler.eDialogType;
import com.lanredex.common.timing.eAppPassType;
import com.lanredex.f1timingapp2013.R;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class accountManager {

	/**
	 * Set by preLogin and read by login. login sets both back to empty strings once its request
	 * handling ends or an IOException is caught.
	 */
	private String mUser;
	private String mPass;
	/**
	 * When true, login shows neither its success dialog nor its failure dialog. signupComplete
	 * sets it, through preLogin, to keep login quiet.
	 */
	boolean mSilentLogin;
	
	/**
	 * Sends every parameter in the query string appended to the check-login base URL, so that URL
	 * must already be ready to take "username=" directly. The password goes out as the hex MD5
	 * hash from getCHexEncMD5Hash, and the salted UUID hash is derived from that hash. The svr_
	 * parameters carry a transaction result, signature and nonce; preLogin passes 0, "" and 0. The
	 * request blocks the calling thread until the server answers.
	 */
	public void login(long iTransResCode, String sSignature, int iNonce) {		
	    timing t = timing.getActivity();
		WebView webView = (WebView)t.findViewById(R.id.account_webview);
		// Hides the keyboard before the blocking request, so it is already closed when a result
		// dialog appears.
		dismissOnScreenKeyboard(webView);		
		
		try {
			String sPass = t.getCHexEncMD5Hash(mPass);
			String sUUID = t.getCUUID();
			String sSUUID = t.getCSaltedUUIDHash(sPass);			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request;
			StringBuilder urlString = new StringBuilder();
			urlString.append(t.getCServerCheckLoginURL());
			urlString.append("username="); urlString.append(mUser);
			urlString.append("&password="); urlString.append(sPass);
			urlString.append("&UDID="); urlString.append(sUUID);
			urlString.append("&sUDID="); urlString.append(sSUUID);
			
			// Add the server response to the request URL
			urlString.append("&svr_response=");  urlString.append(Long.toString(iTransResCode));
			urlString.append("&svr_signature="); urlString.append(sSignature);
			urlString.append("&svr_nonce=");     urlString.append(Integer.toString(iNonce));
			
			request = new HttpPost(urlString.toString());			
			request.setHeader("User-Agent", t.getCCustomUserAgent());			
			HttpResponse response = httpclient.execute(request);
			// Hides the indicator once execute returns, before the status code or body is
			// examined.
			hideBusyIndicator();
	        if (response != null && response.getStatusLine().getStatusCode() == 200) {
	        	String sResponse = EntityUtils.toString(response.getEntity());	
	        	// Lets tags match even when the server pads them. For example, "passed =
	        	// 1\nlicense = \"AB12\"" becomes passed=1license="AB12".
	        	sResponse = sResponse.replaceAll("\\s",""); // remove whitespace for easier processing
	        	String sPassedTag = "passed=";
	        	int i = sResponse.indexOf(sPassedTag);
	        	if (i > -1) {
		        	// Only the single character right after "passed=" decides. '1' means success
		        	// and any other character means a failed login. If the tag is missing, no
		        	// dialog is shown at all.
		        	if(sResponse.charAt(sPassedTag.length()+i) == '1') {	
		        		// get licence, if present
		        		String sKey = "";
		        		String sLicenseTag = "license=";
			        	i = sResponse.indexOf(sLicenseTag);
		        		if (i > -1) {
		        			// Expects the licence value to be quoted. The search for the closing
		        			// quote starts one past the opening quote, and the substring skips
		        			// that quote. Example: with "license=" at i=10, the opening quote is
		        			// at 18 and the closing quote is at 23, so sKey = substring(19, 23) =
		        			// AB12.
		        			int iEnd = sResponse.indexOf('\"', i+sLicenseTag.length()+1);
		        			if (iEnd > -1) {
		        				sKey = sResponse.substring(sLicenseTag.length()+i+1, iEnd);
		        			}		        			
		        		}
		        		
		        		// Receives the user name and the key, which is empty when the reply
		        		// carries no usable license tag.
		        		t.updateAppForLoginStatus(mUser, sKey);		        		
		        		
		        		if (!mSilentLogin) {
		        			String sMsg = t.getCTranslation(" successfully logged in.");
		        			dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_SUCCESS, 
			            			"", 
			            			mUser+sMsg, 
			            			"",
			            			""); 
		        		}
					} else {
						if (!mSilentLogin) {
							String sMsg = t.getCTranslation("Invalid Username / Password. Please try again.");
							dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
									"", 
									sMsg, 
									"",
									""); 
						}
					}
	        	}
	        }
		}
		catch(IOException e) {
			// do nothing			
		}		
		
		// Clears the stored credentials so they don't outlive this attempt.
		mUser = "";
		mPass = "";
	}	
	
	/**
	 * Gives the hide request the window token of v, so the keyboard tied to that window is the one
	 * closed.
	 */
	private void dismissOnScreenKeyboard(View v) {
		// Dismiss on screen keyboard
		InputMethodManager inputManager = (InputMethodManager)timing.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}	
	
	/**
	 * Calls setupBrowser first because it replaces the content view; the WebView looked up below
	 * is then the one in the new account layout. The script maps each English label to its
	 * translation and then calls changeStringsToLang, which the page itself must define.
	 * Translations are placed inside double quotes without escaping.
	 */
	private void setupBrowserForLogin() {
		setupBrowser();			    			    				     
        timing t = timing.getActivity();

     // Build the translation script that the login page loads
     String javaScriptTranslations = "";
     javaScriptTranslations += "var trans = \n";
     javaScriptTranslations += "{\n";
     javaScriptTranslations += "    \"EMAIL ADDRESS:\"         : \""           + t.getCTranslation("EMAIL ADDRESS:")           + "\",\n";
     javaScriptTranslations += "    \"PASSWORD:\"              : \""           + t.getCTranslation("PASSWORD:")                + "\",\n";
     javaScriptTranslations += "    \"LOG IN\"                 : \""           + t.getCTranslation("LOG IN")                   + "\",\n";
     javaScriptTranslations += "    \"> RESET PASSWORD?\"      : \""           + t.getCTranslation("> RESET PASSWORD?")        + "\",\n";
     javaScriptTranslations += "    \">> SIGN UP NOW!\"        : \""           + t.getCTranslation(">> SIGN UP NOW!")          + "\",\n";
     javaScriptTranslations += "    \"> SIGN UP NOW!\"         : \""           + t.getCTranslation("> SIGN UP NOW!")           + "\"\n";
     javaScriptTranslations += "};\n";
     javaScriptTranslations += "changeStringsToLang();\n";
      			      			    	       
	    	// The login, manage and signup pages all use this same path. Each setup overwrites the
	    	// file, so it holds the labels of whichever page was written last. A failed write is
	    	// ignored, and the page then loads whatever file is already there.
	    	String fileName = t.getRootDataPath()+"/scripts/trans.js";
	    
	    	try
		    {          
		        FileWriter jsFileWriter = new FileWriter(fileName);  	            
		        jsFileWriter.write(javaScriptTranslations);	            	   
		        
		        jsFileWriter.close();
		    } 
		    catch(Exception e)
		    {		    	
		    }		    
		    
		WebView webView = (WebView)t.findViewById(R.id.account_webview);	    
	    // The page is loaded from the local data root, after trans.js has been written, so it
	    // picks up the new labels.
	    webView.loadUrl("file://"+t.getRootDataPath()+"/account_login.html");    			
	}
	
	/**
	 * Works like setupBrowserForLogin, but writes the labels for the account-editing form and
	 * loads account_manage.html.
	 */
	private void setupBrowserForAccountManager() {
		setupBrowser();			    			    				     
        timing t = timing.getActivity();

        // Build the translation script that the account page loads
        String javaScriptTranslations = "";
        javaScriptTranslations += "var trans = \n";
        javaScriptTranslations += "{\n";
        javaScriptTranslations += "    \"EMAIL ADDRESS:\"        : \""         + t.getCTranslation("EMAIL ADDRESS:")                              + "\",\n";
        javaScriptTranslations += "    \"CURRENT PASSWORD:\"     : \""         + t.getCTranslation("CURRENT PASSWORD:")                           + "\",\n";
        javaScriptTranslations += "    \"NEW PASSWORD:\"         : \""         + t.getCTranslation("NEW PASSWORD:")                               + "\",\n";
        javaScriptTranslations += "    \"CONFIRM NEW PASSWORD:\" : \""         + t.getCTranslation("CONFIRM NEW PASSWORD:")                       + "\",\n";
        javaScriptTranslations += "    \"UPDATE DETAILS\"        : \""         + t.getCTranslation("UPDATE DETAILS")                              + "\",\n";
        javaScriptTranslations += "    \"*Note - these details can be used on lanredex.com\" : \""  + t.getCTranslation("*Note - these details can be used on lanredex.com") + "\"\n";        
        javaScriptTranslations += "};\n";
        javaScriptTranslations += "changeStringsToLang();\n";
         			      			    	       
	    String fileName = t.getRootDataPath()+"/scripts/trans.js";
	    
	    try
	    {          
		     FileWriter jsFileWriter = new FileWriter(fileName);  	            
		     jsFileWriter.write(javaScriptTranslations);	            	   
		     
		    jsFileWriter.close();
	    } 
	    catch(Exception e)
	    {		    	
	    }		    
		    
	    WebView webView = (WebView)t.findViewById(R.id.account_webview);	    
	    webView.loadUrl("file://"+t.getRootDataPath()+"/account_manage.html");    			
	}	
		
	/**
	 * The first lookup only supplies a view to post to. The runnable looks the bar up again on the
	 * UI thread and swallows any exception, for example if the layout has since been replaced.
	 * This lets it be called from any thread, including the JavaScript bridge thread.
	 */
	private void showBusyIndicator() {
		// Update the view on the UI thread
		ProgressBar busyInd = (ProgressBar)timing.getActivity().findViewById(R.id.BusyInd);						
		busyInd.post(new Runnable() { 
		     public void run() { 
		    	try {
		    	 	ProgressBar busyInd = (ProgressBar)timing.getActivity().findViewById(R.id.BusyInd);
		    	 	busyInd.setVisibility(ProgressBar.VISIBLE);	
		    	}
				catch(Exception e) {
					// do nothing
				}
		     } 
		 }); 		
	}
	
	/**
	 * Mirrors showBusyIndicator. INVISIBLE hides the bar but keeps its space in the layout.
	 */
	private void hideBusyIndicator() {
		// Update the view on the UI thread
		ProgressBar busyInd = (ProgressBar)timing.getActivity().findViewById(R.id.BusyInd);						
		busyInd.post(new Runnable() { 
		     public void run() { 
		    	 try {
		        	ProgressBar busyInd = (ProgressBar)timing.getActivity().findViewById(R.id.BusyInd);
		        	busyInd.setVisibility(ProgressBar.INVISIBLE);       
		    	 }
				 catch(Exception e) {
					// do nothing
				 }
		     } 
		 }); 		
	}
	
	/**
	 * Shared by the login and manage setups. setContentView must run before every findViewById
	 * here, because the title, cancel button, busy bar and WebView all come from the account
	 * layout.
	 */
	private void setupBrowser() {		
		// Create account screen
		timing t = timing.getActivity();
		t.setContentView(R.layout.account);
		// Deletes the app-private databases with these names before the WebView is configured.
		t.deleteDatabase("webview.db");
		t.deleteDatabase("webviewCache.db");
		
		hideBusyIndicator();
		WebView webView = (WebView)t.findViewById(R.id.account_webview);  
		
		try {	        	
		    TextView titleText = (TextView)t.findViewById(R.id.TitleText);						
			titleText.setText(t.getCTranslation("User Account"));
					
			Button cancelButton = (Button) t.findViewById(R.id.cancelButton);			
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setEnabled(true);
			cancelButton.setText(t.getCTranslation("Cancel"));
				
			cancelButton.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					Button button = (Button)v;
					// setupBrowser sets the button text to the translated "Cancel", so this branch
					// runs only when the button text is exactly the untranslated "Done". In that
					// case a new accountManager checks for a licence. If the server reports one
					// and login is not disabled, the login page replaces this screen; otherwise
					// the screen is dismissed.
					if (button.getText().equals("Done")) {
						// If a licence now exists, prompt the user to log in
						accountManager account = new accountManager();
						boolean bHaveNewLicense = account.checkForLicense();						
	        			timing t = timing.getActivity();
	        			boolean bLoginDisabled = t.getCLoginDisabled();
	        			if (bHaveNewLicense && !bLoginDisabled) {
	        				account.promptUserLogin();	        				
	        			}
	        			else {
	        				dismissUserAccountScreen();	
	        			}									
					}
					else {
						dismissUserAccountScreen();
					}
					// stop it getting clicked a second time
	        		v.setEnabled(false);
				}	
			});   
		}
		catch(Exception e) {
			// do nothing
		}           
		    
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        // Scales the page against a 320-pixel-wide baseline, as a percentage. For example,
        // deviceWidth 720 gives 720/320*100 = 225, and 480 gives 150.
        int iWebkitScale = (int)(t.deviceWidth/320.0f*100.0f);
        webView.setInitialScale(iWebkitScale);

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the public methods of AccountJavaScriptInterface to page scripts as "userpage".
        // WebView runs such calls on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new AccountJavaScriptInterface(), "userpage");
	      
        // show the busy indicator while the page loads
        webView.setWebChromeClient(new WebChromeClient() {
		 	// Called repeatedly while a page loads. Any value below 100 shows the indicator, and
		 	// 100 hides it. The pass type is compared to STARTERPASS_EXT by ordinal; on a match,
		 	// the page's own adjustPageForAppPurchase function is run.
		 	public void onProgressChanged(WebView view, int progress) {
				 if (progress == 100) {
					 hideBusyIndicator();
					
					 timing t = timing.getActivity();
					
					 if (t.getCAppPassType() == eAppPassType.STARTERPASS_EXT.ordinal()) {
						 view.loadUrl("javascript:adjustPageForAppPurchase()");
					 }
				 }
				 else {
					 showBusyIndicator();
				 }
			 }				     			    	
		});
	    
		// prevent links from opening in a new browser			
		webView.setWebViewClient(new WebViewClient() {		     			    						
			// Installing any WebViewClient keeps navigation inside this WebView. Focus is
			// requested once each page finishes, so it receives key input.
			public void onPageFinished(WebView view, String url) {
				view.requestFocus();		    				    	
			}
		});
	}

	/**
	 * Static, so the click handler and other code can call it without an instance. The work is
	 * posted to the cancel button so it runs on the UI thread. The engine first drops the account
	 * view, glView is cleared, and only then is the switch to the root view requested.
	 */
	public static void dismissUserAccountScreen() {
		Button cancelButton = (Button) timing.getActivity().findViewById(R.id.cancelButton);						
		cancelButton.post(new Runnable() {		     					 
			public void run() {						
				// tell the engine, then set the main gl screen up again in place of the account page
				glRootViewController.glRootController.removeCUIView(timing.eViewType.eUIVIEW_ACCOUNT.ordinal());
				glRootViewController.glView = null;
				glRootViewController.gPostSwitchToViewChange(timing.eViewType.eUIVIEW_ROOT.ordinal(), true, false);
			}
		});		
	}
	    
	/**
	 * Simply reports the activity's flag; it makes no network call.
	 */
	public boolean getUserNeedsToLogin() {
		timing t = timing.getActivity();
		boolean bUserNeedsLogin = t.getCUserNeedsLogin();		
	    return bUserNeedsLogin;
	}	
	
	public void promptUserLogin() {	    	    
	    setupBrowserForLogin();
	}	
	
	public void showManageAccount() {
		setupBrowserForAccountManager();
	}
	
	/**
	 * Returns true only when no licence key is stored locally, a logged-in user name is saved, and
	 * the server reply has '1' right after "exists=". A stored key, a missing activity, a non-200
	 * status or an IOException all give false. The request blocks the calling thread.
	 */
	public boolean checkForLicense() {
		boolean bLicenseExists = false;
		timing t = timing.getActivity();
		if (t != null) {
			String sLicense = t.getCLicenseKey();
			if (sLicense.length() == 0) {	
				String sLoggedInUser = t.getCPrefLoggedInUsername();
				if (sLoggedInUser.length() != 0) {					
					try {
						HttpClient hc = new DefaultHttpClient();
						// The saved user name is appended to the query without URL encoding.
						HttpPost post = new HttpPost("http://host.vendor.example/testsite/checklicenceexists.php?username=" + sLoggedInUser);
			            HttpResponse rp = hc.execute(post);

			            if (rp.getStatusLine().getStatusCode() == 200) {
			            	String sExistsTag = "exists=";
			            	String sResponse = EntityUtils.toString(rp.getEntity());
			            	int i = sResponse.indexOf(sExistsTag);
			            	if (i > -1) {
		                		// Example: for the reply "exists=1", i is 0 and the character at
		                		// 0+7 is '1'.
		                		if (sResponse.charAt(i+sExistsTag.length()) == '1') {
		                			bLicenseExists = true;
		                		}
			            	}
			            }
					} catch (IOException e) {
						// do nothing	                	
					}
				}
			}
		}	
		
		return bLicenseExists;
	}
	
	/**
	 * Its public methods are called by the page scripts through the "userpage" bridge. They share
	 * mUser, mPass and mSilentLogin with the enclosing instance and use its busy-indicator and
	 * login methods.
	 */
	final class AccountJavaScriptInterface {
		
		/**
		 * Shows a failure dialog and returns false when the name is empty or has no '@'. Nothing
		 * else is checked, so "a@" passes.
		 */
		private boolean checkUserField(String sUsername) {
			boolean bRetVal = true;
		
			timing t = timing.getActivity();
		
			if (sUsername.length() == 0){			
				String sErrMsg = t.getCTranslation("Email field empty, please try again.");
				dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
						"", 
						sErrMsg, 
						"",
						""); 
				bRetVal = false;
	    	}
			else {
				boolean bAtFound = sUsername.contains("@");
				if (!bAtFound) {					
					String sErrMsg = t.getCTranslation("Invalid email address, please try again.");
					dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
							"", 
							sErrMsg, 
							"",
							""); 
					bRetVal = false;
				}	  	    		
			}
			
			return bRetVal;
		}
		
		/**
		 * Shows the busy indicator before any check and stores the credentials for login. The name
		 * is checked before the password, and either failure shows a dialog without calling login.
		 * bSilent affects only login's result dialogs; these field-check dialogs appear
		 * regardless.
		 */
		public void preLogin(String sUser, String sPass, boolean bSilent) {	    
			showBusyIndicator();	    
	    
			mUser = sUser;
			mPass = sPass;
			mSilentLogin = bSilent;
		
			timing t = timing.getActivity();
			boolean bUserFieldOK = checkUserField(sUser);
			if (bUserFieldOK) {
				if (sPass.length() == 0) {			
					String sErrMsg = t.getCTranslation("Password field empty, please try again.");
					dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
							"", 
							sErrMsg, 
							"",
							""); 	    	
				}	    			
				else {
					// both fields passed: log in, with no server response, signature or nonce yet
					login(0, "", 0);
				}
			}		
		}

		/**
		 * Passes the saved user name into the page's fillEmail function through a javascript: URL.
		 * The name is put between double quotes by String.format without escaping.
		 */
		public void editUserDidShow () {
	    
			// Ask the page to fill in the email field when showing the edit user screen
	    	WebView webView = (WebView)timing.getActivity().findViewById(R.id.account_webview);
	    	if (webView != null) {
	    		webView.loadUrl(String.format("javascript:fillEmail(\"%s\");", timing.getActivity().getCPrefLoggedInUsername()));
	    	}
	    }

		/**
		 * Checks, in order: the new name, a non-empty current password, and a new password
		 * matching its confirmation (two empty fields also match). Only then does it send the
		 * request. The old user name comes from preferences, and the salted UUID hash is derived
		 * from the old password's hash.
		 */
		public void editUser(String sNewUser, String sOldPass, String sNewPass, String sConfNewPass) {
    	
			timing t = timing.getActivity();
    
			boolean bUserFieldOK = checkUserField(sNewUser);
			if (!bUserFieldOK) {
				// refused: checkUserField has said why
			}
			else if (sOldPass.length() == 0) {			
				String sMsg = t.getCTranslation("Current password field empty, please try again.");
			
				dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
						"", 
						sMsg, 
						"",
						""); 
    		} 
			else if (!sNewPass.equals(sConfNewPass)) {
				String sMsg = t.getCTranslation("New password and confirmed new password don't match, please try again.");
			
				dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
						"", 
						sMsg, 
						"",
						""); 
    		}
			else {
				String sOldUser = t.getCPrefLoggedInUsername();
				String sOldHashPass = t.getCHexEncMD5Hash(sOldPass);
				String sNewHashPass = t.getCHexEncMD5Hash(sNewPass);
    		
				// Becomes true only for the wrongpassword and success= replies. For a
				// duplicate-entry reply it stays false, so that reply shows its own dialog and
				// then the generic failure dialog below. A non-200 status or an IOException also
				// leaves it false.
				boolean bGotResponse = false;
    		
				String sUUID = t.getCUUID();
				String sSaltedUUID = t.getCSaltedUUIDHash(sOldHashPass);
    		 									
				StringBuilder urlString = new StringBuilder();
				urlString.append(t.getCServerAccountEditURL());
				urlString.append("oldusername="); urlString.append(sOldUser);
				urlString.append("&oldpassword="); urlString.append(sOldHashPass);
				urlString.append("&newusername="); urlString.append(sNewUser);
				urlString.append("&newpassword="); urlString.append(sNewHashPass);
				urlString.append("&UDID="); urlString.append(sUUID);
				urlString.append("&sUDID="); urlString.append(sSaltedUUID);
    		
				String sURL = urlString.toString();
				timing.myDebug("Edit user request: "+t.getCServerAccountEditURL(), false);

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request;
				request = new HttpPost(sURL);
				request.setHeader("User-Agent", t.getCCustomUserAgent());			
				try {
					HttpResponse response = httpclient.execute(request);

					if (response.getStatusLine().getStatusCode() == 200) {
						String sSuccessTag = "success=";           	
						String sWrongPassTag = "wrongpassword"; 
						String sDupTag = "Error: Duplicate entry";
						String sResponseStr = EntityUtils.toString(response.getEntity());

						// The duplicate text is checked first, then wrongpassword, then success=.
						// A reply containing more than one of these is handled by the first match.
						if (sResponseStr.contains(sDupTag)) {
							String sMsg = t.getCTranslation("A user with that Username already exists, please try again.");
	            		
							dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
								"", 
								sMsg, 
								"",
								""); 
						} 
						else if (sResponseStr.contains(sWrongPassTag)) {
							bGotResponse = true;
							String sMsg = "Incorrect password. Please try again.";
	            		
							dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
									"", 
									sMsg, 
									"",
									""); 
						} 
						else if (sResponseStr.contains(sSuccessTag)) {
							bGotResponse = true;
							int index = 0;
							index = sResponseStr.indexOf(sSuccessTag, index);
	            		
							// If this character is not '1', bGotResponse is still true, so neither
							// the success dialog nor the failure dialog appears.
							char cSuccess = sResponseStr.charAt(index+sSuccessTag.length());
							if(cSuccess == '1') {	
								// Passes null as the key, where login passes a string that may be
								// empty.
								t.updateAppForLoginStatus(sNewUser, null);
		        				
								String sMsg = t.getCTranslation(" successfully updated account details.");
								dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_SUCCESS, 
										"", 
			            			sNewUser+sMsg, 
			            			"",
			            			""); 			
							}						
						}
					}
				}
				catch(IOException e) {			
				}
				
				if (!bGotResponse) {
					String sMsg = "Failed to update account details. Please check your connection and try again. If this problem persists please contact %s.";
					sMsg = t.getCTranslation(sMsg);
					// The substitution happens after translation, so a translated text must keep
					// the %s placeholder to receive the support address.
					sMsg = sMsg.replace("%s", t.getCSupportEmail());
	    			
					dialogHandler.showNewDialog(eDialogType.eDIALOG_LOGIN_FAILED, 
		    				"", 
		    				sMsg, 
		    				"",
		    				""); 				
				}																				
			}
		}

		/**
		 * Opens the reset page through the activity's external-link helper rather than in this
		 * WebView.
		 */
		public void resetPassword() {
			timing t = timing.getActivity();
			String url = t.getCResetPasswordURL();
			t.displayExternalBrowserLink(url, 1);
		}

		/**
		 * Rewrites trans.js with the signup labels before any field check, so the file changes
		 * even when the checks fail. It returns true only when the reply contains "passed=" and
		 * does not contain the duplicate text.
		 */
		public boolean signup(String sUsername, String sPassword, String sPasswordConfirm) {	    		   
			boolean bGotResponse = false;
		
			timing t = timing.getActivity();
		
			// Build the translation script that the signup page loads
			String javaScriptTranslations = "";
			javaScriptTranslations += "var trans = \n";
			javaScriptTranslations += "{\n";
			javaScriptTranslations += "    \"EMAIL ADDRESS:\"        : \""         + t.getCTranslation("EMAIL ADDRESS:")                              + "\",\n";
			javaScriptTranslations += "    \"PASSWORD:\"             : \""         + t.getCTranslation("PASSWORD:")                                   + "\",\n";
			javaScriptTranslations += "    \"CONFIRM PASSWORD:\"     : \""         + t.getCTranslation("CONFIRM PASSWORD:")                           + "\",\n";
			javaScriptTranslations += "    \">SIGN UP\"              : \""         + t.getCTranslation(">SIGN UP")                                    + "\",\n";        
			javaScriptTranslations += "    \"THIS MUST BE A VALID EMAIL ADDRESS\"                 : \"" + t.getCTranslation("THIS MUST BE A VALID EMAIL ADDRESS")                + "\",\n";        
			javaScriptTranslations += "    \"*Note - these details can be used on lanredex.com\" : \"" + t.getCTranslation("*Note - these details can be used on lanredex.com") + "\"\n";        
			javaScriptTranslations += "};\n";
			javaScriptTranslations += "changeStringsToLang();\n";

			String fileName = t.getRootDataPath()+"/scripts/trans.js";

			try {          
				FileWriter jsFileWriter = new FileWriter(fileName);  	            
				jsFileWriter.write(javaScriptTranslations);	            	   
			
				jsFileWriter.close();
			} 
			catch(Exception e) {		    	
			}
		
			boolean bUserFieldOK = checkUserField(sUsername);
			if (bUserFieldOK) {    		
				if (sPassword.length() == 0) {			
					String sErrMsg = t.getCTranslation("Password field empty, please try again.");
					dialogHandler.showNewDialog(eDialogType.eDIALOG_SIGNUP_FAILED, 
							"", 
							sErrMsg, 
							"",
							""); 
				}
				else if (!sPassword.equals(sPasswordConfirm)) {
					String sErrMsg = t.getCTranslation("New password and confirmed new password don't match, please try again.");
		    	
					dialogHandler.showNewDialog(eDialogType.eDIALOG_SIGNUP_FAILED, 
							"", 
							sErrMsg, 
							"",
							""); 
				}
				else {
					String sUUID = t.getCUUID();
					String sHashedPass = t.getCHexEncMD5Hash(sPassword);
					String sSaltedUUID = t.getCSaltedUUIDHash(sHashedPass);

					String sURL = "";
					sURL += t.getCServerSignupURL();
					sURL += "username="; sURL += sUsername;
					sURL += "&password="; sURL += sHashedPass;
					sURL += "&UDID="; sURL += sUUID;
					sURL += "&sUDID="; sURL += sSaltedUUID;
		    	
					timing.myDebug("Request URL"+t.getCServerSignupURL(), false);
		    	
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost request;
						request = new HttpPost(sURL);
						request.setHeader("User-Agent", t.getCCustomUserAgent());			
						HttpResponse response = httpclient.execute(request);

						if (response.getStatusLine().getStatusCode() == 200) {
							String sSuccessTag = "passed=";           	
							String sDupTag = "Error: Duplicate entry";
							String sResponseStr = EntityUtils.toString(response.getEntity());

							// The duplicate text is checked before passed=, so a reply with both
							// is treated as a duplicate.
							if (sResponseStr.contains(sDupTag)) {
								String sMsg = t.getCTranslation("A user with that Username already exists, please try again.");
					
								dialogHandler.showNewDialog(eDialogType.eDIALOG_SIGNUP_FAILED, 
										"", 
										sMsg, 
										"",
										""); 
							} 
							else if (sResponseStr.contains(sSuccessTag)) {
								bGotResponse = true;
								int index = 0;
								index = sResponseStr.indexOf(sSuccessTag, index);

								char cSuccess = sResponseStr.charAt(index+sSuccessTag.length());
								if(cSuccess == '1') {	
									String sLicenseTag = "license=";
									String sLicenseKey = "";
								
									if (sResponseStr.contains(sLicenseTag)) {
										// Skips the tag and the opening quote; the body is not
										// stripped of whitespace here. Example: with "license=" at
										// 20, iStart is 20+8+1 = 29; the closing quote at 31 gives
										// the key substring(29, 31).
										int iStart = sResponseStr.indexOf(sLicenseTag)+sLicenseTag.length()+1;
										int iEnd = sResponseStr.indexOf('"', iStart);
										sLicenseKey = sResponseStr.substring(iStart, iEnd);					    				 
									}
								
									t.updateAppForLoginStatus(sUsername, sLicenseKey);				
								}
			            		
								// Runs whenever "passed=" is present, whether or not the character
								// after it was '1'.
								signupComplete(sUsername, sHashedPass);                        			    			        
							}	                    
							else {
								String sMsg = "The App has failed to make a signup request. Please check your connection and try again. If this problem persists please contact %s.";	                    	
								sMsg = t.getCTranslation(sMsg);
								sMsg = sMsg.replace("%s", t.getCSupportEmail());
								
								dialogHandler.showNewDialog(eDialogType.eDIALOG_SIGNUP_FAILED, 
			            			"", 
			            			sMsg, 
			            			"",
			            			""); 				
							}	                    
						}
					}
					catch(IOException e) {
						// do nothing                	
					}	    			    		    
				}
			}
	    	
			return bGotResponse;
		}

		/**
		 * The second argument comes from signup already hashed. preLogin stores it in mPass, and
		 * login hashes mPass again before sending it. The login runs silently, and this method
		 * then shows its own signup-success dialog, since bGotResponse is set to true.
		 */
		public void signupComplete(String sUsername, String sPassword) {	    		    		 
			boolean bGotResponse = true;
		
			preLogin(sUsername, sPassword, true);
		
			timing t = timing.getActivity();		
			if (bGotResponse) {
				String sMsg = t.getCTranslation(" successfully logged in. Hit ok to return back to the App.");
				dialogHandler.showNewDialog(eDialogType.eDIALOG_SIGNUP_SUCCESS, 
					"", 
					sUsername+sMsg, 
					"",
					""); 
			}
			else {
				String sErrMsg = t.getCTranslation("You have successfully signed up with www.lanredex.com but the App has failed to sign in. Please check your connection and try again via the login button on the settings page. If this problem persists please contact %s");
				sErrMsg = sErrMsg.replace("%s", t.getCSupportEmail());
				
				dialogHandler.showNewDialog(eDialogType.eDIALOG_GENERIC, 
						"", 
						sErrMsg, 
						"",
						""); 
			}
		}
	
		/**
		 * Like resetPassword, this opens the activity's purchase URL through the external-link
		 * helper.
		 */
		public void buyAppExternal() {
			timing t = timing.getActivity();
			String url = t.getCBuyAppExternalURL();
			t.displayExternalBrowserLink(url, 1);
		}
	}
}
