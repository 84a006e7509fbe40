/*
 * Process-wide singleton that arms a one-shot watchdog for an identify or parcel query. If the
 * query is still running when the delay ends, it dismisses the progress dialog, cancels the task
 * and shows a time-out alert with an OK button. The two overloads are identical apart from the
 * query type they accept. A query that has already finished is left alone.
 */
package lv.lanribex.mobile.ui.map.query;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import lv.lanribex.mobile.R;

public class TimeOut {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TimeOut mInstance;

    private TimeOut() {

    }

    public static TimeOut getInstance() {
        if (mInstance == null) {
            mInstance = new TimeOut();
        }
        return mInstance;
    }

    public void checkWsTimeOut(final IdentifyQuery query, final ProgressDialog dialog, final Context context) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread, where the runnable can then touch dialogs.
        Handler handler = new Handler();
        // The delay is 120000 ms, which is two minutes after this call.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Only a RUNNING task is timed out; a PENDING or FINISHED task causes no dialog
                // changes.
                if (query.getStatus() == AsyncTask.Status.RUNNING) {

                    // time out
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // cancel(true) interrupts the worker and stops onPostExecute, so the listener
                    // gets no callback and this alert is the only feedback.
                    query.cancel(true);


                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setMessage(context.getString(R.string.error_time_out));
                    builder.setCancelable(true);
                    builder.setNeutralButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }, 120000L);

    }

    /**
     * Same watchdog for a parcel layer query: a two-minute delay, cancel with interrupt, then the
     * time-out alert.
     */
    public void checkWsTimeOut(final ParcelLayerQuery query, final ProgressDialog dialog, final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (query.getStatus() == AsyncTask.Status.RUNNING) {

                    // time out
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    query.cancel(true);


                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setMessage(context.getString(R.string.error_time_out));
                    builder.setCancelable(true);
                    builder.setNeutralButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }, 120000L);

    }
}
