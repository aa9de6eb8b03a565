/*
 * Reports a push registration id to the backend by filling the placeholders of a URL template and
 * sending the request on an AsyncTask. The response status is only logged.
 */
package ro.ixvibex.mobile.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.connectivity.http.HttpResponse;
import ro.ixvibex.mobile.R;

public class PushNotificationsServerRegistrationHandler {
	
	public void registerWithServer(Context context, String registrationId, String appID, String appVersion) {
		String url = "https://android-v4.movieportal.example/index.php?controller=Aws&_action=register&acckey=YOUR_ACCESS_KEY"
				+ "&app_id=<app_id>&reg_id=<reg_id>&app_v=<app_v>&device_type=<device>&os_name=<os_name>";
		
		// A null appID, registrationId or appVersion makes String.replace throw
		// NullPointerException on the calling thread, before any request is sent.
		url = url.replace("<app_id>", appID);
		url = url.replace("<reg_id>", registrationId);
		url = url.replace("<app_v>", appVersion);
		url = url.replace("<device>", "phone");
		
		url = url.replace("<os_name>", context.getString(R.string.operating_system));
		
		final String finalUrl = url;
		
		// Fire-and-forget: the result is never passed back, so callers cannot tell whether the
		// server accepted the id.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				HttpResponse<String> response = HttpConnectionManager.createHttpConnection(finalUrl).getDataAsString();
				Log.d(PushNotificationsServerRegistrationHandler.class.getSimpleName(), "response status code: " + response.statusCode);
				return null;
			}
		}.execute();
	}

}
