/*
 * Shows the price of an ordered service and lets the user pay for it, either as a bill or through
 * a payment page in an embedded WebView. The activity hosts one fragment that reads the order
 * details from the launching intent. Unless it was started from bills, the fragment loads the
 * price through a loader and then shows the payment buttons that fit the price and the user type.
 * A chosen payment route goes to PaymentInitializer, whose handler opens FilesActivity, loads a
 * URL, or posts form data into the WebView. While pages load, a WebView client catches the
 * server's payment and auth return URLs, and a JavaScript bridge scrapes a transaction id from
 * each finished page. Each id it finds schedules a repeating PaymentStatusService alarm, and a
 * 120-second timer per page reports a failure if the page never finishes.
 */
package lv.lanribex.mobile.ui.market;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetServicePriceCommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.loaders.UrlLoader;
import lv.lanribex.mobile.models.InitializePaymentResponse;
import lv.lanribex.mobile.models.ServicePriceResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.AccountActivity;
import lv.lanribex.mobile.ui.FilesActivity;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;
import lv.lanribex.mobile.ui.map.Dialog;
import lv.lanribex.mobile.ui.map.EnableInternetDialog;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.map.WaitingForPaimentDialog;
import lv.lanribex.mobile.ui.map.WsError;
import lv.lanribex.mobile.ui.orders.OrderInSlsDetailActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * Shell activity whose whole content is a MarketFragment built from the launching intent's extras,
 * with an upper-case market title and a home button that acts as back.
 */
public class MarketActivity extends BaseActivity {
	
	private String mServiceCode;

	/**
	 * Host (and port) of the app server, whose /service/payment and /service/auth pages end a
	 * WebView flow.
	 */
	public static String appHost() {
		return UrlHelper.getBaseUrl().replaceFirst("(?i)^https?://", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras. The fragment reads its own copies of these
		// values in onAttach.
		mServiceCode = getIntent().getExtras().getString("serviceCode");
		MarketFragment fragment = new MarketFragment();
		if(getIntent() != null) {
			// The extras also become the fragment arguments; shouldOverrideUrlLoading later reads
			// "billOrderId" from them.
			fragment.setArguments(getIntent().getExtras());
		}
		setContentView(fragment);
		setupActionBar();
		getLanguage();
		String title = getString(R.string.activity_name_market).toUpperCase();
		getSupportActionBar().setTitle(title);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean itemSelected = true;
		// The action bar home button behaves exactly like the back key; any other item falls
		// through to BaseActivity.
		switch (item.getItemId()) {
		case android.R.id.home:			
			onBackPressed();			
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	/**
	 * Owns the whole purchase screen: price loading, choice of payment route, WebView payment
	 * pages, the per-page timeout and the status alarms. It is also the loader callback for the
	 * price and the click listener for the image and the three route buttons.
	 */
	public static class MarketFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ServicePriceResponse>, View.OnClickListener {

		Button btnIncludeToBill;
		Button btnMobili;
		Button btnLatvija;	
		LinearLayout buttonsHolder;
		TextView tvServiceInfo, tvServicePrice, tvServiceName;
		WebView webViewPayments;
		ImageView ivFile;
		TextView beAware;
		/**
		 * Kept so that later UI can read the price info after onLoadFinished.
		 */
		ServicePriceResponse servicePriceResponse;
		String mServiceCode;
		/**
		 * When the intent supplies a URL, onCreateView skips the button choice and opens this URL
		 * at once. A non-null value also changes what the payment return URL leads to in
		 * shouldOverrideUrlLoading.
		 */
		String mUrl;
		/**
		 * When true, onActivityCreated never starts the price loader, so all route buttons stay
		 * hidden.
		 */
		private Boolean mFromBills;
		String mObject;
		/**
		 * Shared by every path: the route clicks and paymentSelected create it, the loader
		 * listener and the result handlers dismiss it, and the chrome client shows or dismisses it
		 * as page progress changes.
		 */
		ProgressDialog progressDialog;
		private String mTransactionId;
		private String mServiceName;
		
		/**
		 * The loader only fetches the URL in the background. On success the WebView loads the
		 * loader's own URL, and the fetched string is not used. Failure and timeout both close the
		 * progress dialog and report a failed payment.
		 */
		UrlLoader.OnUrlLoadCompleteListener<String> urlLoaderListener = new UrlLoader.OnUrlLoadCompleteListener<String>() {
		    @Override
		    public void onLoadFailed(Loader<String> loader) {
		    	progressDialog.dismiss();
		    	Dialog.show(getActivity(), getActivity().getString(R.string.payment_failed));
		    }

		    @Override
		    public void onLoadTimeOut(Loader<String> loader) {
		    	progressDialog.dismiss();
		    	Dialog.show(getActivity(), getActivity().getString(R.string.payment_failed));
		    }

		    @Override
		    public void onLoadComplete(Loader<String> loader, String data) {
		    	progressDialog.dismiss();
				webViewPayments.loadUrl(((UrlLoader) loader).getUrl());
		    }
		};;	

		@Override
		public void onAttach(Activity activity) {
			// Copies the order details from the activity's intent: service code and name, the
			// "cadsrNum" object, an optional direct URL, its transaction id and the fromBills
			// flag, which defaults to false.
			super.onAttach(activity);
			if(activity.getIntent() != null) {
				mServiceCode = activity.getIntent().getStringExtra("serviceCode");
				mServiceName = activity.getIntent().getStringExtra("serviceName");
				mObject = activity.getIntent().getStringExtra("cadsrNum");
				mUrl = activity.getIntent().getStringExtra("url");
				mTransactionId = activity.getIntent().getStringExtra("transactionId");
				mFromBills = activity.getIntent().getBooleanExtra("fromBills", false);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_market, container, false);
			tvServiceInfo = (TextView) v.findViewById(R.id.tvServiceInfo);
			tvServiceName = (TextView) v.findViewById(R.id.tvServiceName);
			tvServicePrice = (TextView) v.findViewById(R.id.tvServicePrice);
			webViewPayments = (WebView) v.findViewById(R.id.webViewPayments);
			ivFile = (ImageView) v.findViewById(R.id.ivFile);
			buttonsHolder = (LinearLayout) v.findViewById(R.id.buttonsHolder);
			beAware = (TextView) v.findViewById(R.id.tvBeAware);
			
			tvServiceName.setText(R.string.service);
			
			// NIVKIS gets the map picture and its own warning. TXT_DATA gets the data warning only
			// for public users, otherwise an empty line. Any other code shows its service name, or
			// leaves the text empty so onLoadFinished can fill in the server's info.
			if("NIVKIS".equalsIgnoreCase(mServiceCode)) {
				beAware.setText(R.string.tv_be_aware_market_niv);
				beAware.setVisibility(View.VISIBLE);
				ivFile.setImageResource(R.drawable.map_no_border);
				tvServiceInfo.setText(R.string.service_niv);
			} else {
				ivFile.setImageResource(R.drawable.file_no_border);
				if("TXT_DATA".equalsIgnoreCase(mServiceCode)){
					tvServiceInfo.setText(R.string.service_txt);
					if (AppSettings.getInstance().isPublicUser()) {
						beAware.setText(getString(R.string.tv_be_aware_data) + "\n" + getString(R.string.tv_comment_be_aware_data));
					} else {
						beAware.setText("");
					}
					beAware.setVisibility(View.VISIBLE);
				} else {
					tvServiceInfo.setText(mServiceName != null && mServiceName.length() > 0 ? mServiceName:"");
					beAware.setText(R.string.tv_be_aware_market);
					beAware.setVisibility(View.VISIBLE);
				}
			}
			ivFile.setOnClickListener(this);
			btnIncludeToBill = (Button) v.findViewById(R.id.btnIncludeToBill);
			btnIncludeToBill.setVisibility(View.VISIBLE);
			btnIncludeToBill.setOnClickListener(this);
			btnMobili = (Button) v.findViewById(R.id.btnMobili);
			btnMobili.setOnClickListener(this);
			btnLatvija = (Button) v.findViewById(R.id.btnLatvija);
			btnLatvija.setOnClickListener(this);		
			// All three route buttons start hidden; onLoadFinished decides which of them to reveal
			// once the price is known.
			btnIncludeToBill.setVisibility(View.GONE);
			btnMobili.setVisibility(View.GONE);
			btnLatvija.setVisibility(View.GONE);
			// Direct-URL mode: the status alarm starts first, under the intent's transaction id,
			// which must then be non-null because setAlarmForCheckStatus hashes it. Next the URL
			// is fetched, and the view switches to WebView mode. The view is passed in because
			// getView() has no value yet inside onCreateView.
			if(mUrl != null){
				setAlarmForCheckStatus(mTransactionId, PaymentStatusService.OrderType.FILE);
				UrlLoader mLoader = new UrlLoader(getActivity(), mUrl);
				mLoader.registerListener(urlLoaderListener);
				mLoader.forceLoad();
				paymentSelected(v);
			}
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loader id 0. initLoader reuses an existing loader across configuration changes
			// instead of asking for the price again.
			if(!mFromBills) {
				getLoaderManager().initLoader(0, null, this);
			}
		}

		@Override
		public Loader<ServicePriceResponse> onCreateLoader(int id, Bundle args) {
			// The price request carries the session id, the service code and the object number,
			// plus the language of the containing activity.
			GetServicePriceCommand.Params mParams = new GetServicePriceCommand.Params(AppSettings.getInstance().getSessionId(), mServiceCode, mObject);
			mParams.setLanguage(getContainedActivity().getLanguage());
			GetServicePriceCommand cmd = new GetServicePriceCommand();
			Loader<ServicePriceResponse> loader = new BaseCommandLoader<ServicePriceResponse>( getActivity(), cmd, mParams);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ServicePriceResponse> loader,
				ServicePriceResponse data) {

			servicePriceResponse = data;
			if (data.isSuccess()) {

				// Server info fills the service text only when onCreateView left it empty and the
				// code is neither NIVKIS nor TXT_DATA. For example, an info of Parcel data is
				// shown as "Parcel data", in quotes.
				if(data.getPriceData() != null && !"NIVKIS".equalsIgnoreCase(mServiceCode) && !"TXT_DATA".equalsIgnoreCase(mServiceCode) && tvServiceInfo.getText().length() == 0)
					tvServiceInfo.setText("\"" +data.getPriceData().getInfo() + "\"");
				if(data.getPriceData() != null)
					tvServicePrice.setText(getString(R.string.tv_market_netto) + " " + data.getPriceData().getPriceText());
				// A price of exactly 0 shows a single button relabelled with the free-order text.
				// Public and single-payment users get it on btnLatvija; everyone else gets it on
				// the bill button. A non-zero price shows the mobile and Latvija buttons to public
				// and single-payment users, and only the bill button to the rest.
				if(data.getPriceData() != null && data.getPriceData().getPriceAmount() == 0f) {
					if (AppSettings.getInstance().isPublicUser()) {
						btnLatvija.setText(getString(R.string.activity_name_market_latvia));
						btnIncludeToBill.setVisibility(View.GONE);
						btnMobili.setVisibility(View.GONE);
						btnLatvija.setVisibility(View.VISIBLE);
					} else if(AppSettings.getInstance().isSinglePayment()) {
						btnLatvija.setText(getString(R.string.activity_name_market_latvia));
						btnIncludeToBill.setVisibility(View.GONE);
						btnMobili.setVisibility(View.GONE);
						btnLatvija.setVisibility(View.VISIBLE);
					} else {
						btnIncludeToBill.setText(getString(R.string.activity_name_market_latvia));
						btnIncludeToBill.setVisibility(View.VISIBLE);
						btnMobili.setVisibility(View.GONE);
						btnLatvija.setVisibility(View.GONE);
					}
				} else {
					if (AppSettings.getInstance().isPublicUser()) {
						btnIncludeToBill.setVisibility(View.GONE);
						btnMobili.setVisibility(View.VISIBLE);
						btnLatvija.setVisibility(View.VISIBLE);
					} else if(AppSettings.getInstance().isSinglePayment()) {
						btnIncludeToBill.setVisibility(View.GONE);
						btnMobili.setVisibility(View.VISIBLE);
						btnLatvija.setVisibility(View.VISIBLE);
					} else {
						btnIncludeToBill.setVisibility(View.VISIBLE);
						btnMobili.setVisibility(View.GONE);
						btnLatvija.setVisibility(View.GONE);
					}
				}
			} else {
				// A failed price lookup leaves nothing to buy, so the dialog cannot be dismissed
				// except by OK, which goes back.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(R.string.error_title).setMessage(data.getMessage());
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().onBackPressed();
					}
				});
				b.setCancelable(false);
				AlertDialog d = b.create();
				d.show();
			}
		}
		
		private String capitalize(String sourceString) {
			return Character.toUpperCase(sourceString.charAt(0))
					+ sourceString.substring(1);
		}	

		@Override
		public void onLoaderReset(Loader<ServicePriceResponse> loader) {

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnIncludeToBill:
				// The bill route never opens the WebView. Its progress dialog can be cancelled,
				// and cancelling finishes the whole activity.
				progressDialog = ProgressDialog.show(getActivity(), "Lanribex.lv", getString(R.string.market_init_bill_onclick_dialog_text), true, true, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().finish();
						
					}
				});
				initBillPayment();
				break;
			case R.id.btnLatvija:
				// Both web routes switch to the WebView first, so the progress dialog and the page
				// clients are ready before the result arrives. The strings "viss" and "mobilly"
				// are matched again against response.getPayment() in the handler.
				paymentSelected(null);
				initLatviaPayment("viss");
				break;
			case R.id.btnMobili:
				paymentSelected(null);
				initLatviaPayment("mobilly");
				break;
			}

		}
		
		// Handler messages
		private final int MSG_PAGE_TIMEOUT = 1;	
		/**
		 * Per-page load limit in milliseconds: 120 × 1000 = 120 000, that is two minutes.
		 */
		long timeout = 120*1000;
		/**
		 * Set when a page starts and cleared when it finishes or fails, so a timer task that fires
		 * after that does nothing. The task also clears it itself, so at most one timeout message
		 * is posted per page.
		 */
		boolean timerActive;
		/**
		 * Created with the no-argument Handler constructor, so it runs on the thread that built
		 * the fragment. This lets the Timer's background thread hand the timeout over to UI code.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PAGE_TIMEOUT:
					webViewPayments.setVisibility(View.INVISIBLE);
					// The error dialog appears only while the activity is still attached and
					// marked active. Any exception from showing it is ignored, so a late timeout
					// cannot crash the screen.
					if(getActivity() != null && ((BaseActivity)getActivity()).active) {
						try {
							WsError.show(getActivity(), getResources().getString(R.string.payment_failed), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getActivity().onBackPressed();
								}
							});	
						} catch(Exception e) {
							
						}
					}
					break;

				default:
					break;
				}
			}
		};
		/**
		 * Replaced with a new Timer on every page start; onReceivedError and onPageFinished cancel
		 * whichever one is current.
		 */
		Timer mTimer;
		
		/**
		 * Switches the screen into payment mode. It shows a progress dialog that cannot be
		 * cancelled, hides the route chooser and installs fresh page clients. It also enables
		 * JavaScript and registers the bridge named HTMLOUT, which the script injected in
		 * onPageFinished calls.
		 */
		private void paymentSelected(View v) {
			progressDialog = ProgressDialog.show(getActivity(), "Lanribex.lv",
					getString(R.string.market_init_latvia_onclick_dialog_text),
					true);
			webViewPayments.setVisibility(View.VISIBLE);
			buttonsHolder.setVisibility(View.GONE);
			// A null view means the caller is a click, after onCreateView has returned, so
			// getView() is available by then.
			if(v == null) {
				v = getView();
			}
			v.findViewById(R.id.tvChoosePayment).setVisibility(View.GONE);
			btnIncludeToBill.setVisibility(View.GONE);
			btnMobili.setVisibility(View.GONE);
			btnLatvija.setVisibility(View.GONE);
			webViewPayments.setWebViewClient(new CustomWebViewClient());
			webViewPayments.setWebChromeClient(new CustomWebChromeClient());
			webViewPayments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webViewPayments.getSettings().setJavaScriptEnabled(true);
			webViewPayments.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
			
		}	

		/**
		 * Undoes paymentSelected after a cancelled Latvia payment. It shows the mobile and Latvija
		 * buttons whatever the user type is, never the bill button, and leaves the JavaScript
		 * bridge registered.
		 */
		final void hideWebView(View v) {
			webViewPayments.setVisibility(View.GONE);
			buttonsHolder.setVisibility(View.VISIBLE);
			if(v == null) {
				v = getView();
			}
			v.findViewById(R.id.tvChoosePayment).setVisibility(View.VISIBLE);
			btnIncludeToBill.setVisibility(View.GONE);
			btnMobili.setVisibility(View.VISIBLE);
			btnLatvija.setVisibility(View.VISIBLE);
			webViewPayments.setWebViewClient(new CustomWebViewClient());
			webViewPayments.setWebChromeClient(new CustomWebChromeClient());
			webViewPayments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webViewPayments.getSettings().setJavaScriptEnabled(true);
		}

		private void showServiceInfoDialog() {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			TextView messageTextView = new TextView(getActivity());
			messageTextView.setText(servicePriceResponse.getPriceData().getInfo());
			messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			b.setView(messageTextView);
			b.show();
		}

		/**
		 * NIVKIS orders are tracked as SERVICE and all other codes as FILE. mServiceCode must be
		 * non-null here. The anonymous handler receives the initializer's result, with what == 1
		 * meaning success.
		 */
		private void initLatviaPayment(String payment) {
			PaymentInitializer initializer = new PaymentInitializer(MarketFragment.this, mServiceCode.equalsIgnoreCase("NIVKIS")?PaymentStatusService.OrderType.SERVICE:PaymentStatusService.OrderType.FILE);
			initializer.initPayment(payment, mServiceCode, mObject, new ExtendedHandler(initializer) {
				
				private String encodeParams(String text) {
					String res = "";
					try {
						res = URLEncoder.encode(text, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					return res;
				}

				@Override
				public void handleMessage(Message msg) {
					InitializePaymentResponse response = (InitializePaymentResponse) msg.obj;
					if (msg.what == 1) {
						if("viss".equals(response.getPayment())) {
							// If the response carries files, they go straight to FilesActivity.
							// Otherwise a "viss" payment fetches its URL through the shared
							// listener, which loads the page and closes the progress dialog.
							if(response.getIntiPaymentData() != null && response.getIntiPaymentData().getFiles() != null) {
								Intent i = new Intent(getActivity(), FilesActivity.class);
								i.putExtra(FilesActivity.EXTRA_FILES_DATA,
										response.getIntiPaymentData());
								startActivity(i);
							} else {
								UrlLoader mLoader = new UrlLoader(getActivity(),
										response.getUrl());
								mLoader.registerListener(MarketFragment.this.urlLoaderListener);
								mLoader.forceLoad();
							}
						} else if("mobilly".equals(response.getPayment())) {
							if(response.getIntiPaymentData() != null && response.getIntiPaymentData().getFiles() != null) {
								Intent i = new Intent(getActivity(), FilesActivity.class);
								i.putExtra(FilesActivity.EXTRA_FILES_DATA,
										response.getIntiPaymentData());
								startActivity(i);
							} else {
								// A "mobilly" payment posts a form to the response URL inside the
								// WebView. The fields are taken from the init data in this fixed
								// order and URL-encoded by getBytesFromArray.
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("AMOUNT",
										response.getIntiPaymentData().getAmount()));
								params.add(new BasicNameValuePair("DESCRIPTION",
										response.getIntiPaymentData()
												.getDescription()));
								params.add(new BasicNameValuePair("REDIRECT_URL",
										response.getIntiPaymentData()
												.getRedirectUrl()));
								params.add(new BasicNameValuePair("RESPONSE_URL",
										response.getIntiPaymentData()
												.getResponseUrl()));
								params.add(new BasicNameValuePair("SERVICE_ID",
										response.getIntiPaymentData()
												.getServiceId()));
								params.add(new BasicNameValuePair("SIGNATURE",
										response.getIntiPaymentData()
												.getSignature()));
								params.add(new BasicNameValuePair("TRANS_ID",
										response.getIntiPaymentData().getTransId()));
								params.add(new BasicNameValuePair("LANG",
										response.getIntiPaymentData().getLang()));
								webViewPayments.postUrl(response.getUrl(),
										getBytesFromArray(params));
							}
						}
									
					} else {
						progressDialog.dismiss();
						// The server's natural-person data notice, recognised in English, Latvian
						// or Russian, offers login instead of a retry. The AuthorizeActivity
						// intent carries the same service code and object number, so the purchase
						// can continue after authorisation; cancel finishes this screen.
						if (response != null && response.getMessage() != null && (response.getMessage().contains("To protect natural person data,") ||
								response.getMessage().contains("Fizisko personu datu aizsardzības nolūkos,") ||
								response.getMessage().contains("В целях защиты данных физических лиц"))) {
							AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
							b.setTitle(R.string.vags).setMessage(
									response.getMessage());
							b.setPositiveButton(R.string.authorize,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent i = new Intent(getActivity(),
													AuthorizeActivity.class);
											i.setAction(AuthorizeActivity.INTENT_TO_BUY);
											i.putExtra("serviceCode", mServiceCode);
											i.putExtra("cadsrNum", mObject);
											getActivity().startActivity(i);
										}
									});
							b.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											getActivity().finish();
										}
									});
							b.setCancelable(false);
							AlertDialog d = b.create();
							d.show();
						} else if (!SessionDialog.checkSession(getActivity(),
								response.getMessage())) {
							AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
							String message = null;
							// For TYPICAL_INFO_PARCEL_PART_INFO, an object-not-found message from
							// the server is replaced by a local string; any other message is shown
							// as sent.
							if("TYPICAL_INFO_PARCEL_PART_INFO".equals(MarketFragment.this.mServiceCode) && Utils.checkObjectNotFoundMessage(response.getMessage())) {
								message = getString(R.string.typical_info_parcel_part_info_object_not_found);
							}
							b.setTitle(R.string.error_title).setMessage(message != null ? message : response.getMessage());
							b.setPositiveButton(R.string.retry,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Retry goes back through the same initializer that
											// the ExtendedHandler holds, and cancel returns the
											// screen to the button choice.
											getInitializer().retry();
											dialog.dismiss();
										}
									});
							b.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											MarketFragment.this.hideWebView(null);
										}
									});
							b.setCancelable(false);
							AlertDialog d = b.create();
							d.show();
						}
					}
				}
			});
		}

		/**
		 * Bill route. It uses the same order-type rule as initLatviaPayment, but sends "bill" as
		 * the payment type and never touches the WebView.
		 */
		private void initBillPayment() {

			PaymentInitializer initializer = new PaymentInitializer(MarketFragment.this,
					mServiceCode.equalsIgnoreCase("NIVKIS") ? PaymentStatusService.OrderType.SERVICE
							: PaymentStatusService.OrderType.FILE);

			initializer.initPayment("bill", mServiceCode, mObject,
					new ExtendedHandler(initializer) {

						@Override
						public void handleMessage(Message msg) {
							InitializePaymentResponse response = (InitializePaymentResponse) msg.obj;
							if (msg.what == 1) {
								// Only a success without a transaction id is acted on. A success
								// that carries one leaves the progress dialog open and the screen
								// unchanged.
								if (response.getTransactionId() == null) {
									if (isAdded()) {
										progressDialog.dismiss();
									}
									if(getActivity() != null) {
										// NIV service opens the map, other services open the account screen
										if(MarketFragment.this.mServiceCode != null && MarketFragment.this.mServiceCode.equals("NIVKIS")) {
											Intent intent = new Intent(getActivity(), MapActivity.class);
											int minutes = 0;
											if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
												// The "usageTime" extra is added to now as seconds:
												// 600 gives an end time 600 seconds later, stored
												// through setUsageTime. A missing or zero value
												// leaves the stored time unchanged.
												minutes = getActivity().getIntent().getExtras().getInt("usageTime", 0);
											}
											if(minutes != 0) {
												Calendar end = Calendar.getInstance();
												end.add(Calendar.SECOND, minutes);
												AppSettings.getInstance().setUsageTime(end.getTimeInMillis());
											}
											startActivity(intent);
											// Broadcast sent after the map opens so that listeners
											// for this action know a service is now in use.
											Intent walkthroughIntent = new Intent("lv.lanribex.mobile.intent.action.SERVICE_USAGE");
											getActivity().sendBroadcast(walkthroughIntent);
											getActivity().finish();
											
										} else {
											Intent intent = new Intent(getActivity(), AccountActivity.class);
											startActivity(intent);
											getActivity().finish();
										}
									}
								}
							} else {
								progressDialog.dismiss();
								if (!SessionDialog.checkSession(getActivity(), response.getMessage())) {
									AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
									String message = null;
									if("TYPICAL_INFO_PARCEL_PART_INFO".equals(MarketFragment.this.mServiceCode) && Utils.checkObjectNotFoundMessage(response.getMessage())) {
										message = getString(R.string.typical_info_parcel_part_info_object_not_found);
									}
									b.setTitle(R.string.error_title).setMessage(message != null ? message : response.getMessage());
									b.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getInitializer().retry();
											dialog.dismiss();
										}
									});
									// Unlike the Latvia route, cancel only closes the dialog, so
									// the bill button stays available for another try.
									b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									b.setCancelable(false);
									AlertDialog d = b.create();
									d.show();
								}
							}

						}
					});

		}

		/**
		 * Joins the pairs into a form body, name=value with the value URL-encoded and "&" between
		 * pairs. For example, AMOUNT 1.50 and LANG lv give "AMOUNT=1.50&LANG=lv". If encoding
		 * throws, the raw value is appended instead.
		 */
		final byte[] getBytesFromArray(ArrayList<NameValuePair> nameValuePairs) {
			final StringBuilder result = new StringBuilder();
			for (final NameValuePair nameValuePair : nameValuePairs) {
				if (result.length() > 0) {
					result.append("&");
				}
				try {
					result.append(nameValuePair.getName() + "="
							+ URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
				} catch (final Exception exception) {
					result.append(nameValuePair.getName() + "="
							+ nameValuePair.getValue());
				}
			}
			return EncodingUtils.getBytes(result.toString(), "BASE64");
		}
		
		/**
		 * Schedules repeated status checks for one transaction. The service intent carries all the
		 * launching extras plus transaction_id and order_type. Its request code is the id's
		 * hashCode, so different ids normally get separate PendingIntents. App keeps the operation
		 * under the id, and the transactionId must be non-null.
		 */
		public void setAlarmForCheckStatus(String transactionId, PaymentStatusService.OrderType orderType) {
			 AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
	    	 Intent intent = new Intent(getActivity(), PaymentStatusService.class);
	    	 if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
	    		 intent.putExtras(getActivity().getIntent().getExtras());
	    	 }
	    	 intent.putExtra("transaction_id", transactionId);
	    	 intent.putExtra("order_type", orderType);
	    	 PendingIntent operation = PendingIntent.getService(getActivity(), transactionId.hashCode(), intent, 0);
		     App.getCurrent().setAlarm(transactionId, operation);
		         // first check in 5 seconds
		     Calendar timeOfAlarm = Calendar.getInstance();
		     timeOfAlarm.add(Calendar.SECOND, 5);
		              // Setting up repeating of alarm time is timeOfAlarm, and interval between alarm triggering is 5 seconds
		     alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeOfAlarm.getTimeInMillis(), 1000 * 5, operation);
		 }

		/**
		 * Shows the shared progress dialog while a page is below 100 % and dismisses it at 100 %.
		 * An IllegalStateException from either call is ignored.
		 */
		public class CustomWebChromeClient extends WebChromeClient{
			
			public CustomWebChromeClient() {
				super();
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					if(newProgress < 100 && !progressDialog.isShowing()){
						progressDialog.show();
					}
					if(newProgress == 100){
						progressDialog.dismiss();
					}
				} catch (IllegalStateException e) {
					return;
				}
				
			}

		}

		public class CustomWebViewClient extends WebViewClient {

			public CustomWebViewClient() {
				super();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// This direct check applies only while the WebView is visible. Because
				// shouldOverrideUrlLoading always returns true for a payment return URL, a match
				// both runs that navigation and stops the load.
				if(webViewPayments.getVisibility() == View.VISIBLE){
					if((url.startsWith("lv.lanribex.mobapp://service/payment") || url.startsWith("http://" + appHost() + "/service/payment?transaction_id=") ||
							url.startsWith("https://" + appHost() + "/service/payment?transaction_id=")) && shouldOverrideUrlLoading(view, url)) {
						view.stopLoading();
					}
				}
				// Each page start arms a fresh one-shot timer for the timeout; only the first
				// firing with timerActive still set posts MSG_PAGE_TIMEOUT.
				timerActive = true;
				mTimer = new Timer();
				TimerTask mTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						if(timerActive) {
							timerActive = false;
							Message msg = new Message();
							msg.what = MSG_PAGE_TIMEOUT;
							mHandler.sendMessage(msg);
							mTimer.cancel();
							mTimer.purge();
						}
					}
				};
				mTimer.schedule(mTimerTask, timeout);	
				
				// Before Honeycomb, every started URL also goes through shouldOverrideUrlLoading,
				// auth return URLs included.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					if(shouldOverrideUrlLoading(view,  url)) {
						view.stopLoading();
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the page timer before reporting, so a failed page does not also time out.
				// Current connectivity then decides between the enable-internet dialog and the
				// generic error.
				timerActive = false;
				mTimer.cancel();
				mTimer.purge();	
				super.onReceivedError(view, errorCode, description, failingUrl);
				boolean connected = false;
				ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
					connected = true;
				}
				// Dialogs appear only while the activity is active. In both cases the WebView is
				// hidden so the failed page is not left on screen.
				if(((MarketActivity)getActivity()).active) {
					if (!connected) {					
						EnableInternetDialog.show(getActivity());
						webViewPayments.setVisibility(View.INVISIBLE);
					} else {
						WsError.show(getActivity(), getActivity().getResources().getString(R.string.wb_unknown_error), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getActivity().onBackPressed();
							}
						});	
						webViewPayments.setVisibility(View.INVISIBLE);

					}
				} 
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, and no page is shown for that request.
				handler.cancel();
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The payment return is recognised in three forms: the app's custom scheme, or
				// http or https to appHost() with a transaction_id query. Returning true stops the
				// WebView from loading it.
				if (url.startsWith("lv.lanribex.mobapp://service/payment") || 
					url.startsWith("http://" + appHost() + "/service/payment?transaction_id=") || 
					url.startsWith("https://" + appHost() + "/service/payment?transaction_id=")) {
					Uri uri = null;
					if (getActivity() != null) {
						// In direct-URL mode the user waits on a dialog, then goes to the order
						// detail for the "billOrderId" argument, with the activity stack above it
						// cleared.
						if(mUrl != null) {
							uri = Uri.parse(url);
							WaitingForPaimentDialog.show(getActivity(), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(getActivity(), OrderInSlsDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("order_id", getArguments().getString("billOrderId"));
									startActivity(intent);
								}
							}, getString(R.string.dialog_waiting_for_paiment_text_file));
						} else {
							uri = Uri.parse(url);
							// Otherwise NIVKIS goes straight to the map. Public users get a
							// waiting dialog and then the map's own-files view, and everyone else
							// goes to the account screen. Each of these finishes this activity.
							if(mServiceCode != null && mServiceCode.equals("NIVKIS")) {
								Intent intent = new Intent(getActivity(), MapActivity.class);
								intent.putExtra("fromDetails", true);
								startActivity(intent);
								getActivity().finish();
							} else {
								if(AppSettings.getInstance().isPublicUser()) {
									WaitingForPaimentDialog.show(getActivity(), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent(getActivity(), MapActivity.class);
											intent.setAction("show_my_files");
											startActivity(intent);
											getActivity().finish();
										}
									}, getString(R.string.dialog_waiting_for_paiment_text_my_files));
								} else {
									Intent intent = new Intent(getActivity(), AccountActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							}
						}
					}				
					return true;
				} else if(url.startsWith("lv.lanribex.mobapp://service/auth?session_id") ||
						  url.startsWith("http://" + appHost() + "/service/auth?session_id") ||
						  url.startsWith("https://" + appHost() + "/service/auth?session_id")) {
					
					// The auth return URL is only swallowed, so the WebView never navigates to it.
					return true;
				}
				// Every other URL loads normally inside the WebView.
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once a page finishes, injected script hands its HTML, wrapped in head tags, to
				// HTMLOUT.processHTML. The page timer is then cancelled because the load did
				// complete.
				webViewPayments.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				timerActive = false;
				mTimer.cancel();
				mTimer.purge();
			}

		}

		/**
		 * A Handler that also carries the PaymentInitializer it was created for, so the retry
		 * buttons can call retry on that same initializer.
		 */
		class ExtendedHandler extends Handler {
			
			private PaymentInitializer initializer;
			
			public ExtendedHandler(PaymentInitializer initializer) {
				super();
				this.initializer = initializer;
			}
			
			public PaymentInitializer getInitializer () {
				return initializer;
			}

		}

		/**
		 * Bridge object registered as HTMLOUT. WebView calls processHTML on its own background
		 * thread, not on the main thread.
		 */
		class MyJavaScriptInterface {

			MyJavaScriptInterface() {
			}
			/*
			 * This method is called automatically by JavaScript code.
			 */
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void processHTML(String html) {
				// Searches for a quoted payment link in a fixed order: https to appHost(), then
				// http, then the custom scheme, where the id is the second group. The id may
				// contain letters, digits and hyphens. For example, a quoted https payment link
				// ending in transaction_id=ab-12 yields "ab-12".
				String transactionId = null;
				// process the html source code to get transaction_id
				Pattern p = Pattern.compile("(?i)\"https://" + Pattern.quote(appHost()) + "/service/payment\\?transaction_id\\s*=\\s*([a-zA-Z0-9-]*)\"");
				Matcher m = p.matcher(html);
				if (m.find()) {
					transactionId = m.group(1);
				} else {
					p = Pattern.compile("(?i)\"http://" + Pattern.quote(appHost()) + "/service/payment\\?transaction_id\\s*=\\s*([a-zA-Z0-9-]*)\"");
					m = p.matcher(html);
					if (m.find()) {
						transactionId = m.group(1);
					} else {
						p = Pattern.compile("(?i)\"lv.lanribex.mobapp://(.*)\\?transaction_id\\s*=\\s*([a-zA-Z0-9-]*)\"");
						m = p.matcher(html);
						if (m.find()) {
							transactionId = m.group(2);
						}
					}
				}
				
				if (transactionId != null) {
					// SERVICE tracking applies only to NIVKIS outside direct-URL mode; everything
					// else is tracked as FILE. Every finished page is scanned again, so the same
					// id can be scheduled more than once.
					if(mUrl == null && mServiceCode != null && mServiceCode.equals("NIVKIS")) {
						setAlarmForCheckStatus(transactionId, PaymentStatusService.OrderType.SERVICE);
					} else {
						setAlarmForCheckStatus(transactionId, PaymentStatusService.OrderType.FILE);
					}
				}
			}
		}
	}

}
