/*
 * Routes dialog requests either to native code or to Android dialogs built in Java, picking the
 * side by where the type's enum ordinal falls against eDIALOG_COMMONC_END. Types below it go
 * through showNewDialog and dismissDialog into native calls. Other types pass shouldThrowDialog
 * and then createDialog, which stores title, message and button texts in static fields before
 * asking the activity to show the dialog id, so onCreateDialog can read them. Messages handled by
 * processDialogMsg update progress or body text and close dialogs, clearing the activity's
 * references to them. The static paths reach the native methods through the activity's
 * mDialogHandler instance.
 */
package com.lanredex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanredex.f1timingapp2013.R;

import java.text.NumberFormat;

public class dialogHandler
{	
	// ****************************************************
	// * Functions to catch dialog creation and dismissals*
	// ****************************************************
	private static boolean bWaitingForDialogCreate = false;	
	/**
	 * Texts handed from createDialog to onCreateDialog; each createDialog call overwrites all
	 * four, so they must be set before the matching onCreateDialog runs.
	 */
	private static String dialogTitle;
	private static String dialogMsg;
	private static String dialogOkBtnText;
	private static String dialogCancelBtnText;

	public dialogHandler()
	{
		// Registers this instance with native code; the native methods below are instance methods,
		// so static callers go through timing.getActivity().mDialogHandler.
		setDialogHandlerEnv();
	}
	
	
	private native String getCPrefixText();
    private native void postCDialog(int iType, String sTitle, String sBody, int iStaticID); 
    private native void postCDialogMsg(int iType, double dID, int iMsgType, String sMsgText, float fMsgData);
    private native void postCPromptCallback(int iType, String sPromptString);


	/**	dismissNativeDialog
	 * 	Dismiss a native dialog.
	 * 
	 * 	eType: Dialog type to be removed.
	 */
	private static void dismissNativeDialog(DialogInterface d, eDialogType eType)
	{
		try
		{
			timing t = timing.getActivity();
			// The enum ordinal is the activity's dialog id, and removeDialog drops the cached
			// dialog so the next showDialog rebuilds it with fresh texts. Any exception, such as
			// dismissing an id that was never shown, is swallowed.
			t.dismissDialog(eType.ordinal());
			t.removeDialog(eType.ordinal());
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**	dismissCommonCDialog
	 * 	Dismiss a Common C dialog.
	 * 
	 * 	eType: Dialog type to be removed.
	 */
	private static void dismissCommonCDialog(eDialogType eType, double dID, int iBtnType)
	{
		timing t = timing.getActivity();
		// The button ordinal travels in the float slot, so OK reaches native code as 1.0f and
		// Cancel as 2.0f; the message text is empty and the ID is the dID argument.
		t.mDialogHandler.postCDialogMsg(eType.ordinal(), dID, eDialogMsgType.eDIALOG_MSG_DISMISS.ordinal(), "", iBtnType);
	}	
	

	public static void dismissDialog(DialogInterface d, eDialogType eType, eDialogBtnType eButtonType)
	{
		// Ordinals below eDIALOG_COMMONC_END (31) belong to native code; for example
		// eDIALOG_SESSION_CANT_JOIN (2) is reported to native code, while eDIALOG_NOMEM (34) is
		// closed in Java.
		if (eType.ordinal() < eDialogType.eDIALOG_COMMONC_END.ordinal()) 
		{
			dismissCommonCDialog(eType, 0, eButtonType.ordinal());
		}
		else
		{
			dismissNativeDialog(d, eType);
		}
	}
	

	public static void showNewDialog(eDialogType eType, String sTitle, String sMessage, String sOK, String sOther)
	{
		if (eType.ordinal() < eDialogType.eDIALOG_COMMONC_END.ordinal()) 
		{
			timing t = timing.getActivity();
			// The static ID argument is always 0 here; button texts are not passed, only title and
			// body.
			t.mDialogHandler.postCDialog(eType.ordinal(), sTitle, sMessage, 0);
		}
		else
		{
			// Only Java-side types are filtered; native types are posted whatever screen is
			// showing.
			boolean bShouldThrow = shouldThrowDialog(eType.ordinal());

			if (bShouldThrow)
			{
				createDialog(eType.ordinal(), sTitle, sMessage, sOK, sOther);
			}
		}
	}
	
	public static void setDialogProgress(ProgressDialog dialog, int iProgress) 
	{
		if (dialog != null) 
		{ 
			try 
			{
				dialog.setProgress(iProgress); 
			}
			catch (Exception e){}
		}
	}
	
    public static boolean shouldThrowDialog(int iType)
    {
    	// If we are currently showing an account UI page, only the Account creation/ signup / login dialogs should throw
    	eDialogType eType = eDialogType.values()[iType];
    	
    	boolean bRetVal = true;

		timing t = timing.getActivity();
		
		boolean bSplashVisible = false;
		View splash = t.findViewById(R.id.SplashLayout);
		if (splash != null && splash.getVisibility() == View.VISIBLE)
		{
			bSplashVisible = true;
		}
		// While the splash layout is visible, only the four listed types survive; for example
		// eDIALOG_EXIT_APP_CONFIRM is suppressed.
		if (bSplashVisible)
		{	// Suppress all dialogs except for the copy files, no mem, market connection and billing dialogs

			if (eType != eDialogType.eDIALOG_COPYFILES &&  
				eType != eDialogType.eDIALOG_NOMEM &&
				eType != eDialogType.eDIALOG_FAILED_TO_CONNECT_TO_MARKET &&
				eType != eDialogType.eDIALOG_BILLING_NOT_SUPPORTED)
			{
				bRetVal = false;
			}
		}
		
		// suppress any dialogs that arent account creation, login or signup related
		if (bRetVal &&
			t.isViewOnScreen(timing.eViewType.eUIVIEW_ACCOUNT) && 
			eType != eDialogType.eDIALOG_SIGNUP_SUCCESS && 	eType != eDialogType.eDIALOG_SIGNUP_FAILED && 
			eType != eDialogType.eDIALOG_LOGIN_SUCCESS && eType != eDialogType.eDIALOG_LOGIN_FAILED)
		{
			bRetVal = false;
		}
		
		// suppress any dialogs that are session specific
		if (bRetVal &&
				t.isViewOnScreen(timing.eViewType.eUIVIEW_ACCOUNT) && 
				(eType == eDialogType.eDIALOG_SESSION_LIVE  ||
				 eType == eDialogType.eDIALOG_SESSION_FINISHED ||
				 eType == eDialogType.eDIALOG_SESSION_AVAILABLE))
		{
			bRetVal = false;
		}
		
    	return bRetVal;
    }

	static void processDialogMsg(int iType, int iMsgType, String sMsg, float fMsg)
	{
		// Both ordinals index values() directly, so they must match this file's enum order.
		eDialogType eType = eDialogType.values()[iType];
		eDialogMsgType eMsgType = eDialogMsgType.values()[iMsgType];
		timing t = timing.getActivity();
		// SET_TITLE and UNSET messages fall through every branch and are ignored.
		if (eMsgType == eDialogMsgType.eDIALOG_MSG_SET_BODY)
		{
			// Body updates apply only to the session-can't-join dialog, and only while it is
			// showing.
			if (t.sessionCantJoinDialog != null && t.sessionCantJoinDialog.isShowing())
			{
				t.sessionCantJoinDialog.setMessage(sMsg);
			}
		}
		else if (eMsgType == eDialogMsgType.eDIALOG_MSG_SET_PROG)
		{
			switch (eType)
			{
			case eDIALOG_DL_RACEPACK:
				{
					// fMsg is a fraction: 0.42 becomes progress 42, and sMsg replaces the message
					// line.
					int iProgress = (int)(100.0f * fMsg);
					dialogHandler.setDialogProgress(t.progressDialog, iProgress);
					if (t.progressDialog != null)
						t.progressDialog.setMessage(sMsg);
				}
				break;
			case eDIALOG_INFOBASE_UPDATING:
				{
					// show the progress view again if it has been hidden
					final FrameLayout progressViewLayout = (FrameLayout)t.findViewById(R.id.ProgressView_layout);
					if(progressViewLayout != null)
					{
						if(progressViewLayout.getVisibility() == View.GONE)
						{
							// A Handler made here posts to this thread's looper, so the view is
							// made visible after the current call returns.
							Handler handler = new Handler();
							handler.post(new Runnable() {        
								public void run() 
								{
									progressViewLayout.setVisibility(View.VISIBLE);
								}
							});
						}
						
						final TextView progressText = (TextView)t.findViewById(R.id.ProgressTextView);
						// With fMsg 0.42 the label reads the translated "Updating info..."
						// followed by "42%".
						final int iProgress = (int)(fMsg*100);
						if(progressText != null)
						{
							progressText.setTextColor(Color.WHITE);
							progressText.setText(t.getCTranslation("Updating info...")+iProgress+"%");
						}
					}
					
				}
				break;
			default:
				break;
			}
		}
		else if (eMsgType == eDialogMsgType.eDIALOG_MSG_DISMISS)
		{
			
			boolean bNotADialog = false;
			switch (eType)
			{
			case eDIALOG_SESSION_CANT_JOIN:
				// Clearing these activity fields makes later SET_BODY and SET_PROG messages skip
				// the closed dialog through their null checks.
				t.sessionCantJoinDialog = null;
				break;
			case eDIALOG_DL_RACEPACK:
				t.progressDialog = null;
				break;
			case eDIALOG_CLEARING_CACHE:
				t.clearCacheDialog = null;
				break;
			case eDIALOG_INFOBASE_UPDATING:
				{
					// This type is a progress layout, not a dialog, so it is hidden instead of
					// passed to dismissNativeDialog.
					bNotADialog = true;
					final FrameLayout progressViewLayout = (FrameLayout)t.findViewById(R.id.ProgressView_layout);
					if(progressViewLayout != null)
					{
						progressViewLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				bNotADialog = false;
				break;
			}
			
			if (bNotADialog == false)
			{
				dismissNativeDialog(null, eType);
			}
		}
	}

	public static void createDialog(final int iType, String sTitle, String sMsg, String sOkBtn, String sOtherBtn) 
	{
		eDialogType eType = eDialogType.values()[iType];
	
		// Busy-waits, logging on each pass, until onCreateDialog clears the flag.
		while (bWaitingForDialogCreate)
		{
			timing.myDebug("Waiting for previous dialog to be created"+eType, false);
		}
		
		timing t = timing.getActivity();
		dialogTitle = sTitle;
		dialogMsg = sMsg;
		dialogOkBtnText = sOkBtn;
		// A null or empty OK label becomes the translated "OK", so Java-built dialogs always get a
		// positive button; the Cancel text is stored as given, even null.
		if (dialogOkBtnText == null || dialogOkBtnText.length() == 0)
		{
			dialogOkBtnText = t.getCTranslation("OK");
		}
		dialogCancelBtnText = sOtherBtn;
		
		boolean bThrow = false;
		// Excludes the UNSET (0) and count (39) markers; native-side types below 31 are not
		// rejected here.
		if (eType.ordinal() > eDialogType.eDIALOG_TYPE_UNSET.ordinal() && eType.ordinal() < eDialogType.eNUM_DIALOG_TYPES.ordinal())
		{
			bThrow = true;
		}
		if (bThrow)
		{
			try
			{
				timing.myDebug(" *** Showing new dialog: "+sTitle, false);
				// Throw the message
				t.showDialog(iType);
				// Runs after showDialog so the dialog field set in onCreateDialog exists when its
				// progress text is adjusted.
				t.mDialogHandler.willShowDialog(eType);
			}
			catch (Exception e)
			{
				timing.myDebug(" *** Failed to show new dialog: "+sTitle+" exception: "+e.getMessage(), false);
			}
		}
	}

	/**
	 * Builds the dialog for id from the static texts that createDialog stored; several cases store
	 * the dialog in an activity field that processDialogMsg and willShowDialog later read.
	 */
	public static Dialog onCreateDialog(timing t, int id)
	{	
		Dialog dialog = null;
		eDialogType eID = eDialogType.values()[id];			
		final eDialogType eType; 
		timing.myDebug("Creating dialog of type: "+eID+"...", false);
				
		switch(eID)
		{
		case eDIALOG_SESSION_CANT_JOIN:
			AlertDialog.Builder builder = new AlertDialog.Builder(t);
			builder.setTitle(dialogTitle)
				   .setMessage(dialogMsg)
				   .setCancelable(false)
				   .setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener() 
					{
							public void onClick(DialogInterface dialog, int id) 
							{
								// This type is below eDIALOG_COMMONC_END, so the button press is
								// reported to native code instead of closing the dialog here.
								dialogHandler.dismissDialog(dialog, eDialogType.eDIALOG_SESSION_CANT_JOIN, eDialogBtnType.eDIALOG_BTN_OK);
								timing.myDebug(" ****** dismissing Session can't join dialog, ok", false);
							}
	                })
	                .setNegativeButton(dialogCancelBtnText, new DialogInterface.OnClickListener() 
					{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialogHandler.dismissDialog(dialog, eDialogType.eDIALOG_SESSION_CANT_JOIN, eDialogBtnType.eDIALOG_BTN_CANCEL);
								timing.myDebug(" ****** dismissing Session can't join dialog - cancel", false);
							}
					});
			
			t.sessionCantJoinDialog = builder.create();
			dialog = t.sessionCantJoinDialog;
			timing.myDebug("Session can't join dialog created", false);
			break;
		case eDIALOG_DL_RACEPACK:
			t.progressDialog = new ProgressDialog(t);
			t.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			t.progressDialog.setTitle(dialogTitle);
			t.progressDialog.setMessage(dialogMsg);
			t.progressDialog.setCancelable(false);
			// A neutral button on the horizontal progress dialog; pressing it reports OK for this
			// native-side type.
			t.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, dialogOkBtnText, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dismissDialog(dialog, eDialogType.eDIALOG_DL_RACEPACK, eDialogBtnType.eDIALOG_BTN_OK);
				}
			});
			dialog  = t.progressDialog;
			timing.myDebug("Alert with Progress Dialog Created", false);
			break;
		case eDIALOG_CLEARING_CACHE:
			
			t.clearCacheDialog = new ProgressDialog(t);
			t.clearCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			t.clearCacheDialog.setMessage(dialogMsg);
			t.clearCacheDialog.setCancelable(false);
			dialog = t.clearCacheDialog;
			timing.myDebug("Reset Cache Dialog Created", false);
			break;
		case eDIALOG_SIGNUP_SUCCESS:
			AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
			sbuilder.setTitle(dialogTitle)
					.setMessage(dialogMsg)
					.setCancelable(false)
					.setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)  
						{
							// Both success dialogs close the account screen before reporting OK.
							accountManager.dismissUserAccountScreen();
							dismissDialog(dialog, eDialogType.eDIALOG_SIGNUP_SUCCESS, eDialogBtnType.eDIALOG_BTN_OK);
						}
					});				
			
			dialog = sbuilder.create();
			timing.myDebug("Signup success dialog created", false);
			break;
		case eDIALOG_LOGIN_SUCCESS:
			AlertDialog.Builder sbuilder2 = new AlertDialog.Builder(t);
			sbuilder2.setTitle(dialogTitle)
					.setMessage(dialogMsg)
					.setCancelable(false)
					.setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)  
						{
							accountManager.dismissUserAccountScreen();
							dismissDialog(dialog, eDialogType.eDIALOG_LOGIN_SUCCESS, eDialogBtnType.eDIALOG_BTN_OK);
						}
					});				
			
			dialog = sbuilder2.create();	
			timing.myDebug("Login success dialog created", false);
			break;
		// Article and calendar cases return null and do their work at once: this one stores the
		// message as the article URL and switches to the news article view.
		case eDIALOG_NEWS_ARTICLE_LOADING:
			// mark as being unused so we don't show dialog
			dialog = null;
			// set the global article url
			t.sNewsArticleURL = dialogMsg;
			// and switch to show
			glRootViewController.gPostSwitchToViewChange(timing.eViewType.eUIVIEW_NEWS_ARTICLE.ordinal(), false, false);
			break;
			
		case eDIALOG_VIDEO_ARTICLE_LOADING:
			break;
		case eDIALOG_TWITTER_ARTICLE_LOADING:
			// mark as being unused so we don't show dialog
			dialog = null;
			// set the global article url
			t.sTwitterArticleURL = dialogMsg;
			// and switch to show
			glRootViewController.gPostSwitchToViewChange(timing.eViewType.eUIVIEW_TWITTER_ARTICLE.ordinal(), false, false);
			break;
		// PromptDialog shows itself and posts the entered text to native code, so onCreateDialog
		// returns null for this type.
		case eDIALOG_ANDROID_ASK_FOR_TEXT_DIALOG:
			{
				PromptDialog d = new PromptDialog(t, dialogTitle, dialogMsg, t.mDialogHandler.getCPrefixText()) 
				{
					public boolean onOkClicked(String input) 
					{
						t.mDialogHandler.postCPromptCallback(eDialogType.eDIALOG_ANDROID_ASK_FOR_TEXT_DIALOG.ordinal(), input);
						return true;
					}
				};
				d.show();
			}
			break;
		case eDIALOG_COPYFILES:
			// No button is attached, so this dialog closes only through a DISMISS message or the
			// dismiss helpers.
			t.copyfilesDialog = new ProgressDialog(t);
			t.copyfilesDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			t.copyfilesDialog.setMessage(dialogMsg);
			t.copyfilesDialog.setCancelable(false);
			dialog = t.copyfilesDialog;
			timing.myDebug("Copyfiles Dialog Created", false);
			break;
		case eDIALOG_NOMEM:
			AlertDialog.Builder nomem = new AlertDialog.Builder(t);
			nomem.setMessage(dialogMsg)
				 .setCancelable(false)
				 .setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener()
				 {
					public void onClick(DialogInterface dialog, int id) 
					{
	                    // Reports Cancel, not OK, then finishes the activity; dismissal runs first
	                    // so the dialog id is released before the activity ends.
	                    dismissDialog(dialog, eDialogType.eDIALOG_NOMEM, eDialogBtnType.eDIALOG_BTN_CANCEL);
	                    t.finish();
	                }
				});
		
			dialog = nomem.create();
			timing.myDebug("No Mem Dialog Created", false);
			break;
		case eDIALOG_EXIT_APP_CONFIRM:
			AlertDialog.Builder eacBuilder = new AlertDialog.Builder(t);
			eacBuilder.setTitle(dialogTitle)
						.setMessage(dialogMsg)
						.setCancelable(false)
						.setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)  
							{	
								dismissDialog(dialog, eDialogType.eDIALOG_EXIT_APP_CONFIRM, eDialogBtnType.eDIALOG_BTN_OK);
								// The dialog is dismissed before terminateApp runs.
								t.terminateApp();
							}
						})
						.setNegativeButton(dialogCancelBtnText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)  
							{	
								dismissDialog(dialog, eDialogType.eDIALOG_EXIT_APP_CONFIRM, eDialogBtnType.eDIALOG_BTN_CANCEL);
							}
						});	
			
			dialog = eacBuilder.create();	
			timing.myDebug("Exit App dialog created", false);
			break;
		case eDIALOG_CALENDAR_SELECT:
			t.mCalendarModel.createCalendarSelectDialog();
			break;
		default:										
			// sbuilder is declared in an earlier case of the same switch block, so default must
			// assign it before use.
			sbuilder = new AlertDialog.Builder(t);
			sbuilder.setTitle(dialogTitle);
			sbuilder.setMessage(dialogMsg);
			sbuilder.setCancelable(false);
			
			// The final copy lets the listeners capture the type; buttons whose text is null or
			// empty are left out.
			eType = eID;
			if (dialogOkBtnText != null && dialogOkBtnText.length() > 0)
			{	
				sbuilder.setPositiveButton(dialogOkBtnText, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface d, int id) 
						{
							dismissDialog(d, eType, eDialogBtnType.eDIALOG_BTN_OK);
						}
					});
			}
			if (dialogCancelBtnText != null && dialogCancelBtnText.length() > 0)
			{
				sbuilder.setNegativeButton(dialogCancelBtnText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface d, int id) 
							{
								dismissDialog(d, eType, eDialogBtnType.eDIALOG_BTN_CANCEL);
							}
						});
			}
			dialog = sbuilder.create();
			break;
		}
		
		// Cleared for every type, including the ones that returned null, so createDialog can go
		// on.
		bWaitingForDialogCreate = false;
		
		return dialog;
	}

	public void willShowDialog(eDialogType eType)
	{
		int apiLevel = android.os.Build.VERSION.SDK_INT;	// For backward compatibility
		timing t = timing.getActivity();
		switch (eType)
		{
		case eDIALOG_DL_RACEPACK:
			// Each call passes a single null argument through checkMethodExistsAndCall. With a
			// null format, ProgressDialog hides the numeric counter and the percent label. The
			// method is looked up by name because it does not exist before Honeycomb.
			if (apiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB && t.progressDialog != null)
			{
		        Class[] paramTypes = new Class[1];
		        paramTypes[0] = String.class;
		        Object[] paramList = new Object[1];
		        timing.checkMethodExistsAndCall(t.progressDialog, "setProgressNumberFormat", false, paramTypes, paramList);
		        // The same one-element null argument list is reused; only the parameter type
		        // changes for the percent format.
		        paramTypes[0] = NumberFormat.class;
		        timing.checkMethodExistsAndCall(t.progressDialog, "setProgressPercentFormat", false, paramTypes, paramList);
			}
			break;
		case eDIALOG_CLEARING_CACHE:
			// Spinner and file copy dialogs only hide the number format.
			if (apiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB && t.clearCacheDialog != null)
			{
		        Class[] paramTypes = new Class[1];
		        paramTypes[0] = String.class;
		        Object[] paramList = new Object[1];
		        timing.checkMethodExistsAndCall(t.clearCacheDialog, "setProgressNumberFormat", false, paramTypes, paramList);
			}
			break;
		case eDIALOG_COPYFILES:
			if (apiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB && t.copyfilesDialog != null)
			{
		        Class[] paramTypes = new Class[1];
		        paramTypes[0] = String.class;
		        Object[] paramList = new Object[1];
		        timing.checkMethodExistsAndCall(t.copyfilesDialog, "setProgressNumberFormat", false, paramTypes, paramList);
			}
			break;
		default:
			break;
		}
	}
	
	public void postExitAppConfirmDialog()
	{
		timing t = timing.getActivity();
		String sTitle = t.getCTranslation("Exit App");
		String sMsg = t.getCTranslation("Are you sure you would like to exit the App?");
		// An empty OK label makes createDialog use the translated "OK"; "Cancel" is passed
		// untranslated. Type 37 goes through shouldThrowDialog, so this dialog is dropped while
		// the splash or account view is shown.
		showNewDialog(eDialogType.eDIALOG_EXIT_APP_CONFIRM, sTitle, sMsg, "", "Cancel");
	}
    
	private native void setDialogHandlerEnv();

	/**
	 * Ordinals double as dialog ids and as the integers passed to native methods, so inserting or
	 * reordering entries changes both.
	 */
	public enum eDialogType
	{
		eDIALOG_TYPE_UNSET,

		eDIALOG_GENERIC,
		eDIALOG_SESSION_CANT_JOIN,
		eDIALOG_SESSION_LIVE,
		eDIALOG_SESSION_FINISHED,
		eDIALOG_SESSION_AVAILABLE,
		
		eDIALOG_DL_RACEPACK,
		eDIALOG_INVALID_LICENSE,
		
		eDIALOG_CLEAR_CACHE_CONFIRM,
		eDIALOG_CLEARING_CACHE,

		eDIALOG_SIGNUP_SUCCESS,
		eDIALOG_SIGNUP_FAILED,
		eDIALOG_LOGIN_SUCCESS,
		eDIALOG_LOGIN_FAILED,

		eDIALOG_NEWS_ARTICLE_LOADING,
		eDIALOG_VIDEO_ARTICLE_LOADING,
		eDIALOG_TWITTER_ARTICLE_LOADING,
		eDIALOG_INFOBASE_UPDATING,
		
		eDIALOG_TIPS,
		
		eDIALOG_CELL_SUB_GENERIC,
		eDIALOG_CELL_SUB_CONFIRM,
		eDIALOG_CELL_UNSUB_CONFIRM,

		eDIALOG_FEATURE_NOT_AVAIL,
		
		eDIALOG_PUSH_NOTIFICATION,
		eDIALOG_TWITTER_FOLLOWTIMINGAPP,
		eDIALOG_UNSUPPORTED_ROM,
		eDIALOG_RESET_TWITTER,
		eDIALOG_ANDROID_ASK_FOR_TEXT_DIALOG,
		eDIALOG_EXPORT_CALENDAR_EVENT_CONFIRM,
		eDIALOG_EXPORT_CALENDAR_EVENTS_CONFIRM,
		eDIALOG_REMOVE_CALENDAR_EVENTS_CONFIRM,

		/**
		 * Types before this marker are shown, dismissed and answered by native code; types after
		 * it are built by onCreateDialog.
		 */
		eDIALOG_COMMONC_END,	// If dialog type is less than this, the common C code is responsible for dismissing and handling button clicks...
		
		eDIALOG_ANDROID_GENERIC,
		
		eDIALOG_COPYFILES,
		eDIALOG_NOMEM,
		eDIALOG_FAILED_TO_CONNECT_TO_MARKET,
		eDIALOG_BILLING_NOT_SUPPORTED,
		// Dialog with Ok and Cancel options for exiting the App
		eDIALOG_EXIT_APP_CONFIRM,
		eDIALOG_CALENDAR_SELECT,
		/**
		 * Count marker; createDialog rejects it along with eDIALOG_TYPE_UNSET.
		 */
		eNUM_DIALOG_TYPES
	    
	};
	
	/**
	 * Message kinds decoded by processDialogMsg; only SET_BODY, SET_PROG and DISMISS have effects.
	 */
	public enum eDialogMsgType
	{
		eDIALOG_MSG_UNSET,
	    eDIALOG_MSG_SET_TITLE,
	    eDIALOG_MSG_SET_BODY,
	    eDIALOG_MSG_SET_PROG,
		eDIALOG_MSG_DISMISS,
		eNUM_DIALOG_MSG_TYPES
	};
	
	/**
	 * Button ordinals are sent to native code as float values by dismissCommonCDialog.
	 */
	public enum eDialogBtnType
	{
		eDIALOG_BTN_UNSET,
		
		eDIALOG_BTN_OK,
		eDIALOG_BTN_CANCEL,
		
		eNUM_DIALOG_BTN_TYPES
	};
}
