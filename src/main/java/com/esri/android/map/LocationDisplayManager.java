package com.esri.android.map;

import android.location.Location;
import android.location.LocationListener;

import com.esri.core.geometry.Point;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.MarkerSymbol;

import java.io.IOException;

/**
 * Manages and automatically displays the device's current geographic location
 * on a MapView.
 * 
 */
public class LocationDisplayManager {

	/**
	 * Every public method forwards to this controller, which holds the Java-side state and the
	 * native map handle.
	 */
	Controller controller;

	/**
	 * The controller constructor reads system services and loads the default images from the
	 * classpath, so the map view must already have a context.
	 */
	LocationDisplayManager(MapView mapView) {
		this.controller = new Controller(this, mapView);
	}

	/**
	 * Start the search for current location and displays it on the MapView. A
	 * location is indicated on the MapView by a marker symbol. If no location
	 * is found yet, an acquiring marker symbol is used.
	 * 
	 * The symbols are not translucent by default - if this is desired, a valid
	 * opacity value should be set.
	 */
	public void start() {
		// If the map view is not loaded yet, this only marks a pending start on the map view and
		// returns. Nothing is registered and isStarted stays false.
		this.controller.start();
	}

	/**
	 * Pauses the display manager, causing it to stop updating the position of
	 * the location marker symbol on the MapView.
	 */
	public void pause() {
		// Location and sensor listeners are removed, but the last accepted location is kept, so
		// getLocation still answers while paused.
		this.controller.pause();
	}

	/**
	 * Resumes a previously paused LocationDisplayManager. Does nothing if
	 * LocationDisplayManager was not started.
	 */
	public void resume() {
		this.controller.resume();
	}

	/**
	 * Stops the LocationDisplayManager. Location and sensor updates are
	 * removed and the LocationDisplayManager is no longer in a started state.
	 */
	public void stop() {
		this.controller.stop();
	}

	/**
	 * Gets the current location
	 */
	public Location getLocation() {
		// Returns a copy, so changing the result does not affect the controller. Returns null when
		// no live or last-known fix exists.
		return this.controller.getLocation();
	}

	/**
	 * Gets the point location in map's coordinate system
	 */
	public Point getPoint() {
		// Returns null when getLocation returns null. Otherwise the WGS84 longitude and latitude
		// are projected into the map's spatial reference when it differs.
		return this.controller.getPoint();
	}

	/**
	 * Determines whether the LocationDisplayManager has been started and
	 * receives location updates.
	 */
	public boolean isStarted() {
		return this.controller.isStarted();
	}

	/**
	 * Gets the LocationDisplayManager's current autopan mode
	 */
	public AutoPanMode getAutoPanMode() {
		return this.controller.getAutoPanMode();
	}

	/**
	 * Gets the location listener
	 */
	public LocationListener getLocationListener() {
		return this.controller.getLocationListener();
	}

	/**
	 * Sets a location listener for location events from the location provider
	 */
	public void setLocationListener(LocationListener listener) {
		// This listener receives the same location and provider callbacks the controller gets,
		// after the controller has handled them.
		this.controller.setLocationListener(listener);
	}

	/**
	 * Sets the map to pan automatically to keep the location centered at the
	 * MapView.
	 */
	public void setAutoPanMode(AutoPanMode mode) {
		// Before the first successful start, COMPASS mode only records the value; the compass
		// sensors are registered at start. After that, the mode is pushed to native code at once.
		this.controller.setAutoPanMode(mode);
	}

	/**
	 * Returns false until the native display has been initialized by start. The point and buffer
	 * are passed to native code unchanged.
	 */
	public boolean isSymbolFound(float x, float y, int buffer) {
		return this.controller.isSymbolFound(x, y, buffer);
	}

	/**
	 * Sets the acquiring marker symbol that appears at location mapped normally
	 * when it has not yet been acquired
	 * 
	 */
	public void setLocationAcquiringSymbol(MarkerSymbol markerSymbol) {
		// Null is ignored. The acquiring symbol is only read when the native display is first
		// initialized.
		this.controller.setLocationAcquiringSymbol(markerSymbol);
	}

	/**
	 * Gets the acquiring marker symbol that appears at location mapped normally
	 * when it has not yet been acquired
	 */
	public MarkerSymbol getLocationAcquiringSymbol() {
		return this.controller.getLocationAcquiringSymbol();
	}

	/**
	 * Sets the default symbol
	 */
	public void setDefaultSymbol(MarkerSymbol markerSymbol) {
		this.controller.setDefaultSymbol(markerSymbol);
	}

	/**
	 * Gets the default symbol
	 * 
	 * @throws IOException
	 */
	public MarkerSymbol getDefaultSymbol() throws IOException {
		// Once started, the symbol is read back from native code as JSON and parsed, which is
		// where the IOException can arise. Before that, the stored symbol is returned.
		return this.controller.getDefaultSymbol();
	}

	/**
	 * Sets the course symbol
	 */
	public void setCourseSymbol(MarkerSymbol markerSymbol) {
		this.controller.setCourseSymbol(markerSymbol);
	}

	/**
	 * Gets the course symbol
	 * 
	 * @throws IOException
	 */
	public MarkerSymbol getCourseSymbol() throws IOException {
		return this.controller.getCourseSymbol();
	}

	/**
	 * Sets the heading symbol
	 */
	public void setHeadingSymbol(MarkerSymbol markerSymbol) {
		this.controller.setHeadingSymbol(markerSymbol);
	}

	/**
	 * Gets the heading symbol
	 */
	public MarkerSymbol getHeadingSymbol() throws IOException {
		return this.controller.getHeadingSymbol();
	}

	/**
	 * Sets symbol used to display a circle representing the horizontal accuracy
	 * range of the device
	 */
	public void setAccuracySymbol(FillSymbol fillSymbol) {
		this.controller.setAccuracySymbol(fillSymbol);
	}

	/**
	 * Gets the symbol used to display a circle representing the horizontal
	 * accuracy range of the device
	 */
	public FillSymbol getAccuracySymbol() throws IOException {
		return this.controller.getAccuracySymbol();
	}

	/**
	 * Sets symbol used to display locations not located within the current MapView
	 */
	public void setPingSymbol(MarkerSymbol markerSymbol) {
		this.controller.setPingSymbol(markerSymbol);
	}

	/**
	 * Gets the symbol used to display locations not located within the current MapView
	 */
	public MarkerSymbol getPingSymbol() throws IOException {
		return this.controller.getPingSymbol();
	}

	/**
	 * Gets a value specifying whether to use network location providers when
	 * GPS locations are unavailable.
	 */
	public boolean isAllowNetworkLocation() {
		return this.controller.isAllowNetworkLocation();
	}

	/**
	 * Sets to use network location providers when GPS locations are
	 * unavailable. Use false if you don't want network location.
	 */
	public void setAllowNetworkLocation(boolean allowNetworkLocation) {
		// Only read when location updates are requested, at start, resume or a provider callback.
		// Updates already registered are left as they are.
		this.controller.setAllowNetworkLocation(allowNetworkLocation);
	}
	
	/**
	 * Gets whether the accuracy circle is shown or hidden
	 */
	public boolean isAccuracyCircleOn() {
		return this.controller.isAccuracyCircleOn();
	}

	/**
	 * Shows or hides the accuracy circle
	 */
	public void setAccuracyCircleOn (boolean accuracyCircleOn) {
		this.controller.setAccuracyCircleOn(accuracyCircleOn);
	}

	/**
	 * Shows or hides ping symbols which appear on screen edges when the current GPS location is not visible within the current map visible extent
	 * @param showPings
	 */
	public void setShowPings (boolean showPings) {
		this.controller.setShowPings(showPings);
	}

	/**
	 * Gets whether ping symbols are shown or hidden if the current location is not within the current map visible extent
	 */
	public boolean isShowPings () {
		return this.controller.isShowPings();
	}
	
	/**
	 * Sets whether the location symbol will be drawn or hidden on the screen if the current location is known
	 * @param showLocation
	 */
	public void setShowLocation (boolean showLocation) {
		this.controller.setShowLocation(showLocation);
	}

	/**
	 * Gets whether location symbols are shown or hidden if the current location is within the current map visible extent.
	 */
	public boolean isShowLocation () {
		return this.controller.isShowLocation();
	}
	
	
	/**
	 * if useCourseSymbolOnMovement == true then the location symbol is set to the course symbol if the current location speed over ground is greater than zero.
	 * Otherwise the location symbol is set to the regular location symbol.
	 * @param useCourseSymbolOnMovement
	 */
	public void setUseCourseSymbolOnMovement (boolean useCourseSymbolOnMovement) {
		// Only takes effect when a location is pushed to native code. When false and the mode is
		// not NAVIGATION, the speed is sent as 0.
		this.controller.setUseCourseSymbolOnMovement(useCourseSymbolOnMovement);
	}
	
	/**
	 * If useCourseSymbolOnMovement == true then the location symbol is set to the course symbol if the current location speed over ground is greater than zero.
	 * Otherwise the location symbol is set to the regular location symbol.
	 */
	public boolean isUseCourseSymbolOnMovement () {
		return this.controller.isUseCourseSymbolOnMovement();
	}
	
	
	/**
	 * 
	 * @param alpha range from 0.0 to 1.0
	 */
	public void setOpacity(float alpha) {
		// Values outside 0..1 are clamped. Native code stores an int alpha, so 0.5 becomes 127,
		// and reading it back gives 127/255, about 0.498.
		this.controller.setOpacity(alpha);
	}
	
	/**
	 * 
	 * @return range from 0.0 to 1.0
	 */
	public float getOpacity() {
		return this.controller.getOpacity();
	}
	
	/**
	 * 
	 * @param value range from 0.0 to 1.0
	 */
	public void setWanderExtentFactor (float value) {
		// Clamped to 0..1, default 0.5.
		this.controller.setWanderExtentFactor(value);
	}
	
	/**
	 * 
	 * @return range from 0.0 to 1.0
	 */
	public float getWanderExtentFactor () {
		return this.controller.getWanderExtentFactor();
	}
	

	/**
	 * 
	 * @param value range from 0.0 to 1.0
	 */
	public void setNavigationPointHeightFactor (float value) {
		// Clamped to 0..1, default 0.125.
		this.controller.setNavigationPointHeightFactor(value);
	}
	
	/**
	 * 
	 * @return range from 0.0 to 1.0
	 */
	public float getNavigationPointHeightFactor () {
		return this.controller.getNavigationPointHeightFactor();
	}
	
	/**
	 * Used for teardown. Does nothing when not started, and swallows any exception from stopping.
	 */
	void stopQuietly() {
		if (this.controller != null) {
			try {
				this.controller.stopIfStarted();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The three symbol strings are symbol JSON. autoPanMode is AutoPanMode.getValue(), and alpha
	 * is an int from 0 to 255.
	 */
	native void nativeLocationDisplayManagerInitialize(long nativeMapView, String allocationSymbol, String locationSymbol, String navigationSymbol, int autoPanMode, float navigationPointHeightFactor, float wanderExtentFactor, int alpha, boolean showPings, boolean showAccuracy, boolean showLocation);
	
	native boolean nativeIsSymbolFound(long nativeMapView, float x, float y, int buffer);
	
	native void nativeStop(long nativeMapView);
	
	native void nativeUpdateLocation (long nativeMapView, double x, double y, double accuracy, double course, double speed);
	
	native void nativeUpdateHeading (long nativeMapView, float heading);
	
	native void nativeSetWanderExtentFactor (long nativeMapView, float value);
	
	native float nativeGetWanderExtentFactor (long nativeMapView);

	native void nativeSetNavigationPointHeightFactor (long nativeMapView, float value);
	
	native float nativeGetNavigationPointHeightFactor (long nativeMapView);

	native void nativeSetShowsPing (long nativeMapView, boolean showPings);
	
	native boolean nativeGetShowsPing (long nativeMapView);
	
	native void nativeSetShowsAccuracy (long nativeMapView, boolean showAccuracy);
	
	native boolean nativeGetShowsAccuracy (long nativeMapView);
	
	native void nativeSetShowsLocation (long nativeMapView, boolean showLocation);
	
	native boolean nativeGetShowsLocation (long nativeMapView);
	
	native int nativeGetAlpha (long nativeMapView);
	
	native void nativeSetAlpha (long nativeMapView, int alpha);

	/**
	 * The int is AutoPanMode.getValue(). The getter maps it back through values()[n].
	 */
	native void nativeSetAutoPanMode (long nativeMapView, int autoPanMode);
	
	native int nativeGetAutoPanMode (long nativeMapView);

	native String nativeGetAccuracySymbol (long nativeMapView);
	
	native void nativeSetAccuracySymbol (long nativeMapView, String accuracySymbol);
	
	native String nativeGetDefaultSymbol (long nativeMapView);
	
	native void nativeSetDefaultSymbol (long nativeMapView, String defaultSymbol);
	
	native String nativeGetCourseSymbol (long nativeMapView);
	
	native void nativeSetCourseSymbol (long nativeMapView, String courseSymbol); 
	
	native String nativeGetHeadingSymbol (long nativeMapView);
	
	native void nativeSetHeadingSymbol (long nativeMapView, String headingSymbol); 
	
	native String nativeGetPingSymbol (long nativeMapView);
	
	native void nativeSetPingSymbol (long nativeMapView, String pingSymbol); 

	/**
	 * Mode of autopanning that the LocationDisplayManager does to keep the
	 * geolocation centered in the MapView. Can be: OFF (default) LOCATION
	 * - the map pans to keep geolocation in the middle as it changes.
	 * NAVIGATION - the map pans to keep geolocation in the middle as it changes
	 * and the map image is rotated to the geolocation's direction of travel.
	 * COMPASS - The map pan to keep geolocation in the middle as it changes
	 * and the map image is rotated to the geolocation's heading
	 */
	public static enum AutoPanMode {
		/**
		 * No autopanning behavior.
		 */
		OFF(0),
		/**
		 * The map pans to keep geolocation in the middle as it changes.
		 */
		LOCATION(1),
		/**
		 * The map pans to keep geolocation in the middle as it changes and the
		 * map image is rotated to the geolocation's direction of travel.
		 */
		NAVIGATION(2),
		/**
		 * The map pans to keep geolocation in the middle as it changes and the
		 * map image is rotated to the geolocation's heading
		 */
		COMPASS(3);

		/**
		 * The controller turns native mode ints back into constants by array index, so each value
		 * must equal its declaration position, 0 to 3.
		 */
		private final int value;

		private AutoPanMode(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}	
}
