/*
 * Shows a map of cadastral data, lets the user identify parcels by long press, and locates the
 * device to identify the parcel under it. What to show first is passed in through static fields:
 * an object or address with its item point and vertices, or a list of coordinates. The map status
 * listener reads those fields once the map initializes and chooses what to draw. If none is set,
 * it starts location setup instead. Identification chains two background queries. A geometric
 * lookup (IdentifyQuery or ParcelLayerQuery) is followed by a CalloutQuery that fetches the
 * summary shown in the callout. Location tracking feeds mLbs until a fix is accurate enough or a
 * 60-second timeout task fires. Lifecycle callbacks must run in order: onAttach registers
 * receivers, onViewCreated binds the map view, and onActivityCreated builds the marker, callout
 * and layers. The resume and pause callbacks start and stop tracking and the service-usage
 * countdown.
 */
package lv.lanribex.mobile.ui.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.Projection;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.CadasterObjectSummary;
import lv.lanribex.mobile.models.data.CadastralCoords;
import lv.lanribex.mobile.models.data.ObjectType;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.query.AsyncQuery.PointQueryResultListener;
import lv.lanribex.mobile.ui.map.query.CalloutQuery;
import lv.lanribex.mobile.ui.map.query.IdentifyQuery;
import lv.lanribex.mobile.ui.map.query.IdentifyQuery.OnIdentifyQueryResultListener;
import lv.lanribex.mobile.ui.map.query.ParcelLayerQuery;
import lv.lanribex.mobile.ui.map.query.TimeOut;
import lv.lanribex.mobile.widgets.CalloutView;

public class MapFragment extends BaseFragment {
	
	/**
	 * Tick interval in milliseconds for the service-usage countdown, so the label is refreshed
	 * once per second.
	 */
	private static final int TIME_INTERVAL = 1000;
	/**
	 * Accuracy limit in meters. A fix whose getAccuracy() is at most 50 and that isBetterLocation
	 * accepts ends tracking in mLbs and in the timeout task.
	 */
	private final float DISTANCE = 50.0F;
	static final String TAG = MapFragment.class.getSimpleName();
	/**
	 * Scale label bound in onViewCreated. changeLayersVsbByScale fills it after each zoom, and
	 * setupLbs clears it.
	 */
	public static TextView mMapScale;
	/**
	 * Set when the user is sent to the system location settings. onResume then reruns
	 * setupLbs(false) and clears it, so the provider checks repeat after the user returns.
	 */
	public static boolean mAfterSettings = false;
    /**
     * Read only by the status listener, which resets it to false. Location setup runs the same way
     * whether it is set or not.
     */
    public static boolean newIntent = false;
    /**
     * Becomes true in onStart. onResume restarts the alarm for an expired usage time only while
     * this is true, then clears it, so that restart happens at most once per start.
     */
    private boolean mapsLoading = false;


    /**
     * Static, so the listeners and static helpers share the view bound in onViewCreated.
     */
    public static MapView mMapView;
    /**
     * Last fix, projected into the map reference. setupLocationService resets it to null, so a
     * non-null value means a fix arrived during the current tracking session.
     */
    public static Point mLocation = null;
    /**
     * Accuracy in meters of the last fix. The reset value of 1,000,000 lies far above DISTANCE, so
     * a stale reading can never pass the accuracy check.
     */
    public static float mAccuracy = 1000000f;
	/**
	 * mItemPoint, mAllPoints and mGeometry are set through the static setters before the map
	 * initializes. identifyObject3 clears them so a later initialization does not redraw an old
	 * item.
	 */
	static Point mItemPoint;
	static Collection<Point> mAllPoints;
	static FeatureSet mGeometry;
    /**
     * True from setupLocationService until a good fix, the timeout or stopAllActions. While it is
     * true the GPS button does nothing beyond clearing layers, and onResume re-requests updates.
     */
    public static boolean isLbsRunning = false;
    /**
     * When this list is non-empty and no item point is set, the status listener places one marker
     * per entry.
     */
    public static List<CadastralCoords> mCoords = new ArrayList<CadastralCoords>();

    /**
     * Chooses the result of a good fix: true only recenters on the marker via centerAtPoint, false
     * identifies the parcel under the location. setupLbs and the retry buttons reset it to false.
     */
    public static boolean withoutCallout = false;

    public static boolean debugRestart = true;
	TextView mCountDownLabel;
	CountDownTimer mCountDownTimer;
	private LinearLayout mMessageContainer;
    /**
     * Arguments for animateButton. ANIMATE_Y_UP fades the message container in (alpha 0 to 1), and
     * any other value fades it out.
     */
    public final static int ANIMATE_Y_UP = +1;
    public final static int ANIMATE_Y_DOWN = -1;

    /**
     * Map-loading dialog created by updateLayers(true). It is dismissed on map initialization, by
     * the UNFORTUNATLY broadcast, in stopAllActions and in onDetach.
     */
    public ProgressDialog mProgressDialog;
    Callout mCallout;

    /**
     * Map spatial reference by WKID 3059. Device fixes arrive as longitude and latitude in wgs84
     * (WKID 4326) and are projected into it in mLbs.
     */
    final SpatialReference mapSpatialReference = SpatialReference.create(3059);
    final SpatialReference wgs84 = SpatialReference.create(4326);
    /**
     * Marker symbol created in onActivityCreated and used for every pin placed by this fragment.
     */
    Symbol mMark;

    /**
     * At map initialization, object takes precedence over address when mItemPoint is set.
     * Identification does not reset these two fields.
     */
    public static AddressObject address;
    public static CadasterObject object;
	
	/**
	 * mPolyGraphicsLayer holds parcel outlines and mGraphicsLayer holds pins. Both are created
	 * lazily by their getters, which also clear them.
	 */
	GraphicsLayer mPolyGraphicsLayer, mGraphicsLayer;
    /**
     * Before a zoom the current scale is reported to the activity. After it, the scale label and
     * the reported scale are refreshed.
     */
    private final OnZoomListener mOnZoomListener = new OnZoomListener() {

        @Override
        public void preAction(float pivotX, float pivotY, double factor) {
            updateScale();
        }

        @Override
        public void postAction(float pivotX, float pivotY, double factor) {
            changeLayersVsbByScale();
        }
    };
    /**
     * Runs mUpdateTimeTask, the 60-second location timeout. onPause and the stop paths remove it
     * from this handler.
     */
    public Handler mHandler = new Handler();
    
	/**
	 * Converts the screen position to a map point and stops the map view's own location service if
	 * it runs. It hides any open callout and identifies the point only if it lies inside Latvia.
	 * Returning true consumes the press even when the map is not loaded.
	 */
	private OnLongPressListener mOnLongTapListener = new OnLongPressListener() {
        @Override
        public boolean onLongPress(float x, float y) {
            if (mMapView.isLoaded()) {
                Point mapPoint = mMapView.toMapPoint(new Point(x, y));

                LocationService ls = mMapView.getLocationService();
                if (ls.isStarted()) {
                    ls.stop();
                }
                if (mCallout != null && mCallout.isShowing()) {
                    mCallout.hide();
                }

                if (mapPoint != null) {
                    try {
                        if (CalloutView.Marker.isPointInLatvia(mapPoint)) {
                            identifyObject(mapPoint);
                        } else {
                            NotInLatvia.show(getActivity());
                        }
                    } catch (Exception e) {
                        if (App.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return true;
        }
    };



    /**
     * A single tap only closes an open callout.
     */
    private final OnSingleTapListener mSingleTapListener = new OnSingleTapListener() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onSingleTap(float x, float y) {
            if (mMapView.isLoaded()) {
                if (mCallout != null && mCallout.isShowing()) {
                    mCallout.hide();
                    // The return value is ignored; the call matters only if this getter, like the
                    // ones in this class, clears the pin layer.
                    mPinDrawer.getGraphicLayer();
                }
            }
        }
    };
        
	
    public MapFragment() {
    }

    /**
     * Runs once the map reports INITIALIZED. It shows the map, allows zooming down to scale 1 and
     * frames Latvia's borders with 160 px padding, then clears both graphics layers and closes the
     * loading dialog. Then one path runs: an object with vertices gets a summary query and its
     * outline, an address gets a callout, coordinates get markers, and otherwise location setup
     * starts.
     */
    private OnStatusChangedListener mOnStatusChangedListener = new OnStatusChangedListener() {

        @Override
        public void onStatusChanged(Object source, STATUS status) {

            if (status == STATUS.INITIALIZED) {
            	mMapView.setVisibility(View.VISIBLE);
                //set max scale level
            	mMapView.setMaxScale(1);
            	
                mMapView.setExtent(App.getCurrent().returnLatviaBorders(), 160, false);
                // Calling the getters here creates both layers on first use and empties them
                // otherwise, so nothing from an earlier session remains.
                mPolyGraphicsLayer = getPolyGraphicLayer();
                mGraphicsLayer = getGraphicLayer();

                if (mProgressDialog != null) {
                	if (mProgressDialog.isShowing()) {
                		mProgressDialog.dismiss();
                	}
                }

                // Read from the hosting activity's intent. A missing extras bundle throws inside
                // the try and leaves the value false.
                boolean fromDetails = false;
                try {
                	fromDetails = getActivity().getIntent().getExtras().getBoolean("fromDetails");
                } catch (Exception e) {
                }

                if (mItemPoint != null) {
                	if (object != null) {
                		if (mAllPoints != null) {
                			// The points are copied into a local final collection so the
                			// background callback works on a fixed snapshot of the static field.
                			final Vector<Point> vertices = new Vector<Point>(mAllPoints);

                            // Stays up until the summary query returns and its onPostExecute
                            // dismisses it.
                            final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.dlg_loading), getString(R.string.q_status_0));
                            // Background summary lookup by session id and cadaster number.
                            // onPostExecute runs on the UI thread after the query finishes.
                            CalloutQuery cq = new CalloutQuery(AppSettings.getInstance().getSessionId(), object.getCadasterNumber()) {
                                @Override
                                protected void onPostExecute(CadasterObjectSummary result) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // The getActivity checks matter because the fragment may have
                                    // been detached while the query ran.
                                    if (result == null) {
                                        if (getActivity() != null) {
                                            NothingFoundDialog.show(getActivity());
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            CalloutView view = new CalloutView(getActivity());
                                            view.setSummary(result, object);

                                            // The outline starts at the first vertex and then
                                            // draws a line to every vertex, the first one
                                            // included. The map is framed on it with 160 px
                                            // padding and the pin goes at its center of mass.
                                            Polygon poly = new com.esri.core.geometry.Polygon();
                                            poly.startPath(vertices.iterator().next());
                                            for (Point p : vertices) {
                                                poly.lineTo(p);
                                            }
                                            mMapView.setExtent(poly, 160);
                                            Point position = CalloutView.polygonCenterOfMass(vertices, mMapView);
                                            CalloutView.Marker.show(getGraphicLayer(), position, mMark);
                                            
                                            view.show3(mCallout, mMapView, position, vertices, "object", getPolyGraphicLayer(), true, mGeometry);
                                        }
                                    }
                                }
                            };

                            // From API 11 the default AsyncTask executor is serial. The thread
                            // pool lets this query run without waiting behind other tasks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            	cq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								cq.execute();
							}
						}
                    } else if (address != null) {
                        if (getActivity() != null) {
                            CalloutView view = new CalloutView(getActivity());

                            view.setSummary(address);
                            // With vertices, the callout is anchored at their center of mass. A
                            // single vertex instead frames a 200 by 200 envelope centred on
                            // mItemPoint and pins that point. Only "flat" objects with several
                            // vertices get a pin, and the map is framed on their polyline.
                            if (mAllPoints != null) {
                                Vector<Point> vertices = new Vector<Point>(mAllPoints);
                                Polyline geometry = new Polyline();
                                geometry.startPath(vertices.iterator().next());
                                List<Point> points = new ArrayList<Point>();
                                for (Point p : vertices) {
                                    points.add(p);
                                    geometry.lineTo(p);
                                }
                                Point position = CalloutView.polygonCenterOfMass(vertices, mMapView);
                                if (vertices.size() == 1) {
                                    mMapView.setExtent(new Envelope(mItemPoint, 200, 200));
                                    CalloutView.Marker.show(getGraphicLayer(), mItemPoint, mMark);
                                    position = mItemPoint;
                                } else {
                                    if ("flat".equalsIgnoreCase(address.getObjectType())) {
                                        position = CalloutView.polygonCenterOfMass(vertices, mMapView);
                                        CalloutView.Marker.show(getGraphicLayer(), position, mMark);
                                    }
                                    mMapView.setExtent(geometry, 160);
                                }
                                view.show3(mCallout, mMapView, position, vertices, address.getObjectType(), getPolyGraphicLayer(), true, mGeometry);
                            } else {
                                // With no vertices the callout is anchored directly at mItemPoint,
                                // with no geometry.
                                view.show3(mCallout, mMapView, mItemPoint, null, address.getObjectType(), getPolyGraphicLayer(), true, mGeometry);
                            }
                        }
                    }
				} else if (mCoords != null && mCoords.size() > 0) {
                    int size = mCoords.size();
					GraphicsLayer geographicLayer = getGraphicLayer();
                	
                    MultiPoint mPointCollection = new MultiPoint();
					for (int i = 0; i < size; i++) {
						CadastralCoords point = mCoords.get(i);
						CalloutView.Marker.show(geographicLayer, new Point(Double.valueOf(point.getX()), Double.valueOf(point.getY())), mMark);
						
						mPointCollection.add(new Point(Double.valueOf(point.getX()), Double.valueOf(point.getY())));
					}

                    // With two or more points the map is framed on all of them with 180 px
                    // padding. A single point is shown at scale 200 around it.
                    if (size > 1) {
                        mMapView.setExtent(mPointCollection, 180);
                    } else if (size == 1) {
                        mMapView.zoomToScale(mPointCollection.getPoint(0), 200);
                    }
                } else {
                    // With nothing to show, location tracking is set up. Both branches call
                    // setupLbs with the same argument.
                    if (!newIntent) {
                    	setupLbs(fromDetails);
                    } else {
                        newIntent = false;
                    	setupLbs(fromDetails);
                    }
                }
            }

        }
    };
	
	/**
	 * Must be called before the map initializes to take effect, since the status listener reads
	 * the value only then.
	 */
	public static void setItemPoint(Point itemPoint) {
		mItemPoint = itemPoint;
	}

    public static void setAllPoints(Collection<Point> allPoints) {
        mAllPoints = allPoints;
    }

    public static void setCoords(List<CadastralCoords> coords) {
        mCoords = coords;
    }

    /**
     * Empties the list in place. Because setCoords keeps the caller's reference, the caller's list
     * is emptied too.
     */
    public static void clearCoords() {
        if (mCoords != null) {
            mCoords.clear();
        }
    }
    
    public static void setGeometryGraphic(FeatureSet geometryGraphic) {
    	mGeometry = geometryGraphic;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the countdown label is bound here. The map and buttons are bound in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_map, null);
        mCountDownLabel = (TextView) view.findViewById(R.id.countdown);
        return view;
    }
    
    /**
     * After a 2-second delay, runs on the UI thread: it cancels any running countdown and starts a
     * new one of timeInMillis that ticks every second. When it ends, it hides the label, resets
     * the stored usage time to 0 and restarts the map service alarm 2 seconds later. Exceptions,
     * such as a null activity after detach, are swallowed.
     */
    final void startTimer(final int timeInMillis) {
    	
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Cancelling first keeps a single countdown running when onResume and
							// the usage broadcast both start one.
							if (mCountDownTimer != null) {
								mCountDownTimer.cancel();
							}

							mCountDownTimer = new CountDownTimer(timeInMillis, TIME_INTERVAL) {

								@Override
								public void onTick(long millisUntilFinished) {

									mCountDownLabel.setVisibility(View.VISIBLE);
									
									long timer = millisUntilFinished;
									// Example: 3,725,000 ms left gives 3725 % 60 = 5 seconds, 62 %
									// 60 = 2 minutes and 1 hour, shown as "01:02:05". Hours are
									// not capped at 24.
									int seconds = (int) (timer / 1000) % 60;
									int minutes = (int) (timer / (1000*60) % 60);
									int hours = (int) (timer / (1000*60*60));

									String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
									mCountDownLabel.setText(time);
								}

								@Override
								public void onFinish() {
									// Zero in the usage time means no reservation is counting
									// down; both onResume and the usage receiver skip it.
									mCountDownLabel.setVisibility(View.GONE);
									//reset usage time
									AppSettings.getInstance().setUsageTime(0);


									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											MapService.restartAlarm(getActivity());
										}
									}, 2000);


								}
							};
							mCountDownTimer.start();
						}
					});
				} catch (Exception e) {
					if (App.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		}, 2000);
	}
    
    /**
     * The same receiver object is registered for three actions. The single unregister call in
     * onDetach removes all three registrations.
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

    	activity.registerReceiver(mReceiver, new IntentFilter("lv.lanribex.mobile.intent.action.UPDATE_LAYERS"));
    	activity.registerReceiver(mReceiver, new IntentFilter("lv.lanribex.mobile.intent.action.NETWORK_CHANGE"));
        activity.registerReceiver(mReceiver, new IntentFilter("lv.lanribex.mobile.intent.action.CLEAR_MAPS"));
        activity.registerReceiver(mServiceUsageReceiver, new IntentFilter("lv.lanribex.mobile.intent.action.SERVICE_USAGE"));


    }

    /**
     * Unregisters the receivers from onAttach and drops the loading dialog so it cannot outlive
     * the fragment.
     */
    @Override
    public void onDetach() {
    	super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(mServiceUsageReceiver);
        if (mProgressDialog != null) {
        	if (mProgressDialog.isShowing()) {
        		mProgressDialog.dismiss();
        	}
        	mProgressDialog=null;
        }
    }
    
    /**
     * Seeds mCurrentBestLocation with the last known GPS fix, falling back to the network fix.
     * This gives isBetterLocation a baseline before new fixes arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mCurrentBestLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (mCurrentBestLocation == null) {
            mCurrentBestLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

    	mAfterSettings = false;
    }
    
    public MapView getMap() {
    	return mMapView;
    }

    /**
     * Binds the map view with a white background and attaches the tap, long-press, zoom and status
     * listeners. It records the screen width, height and density later passed to the callout in
     * identifyObject.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    	
        mMapView = null;
        mMapView = (MapView) view.findViewById(R.id.map);
        mMapView.setMapBackground(Color.WHITE, Color.WHITE, 1, 1);

        mMapView.setOnSingleTapListener(mSingleTapListener);
        mMapView.setOnLongPressListener(mOnLongTapListener);
        mMapView.setOnZoomListener(mOnZoomListener);
        mMapView.setOnStatusChangedListener(mOnStatusChangedListener);
        
        mMapScale = (TextView) view.findViewById(R.id.map_scale);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mDeviceWidth = displaymetrics.widthPixels;
        mDeviceHeight = displaymetrics.heightPixels;
        mScreenDensity = displaymetrics.densityDpi;

        // button2 zooms in and button3 zooms out by one map step.
        view.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapView.zoomin();
            }
        });

        view.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapView.zoomout();
            }
        });

        // The message container starts hidden. animateButton makes it visible while tracking runs.
        ImageView gpsCenter = (ImageView) view.findViewById(android.R.id.button1);
        mMessageContainer = (LinearLayout) view.findViewById(R.id.info_message_container);

        if (mMessageContainer != null) {
            mMessageContainer.setVisibility(View.GONE);
        }


        // Without GPS according to the stored settings, the centre button is hidden and never
        // wired.
        if (AppSettings.getInstance().getHasGps(getActivity())) {
            gpsCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Layers are cleared on every tap. The rest runs only when no tracking session
                    // is active.
                    clearUserLayers();
                    if (!isLbsRunning) {
                        if (mCallout.isShowing()) {
                            mCallout.hide();
                        }

                        // If tracking is not yet allowed, the user is asked first. Accepting
                        // stores the permission and starts setup, and declining stores all the
                        // opt-out flags through disableLbs.
                        if (!AppSettings.getInstance().isTrackLocation()) {

                            AllowUserLocation2Dialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON1:
                                            AppSettings.getInstance().setIsTrackLocation(true);

                                            setupLbs(false);
                                            break;

                                        case DialogInterface.BUTTON2:
                                        	disableLbs();
                                            dialog.dismiss();
                                    }
                                }
                            });
                            // The dialog does not block, so this runs as soon as it is shown, not
                            // after the user answers.
                            AppSettings.getInstance().setFirstStart(false);
                        } else {
                            setupLbs(false);
                        }
                    }
                }
            });
		} else {
			gpsCenter.setVisibility(View.GONE);
		}
    }
    
    /**
     * Identifies the parcel under the last fix when it lies inside Latvia. A null fix shows a
     * no-coordinates dialog only while tracking is allowed. showMessage is passed on so
     * identifyObject3 also shows which location providers are off.
     */
    final void getCurrentLocation(boolean showMessage) {
		if (AppSettings.getInstance().getHasGps(getActivity())) {
			if (mLocation != null) {
				if (CalloutView.Marker.isPointInLatvia(mLocation)) {
					identifyObject3(mLocation, true, showMessage);
				} else {
					NotInLatviaCurrentLocation.show(getActivity());
				}
			} else {
				if (AppSettings.getInstance().isTrackLocation()) {
					NoCoordinates.show(getActivity());
				}
			}
		}
	}

    /**
     * Places the pin at the current location through Marker.trackLocation. A null result means no
     * usable coordinates.
     */
    final void centerAtPoint() {
    	GraphicsLayer centerAtLocationLayer = getGraphicLayer();

    	Point tryWGS = CalloutView.Marker.trackLocation(centerAtLocationLayer, mMapView, mMark, getActivity(), mLocation);
    	if (tryWGS == null) {
    		if (AppSettings.getInstance().isTrackLocation()) {
    			NoCoordinates.show(getActivity());
    		}
    	}
    }

    /**
     * Needs mMapView from onViewCreated, so it must run after it. It creates the marker symbol and
     * pin drawer, takes the callout (lifted 20 px) and location service from the map view, and
     * loads the layers with a progress dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMark = CalloutView.Marker.create(getActivity());
        mPinDrawer = new PinDrawer(getActivity(), mMapView);
        
        mCallout = mMapView.getCallout(); 
        mCallout.setOffset(0, -20);
        mLocationService = mMapView.getLocationService();
        //setup cadastr layers
        updateLayers(true);
    }

    /**
     * Decides how to start tracking. If tracking is allowed and the call did not come from
     * details, it checks providers in order: both off, GPS off and not ignored, network off and
     * not ignored. Each case shows a dialog; otherwise tracking starts unless the search was
     * empty. Example: GPS off, network on, nothing ignored, GPS sensor present gives the GPS
     * dialog. Declining stores ignoreGps and recurses, reaching the final branch and
     * setupLocationService.
     */
    public void setupLbs(boolean fromDetails) {
    	mMapScale.setText("");
        withoutCallout = false;
        if (AppSettings.getInstance().isTrackLocation()) {
        	if (!fromDetails) {
            	mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            	// getting GPS status
            	boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            	boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            	// The both-off dialog is shown only if the device has at least one location
            	// feature.
            	if (!isGPSEnabled && !isNetworkEnabled && (hasGpsSensor() || hasNetworkLocationFeature())) {
            		EnableGpsWifiDialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				switch (which){
            					case DialogInterface.BUTTON1:
            						AppSettings.getInstance().setIsTrackLocation(true);
            						mAfterSettings = true;
            						// mAfterSettings makes onResume rerun this method when the
            						// user comes back from settings.
            						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            					break;

            					case DialogInterface.BUTTON2:
            						disableLbs();
            						dialog.dismiss();
            				}
            			}
            		});
            	} else if (!isGPSEnabled && !AppSettings.getInstance().getIgnoreGpsSetting() && hasGpsSensor()) {
            		EnableGps2Dialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				switch (which){
            					case DialogInterface.BUTTON1:
            						AppSettings.getInstance().setIsTrackLocation(true);
            						mAfterSettings = true;
            						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            					break;

            					case DialogInterface.BUTTON2:
            						dialog.dismiss();
            						AppSettings.getInstance().setIgnoreGpsSetting(true);
            						// The recursive call runs after the ignore flag is stored, so
            						// the GPS branch is skipped and the checks move on.
            						setupLbs(fromDetails);
            				}
            			}
            		});
            	} else if (!isNetworkEnabled && !AppSettings.getInstance().getIgnoreNetworkSetting() && hasNetworkLocationFeature()) {
            		EnableWifi2Dialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				switch (which){
            					case DialogInterface.BUTTON1:
            						AppSettings.getInstance().setIsTrackLocation(true);
            						mAfterSettings = true;
            						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            					break;

            					case DialogInterface.BUTTON2:
            						dialog.dismiss();
            						AppSettings.getInstance().setIgnoreNetworkSetting(true);
            						setupLbs(fromDetails);
            				}
            			}
            		});
            	} else {

                    // A search that found nothing suppresses starting location updates here.
                    if (!mEmptySearch) {
                        if (hasGpsSensor() || hasNetworkLocationFeature()) {
                        	setupLocationService();
                        }
                    }
				}
        	}
        } else {
        	// When tracking is not allowed, the permission prompt appears only if there is nothing
        	// else to show and this is the first start.
        	if (object == null && address == null && (mCoords == null || mCoords.size() == 0)) {
        		if (AppSettings.getInstance().isFirstStart()) {
        			AllowUserLocation2Dialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					switch (which){
        					case DialogInterface.BUTTON1:
        						AppSettings.getInstance().setIsTrackLocation(true);
        						setupLbs(fromDetails);
        						break;

        					case DialogInterface.BUTTON2:
        						disableLbs();
        						dialog.dismiss();
        					}
        				}
        			});
        			AppSettings.getInstance().setFirstStart(false);
        		}
        	}
        }
	}

    /**
     * Stores every opt-out flag together, so later calls to setupLbs neither prompt about
     * providers nor start tracking.
     */
    public void disableLbs() {
		AppSettings.getInstance().setUseWithoutGps(true);
		AppSettings.getInstance().setIsTrackLocation(false);
		AppSettings.getInstance().setIgnoreGpsSetting(true);
		AppSettings.getInstance().setIgnoreNetworkSetting(true);
	}

    /**
     * Clears the pins, then runs an identify query for the pressed point with the map's width,
     * height and screen dpi. A found object chains a summary query by its cadaster number, whose
     * result opens a callout at the exact press point. TimeOut receives the query and dialog so
     * the wait can be cut off.
     */
    final void identifyObject(final Point p) {
		clearUserLayers();

		final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.dlg_loading), getString(R.string.q_status_0));

		IdentifyQuery query = new IdentifyQuery(new OnIdentifyQueryResultListener() {

			@Override
			public void onObjectResult(final CadasterObject object) {
				CalloutQuery query = new CalloutQuery(AppSettings.getInstance().getSessionId(), object.getCadasterNumber()) {
					@Override
					protected void onPostExecute(CadasterObjectSummary result) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						if (result == null) {
                            if (getActivity() != null) {
                                NothingFoundDialog.show(getActivity());
                            }
						} else {
							if (getActivity() != null) {
								CalloutView view = new CalloutView(getActivity());

								view.setSummary(result, object);

								// The pin goes at the press point itself, not at the parcel's
								// centre, and show2 places the callout using the screen metrics.
								CalloutView.Marker.show(getGraphicLayer(), p, mMark);
                                
								view.show2(mCallout, mMapView, p, mScreenDensity, mDeviceWidth, mDeviceHeight);
							}
						}
					}
				};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					query.execute();
				}
			}

			// Nothing under the point: the dialog closes and the nothing-found message appears if
			// the fragment is still attached.
			@Override
			public void onFoundEmpty() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (getActivity() != null) {
                    NothingFoundDialog.show(getActivity());
                }
			}
		}, p, new int[] { mMapView.getWidth(), mMapView.getHeight(), getDpi() });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			query.execute();
		}

        TimeOut.getInstance().checkWsTimeOut(query, dialog, getActivity());
    }
    
    /**
     * Empties both graphics layers. Calling the getters also creates and adds any layer that does
     * not exist yet.
     */
    final void clearUserLayers() {
    	if (getGraphicLayer() != null) {
    		getGraphicLayer().removeAll();
		}

    	if (getPolyGraphicLayer() != null) {
    		getPolyGraphicLayer().removeAll();
		}
    }

    /**
     * Resets all static display state first so a later map initialization does not redraw an old
     * item. It then runs a parcel layer query at the point and fetches the summary for the first
     * cadastre found. The dialog is created only while the fragment is added, so every later use
     * checks it for null.
     */
    private void identifyObject3(final Point p, final boolean isfromTimer, final boolean showMessage) {
        setAllPoints(null);
        setItemPoint(null);
        setGeometryGraphic(null);
        clearCoords();
        clearUserLayers();

		final ProgressDialog dialog;
		if (isAdded()) {
			dialog = ProgressDialog.show(getActivity(), getString(R.string.dlg_loading), getString(R.string.q_status_0));
		} else {
			dialog = null;
		}

		ParcelLayerQuery query = new ParcelLayerQuery(new PointQueryResultListener() {
			
			@Override
			public void onPointResult(final Collection<Point> vertices, Set<String> cadastres, final FeatureSet featureSet) {
				// A point can match several cadastres; only the first one the set's iterator
				// returns is used.
				if (!cadastres.isEmpty()) {
					final String cad = cadastres.iterator().next();
					
					CalloutQuery cq = new CalloutQuery(AppSettings.getInstance().getSessionId(), cad) {
						@Override
						protected void onPostExecute(CadasterObjectSummary result) {
							// If the activity is destroyed (API 17+) or finishing (older APIs),
							// the callback returns before dismissing or showing anything. The
							// dismiss itself is wrapped because a dismiss can throw once the
							// window is gone.
							if (dialog != null && dialog.isShowing()) {

								if (getActivity() != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (getActivity().isDestroyed()) {
                                            return;
                                        }
                                    } else {
                                        if (getActivity().isFinishing()) {
                                            return;
                                        }
                                    }
								}

                                try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}

							if (result == null) {
								if (getActivity() != null) {
									NothingFoundDialog.show(getActivity());
								}
							} else {
								// With showMessage, a dialog names the disabled providers.
								// Example: GPS off and network on gives GPS. With both on, the
								// value stays 0. The callout is shown afterwards either way.
								if (showMessage) {
			            			boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			            			boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                                    int whichDialog = 0;
			            			if (!isGPSEnabled && !isNetworkEnabled) {
                                        whichDialog = NoLocationFoundWithSettingsDialog.BOTH;
			            			} else if (!isGPSEnabled) {
                                        whichDialog = NoLocationFoundWithSettingsDialog.GPS;
			            			} else if (!isNetworkEnabled) {
                                        whichDialog = NoLocationFoundWithSettingsDialog.NETWORK;
			            			}

                                    // BUTTON1 retries tracking, BUTTON2 closes the dialog, and
                                    // BUTTON3 opens location settings with mAfterSettings set so
                                    // onResume reruns setupLbs.
                                    if (getContainedActivity() != null) {
                                        NoLocationFoundWithSettingsDialog.show(getContainedActivity(), whichDialog, new DialogInterface.OnClickListener() {
                							
                							@Override
                							public void onClick(DialogInterface dialog, int which) {
                								switch (which) {
                									case DialogInterface.BUTTON1:
                										withoutCallout = false;
                										setupLocationService();
                										break;
                
                									case DialogInterface.BUTTON2:
                										dialog.dismiss();
                										break;
                
                                                    case DialogInterface.BUTTON3:
                                                        mAfterSettings = true;
                                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                        break;
                								}
                							}
                						});
									}
           
								}
								

								// A parcel object is built from the cadastre string and the
								// summary's full address for the callout.
								CadasterObject object = CadasterObject.create(cad, ObjectType.PARCEL, result.getFullAddress());

								if (getActivity() != null) {
									CalloutView view = new CalloutView(getActivity());

									view.setSummary(result, object);

                                    com.esri.core.geometry.Polyline geometry = new Polyline();

                                    // For a located point, the map frames a 400 by 400 envelope (p
                                    // ± 200 map units) with the pin and callout at p. The parcel
                                    // vertices are passed only for drawing the outline. The other
                                    // branch instead frames the outline and pins its center of
                                    // mass.
                                    if (isfromTimer) {
                                        double pointDistance = 200.0;
                                        Envelope extent = new Envelope((p.getX() - pointDistance), (p.getY() - pointDistance), (p.getX() + pointDistance), (p.getY() + pointDistance));
                                        mMapView.setExtent(extent);
                                        CalloutView.Marker.show(getGraphicLayer(), p, mMark);
                                        view.show3(mCallout, mMapView, p, vertices, "object", getPolyGraphicLayer(), true, mGeometry);
                                    } else {
                                        if (vertices != null) {
                                            geometry.startPath(vertices.iterator().next());
                                            List<Point> points = new ArrayList<Point>();
                                            for (Point p : vertices) {
                                                points.add(p);
                                                geometry.lineTo(p);
                                            }

                                            Point position = CalloutView.polygonCenterOfMass(vertices, mMapView);
                                            mMapView.setExtent(geometry, 160);

                                            CalloutView.Marker.show(getGraphicLayer(), position, mMark);

                                            view.show3(mCallout, mMapView, position, vertices, "object", getPolyGraphicLayer(), true, mGeometry);
                                        }
                                    }
								}
							}
						}
					};

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						cq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						cq.execute();
					}
				} else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (getActivity() != null) {
                        NothingFoundDialog.show(getActivity());
                    }
				}
			}
			
			@Override
			public void onFoundEmpty() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (getActivity() != null) {
                    NothingFoundDialog.show(getActivity());
                }
			}
		}, p);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			query.execute();
		}

		TimeOut.getInstance().checkWsTimeOut(query, dialog, getActivity());
	}


    private int getDpi() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        return displaymetrics.densityDpi;
    }

    /**
     * Set through setEmptySearch. While true, setupLbs does not start location updates.
     */
    private boolean mEmptySearch = false;

    public void setEmptySearch(final boolean mark) {
        mEmptySearch = mark;
    }

	/**
	 * Optionally shows a cancellable loading dialog. It adds the base layers only when the map
	 * holds at most one layer, then refreshes them and reports the scale. onActivityCreated calls
	 * it with a dialog and mReceiver without.
	 */
	public void updateLayers(boolean showProgress) {
		if (showProgress) {
			mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.dlg_loading), getString(R.string.msg_loading_maps), false, true);
		}
		if (mMapView != null) {
			if (mMapView.getLayers().length <= 1) {
                MapService.toMapLayers(mMapView);
            }

            MapService.updateOnMap(mMapView);

            updateScale();
        }
    }

    /**
     * Casts the host to MapActivity, so this fragment must be hosted by that activity.
     */
    final void updateScale() {
        ((MapActivity) getActivity()).setCurrentScale(mMapView.getScale());
    }
    
    /**
     * Creates the pin layer and adds it to the map on the first call. Every later call removes all
     * its graphics, so a caller that adds several pins must fetch the layer once.
     */
    public GraphicsLayer getGraphicLayer() {

        if (mGraphicsLayer == null) {

            mGraphicsLayer = new GraphicsLayer();
            mMapView.addLayer(mGraphicsLayer);

        } else {

            mGraphicsLayer.removeAll();
        }

        return mGraphicsLayer;
    }
    
    /**
     * Same lazy create-or-clear rule as getGraphicLayer, for the parcel outline layer.
     */
    public GraphicsLayer getPolyGraphicLayer() {
        
        if (mPolyGraphicsLayer == null) {
            
            mPolyGraphicsLayer = new GraphicsLayer();
            mMapView.addLayer(mPolyGraphicsLayer);
            
        } else {
            
            mPolyGraphicsLayer.removeAll();
        }
        
        return mPolyGraphicsLayer;
    }
	
	/**
	 * Fades the message container over 600 ms. fillAfter keeps the final alpha, so after a
	 * fade-out the container stays VISIBLE but fully transparent.
	 */
	public void animateButton(int toggle) {
		float start = 0f;
		float stop = 1f;
		if (toggle != ANIMATE_Y_UP) {
			start = 1f;
			stop = 0f;
		}
    	Animation animation = new AlphaAnimation(start, stop);
    	mMessageContainer.setVisibility(View.VISIBLE);
    	animation.setRepeatMode(0);
    	animation.setDuration(600);
    	animation.setFillAfter(true);
    	mMessageContainer.startAnimation(animation);
    }
	
	/**
	 * Result of the last isBetterLocation check in mLbs. The timeout task reads it to decide
	 * whether the last fix was good.
	 */
	boolean isBetter = false;
	
	/**
	 * Registers the receiver that onPause unregisters and resumes the map. It reruns setup after a
	 * trip to settings and re-requests updates stopped by onPause. The stored usage time is an end
	 * time in epoch milliseconds. Example: an end 90,000 ms from now starts a 90-second countdown
	 * after a 2-second delay. An end already passed removes reserved services and resets the time
	 * to 0.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getActivity().registerReceiver(mReceiverUnfortunatly, new IntentFilter("lv.lanribex.mobile.intent.action.UNFORTUNATLY"));
		mMapView.unpause();

		if (mAfterSettings) {
			//returning from settings
			setupLbs(false);
			mAfterSettings = false;
			EnableInternetDialog.blockDialog = false;
		}

		//resume location updates if they were running
		if (isLbsRunning) {
			setupLocationService();
		}

		//count down service usage time
		long currentTime = AppSettings.getInstance().getUsageTime();
		if (currentTime != 0) {
			Calendar service = Calendar.getInstance();
			long nowTime = service.getTimeInMillis();
			// The difference is cast to int before the sign test.
			long diff = currentTime - nowTime;
			int msDiff = (int) diff;
			if (msDiff > 0) {
				startTimer(msDiff);
			} else {
				//remove reserved
				((MapActivity) getActivity()).removeReservedServices();
				//reset usage time
				AppSettings.getInstance().setUsageTime(0);

				//restart from 0
				if (mapsLoading) {
					// The alarm restarts only once per onStart, because mapsLoading is cleared
					// right after.
					MapService.restartAlarm(getActivity());
				}

				mapsLoading = false;
			}
		}

	}

	/**
	 * mapsLoading is set before super.onStart so it is already true when onResume checks it. The
	 * alarm runs between onStart and onStop.
	 */
	@Override
	public void onStart() {
		mapsLoading = true;
		super.onStart();
		MapService.startAlarm(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		MapService.cancelAlarm(getActivity());
	}

	/**
	 * Stops location updates but leaves isLbsRunning true, so onResume can request them again. The
	 * pending timeout is dropped too, so the session restarts with a fresh 60 seconds.
	 */
	@Override
	public void onPause() {

		getActivity().unregisterReceiver(mReceiverUnfortunatly);
		
		super.onPause();
		mMapView.pause();
		if (isLbsRunning) {
			animateButton(ANIMATE_Y_DOWN);
			mLocationManager.removeUpdates(mLbs);
		}
		getActivity().setProgressBarIndeterminateVisibility(false);
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/**
	 * Requests updates every 5000 ms or 5 m from each available provider into mLbs, marks tracking
	 * as running, shows the spinner and fades the message in. It schedules the 60-second timeout
	 * and, 5 ms later, the activity's static runnable. Resetting mLocation and mAccuracy makes
	 * only fixes from this session count. Failures such as a refused permission are swallowed.
	 */
	final void setupLocationService() {
		if (AppSettings.getInstance().getHasGps(getActivity())) {
			if (AppSettings.getInstance().isTrackLocation()) {
				try {
					mLocationService = mMapView.getLocationService();
                    if (hasGpsSensor()) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, mLbs);
                    }

                    if (hasNetworkLocationFeature()) {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, mLbs);
                    }
					isLbsRunning = true;
					getActivity().setProgressBarIndeterminateVisibility(true);
					animateButton(ANIMATE_Y_UP);
					// Removing before posting keeps at most one pending timeout when tracking is
					// restarted.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 60000L);
					MapActivity.mHandlerS.removeCallbacks(MapActivity.sRunnable);
					MapActivity.mHandlerS.postDelayed(MapActivity.sRunnable, 60005L);
					mLocation = null;
					mAccuracy = 1000000;
				} catch (Exception e) {
					if (App.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    private boolean hasGpsSensor() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    private boolean hasNetworkLocationFeature() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }
	
	/**
	 * Example: a scale of 2500.4 is rounded to 2500 and inserted into the message_map_scale text.
	 */
	final void changeLayersVsbByScale() {
		mMapScale.setText(getString(R.string.message_map_scale, String.valueOf(Math.round(mMapView.getScale()))));
        updateScale();
	}
	
	/**
	 * The map view's location service. The stop paths clear its listener and stop it alongside
	 * removing the mLbs updates.
	 */
	static LocationService mLocationService;

	/**
	 * Receives fixes from both providers. Each fix is stored, compared with the best so far, and
	 * projected from longitude/latitude into the map reference. Tracking ends on the first fix
	 * that is both better and at most 50 m accurate. Example: a newer fix at 30 m stops updates
	 * and identifies the parcel, while one at 80 m keeps tracking until the timeout.
	 */
	LocationListener mLbs = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mGpsLocation = location;
				// The best fix is replaced only when the new one wins, but mLocation and mAccuracy
				// always follow the latest fix.
				isBetter = isBetterLocation(location, mCurrentBestLocation);
				if (isBetter) {
					mCurrentBestLocation = location;
				}
				mAccuracy = location.getAccuracy();
				mLocation = (Point) Projection.project(new Point(location.getLongitude(), location.getLatitude()), wgs84, mapSpatialReference);

				if (isBetter && mAccuracy <= DISTANCE) {
					isLbsRunning = false;
					animateButton(ANIMATE_Y_DOWN);
					mLocationService.stop();
					if (getActivity() != null) {
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
					mLocationService.setLocationListener(null);
					mLocationService.stop();
					mHandler.removeCallbacks(mUpdateTimeTask);
					stopLbs();
					if (withoutCallout) {
						centerAtPoint();
					} else {
						getCurrentLocation(false);
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Fires 60 seconds after tracking starts and stops all updates. A good last fix is handled as
	 * in mLbs. Any other fix is identified with showMessage true. With no fix, a dialog offers a
	 * retry, plus a settings shortcut when a provider is off.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mLocationService.stop();
			isLbsRunning = false;
			mLocationManager.removeUpdates(mLbs);
			getActivity().setProgressBarIndeterminateVisibility(false);
			animateButton(ANIMATE_Y_DOWN);
			if (isBetter && mAccuracy <= DISTANCE) {
                if (withoutCallout) {
                	centerAtPoint();
                } else {
                	getCurrentLocation(false);
                }
			} else if (mLocation != null) {
				getCurrentLocation(true);
			} else {
				boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				//build the dialog
				if (isGPSEnabled && isNetworkEnabled) {
					// Both providers are on, so the dialog only offers a retry; any button
					// restarts tracking.
					NoLocationFoundDialog.show(getContainedActivity(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							withoutCallout = false;
							setupLocationService();
						}
					});
				} else {

					// Example: GPS on and network off gives NETWORK. Both off gives BOTH.
					int whichDialog = 0;

					if (!isGPSEnabled && !isNetworkEnabled) {
						//also both
						whichDialog = NoLocationFoundWithSettingsDialog.BOTH;
					} else if (!isGPSEnabled) {
						whichDialog = NoLocationFoundWithSettingsDialog.GPS;
					} else if (!isNetworkEnabled) {
						whichDialog = NoLocationFoundWithSettingsDialog.NETWORK;
					}

					if (getContainedActivity() != null) {
						NoLocationFoundWithSettingsDialog.show(getContainedActivity(), whichDialog, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON1:
										withoutCallout = false;
										setupLocationService();
										break;

									case DialogInterface.BUTTON2:
										dialog.dismiss();
										break;

                                    case DialogInterface.BUTTON3:
                                        mAfterSettings = true;
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        break;
								}
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Returns true with no previous fix. A fix over two minutes newer wins, and one over two
	 * minutes older loses. Otherwise it wins if more accurate, if newer and not less accurate, or
	 * if newer, at most 200 m worse and from the same provider. Example: 30 s newer at 150 m
	 * against 100 m gives a delta of 50, which wins only from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetter = true;
		if (currentBestLocation != null) {
			// Location times are in milliseconds, so TWO_MINUTES is 120,000 ms.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				isBetter = true;
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the new location fix is from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				} else {
					isBetter = false;
				}
			}
		}

		return isBetter;
	}

	/**
	 * Latest raw fix received by mLbs, before projection.
	 */
	Location mGpsLocation;

	/**
	 * Obtained in onCreate and again in setupLbs. mLbs is registered and removed through it.
	 */
	LocationManager mLocationManager;
	/**
	 * Best fix so far, seeded from the last known location and replaced only when isBetterLocation
	 * accepts a new one.
	 */
	Location mCurrentBestLocation;

	/** Determine whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	/**
	 * Screen size and density recorded in onViewCreated, passed to the callout when a long-pressed
	 * point is shown.
	 */
	int mDeviceWidth, mDeviceHeight, mScreenDensity;
	PinDrawer mPinDrawer;

    /**
     * NETWORK_CHANGE stops all tracking and shows the internet dialog. CLEAR_MAPS removes every
     * layer, rebuilds the base layers and adds the existing graphics layers back on top so pins
     * and outlines survive. Both CLEAR_MAPS and UPDATE_LAYERS then refresh the layers without a
     * dialog.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("lv.lanribex.mobile.intent.action.NETWORK_CHANGE")) {
				stopAllActions();
			} else {
				if (intent.getAction().equals("lv.lanribex.mobile.intent.action.CLEAR_MAPS")) {
					mMapView.removeAll();
					MapService.toMapLayers(mMapView);
					if (mPolyGraphicsLayer != null) {
						mMapView.addLayer(mPolyGraphicsLayer);
					}
					if (mGraphicsLayer != null) {
						mMapView.addLayer(mGraphicsLayer);
					}
				}
				updateLayers(false);
			}
		}
	};
    
    /**
     * Applies the same end-time check as onResume when the service usage broadcast arrives. A
     * reservation still running restarts the countdown, and an expired one is removed and its time
     * reset. Unlike onResume, it never restarts the alarm.
     */
    private BroadcastReceiver mServiceUsageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long currentTime = AppSettings.getInstance().getUsageTime();

			if (currentTime != 0) {
				Calendar service = Calendar.getInstance();
				long nowTime = service.getTimeInMillis();
				long diff = currentTime - nowTime;
				int msDiff = (int) diff;
				if (msDiff > 0) {
					startTimer(msDiff);
				} else {
					(((MapActivity) getActivity())).removeReservedServices();

					//reset usage time
					AppSettings.getInstance().setUsageTime(0);
				}
				
			}
		}
	};

    /**
     * Sets EnableInternetDialog.blockDialog, which onResume clears only after a return from
     * location settings. It stops tracking in every form, closes both loading dialogs and shows
     * the internet dialog unless one is already showing. BUTTON1 opens Wi-Fi settings and BUTTON2
     * sends the task to the back.
     */
    public void stopAllActions() {
		EnableInternetDialog.blockDialog = true;

		mLocationService.stop();
		animateButton(ANIMATE_Y_DOWN);
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		mLocationService.setLocationListener(null);
		mLocationService.stop();
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopLbs();
		isLbsRunning = false;

		if (MapActivity.mProgressDialog != null) {
			if (MapActivity.mProgressDialog.isShowing()) {
				MapActivity.mProgressDialog.dismiss();
			}
		}

		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (!EnableInternetDialog.isShowing) {
			EnableInternetDialog.show(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON1:
							dialog.dismiss();
							AppSettings.getInstance().setMessageShowing(false);

							// Records in the stored settings that the user went to settings from
							// this dialog.
							AppSettings.getInstance().setAfterSettings(true);
							//open settings
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							break;
						case DialogInterface.BUTTON2:
							AppSettings.getInstance().setMessageShowing(false);
							getActivity().moveTaskToBack(true);
							dialog.dismiss();
							break;
					}
				}
			});
		}
	}
    
    /**
     * Used by every stop path. It clears the map location service and removes mLbs from the
     * location manager when one exists.
     */
    final void stopLbs() {
    	mLocationService.setLocationListener(null);
    	mLocationService.stop();
    	if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLbs);
    	}
    }
    
    /**
     * Closes the map-loading dialog when the UNFORTUNATLY broadcast arrives. It is registered only
     * between onResume and onPause.
     */
    private final BroadcastReceiver mReceiverUnfortunatly = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mProgressDialog != null) {
            	mProgressDialog.dismiss();
            }
        }
    };
    
}
