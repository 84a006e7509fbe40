/*
 * Builds the fragment that shows search results for each SearchType and defines those fragments.
 * Each fragment sets its list adapter and title, turns its arguments into command params, loads
 * the rows through BaseCommandListLoader, and opens a details or map screen when a row is tapped.
 * createFragment also writes the static SearchNoResultsFragment.mShowAdvancedButton flag, so that
 * flag always matches the most recently created fragment. ErrorDialog keeps its message in a
 * static field and can retry the loader that failed, while the address lists share the stored
 * building in AppSettings.
 */
package lv.lanribex.mobile.ui.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.search.AdvancedSearchAddressCommand;
import lv.lanribex.mobile.api.search.AdvancedSearchObjectsCommand;
import lv.lanribex.mobile.api.search.SearchAddressCommand;
import lv.lanribex.mobile.api.search.SearchObjectsCommand;
import lv.lanribex.mobile.api.search.SearchOrdersCommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.SearchAddressAdapter;
import lv.lanribex.mobile.ui.adapters.SearchCadasterObjectAdapter;
import lv.lanribex.mobile.ui.adapters.SearchOrdersAdapter;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;
import lv.lanribex.mobile.ui.map.EnableInternetDialog;

public final class SearchResultFactory {

	/**
	 * Writes "showAdvanced" into the caller's Bundle, so params must be non-null and is changed in
	 * place. Only ORDERS sets it to false; every other supported type sets it to true. The four
	 * advanced object types pass indexes 0 to 3, which must line up with the urls array in
	 * AdvancedObjectsListFragment.
	 */
	public static SearchResultActivity.SearchResultFragment createFragment(SearchType type, Bundle params) {
		SearchResultActivity.SearchResultFragment fragment;
		switch (type) {
			case OBJECTS:
				fragment = new ObjectsListFragment();
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ORDERS:
				fragment = new OrdersListFragment();
				params.putBoolean("showAdvanced", false);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = false;
				break;
			case ADDRESS:
				fragment = new AddressListFragment();
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ADVANCED_PROPERTIES:
				// Index 0 selects the "properties" endpoint; parcels, buildings and premise groups
				// follow as 1, 2 and 3.
				fragment = AdvancedObjectsListFragment.create(0);
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ADVANCED_PARCELS:
				fragment = AdvancedObjectsListFragment.create(1);
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ADVANCED_BUILDINGS:
				fragment = AdvancedObjectsListFragment.create(2);
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ADVANCED_PREMISE_GROUPS:
				fragment = AdvancedObjectsListFragment.create(3);
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			case ADVANCED_ADDRESS:
				fragment = new AdvancedAddressListFragment();
				params.putBoolean("showAdvanced", true);
				SearchResultActivity.SearchNoResultsFragment.mShowAdvancedButton = true;
				break;
			default:
				// Any SearchType without a case here fails at runtime, so a new type needs its own
				// branch.
				throw new RuntimeException("Not supported results type");
		}
		// Arguments are attached after the switch so that the "showAdvanced" value written above
		// is included in them.
		fragment.setArguments(params);
		return fragment;
	}

	public static class AddressListFragment extends SearchResultActivity.SearchResultFragment<AddressObject> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new SearchAddressAdapter(getActivity()));
			setTitle(getString(R.string.address));
		}

		@Override
		public Loader<List<AddressObject>> onCreateLoader(int id, Bundle params) {
			// The argument Bundle must carry "search_string"; the paging, session and language
			// settings come from the inherited onCreateParams.
			SearchAddressCommand.Params p = new SearchAddressCommand.Params(onCreateParams(), params.getString("search_string"));
			return new BaseCommandListLoader<AddressObject>(getActivity(), new SearchAddressCommand(), p);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			AddressObject obj = (AddressObject) l.getItemAtPosition(position);
			// The stored building is cleared first, so a row that is neither a flat nor a house
			// does not leave the previous building behind.
			AppSettings.getInstance().setAddressBuilding(null);
			if (App.DEBUG) {
				Log.e("", "onListItemClick " + obj.getBuilding());
			}
			// Flat and house rows both store the building and open address details; the flat
			// branch differs only by its debug log. All other object types open the map.
			if ("flat".equalsIgnoreCase(obj.getObjectType())) {
				if (App.DEBUG) {
					Log.e("", "setAddressBuilding " + obj.getBuilding());
				}
				AppSettings.getInstance().setAddressBuilding(obj.getBuilding());
				ApplicationNavigation.openCadasterAddressDetails(getActivity(), obj);
			} else if ("house".equalsIgnoreCase(obj.getObjectType())) {
				AppSettings.getInstance().setAddressBuilding(obj.getBuilding());
				ApplicationNavigation.openCadasterAddressDetails(getActivity(), obj);
			} else {
				ApplicationNavigation.openAddressOnMap(getActivity(), obj);
			}
		}

		@Override
		public void restarLoader() {

		}

		@Override
		public void onSearchStart(String query) {
			// Queries shorter than three characters are refused with a toast. For example, "ab"
			// shows wrong_quary_query, while "abc" starts the search. query must be non-null.
			if (query.length() > 2) {
				super.onSearchStart(query);
			} else {
				Toast.makeText(getActivity(), R.string.wrong_quary_query, Toast.LENGTH_LONG).show();
			}
		}
	}

	public static class AdvancedAddressListFragment extends SearchResultActivity.SearchResultFragment<AddressObject> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new SearchAddressAdapter(getActivity()));
			setTitle(getString(R.string.address));
		}

		@Override
		public Loader<List<AddressObject>> onCreateLoader(int id, Bundle params) {
			AdvancedSearchAddressCommand.Params p = new AdvancedSearchAddressCommand.Params(onCreateParams());
			// The whole argument Bundle goes to the command params, not only "search_string", so
			// every advanced form field reaches the request.
			p.setParams(params);
			return new BaseCommandListLoader<AddressObject>(
					getActivity(), new AdvancedSearchAddressCommand(), p);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			AddressObject obj = (AddressObject) l.getItemAtPosition(position);
			AppSettings.getInstance().setAddressBuilding(null);
			// Unlike the simple address list, a "region" row also opens address details, but it
			// stores no building, which was cleared just above.
			if ("flat".equalsIgnoreCase(obj.getObjectType())) {
				AppSettings.getInstance().setAddressBuilding(obj.getBuilding());
				ApplicationNavigation.openCadasterAddressDetails(getActivity(), obj);
			} else if ("house".equalsIgnoreCase(obj.getObjectType())) {
				AppSettings.getInstance().setAddressBuilding(obj.getBuilding());
				ApplicationNavigation.openCadasterAddressDetails(getActivity(), obj);
			} else if ("region".equalsIgnoreCase(obj.getObjectType())) {
				ApplicationNavigation.openCadasterAddressDetails(getActivity(), obj);
			} else {
				ApplicationNavigation.openAddressOnMap(getActivity(), obj);
			}
		}

		@Override
		public void restarLoader() {

		}

	}

	public static class AdvancedObjectsListFragment extends SearchResultActivity.SearchResultFragment<CadasterObject> {

		// Endpoint names indexed by query type
		private final String[] urls = {"properties", "parcels", "buildings", "premisegroups"};

		/**
		 * Index into urls, from 0 to 3. It is set only by create and read when the loader is
		 * built; a value outside that range would throw when the array is indexed.
		 */
		private int mQueryType = 0;

		public static AdvancedObjectsListFragment create(int queryType) {
			AdvancedObjectsListFragment fragment = new AdvancedObjectsListFragment();
			fragment.mQueryType = queryType;
			return fragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new SearchCadasterObjectAdapter(getActivity()));
			setTitle(getString(R.string.search_all_header));
		}

		@Override
		public Loader<List<CadasterObject>> onCreateLoader(int id, Bundle params) {
			AdvancedSearchObjectsCommand.Params p = new AdvancedSearchObjectsCommand.Params(onCreateParams());
			p.setParams(params);
			// The query type picks the endpoint. For example, ADVANCED_BUILDINGS calls create(2),
			// which gives "buildings".
			return new BaseCommandListLoader<CadasterObject>(
					getActivity(), new AdvancedSearchObjectsCommand(urls[mQueryType]), p);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			CadasterObject obj = (CadasterObject) l.getItemAtPosition(position);
			ApplicationNavigation.openCadasterObjectDetails(getActivity(), obj, false, false);
		}

		@Override
		public void restarLoader() {

		}

		@Override
		public void onLoadFinished(Loader<List<CadasterObject>> loader, List<CadasterObject> data) {
			super.onLoadFinished(loader, data);
		}

	}

	public static class ErrorDialog extends BaseDialogFragment {

		/**
		 * Static and shared by all instances: show writes it before the dialog is built and
		 * onCreateDialog reads it, so the message from the latest show call wins.
		 */
		private static String sMessage;

		AsyncTaskLoader mLoader;

		public ErrorDialog() {
			super();
		}

		public void setLoader(AsyncTaskLoader loader) {
			mLoader = loader;
		}

		public AsyncTaskLoader getLoader() {
			return mLoader;
		}

		public static void show(FragmentActivity act, String message, AsyncTaskLoader loader) {
			// Nothing is shown while the enable-internet dialog is up, or when
			// SessionDialog.checkSession returns true for this message.
			if (EnableInternetDialog.isShowing || SessionDialog.checkSession(act, message))
				return;
			sMessage = message;
			ErrorDialog dialog = new ErrorDialog();
			dialog.setLoader(loader);
			dialog.show(act.getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error);
			builder.setMessage(sMessage);
			// Retry is offered only with a loader and not for the network failure message
			boolean retry = mLoader != null;
			// A retry is dropped whenever the message equals the localized network-failure text,
			// even if a loader was given.
			if (getString(R.string.error_network_fail_msg).equals(sMessage))
				retry = false;
			if (retry) {
				builder.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed before the retry. Only the two known
								// loader types are retried; any other AsyncTaskLoader just closes
								// the dialog.
								dismiss();
								if (mLoader instanceof BaseCommandListLoader<?>) {
									((BaseCommandListLoader<?>) mLoader).retry();
								} else if (mLoader instanceof BaseCommandLoader<?>) {
									((BaseCommandLoader<?>) mLoader).retry();
								}
							}
						});
			}
			// The negative button reads Cancel when a retry button is present and OK when it is
			// the only button.
			int negativeText = retry ? R.string.cancel : R.string.ok;
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
			return builder.create();
		}

	}

	public static class ObjectsListFragment extends SearchResultActivity.SearchResultFragment<CadasterObject> {
		/**
		 * The page size requested from the server, also used as the result count that triggers the
		 * dialog.
		 */
		protected static int PER_PAGE = 150;
		String mMessage = "";
		private static final int MSG_SHOW_DIALOG = 123;

		/**
		 * Uses a Handler so that ErrorDialog.show runs as a separate message on this handler's
		 * Looper, after onLoadFinished has returned, rather than inside the loader callback.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_SHOW_DIALOG:
					// A null loader means the dialog offers no Retry button.
					ErrorDialog.show(getActivity(), mMessage, null);
					break;
				}
			}
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new SearchCadasterObjectAdapter(getActivity()));
			setTitle(getString(R.string.search_all_header));
		}

		@Override
		public CommandPagerParams onCreateParams() {
			// Every object search asks for page 1 with PER_PAGE rows, using the stored session id
			// and the activity's language.
			CommandPagerParams params = new CommandPagerParams(AppSettings.getInstance().getSessionId());
			params.setLanguage(getContainedActivity().getLanguage());
			params.setPage(1);
			params.setPerPage(PER_PAGE);
			return params;
		}

		@Override
		public int getTotalCount() {
			// Returns a fixed large count whatever the loaded data is.
			return 100000000;
		}

		@Override
		public Loader<List<CadasterObject>> onCreateLoader(int id, Bundle params) {
			SearchObjectsCommand.Params p = new SearchObjectsCommand.Params(onCreateParams(), params.getString("search_string"));
			return new BaseCommandListLoader<CadasterObject>(getActivity(), new SearchObjectsCommand(), p);
		}

		@Override
		public void onLoadFinished(Loader<List<CadasterObject>> loader, List<CadasterObject> data) {
			super.onLoadFinished(loader, data);
			// The cast assumes the loader came from onCreateLoader below; any other loader type
			// would throw here.
			BaseCommandListLoader<?> baseLoader = (BaseCommandListLoader<?>) loader;
			// A full page triggers the dialog with the loader's message. For example, 150 rows
			// show the dialog and 149 do not. data must be non-null.
			if (data.size() >= PER_PAGE) {

				mMessage = baseLoader.getMessage();

				handler.sendEmptyMessage(MSG_SHOW_DIALOG);
			}
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			CadasterObject obj = (CadasterObject) l.getItemAtPosition(position);
			ApplicationNavigation.openCadasterObjectDetails(getActivity(), obj, false, false);
		}

		@Override
		public void restarLoader() {

		}

		@Override
		public void onSearchStart(String query) {
			// A digits-only query is accepted only at 11, 14, 15 or 17 characters, and any other
			// query needs at least three characters. For example, "12345678901" (11 digits)
			// searches, "1234" is refused, and "ab" is refused.
			if (TextUtils.isDigitsOnly(query) && (query.length() == 11 || query.length() == 15 || query.length() == 14 || query.length() == 17) || (!TextUtils.isDigitsOnly(query) && query.length() > 2)) {
				super.onSearchStart(query);
			} else {
				// A refused text query shorter than three characters gets the general toast; every
				// refused query made only of digits gets the numbers toast.
				if (!TextUtils.isDigitsOnly(query) &&
						query.length() < 3) {
					Toast.makeText(getActivity(), R.string.wrong_quary_query, Toast.LENGTH_LONG).show();
				} else { Toast.makeText(getActivity(), R.string.wrong_quary_query_numbers,
						Toast.LENGTH_LONG).show();}
			}
		}
	}

	public static class OrdersListFragment extends SearchResultActivity.SearchResultFragment<Order> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new SearchOrdersAdapter(getActivity()));
			setTitle(getString(R.string.orders));
		}

		@Override
		public Loader<List<Order>> onCreateLoader(int id, Bundle params) {
			SearchOrdersCommand.Params p = new SearchOrdersCommand.Params(onCreateParams(),params.getString("search_string"));
			return new BaseCommandListLoader<Order>(getActivity(), new SearchOrdersCommand(), p);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Order obj = (Order) l.getItemAtPosition(position);
			// Opens order details for the tapped row with the flag set to false.
			ApplicationNavigation.openOrderDetails(getActivity(), obj, false);
		}

		@Override
		public void restarLoader() {

		}

		@Override
		public void onSearchStart(String query) {
			// Any character that is not a digit refuses the query. For example, "12a" shows a
			// toast and "123" starts the search.
			if(!TextUtils.isDigitsOnly(query)){
				Toast.makeText(getActivity(), R.string.wrong_quary_orders_digits, Toast.LENGTH_LONG).show();
			}else
			super.onSearchStart(query);
		}
	}

	public static class VillageNotAvailbaleDialog extends BaseDialogFragment {

		public VillageNotAvailbaleDialog() {
			super();
		}

		/**
		 * Builds a new dialog on each call and shows it through the activity's support fragment
		 * manager, using the class's simple name as the tag.
		 */
		public static void show(FragmentActivity activity) {
			VillageNotAvailbaleDialog dialog = new VillageNotAvailbaleDialog();
			dialog.show(activity.getSupportFragmentManager(), VillageNotAvailbaleDialog.class.getSimpleName());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error);
			// A fixed message with a single OK button that only dismisses the dialog.
			builder.setMessage(R.string.message_village_not_available);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
			return builder.create();
		}
	}
}
