/*
 * Static helpers that build explicit intents for the app's screens, attach extras under fixed
 * string keys, and start them from the caller's context. Detail and map openers pass whole model
 * objects as extras, and the address-map opener logs an audit event before starting the map. The
 * class also holds two process-wide string maps that callers share through getters and clear
 * together with resetLayersItems.
 */
package lv.lanribex.mobile.ui.core;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.loaders.Audit;
import lv.lanribex.mobile.models.MyCadastralDataCoordsResponse;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.ui.AccountActivity;
import lv.lanribex.mobile.ui.MyCadastralDataActivity;
import lv.lanribex.mobile.ui.ObjectDetailActivity;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.orders.OrderDetailActivity;
import lv.lanribex.mobile.ui.orders.OrdersFilterActivity;
import lv.lanribex.mobile.ui.search.SearchActivity;

public final class ApplicationNavigation {


    public static void openAuthActivity(Context context) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        context.startActivity(intent);
    }



    public static void openOrderDetails(Context context, Order order, boolean isMyOrders) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order).putExtra("myOrders", isMyOrders);
        context.startActivity(intent);
    }

    public static void openOrdersFilter(Context context) {
        Intent intent = new Intent(context,OrdersFilterActivity.class);
        context.startActivity(intent);
    }

    public static void openCadasterObjectsList(Context context) {
        Intent intent = new Intent(context, MyCadastralDataActivity.class);
        context.startActivity(intent);
    }

    public static void openAccount(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delegates with addToStack set to true, so the detail screen stays on the back stack as
     * usual.
     */
    public static void openCadasterObjectDetails(Context context, CadasterObject cadasterObject, boolean fromCallout, boolean myCadaster) {
        openCadasterObjectDetails(context, cadasterObject, fromCallout, myCadaster, true);
    }

    public static void openCadasterObjectDetails(Context context, CadasterObject cadasterObject, boolean fromCallout, boolean myCadaster, boolean addToStack) {
        Intent intent = new Intent(context, ObjectDetailActivity.class);
        intent.putExtra("cad_object", cadasterObject);
        intent.putExtra("validRequest", "request");
        intent.putExtra("fromCallout", fromCallout);
        intent.putExtra("myCadaster", myCadaster);
        // The no-history flag is OR'ed into the existing flags, so earlier flags are kept and the
        // started screen is not kept in history once the user leaves it.
        if (!addToStack) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        context.startActivity(intent);
    }

    public static void openCadasterAddressDetails(Context context, AddressObject addressObject) {
        if (App.DEBUG) {
            String.valueOf(addressObject.getObjectType());
        }
        // Uses the same detail screen as cadaster objects, but under the "adr_object" key and
        // without the callout or my-cadaster flags.
        Intent intent = new Intent(context, ObjectDetailActivity.class);
        intent.putExtra("adr_object", addressObject);
        intent.putExtra("validRequest", "request");
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }


    public static void openAddressOnMap(Context context, AddressObject addressObject) {
        String adress;
        String addressCode = addressObject.getAddressCode();
        // Picks the audit label: with a non-empty full address and a code longer than one
        // character, code "123" and address "Riga" give "123;Riga". A one-character code is
        // dropped, and with no full address the code alone is sent, even if null.
        if (addressObject.getFullAddress() != null && addressObject.getFullAddress().length() > 0) {
            if (addressCode != null && addressCode.length() > 1) {
                adress = addressCode + ";" + addressObject.getFullAddress();
            } else {
                adress = addressObject.getFullAddress();
            }
        } else {
            adress = addressCode;
        }
        Audit.send(Audit.EVENT.GRAPH_OPEN, adress);
        Intent intent = new Intent(context, MapActivity.class);
        // The label above is only for the audit, while the map receives the whole address object
        // plus a flag marking the details screen as the source.
        intent.putExtra("address", addressObject);
        intent.putExtra("fromDetails", true);
        context.startActivity(intent);
    }

    public static void showMyCadastralObjects(Context context, MyCadastralDataCoordsResponse cadastralDataCoordsResponse) {
        Intent intent = new Intent(context, MapActivity.class);
        // A null response throws before any intent is started.
        intent.putParcelableArrayListExtra("coords", cadastralDataCoordsResponse.getItems());
        context.startActivity(intent);
    }


    /**
     * Both maps live for the whole process, and the getters return the live maps, so callers'
     * edits go straight into this shared state.
     */
    private static Map<String, String> sCheckedItems = new HashMap<>();

    private static Map<String, String> mLayersItems = new HashMap<String, String>();

    public static Map<String, String> getDrawerItems() {
        return sCheckedItems;
    }

    public static Map<String, String> getLayersItems() {
        return mLayersItems;
    }

    /**
     * Clears both maps in place, so maps already obtained from the getters also become empty.
     */
    public static void resetLayersItems() {
        if(mLayersItems != null) {
            mLayersItems.clear();
        }
        if(sCheckedItems != null) {
            sCheckedItems.clear();
        }
    }
}
