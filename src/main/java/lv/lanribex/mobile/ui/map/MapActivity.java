/*
 * Shows a map screen with a drawer of cadastre services. On creation, or when a new intent
 * arrives, it reads an object, an address or a list of coordinates from the intent extras. If
 * points and graphics were passed too, it shows them at once; otherwise it runs an async query to
 * find them. The result reaches MapFragment through that class's static setters, and then a new
 * MapFragment replaces the map container. State is shared through those static MapFragment fields,
 * the static progress dialog and the AppSettings singleton. Broadcast receivers refresh the
 * drawer's services, handle an expired service, retry an address that was put aside, and dismiss
 * the progress dialog.
 */
package lv.lanribex.mobile.ui.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.UrlSettings;
import lv.lanribex.mobile.UrlSettings.Type;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterLayer;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.CadastralCoords;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.MyFilesDialog;
import lv.lanribex.mobile.ui.SettingsActivity;
import lv.lanribex.mobile.ui.adapters.CadasterServicesAdapter;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.map.query.AddressQuery;
import lv.lanribex.mobile.ui.map.query.AsyncQuery.PointQueryResultListener;
import lv.lanribex.mobile.ui.map.query.BuildingLayerQuery;
import lv.lanribex.mobile.ui.map.query.ObjectQuery;
import lv.lanribex.mobile.ui.market.MarketActivity;
import lv.lanribex.mobile.ui.market.PaymentStatusService;
import lv.lanribex.mobile.ui.orders.GetServiceGroups;

public class MapActivity extends BaseActivity {

	/**
	 * Extra key under which the usage time of the first service whose rights have a positive usage
	 * time is passed to MarketActivity.
	 */
	public static final String USAGE_TIME_KEY = "usageTime";
	/**
	 * Created in initializeSlidingMenu; mReceiver and setCurrentScale both use it, so they rely on
	 * onCreate having built the drawer.
	 */
	CadasterServicesAdapter layersAdapter;
	private ActionBarDrawerToggle slidingToggle;
	/**
	 * Address that handleAddress could not query yet because no matching service was loaded;
	 * mReceiver picks it up on the next broadcast.
	 */
	AddressObject mTmpAddressObject;
	/**
	 * Registered in onCreate for both NETWORK_CHANGE and UPDATE_SERVICES. It reloads the drawer
	 * items from the current service list, then either handles an expired service or broadcasts
	 * UPDATE_LAYERS.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			layersAdapter.setItems(getServices());
			layersAdapter.notifyDataSetChanged();

			// The flag is cleared before removeReservedServices runs. That method can broadcast
			// UPDATE_SERVICES, which comes back to this receiver; with the flag already false, the
			// second pass takes the UPDATE_LAYERS branch instead of showing the dialog again.
			if (AppSettings.getInstance().isServiceExpired()) {
				sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.CLEAR_MAPS"));
				AppSettings.getInstance().setServiceExpired(false);
				removeReservedServices();
				GISServiceExpiredDialog.show(MapActivity.this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(
											MapActivity.this,
											MarketActivity.class);
									intent.setAction(AuthorizeActivity.INTENT_TO_BUY);
									intent.putExtra("serviceCode", "NIVKIS");
									// Stays 0 when no service has rights with a positive usage
									// time. With services whose usage times are 0 and then 30, the
									// loop skips the first, takes 30 and stops.
									int usageTime = 0;

									for (CadasterService service : getServices()) {
										Right rights = service.getRights();
										if (rights != null
												&& rights.getUsageTime() > 0) {
											usageTime = rights.getUsageTime();
											break;
										}
									}
									intent.putExtra(USAGE_TIME_KEY, usageTime);
									startActivity(intent);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
			} else {
				sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.UPDATE_LAYERS"));
			}
			// An address that handleAddress put aside while services were missing is retried now
			// that they are updated. The field is cleared before the call, so handleAddress can
			// set it again if the service is still absent.
			if (mTmpAddressObject != null) {
				AddressObject address = mTmpAddressObject;
				mTmpAddressObject = null;
				handleAddress(address);
			}
		}
	};
	/**
	 * Registered in onCreate for CALL_GIS_SERVICES; it only restarts the MapService alarm.
	 */
	private final BroadcastReceiver mUpdateServicesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MapService.restartAlarm(MapActivity.this);
		}
	};

	public static final Handler mHandlerS = new Handler();

	public static Runnable sRunnable = new Runnable() {
		@Override
		public void run() {
			// nothing to do
		}
	};

	/**
	 * The static active flag is true only between onStart and onStop. Service groups are requested
	 * again on every start with the current session id.
	 */
	@Override
	public void onStart() {
		super.onStart();

		active = true;
		GetServiceGroups.getInstance().getServiceGroups(
				AppSettings.getInstance().getSessionId(), null);
	}

	@Override
	public void onStop() {
		super.onStop();

		active = false;
	}

	/**
	 * Reads the reserved service code and clears it in AppSettings before using it, so a second
	 * call does nothing. For an expandable service, each layer's entry key is layer id plus "id_"
	 * plus service key; layer 3 of service "K" gives "3id_K". The broadcast is sent whenever a
	 * code was reserved, even when MapService has no service for it.
	 */
	public void removeReservedServices() {
		String servicecode = AppSettings.getInstance().getReservedService();
		AppSettings.getInstance().setReservedService(null);
		if (servicecode != null) {

			CadasterService serv = MapService.getService(servicecode);

			if (serv != null) {
				if (serv.getCanExpand()) {
					for (CadasterLayer lay : serv.getLayers()) {
						StringBuilder sb = new StringBuilder();
						sb.append(lay.getId());
						sb.append("id_");
						sb.append(serv.getKey());

						String layerKey = sb.toString();
						ApplicationNavigation.getLayersItems().put(layerKey,
								"off");
					}
				}

				ApplicationNavigation.getDrawerItems().put(serv.getKey(), "off");
			}

			sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.UPDATE_SERVICES"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress feature has to be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");

		// mReceiver is registered twice with separate filters; the single unregisterReceiver call
		// in onDestroy removes both registrations.
		registerReceiver(mReceiver, new IntentFilter(
				"lv.lanribex.mobile.intent.action.NETWORK_CHANGE"));
		registerReceiver(mReceiver, new IntentFilter(
				"lv.lanribex.mobile.intent.action.UPDATE_SERVICES"));
		registerReceiver(mUpdateServicesReceiver, new IntentFilter(
				"lv.lanribex.mobile.intent.action.CALL_GIS_SERVICES"));

		setContentView(R.layout.map_activity);
		initializeSlidingMenu();

		// Static MapFragment fields outlive activity instances, so they are reset first to keep an
		// earlier search from showing.
		MapFragment.object = null;
		MapFragment.address = null;
		MapFragment.clearCoords();
		FeatureSet graphics = null;
		List<Point> points = null;
		AddressObject address = null;
		CadasterObject object = null;
		// In the else branch this is replaced by the intent extra, which may be null; the null
		// check further down covers that.
		ArrayList<CadastralCoords> tmpCoords = new ArrayList<CadastralCoords>();
		// onNewIntent sets this flag before restarting the activity from the splash path. The
		// restarted instance then ignores the old extras and opens a clean map, and the flag is
		// cleared so a later creation reads extras again.
		if (AppSettings.getInstance().isNewIntent()) {
			AppSettings.getInstance().setNewIntent(false);
			MapFragment.setAllPoints(null);
			MapFragment.setItemPoint(null);
			MapFragment.setGeometryGraphic(null);
			MapFragment.clearCoords();
		} else {
			object = MapFragment.object = (CadasterObject) getIntent()
					.getParcelableExtra("object");
			address = MapFragment.address = (AddressObject) getIntent()
					.getParcelableExtra("address");
			points = (List<Point>) getIntent().getSerializableExtra(
					"points");
			graphics = (FeatureSet) getIntent().getSerializableExtra("graphics");
			tmpCoords = getIntent().getParcelableArrayListExtra("coords");
			MapFragment.setCoords(tmpCoords);
		}

		// Order of precedence: object, then address, then coordinates, then an empty map. When
		// points and graphics are both present they are shown directly; otherwise a progress
		// dialog opens and the query callbacks dismiss it.
		if (object != null) {
			if (points == null || graphics == null) {
				mProgressDialog = ProgressDialog.show(this,
						getString(R.string.loading_msg),
						getString(R.string.searching_object));
				handleObject(object);
			} else {
				initMapFragment(points, graphics);
			}

		} else if (address != null) {
			if (points == null || graphics == null) {
				mProgressDialog = ProgressDialog.show(this,
						getString(R.string.loading_msg),
						getString(R.string.searching_address));
				handleAddress(address);
			} else {
				initMapFragment(points, graphics);
			}

		} else if (tmpCoords != null && tmpCoords.size() > 0) {
			handleCoords(tmpCoords);
		} else {
			// Empty map: the static map view is reset and the intent extras become the fragment's
			// arguments.
			MapFragment.mMapView = null;

			MapFragment.setItemPoint(null);
			MapFragment.setAllPoints(null);
			MapFragment.clearCoords();

			final MapFragment f = new MapFragment();
			f.setArguments(getIntent().getExtras());
			setContentView(f, R.id.map_container);

		}

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.sliding_menu_logo);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setHomeButtonEnabled(true);
		// The SHOW_MY_FILES action opens a file picker rooted at the download storage path;
		// picking a file opens it and closes the picker.
		final String action = getIntent().getAction();
		if (SHOW_MY_FILES.equals(action)) {
			String path = Downloader.STORAGE_PATH;
			final MyFilesDialog myFilesDialog = new MyFilesDialog(this, path, true);
			myFilesDialog
					.setOnFileSelectedListener(new MyFilesDialog.OnFileSelectedListener() {

						@Override
						public void onFileSelected(Dialog source, File file) {
							openFile(MapActivity.this, file);
							myFilesDialog.dismiss();
						}
					});
			myFilesDialog.show();
		}

		// reset loading progress icon in action bar menu
		setProgressBarIndeterminateVisibility(false);

	}

	/**
	 * A "parcel" object (case-insensitive) is found by cadastre number with ObjectQuery. Any other
	 * type goes through the building queries, starting at index 0. onPointResult relies on
	 * initMapFragment's own destroyed check.
	 */
	private void handleObject(CadasterObject object) {
		if (object.getObjectType().valueString().equalsIgnoreCase("parcel")) {
			ObjectQuery objQuery = new ObjectQuery(
					new PointQueryResultListener() {

						@Override
						public void onPointResult(Collection<Point> points,
								Set<String> layers, FeatureSet graphics) {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							initMapFragment(points, graphics);
						}

						@Override
						public void onFoundEmpty() {
							if (getSupportFragmentManager().isDestroyed()) return;
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							NothingFoundDialog.show(MapActivity.this);
							MapFragment f = new MapFragment();
							setContentView(f, R.id.map_container);
						}

					}, object.getCadasterNumber());
			// THREAD_POOL_EXECUTOR lets queries run in parallel; from Honeycomb on, plain execute
			// runs tasks one after another on a serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				objQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				objQuery.execute();
			}
		} else {
			doBuildingQuery(0, object);
		}
	}

	/**
	 * Queries the building layer at the given index and, on an empty result, calls itself with
	 * index + 1. The count is the length of BUILDING_AUTH when Utils.isServiceFree is true for
	 * "service_cadastre", and of BUILDING otherwise. With a count of 3, indexes 0, 1 and 2 are
	 * tried; at index 2, count equals index + 1, so the nothing-found dialog shows.
	 */
	final void doBuildingQuery(final int index, final CadasterObject object) {

		BuildingLayerQuery buildingQuery = new BuildingLayerQuery(
				new PointQueryResultListener() {

					@Override
					public void onPointResult(Collection<Point> points,
							Set<String> layers, FeatureSet graphics) {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();

						initMapFragment(points, graphics);
					}

					@Override
					public void onFoundEmpty() {
						// Returning here ends the retry chain once the activity is gone, so no
						// fragment is set on a destroyed activity.
						if (getSupportFragmentManager().isDestroyed()) return;
						int count = 0;

						if (Utils.isServiceFree(AppSettings.getInstance()
								.getRights(), "service_cadastre")) {
							count = UrlSettings.BUILDING_AUTH.length;
						} else {
							count = UrlSettings.BUILDING.length;
						}

						if (count == index + 1) {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							NothingFoundDialog.show(MapActivity.this);
							setContentView(new MapFragment(),
									R.id.map_container);
						} else {
							doBuildingQuery(index + 1, object);
						}
					}

				}, object.getCadasterNumber(), index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			buildingQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			buildingQuery.execute();
		}
	}

	/**
	 * Posted to the UI thread. Points and the geometry graphic are cleared before the coordinates
	 * are set, so the new fragment shows only the coordinates.
	 */
	private void handleCoords(final ArrayList<CadastralCoords> coords) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MapFragment f = new MapFragment();
				MapFragment.setItemPoint(null);
				MapFragment.setAllPoints(null);
				MapFragment.setGeometryGraphic(null);
				MapFragment.setCoords(coords);
				setContentView(f, R.id.map_container);

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// the instance state is deliberately not saved
	}

	/**
	 * Needs a non-empty service list and a service for the key of the address type. If either is
	 * missing, the address is stored in mTmpAddressObject and the alarm is restarted; mReceiver
	 * retries it after the next service update. A "flat" is searched by the building stored in
	 * AppSettings, not by the object's address code.
	 */
	final void handleAddress(AddressObject object) {
		Type type = UrlSettings.Type.fromString(object.getObjectType());
		int size = 0;
		if (MapService.getServices() != null) {
			size = MapService.getServices().size();
		}

		if (size > 0) {
			CadasterService service = MapService.getService(type.getKey());
			if (service != null) {
				if (object.getObjectType().equalsIgnoreCase("flat")) {
					doAddressBuildingQuery(0);
				} else {
					AddressQuery objQuery = new AddressQuery(
							new PointQueryResultListener() {

								@Override
								public void onPointResult(
										Collection<Point> points,
										Set<String> layers, FeatureSet graphics) {
									if (mProgressDialog != null)
										mProgressDialog.dismiss();

									initMapFragment(points, graphics);
								}

								@Override
								public void onFoundEmpty() {
									if (getSupportFragmentManager().isDestroyed()) return;
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									NothingFoundDialog.show(MapActivity.this);
									MapFragment f = new MapFragment();
									// Only the address path marks the new fragment as an empty
									// search.
									f.setEmptySearch(true);

									setContentView(f, R.id.map_container);
								}

							}, object.getAddressCode(), service, type);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						objQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						objQuery.execute();
					}
				}
			} else {
				// delay the query until the service availability check is done
				mTmpAddressObject = object;
				MapService.restartAlarm(this);
			}
		} else {
			mTmpAddressObject = object;
			MapService.restartAlarm(this);
		}

	}

	/**
	 * Works like doBuildingQuery, stepping through the same index range, but queries the address
	 * building kept in AppSettings.
	 */
	final void doAddressBuildingQuery(final int index) {
		BuildingLayerQuery buildingQuery = new BuildingLayerQuery(
				new PointQueryResultListener() {

					@Override
					public void onPointResult(Collection<Point> points,
							Set<String> layers, FeatureSet graphics) {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();

						initMapFragment(points, graphics);
					}

					@Override
					public void onFoundEmpty() {
						if (getSupportFragmentManager().isDestroyed()) return;
						int count = 0;

						if (Utils.isServiceFree(AppSettings.getInstance()
								.getRights(), "service_cadastre")) {
							count = UrlSettings.BUILDING_AUTH.length;
						} else {
							count = UrlSettings.BUILDING.length;
						}

						if (count == index + 1) {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							NothingFoundDialog.show(MapActivity.this);
							setContentView(new MapFragment(),
									R.id.map_container);
						} else {
							doAddressBuildingQuery(index + 1);
						}

					}

				}, AppSettings.getInstance().getAddressBuilding(), index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			buildingQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			buildingQuery.execute();
		}
	}

	/**
	 * Precondition: points is not empty, because the first element from the iterator becomes the
	 * item point and next() on an empty collection throws NoSuchElementException.
	 */
	final void initMapFragment(Collection<Point> points, FeatureSet graphics) {
		// A query can end after the activity is destroyed; nothing is shown then.
		if (getSupportFragmentManager().isDestroyed()) return;
		Iterator<Point> iterator = points.iterator();

		MapFragment f = new MapFragment();
		MapFragment.setItemPoint(iterator.next());
		MapFragment.setAllPoints(points);
		MapFragment.setGeometryGraphic(graphics);
		setContentView(f, R.id.map_container);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the home button opens or closes the sliding menu
		if (slidingToggle != null && slidingToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The progress dialog is static, so it is dismissed and nulled here to keep it from outliving
	 * this instance. MapService and PaymentStatusService are stopped with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		unregisterReceiver(mUpdateServicesReceiver);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		stopService(new Intent(this, MapService.class));
		stopService(new Intent(this, PaymentStatusService.class));
	}

	/**
	 * mReceiverUnfortunatly is registered only while the activity is resumed; this unregister
	 * pairs with the register in onResume.
	 */
	@Override
	protected void onPause() {

		killToast();
		unregisterReceiver(mReceiverUnfortunatly);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mReceiverUnfortunatly, new IntentFilter(
				"lv.lanribex.mobile.intent.action.UNFORTUNATLY"));
	}

	/**
	 * Static, so any code can read whether a MapActivity is between onStart and onStop.
	 */
	public static boolean active = false;
	/**
	 * True for the 2000 ms after a first back press when the back stack is full; a second press in
	 * that time leaves the screen.
	 */
	boolean mBackPressedToExitOnce = false;

	private Toast mToast = null;
	/**
	 * Static and shared by all instances. It is set before a query in onCreate and onNewIntent,
	 * and dismissed by the query callbacks, mReceiverUnfortunatly and onDestroy.
	 */
	public static ProgressDialog mProgressDialog;

	/**
	 * When AppSettings reports a full back stack, leaving takes two presses within 2000 ms. The
	 * first press sets the flag and shows the exit toast, and a delayed runnable clears the flag
	 * again.
	 */
	@Override
	public void onBackPressed() {
		if (AppSettings.getInstance().isBackstackFull()) {
			if (mBackPressedToExitOnce) {
				super.onBackPressed();
			} else {
				this.mBackPressedToExitOnce = true;
				showToast(getResources().getString(R.string.exit_message));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mBackPressedToExitOnce = false;
					}
				}, 2000);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reuses one toast so repeated presses update its text instead of stacking toasts; it is
	 * recreated when its view is null.
	 */
	private void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			if (mToast.getView() == null) {
				mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(message);
			}
		}
		mToast.show();
	}

	private void killToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	public static final String SHOW_MY_FILES = "show_my_files";

	/**
	 * Coming from the splash screen, the search extras and static fragment state are dropped, the
	 * new-intent flag is set, and the activity finishes and restarts with CLEAR_TOP and NEW_TASK;
	 * overridePendingTransition(0, 0) suppresses the transition animations. Otherwise the static
	 * MapFragment state is reset and the same precedence as in onCreate is applied, but with no
	 * empty-map fallback: when the intent has no object, address or coordinates, the current
	 * fragment stays.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		if (AppSettings.getInstance().isFromSplash()) {

			AppSettings.getInstance().setIsFromSplash(false);
			AppSettings.getInstance().setNewIntent(true);

			getIntent().removeExtra("object");
			getIntent().removeExtra("address");
			getIntent().removeExtra("coords");
			MapFragment.object = null;
			MapFragment.address = null;
			MapFragment.clearCoords();

			final Intent restartIntent = new Intent(this, MapActivity.class);
			overridePendingTransition(0, 0);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			overridePendingTransition(0, 0);
			startActivity(restartIntent);
			return;
		} else {

			MapFragment.debugRestart = true;
			MapFragment.object = null;
			MapFragment.address = null;
			MapFragment.clearCoords();
			MapFragment.setItemPoint(null);
			MapFragment.setAllPoints(null);
			MapFragment.setGeometryGraphic(null);

			MapFragment.object = intent
					.getParcelableExtra("object");

			MapFragment.address = intent
					.getParcelableExtra("address");
			List<Point> points = (List<Point>) intent
					.getSerializableExtra("points");

			FeatureSet geom = (FeatureSet) intent.getSerializableExtra("graphics");
			ArrayList<CadastralCoords> tmpCoords = intent
					.getParcelableArrayListExtra("coords");
			MapFragment.newIntent = true;
			if (MapFragment.object != null) {
				if (points == null || geom == null) {
					mProgressDialog = ProgressDialog.show(this,
							getString(R.string.loading_msg),
							getString(R.string.searching_object));
					handleObject(MapFragment.object);
				} else {
					initMapFragment(points, geom);
				}
			} else if (MapFragment.address != null) {
				if (points == null || geom == null) {
					mProgressDialog = ProgressDialog.show(this,
							getString(R.string.loading_msg),
							getString(R.string.searching_address));
					handleAddress(MapFragment.address);
				} else {
					initMapFragment(points, geom);
				}
			} else if (tmpCoords != null && tmpCoords.size() > 0) {
				handleCoords(tmpCoords);
			}
		}
	}

	/**
	 * Forwards the map's current scale to the drawer adapter; this requires initializeSlidingMenu
	 * to have run.
	 */
	public void setCurrentScale(double currentLevel) {
		layersAdapter.setCurrentScale(currentLevel);
	}

	public List<CadasterService> getServices() {
		return MapService.getServices();
	}

	/**
	 * Builds the drawer, its toggle and the services adapter. The drawer is locked closed, so a
	 * swipe can't open it; the home button reaches the toggle through onOptionsItemSelected. The
	 * settings icon opens SettingsActivity.
	 */
	private void initializeSlidingMenu() {
		DrawerLayout slidingMenu = (DrawerLayout) findViewById(R.id.map_main_drawer_layout);
		ExpandableListView expandable = (ExpandableListView) findViewById(R.id.map_expandable_list);
		slidingToggle = new ActionBarDrawerToggle(this, slidingMenu,
				R.drawable.sliding_hamburger_icon, R.string.custom_screen,
				R.string.map);
		// enable the drawer indicator
		slidingToggle.setDrawerIndicatorEnabled(true);

		slidingMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		layersAdapter = new CadasterServicesAdapter(this);
		expandable.setAdapter(layersAdapter);

		ImageView settingsButton = (ImageView) slidingMenu
				.findViewById(R.id.map_main_settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MapActivity.this, SettingsActivity.class));
			}
		});

		slidingMenu.setDrawerListener(slidingToggle);

		// sync the indicator with the drawer state
		slidingToggle.syncState();
	}

	/**
	 * Dismisses the shared progress dialog when an UNFORTUNATLY broadcast arrives; unlike
	 * onDestroy, it leaves the field set.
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
