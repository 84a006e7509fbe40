/*
 * Shows the device's position on the MapView through native drawing calls keyed by the map's
 * native handle, and, in COMPASS mode, its heading. The constructor loads the default marker
 * images for the screen density. start registers the inner listener with the Android
 * LocationManager for GPS fixes, and for network fixes too when allowed. Accepted fixes go to the
 * native display and to the optional user listener, and accelerometer plus magnetometer readings
 * become a heading. Settings sit in fields until the first successful start initializes the native
 * side; after that, setters write through native calls and getters read back from them. The map
 * must be loaded before start does anything; pause, resume and stop only act while started.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.esri.android.map.LocationDisplayManager.AutoPanMode;
import lv.lanribex.mobile.helpers.Projection;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.io.IOException;

/**
 * Controller class that handles the native view.
 * 
 */
class Controller implements SensorEventListener {
	
    private static final String LOCATION_IMAGE = "sdk_gps_location.png";
    private static final String LOCATION_GREY_IMAGE = "sdk_gps_locationgrey.png";
    private static final String NAVIGATION_IMAGE = "sdk_gps_navigation.png";
    private static final String COMPASS_IMAGE = "sdk_gps_compass.png";
    /**
     * Density directory names; the constructor joins one of them with an image name to form a
     * classpath resource path.
     */
    private static final String MDPI_DIR = "mdpi";
    private static final String HDPI_DIR = "hdpi";
    private static final String XHDPI_DIR = "xhdpi";
    private static final String XXHDPI_DIR = "xxhdpi";
    private static final String XXXHDPI_DIR = "xxxhdpi";
    /**
     * Upper bound of the xxhdpi bucket; any density above it uses the xxxhdpi images.
     */
    private static final int XXHDPI_MAX_DPI = DisplayMetrics.DENSITY_XXHIGH;
    /**
     * Provider indices passed to requestLocation; any index other than NETWORK_PROVIDER_INDEX
     * selects the GPS provider.
     */
    private static final int GPS_PROVIDER_INDEX = 0;
    private static final int NETWORK_PROVIDER_INDEX = 1;
    
    final LocationDisplayManager manager;
    MapView mapView;
    
	/**
	 * Optional caller listener; null means none. It receives each accepted fix, each cached fix
	 * found by requestLocation, and every provider event.
	 */
	LocationListener userLocationListener;
	/**
	 * Created once by the first start and then reused, so the same instance is registered for both
	 * providers and removed in pause and stop.
	 */
	private LocationListenerImpl locationListener;
	private LocationManager locationManager;
	
    /**
     * Cached fix read by the latest requestLocation call; it is overwritten on each call and may
     * become null.
     */
    private Location lastKnownLocation;
    /**
     * Passed to requestLocationUpdates: minTime is in milliseconds (100 by default) and
     * minDistance in meters (0, so movement alone never filters updates).
     */
    private int minTime;
    private int minDistance;
    
	private boolean allowNetworkLocation;
	private Sensor magnetometer;
	private Sensor accelerometer;
	private SensorManager sensorManager;
	/**
	 * Guards against registering this listener with the sensor manager twice.
	 */
	private boolean sensorsRegistered;
	private boolean started;
	/**
	 * Set by initializeNative and never cleared here; it switches every setter and getter from the
	 * cached fields to native calls.
	 */
	private boolean initialized;
	private boolean showsPing;
	private boolean showsAccuracy;
	private boolean showsLocation;
	private boolean useCourseSymbolOnMovement;
	private AutoPanMode autoPanMode;
	/**
	 * Kept in 0..1 and sent to native code as an alpha of 0..255.
	 */
	private float opacity;
	private float wanderExtentFactor;
	private float navigationPointHeightFactor;
	private float heading;
	
	private MarkerSymbol locationAcquiringSymbol;
	MarkerSymbol defaultSymbol;
	MarkerSymbol courseSymbol;
	MarkerSymbol headingSymbol;
	private FillSymbol accuracySymbol;
	private MarkerSymbol pingSymbol;

	/**
	 * Last fix accepted by LocationListenerImpl; it is the reference for the accuracy filter, and
	 * null means no fix has been accepted yet.
	 */
	Location lastLocation;
	
	/**
	 * Buffers reused for each sensor event so that no arrays are allocated per reading.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magnetometerValues = new float[3];
	private float[] rotationMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];
	private float[] orientationValues = new float[3];

	/**
	 * Last heading sent to native code, starting at 0; used to drop small changes.
	 */
	private float lastHeading;
	/**
	 * 180/π, to convert the azimuth from radians to degrees.
	 */
	final float degreesPerRadian = 57.29578f;

	/**
	 * Sets the defaults, gets the location, sensor and window services from the map's context, and
	 * loads the four default marker images for the display density.
	 */
	public Controller(LocationDisplayManager owner, MapView mapView) {
		this.manager = owner;
		this.allowNetworkLocation = true;
		this.minTime = 100;
		this.minDistance = 0;
		this.locationManager = null;
		this.sensorManager = null;
		this.sensorsRegistered = false;
		this.started = false;
		this.initialized = false;
		this.showsPing = true;
		this.showsAccuracy = true;
		this.showsLocation = true;
		this.useCourseSymbolOnMovement = true;
		autoPanMode = AutoPanMode.OFF;
		opacity = 1.0f;
		wanderExtentFactor = 0.5f;
		navigationPointHeightFactor = 0.125f;
		userLocationListener = null;
		locationListener = null;

		this.mapView = mapView;
		if (this.locationManager == null) {
			this.locationManager = (LocationManager) mapView.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
		if (this.sensorManager == null) {
			this.sensorManager = (SensorManager) mapView.getContext()
					.getSystemService(Context.SENSOR_SERVICE);
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		
        WindowManager wm = (WindowManager) this.mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        StringBuilder sb = new StringBuilder();
        sb.append("/com/esri/android/map/res/");
        String symbolDir;
        // The densityDpi decides the bucket; for example 400 dpi is above 320 (xhigh) and at most
        // 480, so "xxhdpi" is appended.
        if (dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            symbolDir = sb.append(MDPI_DIR).toString();
        } else if (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            symbolDir = sb.append(HDPI_DIR).toString();
        } else if (dm.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            symbolDir = sb.append(XHDPI_DIR).toString();
        } else if (dm.densityDpi <= XXHDPI_MAX_DPI) {
            symbolDir = sb.append(XXHDPI_DIR).toString();
        } else {
            symbolDir = sb.append(XXXHDPI_DIR).toString();
        }

        // The path is rebuilt with a trailing slash, giving for example
        // "/com/esri/android/map/res/xxhdpi/" so that an image name can be appended.
        sb.delete(0, sb.length());
        sb.append(symbolDir);
        sb.append("/");
        symbolDir = sb.toString();
        // The path begins with a slash, so getResourceAsStream resolves it from the classpath root
        // rather than relative to the class's package.
        locationAcquiringSymbol = new PictureMarkerSymbol(Drawable.createFromStream(manager.getClass().getResourceAsStream(symbolDir + LOCATION_GREY_IMAGE), null));
        defaultSymbol = new PictureMarkerSymbol(Drawable.createFromStream(owner.getClass().getResourceAsStream(symbolDir + LOCATION_IMAGE), null));
        courseSymbol = new PictureMarkerSymbol(Drawable.createFromStream(owner.getClass().getResourceAsStream(symbolDir + NAVIGATION_IMAGE), null));
        headingSymbol = new PictureMarkerSymbol(Drawable.createFromStream(owner.getClass().getResourceAsStream(symbolDir + COMPASS_IMAGE), null));
	}

	/**
	 * No effect on a null or recycled map, or when already started.
	 */
	public void start() {
		if (this.mapView == null || this.mapView.isRecycled() || isStarted())
			return;

		// The map is not loaded yet, so only startPending is set; started stays false.
		if (!this.mapView.isLoaded()) {
			this.mapView.startPending = true;
			return;
		}

		try {
			// Native initialization runs once; if it throws, start returns with started still
			// false, so a later call retries it.
			if (!initialized) {
				try {
					initializeNative();
				} catch (Exception e) {
					return;
				}
			}
	
			if (locationListener == null) {
				locationListener = new LocationListenerImpl(this);
			}
			// Set before the provider requests so that the pause, resume and stop guards apply
			// even if a request fails part way.
			started = true;
			
			// Register with the location manager.
			if (allowNetworkLocation) {
				// Both providers feed the same listener, whose accuracy filter decides which fix
				// wins.
				requestLocation(NETWORK_PROVIDER_INDEX);
			}
			
			requestLocation(GPS_PROVIDER_INDEX);
			
			// Sensors are needed only for the compass heading; the flag keeps them from being
			// registered twice.
			if (this.autoPanMode == AutoPanMode.COMPASS && !this.sensorsRegistered) {
				
				registerSensors();
			}
		}
		catch (NullPointerException e) {
			// A NullPointerException is rethrown unless the map is gone or recycled, in which case
			// it is swallowed as a teardown race.
			if (this.mapView != null && !this.mapView.isRecycled())
				throw e;
		}
	}

	/**
	 * Passes the acquiring symbol in all three symbol slots; the real default, course and heading
	 * symbols are sent when the first fix arrives.
	 */
	private void initializeNative() {
		String defaultSymbolJson = locationAcquiringSymbol.toJson();
		manager.nativeLocationDisplayManagerInitialize(this.mapView.mapViewImpl.nativeHandle, defaultSymbolJson, 
				defaultSymbolJson, defaultSymbolJson, this.autoPanMode.getValue(), 
				navigationPointHeightFactor, wanderExtentFactor, toAlpha(opacity),
						showsPing, showsAccuracy, showsLocation);
		// Accuracy and ping symbols set before initialization are stored only in fields, so they
		// are applied here.
		if (accuracySymbol != null) {
			manager.nativeSetAccuracySymbol(this.mapView.mapViewImpl.nativeHandle, accuracySymbol.toJson());
		}
		if (pingSymbol != null) {
			manager.nativeSetPingSymbol(this.mapView.mapViewImpl.nativeHandle, pingSymbol.toJson());
		}
		initialized = true;
	}

	

	/**
	 * Resume receiving location updates.
	 */
	public void resume() {
		// Only a started manager resumes; pause leaves started true, so the same listener is
		// registered again.
		if (!isStarted()) {
			return;
		}
		
		// Resume network updates.
		if (allowNetworkLocation) {
			requestLocation(NETWORK_PROVIDER_INDEX);
		}

		// Resume gps updates.
		requestLocation(GPS_PROVIDER_INDEX);

		if (this.sensorManager != null) {
			if (this.autoPanMode == AutoPanMode.COMPASS && !this.sensorsRegistered) {
				registerSensors();
			}
		}
	}

	/**
	 * Pause receiving location updates.
	 */
	public void pause() {
		// Keeps lastLocation and the started flag, so resume can continue from where it stopped.
		if (!isStarted()) {
			return;
		}

		// Just remove locationListener from Location Manager but keep the
		// last location.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}

		// Remove sensor listeners.
		if (sensorManager != null) {
			if (sensorsRegistered) {
				unregisterSensors();
			}
		}
		
		manager.nativeStop(this.mapView.mapViewImpl.nativeHandle);
	}

	/**
	 * Stop all location and sensor updates.
	 */
	public void stop() {
		// Same teardown as pause, and in addition clears started, so resume does nothing until
		// start is called.
		if (!isStarted()) {
			return;
		}

		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		// Remove sensor listeners.
		if (sensorManager != null) {
			if (sensorsRegistered) {
				unregisterSensors();
			}
		}
		
		manager.nativeStop(this.mapView.mapViewImpl.nativeHandle);

		started = false;
	}

	/**
	 * Shows the provider's cached fix at once, then subscribes the shared listener for live
	 * updates from that provider.
	 */
	void requestLocation(int providerIndex) {
		String provider = LocationManager.GPS_PROVIDER;
		if (providerIndex == NETWORK_PROVIDER_INDEX) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		
		lastKnownLocation = locationManager.getLastKnownLocation(provider);

		if (lastKnownLocation != null) {
			// Zeroing speed and bearing makes the cached fix draw as stationary, because
			// updateNativeLocation forwards speed and course unchanged.
			lastKnownLocation.setSpeed(0);
			lastKnownLocation.setBearing(0);
			this.updateNativeLocation(lastKnownLocation);
			if (userLocationListener != null) {
				userLocationListener.onLocationChanged(lastKnownLocation);
			}
		}

		// A provider the device lacks is never subscribed, but its cached fix was already used
		// above.
		if (!locationManager.getAllProviders().contains(provider)) {
			return;
		}
		locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
	}

	/**
	 * Prefers the last accepted live fix over the cached one, and returns a copy so that callers
	 * cannot change the stored fix.
	 */
	public Location getLocation() {
		// Return current GEOLocation data.
		// Otherwise, it will try to return the last one.
		if (lastLocation != null)
			return new Location(lastLocation);
		else if (lastKnownLocation != null)
			return new Location(lastKnownLocation);
		else
			return null;
	}

	/**
	 * 
	 * @return point in map coordinate system
	 */
	public Point getPoint() {
		// Builds a point from longitude and latitude in WGS84 (4326) and returns it unchanged when
		// the map has no spatial reference or already uses 4326; otherwise Projection.project
		// converts it into the map's spatial reference. Returns null when no fix is known.
		Point mapPt;
		Location location = getLocation();
	
		if (location != null) {
			Point wgsPt = new Point(location.getLongitude(), location.getLatitude()); //srid = 4326
			mapPt = wgsPt;
			if (this.mapView.getSpatialReference() != null) {
				if (4326 != this.mapView.getSpatialReference().getID()) {
					mapPt = Projection.project(wgsPt.getX(), wgsPt.getY(), this.mapView.getSpatialReference());
				}
			} 
		} else {
			mapPt = null;
		}
		return mapPt;
	}
	
	/**
	 * Always false before native initialization.
	 */
	boolean isSymbolFound(float x, float y, int buffer) {
		return initialized ? manager.nativeIsSymbolFound(this.mapView.mapViewImpl.nativeHandle, x, y, buffer)
				: false;
	}

	/**
	 * Read only by initializeNative, so a symbol set after initialization is stored but not sent.
	 */
	public void setLocationAcquiringSymbol(MarkerSymbol markerSymbol) {
		if (markerSymbol != null) {
			locationAcquiringSymbol = markerSymbol;
		}
	}

	public MarkerSymbol getLocationAcquiringSymbol() {
		return locationAcquiringSymbol;
	}

	public void setDefaultSymbol(MarkerSymbol markerSymbol) {
		if (markerSymbol == null)
			return;
		
		// The symbol is stored, and the first fix pushes it to native code. After initialization,
		// it also goes straight to native code.
		defaultSymbol = markerSymbol;
		if (initialized) {
			manager.nativeSetDefaultSymbol(this.mapView.mapViewImpl.nativeHandle, markerSymbol.toJson());
		}
	}

	/**
	 * After initialization the symbol is parsed from native JSON, so the result reflects the
	 * native state rather than the field.
	 */
	public MarkerSymbol getDefaultSymbol() throws IOException {
		return initialized ? MarkerSymbol.fromJson(manager
				.nativeGetDefaultSymbol(this.mapView.mapViewImpl.nativeHandle)) : defaultSymbol;
	}

	public void setCourseSymbol(MarkerSymbol markerSymbol) {
		if (markerSymbol == null)
			return;
		
		courseSymbol = markerSymbol;
		if (initialized) {
			manager.nativeSetCourseSymbol(this.mapView.mapViewImpl.nativeHandle, markerSymbol.toJson());
		}
	}

	public MarkerSymbol getCourseSymbol() throws IOException {
		return initialized ? MarkerSymbol.fromJson(manager
				.nativeGetCourseSymbol(this.mapView.mapViewImpl.nativeHandle)) : courseSymbol;
	}

	public void setHeadingSymbol(MarkerSymbol markerSymbol) {
		if (markerSymbol == null)
			return;
		
		headingSymbol = markerSymbol;
		if (initialized) {
			manager.nativeSetHeadingSymbol(this.mapView.mapViewImpl.nativeHandle,
					markerSymbol.toJson());
		}
	}

	public MarkerSymbol getHeadingSymbol() throws IOException {
		return initialized ? MarkerSymbol.fromJson(manager
				.nativeGetHeadingSymbol(this.mapView.mapViewImpl.nativeHandle)) : headingSymbol;
	}

	/**
	 * Unlike the default, course and heading setters, this one updates the field only before
	 * initialization; afterwards the symbol goes only to native code and the getter reads it from
	 * there.
	 */
	public void setAccuracySymbol(FillSymbol fillSymbol) {
		if (fillSymbol == null) {
			return;
		}
		if (initialized) {
			manager.nativeSetAccuracySymbol(this.mapView.mapViewImpl.nativeHandle, fillSymbol.toJson());
		} else {
			accuracySymbol = fillSymbol;
		}
	}

	public FillSymbol getAccuracySymbol() throws IOException {
		return initialized ? FillSymbol.fromJson(manager
				.nativeGetAccuracySymbol(this.mapView.mapViewImpl.nativeHandle)) : accuracySymbol;
	}

	/**
	 * Same rule as setAccuracySymbol: the field holds the symbol only until initialization.
	 */
	public void setPingSymbol(MarkerSymbol markerSymbol) {
		if (markerSymbol == null)
			return;

		if (initialized) {
			manager.nativeSetPingSymbol(this.mapView.mapViewImpl.nativeHandle, markerSymbol.toJson());
		} else {
			pingSymbol = markerSymbol;
		}
	}

	public MarkerSymbol getPingSymbol() throws IOException {
		return initialized ? MarkerSymbol.fromJson(manager
				.nativeGetPingSymbol(this.mapView.mapViewImpl.nativeHandle)) : pingSymbol;
	}
	
	public boolean isStarted() {
		return started;
	}

	public AutoPanMode getAutoPanMode() {
		AutoPanMode mode;
		
		if (initialized) {
			int modeVal = manager.nativeGetAutoPanMode(this.mapView.mapViewImpl.nativeHandle);
			// Relies on each AutoPanMode's ordinal equalling its value, which holds for OFF=0
			// through COMPASS=3.
			mode = AutoPanMode.values()[modeVal];
		}
		else {
			mode = autoPanMode;
		}
		
		return mode;
	}
	
	public LocationListener getLocationListener() {
		return this.userLocationListener;
	}

	/**
	 * Takes effect on the next fix or provider event; null stops forwarding.
	 */
	public void setLocationListener(LocationListener locationListener) {
		this.userLocationListener = locationListener;
	}

	/**
	 * Before initialization the mode is only stored, and start registers the sensors if it is
	 * COMPASS.
	 */
	public void setAutoPanMode(AutoPanMode value) {
		autoPanMode = value;
		if (initialized) {
			manager.nativeSetAutoPanMode(this.mapView.mapViewImpl.nativeHandle, autoPanMode.getValue());
			if (value == AutoPanMode.COMPASS && !this.sensorsRegistered) {
				registerSensors();
			}
		}
	}
	
	/**
	 * Both sensors report to onSensorChanged at UI rate.
	 */
	private void registerSensors() {
		this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		this.sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		this.sensorsRegistered = true;
	}
	
	/**
	 * Removes this listener from all sensors at once.
	 */
	private void unregisterSensors() {
		this.sensorManager.unregisterListener(this);
		this.sensorsRegistered = false;
	}
	
	/**
	 * Gets a value specifying whether to use network location providers when GPS locations are unavailable.
	 */
	public boolean isAllowNetworkLocation() {
		return this.allowNetworkLocation;
	}
	
	/**
	 * Sets to use network location providers when GPS locations are unavailable.
	 * Use false if you don't want network location.
	 */
	public void setAllowNetworkLocation(boolean value) {
		// Read by start, resume and the provider callbacks; updates that were already requested
		// are left as they are.
		this.allowNetworkLocation = value;
	}
	
	/**
	 * The pattern used by these flag setters: always cache the value, and push it to native code
	 * once initialized.
	 */
	public void setShowPings(boolean value) {
		this.showsPing = value;
		if (initialized) {
			manager.nativeSetShowsPing(this.mapView.mapViewImpl.nativeHandle, showsPing);
		}
	}
	
	public boolean isShowPings() {
		return initialized ? manager.nativeGetShowsPing(this.mapView.mapViewImpl.nativeHandle ) : 
				showsPing;
	}
	
	public void setAccuracyCircleOn(boolean value) {
		this.showsAccuracy = value;
		if (initialized) {
			manager.nativeSetShowsAccuracy(this.mapView.mapViewImpl.nativeHandle, showsAccuracy);
		}
	}
	
	public boolean isAccuracyCircleOn() {
		return initialized ? manager.nativeGetShowsAccuracy(this.mapView.mapViewImpl.nativeHandle) :
				showsAccuracy;
	}
	
	public void setShowLocation(boolean value) {
		this.showsLocation = value;
		if (initialized) {
			manager.nativeSetShowsLocation(this.mapView.mapViewImpl.nativeHandle, showsLocation);
		}
	}
	
	public boolean isShowLocation() {
		return initialized ? manager.nativeGetShowsLocation(this.mapView.mapViewImpl.nativeHandle) : 
				showsLocation;
	}
	
	/**
	 * Read by updateNativeLocation on each fix, with no native call here.
	 */
	public void setUseCourseSymbolOnMovement(boolean value) {
		this.useCourseSymbolOnMovement = value;
	}
	
	public boolean isUseCourseSymbolOnMovement() {
		return this.useCourseSymbolOnMovement;
	}
	
	/**
	 * 
	 * @param opacity range from 0.0 to 1.0
	 */
	public void setOpacity (float opacity) {
		// Out-of-range input is clamped, not rejected: 1.5 is stored as 1.0 and -0.2 as 0.0.
		this.opacity = clamp(opacity, 0.0f, 1.0f);
		if (initialized) {
			manager.nativeSetAlpha(this.mapView.mapViewImpl.nativeHandle, this.toAlpha(this.opacity));
		}
	}
	
	/**
	 * 
	 * @return opacity - range from 0.0 to 1.0
	 */
	public float getOpacity () {
		// Goes through the 0..255 alpha, so after initialization 0.5 reads back as 127/255 ≈
		// 0.498.
		return  initialized ? this.alphaToOpacity(manager.nativeGetAlpha(this.mapView.mapViewImpl.nativeHandle)) : 
			opacity;
	}
	
	
	public void setWanderExtentFactor (float value) {
		this.wanderExtentFactor = clamp(value, 0.0f, 1.0f);
		if (initialized) {
			manager.nativeSetWanderExtentFactor(this.mapView.mapViewImpl.nativeHandle, this.wanderExtentFactor);
		}	
	}
	
	public float getWanderExtentFactor() {
		return initialized ? manager.nativeGetWanderExtentFactor(this.mapView.mapViewImpl.nativeHandle) :
			wanderExtentFactor;
	}
	
	public void setNavigationPointHeightFactor (float value) {
		this.navigationPointHeightFactor = clamp(value, 0.0f, 1.0f);
		if (initialized) {
			manager.nativeSetNavigationPointHeightFactor(this.mapView.mapViewImpl.nativeHandle, this.navigationPointHeightFactor);
		}	
	}
	
	public float getNavigationPointHeightFactor() {
		return initialized ? manager.nativeGetNavigationPointHeightFactor(this.mapView.mapViewImpl.nativeHandle) :
			navigationPointHeightFactor;
	}
	
	
	/**
	 * Handles the location change events from the provider.
	 * 
	 */
	class LocationListenerImpl implements LocationListener {
		
		/**
		 * A new fix is dropped when its accuracy radius is more than twice the last accepted one,
		 * unless that one is older than STALE_FIX_MILLIS. If the last was 10 m, a 25 m fix is
		 * ignored and a 20 m fix is accepted.
		 */
		private static final double ACCURACY_THRESHOLD_FACTOR = 2; 
		/**
		 * Location times are in milliseconds, so this is 120000 ms, or two minutes.
		 */
		private static final long STALE_FIX_MILLIS = 2 * 60 * 1000;
		
		final Controller owner;
		
		LocationListenerImpl(Controller owner) {
			this.owner = owner;
		}

		/**
		 * Filters the fix against lastLocation, stores it, sends it to native code, then forwards
		 * it to the user listener.
		 */
		@Override
		public void onLocationChanged(Location location) {
			
			try {
			    
				if (owner.lastLocation != null) {
					double currentLocationAccuracy = location.getAccuracy();
					// Ignore the new location if it is much less accurate than a recent last one.
					double lastLocationAccuracy = ACCURACY_THRESHOLD_FACTOR * owner.lastLocation.getAccuracy();
					// Both conditions must hold to drop the fix: it is worse than the threshold
					// and less than two minutes newer than the last accepted fix.
					if (currentLocationAccuracy > lastLocationAccuracy
							&& location.getTime() - owner.lastLocation.getTime() < STALE_FIX_MILLIS) {
						return; // not an improvement, keep old position
					}
				}
				else {
					try {
					
						// First location: hand the location symbols to the native display.
						manager.nativeSetDefaultSymbol(owner.mapView.mapViewImpl.nativeHandle, defaultSymbol.toJson());
						manager.nativeSetCourseSymbol(owner.mapView.mapViewImpl.nativeHandle, courseSymbol.toJson());
						manager.nativeSetHeadingSymbol(owner.mapView.mapViewImpl.nativeHandle, headingSymbol.toJson());
					} catch (Exception e) {
					
					}
				}

				// A fix is stored only after it passes the filter, so a rejected fix never becomes
				// the reference for later comparisons.
				owner.lastLocation = location;
				owner.updateNativeLocation(location);
				
				if (owner.userLocationListener != null) {
					owner.userLocationListener.onLocationChanged(location);
				}
				
			
			} catch (NullPointerException e) {
				// Same teardown rule as in start: a NullPointerException after the map is gone or
				// recycled is swallowed.
				if (mapView != null && !mapView.isRecycled())
					throw e;
			}


		}

		@Override
		public void onProviderDisabled(String provider) {
			if (owner.userLocationListener != null) {
				owner.userLocationListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Any provider name other than GPS is treated as network; network is requested again
			// only when allowed.
			int index = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)?GPS_PROVIDER_INDEX:NETWORK_PROVIDER_INDEX;
			if (index == GPS_PROVIDER_INDEX || owner.allowNetworkLocation) {
				owner.requestLocation(index);
			}
			if (owner.userLocationListener != null) {
				owner.userLocationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// restart listening when the provider becomes available
			if (status == LocationProvider.AVAILABLE) {
				// Only the AVAILABLE status triggers a new request; other statuses are just
				// forwarded.
				int index = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)?GPS_PROVIDER_INDEX:NETWORK_PROVIDER_INDEX;
				if (index == GPS_PROVIDER_INDEX || owner.allowNetworkLocation) {
					owner.requestLocation(index);
				}
			}

			if (owner.userLocationListener != null) {
				owner.userLocationListener.onStatusChanged(provider, status, extras);
			}

		}
		
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}
	
	@Override
	/**
	 * Handles sensor events.
	 */
    public void onSensorChanged(SensorEvent event) {

		// Keeps the latest reading of each sensor; events from other sensor types are ignored.
		float[] sensorOut;
		int sensorType = event.sensor.getType();
		
        switch (sensorType) {
        case Sensor.TYPE_ACCELEROMETER:
        	sensorOut = this.accelerometerValues;
        	break;
        case Sensor.TYPE_MAGNETIC_FIELD:
        	sensorOut = this.magnetometerValues;
        	break;
    	default:
    		return;
        }
        
        // Copies the reading because the event's value array is not kept after this call.
        for (int j =  0; j < 3; j++) {
        	sensorOut[j] = event.values[j];
        }
        
        // getRotationMatrix returns false when the readings give no usable matrix, so no heading
        // is sent for that event.
        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, this.accelerometerValues, this.magnetometerValues)) {
        	SensorManager.getOrientation(rotationMatrix, this.orientationValues);
        	// The azimuth lies in -π..π radians, which gives -180..180 degrees; adding 360 to
        	// negative values maps, for example, -90 to 270.
        	heading = this.degreesPerRadian * this.orientationValues[0];
        	
        	if (heading < 0) {
        		heading += 360;
        	}
        	
        	// Sends only changes larger than 7.5°. From 10° to 15° is skipped and 10° to 20° is
        	// sent; from 2° to 358° the difference is 356, which is not below 352.5, so that small
        	// turn across north is also skipped.
        	float diff = Math.abs(heading - lastHeading);
        	if (diff > 7.5 && diff < 352.5) {
        		lastHeading = heading;
        		manager.nativeUpdateHeading(this.mapView.mapViewImpl.nativeHandle, heading);   
        	}
        }
    }
	
	/**
	 * Returns the bound when the value falls outside [min, max].
	 */
	private float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		} else {
			return value;
		}
	}
	
	/**
	 * Truncates: 0.5 gives 127 and 1.0 gives 255.
	 */
	private int toAlpha(float opacity) {
		return (int) (255.0f * opacity);
	}

	private float alphaToOpacity(int alpha) {
		return (float) alpha / 255.0f;
	}
	
    /**
     * Sends longitude, latitude, accuracy radius, bearing and speed to native code for drawing.
     */
    private void updateNativeLocation(Location location) {
        double x = location.getLongitude();
        double y = location.getLatitude();
        double accuracy = location.getAccuracy();
        double course = location.getBearing();
        double speed = location.getSpeed();
        
        // With the course symbol disabled and the mode not NAVIGATION, the speed is reported as 0.
        if (!this.useCourseSymbolOnMovement && this.autoPanMode != AutoPanMode.NAVIGATION) {
        	speed = 0;
        }
        
        manager.nativeUpdateLocation(this.mapView.mapViewImpl.nativeHandle, x, y, accuracy, course, speed);
    }
    
    /**
     * Stops only when started, and swallows any exception from stop.
     */
    public void stopIfStarted() {
        if (isStarted()) {
            try {
                stop();
            }
            catch (Exception e) {
            	
            }
        }
    }

}
