/*
 * Polls a payment server for the status of payment transactions and turns the final answer into a
 * notification and app-wide broadcasts. Each start command reads a transaction id and order type
 * from the intent, registers an OrderStatus in mTransactionMap, and runs one status request on a
 * new thread. The reply is posted to handler, which runs on the thread that created the service.
 * The handler counts replies per transaction and ends the transaction on rejection, on execution,
 * on a failed reply or after too many unfinished replies; it stops the service once the map is
 * empty. Executed service orders also refresh the user's rights through rightsHandler, which
 * switches off the reserved map layer and asks for the GIS services to be reloaded.
 */
package lv.lanribex.mobile.ui.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetPaymentStatusCommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.PaymentStatusResponse;
import lv.lanribex.mobile.models.RightsResponse;
import lv.lanribex.mobile.models.data.CadasterLayer;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.GetProfileRights;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;

public class PaymentStatusService extends Service
{
	/**
	 * Checked at each start: if this shared list already holds the instance, the start returns at
	 * once without polling. The list is created on the first start.
	 */
	public static List<PaymentStatusService> paymentStatusServices;
	/**
	 * Keyed by transaction id. An entry lives from the first start for that id until the handler
	 * ends it, and when the map becomes empty the service stops itself.
	 */
	Map<String, OrderStatus> mTransactionMap = new HashMap<String, OrderStatus>();

	/**
	 * Decides what follows an executed payment: SERVICE refreshes rights and usage time, while any
	 * other type, including a missing one, only sends a refresh broadcast.
	 */
	public enum OrderType { SERVICE, FILE }

	/**
	 * Status codes compared against PaymentStatusResponse.getStatus(); PaymentSuccess also
	 * compares against REJECTED.
	 */
	public static String EXECUTED = "E";
	public static String PROCESSING = "P";
	public static String REJECTED = "R";

	/**
	 * Extras of the latest start command, shared by all transactions in the map; only its
	 * usageTime is read, and only when a SERVICE order is executed.
	 */
	Bundle bundle;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so no binder is offered.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(paymentStatusServices == null){
			paymentStatusServices = new ArrayList<PaymentStatusService>();
		}
		if(paymentStatusServices.contains(this)){
			return START_STICKY_COMPATIBILITY;
		}
		// A null intent, or a NullPointerException while reading it, returns START_NOT_STICKY, so
		// the system does not recreate the service for this start after the process is killed.
		if(intent != null){

			try{
				bundle = intent.getExtras();
				String transaction_id = intent.getStringExtra("transaction_id");
				// getSerializableExtra gives null when order_type is missing; the null type is
				// stored and later handled like a non-SERVICE order.
				OrderType orderType = (OrderType) intent.getSerializableExtra("order_type");
				checkPaymentStatus(transaction_id, orderType);
			}catch (NullPointerException npe)
			{
				if (App.DEBUG) npe.printStackTrace();
				return START_NOT_STICKY;
			}

			return super.onStartCommand(intent, flags, startId);
		}else {
			return START_NOT_STICKY;
		}
	}

	/**
	 * The entry is registered before the request thread starts, so the handler finds it when the
	 * reply arrives; a later start for the same transaction keeps it, so its reply count goes on.
	 * Each call sends exactly one request.
	 */
	private void checkPaymentStatus(final String transactionId, OrderType orderType)
	{
		if (!mTransactionMap.containsKey(transactionId))
			mTransactionMap.put(transactionId, new OrderStatus(this, orderType));
		// The status command runs on this new thread, away from the thread that owns handler. Its
		// result goes back only through a message.
		final Thread t = new Thread(new Runnable()
		{
			public void run() {
				GetPaymentStatusCommand.Params pr = new GetPaymentStatusCommand.Params();
				pr.setSessionId(AppSettings.getInstance().getSessionId());
				pr.setTransactionId(transactionId);
				pr.setLanguage(AppSettings.getInstance().getLanguage());
				// execute returns the parsed reply on this worker thread.
				PaymentStatusResponse rezult = new GetPaymentStatusCommand()
				.execute(pr.build());
				processPaymentStatusResponse(rezult);
			}

			private void processPaymentStatusResponse(PaymentStatusResponse rezult) {
				try{
					// The transaction id is written onto the response because the handler finds
					// the map entry by it. A null response throws here and is caught, and no
					// message is sent, so the entry stays in the map and the service keeps
					// running.
					Message msg = handler.obtainMessage();
					rezult.setTransactionId(transactionId);
					msg.obj = rezult;
					// what = 1 marks a successful request and 0 a failed one; the handler examines
					// the status code only when what = 1.
					if (rezult.isSuccess())
					{
						msg.what = 1;
					} else
					{
						msg.what = 0;
					}
					handler.sendMessage(msg);
				}catch (NullPointerException npe)
				{
					if (App.DEBUG) npe.printStackTrace();
				}
			}
		});
		t.start();
	}

	private int repeatCount = 0;
	/**
	 * Built with the default constructor, so it runs on the looper of the thread that created the
	 * service, and all map changes and stopSelf happen on that thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PaymentStatusResponse data = (PaymentStatusResponse) msg.obj;
			if(data != null)
			{
				OrderStatus os = mTransactionMap.get(data.getTransactionId());
				// Every reply counts, whatever its outcome, toward the limit that is checked for
				// PROCESSING and unknown statuses.
				os.setRepeatCount(os.getRepeatCount() + 1);

				if(msg.what == 1 )
				{
					// Rejected, executed and failed replies all end the transaction the same way:
					// they cancel its alarm through both App handles and drop its map entry.
					if(data.getStatus().equals(REJECTED)){
						App.getCurrent().removeAlarm(data.getTransactionId());
						mTransactionMap.remove(data.getTransactionId());
						App.getInstance().removeAlarm(data.getTransactionId());
						showFailNotification(data);
					}
					else if(data.getStatus().equals(EXECUTED))
					{
						App.getCurrent().removeAlarm(data.getTransactionId());
						mTransactionMap.remove(data.getTransactionId());
						OrderType mType = os.getOrderType();
						App.getInstance().removeAlarm(data.getTransactionId());
						showNotification(data);
						if(mType != null && mType.equals(OrderType.SERVICE))
						{
							GetProfileRights pu = new GetProfileRights(rightsHandler);
							pu.getRights(AppSettings.getInstance().getSessionId());

							// usageTime is in seconds and becomes an absolute end time; for
							// example, 3600 read at 12:00 stores 13:00 in milliseconds. A value of
							// zero, or no value, leaves the stored usage time unchanged and sends
							// no broadcast.
							int usageSeconds = 0;
							if(bundle != null)
							{
								usageSeconds = bundle.getInt("usageTime", 0);
							}

							if( usageSeconds != 0 )
							{
								Calendar c = Calendar.getInstance();
								c.add(Calendar.SECOND, usageSeconds);
								AppSettings.getInstance().setUsageTime(c.getTimeInMillis());
								Intent si = new Intent("lv.lanribex.mobile.intent.action.SERVICE_USAGE");
								sendBroadcast(si);
							}

						} else {
							Intent si = new Intent("lv.lanribex.mobile.intent.action.PAYMENT_SUCCESS_REFRESH");
							sendBroadcast(si);
						}
					}
					else if(data.getStatus().equals(PROCESSING))
					{
						// The 16th reply that is still PROCESSING is the first with a count above
						// 15, and it ends polling. Earlier ones keep the entry, so a later start
						// for the same id continues the count.
						if(os.getRepeatCount() > 15)
						{
							App.getCurrent().removeAlarm(data.getTransactionId());
							mTransactionMap.remove(data.getTransactionId());
							App.getInstance().removeAlarm(data.getTransactionId());
						} else
						{
							if (App.DEBUG){
							}
						}
					}
					else
					{
						// Any other status follows the same 16-reply limit.
						if(os.getRepeatCount() > 15)
						{
							App.getCurrent().removeAlarm(data.getTransactionId());
							mTransactionMap.remove(data.getTransactionId());
							App.getInstance().removeAlarm(data.getTransactionId());
						}
					}
				} else {
					// A failed request ends the transaction at once, without using the retry
					// count.
					App.getCurrent().removeAlarm(data.getTransactionId());
					mTransactionMap.remove(data.getTransactionId());
					App.getInstance().removeAlarm(data.getTransactionId());
				}
				// No transaction is left to poll, so the service stops.
				if (mTransactionMap.isEmpty())
					stopSelf();
			}
		}
	};


	/**
	 * Receives the rights reply that is requested after an executed SERVICE order. On success it
	 * stores the rights and takes the service returned by MapService.removeRservedLayer; it
	 * switches off that service's drawer entry and, if the service can expand, each of its layer
	 * entries. The CALL_GIS_SERVICES broadcast goes out whether or not the rights request
	 * succeeded.
	 */
	final Handler rightsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RightsResponse data = (RightsResponse) msg.obj;
			if(msg.what == 1 )
			{
				AppSettings.getInstance().setRights(data.getItems());
				CadasterService gch =  MapService.removeRservedLayer();
				if( gch != null )
				{
					if(gch.getCanExpand()) {
						for (CadasterLayer cl : gch.getLayers()) {
							// Layer keys join the layer id, "id_" and the service key; for
							// example, layer 7 of service "roads" gives "7id_roads".
							String id = String.valueOf(cl.getId() + "id_" + gch.getKey());
							ApplicationNavigation.getLayersItems().put(id, "off");
						}
					}
					ApplicationNavigation.getDrawerItems().put( gch.getKey(), "off" );
				}

			}
			Intent si = new Intent("lv.lanribex.mobile.intent.action.CALL_GIS_SERVICES");
			sendBroadcast(si);
		}

	};


	/**
	 * Called for REJECTED. Frees the reserved map layer and posts an error notification that opens
	 * PaymentSuccess. The Status bundle gets an empty file list only when order data is present,
	 * and has no list otherwise.
	 */
	final void showFailNotification(PaymentStatusResponse data)
	{
		MapService.removeRservedLayer();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotiService = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.ic_stat_kadastr_lv_message_ind;
		String tickerText = "kadastr.lv";
		CharSequence contentTitle = getString(R.string.error_dialog, "There was an error in the payment process. Please try again later");
		long when = System.currentTimeMillis();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		Bundle pData = new Bundle();
		pData.putString("PaymentStatus", data.getStatus());
		if (data.getData() != null) {
			pData.putString("PaymentServiceObject", data.getData().getServiceObject());
			pData.putString("PaymentServiceStatus", data.getData().getServiceStatus());
			pData.putString("PaymentServiceName", data.getData().getServiceName());
			pData.putString("PaymentId", data.getData().getId());
			pData.putParcelableArrayList("PaymentFilesList", new ArrayList<FileData>());
		}

		// Both the full response and the Status bundle are attached, but PaymentSuccess reads only
		// the bundle.
		Intent notificationIntent = new Intent(this, PaymentSuccess.class);
		notificationIntent.putExtra("PaymentStatusResponse", data);
		notificationIntent.putExtra("Status", pData);

		// FLAG_UPDATE_CURRENT puts these extras into any existing matching PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentTitle(contentTitle).setContentText("").setContentIntent(contentIntent);

		// Notification id 1 is shared with showNotification, so a later payment notification
		// replaces this one.
		mNotiService.notify(1, builder.build());

	}

	/**
	 * Called for EXECUTED. Builds the Status bundle that PaymentSuccess reads: for public users
	 * from the top-level file list, and for other users from the order data, with each null field
	 * replaced by an empty string. "PaymentType" tells file orders from GIS services, while
	 * "Payment" is "File" in every branch.
	 */
	final void showNotification(PaymentStatusResponse data)
	{
		// Build.VERSION.SDK is the API level as a string; it is parsed here to choose the
		// notification style below.
		int version = Integer.parseInt(Build.VERSION.SDK);

		Bundle pData = new Bundle();
		if(AppSettings.getInstance().isPublicUser()) {
			pData.putString("PaymentStatus", data.getStatus());
			if (data.getFiles() != null && data.getFiles().size() > 0) {
				pData.putString("PaymentType", "File");
				// The cast requires getFiles() to return an ArrayList.
				pData.putParcelableArrayList("PaymentFilesList", (ArrayList<? extends Parcelable>) data.getFiles());
				pData.putString("Payment", "File");
				// mfd and fd are the same first element, so its filename is rewritten in place as
				// the id, "---" and the old name before the download starts; for example, 12 and
				// plan.pdf give 12---plan.pdf.
				FileData mfd = data.getFiles().get(0);
				FileData fd = data.getFiles().get(0);
				mfd.setFilename(fd.getId() + "---" + fd.getFilename());
				Downloader cd = new Downloader(this, mfd, Downloader.Target.download);
				cd.execute(UrlHelper.getGisDownloadUrl());
			} else {
				pData.putParcelableArrayList("PaymentFilesList", new ArrayList<FileData>());
				pData.putString("PaymentType", "GisService");
				pData.putString("Payment", "File");
			}
		}
		else
		{
			pData.putString("PaymentStatus", data.getStatus());
			if(data.getData() != null) {
				if (data.getData().getDate() != null) {
					pData.putString("PaymentDate", data.getData().getDate());
				} else {
					pData.putString("PaymentDate", "");
				}

				if (data.getData().getServiceObject() != null) {
					pData.putString("PaymentServiceObject", data.getData().getServiceObject());
				} else {
					pData.putString("PaymentServiceObject", "");
				}

				if (data.getData().getServiceStatus() != null) {
					pData.putString("PaymentServiceStatus", data.getData().getServiceStatus());
				} else {
					pData.putString("PaymentServiceStatus", "");
				}

				if (data.getData().getServiceName() != null) {
					pData.putString("PaymentServiceName", data.getData().getServiceName());
				} else {
					pData.putString("PaymentServiceName", "");
				}

				if (data.getData().getId() != null) {
					pData.putString("PaymentId", data.getData().getId());
				} else {
					pData.putString("PaymentId", "");
				}
				if (data.getData().getFiles() != null && data.getData().getFiles().size() > 0) {
					pData.putParcelableArrayList("PaymentFilesList", (ArrayList<? extends Parcelable>) data.getData().getFiles());
					pData.putString("PaymentType", "File");
					pData.putString("Payment", "File");
				} else {
					pData.putParcelableArrayList("PaymentFilesList", new ArrayList<FileData>());
					pData.putString("PaymentType", "GisService");
					pData.putString("Payment", "File");
				}
			}else {
				pData.putString("PaymentDate", "");
				pData.putString("PaymentServiceObject", "");
				pData.putString("PaymentServiceStatus", "");
				pData.putString("PaymentServiceName", "");
				pData.putString("PaymentId", "");
				pData.putParcelableArrayList("PaymentFilesList", new ArrayList<FileData>());
				pData.putString("PaymentType", "GisService");
				pData.putString("Payment", "File");
			}
		}

		Intent intent = new Intent(this, PaymentSuccess.class);
		intent.putExtra("Status", pData);
		// Request code 0 and the PaymentSuccess target match the PendingIntent of the fail
		// notification, so with FLAG_UPDATE_CURRENT the two share one PendingIntent and the newest
		// extras win.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		String contentText = "";
		// Only public users with a file order get the text about files; everyone else gets an
		// empty line.
		if(AppSettings.getInstance().isPublicUser() && "File".equals(pData.getString("PaymentType"))) {
			contentText = getString(R.string.market_payment_success_text);
		}

		// Both branches post notification id 1. The newer branch also cancels the notification on
		// tap and takes its ticker from a string resource.
		if (version < Build.VERSION_CODES.HONEYCOMB){
			int icon = R.drawable.ic_stat_kadastr_lv_message_ind;
			String tickerText = "kadastr.lv";
			CharSequence contentTitle = getString(R.string.payment_success);
			long when = System.currentTimeMillis();
			Notification notification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
					.setContentText(contentText).setContentIntent(pIntent).build();

			mNotificationManager.notify(1, notification);
		}
		//if API11+ use NotificationCompat from the support
		else
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentIntent(pIntent);
			builder.setSmallIcon(R.drawable.ic_stat_kadastr_lv_message_ind);
			builder.setAutoCancel(true);
			String tickerText = getString(R.string.bill_service);
			builder.setTicker(tickerText);
			builder.setContentTitle(getString(R.string.payment_success));;
			builder.setContentText(contentText);
			Notification notification = builder.build();
			mNotificationManager.notify(1, notification);
		}
	}

	/**
	 * Polling state for one transaction: the order type set at its first start and the number of
	 * replies the handler has counted so far.
	 */
	static class OrderStatus
	{
		final PaymentStatusService service;
		OrderType orderType;
		int repeatCount;

		public OrderStatus(PaymentStatusService service, OrderType orderType)
		{
			this.service = service;
			this.orderType = orderType;
			this.repeatCount = 0;
		}

		public OrderType getOrderType() {
			return orderType;
		}

		public void setOrderType(OrderType orderType) {
			this.orderType = orderType;
		}

		public int getRepeatCount() {
			return repeatCount;
		}

		public void setRepeatCount(int repeatCount) {
			this.repeatCount = repeatCount;
		}		
	}
}
