/*
 * Shows a list of tenders fetched page by page from a web service. onCreate binds the list view
 * and stores a device identifier; the inner task MoreIhale reads the stored credentials, posts
 * them with the filter fields and a start offset, and parses the JSON reply on the UI thread. A
 * good reply renews the saved session token, adds each item to ihaleList and rebinds the list with
 * its scroll place kept. After the task ends, error replies send the user to the splash screen,
 * offer a logout, or show the server message.
 */
package com.obvara.mobilekap;

import Adapter.ListViewAdapter;

import Models.SplashPageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Sent as the "ekleme" parameter on every request; it starts empty.
	 */
	private String ekleme="";

	private View v;
	private SplashPageModel splashPageModel;
	private ConnectionDetector cd;

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);
	        listView = (ListView) findViewById(R.id.ihale_listele);
	        // MoreIhale sends the device id, as the search screens do.
	        splashPageModel = new SplashPageModel();
	        splashPageModel.setDevice_id(new Sifrele(getApplicationContext()).Unique());
	    }

	  static JSONObject json;
	   /**
	    * Holds the raw reply text, written by the background thread and read by the parsing
	    * Runnable on the UI thread.
	    */
	   static String json2;
	  private String json3;
	  private JSONArray ihaleler = null;
	  /**
	   * Start offset sent as "limit_start"; 0 asks for the first page.
	   */
	  private int limit=0;
	  private String post_servis;
	  private String  tip;
	  private String usul;
	  private String kurum;
	  private String sektor;
	  private String ihale_il;
	  private String isin_il;
	  private String ihaletarihi;
	  private String arama;
	  private String ihale_ilani;
	  private String kayit_ekleme;
	  /**
	   * Grows across runs and is never cleared here, so each new page is added after the earlier
	   * ones.
	   */
	  private ArrayList<HashMap<String, String>> ihaleList = new ArrayList<HashMap<String, String>>();

	    // JSON parser class
	    JSONParser jsonParser = new JSONParser();

	    /**
	     * Public and static, so other classes can read whether another page may be loaded.
	     */
	    public static boolean loadingMore=true;

	 /**
	  * Result code shared between the parsing Runnable and onPostExecute.
	  */
	 public String res;

	/**
	 * Its fields carry the parsed reply from the parsing Runnable to onPostExecute. The Runnable
	 * is queued on the main thread before the task posts its result, so it runs first.
	 */
	class MoreIhale extends AsyncTask<Void, Void, Void> {
		    private ProgressDialog pDialog;
		    private JSONObject donus;
			protected String request_hata;
			protected String tab;
			protected String donus_hata_mesaji;

		    @Override
		    protected void onPreExecute() {
		        pDialog = new ProgressDialog(MainActivity.this);
		        pDialog.setMessage("İhaleler Listeleniyor..");
		        pDialog.setIndeterminate(true);
		        pDialog.setCancelable(false);
		        pDialog.show();
		    }

		    /**
		     * Mengambil semua ihale
		     * */
		    @Override
			protected Void doInBackground(Void... unused) {


		    	// Set back to true on each run; it turns false only when a page of exactly 20
		    	// items arrives.
		    	loadingMore = true;

			    // Yerel veritabanindan kullanici bilgileri alinir
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				HashMap<String, String> bilgiler = db.getUserDetails();
				String uye_id = bilgiler.get("uye_id").toString();
				String sifre = bilgiler.get("sifre").toString();
				String mobil_session = bilgiler.get("mobil_session").toString();
				String uye_turu=bilgiler.get("uye_turu").toString();

				//POST ile gonderilecek degerler burada ayarlaniyor

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("servis", post_servis));
				params.add(new BasicNameValuePair("tip", tip));
				params.add(new BasicNameValuePair("usul", usul));
				params.add(new BasicNameValuePair("kurum", kurum));
				params.add(new BasicNameValuePair("sektor", sektor));
				params.add(new BasicNameValuePair("ihale_il", ihale_il));
				params.add(new BasicNameValuePair("isin_il", isin_il));
				params.add(new BasicNameValuePair("ihaletarihi", ihaletarihi));
				params.add(new BasicNameValuePair("ekleme", ekleme));
				params.add(new BasicNameValuePair("arama", arama));
				params.add(new BasicNameValuePair("ihaleilani", ihale_ilani));
				params.add(new BasicNameValuePair("kayit_ekleme", kayit_ekleme));
				// The offset is sent as text, so a limit of 0 goes out as "0".
				params.add(new BasicNameValuePair("limit_start", ""+limit));
				params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()) );
				params.add(new BasicNameValuePair("uye_id", uye_id));
				params.add(new BasicNameValuePair("sifre", sifre));
				params.add(new BasicNameValuePair("mobil_session", mobil_session));
				params.add(new BasicNameValuePair("uye_turu", uye_turu));

				//POST Degerini Gonder ve Alinan Cevabi Dinle
				json2 = jsonParser.makeHttpRequest("https://www.tenderservice.example/webservice/servis.php", "POST", params,20000);


				// Cevap UI thread uzerinde isleniyor
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							//Gelen JSON Verisi JSONObject Nesnesine Donustur
							donus = new JSONObject(json2);
							// The status comes back as a string, and parseInt turns it into a
							// number; 0 means the request itself was accepted.
							request_hata=donus.getString("request_hata");

						if(Integer.parseInt(request_hata)==0){
					      if ( donus.getString("sonuc") != null ) {

								res=donus.getString("sonuc");

								if(Integer.parseInt(res) == 1) {
								/*
								EGER SONUC 1 SE KULLANICININ VERILERI BULUNDUGU ANLAMINA GELIYOR.
								BU SONUC ALINCA SESSIONI YENILEMEMIZ GEREKIYOR, VERITABANINI GUNCELLIYORUZ.
								*/
									// Sonucu db aktar
									DatabaseHandler dbcreator = new DatabaseHandler(getApplicationContext());
									SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
									ContentValues values = new ContentValues();
									values.put("mobil_session", donus.getString("mobil_session"));
									// Only the row whose id is '1' in the login table gets the new
									// token, so later requests send the renewed session.
									sqdb.update("login", values, "id='1'", null);
									sqdb.close();

									// ihaleler array
									ihaleler = donus.getJSONArray("ihaleler");

									// With 20 items loadingMore becomes false; with 7 items it
									// stays true.
									if (ihaleler.length() == 20) {

										loadingMore = false;

									}

									// Tüm ihaleleri döngü ile al

									for (int i = 0; i < ihaleler.length(); i++) {

										JSONObject c = ihaleler.getJSONObject(i);

										String id = c.getString("id");
										String ihale_no = c.getString("ihaleno");
										String adi = c.getString("adi");
										String ihale_tarihi = c.getString("ihale_tarihi_format");
										String isin_il_adi = c.getString("isin_il_adi");
										String ihale_il_adi = c.getString("ihale_il_adi");
										// For example, a province "A" and an agency "B" are shown
										// together as "A - B".
										String ihale_kurum_adi = ihale_il_adi + " - "
												+ c.getString("kurum_adi");

										// These keys are the ones the adapter reads for each row.
										HashMap<String, String> map2 = new HashMap<String, String>();
										// anahtar degerleriyle hashmap olustur
										map2.put("id", id);
										map2.put("ihale_no", ihale_no);
										map2.put("adi", adi);
										map2.put("ihale_tarihi", ihale_tarihi);
										map2.put("isin_il_adi", isin_il_adi);
										map2.put("kurum_adi", ihale_kurum_adi);
										// ihaleList ArrayList icine dolduralim
										ihaleList.add(map2);

									}

									// Eleman degerlerini ListView icine up-date
									// edelim
									int currentPosition = listView.getFirstVisiblePosition();

									// A new adapter is built over the whole list each time, so the
									// earlier pages stay visible.
									adapter = new ListViewAdapter(MainActivity.this,
											ihaleList);
									// listview tanimla
									listView.setAdapter(adapter);
									// If the first visible row was 0, row 1 is moved to the top of
									// the list.
									listView.setSelectionFromTop(currentPosition + 1, 0);
								}

							}

						}
						} catch (JSONException e) {
							// A parse error skips the rest. If the reply could not be read at all,
							// request_hata keeps its earlier value.
							e.printStackTrace();
						}
			    }
					});

			return null;
		}



		    @Override
		    protected void onPostExecute(Void unused) {

		        // The progress dialog is closed before any message, dialog or screen change is
		        // shown.
		        pDialog.dismiss();

		        MainActivity.this
				.runOnUiThread(new Runnable() {
					public void run() {

		          // Cevap okunamadiysa request_hata bos kalir, baglanti hatasi gibi ele alinir
		          if(request_hata != null && Integer.parseInt(request_hata)==0){
		           // Only result 0 (no data) is handled here; result 1 was already shown by the
		           // parsing Runnable.
		           if(Integer.parseInt(res)==0){

		    			// tab ve sonuc mesajini al

		    			try {

		    				// tab picks how the error is handled; sonucmesaji is the text shown to
		    				// the user.
		    				tab=donus.getString("tab");
		    				donus_hata_mesaji=donus.getString("sonucmesaji");

		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    				// An empty tab matches neither name, so the message falls through to
		    				// the toast branch.
		    				tab = "";
		    			}

		    			//tab=CIKIS mi
		    			if(tab.matches("Cikis")){

		    				// matches needs the whole string to equal "Cikis". finish() removes
		    				// this screen, so Back does not return to it.
		    				Intent i = new Intent(getApplicationContext(),
											  SplashScreen.class);
			                startActivity(i);
			                finish();
		    			}

		    			//tab=Login mi
		    			else if(tab.matches("Login")){

		    				 // The dialog has only the "Evet" button; pressing it logs the user
		    				 // out through UserFunctions.
		    				 AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

		    			        // dialog basligi
		    			        alertDialog.setTitle("Uyarı");

		    			        // dialog  mesaj
		    			        alertDialog.setMessage(donus_hata_mesaji);

		    			        alertDialog.setIcon(R.drawable.hata_icon);

		    			        // "Evet" dugmesine basilinca ne yapsin
		    			        alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
		    			            public void onClick(DialogInterface dialog, int which) {
		    			        	new UserFunctions().logoutUser(getApplicationContext());
		    			            }
		    			        });

		    			        //yukaridaki ayrintilar bittikten sonra dialogu goster
		    			        alertDialog.show();
		    			}else{
		    				Toast.makeText(getApplicationContext(), donus_hata_mesaji,Toast.LENGTH_SHORT).show();
		    			}
		    		}
		          }else{
	 			// Shown when the status is missing or not 0, and treated as a failure to connect.
	 			Toast.makeText(getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz",Toast.LENGTH_LONG).show();

		          }
		           }

		    	});

		        	}

		      }


}
