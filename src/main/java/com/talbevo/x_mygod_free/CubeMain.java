/*
 * Full-screen activity that draws the scene with a PrayerRenderer in a GLSurfaceView and turns
 * taps, touches and preference changes into flags or calls on it. Next raises textPending. Capture
 * checks storage permission and then raises the static screenshotPending flag. The renderer's
 * screenshot callback shows the menu and records the saved file's path. Sharing that file or
 * setting it as wallpaper hides the menu and restores capture and next. Settings come from the
 * same named file the wallpaper service reads, and a change to any key but one sets reloadNeeded.
 */
package com.talbevo.x_mygod_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class CubeMain extends Activity
    implements
        View.OnTouchListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Renderer of the GLSurfaceView
     */
    PrayerRenderer renderer;
    
    /**
     * Built in onCreate around the renderer; onTouch feeds it every event before its own dispatch
     * to the renderer.
     */
    GestureDetector gestureDetector;
    
    // UI Widgets
    ImageView nextButton, captureButton, sendButton, wallpaperButton;
    ProgressBar pbar;
    TextView ptxt;
    /**
     * Made visible when a screenshot is saved, and hidden again after sharing or setting the
     * wallpaper.
     */
    LinearLayout llmenu;
    
    /**
     * Index 0 holds the snap sound played on capture and index 1 the bell played on next; both are
     * loaded in onCreate.
     */
    int[] soundIds = new int[2];
	SoundPool sp;
    
    /**
     * Assigned only by the screenshot listener; the send and wallpaper handlers read it as the
     * saved image's path.
     */
    String filename;
    
    /**
     * A screenshot needs write access to storage. When access is granted, this plays the snap
     * sound if enabled and sets the static PrayerRenderer.screenshotPending flag.
     */
    private void checkStoragePermission() {
    	// RequestStoragePermission
		int permissionCheck = ContextCompat.checkSelfPermission(this,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without the permission no screenshot is requested now; the user sees either a rationale
		// dialog or the system prompt, both with request code 0.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// First check if the permission is needed or not,
			boolean needExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// shouldShowRequestPermissionRationale is true after an earlier denial, so the dialog
			// explains first and its OK button asks again.
			if (needExplanation) {
				showPermissionRationale("Permission Needed", "Permission require to access phone storage.",
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
			} else {
				requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
			}
		}
		else  {
			// already had permission
			// take screenshot!
			if (NameSettings.sound) {
				// Arguments are full left and right volume, priority 0, no loop and normal
				// playback rate.
				sp.play(soundIds[0], 1, 1, 0, 0, 1);
			}
			PrayerRenderer.screenshotPending = true;
		}
    }
    
	private void requestPermission(String permission, int callbackId) {
		ActivityCompat.requestPermissions(
			this, new String[]{permission}, callbackId);
	}

	/**
	 * The dialog has only an OK button, which passes the same permission and request code on to
	 * requestPermission.
	 */
	private void showPermissionRationale(String name, String reason, String permission, int callbackId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name)
			.setMessage(reason)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					requestPermission(permission, callbackId);
				}
			});
		builder.create().show();
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        setContentView(R.layout.cubemain3);
        
        // load settings
        PreferenceManager.setDefaultValues(this, "ffname20190705", MODE_PRIVATE, R.xml.settingscreen, false);
    	// Defaults from the settings XML were applied just before with readAgain false, so only
    	// once; this file name must match the one CubeWallpaperService reads.
    	final SharedPreferences prefs = getSharedPreferences(
    		"ffname20190705", 
            MODE_PRIVATE
    	);
    	NameSettings.loadPreferences(this, prefs, null);
    	// Later changes to this file arrive in onSharedPreferenceChanged while this listener stays
    	// registered.
    	prefs.registerOnSharedPreferenceChangeListener(this);
        
        // Initialize our view
        GLSurfaceView v = (GLSurfaceView)findViewById(R.id.openglview);
        renderer = new PrayerRenderer(this);
        v.setRenderer(renderer);
        
        // other ui widgets
        llmenu = (LinearLayout)findViewById(R.id.llmenu);
        pbar = (ProgressBar)findViewById(R.id.pbar);
        ptxt = (TextView)findViewById(R.id.ptxt);
        
        nextButton = (ImageView)findViewById(R.id.nextquote);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	if (NameSettings.sound) {
            		sp.play(soundIds[1], 1, 1, 0, 0, 1);
            	}
                // The tap only raises textPending; no text is changed here.
                renderer.textPending = true;
            }
        });
        
        captureButton = (ImageView)findViewById(R.id.capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	checkStoragePermission();
            }
        });
        
        sendButton = (ImageView)findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	final Intent in = new Intent(Intent.ACTION_SEND);
        		in.setType("image/*");
        		// Relies on filename having been set by the screenshot listener.
        		File file = new File(filename);
        		// The authority is the package name plus ".provider", so a FileProvider must be
        		// declared for exactly that authority or getUriForFile throws.
        		Uri uri = FileProvider.getUriForFile(CubeMain.this, getApplicationContext().getPackageName() + ".provider", file);
        		in.putExtra(Intent.EXTRA_STREAM, uri);
        		startActivity(Intent.createChooser(in, getString(R.string.sharescreenshot)));
        		// Once the share is handed off, the menu is hidden and capture and next come back,
        		// undoing what the screenshot listener changed.
        		llmenu.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        
        wallpaperButton = (ImageView)findViewById(R.id.setwall);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Progress views take the place of the send and wallpaper buttons while the work
            	// runs.
            	pbar.setVisibility(View.VISIBLE);
            	ptxt.setVisibility(View.VISIBLE);
            	sendButton.setVisibility(View.GONE);
            	wallpaperButton.setVisibility(View.GONE);
            	// Decoding the bitmap and setting the wallpaper run on a new thread, so the UI
            	// thread is not blocked.
            	new Thread(
        			new Runnable() {
						@Override
						public void run() {
					    	final Bitmap bmp = EffectUtils.loadBitmap(CubeMain.this, filename);
					    	WallpaperManager myWallpaperManager 
				        		= WallpaperManager.getInstance(CubeMain.this);
				        	try {
				        		// From API 24 the bitmap goes to both the home and lock screens
				        		// with backup allowed; earlier versions use the one-argument
				        		// setBitmap.
				        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				        			myWallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
				        		}
				        		else {
				        			myWallpaperManager.setBitmap(bmp);
				        		}
				        	}
				        	catch (Exception e) {		        		
				        	}
				        	
				        	// Views may only be changed on the UI thread, so the reset is posted
				        	// back; it runs whether or not setBitmap threw, because the exception
				        	// is caught above.
				        	runOnUiThread(new Runnable() {
				        		@Override
				        		public void run() {
				        			pbar.setVisibility(View.GONE);
				        			ptxt.setVisibility(View.GONE);
				        			sendButton.setVisibility(View.VISIBLE);
				        			wallpaperButton.setVisibility(View.VISIBLE);
				        			llmenu.setVisibility(View.GONE);
				        			captureButton.setVisibility(View.VISIBLE);
				        			nextButton.setVisibility(View.VISIBLE);
				        		}
				        	});
						}
        			}
				).start();
            }
        });
        
        // The callback is wrapped in runOnUiThread, so the views and filename are changed on the
        // UI thread whichever thread reports the save.
        renderer.setListener(new ScreenshotListener() {
        	@Override
        	public void onScreenshotSaved(String fileFullPath) {
        		// on screenshot is done
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				llmenu.setVisibility(View.VISIBLE);
        				captureButton.setVisibility(View.GONE);
        				nextButton.setVisibility(View.GONE);
        				filename = fileFullPath;
        			}
        		});
        	}
        });
        
        // Allows up to 5 sounds at once on the music stream; the last argument is the sample-rate
        // quality.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// load sounds
        soundIds[0] = sp.load(this, R.raw.snap, 1);
        soundIds[1] = sp.load(this, R.raw.bell, 1);
        
        v.setFocusable(true);
        v.setOnTouchListener(this);
        // The detector's gestures go to a GestureListener bound to the same renderer.
        gestureDetector = new GestureDetector(this, new GestureListener(renderer));
    }

    @Override
    public void onDestroy() {
    	if (sp != null) {
			sp.release();
			sp = null;
		}
    	super.onDestroy();
    	renderer.pauseScene();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The renderer's active state follows the activity: false on pause and true on resume.
    	renderer.setActive(false);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	renderer.setActive(true);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // MotionEvent reports input details from the touch screen
        // and other input controls.

    	gestureDetector.onTouchEvent(event);
        
        // getAction() is compared without masking, so a second finger's pointer-down or pointer-up
        // matches no case. DOWN, MOVE and UP go to onTouchDown, onLongPress and onTouchUp
        // respectively.
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: 
	            renderer.onTouchDown(event.getX(), event.getY());
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	renderer.onLongPress(event.getX(), event.getY());
	            break;
	        case MotionEvent.ACTION_UP:
	        	renderer.onTouchUp(event.getX(), event.getY());
	            break;
        }
        // Returning true consumes every event, which is what keeps MOVE and UP events arriving
        // after DOWN.
        return true;
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref,
			String key) {
		// Only a change to "moneynow" skips the reload; any other key, including a null key, sets
		// reloadNeeded.
		if ("moneynow".equals(key)) {
			return;
		}
		// tell renderer to reload all prefs later
		renderer.reloadNeeded = true;
	}
 
}
