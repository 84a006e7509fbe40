/*
 * Shows details for one cadaster object or one address object passed in the starting intent, and
 * builds the list of printouts the user may order for a cadaster object. onCreate reads the
 * address extra first and falls back to the cadaster extra only when it is absent. Only the
 * cadaster branch calls initPrintouts, which fills the shared static printouts map from the user's
 * rights in AppSettings. Both the mAddressObject flag and printouts are static, so whichever
 * detail screen last ran onCreate decides what other code reads from them.
 */
package lv.lanribex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.ObjectType;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.map.MapFragment;

public class ObjectDetailActivity extends BaseActivity
{
	/**
	 * Intent extra key holding the Parcelable CadasterObject; it is read only when
	 * EXTRA_ADR_OBJECT yields nothing.
	 */
	public static final String EXTRA_CAD_OBJECT = "cad_object";
	/**
	 * Controller name passed to every rights check in initPrintouts; a printout is offered only if
	 * the user's rights grant its action under this controller.
	 */
	private static final String REQUIRED_CONTROLLER = "services";
	public static final String EXTRA_ADR_OBJECT = "adr_object";
	/**
	 * Set on every onCreate: true when the screen shows an address object, false for a cadaster
	 * object, and it also picks the action bar title. Being static, it reflects the most recently
	 * created detail screen, not necessarily this instance.
	 */
	public static boolean mAddressObject = false;
	public static final String MORE_INFO_CODE = "TXT_DATA";

	/**
	 * Maps a localized printout title to the code for that printout. Because it is keyed by title,
	 * two printouts with equal titles would keep only the later one, and HashMap gives no fixed
	 * order for display.
	 */
	public static Map<String, String> printouts;

	/**
	 * Replaces printouts with a fresh map on each call, so entries from an earlier object never
	 * carry over. The object must be non-null because its type is read directly. The type picks
	 * the group of candidates: PROPERTY offers up to three, parcels (including parts and flat
	 * parcel ownership) up to six, buildings up to two, and premise groups one. Each enters only
	 * if Utils.checkRight passes for its key, so a parcel with only the topo and valuation rights
	 * ends with two entries.
	 */
	static void initPrintouts(Context context, CadasterObject object)
	{
		printouts = new HashMap<String, String>();

		List<Right> rights = AppSettings.getInstance().getRights();

		// An object type that matches none of the branches gets no type-specific printouts, only
		// the valuation one below.
		if(object.getObjectType().equals(ObjectType.PROPERTY))
		{
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_property_value", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_property_value_title), "TYPICAL_INFO_PROPERTY_VALUE");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_property_expropriation", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_property_expropriation_title), "TYPICAL_INFO_PROPERTY_EXPROPRIATION");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_property_rent", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_property_rent_title), "TYPICAL_INFO_PROPERTY_RENT");
			}
		}
		else if(object.getObjectType().equals(ObjectType.PARCEL)
			|| object.getObjectType().equals(ObjectType.PARCEL_PART)
			|| object.getObjectType().equals(ObjectType.FLAT_PARCEL_OWNERSHIP))
		{
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_value", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_value_title), "TYPICAL_INFO_PARCEL_VALUE");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_rent", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_rent_title), "TYPICAL_INFO_PARCEL_RENT");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_topo", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_topo_title), "TYPICAL_INFO_PARCEL_TOPO");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_orto", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_orto_title), "TYPICAL_INFO_PARCEL_ORTO");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_encumbrances", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_encumbrances_title), "TYPICAL_INFO_PARCEL_ENCUMBRANCES");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_parcel_part_info", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_parcel_parts_info_title), "TYPICAL_INFO_PARCEL_PART_INFO");
			}
		}
		else if(object.getObjectType().equals(ObjectType.BUILDING)
			|| object.getObjectType().equals(ObjectType.FLAT_BUILDING_OWNERSHIP))
		{
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_building_value", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_building_value_title), "TYPICAL_INFO_BUILDING_VALUE");
			}
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_building_info", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_building_info_title), "TYPICAL_INFO_BUILDING_INFO");
			}
		}
		else if(object.getObjectType().equals(ObjectType.PREMISE_GROUP))
		{
			if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_premisegroup_info", Right.RIGHT_IGNORE))
			{
				printouts.put(context.getString(R.string.typical_info_premisegroup_info_title), "TYPICAL_INFO_PREMISEGROUP_INFO");
			}
		}

		// Valuation is checked for every object type, outside the type branches.
		if(Utils.checkRight(rights, REQUIRED_CONTROLLER, "typical_info_valuation", Right.RIGHT_IGNORE))
		{
			printouts.put(context.getString(R.string.typical_info_valuation_title), "TYPICAL_INFO_VALUATION");
		}

	}

	/**
	 * Builds the detail fragment from the intent extras, then installs it and sets the title. The
	 * title depends on mAddressObject, so it can only be chosen after the branch below.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// turn off location based services
		MapFragment.isLbsRunning = false;

		if(App.DEBUG)
		{
		}

		// The extra is removed right after reading, so later reads of it from this intent return
		// null. The removal works on a copy, so a recreated activity (rotation) reads them again.
		setIntent(new Intent(getIntent()));
		AddressObject addressObject = getIntent().getParcelableExtra(EXTRA_ADR_OBJECT);
		getIntent().removeExtra(EXTRA_ADR_OBJECT);

		ObjectDetailFragment fragment = new ObjectDetailFragment();
		// A missing myCadaster extra counts as false.
		fragment.setMyCadaster(getIntent().getBooleanExtra("myCadaster", false));

		// The address object wins: when both extras are present, the cadaster extra is never read
		// and no printouts are built.
		if(addressObject != null)
		{
			if(App.DEBUG)
			{
				String otypple = String.valueOf(addressObject.getObjectType());
			}

			mAddressObject = true;
			fragment.setAddress(addressObject);
		}
		else
		{
			mAddressObject = false;
			// Callers must supply one of the two extras, because initPrintouts below reads this
			// object's type without a null check.
			CadasterObject object = getIntent().getParcelableExtra(EXTRA_CAD_OBJECT);
			getIntent().removeExtra(EXTRA_CAD_OBJECT);

			fragment.setObject(object);
			// Only this branch rebuilds printouts. For an address object the map keeps whatever an
			// earlier cadaster screen left, or null if none has run.
			initPrintouts(this, object);
		}

		setContentView(fragment);
		setupActionBar();
		getLanguage();
		String title = mAddressObject ? getString(R.string.address_object_info_title) : getString(
			R.string.cadaster_object_info_title);
		getSupportActionBar().setTitle(title);
	}

	/**
	 * The Up (home) button acts like Back and is reported as handled; every other item goes to
	 * BaseActivity.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}
}
