/*
 * Forwards flings, confirmed single taps and double taps to the PrayerRenderer given at
 * construction, returning true so each gesture counts as handled.
 */
package com.talbevo.x_mygod_free;

import android.view.GestureDetector;
import android.view.MotionEvent;

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		PrayerRenderer target=null;
		
		public GestureListener(PrayerRenderer p){
			target=p;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			target.onSwipe(velocityX,velocityY);
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(final MotionEvent event) {
			target.onTap(event.getX(),event.getY());	
			return true;
		}
		
	
		@Override
		public boolean onDoubleTap(final MotionEvent e) {	
			target.onDoubleTap(e.getX(),e.getY());
			return true;
		}
	
	}
