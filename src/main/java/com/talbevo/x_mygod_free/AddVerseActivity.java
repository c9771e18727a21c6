/*
 * Full-screen editor that opens with the text from the "verse" extra, if there is one. On save it
 * returns the edited text to the caller under the same key with RESULT_OK. It also shows a banner
 * ad whose pause, resume and destroy calls follow the activity's own lifecycle.
 */
package com.talbevo.x_mygod_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AddVerseActivity extends Activity {

	EditText v;
	Button b;
	com.google.android.gms.ads.AdView ad;
	AdManager adManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        setContentView(R.layout.addverse);
        
        v = (EditText)findViewById(R.id.ownverse);
        b = (Button)findViewById(R.id.save);
        
        String orig = getIntent().getStringExtra("verse");
        // A missing or empty extra leaves the field with whatever the layout gives it.
        if (orig != null && orig.length() > 0) {
        	v.setText(orig, TextView.BufferType.EDITABLE);
        }
        
        b.setOnClickListener(new View.OnClickListener() {
           
			@Override
			public void onClick(View arg0) {
				v.getText().clearSpans();
				String s = v.getText().toString();
				Intent in = new Intent();
				in.putExtra("verse", s);
				// The caller receives this in onActivityResult only if it started the activity for
				// a result.
				setResult(RESULT_OK, in);
				finish();
			}
        	
        });
        
        // loadBanner may give back null, so each lifecycle method checks ad before using it.
        adManager = new AdManager(AddVerseActivity.this, false);
        ad = adManager.loadBanner((com.google.android.gms.ads.AdView)findViewById(R.id.adView));
        
    }
    
    @Override
    public void onDestroy() {
    	if (ad != null) {
    		ad.destroy();
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	if (ad != null) {
    		ad.pause();
    	}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Resume runs after super.onResume, the mirror image of pause, which runs before
    	// super.onPause.
    	if (ad != null) {
    		ad.resume();
    	}
    }
    
    
}
