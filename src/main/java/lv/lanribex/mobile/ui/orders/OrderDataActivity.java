/*
 * Shows the service name and file list of an OrderData passed in the "orderData" intent extra. The
 * activity stores that order in a static field, and the nested fragment reads it from there, so
 * the activity's onCreate must run before the fragment builds its view. Tapping a file does one of
 * two things: if the file is not yet under Downloader.STORAGE_PATH, it starts a download; if it
 * is, it offers Open or Share. The Up button acts like Back.
 */
package lv.lanribex.mobile.ui.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.ui.adapters.FileDataAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;

/**
 * An activity showing the files of a single order.
 */
public class OrderDataActivity extends BaseActivity {

    /**
     * Static so that OrderDataFragment can read it without fragment arguments; it holds whichever
     * order the latest onCreate stored.
     */
    static public OrderData orderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Must be assigned before setContentView below creates the fragment, because the
            // fragment dereferences it in onCreateView.
            orderData = getIntent().getParcelableExtra("orderData");
        }

        setContentView(new OrderDataFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class OrderDataFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        private FileDataAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.order_data_layout, container, false);
            ((TextView)rootView.findViewById(R.id.order_data_text)).setText(OrderDataActivity.orderData.getServiceName());
            ListView orderDataList = (ListView) rootView.findViewById(R.id.order_data_list);

            adapter = new FileDataAdapter(getActivity());

            // Files are added in the order getFiles returns them, and position in the list maps to
            // the same index in the adapter; getFiles must be non-null.
            for( FileData file : OrderDataActivity.orderData.getFiles())
                adapter.add(file);

            orderDataList.setAdapter(adapter);
            orderDataList.setOnItemClickListener(this);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            final FileData fileData = adapter.getItem(pos);
            // The local path is STORAGE_PATH plus "/" plus the file name, and existence of that
            // file is the only test for choosing between opening and downloading.
            File file = new File(Downloader.STORAGE_PATH + "/" + fileData.getFilename());
            if (file.exists()) {
                chooseWhatToDo(file);
            } else {
                // Starts a Downloader in download mode against the GIS download URL; this method
                // shows nothing further itself.
                new Downloader(getActivity(), fileData, Downloader.Target.download).execute(UrlHelper.getGisDownloadUrl());
            }
        }

        private void chooseWhatToDo(final File file) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // This local adapter shadows the fragment's adapter field, and the click listener
            // below uses this local one.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
            adapter.add("Open");
            adapter.add("Share");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // The choice is told apart by its label text, so renaming "Open" without
                    // changing this test would send every choice to shareFile.
                    if(adapter.getItem(index).equals("Open")){
                        BaseActivity.openFile(getActivity(), file);
                    }else{
                        BaseActivity.shareFile(getActivity(), file);
                    }
                }
            });

            builder.show();

        }
    }
}
