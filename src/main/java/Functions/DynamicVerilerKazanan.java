/*
 * Holds one key/value string pair that DinamikListViewAdapter renders with the
 * kazanan_firmalar_show layout as view type 1, putting the value in the key view.
 */
package Functions;

public class DynamicVerilerKazanan {
	
	private String kazanan_key, kazanan_value;
    
    public void setKazanan_key(String kazanan_key) {
        this.kazanan_key = kazanan_key;
    }

    public void setKazanan_value(String kazanan_value) {
        this.kazanan_value = kazanan_value;
    }

    public String getKazanan_key() {
        return kazanan_key;
    }

    public String getKazanan_value() {
        return kazanan_value;
    }

}
