/*
 * Holds a section title that DinamikListViewAdapter renders as a header row.
 */
package Functions;

public class DynamicVerilerHeader {
	
	private String header_name;
	
	public void setHeader_name(String header) {
		this.header_name = header;
	}
	
	public String getHeader_name() {
		return header_name;
	}
}
