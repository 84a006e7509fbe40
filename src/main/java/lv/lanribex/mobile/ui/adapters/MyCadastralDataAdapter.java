/*
 * Binds CadasterObject items into a two-line row with side text: cadaster number, administrative
 * territory and object type. Each bind restyles the labels with padding, colour, size and a font
 * asset passed to App.TypeFace before setting the text. The territory has ";<br>" sequences
 * stripped by removeFromString.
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
 * List adapter for {@link CadasterObject} items
 */
public class MyCadastralDataAdapter extends ArrayAdapter<CadasterObject> {

    private Context mContext;

    public MyCadastralDataAdapter(Context context) {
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
        // Styling is repeated on every bind, recycled rows included. Padding is in pixels, and the
        // 18 size is in scaled pixels, as TextView.setTextSize(float) defines.
        cadasterNumberTV.setPadding(8, 8, 0, 4);
        cadasterNumberTV.setTextColor(Color.parseColor("#58585B"));
        cadasterNumberTV.setTextSize(18f);
        App app = new App();
        app.TypeFace(cadasterNumberTV, mContext.getAssets(), "fonts/Gotham-Medium.otf");
        TextView addressTV = ViewHolder.get(convertView, R.id.twolt_upperText);
        app = new App();
        app.TypeFace(addressTV, mContext.getAssets(), "fonts/Gotham-Book.otf");
        addressTV.setTextColor(Color.parseColor("#58585B"));
        addressTV.setPadding(8, 0, 8, 8);
        TextView objectTypeTV = ViewHolder.get(convertView, R.id.twolt_rightText);
        objectTypeTV.setPadding(8, 0, 0, 8);

        CadasterObject data = getItem(position);

        cadasterNumberTV.setText(data.getCadasterNumber());
        // The territory must be non-null, since removeFromString dereferences its argument.
        addressTV.setText(removeFromString(data.getAdministrativeTerritory()));
        // getObjectType must not return null, because singleString is called on it directly to
        // fill the side text.
        objectTypeTV.setText(data.getObjectType().singleString());

        return convertView;
    }

    /**
     * The pattern has no regex metacharacters, so replaceAll removes the literal text. "A;<br>B"
     * becomes "AB", which joins the parts with no separator.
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
