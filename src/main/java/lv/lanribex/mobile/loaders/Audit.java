/*
 * Records a user action on the server by building audit parameters from the current session id and
 * language plus the event name and comment, and executing an AuditCommand on a new thread so the
 * caller never waits.
 */
package lv.lanribex.mobile.loaders;

import lv.lanribex.mobile.api.AuditCommand;
import lv.lanribex.mobile.api.AuditCommand.Params;
import lv.lanribex.mobile.storage.AppSettings;

public class Audit {
	public enum EVENT {
		GRAPH_LAYER_ON, GRAPH_LAYER_OFF, GRAPH_CADASTRE_OBJECT_SEARCH, GRAPH_OPEN, ORDER_FILE_SHARE;
	}

	public static void send(final EVENT event, final String comment) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Settings are read inside the thread, so they reflect the values at the moment
				// the thread runs.
				Params params = new Params(AppSettings.getInstance().getSessionId(), AppSettings.getInstance().getLanguage(), event.toString(), comment);
				new AuditCommand().execute(params.build());
			}
		}).start();
	}
}
