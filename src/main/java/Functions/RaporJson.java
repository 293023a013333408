/*
 * Holds a static JSON object and an update flag that starts true, shared program-wide.
 */
package Functions;

import org.json.JSONObject;

public class RaporJson {
	public static JSONObject rapordonus;
	public static boolean guncelleme_varmi = true;
}
