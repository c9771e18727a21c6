/*
 * Wraps the Google Mobile Ads SDK for one screen. The constructor initializes the SDK once per
 * process through a static flag and, when interstitials are enabled, starts loading one.
 * loadBanner takes a layout's AdView and hides it when there is no active connection; otherwise it
 * attaches a logging listener and starts a load. showInterstitialAllowRepeat shows the pending
 * interstitial only when it is enabled, loaded and not already shown, unless repeats are allowed.
 * A show or a load failure clears the ad field, and the next call starts a fresh load. Every step
 * logs under the AdsLog tag.
 */
package com.talbevo.x_mygod_free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdManager {
	
	String appId="ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
	
	/**
	 * Shared by all instances, so MobileAds.initialize runs only on the first construction in the
	 * process. The empty completion listener means nothing here waits for initialization to
	 * finish.
	 */
	private static boolean initialized=false;
	
	private Context context;
	private InterstitialAd interstitial;
	/**
	 * Set after a successful show. When allowRepeat is false it blocks every later show from this
	 * instance.
	 */
	private boolean interstitialShown;
	/**
	 * Fixed at construction. When false, this instance never loads or shows an interstitial.
	 */
	private boolean interstitialEnabled;
	
	//enable interstitial by default
	public AdManager(Context context) {
		this(context,true);
	}
	
	public AdManager(Context context,boolean enableInterstitial) {
		super();
		this.context = context;
		
		if(!initialized){
			MobileAds.initialize(context, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus status) {  }
			});
			initialized=true;
			Log.i("AdsLog","GOOGLE_AD Init APP_ID: " + appId);
		}
		
		if(enableInterstitial){
			loadInterstitial();
			interstitialEnabled=true;
		}else{
			interstitialEnabled=false;
		}
		interstitialShown=false;
	}
	
	private void loadInterstitial() {
		// A load starts only when the INTERNET check passes or NameSettings.reserved2 is set.
		// Otherwise interstitial stays null, and showInterstitialAllowRepeat calls back here on
		// each attempt.
		boolean netPermitted = EffectUtils.hasPermission(context, "INTERNET");
        if(netPermitted || NameSettings.reserved2){
    		// An ad that already exists, whether loading or loaded, is kept, so repeated calls
    		// don't start parallel requests.
    		if(interstitial!=null){Log.i("AdsLog","INTERSTITAL_AD iAd==null return"); return;}	
    		interstitial = new InterstitialAd(context);
    		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    		AdRequest adRequest = new AdRequest.Builder().build();
    		
    		interstitial.setAdListener(new AdListener(){
    			@Override public void onAdClosed() {super.onAdClosed();Log.i("AdsLog","INTERSTITAL_AD onAdClosed()");}
    			// Clearing the field on failure lets the next show call start a new load instead
    			// of waiting on an ad that will never load.
    			@Override public void onAdFailedToLoad(int errorCode) { super.onAdFailedToLoad(errorCode);Log.i("AdsLog","INTERSTITAL_AD onAdFailedToLoad() code="+errorCode); interstitial=null;}
    			@Override public void onAdImpression() {super.onAdImpression();Log.i("AdsLog","INTERSTITAL_AD onAdImpression()");}
    			@Override public void onAdLeftApplication() {super.onAdLeftApplication();Log.i("AdsLog","INTERSTITAL_AD onAdLeftApplication()");}
    			@Override public void onAdLoaded() {super.onAdLoaded();Log.i("AdsLog","INTERSTITAL_AD onAdLoaded()");}
    			@Override public void onAdOpened() {super.onAdOpened();Log.i("AdsLog","INTERSTITAL_AD onAdOpened()");}
    			@Override public void onAdClicked() {super.onAdClicked();Log.i("AdsLog","INTERSTITAL_AD onAdClicked()");}
    		  }
    		);
    		
    		interstitial.loadAd(adRequest);
    		Log.i("AdsLog","IINTERSTITAL_AD loading ID: " + interstitial.getAdUnitId());
        }
	}
	
	
	public InterstitialAd getInterstitial() {
		return interstitial;
	}
	
	/**
	 * getActiveNetworkInfo returns null when there is no network, which gives false. Otherwise the
	 * result is true only while the network is connected or connecting.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	        return true;
	    } 
	    return false;
	} 
	
	public AdView loadBanner(final AdView mAdView){
		
		try{
			// With no network the banner space collapses with GONE and null is returned, so the
			// caller holds no AdView to pause, resume or destroy.
			if(!isNetworkAvailable()){
				mAdView.setVisibility(View.GONE);
				Log.i("AdsLog","BANNER_AD no internet, delete Ad space ID:" + mAdView.getAdUnitId());
				return null;
			}else{
				
				mAdView.setAdListener(new AdListener(){
					@Override public void onAdClosed() {super.onAdClosed();Log.i("AdsLog","BANNER_AD onAdClosed()");}
					@Override public void onAdFailedToLoad(LoadAdError error) {super.onAdFailedToLoad(error);Log.i("AdsLog","BANNER_AD onAdFailedToLoad() code="+error);}
					@Override public void onAdImpression() {super.onAdImpression();Log.i("AdsLog","BANNER_AD onAdImpression()");}
					@Override public void onAdLoaded() {super.onAdLoaded();Log.i("AdsLog","BANNER_AD onAdLoaded()");}
					@Override public void onAdOpened() {super.onAdOpened();Log.i("AdsLog","BANNER_AD onAdOpened()");}
					@Override public void onAdClicked() {super.onAdClicked();Log.i("AdsLog","BANNER_AD onAdClicked()");}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				Log.i("AdsLog","BANNER_AD load ID: " + mAdView.getAdUnitId());
				return mAdView;
			}
		}catch(Exception e){
			
		}
		// Any exception while attaching the listener or loading is swallowed and reported as null,
		// the same as the no-network case.
		return null;
		
	}
	
	
    
    public boolean showInterstitial(){
    	return showInterstitialAllowRepeat(false);
    }
    
    /**
     * Checks run in this order: enabled, not shown before (skipped when allowRepeat is true), ad
     * present, ad loaded. A null ad triggers a load and returns false, so the ad can show on a
     * later call once it has loaded.
     */
    public boolean showInterstitialAllowRepeat(boolean allowRepeat){
    	
    	if(interstitialEnabled == false){
    		Log.i("AdsLog","INTERSTITAL_AD not enabled, return!");
			return false;
    	}
    	
    	if(interstitialShown && allowRepeat==false){
    		Log.i("AdsLog","INTERSTITAL_AD shown before, non repeat mode call, return!");
    		return false;
    	}
    	
		if(interstitial == null){
			Log.i("AdsLog","INTERSTITAL_AD not init, init and return!");
			loadInterstitial();
			return false;
		}
		
		if(interstitial.isLoaded()==false){
			Log.i("AdsLog","INTERSTITAL_AD not yet loaded, skip!");
			return false;
		}
		
		
		
		Log.i("AdsLog","INTERSTITAL_AD show() called");
		interstitial.show();
		// The shown ad is dropped, so the next show call finds null and loads a new one.
		interstitial=null;
		interstitialShown=true;
		return true;
		}
}
