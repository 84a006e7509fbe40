/*
 * Binds CadasterObject search results into the same list_item_two_lines_and_text layout that
 * MyCadastralDataAdapter uses, showing the cadaster number, full address and object type. Each
 * bind restyles the labels and passes two of them to App.TypeFace with font asset paths. The full
 * address has ";<br>" stripped by removeFromString, and the side text comes from the object type's
 * singleString.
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
import lv.lanribex.mobile.models.data.CadasterObject;

/**
 * <p>
 * List adapter for {@link CadasterObject} search results
 */
public class SearchCadasterObjectAdapter extends ArrayAdapter<CadasterObject> {

    private Context mContext;

    public SearchCadasterObjectAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_two_lines_and_text, null);
        }

        TextView cadasterNumberTV = ViewHolder.get(convertView, R.id.twolt_lowerText);
        // Padding is in pixels and 18 is in scaled pixels. Setting them on every bind keeps
        // recycled rows consistent with fresh ones.
        cadasterNumberTV.setPadding(8, 8, 0, 4);
        cadasterNumberTV.setTextColor(Color.parseColor("#58585B"));
        cadasterNumberTV.setTextSize(18f);
        App app = new App();
        app.TypeFace(cadasterNumberTV, mContext.getAssets(), "fonts/Gotham-Medium.otf");
        TextView fullAddressTV = ViewHolder.get(convertView, R.id.twolt_upperText);
        app = new App();
        app.TypeFace(fullAddressTV, mContext.getAssets(), "fonts/Gotham-Book.otf");

        fullAddressTV.setTextColor(Color.parseColor("#58585B"));
        fullAddressTV.setPadding(8, 0, 8, 8);
        TextView objectTypeTV = ViewHolder.get(convertView, R.id.twolt_rightText);
        objectTypeTV.setPadding(8, 0, 0, 8);

        CadasterObject data = getItem(position);

        cadasterNumberTV.setText(data.getCadasterNumber());
        // getFullAddress must return a non-null string, since removeFromString dereferences it.
        fullAddressTV.setText(removeFromString(data.getFullAddress()));
        // getObjectType must not be null, because singleString is called on it directly.
        objectTypeTV.setText(data.getObjectType().singleString());

        return convertView;
    }

    /**
     * Example: "A;<br>B" becomes "AB". The regex has no metacharacters, so only the literal
     * sequence is removed.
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
