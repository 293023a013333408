/*
 * Holds one key/value string pair that DinamikListViewAdapter renders as view type 0, showing the
 * value in the key view.
 */
package Functions;

public class DynamicVeriler {

	private String ihale_key, ihale_value;
	public void setIhale_key(String ihale_key) {
		this.ihale_key = ihale_key;
	}

	public void setIhale_value(String ihale_value) {
		this.ihale_value = ihale_value;
	}

	public String getIhale_key() {
		return ihale_key;
	}

	public String getIhale_value() {
		return ihale_value;
	}

	
}
