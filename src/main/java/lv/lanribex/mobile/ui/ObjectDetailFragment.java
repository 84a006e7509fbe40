/*
 * Shows the details of one land-register object or one address. An info loader fetches the
 * object's data, and the reply is turned into key/value rows in a header view plus an expandable
 * list of related objects grouped by type. The caller hands the object or the address in through
 * the setters before the view is built. onViewCreated works out which buttons may show,
 * onActivityCreated starts the loader, and onLoadFinished fills the views and finishes the button
 * states. Price lookups run on their own loaders and share the mPriceHashList and mPrintoutPrices
 * maps. The map button runs background geometry queries, and building queries retry over
 * successive positions until one finds a match. Static state in ObjectDetailActivity (the
 * mAddressObject flag and the printouts map) is read and changed here.
 */
package lv.lanribex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.content.Loader.OnLoadCompleteListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.UrlSettings;
import lv.lanribex.mobile.api.GetObjectInfoCommand;
import lv.lanribex.mobile.api.GetServicePriceCommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.loaders.Audit;
import lv.lanribex.mobile.loaders.Audit.EVENT;
import lv.lanribex.mobile.models.CadasterObjectInfoResponse;
import lv.lanribex.mobile.models.InitializePaymentResponse;
import lv.lanribex.mobile.models.ServicePriceResponse;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterInfoObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.ObjectType;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.map.NothingFoundDialog;
import lv.lanribex.mobile.ui.map.query.AddressQuery;
import lv.lanribex.mobile.ui.map.query.AsyncQuery.PointQueryResultListener;
import lv.lanribex.mobile.ui.map.query.BuildingLayerQuery;
import lv.lanribex.mobile.ui.map.query.ObjectQuery;
import lv.lanribex.mobile.ui.market.MarketActivity;
import lv.lanribex.mobile.ui.market.PaymentInitializer;
import lv.lanribex.mobile.ui.market.PaymentStatusService.OrderType;

/**
 * Exactly one of mObject or mAddress is expected to be set before the view exists, and every
 * branch below picks its path by testing them in order. The loader callbacks deliver a
 * CadasterObjectInfoResponse for loader id 0.
 */
public class ObjectDetailFragment extends BaseFragment implements LoaderCallbacks<CadasterObjectInfoResponse> {
    /**
     * Holds price replies keyed by service code, which is TXT_DATA or a printout's service code,
     * never a display name. The price listeners fill it, and goToMoreData and
     * CustomPrintoutsArrayAdapter read it. onViewCreated builds it anew, so prices from an earlier
     * view are dropped.
     */
    Map<String, ServicePriceResponse> mPrintoutPrices;

    private LinearLayout mInfoView;
    ExpandableListView mInfoExpandView;
    private Button mShowOnMapButton;
    Button mMoreInfoButton;
    private Button mCustomPrintoutsButton;
    /**
     * These three fields hold the wanted visibility of each button. Several steps in onViewCreated
     * and onLoadFinished narrow them, and they reach the buttons only at the end of those methods:
     * the map button in onViewCreated, the other two in onLoadFinished.
     */
    private int mShowOnMapButtonVisibility = View.GONE;
    private int mMoreInfoButtonVisibility = View.GONE;
    private int mCustomPrintoutsButtonVisibility = View.GONE;
    /**
     * Filled from the loaded data by checkForCadasterNumber. It is the number used for printout
     * prices and printout orders, and when it stays null the custom printouts button is hidden.
     */
    String mCadasterId;
    /*
    Id of real estate, can differ from cadaster id for flat case
    Used for price calls and more data requests
     */
    String mRealEstateId;

    /**
     * Shown while a map query runs and dismissed by whichever query callback ends the search, so
     * one dialog spans every retry of a building query chain.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Shown while a payment is being set up from the more-info button and dismissed in that
     * Handler's handleMessage.
     */
    ProgressDialog progressDialog;
    /**
     * Becomes true in onLoadFinished; after that, onResume destroys loader 0 so that the finished
     * info request is not kept on return to the fragment.
     */
    private boolean infoLoaded = false;

    CadasterObject mObject;
    AddressObject mAddress;
    private TextView mTextType;
    TextView mInfoText;

    ArrayAdapter<String> mArrayAdapter;
    /**
     * The loaded data, kept so the printouts dialog can later read its parcel_parts entries.
     */
    CadasterInfoObject object;
    /**
     * Maps a price loader's id, which is the hashCode of the request key, back to that key. An
     * entry means a request is still pending, and the price listeners remove it when the reply
     * comes. The more-info click checks it so it does not start a second TXT_DATA request.
     */
    Map<Integer, String> mPriceHashList;
    /**
     * When true, the more-info button goes straight to payment setup with no price check, and the
     * button's compound drawables are cleared in onViewCreated.
     */
    private boolean mMyCadaster = false;

    public boolean isMyCadaster() {
        return mMyCadaster;
    }

    public void setMyCadaster(boolean mMyCadaster) {
        this.mMyCadaster = mMyCadaster;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent; the fragment machinery attaches the returned
        // view.
        return inflater.inflate(R.layout.object_detail, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both price maps are rebuilt here, so any price request still in flight from an earlier
        // view will find no entry and be ignored by its listener.
        mPrintoutPrices = new HashMap<>();
        mPriceHashList = new HashMap<>();
        // The screen width in pixels is needed to put the group expand indicator near the right
        // edge.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // This vertical container collects the key/value rows. It is added as the list header, so
        // it scrolls together with the groups.
        mInfoView = new LinearLayout(getActivity());
        mInfoView.setOrientation(LinearLayout.VERTICAL);

        mInfoExpandView = (ExpandableListView) view.findViewById(R.id.object_detail_infoq);
        mInfoText = (TextView) view.findViewById(R.id.objectDetailInfoTextView);
        mShowOnMapButton = (Button) view.findViewById(android.R.id.button1);
        mMoreInfoButton = (Button) view.findViewById(android.R.id.button2);
        mCustomPrintoutsButton = (Button) view.findViewById(android.R.id.button3);
        // The buttons start hidden while their wanted states start as visible. Later checks only
        // narrow the wanted states, and the final values are applied once the data is known.
        mShowOnMapButton.setVisibility(View.GONE);
        mMoreInfoButton.setVisibility(View.GONE);
        mCustomPrintoutsButton.setVisibility(View.GONE);
        mShowOnMapButtonVisibility = View.VISIBLE;
        mMoreInfoButtonVisibility = View.VISIBLE;
        mCustomPrintoutsButtonVisibility = View.VISIBLE;
        // setIndicatorBoundsRelative exists from API 18 on, so older devices use the absolute
        // form. The indicator sits between 50dp and 10dp from the right edge; for example, a
        // 1080px width at density 3 gives bounds 930 to 1050.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            mInfoExpandView.setIndicatorBounds(width - getPixelFromDips(50), width - getPixelFromDips(10));
        else
            mInfoExpandView.setIndicatorBoundsRelative(width - getPixelFromDips(50), width - getPixelFromDips(10));

        // The header goes in before any adapter is set, because list views on older platforms
        // refuse addHeaderView after setAdapter.
        mInfoExpandView.addHeaderView(mInfoView);

        // An address never offers more info or printouts. Only house and flat addresses get the
        // map button, and the click handler is bound here.
        if (mAddress != null) {
            mMoreInfoButtonVisibility = View.GONE;
            mCustomPrintoutsButtonVisibility = View.GONE;
            String addressType = mAddress.getObjectType();
            if (addressType.equalsIgnoreCase("house") ||
                    addressType.equalsIgnoreCase("flat")) {

                mShowOnMapButtonVisibility = View.VISIBLE;
                mShowOnMapButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The audit value is the address code and the full address joined by ';'
                        // when the code has at least two characters. For example, code 123 with
                        // full address X gives "123;X". A null or one-character code gives just
                        // the full address, and an empty full address leaves the code unchanged.
                        String audit_address = mAddress.getAddressCode();
                        if (mAddress.getFullAddress() != null && mAddress.getFullAddress().length() > 0)
                            if (audit_address != null && audit_address.length() > 1)
                                audit_address += ";" + mAddress.getFullAddress();
                            else
                                audit_address = mAddress.getFullAddress();
                        Audit.send(EVENT.GRAPH_OPEN, audit_address);
                        handleAddress(mAddress);
                    }
                });
            } else {
                addressType.equalsIgnoreCase("region");
                mShowOnMapButtonVisibility = View.GONE;
            }
        } else if (mObject != null) {
            // A cadastre object keeps the map button only for parcels and buildings. The click
            // sends an audit event with mCadasterId, which holds a value only after the data has
            // loaded.
            String objectType = mObject.getObjectType().valueString();
            if (objectType.equalsIgnoreCase("parcel") ||
                    objectType.equalsIgnoreCase("building")) {
                mShowOnMapButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Audit.send(EVENT.GRAPH_CADASTRE_OBJECT_SEARCH, mCadasterId);
                        handleObject(mObject);
                    }
                });
            } else {
                mShowOnMapButtonVisibility = View.GONE;
            }
        } else
            mShowOnMapButtonVisibility = View.GONE;

        mTextType = (TextView) view.findViewById(R.id.objectDetailTextType);

        // The printouts button always opens the printouts dialog, even though its visibility is
        // decided later.
        mCustomPrintoutsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrintoutsDialog();
            }
        });
        // For the user's own property the more-info icon is cleared here; checkPriceLoaderListener
        // clears it the same way when the price turns out to be zero.
        if (isMyCadaster())
            mMoreInfoButton.setCompoundDrawables(null, null, null, null);

        // Only the map button's visibility is final at this point; the other two buttons wait for
        // onLoadFinished.
        mShowOnMapButton.setVisibility(mShowOnMapButtonVisibility);
    }


    /**
     * Turns dp into pixels, rounding to nearest by adding 0.5 before the int cast; for example,
     * 50dp at density 1.5 gives 75.5, which becomes 75.
     */
    private int getPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the data has been shown, the loader is dropped so the info request is not kept or
        // repeated on resume.
        if (infoLoaded) getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping a related object opens a new detail screen for it. The target is built from the
        // tapped group's type and the row's id.
        mInfoExpandView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // The static flag is cleared so the next fragment's onCreateLoader takes the
                // cadastre-object branch, because the tapped child is never an address.
                ObjectDetailActivity.mAddressObject = false;
                ExpandInfoAdapter adapter = (ExpandInfoAdapter) parent.getExpandableListAdapter();
                if (adapter == null) {
                    return false;
                }

                getActivity().getSupportFragmentManager().beginTransaction();
                new ObjectDetailFragment();

                // build cadaster object to load details
                ObjectType type = (ObjectType) adapter.getGroup(groupPosition);
                // Parcel-part rows have no detail screen of their own, so the tap is consumed and
                // nothing opens.
                if (type.name().equalsIgnoreCase("PARCEL_PART")) {
                    return true;
                }
                // A child string is either a bare id or an id and extra JSON joined by "|||".
                String cadasterId = adapter.getChild(groupPosition, childPosition);

                // StringTokenizer treats each '|' as a delimiter, so "id|||json" splits into two
                // tokens and only the first, the id, is kept. A bare id gives one token and stays
                // as it is.
                StringTokenizer tokenizer = new StringTokenizer(cadasterId, "|||");
                int tokensCount = tokenizer.countTokens();
                if (tokensCount == 2)
                    cadasterId = tokenizer.nextToken();

                // Flat-ownership groups hold buildings or parcels, so the target gets the plain
                // building or parcel type that the detail screen can load.
                if (type.name().equalsIgnoreCase("FLAT_BUILDING_OWNERSHIP")) {
                    type = ObjectType.fromString("building");
                } else if (type.name().equalsIgnoreCase("FLAT_PARCEL_OWNERSHIP")) {
                    type = ObjectType.fromString("parcel");
                }

                // The territory passed on depends on the source: the address code for an address,
                // the administrative territory for the user's own property, and otherwise the
                // current object's full address.
                String cadasterAdminTerritory;
                if (mAddress != null) {
                    cadasterAdminTerritory = mAddress.getAddressCode();
                } else if(isMyCadaster()){
                    cadasterAdminTerritory = mObject.getAdministrativeTerritory();
                } else {
                    cadasterAdminTerritory = mObject.getFullAddress();
                }

                CadasterObject object = CadasterObject.create(cadasterId,
                        type, cadasterAdminTerritory);

                // show details now
                ApplicationNavigation.openCadasterObjectDetails(getActivity(), object, false, isMyCadaster(), false);
                return true;
            }
        });

        // This makes the list an accordion: expanding one group collapses every other group.
        mInfoExpandView.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                ExpandInfoAdapter adapter =
                        (ExpandInfoAdapter) mInfoExpandView.getExpandableListAdapter();

                if (adapter == null) {
                    return;
                }
                int groupCount = adapter.getGroupCount();

                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        mInfoExpandView.collapseGroup(i);
                    }
                }

            }
        });

        // The type label is set from the object or the address right away; onCreateLoader may
        // overwrite it for addresses.
        if (mObject != null) {
            mTextType.setText(mObject.getObjectType().singleString());
        } else if (mAddress != null) {
            mTextType.setText(mAddress.getObjectType());
        }

        // A region has no info request. Three fixed rows are shown, and an adapter built with null
        // info reports zero groups, so only the header shows.
        if (mAddress != null) {
            if (mAddress.getObjectType() != null
                    && mAddress.getObjectType().equalsIgnoreCase("region")) {
                mTextType.setText(getString(R.string.default_region));
                addInfo(getString(R.string.administrative_castla), mAddress.getAddressCode());
                addInfo(getString(R.string.full_address), mAddress.getFullAddress());
                addInfo(getString(R.string.kadastra_informacija), "");

                mInfoExpandView.setAdapter(new ExpandInfoAdapter(getActivity(), null, mInfoView));
            } else {
                // Loader 0 gets the fragment arguments, and onCreateLoader decides what to request
                // from the static mAddressObject flag.
                getLoaderManager().initLoader(0, getArguments(), this);
            }
        } else {
            getLoaderManager().initLoader(0, getArguments(), this);
        }
    }

    /**
     * Adds one styled key/value row to the header. value must not be null, since its length is
     * read, and an empty value is shown as blank text.
     */
    private void addInfo(String key, String value) {
        String language = getContainedActivity().getLanguage();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.object_detail_info_list_item, null);
        TextView keyView = (TextView) rowView.findViewById(R.id.objectKeyName);
        keyView.setPadding(16, 8, 16, 4);
        keyView.setTextColor(Color.parseColor("#58585B"));
        keyView.setTextSize(18);
        // The custom font from the assets is applied to the key only when the UI language is not
        // Russian.
        if (!language.equalsIgnoreCase("ru")) {
            keyView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf"));
        }
        TextView valueView = (TextView) rowView.findViewById(R.id.objectKeyValue);
        valueView.setTextColor(Color.parseColor("#58585B"));
        valueView.setPadding(16, 4, 16, 8);

        keyView.setText(key);

        if (value.length() > 0) {
            valueView.setText(value);
        } else {
            valueView.setText("");
        }

        mInfoView.addView(rowView);
    }


    /**
     * The static ObjectDetailActivity.mAddressObject flag picks the request. The address branch
     * needs mAddress set and asks for type "address" by address code. The other branch needs
     * mObject and asks by its number and type.
     */
    @Override
    public Loader<CadasterObjectInfoResponse> onCreateLoader(int arg0, Bundle arg1) {
        BaseCommandLoader loader;
        if (ObjectDetailActivity.mAddressObject) {
            String text;
            // Any address type other than house is labelled as a flat here.
            if (mAddress.getObjectType().equalsIgnoreCase("house")) {
                text = getString(ObjectType.HOUSE.singleString());
            } else
                text = getString(ObjectType.FLAT.singleString());
            mTextType.setText(text);

            // Each request carries the current session id and the UI language, so the server can
            // answer in that language.
            GetObjectInfoCommand.Params params = new GetObjectInfoCommand.Params(AppSettings.getInstance().getSessionId(),
                    mAddress.getAddressCode());
            params.setObjectType(ObjectType.fromString("address"));
            params.setLanguage(getContainedActivity().getLanguage());

            loader = new BaseCommandLoader(getActivity(), new GetObjectInfoCommand(), params);
        } else {
            GetObjectInfoCommand.Params params = new GetObjectInfoCommand.Params(AppSettings.getInstance().getSessionId(),
                    mObject.getCadasterNumber());
            params.setObjectType(mObject.getObjectType());
            params.setLanguage(getContainedActivity().getLanguage());

            loader = new BaseCommandLoader(getActivity(), new GetObjectInfoCommand(), params);
        }
        return loader;
    }

    /**
     * Uses the cached TXT_DATA price. When it says login is needed, the user is asked to confirm
     * and then sent through authorisation to buy. Otherwise, including when no price is cached,
     * the market screen opens directly.
     */
    final void goToMoreData() {
        ServicePriceResponse response = mPrintoutPrices.get("TXT_DATA");
        if (response != null && response.isLoginRequired()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(R.string.error_login_required);
            adb.setMessage(getString(R.string.go_to_payment_question));
            adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToMoreDataWithAuth();
                    dialog.dismiss();
                }
            });

            adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by back or by an outside tap; the user must pick one
            // of its two buttons.
            adb.setCancelable(false);
            AlertDialog ad = adb.create();
            ad.show();
        } else {
            goToMoreDataNoAuth();
        }
    }

    /**
     * Opens the market for the TXT_DATA service on mRealEstateId, which may differ from
     * mCadasterId for a flat.
     */
    private void goToMoreDataNoAuth() {
        Intent i = new Intent(getActivity(), MarketActivity.class);
        i.putExtra("serviceCode", "TXT_DATA");
        i.putExtra("cadsrNum", mRealEstateId);
        getActivity().startActivity(i);
    }

    /**
     * Same extras as the market route, but through AuthorizeActivity with the buy action, so the
     * purchase continues after login.
     */
    final void goToMoreDataWithAuth() {
        Intent i = new Intent(getActivity(), AuthorizeActivity.class);
        i.setAction(AuthorizeActivity.INTENT_TO_BUY);
        i.putExtra("serviceCode", "TXT_DATA");
        i.putExtra("cadsrNum", mRealEstateId);
        getActivity().startActivity(i);
    }

    @Override
    public void onLoadFinished(Loader<CadasterObjectInfoResponse> loader, CadasterObjectInfoResponse obj) {
        // The hint text is hidden while the new content is laid out; the layout listener below
        // shows it again only if the list overflows.
        mInfoText.setVisibility(View.GONE);
        infoLoaded = true;

        // On a failed reply no rows or adapter are set. The right check, the loader teardown and
        // the final visibility updates below still run.
        if (obj.isSuccess()) {
            object = obj.getData();
            // The printouts map is pruned before anything reads it, because the printouts dialog
            // and the price requests use its keys.
            removeFlatInforFromPrintoutsIfNeeded(object);

            LayoutInflater inflater;


            // An address reply gets an extra first row showing the address code.
            if (ObjectDetailActivity.mAddressObject) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.object_detail_info_list_item, null);
                TextView keyView = (TextView) rowView.findViewById(R.id.objectKeyName);
                keyView.setPadding(16, 8, 16, 4);
                keyView.setTextColor(Color.parseColor("#58585B"));
                keyView.setTextSize(18);
                keyView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf"));
                TextView valueView = (TextView) rowView.findViewById(R.id.objectKeyValue);
                valueView.setTextColor(Color.parseColor("#58585B"));
                valueView.setPadding(16, 4, 16, 8);

                keyView.setText(R.string.administrative_castla);
                valueView.setText(removeFromString(mAddress.getAddressCode()));
                mInfoView.addView(rowView);
            }

            String language = getContainedActivity().getLanguage();

            // Each info entry becomes a header row in the data's own order. Values have ";<br>"
            // removed, and an empty value is shown as "-".
            for (Entry<String, String> entry : object.getInfoData()) {
                LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView2 = inflater2.inflate(R.layout.object_detail_info_list_item, null);
                TextView keyView2 = (TextView) rowView2.findViewById(R.id.objectKeyName);
                keyView2.setPadding(16, 8, 16, 4);
                keyView2.setTextColor(Color.parseColor("#58585B"));
                keyView2.setTextSize(18);
                if (!language.equalsIgnoreCase("ru")) {
                    keyView2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf"));
                }
                TextView valueView2 = (TextView) rowView2.findViewById(R.id.objectKeyValue);
                valueView2.setTextColor(Color.parseColor("#58585B"));
                valueView2.setPadding(16, 4, 16, 8);

                keyView2.setText(entry.getKey());

                if (entry.getValue().length() > 0) {
                    valueView2.setText(removeFromString(entry.getValue()));
                } else {
                    valueView2.setText("-");
                }
                mInfoView.addView(rowView2);
            }
            if (object != null) {
                if (mObject != null) {
                    object.getInfoData();
                    // For others' property a click goes on only when the TXT_DATA price is cached.
                    // If no request is pending, it starts one whose listener continues to
                    // goToMoreData, and while a request is pending the click does nothing. For the
                    // user's own property the file payment is set up directly.
                    mMoreInfoButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isMyCadaster()) {
                                if (mPrintoutPrices.get("TXT_DATA") != null) {
                                    goToMoreData();
                                } else if (mPriceHashList.get("TXT_DATA".hashCode()) == null) {
                                    loadPrice("TXT_DATA", priceLoaderGoNextListener);
                                }
                            } else {
                                progressDialog = ProgressDialog.show(getActivity(),
                                        "Lanribex.lv", getString(R.string.go_to_payment), true);
                                final PaymentInitializer initializer = new PaymentInitializer(ObjectDetailFragment.this, OrderType.FILE);
                                // The payment mode is "viss" when single payment is set in the
                                // settings and "bill" otherwise. The request is for TXT_DATA on
                                // mRealEstateId.
                                initializer.initPayment(AppSettings.getInstance().isSinglePayment() ? "viss" : "bill", "TXT_DATA", mRealEstateId,
                                        new Handler() {

                                            // Returns this Handler itself.
                                            Handler getSelf() {
                                                return this;
                                            }

                                            @Override
                                            public void handleMessage(Message msg) {
                                                progressDialog.dismiss();
                                                InitializePaymentResponse response = (InitializePaymentResponse) msg.obj;

                                                // what == 1 with payment data opens the files
                                                // screen. Any other result shows an error with
                                                // retry, unless SessionDialog.checkSession handles
                                                // the message as a session problem.
                                                if (msg.what == 1
                                                        && response != null
                                                        && response.getIntiPaymentData() != null) {

                                                    Intent i = new Intent(getActivity(), FilesActivity.class);
                                                    i.putExtra(FilesActivity.EXTRA_FILES_DATA, response.getIntiPaymentData());
                                                    startActivity(i);
                                                } else {
                                                    if (!SessionDialog.checkSession(getActivity(), response.getMessage())) {
                                                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                                                        adb.setTitle(R.string.error).setMessage(response.getMessage());
                                                        adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // retry() repeats the same request on the same
                                                                // initializer, so this Handler receives the new
                                                                // result too.
                                                                initializer.retry();
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        adb.setCancelable(false);
                                                        AlertDialog ad = adb.create();
                                                        ad.show();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
                    mMoreInfoButtonVisibility = View.VISIBLE;

                    // The real estate number is looked up first, and its fallback may read the
                    // objects.property entries. The cadastre number is then reset and looked up on
                    // its own, so the two can differ, as for a flat.
                    checkForRealEstateCadasterNumber(object);
                    checkForCadasterNumber(object);

                    // if real estate id is not found, then it is building or premise_group
                    // and real estate id = cadaster id
                    if (mRealEstateId == null) {
                        if (ObjectType.BUILDING.equals(mObject.getObjectType()) ||
                                ObjectType.PREMISE_GROUP.equals(mObject.getObjectType())) {
                            mRealEstateId = mCadasterId;
                        }
                    }

                    // if real estate id is null still, then hide more button
                    if (mRealEstateId == null) {
                        mMoreInfoButtonVisibility = View.GONE;
                    }

                    // if cadaster id not found, then hide custom printouts button
                    if (mCadasterId == null) {
                        mCustomPrintoutsButtonVisibility = View.GONE;
                    }

                    // Related objects are grouped by type, relative to the current object's own
                    // type.
                    Map<ObjectType, List<String>> info = object.getInfo(mObject.getObjectType());

                    mInfoExpandView.setAdapter(new ExpandInfoAdapter(getActivity(), info, mInfoView));
                } else if (mAddress != null) {
                    ObjectType type = ObjectType.fromString(mAddress.getObjectType());
                    mInfoExpandView.setAdapter(new ExpandInfoAdapter(getActivity(), object.getInfo(type), mInfoView));
                }
                // Runs once after the next layout: the listener removes itself, using the pre-API
                // 16 method name on old devices, and then shows the hint only when the list
                // content is taller than the list.
                mInfoExpandView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mInfoExpandView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mInfoExpandView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        if (willMyListScroll(mInfoExpandView)) {
                            mInfoText.setVisibility(View.VISIBLE);
                        } else {
                            mInfoText.setVisibility(View.GONE);
                        }
                    }

                });
            }
        }

        // Without the properties/show right the more-info button is hidden, whatever was decided
        // above.
        if (!Utils.checkRight(AppSettings.getInstance().getRights(), "properties", "show", Right.RIGHT_IGNORE)) {
            mMoreInfoButtonVisibility = View.GONE;
        }

        // infoLoaded was set at the top, so this block runs on every delivery. When the button is
        // still visible and the user is not the public user, the TXT_DATA price is fetched early
        // so a free price can clear the button's icon.
        if (infoLoaded) {
            getLoaderManager().destroyLoader(0);
            if (mMoreInfoButtonVisibility == View.VISIBLE && !AppSettings.isPublicUser()) {
                loadPrice("TXT_DATA", checkPriceLoaderListener);
            }
        }
        mMoreInfoButton.setVisibility(mMoreInfoButtonVisibility);
        mCustomPrintoutsButton.setVisibility(mCustomPrintoutsButtonVisibility);
    }

    /**
     * For a property whose data has no premise-group entries, the flat printout is removed from
     * the shared static printouts map, which changes it for every later reader. With no printouts
     * left, the printouts button is hidden. If any step throws, for example because mObject is
     * null for an address, the exception is swallowed and the emptiness check is skipped too.
     */
    private void removeFlatInforFromPrintoutsIfNeeded(CadasterInfoObject object) {
        try {
            final JsonArray objectGroup = object.getmObject().get("objects").getAsJsonObject().getAsJsonArray(ObjectType.PREMISE_GROUP.getValues());

            if (ObjectType.PROPERTY.equals(mObject.getObjectType())
                    && (objectGroup == null || objectGroup.size() == 0)
                    ) {
                Map<String, String> clearPrintouts = ObjectDetailActivity.printouts;
                clearPrintouts.remove(getActivity().getString(R.string.print_flat));
            }

            if (ObjectDetailActivity.printouts == null || ObjectDetailActivity.printouts.isEmpty()) {
                mCustomPrintoutsButtonVisibility = View.GONE;
            }
        } catch (Exception e) {
            if (App.DEBUG) e.printStackTrace();
        }
    }

    /**
     * Clears mCadasterId, then tries the English, Latvian and Russian number keys in that order.
     * If none is present it tries the identifier keys in the same language order. A value that is
     * not a string throws, and the field is left null.
     */
    private void checkForCadasterNumber(CadasterInfoObject object) {
        try {
            mCadasterId = null;
            // search by en / lv / ru names
            if (object.getmObject().has("Cadastre number")) {
                mCadasterId = object.getmObject().get("Cadastre number").getAsString();
            } else if (object.getmObject().has("Kadastra numurs")) {
                mCadasterId = object.getmObject().get("Kadastra numurs").getAsString();
            } else if (object.getmObject().has("Кадастровый номер")) {
                mCadasterId = object.getmObject().get("Кадастровый номер").getAsString();
            }

            if (mCadasterId == null) {
                if (object.getmObject().has("Cadastral identifier")) {
                    mCadasterId = object.getmObject().get("Cadastral identifier").getAsString();
                } else if (object.getmObject().has("Kadastra apzīmējums")) {
                    mCadasterId = object.getmObject().get("Kadastra apzīmējums").getAsString();
                } else if (object.getmObject().has("Кадастровое обозначение")) {
                    mCadasterId = object.getmObject().get("Кадастровое обозначение").getAsString();
                }
            }
        } catch (Exception e) {
            if (App.DEBUG) e.printStackTrace();
            mCadasterId = null;
        }
    }

    /**
     * Takes the real estate number from the number keys in three languages. If none yields a
     * value, it falls back to the first key under objects.property. The field is not cleared
     * first, so a value already held stops the fallback when no key matches.
     */
    private void checkForRealEstateCadasterNumber(CadasterInfoObject object) {
        try {
            // search by en / lv / ru names
            if (object.getmObject().has("Cadastre number")) {
                mRealEstateId = object.getmObject().get("Cadastre number").getAsString();
            } else if (object.getmObject().has("Kadastra numurs")) {
                mRealEstateId = object.getmObject().get("Kadastra numurs").getAsString();
            } else if (object.getmObject().has("Кадастровый номер")) {
                mRealEstateId = object.getmObject().get("Кадастровый номер").getAsString();
            }

            if (mRealEstateId == null) {
                // Thrown only to jump into the fallback below when no key matched.
                throw new RealCadasterNumberException();
            }
        } catch (Exception e) {
            try {
                Set<Entry<String, JsonElement>> propertyObjects = object.getmObject()
                        .get("objects").getAsJsonObject()
                        .get("property").getAsJsonObject()
                        .entrySet();
                Iterator<Entry<String, JsonElement>> iterator = propertyObjects.iterator();
                // next() on an empty property map throws NoSuchElementException, which the catch
                // turns into a null number.
                Entry<String, JsonElement> entry = iterator.next();
                String cadasterNumber = entry.getKey();
                if (cadasterNumber != null) {
                    mRealEstateId = cadasterNumber;
                }
            } catch (Exception e1) {
                if (App.DEBUG) e.printStackTrace();
                mRealEstateId = null;
            }
        }
    }

    /**
     * Removes every ";<br>" in the text; none of those characters is special in a regex, so they
     * match literally. For example, "A;<br>B" becomes "AB".
     */
    static String removeFromString(String s) {
        return s.replaceAll(";<br>", "");
    }

    final void updateMoreData(ServicePriceResponse servicePriceResponse) {

    }

    /**
     * Lists the parcel parts for the user to choose from. A pick orders the parcel-part printout
     * for that part's key, under the printout's display name.
     */
    final void showParcelPartDialog(Map<String, String> parcelParts, final String realName) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getString(R.string.select_parcel_part).toUpperCase());
        final ParcelPartsArrayAdapter leftAdapter = new ParcelPartsArrayAdapter(getActivity(), R.layout.printout_list_item, parcelParts);
        final ArrayAdapter<String> rightAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(leftAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selectedObject = leftAdapter.getItem(which);

                callPrintout("TYPICAL_INFO_PARCEL_PART_INFO", selectedObject, realName);
            }
        });
        builderSingle.show();
    }

    /**
     * Starts a price request for every printout and then shows the list at once. Each row's icon
     * is updated as priceLoaderListener refreshes the adapter. The parcel-part printout needs a
     * part to be chosen first; every other printout is ordered for mCadasterId.
     */
    final void showPrintoutsDialog() {
        // A null listener makes loadPrice use priceLoaderListener. The requests start again each
        // time the dialog opens.
        for (String cost : ObjectDetailActivity.printouts.keySet())
            loadPrice(cost, null);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getString(R.string.select_document_type));
        // Rows are the printouts' display names; the adapter maps each one back to its service
        // code to find its price.
        mArrayAdapter = new CustomPrintoutsArrayAdapter(getActivity(), R.layout.printout_list_item,
                ObjectDetailActivity.printouts.keySet().toArray(
                        new String[ObjectDetailActivity.printouts.keySet().size()]));
        final ArrayAdapter<String> rightAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(mArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = mArrayAdapter.getItem(which);

                if ("TYPICAL_INFO_PARCEL_PART_INFO".equals(ObjectDetailActivity.printouts.get(name))) {
                    try {
                        // parcel_parts is read as a string-to-string map. No parts shows the
                        // no-parts dialog, one part is ordered at once, and more than one opens
                        // the chooser.
                        JsonObject partParts = object.getmObject().get("objects").getAsJsonObject().getAsJsonObject("parcel_parts");
                        Map<String, String> selectedObject = (new Gson()).fromJson(partParts, (new TypeToken<Map<String, String>>() {
                        }).getType());

                        if (selectedObject != null && selectedObject.size() > 0) {
                            if (selectedObject.size() == 1) {
                                Map.Entry<String, String> selectedObjectSingle = selectedObject.entrySet().iterator().next();

                                callPrintout("TYPICAL_INFO_PARCEL_PART_INFO", selectedObjectSingle.getKey(), name);
                            } else
                                showParcelPartDialog(selectedObject, name);
                        } else showNoParcelPartDialog();
                    } catch (Exception e) {
                        showNoParcelPartDialog();
                    }
                } else {
                    callPrintout(ObjectDetailActivity.printouts.get(name), mCadasterId, name);
                }
            }
        });
        builderSingle.show();
    }

    final void showNoParcelPartDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        String text = getString(R.string.no_parcels_for_parcel_info);
        builderSingle.setTitle(R.string.error).setMessage(text);
        builderSingle.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builderSingle.setCancelable(false);
        AlertDialog ad = builderSingle.create();
        ad.show();
    }

    /**
     * The public user is routed through authorisation with the buy action, while a logged-in user
     * goes straight to the market. Both get the same three extras.
     */
    final void callPrintout(String serviceCode, String cadasrNum, String serviceName) {
        Intent i;
        if (AppSettings.isPublicUser()) {
            i = new Intent(getActivity(), AuthorizeActivity.class);
            i.setAction(AuthorizeActivity.INTENT_TO_BUY);
        } else {
            i = new Intent(getActivity(), MarketActivity.class);
        }
        i.putExtra("serviceName", serviceName);
        i.putExtra("serviceCode", serviceCode);
        i.putExtra("cadsrNum", cadasrNum);
        getActivity().startActivity(i);
    }

    @Override
    public void onLoaderReset(Loader<CadasterObjectInfoResponse> arg0) {
    }

    /**
     * The default price listener stores the reply under the request key looked up from the loader
     * id, then clears the pending entry. Printout prices refresh the dialog list, and a TXT_DATA
     * reply goes to updateMoreData. A reply whose id has no pending entry is ignored.
     */
    private OnLoadCompleteListener<ServicePriceResponse> priceLoaderListener = new
            OnLoadCompleteListener<ServicePriceResponse>() {
                @Override
                public void onLoadComplete(Loader<ServicePriceResponse> loader, ServicePriceResponse response) {
                    String cadasterId = mPriceHashList.get(loader.getId());
                    if (cadasterId != null) {
                        mPrintoutPrices.put(cadasterId, response);
                        mPriceHashList.remove(loader.getId());
                        if (loader.getId() != "TXT_DATA".hashCode())
                            mArrayAdapter.notifyDataSetChanged();
                        else
                            updateMoreData(response);
                        // Unregistering stops this loader from delivering to the listener again.
                        loader.unregisterListener(this);
                    }
                }
            };

    /**
     * Works like priceLoaderListener, but then calls goToMoreData, so a more-info click that had
     * to wait for the price continues once it arrives.
     */
    OnLoadCompleteListener<ServicePriceResponse> priceLoaderGoNextListener = new OnLoadCompleteListener<ServicePriceResponse>() {
        @Override
        public void onLoadComplete(Loader<ServicePriceResponse> loader, ServicePriceResponse response) {
            String cadasterId = mPriceHashList.get(loader.getId());
            if (cadasterId != null) {
                mPrintoutPrices.put(cadasterId, response);
                mPriceHashList.remove(loader.getId());
                if (loader.getId() != "TXT_DATA".hashCode())
                    mArrayAdapter.notifyDataSetChanged();
                else
                    updateMoreData(response);
                loader.unregisterListener(this);
                goToMoreData();
            }
        }
    };

    /**
     * Stores the TXT_DATA reply and, when it succeeded with a price of exactly zero, clears the
     * more-info button's icon. Any exception here, such as missing price data, is swallowed.
     */
    private OnLoadCompleteListener<ServicePriceResponse> checkPriceLoaderListener = new
            OnLoadCompleteListener<ServicePriceResponse>() {
                @Override
                public void onLoadComplete(Loader<ServicePriceResponse> loader, ServicePriceResponse response) {
                    try {
                        String cadasterId = mPriceHashList.get(loader.getId());
                        if (cadasterId != null) {
                            mPrintoutPrices.put(cadasterId, response);
                            mPriceHashList.remove(loader.getId());
                            loader.unregisterListener(this);
                        }
                        if (response.isSuccess() && response.getPriceData().getPriceAmount() == 0f) {
                            mMoreInfoButton.setCompoundDrawables(null, null, null, null);
                            return;
                        }

                    } catch (Exception e) {
                        if (App.DEBUG) e.printStackTrace();
                    }
                }
            };

    /**
     * Must be called before the view is created, since onViewCreated and onActivityCreated read
     * mObject.
     */
    public void setObject(CadasterObject object) {
        this.mObject = object;
    }

    /**
     * Must be called before the view is created, since onViewCreated and onActivityCreated read
     * mAddress.
     */
    public void setAddress(AddressObject address) {
        this.mAddress = address;
    }

    /**
     * TXT_DATA is priced for mRealEstateId under its own name. Any other argument is a printout
     * display name, which is mapped to its service code and priced for mCadasterId. The loader is
     * built and started directly rather than through getLoaderManager().
     */
    final void loadPrice(String cadastreObject, OnLoadCompleteListener<ServicePriceResponse> loaderListener) {
        String cadasterNumber;
        String cadasterLoadKey;
        if ("TXT_DATA".equals(cadastreObject)) {
            cadasterLoadKey = cadastreObject;
            cadasterNumber = mRealEstateId;
        } else {
            cadasterLoadKey = ObjectDetailActivity.printouts.get(cadastreObject);
            cadasterNumber = mCadasterId;
        }

        GetServicePriceCommand.Params params = new GetServicePriceCommand.Params(AppSettings
                .getInstance().getSessionId(), cadasterLoadKey, cadasterNumber);
        params.setLanguage(getContainedActivity().getLanguage());
        Loader loader = new BaseCommandLoader(getActivity(), new GetServicePriceCommand(), params);
        // The loader id is the key's hashCode, and the pending entry is stored before loading
        // starts, so the listener can map the id back to the key when the reply comes.
        mPriceHashList.put(cadasterLoadKey.hashCode(), cadasterLoadKey);
        loader.registerListener(cadasterLoadKey.hashCode(), loaderListener == null ? priceLoaderListener : loaderListener);
        loader.startLoading();
    }

    // start new screen to show map

    final void handleObject(CadasterObject exObject) {
        String objectType = exObject.getObjectType().valueString();

        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.in_progress),
                getString(R.string.search_query_make));

        if (objectType.equalsIgnoreCase("parcel")) {
            final ObjectQuery task1 = new ObjectQuery(new PointQueryResultListener() {

                @Override
                public void onPointResult(Collection<Point> points,
                                          Set<String> object, FeatureSet queryResult) {

                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    startActivity(new Intent(getActivity(), MapActivity.class).
                            putExtra("object", mObject).
                            putExtra("fromDetails", true).
                            putExtra("points", new ArrayList<>(points))
                            .putExtra("graphics", queryResult));
                }

                @Override
                public void onFoundEmpty() {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    NothingFoundDialog.show(getActivity());
                }
            }, exObject.getCadasterNumber());
            // From Honeycomb on, execute() runs tasks one after another, so the thread pool is
            // used so this query does not wait behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task1.execute();
        } else {
            doBuildingQuery(0, exObject);
        }
    }

    /**
     * Queries building layer number position. If nothing is found and more layers remain, it calls
     * itself with position + 1, keeping the progress dialog open. The number of layers is the
     * BUILDING_AUTH count when the cadastre service is free for the user's rights and the BUILDING
     * count otherwise. For example, with 3 layers, an empty result at position 2 gives 3 == 2 + 1
     * and shows the nothing-found dialog.
     */
    final void doBuildingQuery(final int position, final CadasterObject object) {
        final BuildingLayerQuery buildingQuery = new BuildingLayerQuery(new PointQueryResultListener() {

            @Override
            public void onPointResult(Collection<Point> points,
                                      Set<String> object, FeatureSet queryResult) {

                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                startActivity(new Intent(getActivity(), MapActivity.class).
                        putExtra("object", mObject).
                        putExtra("fromDetails", true).
                        putExtra("points", new ArrayList<>(points))
                        .putExtra("graphics", queryResult));
            }

            @Override
            public void onFoundEmpty() {
                int total = Utils.isServiceFree(AppSettings.getInstance().getRights(), "service_cadastre") ? UrlSettings.BUILDING_AUTH.length : UrlSettings.BUILDING.length;
                if (total == position + 1) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    NothingFoundDialog.show(getActivity());
                } else {
                    doBuildingQuery(position + 1, object);
                }

            }
        }, object.getCadasterNumber(), position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            buildingQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            buildingQuery.execute();
    }

    // start new screen to show map
    final void handleAddress(AddressObject exObject) {
        CadasterService cs;
        UrlSettings.Type type = UrlSettings.Type.fromString(exObject.getObjectType());
        cs = MapService.getService(type.getKey());

        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.in_progress), getString(R.string.joining_query_make));

        if (exObject.getObjectType().equalsIgnoreCase("flat")) {
            doAddressBuildingQuery(0);
        } else {
            final AddressQuery task1 = new AddressQuery(new PointQueryResultListener() {

                @Override
                public void onPointResult(Collection<Point> points,
                                          Set<String> object, FeatureSet queryResult) {

                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    startActivity(new Intent(getActivity(), MapActivity.class).
                            putExtra("address", mAddress).
                            putExtra("fromDetails", true));
                }

                @Override
                public void onFoundEmpty() {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    NothingFoundDialog.show(getActivity());
                }
            }, exObject.getAddressCode(), cs, type);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task1.execute();
        }
    }

    /**
     * Search for building in query url
     * until find the map
     */
    final void doAddressBuildingQuery(final int position) {
        final BuildingLayerQuery buildingQuery = new BuildingLayerQuery(new PointQueryResultListener() {

            @Override
            public void onPointResult(Collection<Point> points,
                                      Set<String> object, FeatureSet queryResult) {

                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                startActivity(new Intent(getActivity(), MapActivity.class).
                        putExtra("address", mAddress).
                        putExtra("fromDetails", true).
                        putExtra("points", new ArrayList<>(points))
                        .putExtra("graphics", queryResult));
            }

            @Override
            public void onFoundEmpty() {
                int total = Utils.isServiceFree(AppSettings.getInstance().getRights(), "service_cadastre")
                        ? UrlSettings.BUILDING_AUTH.length : UrlSettings.BUILDING.length;
                if (total == position + 1) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    NothingFoundDialog.show(getActivity());
                } else {
                    doAddressBuildingQuery(position + 1);
                }

            }
        }, AppSettings.getInstance().getAddressBuilding(), position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            buildingQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            buildingQuery.execute();
    }

    /**
     * Lists printout display names. Each row's icon is hidden only when that printout's loaded
     * price is exactly zero, and row views are reused through a tag holder.
     */
    class CustomPrintoutsArrayAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResourceId;
        String data[] = null;

        public CustomPrintoutsArrayAdapter(Context context, int layoutResourceId, String[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            WeatherHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new WeatherHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.list_item_image);
                holder.txtTitle = (TextView) row.findViewById(R.id.list_item_text);
                row.setTag(holder);
            } else {
                holder = (WeatherHolder) row.getTag();
            }

            String object = data[position];
            holder.txtTitle.setText(object);

            // Display name to service code to cached price; while the price has not arrived, the
            // icon stays visible.
            String loadedKey = ObjectDetailActivity.printouts.get(object);
            ServicePriceResponse priceResponse = mPrintoutPrices.get(loadedKey);
            if (priceResponse != null && priceResponse.getPriceData() != null
                    && priceResponse.getPriceData().getPriceAmount() == 0f) {
                holder.imgIcon.setVisibility(View.GONE);
            } else {
                holder.imgIcon.setVisibility(View.VISIBLE);
            }

            return row;
        }

        class WeatherHolder {
            ImageView imgIcon;
            TextView txtTitle;
        }
    }

    /**
     * Copies the map's entries into a list in the map's iteration order. The superclass is given
     * no items, so getCount and getItem read from that list instead. getItem returns an entry's
     * key, which is what gets ordered.
     */
    class ParcelPartsArrayAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResourceId;
        List<Entry<String, String>> data = null;

        public ParcelPartsArrayAdapter(Context context, int layoutResourceId, Map<String, String> infos) {
            super(context, layoutResourceId);
            data = new ArrayList<>();
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                data.add(entry);
            }
            this.layoutResourceId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            WeatherHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new WeatherHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.list_item_image);
                // The icon is hidden once, when the row is created, and reused rows keep that
                // state.
                holder.imgIcon.setVisibility(View.GONE);
                holder.txtTitle = (TextView) row.findViewById(R.id.list_item_text);

                row.setTag(holder);
            } else {
                holder = (WeatherHolder) row.getTag();
            }

            Map.Entry<String, String> object = data.get(position);
            String allValue = "";
            // Shows the key, then the value on a new line, leaving the value out when it is empty
            // or "-". For example, ("12", "Part A") shows "12\nPart A" and ("12", "-") shows "12".
            if (object.getKey() != null && object.getKey().length() > 0) {
                allValue = object.getKey();
            }
            if (object.getValue() != null && object.getValue().length() > 0
                    && !object.getValue().equals("-")) {
                if (allValue.length() > 0) {
                    allValue += "\n";
                }
                allValue += object.getValue();
            }
            holder.txtTitle.setText(allValue);
            return row;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position).getKey();
        }

        class WeatherHolder {
            ImageView imgIcon;
            TextView txtTitle;
        }
    }

    // thrown when the object data holds no real estate cadastre number
    class RealCadasterNumberException extends Exception {

    }

    /**
     * Groups are the object types of the info map and children are its strings, each an id or an
     * id and JSON joined by "|||". Binding a property child also writes the fragment's
     * mRealEstateId.
     */
    public class ExpandInfoAdapter extends BaseExpandableListAdapter {
        private Map<ObjectType, List<String>> mInfoMap;
        private List<ObjectType> mGroups;
        Context mContext;
        private LinearLayout mLayout;

        public ExpandInfoAdapter(Context context, Map<ObjectType, List<String>> info, LinearLayout layout) {
            mLayout = layout;
            mInfoMap = info;
            mContext = context;
            // Null info leaves mGroups null, so the list reports zero groups. A full_shared group
            // puts its first entry into the header as a red row and clears every group, so the
            // list shows none. Groups with no entries are dropped.
            if (mInfoMap != null) {
                mGroups = new ArrayList<>(info.keySet());
                for (Entry<ObjectType, List<String>> entry : mInfoMap.entrySet()) {
                    if (entry.getKey().valueString().equalsIgnoreCase("full_shared")) {
                        LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView2 = inflater2.inflate(R.layout.object_detail_info_list_item, null);
                        TextView keyView2 = (TextView) rowView2.findViewById(R.id.objectKeyName);
                        keyView2.setPadding(16, 8, 16, 4);
                        keyView2.setTextColor(Color.parseColor("#910027"));
                        keyView2.setTextSize(18);
                        keyView2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Gotham-Medium.otf"));
                        keyView2.setText(removeFromString(entry.getValue().get(0)));
                        mLayout.addView(rowView2);
                        mGroups.clear();
                        break;
                    } else if (entry.getValue().isEmpty()) {
                        try {
                            // indexOf returns -1 for a type already gone, remove(-1) then throws,
                            // and the catch ignores it.
                            mGroups.remove(mGroups.indexOf(entry.getKey()));
                        } catch (Exception e) {
                            // group is not in the list
                        }
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            return mGroups != null ? mGroups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts come straight from the map, so they stay in step with getChild.
            return mInfoMap.get(mGroups.get(groupPosition)).size();
        }

        @Override
        public ObjectType getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return mInfoMap.get(mGroups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; with hasStableIds true they stay correct only while the
            // group list is unchanged, which holds after construction.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // The standard expandable row is inflated only once and restyled on each bind, so
            // reused views look the same.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        android.R.layout.simple_expandable_list_item_1, null);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Gotham-Medium.otf"));
            text.setPadding(16, 16, 16, 16);
            text.setTextSize(18);
            text.setBackgroundColor(Color.parseColor("#FFFFFF"));
            text.setTextColor(mContext.getResources().getColor(R.color.black));
            ObjectType obj = getGroup(groupPosition);
            text.setText(obj.manyString());
            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.object_detail_item_layout, null);
            }

            // For "id|||json" the JSON supplies the address and supposed_parts. In both, an
            // escaped \" is kept as a quote and bare quotes are removed: a\"b\"c" becomes a"b"c. A
            // malformed JSON leaves an empty object, so both lookups fail and fall back.
            String info = getChild(groupPosition, childPosition);

            String flatName = "";
            String address = "";
            ObjectType o = getGroup(groupPosition);

            StringTokenizer tokenizer = new StringTokenizer(info, "|||");
            int tokensCount = tokenizer.countTokens();
            if (tokensCount == 2) {
                info = tokenizer.nextToken();
                String additionalInfo = tokenizer.nextToken();
                JSONObject object = new JSONObject();

                try {
                    object = new JSONObject(additionalInfo);
                } catch (JSONException e) {
                    if (App.DEBUG) e.printStackTrace();
                }

                try {
                    address = object.getString("address");
                } catch (Exception e) {
                    if (App.DEBUG) e.printStackTrace();
                }
                try {
                    flatName = object.getString("supposed_parts");
                    flatName = flatName.replace("\\\"", "%%%").
                            replace("\"", "").
                            replace("%%%", "\"");
                } catch (Exception e) {
                    if (App.DEBUG) e.printStackTrace();
                }

                // With no address field, the whole extra text, with quotes cleaned the same way,
                // is shown as the address.
                if (address == null || address.length() == 0) {
                    try {
                        address = additionalInfo.replace("\\\"", "%%%").
                                replace("\"", "").
                                replace("%%%", "\"");
                    } catch (Exception e) {
                        address = additionalInfo;
                    }
                }
            }

            TextView cadasterNumber = (TextView) convertView.findViewById(R.id.objectCadastreId);
            cadasterNumber.setTextSize(16);
            cadasterNumber.setPadding(32, 16, 16, 0);
            String cadasterString;

            // A property row is labelled as ownership and also sets the fragment's mRealEstateId
            // to this id, so the last property row bound decides that value.
            if (o.valueString().equalsIgnoreCase("property")) {
                cadasterString = mContext.getResources().getString(R.string.object_ownership_cadaster);
                mRealEstateId = info;
            } else {
                cadasterString = mContext.getResources().getString(R.string.object_cadaster);
            }
            cadasterNumber.setText(cadasterString + ":  " + info);

            String an = "";
            if (o.valueString().equalsIgnoreCase("property")) {
                an = mContext.getResources().getString(R.string.object_area_object);
            } else {
                an = mContext.getResources().getString(R.string.full_address);
            }

            TextView areaName = (TextView) convertView.findViewById(R.id.objectAreaName);
            // The parcel-part line shows only for flat-ownership groups whose row has extra info,
            // and "-" stands in for a missing part name.
            if (tokensCount == 2) {
                if (o.valueString().equalsIgnoreCase("flat_building_ownerships") ||
                        o.valueString().equalsIgnoreCase("flat_parcel_ownerships")) {
                    areaName.setVisibility(View.VISIBLE);
                    areaName.setTextSize(14);
                    areaName.setPadding(32, 0, 16, 32);

                    String flatNameModified = removeFromString(flatName);
                    if (!flatNameModified.isEmpty()) {
                        areaName.setText(mContext.getResources().getString(R.string.parcel_part) + ": " + flatNameModified);
                    } else {
                        areaName.setText(mContext.getResources().getString(R.string.parcel_part) + ": -");
                    }
                } else {
                    areaName.setVisibility(View.GONE);
                }
            } else {
                areaName.setVisibility(View.GONE);
            }

            TextView areaNumber = (TextView) convertView.findViewById(R.id.objectArea);
            // The address or area line always shows; without extra info, or with an empty address,
            // its value is "-".
            if (tokensCount == 2) {
                areaNumber.setVisibility(View.VISIBLE);
                areaNumber.setTextSize(14);
                areaNumber.setPadding(32, 0, 16, 32);


                String addressModified = removeFromString(address);
                if (!addressModified.isEmpty()) {
                    areaNumber.setText(an + ": " + addressModified);
                } else {
                    areaNumber.setText(an + ": -");
                }
            } else {
                areaNumber.setVisibility(View.VISIBLE);
                areaNumber.setTextSize(14);
                areaNumber.setPadding(32, 0, 16, 32);
                areaNumber.setText(an + ": -");
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Uses the last visible position as a child index and reports whether that child's bottom edge
     * lies below the list's height. For example, a list 800px tall whose last child ends at 850
     * returns true, which shows the hint text.
     */
    final boolean willMyListScroll(AbsListView expandableListView) {
        int lastItemVisible = expandableListView.getLastVisiblePosition();
        return (expandableListView.getChildCount() > lastItemVisible &&
                expandableListView.getChildAt(lastItemVisible).getBottom() >
                        expandableListView.getHeight());
    }
}
