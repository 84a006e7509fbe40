/*
 * Binds OrderData history entries into list rows that show the service name, service object,
 * status and date, plus a files icon. getView reuses the recycled row when one is given, pulls its
 * views through the ViewHolder tag cache, and passes two of the labels to App.TypeFace with font
 * asset paths before filling them from the item. A service object made of several comma-separated
 * parts is shortened to its first part followed by a plus mark.
 */
package lv.lanribex.mobile.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.StringTokenizer;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.data.OrderData;

/**
 * <p>
 * List adapter for {@link OrderData} history items
 */
public class HistoryAdapter extends ArrayAdapter<OrderData> {

    private Context mContext;

    public HistoryAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"DefaultLocale", "InflateParams", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.fragment_history_list_item, null);
        }

        TextView serviceName = ViewHolder.get(convertView, R.id.hilServiceNameLabel);
        TextView serviceObject = ViewHolder.get(convertView, R.id.hilServiceObjectValue);
        new App();
        App.getInstance().TypeFace(serviceObject, mContext.getAssets(), "fonts/Gotham-Medium.otf");
        TextView status = ViewHolder.get(convertView, R.id.hilServiceStatusValue);
        TextView date = ViewHolder.get(convertView, R.id.hilDateValue);
        App app = new App();
        app.TypeFace(date, mContext.getAssets(), "fonts/Gotham-Book.otf");
        ImageView filesIcon = ViewHolder.get(convertView, R.id.hilFilesIcon);

        OrderData data = getItem(position);

        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // item left. A null or empty file list hides the icon.
        if (data.getFiles() != null && data.getFiles().size() > 0) {
            filesIcon.setVisibility(View.VISIBLE);
        } else {
            filesIcon.setVisibility(View.GONE);
        }

        serviceName.setText(data.getServiceName());
        String serviceObjectStr = data.getServiceObject();
        String y;
        // Example: "A,B,C" has three tokens and shows "A  +", while "A" shows unchanged. ",A"
        // yields only one token, so it also shows unchanged, leading comma included. An empty
        // string has zero tokens and falls into the else branch.
        StringTokenizer tokens = new StringTokenizer(serviceObjectStr, ",");
        if (tokens.countTokens() > 1) {
            y = tokens.nextToken();
            y += "  +";
            serviceObject.setText(y);
        } else {
            serviceObject.setText(data.getServiceObject());
        }

        // Status and date are formatted into string resources, so the label text around each value
        // comes from resources. The date is passed through Utils.dateString2string first.
        status.setText(getContext().getString(R.string.historyStatusTxt, data.getServiceStatus()));
        date.setText(getContext().getString(R.string.historyDate, Utils.dateString2string(data.getDate())));
        return convertView;
    }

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
