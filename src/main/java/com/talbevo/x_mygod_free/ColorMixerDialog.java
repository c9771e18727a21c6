/*
 * Builds an AlertDialog with six SeekBars holding minimum and maximum values for the red, green
 * and blue channels, preset from the constructor arguments. OK passes the six current progress
 * values to the listener's onApply. The Cancel button and a back press or outside touch both call
 * onCancel. With a null listener the buttons only close the dialog. Callers construct the dialog
 * and then call show.
 */
package com.talbevo.x_mygod_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class ColorMixerDialog{

	AlertDialog dialog;

	//min of 3 color channels
	SeekBar redMin, greenMin, blueMin;

	//max of 3 color channels
	SeekBar redMax, greenMax, blueMax;

	ColorMixerListener listener=null;
	
	
	public ColorMixerDialog(Context context,int redMinVal, int redMaxVal, int greenMinVal, int greenMaxVal, int blueMinVal,
			int blueMaxVal, final ColorMixerListener listener) {
		super();
		
		this.listener=listener;
		
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.colormixerdlg, null);
		redMin = (SeekBar) textEntryView.findViewById(R.id.redMin);
		redMax = (SeekBar) textEntryView.findViewById(R.id.redMax);
		greenMin = (SeekBar) textEntryView.findViewById(R.id.greenMin);
		greenMax = (SeekBar) textEntryView.findViewById(R.id.greenMax);
		blueMin = (SeekBar) textEntryView.findViewById(R.id.blueMin);
		blueMax = (SeekBar) textEntryView.findViewById(R.id.blueMax);
		// setProgress clamps each value to the range the layout gives the bar, so out-of-range
		// arguments come back clamped in onApply.
		redMin.setProgress(redMinVal);
		redMax.setProgress(redMaxVal);
		greenMin.setProgress(greenMinVal);
		greenMax.setProgress(greenMaxVal);
		blueMin.setProgress(blueMinVal);
		blueMax.setProgress(blueMaxVal);
		dialog= new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(ColorMixerDialog.this.listener!=null){
						// Progress is read when OK is pressed, so the listener gets the positions
						// the user left, not the constructor values.
						ColorMixerDialog.this.listener.onApply(ColorMixerDialog.this,redMin.getProgress(),				
						redMax.getProgress(),
						greenMin.getProgress(),			
						greenMax.getProgress(),
						blueMin.getProgress(),				
						blueMax.getProgress()
						);
						}
					}}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(ColorMixerDialog.this.listener!=null){ColorMixerDialog.this.listener.onCancel(ColorMixerDialog.this);}
					}}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(ColorMixerDialog.this.listener!=null){ColorMixerDialog.this.listener.onCancel(ColorMixerDialog.this);}
						}
					}
					).create();
					// The view is attached after create() with 20 pixels of spacing on each side.
					// Its values are read back only through the SeekBar fields.
					dialog.setView(textEntryView,20,20,20,20);
					dialog.setTitle(R.string.colormixer_dlg_title);
	}

	public void show(){dialog.show();}
	
	/**
	 * onApply receives each channel as a min then max pair. Nothing in the dialog relates a
	 * minimum to its maximum.
	 */
	public interface ColorMixerListener{
		public void onApply (ColorMixerDialog colorMixerDialog,int redMin, int redMax, int greenMin, int greenMax, int blueMin, int blueMax);
		public void onCancel (ColorMixerDialog colorMixerDialog);
	}
	}
