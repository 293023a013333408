/*
 * Holds a member's login values and a device id as private strings, each with a getter and a
 * setter that perform no checks, so any value, null included, is kept as given.
 */
package Models;

public class SplashPageModel {
	
	private String uye_id;
	private String mobil_session;
	private String sifre;
	private String uye_turu;
	private String device_id;
	
	public void setUye_id(String uye_id) {
		this.uye_id = uye_id;
	}
	public String getUye_id() {
		return this.uye_id;
	}
	
	public void setMobil_session(String mobil_session) {
		this.mobil_session = mobil_session;
	}
	public String getMobil_session() {
		return this.mobil_session;
	}
	
	public void setSifre(String sifre) {
		this.sifre = sifre;
	}
	public String getSifre() {
		return this.sifre;
	}
	
	public void setUye_turu(String uye_turu) {
		this.uye_turu = uye_turu;
	}
	public String getUye_turu() {
		return this.uye_turu;
	}
	
	/**
	 * The search screen sets only this field, from Sifrele.Unique(), and sends it as device_id.
	 */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_id() {
		return this.device_id;
	}
}
