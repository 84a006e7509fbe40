/*
 * Fetches an object summary in the background through GetObjectSummaryCommand for one session id
 * and code. It yields null when the response is not successful. No onPostExecute is defined here,
 * so the result reaches callers through AsyncTask's get or an overriding subclass.
 */
package lv.lanribex.mobile.ui.map.query;

import android.os.AsyncTask;

import lv.lanribex.mobile.api.GetObjectSummaryCommand;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.models.CadasterObjectSummaryResponse;
import lv.lanribex.mobile.models.data.CadasterObjectSummary;

public class CalloutQuery extends AsyncTask<Object, Object, CadasterObjectSummary> {

  private CommandParams mParams;

  public CalloutQuery(  String sessionId, String code) {
    // The parameters are built once in the constructor and reused when the task runs.
    mParams = new GetObjectSummaryCommand.Params(sessionId, code);
  }

  @Override
  protected CadasterObjectSummary doInBackground( Object[] objects) {
    CadasterObjectSummaryResponse response = new GetObjectSummaryCommand().execute(mParams.build());
    CadasterObjectSummary summary = null;
    // A failed response leaves the summary null rather than throwing.
    if (response.isSuccess()) summary = response.getData();
    return summary;
  }
}
