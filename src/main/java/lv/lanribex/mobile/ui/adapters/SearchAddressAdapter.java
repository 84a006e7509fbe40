/*
 * Binds AddressObject search results into rows showing the address code, the full address and a
 * localized object type. getView restyles the three labels on each bind and translates the raw
 * object type into a string resource through a case-insensitive chain of comparisons. It also
 * strips ";<br>" from the full address before display.
 */
package lv.lanribex.mobile.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.AddressObject;

/**
 * <p>
 * List adapter for {@link AddressObject} search results
 */
public class SearchAddressAdapter extends ArrayAdapter<AddressObject> {

    private Context mContext;

    public SearchAddressAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // In this layout the code label shares the twolt_lowerText id, while the address and
            // type labels use address_ ids.
            convertView = View.inflate(getContext(), R.layout.list_item_two_lines_address, null);
        }

        TextView addressCodeTV = ViewHolder.get(convertView, R.id.twolt_lowerText);
        // Padding, grey colour and a font asset passed to App.TypeFace are applied on every bind,
        // so recycled rows are styled the same as fresh ones. Padding is in pixels, and 18 is in
        // scaled pixels.
        addressCodeTV.setPadding(8, 8, 0, 4);
        addressCodeTV.setTextColor(Color.parseColor("#58585B"));
        addressCodeTV.setTextSize(18f);
        App app = new App();
        app.TypeFace(addressCodeTV, mContext.getAssets(), "fonts/Gotham-Medium.otf");
        TextView fullAddressTV = ViewHolder.get(convertView, R.id.address_upperText);
        app = new App();
        app.TypeFace(fullAddressTV, mContext.getAssets(), "fonts/Gotham-Book.otf");
        fullAddressTV.setTextColor(Color.parseColor("#58585B"));
        fullAddressTV.setPadding(8, 0, 8, 8);
        TextView objectTypeTV = ViewHolder.get(convertView, R.id.address_rightText);
        objectTypeTV.setPadding(8, 0, 0, 8);

        AddressObject data = getItem(position);

        // getObjectType must not return null, since the first comparison calls equalsIgnoreCase on
        // it.
        String objectType = data.getObjectType();
        String addressCode = data.getAddressCode();

        // Matching ignores case, so "HOUSE" and "house" both show R.string.house. Only the first
        // matching branch applies, and a type outside these nine is shown as received.
        if (objectType.equalsIgnoreCase("street")) {
            objectType = mContext.getString(R.string.street);
        } else if (objectType.equalsIgnoreCase("house")) {
            objectType = mContext.getString(R.string.house);
        } else if (objectType.equalsIgnoreCase("flat")) {
            objectType = mContext.getString(R.string.flat);
        } else if (objectType.equalsIgnoreCase("village")) {
            objectType = mContext.getString(R.string.village);
        } else if (objectType.equalsIgnoreCase("city")) {
            objectType = mContext.getString(R.string.city);
        } else if (objectType.equalsIgnoreCase("parish")) {
            objectType = mContext.getString(R.string.parish);
        } else if (objectType.equalsIgnoreCase("district")) {
            objectType = mContext.getString(R.string.district);
        } else if (objectType.equalsIgnoreCase("province")) {
            objectType = mContext.getString(R.string.province);
        } else if (objectType.equalsIgnoreCase("region")) {
            objectType = mContext.getString(R.string.region);
        }

        // The code is set as it comes, so a null code clears the label.
        addressCodeTV.setText(addressCode);
        // Only a non-null address goes to removeFromString, which dereferences its argument. A
        // missing one clears the text a recycled row still shows.
        if (data.getFullAddress() != null) {
            String fullAddress = removeFromString(data.getFullAddress());
            fullAddressTV.setText(fullAddress);
        } else {
            fullAddressTV.setText(null);
        }
        objectTypeTV.setText(objectType);

        return convertView;

    }

    /**
     * replaceAll treats ";<br>" as a regex, but it holds no metacharacters, so every literal
     * occurrence is removed: "A;<br>B;<br>" becomes "AB".
     */
    private String removeFromString(String in) {
        String out = new String(in);
        out = out.replaceAll(";<br>", "");
        return out;
    }

    /**
     * <p>
     * {@link android.view.View} holder
     */
    public static class ViewHolder {

        /**
         * @param view View to hold
         * @param id   View id
         * @param <T>  Generic view type
         * @return View object
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}
