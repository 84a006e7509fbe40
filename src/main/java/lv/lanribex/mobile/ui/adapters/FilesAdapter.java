/*
 * Binds FileData items into a list row that shows five labelled fields: file name, date,
 * description, type and size. getView inflates the row only when no recycled view is supplied,
 * finds its labels through the nested ViewHolder tag cache, and formats each value into a string
 * resource after filterNullString swaps null for a dash. The size goes through convertBytesToKb
 * first, turning the integer byte count into rounded kilobytes.
 */
package lv.lanribex.mobile.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.FileData;

/**
 * <p>
 * Single {@link lv.lanribex.mobile.models.data.FileData} list item adapter
 */
public class FilesAdapter extends ArrayAdapter<FileData> {

    private Context mContext;

    public FilesAdapter(Context mContext) {
        super(mContext, 0);
        this.mContext = mContext;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if view is null
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.fragment_message_details_file_item, null);
        }

        // Find TextView views
        TextView descriptionTV = ViewHolder.get(convertView, R.id.fileDescriptionLabelTextView);
        TextView dataTV = ViewHolder.get(convertView, R.id.fileDateLabelTextView);
        TextView filenameTV = ViewHolder.get(convertView, R.id.filenameLabelTextView);
        TextView sizeTV = ViewHolder.get(convertView, R.id.fileSizeLabelTextView);
        TextView typeTV = ViewHolder.get(convertView, R.id.fileTypeLabelTextView);

        FileData data = getItem(position);

        filenameTV.setText(mContext.getString(R.string.str_file_name, filterNullString(data.getFilename())));
        dataTV.setText(mContext.getString(R.string.str_file_date, filterNullString(data.getDate())));
        descriptionTV.setText(mContext.getString(R.string.str_file_descr, filterNullString(data.getDescription())));
        typeTV.setText(mContext.getString(R.string.str_file_type, filterNullString(data.getType())));
        // Size example: 1536 bytes becomes "2" because 1.5 rounds up, and 511 becomes "0". The
        // result is never null, so filterNullString passes it through unchanged.
        sizeTV.setText(mContext.getString(R.string.str_file_size, filterNullString(convertBytesToKb(data.getSize()))));

        return convertView;

    }

    /**
     * Null becomes "-", so each label shows a placeholder inside its format. An empty string
     * passes through as it is.
     */
    private String filterNullString(String string){
        if (string == null){
            return "-";
        }else {
            return string;
        }
    }

    /**
     * Dividing as a double keeps the fraction until Math.round, which rounds halves toward
     * positive infinity: -1536 gives "-1".
     */
    private String convertBytesToKb(int byteSize){
        double bytes = byteSize;
        return String.valueOf(Math.round(bytes / 1024));
    }

    /**
     * <p>
     * {@link View} holder
     */
    public static class ViewHolder {

        /**
         * @param view View to hold
         * @param id   View id
         * @param <T>  Generic view type
         * @return Holded view
         */
        public static <T extends View> T get(View view, int id) {
            // Child views are cached per row in a SparseArray kept as the row's tag, so
            // findViewById runs once per id for each inflated row and recycled rows reuse those
            // lookups. The tag must be null or such an array.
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
