// Stand-in for the old Facebook SDK's Facebook class, written for this project (called members only).
// Sign-in services are not rebuilt: authorize reports an error unless a test has given a signed-in
// profile through signInForTest; with one, authorize opens a session and request("me") returns it.
package mark.wheelsdealers;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {
	private static final long SESSION_LENGTH_MS = 60L * 60L * 1000L;

	private static volatile String testProfile = null;

	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Gives later authorize calls a signed-in profile (a JSON object as Graph "me" returns it); null clears it. */
	public static void signInForTest(String profileJson) {
		testProfile = profileJson;
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		if (testProfile == null) {
			listener.onError(new DialogError("sign-in service not available here"));
			return;
		}
		accessToken = "token-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000));
		listener.onComplete(values);
	}

	public String request(String graphPath) throws IOException {
		// Ignores graphPath and gives the test profile for every path, where the SDK fetches that
		// path from the Graph API.
		String profile = testProfile;
		if (!isSessionValid() || profile == null) {
			throw new IOException("sign-in service not available here");
		}
		return profile;
	}

	public String logout(Context context) {
		// Always returns "true" without a server call; the SDK's logout also expires the session
		// on the server.
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
