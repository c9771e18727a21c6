package com.talbevo.x_mygod_free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

public class AppMenu extends Activity {

    com.google.android.gms.ads.AdView ad;
    AdManager adManager;
    LinearLayout llmenu, llintro;
    boolean menuShown;
    boolean launching;
    int loadProgress;
    
    /**
     * This is idempotent through menuShown. It swaps the intro box for the menu and staggers the
     * button entrances at 500, 600, 700 and 900 ms.
     */
    private void showMenu() {
    	if (menuShown) {
    		return;
    	}
    	llmenu.setVisibility(View.VISIBLE);
    	llintro.setVisibility(View.GONE);
    	Animation anim;
    	anim = AnimationUtils.loadAnimation(AppMenu.this, R.anim.menu_in);
        anim.setDuration(500);
        ((Button)AppMenu.this.findViewById(R.id.but_wall)).setVisibility(View.VISIBLE);
        ((Button)AppMenu.this.findViewById(R.id.but_wall)).startAnimation(anim);
        anim = AnimationUtils.loadAnimation(AppMenu.this, R.anim.menu_in);
        anim.setDuration(600);
        ((Button)AppMenu.this.findViewById(R.id.but_app)).setVisibility(View.VISIBLE);
        ((Button)AppMenu.this.findViewById(R.id.but_app)).startAnimation(anim);
        anim = AnimationUtils.loadAnimation(AppMenu.this, R.anim.menu_in);
        anim.setDuration(700);
        ((Button)AppMenu.this.findViewById(R.id.but_setting)).setVisibility(View.VISIBLE);
        ((Button)AppMenu.this.findViewById(R.id.but_setting)).startAnimation(anim);
        anim = AnimationUtils.loadAnimation(AppMenu.this, R.anim.menu_in);
        anim.setDuration(900);
        ((Button)AppMenu.this.findViewById(R.id.but_share)).setVisibility(View.VISIBLE);
        ((Button)AppMenu.this.findViewById(R.id.but_share)).startAnimation(anim);
    	menuShown = true;
    }
    
    public void startIntro() {
    	ImageView l = (ImageView)findViewById(R.id.fflogo);
    	// The logo fades in over one second and then reverses, repeating forever while the intro
    	// is up.
    	Animation animation = new AlphaAnimation(0, 1);
   		animation.setDuration(1000);
   		animation.setStartOffset(20);
   		animation.setRepeatMode(Animation.REVERSE);
   		animation.setRepeatCount(Animation.INFINITE);
    	l.startAnimation(animation);
    	final InterstitialAd interstitial = adManager.getInterstitial();
		// With no interstitial, or when isLoaded() reports true, the menu opens at once. Otherwise a
		// timer thread polls before opening it.
		if (interstitial == null || interstitial.isLoaded()) {
			// show menu now.
			openMenu();
		}
		else {
			// wait for the interstitial to load
			final java.util.Timer theTimer = new java.util.Timer();
			final TextView t = (TextView)findViewById(R.id.loading);
	        theTimer.schedule(
    			new java.util.TimerTask() {
    		   		@Override
    		   		public void run() {
    		   			// Each step waits 200 ms and adds one percent, so at most 100 steps, about
    		   			// 20 seconds. The loop stops early when isLoading() returns false. It also stops
    		   			// after step 16 (about 3.2 s) if the network is unavailable.
    		   			loadProgress = 0;
   		   				while (loadProgress < 100) {
   		   					if (interstitial == null || !interstitial.isLoading()) {
   		   						break;
   		   					}
   		   					// This runs on the Timer thread, so the label update must be posted to
   		   					// the UI thread. The posted code reads loadProgress when it runs, so
   		   					// the shown number can differ by one.
   		   					runOnUiThread(new Runnable() {
	    		   		   		@Override
	    		   		   		public void run() {
	    		   		   			t.setText(loadProgress +"%");
	    		   		   		}
	    		   			});
   		   					loadProgress++;
   		   					Log.i("TalbeVoCube", "loading "+loadProgress+"%");
   		   					if (loadProgress > 15 && !adManager.isNetworkAvailable()) {
   		   						break;
   		   					}
   		   					try {
   		   						Thread.sleep(200);
   		   					}
   		   					catch (Exception e_) {
   		   					}
   		   				}
    		   			// ready now.
   		   				// run on ui thread.
    		   			runOnUiThread(new Runnable() {
    		   		   		@Override
    		   		   		public void run() {
    		   		   	   		openMenu();
    		   		   		}
    		   				});
    		   		   	Log.i("TalbeVoCube", "loading thread exiting...");
    		   		   	theTimer.cancel();
    		   		}
    			}, 
    			0
    		); // timer
		}
    }
    
    public void setupButtons() {
		/*****************************
		 * Button 1. Set wallpaper.
		 *****************************/
		final Button b1 = (Button)findViewById(R.id.but_wall);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
	    			// The direct live-wallpaper picker needs API 16. Older versions, and any
	    			// exception on this path, fall back to the chooser dialog.
	    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    				// create a wallpaper intent
	    				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	    				String p = CubeWallpaperService.class.getPackage().getName();
	    				String c = CubeWallpaperService.class.getCanonicalName();
	    				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
	    						        new ComponentName(p, c));
	    				final InterstitialAd interstitial = adManager.getInterstitial();
	    				// When the interstitial is absent or isLoaded() is false, the picker starts at
	    				// once. With no interstitial, showInterstitialAllowRepeat(true) is still
	    				// called first. Otherwise the start waits for the ad's onAdClosed() callback.
	    				if (interstitial == null || !interstitial.isLoaded()) {
	    					if (interstitial == null) {
	    						adManager.showInterstitialAllowRepeat(true);
	    					}
	    					startActivity(intent);
	    				}
	    				else {
	    					// The previous listener is kept and restored in onAdClosed(), so this one-shot
	    					// hook does not stay on the shared interstitial.
	    					final com.google.android.gms.ads.AdListener oldListener = interstitial.getAdListener();
		    				interstitial.setAdListener(
	    						new com.google.android.gms.ads.AdListener() {
	    							@Override
	    							public void onAdClosed() {
	    								super.onAdClosed();
	    								Log.i("TalbeVoCube", "INTERSTITAL_AD onAdClosed()");
	    								interstitial.setAdListener(oldListener);
	    								startActivity(intent);
	    							}
	    						}
	    					);
	    					adManager.showInterstitialAllowRepeat(true);
	    				}
	    				// launching is set only on the API 16+ path, never after the chooser
	    				// fallback.
	    				launching = true;
	    			}
	    			else {
	    		    	// old method using chooser.
	    				NameSettings.showDialogWithIntent(
	    						AppMenu.this,
	    						getString(R.string.setlwphelp) + " " + getString(R.string.app_name),
	    						new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
	    						true,
	    						true
	    				);
	    			}
	    		}
	    		catch (Exception e) {
	    			try {
	    				NameSettings.showDialogWithIntent(
	    						AppMenu.this,
	    						getString(R.string.setlwphelp) + " " + getString(R.string.app_name),
	    						new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
	    						true,
	    						true
	    				);
	    			}
	    			catch (Exception ee) {
	    			}
	    		}
			}
		});
    	
    	/*****************************
		 * Button 2. Launch the App.
		 *****************************/
    	final Button b2 = (Button)findViewById(R.id.but_app);
    	b2.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View arg0) {
				// launch the app mode
				Intent intent = new Intent(AppMenu.this, CubeMain.class);
				// Unlike the wallpaper button, launching is set before the interstitial decision.
				launching = true;
				final InterstitialAd interstitial = adManager.getInterstitial();
				if (interstitial == null || !interstitial.isLoaded()) {
					if (interstitial == null) {
						adManager.showInterstitialAllowRepeat(true);
					}
					startActivity(intent);
				}
				else {
					// The same save-and-restore listener pattern as the wallpaper button; CubeMain
					// starts only once onAdClosed() fires.
					final com.google.android.gms.ads.AdListener oldListener = interstitial.getAdListener();
    				interstitial.setAdListener(
						new com.google.android.gms.ads.AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();
								Log.i("TalbeVoCube", "INTERSTITAL_AD onAdClosed()");
								interstitial.setAdListener(oldListener);
								startActivity(intent);
							}
						}
					);
					adManager.showInterstitialAllowRepeat(true);
				}
			}
    	});
    	
    	/*****************************
		 * Button 3. Share the app
		 *****************************/
    	final Button b3 = (Button)findViewById(R.id.but_share);
    	b3.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View arg0) {
    			// Create the 1st intent
    			Intent share = new Intent(android.content.Intent.ACTION_SEND);
    			share.setType("text/plain");
    			share.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
    			share.putExtra(
    					Intent.EXTRA_TEXT, 
    					"https://play.google.com/store/apps/details?id=" + getPackageName()
    			);
    			startActivity(Intent.createChooser(share, getText(R.string.shareapptitle)));	
			}
    	});
    	
    	/***************************
		 * Button 4. Settings.
		 ****************************/
    	final Button b4 = (Button)findViewById(R.id.but_setting);
    	b4.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View arg0) {
				Intent ii = new Intent(AppMenu.this, NameSettings.class);
				startActivity(ii);
			}
    	});
    	
    	/**************************
    	 * Set title to BigCaps
    	 ***************************/
    	TextView tt = (TextView)findViewById(R.id.title);
    	// toUpperCase() uses the default locale, so the result can vary by device language.
    	String txt = tt.getText().toString().toUpperCase();
    	tt.setText(txt);
    }
    
    /**
     * This always shows 100% regardless of where polling stopped, and it touches views, so it must
     * run on the UI thread.
     */
    public void openMenu() {
    	Log.i("TalbeVoCube", "openMenu() called.");
		final TextView t = (TextView)findViewById(R.id.loading);
		t.setText("100" +"%");
		
   		showMenu();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        setContentView(R.layout.appmenu);
        menuShown = false;
        // The click handlers read adManager only when tapped, so wiring them before it is
        // created is fine.
        setupButtons();
        adManager = new AdManager(AppMenu.this);
        ad = adManager.loadBanner(
   			(com.google.android.gms.ads.AdView)findViewById(R.id.adView)
   		);
        launching = false;
        llmenu = (LinearLayout)findViewById(R.id.menu);
        llintro = (LinearLayout)findViewById(R.id.introbox);
        // This must stay last: it uses adManager, llmenu and llintro, and may call showMenu
        // immediately.
        startIntro();
    }
    
    @Override
    public void onDestroy() {
    	if (ad != null) {
    		ad.destroy();
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (ad != null) {
    		ad.resume();
    	}
    }
    
}
