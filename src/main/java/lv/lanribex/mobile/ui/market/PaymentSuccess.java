/*
 * Opens from a payment notification and forwards the user at once. It rebuilds a
 * PaymentStatusResponse from the Status bundle that the notification put in the intent. It then
 * goes to the map on rejection, to the file list when the payment carries files, and otherwise to
 * the map with fresh-start flags set. The activity finishes itself in each case, so it never stays
 * on screen.
 */
package lv.lanribex.mobile.ui.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.PaymentStatusResponse;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.FilesActivity;
import lv.lanribex.mobile.ui.adapters.FileDataAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.map.MapActivity;

public class PaymentSuccess extends BaseActivity{

	private PaymentStatusResponse response;
	AlertDialog alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(null);

		if (getIntent() != null ){
			Bundle extras = getIntent().getBundleExtra("Status");
			// Bundles for public users carry only a status and a file list, so the order data gets
			// empty strings and just the files. Bundles for other users also carry the date,
			// object, name, status and id.
			if(AppSettings.getInstance().isPublicUser())
			{
				// Expects the Status bundle written by PaymentStatusService; a bundle without
				// PaymentFilesList gives a null list here.
				List<FileData> fd = extras.getParcelableArrayList("PaymentFilesList");

				OrderData od = new OrderData ("",
						"",
						"",
						"",
						"",
						"",
						fd, "", "", "");
				response = new PaymentStatusResponse(extras.getString("PaymentStatus"), od, fd);

			} else {

				List<FileData> fd = extras.getParcelableArrayList("PaymentFilesList");

				OrderData od = new OrderData (extras.getString("PaymentDate"),
						"",
						extras.getString("PaymentServiceObject"),
						extras.getString("PaymentServiceName"),
						extras.getString("PaymentServiceStatus"),
						extras.getString("PaymentId"),
						fd, "", "", "");

				response = new PaymentStatusResponse(extras.getString("PaymentStatus"), od, fd);

			}
		}

		if(response.getStatus().equals(PaymentStatusService.REJECTED)){
			Intent mIntent = new Intent(this, MapActivity.class);
			startActivity(mIntent);
			finish();
		}
		else if(response.getFiles() != null && response.getFiles().size() > 0){
			Intent mIntent = new Intent(this, FilesActivity.class);
			OrderData od = new OrderData (response.getFiles());
			mIntent.putExtra("Payment", "File");
			mIntent.putExtra(FilesActivity.EXTRA_FILES_DATA, od);
			startActivity(mIntent);
			finish();
		} else {

			// These flags are set before the map opens only when the payment succeeded without
			// files.
			AppSettings.getInstance().setNewIntent(true);
			AppSettings.getInstance().setIsFromSplash(true);
			Intent mIntent = new Intent(this, MapActivity.class);
			startActivity(mIntent);
			finish();
		}
	}
	
	/**
	 * Shows the transaction id and opens the map on Continue; the dialog does not finish this
	 * activity.
	 */
	private void showFailDialog(PaymentStatusResponse pr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Payment failed");
		builder.setMessage("Your payment " + pr.getTransactionId() + " was failed...");
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent mIntent = new Intent(PaymentSuccess.this, MapActivity.class);
				startActivity(mIntent);
			}
		});
		builder.show();
	}
	
	/**
	 * Lists the paid files from the order data. Tapping a file downloads it from the GIS download
	 * URL, and OK closes the dialog and opens the map. data.getData() and its file list must be
	 * non-null.
	 */
	private void showSuccessDialog(PaymentStatusResponse data)
	{
		LayoutInflater li = getLayoutInflater();
		View l = li.inflate(R.layout.dialog_payment, (ViewGroup)getCurrentFocus());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(l);
		TextView textView = (TextView)l.findViewById(R.id.payment_title);
		textView.setText("PaymentSuccess");
		TextView paymentSuccess = (TextView)l.findViewById(R.id.payment_success);
		paymentSuccess.setText(data.getData().toString());
		ListView list = (ListView)l.findViewById(R.id.payed_files);
        final FileDataAdapter fileAdapter = new FileDataAdapter(getBaseContext());
        for(FileData fd: data.getData().getFiles()){
          	fileAdapter.add(fd);
        }
        list.setAdapter(fileAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				FileData fd = fileAdapter.getItem(position);
				Downloader cd = new Downloader(PaymentSuccess.this, fd, Downloader.Target.download);
				cd.execute(UrlHelper.getGisDownloadUrl());
			}
		});
		
		View ok = l.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent mIntent = new Intent(PaymentSuccess.this, MapActivity.class);
				startActivity(mIntent);
			}
		});
		alert = builder.create();
		builder.show();
	}
}
