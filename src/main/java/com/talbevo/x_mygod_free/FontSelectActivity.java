/*
 * Lets the user tick fonts for the preference key passed in the PREF_KEY intent extra. The list is
 * rebuilt on every resume from three sources, in order: user font paths listed in an internal file
 * that still exist on disk, four system typefaces, and font files bundled in the ft asset folder.
 * fontFiles, fontNames, checkedStates and the list positions share one index. The checked file
 * identifiers are saved as a string set on every pause, so a trip to the add-font file browser
 * keeps the selection. A banner ad is loaded at creation and follows the activity's pause, resume
 * and destroy.
 */
package com.talbevo.x_mygod_free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.samadhi.filelist.FileListActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FontSelectActivity extends ListActivity {
	/**
	 * App-private file whose lines are absolute font paths, opened with openFileInput.
	 */
	public static String fontExtraFile="font_extra.txt";
	private String fontDir;
	private List<String> fontFiles;
	private List<String> fontNames;
	/**
	 * Indexed like fontFiles and fontNames. It holds the ticks that getView applies again when
	 * rows are drawn.
	 */
	private boolean checkedStates[];	
	private String prefKey;
	private HashSet<String> defaultFonts;
	AdManager adManager;
	AdView adView;
	
	private void loadFontList(){
		
		fontDir="ft";
		String extraFontFiles[] =null;
		fontFiles = new ArrayList<String>();
		fontNames= new ArrayList<String>();
		
		FileInputStream is=null;
		InputStreamReader ir=null;
		BufferedReader br=null;
		
		// If the file is missing, the open throws and the error is only printed. Each line read is
		// kept only if that path exists now, so deleted fonts drop out of the list.
		try{
			is = openFileInput(fontExtraFile);
			ir=new InputStreamReader(is);				
			br=new BufferedReader(ir);
			String l;
			while((l=br.readLine())!=null){
				if((new File(l)).exists()){
					EffectUtils.log("#### font by user: "+ l);
					fontFiles.add(l);
					// The name is the text between the last "/" and the last "." ("/x/My_Font.ttf"
					// gives "My_Font"); a file name with no "." is taken whole.
					int dot=l.lastIndexOf(".")>l.lastIndexOf("/")?l.lastIndexOf("."):l.length();
					fontNames.add(l.substring(l.lastIndexOf("/")+1,dot));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
			// Each close has its own try, so a null reader left by a failed open doesn't stop the
			// others from closing.
			try{br.close();}catch(Exception e){} 
			try{ir.close();}catch(Exception e){} 
			try{is.close();}catch(Exception e){}
		}
		
		// TypefaceCache decodes these SYS identifiers: the fourth character picks bold or
		// bold-italic, and the text from index 5 is the family. For example, SYSB_serif gives a
		// bold serif.
		fontFiles.add("SYSB_default");
		fontNames.add("Default");
		fontFiles.add("SYSB_serif");
		fontNames.add("Serif");	
		fontFiles.add("SYSI_default");
		fontNames.add("Default Italic");
		fontFiles.add("SYSI_serif");
		fontNames.add("Serif Italic");
		

		try{
			extraFontFiles=getAssets().list(fontDir);
			EffectUtils.log("///////////// apk font number: "+ extraFontFiles.length);
		
		 for(int i=0;i<extraFontFiles.length;i++){
			fontFiles.add(extraFontFiles[i]);
			// Assets are named up to the first '.', so "My.Font.ttf" is listed as "My". A name
			// with no '.' throws, and the outer catch then ends the asset loop.
			fontNames.add(extraFontFiles[i].substring(0, extraFontFiles[i].indexOf(".")));
		 }
		}catch(Exception e){}
		
		checkedStates=new boolean[fontNames.size()];
		defaultFonts=new HashSet<String>();
		// The default selection, used while nothing is stored under prefKey, is a single bundled
		// asset name.
		for(String e:"Thannhaeuser.ttf".split(",")){
			defaultFonts.add(e);
		}
		SharedPreferences prefs = getSharedPreferences("ffname20190705",MODE_PRIVATE);
		// Identifiers match exactly, so a row is ticked only if its fontFiles entry equals a
		// string that saveSelection stored.
		Set<String> selPaths = prefs.getStringSet(prefKey,defaultFonts);
		
	    int fontnumber = fontNames.size();   
	    for (int i = 0; i < fontnumber; i++) {   
	        if(selPaths.contains(fontFiles.get(i))){
	        	checkedStates[i]=true;
	        }else{
	        	checkedStates[i]=false;
	        }
	    }   

	   
	    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView ctv=(CheckedTextView) view;
				EffectUtils.log("fontlist clicked, pos="+position+", val="+ctv.isChecked());
				// The click copies the row's new state into checkedStates; otherwise getView's
				// setItemChecked would revert it when the row is redrawn.
				checkedStates[position]=ctv.isChecked();
			}});		
	    
		setListAdapter(new FontListAdapter());
		// Ticks are applied after the adapter is set, so the ListView's checked positions start
		// out matching the stored set.
		for(int i=0;i<checkedStates.length;i++){
			getListView().setItemChecked(i, checkedStates[i]);
		}
		
	}	
	
	
	
	/**
	 * Builds the set from the ListView's checked positions, not from checkedStates. Each position
	 * maps back through fontFiles, so it relies on the order loadFontList built.
	 */
	private void saveSelection(){
		SharedPreferences prefs = getSharedPreferences("ffname20190705",MODE_PRIVATE);
		Set<String> selSet=new HashSet<String>();
		
		SparseBooleanArray checked=getListView().getCheckedItemPositions();
		for(int i=0;i<checked.size();i++){
			// The sparse array can hold false entries for rows that were unticked, so only true
			// values are saved.
			if(checked.valueAt(i)){
				
				EffectUtils.log("selected ["+i+"]="+checked.keyAt(i));
				selSet.add(fontFiles.get(checked.keyAt(i)));
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(prefKey,selSet);
		// commit writes synchronously before onPause continues, so the reload on resume keeps the ticks.
		editor.commit();
	}
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fontselectmain);
    
        Button addFontButton = (Button) findViewById(R.id.addfont);
        addFontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent fileIntent=new Intent(FontSelectActivity.this,FileListActivity.class);
	            startActivity(fileIntent);
            }
        });
        // Read before the first onResume, which passes prefKey to loadFontList.
        prefKey=getIntent().getStringExtra("PREF_KEY");
        
        // Interstitials are off here. loadBanner returns null without a network, hence the null
        // checks on adView in the lifecycle methods.
        adManager = new AdManager(this,false);
        adView=adManager.loadBanner((AdView)findViewById(R.id.adView));
    }
    
    @Override
    public void onDestroy() {
 	   if(adView!=null){adView.destroy();}
       super.onDestroy();
    }

    @Override
    public void onPause() {
 	   if(adView!=null){adView.pause();}
 	   // Saving on every pause, including when the file browser opens, means the full reload in
 	   // onResume starts from the stored ticks.
 	   saveSelection();
       super.onPause();
    }

    @Override
    public void onResume() {
       super.onResume();
       if(adView!=null){adView.resume();}
       // A full rebuild makes fonts added through the browser appear on return.
       loadFontList();
    }
    
	
	
  	public class FontListAdapter extends BaseAdapter {

  	    @Override
  	    public int getCount() {
  	        return fontNames.size();
  	    }

  	    @Override
  	    public Object getItem(int pos) {
  	        return fontNames.get(pos);
  	    }

  	    @Override
  	    public long getItemId(int pos) {
  	        return pos;
  	    }

  	    @Override
  	    //create a new View for each item referenced by the Adapter
  	    public View getView(int pos, View view, ViewGroup parent) {
  	    	if(view==null){
  	    		LayoutInflater vi = 
  	                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	    		view = vi.inflate(android.R.layout.select_dialog_multichoice, parent, false);
  	    	}
  	    	if(view!=null){
  	    		
  	    		boolean buildInFont=true;
  	    		
  	    		CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
  	    		// System identifiers and absolute paths go to TypefaceCache unchanged. Asset names
  	    		// get the ft folder prefix, because TypefaceCache treats any other string as an
  	    		// asset path.
  	    		if(fontFiles.get(pos).startsWith("SYS")|| fontFiles.get(pos).startsWith("/")){
  	    			buildInFont=true;
  	    		}else{
  	    			buildInFont=false;
  	    		}
  	    		
  	    		if(buildInFont){
  	    			textView.setTypeface(TypefaceCache.getTypeface(FontSelectActivity.this, fontFiles.get(pos)));
  	    		}else{
  	    			textView.setTypeface(TypefaceCache.getTypeface(FontSelectActivity.this, fontDir+"/"+fontFiles.get(pos)));
  	    		}
  	    		// Underscores show as spaces, so "My_Font" appears as "My Font".
  	    		textView.setText(fontNames.get(pos).replaceAll("_"," "));
  	    		ListView lv=(ListView)parent;
  	    		// Setting the check here keeps recycled rows matching checkedStates for their new
  	    		// position.
  	    		lv.setItemChecked(pos, checkedStates[pos]);
  	    	}
  	    	return view;
  	    }

  	}
  	
}
