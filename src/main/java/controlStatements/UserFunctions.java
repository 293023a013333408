package controlStatements;

import android.content.Context;

import java.security.MessageDigest;

public class UserFunctions {

	/**
	 * The password is sent and stored as the lower-case hex of its SHA-1 over UTF-8.
	 */
	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isUserLoggedIn(Context context) {
		return !new DatabaseHandler(context).getUserDetails().isEmpty();
	}

	public boolean logoutUser(Context context) {
		new DatabaseHandler(context).resetTables();
		return true;
	}
}
