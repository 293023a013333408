/*
 * Shared constants: the web service URL for POST requests and a response key.
 */
package controlStatements;

public class Utils {

    public static final String URL_POST = "https://www.service-host.example/webservice/servis.php";
    public static final String KEY_SUCCESS = "sonuc";
}
