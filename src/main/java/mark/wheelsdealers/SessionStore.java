/*
 * Keeps the Facebook access token, its expiry and a display name in one private SharedPreferences
 * file, all written with commit.
 */
package mark.wheelsdealers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook session and the connected name in SharedPreferences.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String NAME = "name";

	public static boolean save(Facebook session, Context context) {
		// commit writes synchronously and returns whether the values were stored.
		return prefs(context).edit().putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = prefs(context);
		// With nothing saved the token is null and the expiry 0, and isSessionValid decides what
		// that means.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		// The name is in the same file, so clearing the session forgets it too.
		prefs(context).edit().clear().commit();
	}

	public static void saveName(String name, Context context) {
		prefs(context).edit().putString(NAME, name).commit();
	}

	public static String getName(Context context) {
		// An empty string when no name has been saved.
		return prefs(context).getString(NAME, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
