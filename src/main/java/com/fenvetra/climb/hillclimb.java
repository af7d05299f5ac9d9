/*
 * Hosts a Cocos2d-x game and connects its native code to Google Play in-app billing, AdMob banner
 * and interstitial ads, a social SDK, Chartboost and Umeng analytics. In onCreate, native code
 * supplies the product ids, and billing setup then triggers requestProducts, whose inventory
 * result is handed back through onReceivedProducts. A purchase runs buy, then launchPurchaseFlow,
 * then the purchase listener, then consumeAsync, then the consume listener, then
 * didCompleteTransaction; cancellations and failures report through cancelledTransaction or
 * didFailedTransaction. Static fields hold the activity, helper and ads so that static methods
 * called from native code can reach them; Android work is posted to mHandler and every call into
 * native code goes through runOnGLThread.
 */
package com.fenvetra.climb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.iab.util.IabHelper;
import com.android.iab.util.IabResult;
import com.android.iab.util.Inventory;
import com.android.iab.util.Purchase;
import com.android.iab.util.SkuDetails;
import com.chartboost.sdk.Chartboost;
import com.ezibyte.social.EziSocialManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class hillclimb extends Cocos2dxActivity {
	static {
		// Loads the native game library when the class loads, before any native method declared
		// below can be called.
		System.loadLibrary("cocos2dcpp");
	}
	
	/**
	 * Bound to the looper of the thread that loads this class, which for an activity is the main
	 * thread, so posted runnables run on the UI thread.
	 */
	static Handler mHandler = new Handler();
	/**
	 * Set in onCreate; the listeners and static methods dereference it, so none of them may run
	 * before onCreate.
	 */
	static Cocos2dxActivity mInstance;
	static AdView mAdView;
	static InterstitialAd mInterstitial;
	static IabHelper mHelper;
	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands results to mHelper, which matches them
	 * against this code.
	 */
	static final int RC_REQUEST = 999;
	static String mSkuArray[];
	/**
	 * Set true after a successful inventory query; nothing shown reads it.
	 */
	static boolean mReceivedProducts = false;
	/**
	 * Set only by successful billing setup; until then requestProducts does nothing and buy
	 * reports a cancellation.
	 */
	static boolean mSetupDone = false;
	
	private Chartboost mChartboost;
	
	/**
	 * A failed query reports nothing to native code. On success, product details go to native code
	 * on the GL thread, and every owned purchase is consumed, so each successful consume also
	 * reaches didCompleteTransaction, replaying purchases left unconsumed earlier.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
            if (result.isFailure()) {
            } 
            else {            	
            	mInstance.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, SkuDetails> products = inventory.getAllSkuDetails();
						
						Log.e("onQueryInventoryFinished", "" + products.size());
						
						// An empty result is not forwarded, so native code gets no call at all.
						if (products.size() > 0) {									
							onReceivedProducts(products);
						}
					}
				});
            	
            	mReceivedProducts = true;
            	
        		for (final Purchase p : inventory.getAllPurchases()) {
        			mHelper.consumeAsync(p, mConsumeFinishedListener);
        		}
            }
        }
    };
    
    /**
     * A successful purchase is not reported here; it is consumed first so the item can be bought
     * again, and the consume listener reports completion.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) 
        {
            if (result.isFailure()) {
                // Handle error
            	mInstance.runOnGLThread(new Runnable() {
            		
            		@Override
            		public void run() {
            			// -1005: purchase cancelled by the user
            			if (result.getResponse() == -1005) {
            				cancelledTransaction();	
                        }
            			else { 
                            // Every other failure code is passed through unchanged, together with
                            // the purchase object as received.
                            didFailedTransaction(purchase, result.getResponse());
                        } 
            		}
            	});
                // Keeps a failed purchase from being consumed.
                return;
            }
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };
    
    /**
     * A failed consume reports nothing, so native code receives neither completion nor failure for
     * that purchase.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            if (result.isSuccess()) {
            	mInstance.runOnGLThread(new Runnable() {
            		
            		@Override
            		public void run() {
            			didCompleteTransaction(purchase);
            		}
            	});
            }
        }
    };

    /**
     * Implemented in the native library; its ids are used for every inventory query, and onCreate
     * reads element 0, so it must return at least one id.
     */
    private static native String[] fetchProductIdArray();
    static native void onReceivedProducts(Map<String, SkuDetails> products);
    static native void cancelledTransaction();
    static native void didFailedTransaction(Purchase purchase, int status);
    static native void didCompleteTransaction(Purchase purchase);
    
    public static void flurryEvent(String eventString, HashMap<String,String> eventParams)
    {
    }
    
    /**
     * Returns a new empty map on each call, so callers never share one.
     */
    public static HashMap<String,String> getNewHashMap()
    {
    	return new HashMap<String,String>();
    }
    
    public static String androidId()
    {
    	// Reads the device's ANDROID_ID through the context's content resolver.
    	return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
    }
    
    public static void requestProducts()
    {
    	// Before setup finishes this silently does nothing; the setup callback calls it again
    	// itself once setup succeeds.
    	if (mSetupDone == true)
    	{
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				List<String> additionalSkuList = new ArrayList<String>();
    				// Copies mSkuArray into the List the helper takes; a null array would throw
    				// here on the UI thread.
    				for (int i=0; i<mSkuArray.length; i++) {
    					additionalSkuList.add(mSkuArray[i]);
    				}
    				
    				try {
						// Passing true requests SKU details as well as owned purchases; an
						// exception is only printed, so native code then gets no products.
						mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					} 
    				catch (Exception e) {
						e.printStackTrace();
					}
    			}		
    		});
    	}
    }
    
    public static void buy(final String skuId)
    {
    	// The setup check runs inside the posted runnable, so mSetupDone is read on the UI thread
    	// when it runs, not when buy was called.
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSetupDone == false)
				{
					mInstance.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							cancelledTransaction();	
						}
					});				
				}
				else
				{
			        try {
						// Every purchase carries the same fixed developer payload, whatever the
						// item.
						mHelper.launchPurchaseFlow(mInstance, skuId, RC_REQUEST, 
						        mPurchaseFinishedListener, "simple_payload");
					} 
			        catch (Exception e)	{
			        	// A failure to start the flow is reported as a cancellation, not a
			        	// failure, and the player is asked to retry.
			        	mInstance.runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								cancelledTransaction();	
							}
						});
			        	
			        	Toast.makeText(mInstance, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});	
    }
    
    public static void rateApp()
    {
    	// Opens the store page for this app's own package; if no app handles market: URIs,
    	// startActivity throws ActivityNotFoundException.
    	Uri uri = Uri.parse("market://details?id=" + mInstance.getPackageName());
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);   	
    	mInstance.startActivity(intent);
    }
    
    public static int charactorLength( String str )
    {
    	// Counts UTF-16 chars after trimming, so " ab " gives 2; a null argument throws.
    	return str.trim().length();
    }
       
    public static void showAd()
    {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.e("showAd", "showAd");
				// Only toggles the visibility of the banner loaded in onCreate; no new ad request
				// is made.
				mAdView.setVisibility(View.VISIBLE);	
			}
		});
    }

    public static void hideAd()
    {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.e("hideAd", "hideAd");
				// GONE also releases the banner's layout space, unlike INVISIBLE.
				mAdView.setVisibility(View.GONE);
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // Once onDestroy has disposed of the helper, all results are dropped, including those for
        // the social SDK.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the billing helper does not claim reach the superclass and the social
            // SDK.
            super.onActivityResult(requestCode, resultCode, data);
            EziSocialManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before billing setup starts, because the listeners and static methods read it.
        mInstance = this;
        
        mSkuArray = fetchProductIdArray();
        // Logs element 0 joined to the length, so "sku_a" with 3 ids gives "sku_a3"; an empty
        // array throws here.
        Log.e("fetchProductIdArray()", mSkuArray[0] + mSkuArray.length);
        
        mHelper = new IabHelper(this, "");
        mHelper.enableDebugLogging(false);
        
        // Setup is asynchronous; requestProducts runs from its callback, not from onCreate.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                	Log.e("Uphill", "Problem setting up in-app billing: " + result);
                    return;
                }
                else {
                	mSetupDone = true;
                	requestProducts();
                }
            }
        });
        
        // The content frame already holds the GL view; the RelativeLayout added above it overlays
        // the banner at bottom centre.
        FrameLayout layout = findViewById(android.R.id.content);
       
        RelativeLayout relativeLayout = new RelativeLayout(this);
        layout.addView(relativeLayout);
       
        mAdView = new AdView(this);        
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        relativeLayout.addView(mAdView, params);
        
        relativeLayout.invalidate();
               
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        
        mAdView.loadAd(adRequest);
        
        //New fullscreen Interstitial ad
        String sInterstitialAdUnitID = "YOUR_INTERSTITIAL_AD_UNIT_ID"; 
        
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(sInterstitialAdUnitID);

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();               
        mInterstitial.loadAd(interstitialAdRequest);
        
        // Each close loads the next interstitial, so one can be ready for a later onStart.
        mInterstitial.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed() {
        		AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        		mInterstitial.loadAd(interstitialAdRequest);
        	}
		});
        
        try {
            // Logs a Base64 SHA-1 hash of each signing certificate; lookup and digest errors are
            // ignored.
            PackageInfo info = getPackageManager().getPackageInfo("com.fenvetra.climb",  PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }
        
        EziSocialManager.initWithActivity(this, "YOUR_FACEBOOK_APP_ID", true, savedInstanceState);
        
        //Chartboost
        mChartboost = Chartboost.sharedChartboost();
        mChartboost.onCreate(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", null);
        
        // Runs last, after every SDK has been initialised.
        checkSignature();
    }
    
    // Kills the process if any signing certificate lacks the expected marker
    private void checkSignature() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(),64);
            Signature[] signs = pi.signatures;
            for (Signature sign : signs) {
                String msg = sign.toCharsString();
                if (!msg.contains("1")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        } catch (Throwable e) {
            // Any throwable, such as a null signatures array, is printed and the app keeps
            // running.
            e.printStackTrace();
        }
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (mHelper != null)
        	mHelper.dispose();
        // Nulled so that onActivityResult ignores any later results.
        mHelper = null;
        
        mChartboost.onDestroy(this);
        
      //Notify when session ended
        EziSocialManager.applicationDestroyed();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	//Notify when session paused
        EziSocialManager.applicationPaused();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
     //Notify when session resumed
        EziSocialManager.applicationResumed();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        mChartboost.startSession();
        mChartboost.onStart(this);
        // Shows a loaded interstitial each time the activity becomes visible; if none has loaded
        // yet, nothing is shown when it finishes loading.
        if (mInterstitial.isLoaded()) {
        	mInterstitial.show();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mChartboost.onStop(this);
    }
}
