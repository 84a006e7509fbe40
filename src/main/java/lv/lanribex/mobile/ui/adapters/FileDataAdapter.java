package lv.lanribex.mobile.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.concurrent.Semaphore;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.FileData;

/**
 * <p>
 * Single {@link lv.lanribex.mobile.models.data.FileData} list item adapter
 */
public class FileDataAdapter extends ArrayAdapter<FileData> {

    Semaphore rw;
    private Context mContext;

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout, so the base
     * class never needs one.
     */
    public FileDataAdapter(Context mContext) {
        super(mContext, 0);
        this.mContext = mContext;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if view is null
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_editable, null);
        }

        // Define data object
        FileData data = getItem(position);

        // ViewHolder.get caches each child in the row's tag, so findViewById runs once per row
        // view rather than on every bind.
        TextView fileNameTV = ViewHolder.get(convertView, R.id.fileNameTextView);

        // Display file name
        fileNameTV.setText(data.getFilename());

        return convertView;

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
            // The row's tag must hold only this SparseArray; any other object stored in the tag
            // fails this cast.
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
