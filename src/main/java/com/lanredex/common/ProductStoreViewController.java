/*
 * Builds the in-app store screen and tracks which products the user already owns. The constructor
 * reads product IDs from native code into CatalogEntry records and wraps them in CatalogAdapter,
 * which fills the spinner and greys out owned SKUs through a set it shares with this controller.
 * The Buy button sends the selected SKU either to the Amazon PurchasingManager or to
 * t.mBillingService. An integer under PURCHASES_RESTORE_VER in SharedPreferences is reset to -1
 * before each purchase and set to getPurchaseRestoreVer() by flagPurchasesSuccessfullyRestored.
 * setBillingSupported compares that stored value with getPurchaseRestoreVer() and starts a restore
 * when they differ.
 */
package com.lanredex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.lanredex.f1timingapp2013.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ProductStoreViewController implements AdapterView.OnItemSelectedListener
{
	/**
	 * SharedPreferences key. It holds -1 after a purchase is started, or the restore version last
	 * confirmed by flagPurchasesSuccessfullyRestored; a missing key also reads as -1.
	 */
	public static final String PURCHASES_RESTORE_VER = "purchases_restore_ver";
	
	private Spinner mSelectItemSpinner;
	private String mItemName;
	private String mSku;
	private String mItemDesc;
	
    /**
     * Owned SKUs. Once setOwnedItems runs, the adapter holds this same set, so addOwnedItem and
     * removeOwnedItem alter what it sees, but rows only redraw after setOwnedItems calls
     * notifyDataSetChanged again.
     */
    private Set<String> mOwnedItems = new HashSet<String>();
    /**
     * Read only when the store opens, to enable the Buy button, and by setBillingSupported to
     * detect a change from false to true.
     */
    private boolean billingSupported = false;
    
    private CatalogEntry[] mCatalog;
	private CatalogAdapter mCatalogAdapter;
	
	public ProductStoreViewController()
	{
		timing t = timing.getActivity();
		
		try
		{
			// If this throws, mCatalogAdapter stays null; doInitialiseOwnedItems checks for that
			// before using it.
			mCatalog = getCatalogEntries();
	        mCatalogAdapter = new CatalogAdapter(t, mCatalog);
		}
    	catch (Exception e)
    	{
    		timing.myDebug("Failed to create catalog adaptor: " + e.getMessage(), true);
    	}
	}
	
    public void setBillingSupported(boolean supported)
    {
    	// A restore check happens only on a change from unsupported to supported: true, true
    	// triggers once; true, false, true triggers twice.
    	boolean bCheckForPurchaseRestore = false;
    	
    	if (supported)
    	{
    		if (!billingSupported)
    		{
    			bCheckForPurchaseRestore = true;
    		}
    		else
    		{
    			bCheckForPurchaseRestore = false;
    		}
    	}
    	
        billingSupported = supported;
        
        // Runs on every call, whatever the value, and before any restore check.
        initCPaymentModel();
        
        if (bCheckForPurchaseRestore)
        {
        	checkIfPurchasesNeedsRestore();
        }
    }
    
    public boolean isItemAlreadyOwned(String sProductID)
    {
    	boolean bRetVal = mOwnedItems.contains(sProductID);
    	return bRetVal;
    }
	
    public void addOwnedItem(String sProductID)
    {
    	mOwnedItems.add(sProductID);
    }
    
    public void removeOwnedItem(String sProductID)
    {
    	mOwnedItems.remove(sProductID);
    }
    
    public void setOwnedItems()
    {
    	mCatalogAdapter.setOwnedItems(mOwnedItems);
    }
    
	public void openProductStorePage()
	{
		timing t = timing.getActivity();

		//try to retrieve the product store view
		TableLayout storeLayout = (TableLayout) t.findViewById(R.id.product_store_layout);
		//If the view does not yet exist as it has not yet been created, create it
		if (storeLayout == null)
		{
			// The store view is attached only the first time; later opens find it by id and just
			// make it visible again, while texts and listeners are set again on every open.
			t.addContentView(t.productStoreView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			
			storeLayout = (TableLayout) t.findViewById(R.id.product_store_layout);
		}
		storeLayout.setVisibility(View.VISIBLE);

        TextView title = (TextView) t.findViewById(R.id.TitleText);
        title.setText(t.getCTranslation("Event Store"));
		
		Button doneButton = (Button) t.findViewById(R.id.doneButton);
		doneButton.setText(t.getCTranslation("Done"));
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeProductStorePage();
			}
		});
		
		Button buyButton = (Button) t.findViewById(R.id.buy_button);
	    // Captured when the page opens; a later setBillingSupported call does not change the
	    // button until the page is opened again.
	    buyButton.setEnabled(billingSupported);
		buyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				timing.myDebug("buying: " + mItemName + " sku: " + mSku, false);

				timing t = timing.getActivity();


				// Written before the request so that, unless flagPurchasesSuccessfullyRestored
				// stores the current version first, the next check sees -1 and restores.
				flagPurchasesForRestore();

				if (t.isAmazonDevice)
				{
					// The observer is marked busy and given the request ID returned here together
					// with the SKU.
					t.mAmazonTimingPurchaseObserver.setPurchaseInProgress(true);

					String requestId = PurchasingManager.initiatePurchaseRequest(mSku);
					t.mAmazonTimingPurchaseObserver.storeRequestId(requestId, mSku);
				}
				else
				{
					// A false return means the purchase request could not be made, and a dialog is
					// shown instead.
					if (!t.mBillingService.requestPurchase(mSku, null))
					{
						String sTitle = t.getCTranslation("Can't make purchases");
						String sMsg = t.getCTranslation("The Market billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.");

						dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_BILLING_NOT_SUPPORTED, sTitle, sMsg, "", "");
					}
				}
			}
		});
		 
		TextView prodForSaleText = (TextView) t.findViewById(R.id.prodForSaleText);
		prodForSaleText.setText(t.getCTranslation("Products for sale"));

		mSelectItemSpinner = (Spinner) t.findViewById(R.id.item_choices);
		// Installing the listener lets the spinner report its initial selection, which fills
		// mItemName, mSku and mItemDesc; until then mSku is null.
		mSelectItemSpinner.setAdapter(mCatalogAdapter);
		mSelectItemSpinner.setOnItemSelectedListener(this);
		
		TextView prodDescTitle = (TextView) t.findViewById(R.id.prodDescTitle);
		prodDescTitle.setText(t.getCTranslation("Description:"));
		
		TextView prodDesc = (TextView) t.findViewById(R.id.prodDesc);
		prodDesc.setText(mItemDesc);
		
		TextView ownedProdsNoteTitle = (TextView) t.findViewById(R.id.ownedProdsNoteTitle);
		ownedProdsNoteTitle.setText(t.getCTranslation("Note:"));
		
		TextView ownedProdsNote = (TextView) t.findViewById(R.id.ownedProdsNote);
		ownedProdsNote.setText(t.getCTranslation("Greyed out products have already been purchased."));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		timing t = timing.getActivity();

		try
		{
			// The position indexes mCatalog directly because the adapter added exactly one label
			// per entry in catalog order. An entry whose nameResId is 0 makes getString throw, so
			// the catch logs it and mSku keeps its previous value.
			mItemName = t.getString(mCatalog[position].nameResId);
			
			// The description is a string resource named after the SKU plus "_desc"; getIdentifier
			// returns 0 when none exists, which gives an empty description.
			int iDescRes = t.getResources().getIdentifier(mCatalog[position].sku + "_desc", "string", t.getPackageName());
			mItemDesc = iDescRes != 0 ? t.getCTranslation(t.getString(iDescRes)) : "";
			
			TextView prodDesc = (TextView) t.findViewById(R.id.prodDesc);
			prodDesc.setText(mItemDesc);
			
			mSku = mCatalog[position].sku;
		}
    	catch (Exception e)
    	{
    		timing.myDebug("Failed to select item: " + e.getMessage(), true);
    	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		//Don't do anything
	}
	
	private void closeProductStorePage()
	{
		// If no previous view was recorded, nothing happens and the store stays on screen.
		timing.eViewType eViewToDismissTo = glRootViewController.getLastViewType();
		
		if (eViewToDismissTo != timing.eViewType.eUIVIEW_UNSET)
		{
			//switch to another view
			glRootViewController.gPostSwitchToViewChange(eViewToDismissTo.ordinal(),false, false);
		}
	}
	
	private void checkIfPurchasesNeedsRestore()
	{
		timing t = timing.getActivity();
		
		SharedPreferences prefs = t.getPreferences(Context.MODE_PRIVATE);
		
		int iCurPurchaseRestoreVerFlag = prefs.getInt(PURCHASES_RESTORE_VER, -1);
		
		int iNewPurchaseRestoreVerFlag = t.getPurchaseRestoreVer();
		
		// Any mismatch triggers a restore, including the -1 left by an unconfirmed purchase or by
		// a key that was never written.
		if (iCurPurchaseRestoreVerFlag != iNewPurchaseRestoreVerFlag)
		{
			//Clear all the products that were cached for the old version
			clearAllCPurchasedProducts();
			
			if (t.isAmazonDevice)
			{
				String[] sAvailableProdIDs = getCAvailableProdIDs();
				Set<String> sAvailableProdIDSet = new HashSet<String>();
				
				// Empty IDs are skipped, and no item data request is made when every ID was empty.
				for (int i=0; i<sAvailableProdIDs.length; i++)
				{
					if (sAvailableProdIDs[i].length() != 0)
					{
						sAvailableProdIDSet.add(sAvailableProdIDs[i]);
					}
				}
				
				if (sAvailableProdIDSet.size() != 0)
				{
					PurchasingManager.initiateItemDataRequest(sAvailableProdIDSet);
				}
			}
			else
			{
				t.mBillingService.restoreTransactions();
			}
			
			//Inform the user
			String sMsg = t.getCTranslation("Restoring transactions...");
			// The toast appears on both store paths once a restore has been started.
			Toast.makeText(t, sMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	private void flagPurchasesForRestore()
	{
		timing t = timing.getActivity();
		
		SharedPreferences prefs = t.getPreferences(Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putInt(PURCHASES_RESTORE_VER, -1);
		// commit writes synchronously, so the flag is stored before the purchase request goes out.
		edit.commit();
	}
	
	public static void flagPurchasesSuccessfullyRestored()
	{
		timing t = timing.getActivity();
		
		SharedPreferences prefs = t.getPreferences(Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = prefs.edit();
		
		int iNewPurchaseRestoreVer = t.getPurchaseRestoreVer();
		
		edit.putInt(PURCHASES_RESTORE_VER, iNewPurchaseRestoreVer);
		edit.commit();
	}
	
	private static CatalogEntry[] getCatalogEntries()
	{
		timing t = timing.getActivity();
		
		// Empty IDs are dropped and the rest are lowercased with a fixed locale; for {"Pack1", "",
		// "pack2"} the count falls from 3 to 2 and prodArray is ["pack1", "pack2"].
		String[] sProds = t.getCProductIDs();
		
		int iNumExpectedProds = sProds.length;
		int iNumActualProds = iNumExpectedProds;
		ArrayList<String> prodArray = new ArrayList<String>();

		for (int i=0; i < iNumExpectedProds; i++)
		{
			if (sProds[i].length() != 0)
			{
				prodArray.add(sProds[i].toLowerCase(Locale.UK));
			}
			else
			{
				iNumActualProds--;
			}
		}
		
		//Make sure not negative
		if (iNumActualProds < 0)
		{
			iNumActualProds = 0;
		}
		
		// In debug builds, four fixed test SKUs are appended and the count grows by the same four,
		// so it still equals prodArray.size().
		if (timing.myDebugOn)
		{
			prodArray.add("android.test.purchased");
			prodArray.add("android.test.canceled");
			prodArray.add("android.test.refunded");
			prodArray.add("android.test.item_unavailable");
			
			iNumActualProds += 4;
		}
		
        CatalogEntry[] catalogEntries = new CatalogEntry[iNumActualProds];

		for (int j=0; j < iNumActualProds; j++)
		{
			String strSku = prodArray.get(j);
			
			// Resource names cannot hold dots, so "android.test.purchased" becomes
			// "android_test_purchased".
			String strResName = strSku.replace('.', '_');
			
			// The SKU with dots as underscores (resource names cannot hold dots) is the string
			// resource name; a missing resource gives 0, which the adapter shows as "NOT FOUND".
			int iItemResID = t.getResources().getIdentifier(strResName, "string", t.getPackageName());
			
			// Every entry is MANAGED, so the adapter disables any of them that is owned.
			catalogEntries[j] = new CatalogEntry(strSku, iItemResID, Managed.MANAGED);
		}
		
        return catalogEntries;
    }

    private enum Managed {MANAGED, UNMANAGED}

    /**
     * Spinner adapter whose labels are the catalog names in catalog order, shown as "NOT FOUND"
     * when a name resource is missing. Rows are enabled or disabled from the owned set.
     */
    private static class CatalogAdapter extends ArrayAdapter<String> {
        private CatalogEntry[] mCatalog;
        private Set<String> mOwnedItems = new HashSet<String>();

        public CatalogAdapter(Context context, CatalogEntry[] catalog)
        {
            super(context, android.R.layout.simple_spinner_item);

            mCatalog = catalog;
            
            for (CatalogEntry element : catalog)
            {
            	add(element.nameResId != 0 ? context.getString(element.nameResId) : "NOT FOUND");
            }
            
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public void setOwnedItems(Set<String> ownedItems)
        {
            mOwnedItems = ownedItems;
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Returning false makes list views ask isEnabled for each row instead of treating all
            // rows as selectable.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            CatalogEntry entry = mCatalog[position];
            // A row is disabled only when it is both MANAGED and owned; an UNMANAGED entry stays
            // enabled even if its SKU is in the set.
            return entry.managed != Managed.MANAGED || !mOwnedItems.contains(entry.sku);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getDropDownView(position, convertView, parent);
            // Setting the row view's enabled state is what renders owned products greyed out in
            // the dropdown.
            view.setEnabled(isEnabled(position));
            return view;
        }
    }

    private static class CatalogEntry
    {
        public String sku;
        public int nameResId;
        public Managed managed;

        public CatalogEntry(String sku, int nameResId, Managed managed)
        {
            this.sku = sku;
            this.nameResId = nameResId;
            this.managed = managed;
        }
    }
    
    /**
     * The new thread only posts a Runnable to t.mHandler; the native read and the set update run
     * on the handler's thread, not on this one.
     */
    public void initialiseOwnedItems() 
    {
		new Thread(new Runnable()
		{
			public void run()
			{
				doInitialiseOwnedItems();
			}
		}).start();
    }
    
    private void doInitialiseOwnedItems()
    {
		timing t = timing.getActivity();

		t.mHandler.post(new Runnable()
		{
			public void run()
			{
				// Empty IDs are skipped. IDs are added as returned, while catalog SKUs are
				// lowercased, so matching depends on case.
				String[] sPurchasedProdIDs = getCPurchasedProdIDs();
				
				for (int i=0; i<sPurchasedProdIDs.length; i++)
				{
					if (sPurchasedProdIDs[i].length() != 0)
					{
						mOwnedItems.add(sPurchasedProdIDs[i]);
					}
				}
				
				// The adapter is null if building the catalog failed in the constructor.
				if (mCatalogAdapter != null)
				{
					mCatalogAdapter.setOwnedItems(mOwnedItems);
				}
			}
		});
    }
    
	private native String[] getCPurchasedProdIDs();
	private native void clearAllCPurchasedProducts();
	private native String[] getCAvailableProdIDs();
	private static native void initCPaymentModel();
}
