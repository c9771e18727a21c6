// Stand-in for the gesture library's tracker (outside code, not served by any registry). The app
// only names its Listener type; its callers reach PrayerRenderer's gesture methods directly.
package lib.gesture.touch.input;

public final class GestureTracker {
    private GestureTracker() {
    }

    public interface Listener {
    }
}
