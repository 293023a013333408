/*
 * Holds static fields shared program-wide: a JSON object and three state values.
 */
package Functions;

import org.json.JSONObject;

public class AjandaJson {
	public static JSONObject ajandadonus;
	public static boolean guncelleme_varmi = true;
	public static boolean ajanda_donus_varmi = false;
	public static int tabSliderPosition;
}
