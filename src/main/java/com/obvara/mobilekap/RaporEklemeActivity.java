/*
 * Lets the user pick one alarm criterion (sector, institution, keyword or company) plus a province
 * and posts it to the web service as a new report. The constructor takes the list response held in
 * FragmentRaporlarim.donus, and onCreate fills the sector and institution spinners from its
 * "sektorler" and "kurumlar" arrays. The radio group records the criterion and shows its input.
 * onClick turns the picks into a criterion letter and a value, then starts RaporEklePost. On
 * success that task stores the new session token, flags the report list and returns to
 * TabSliderMenu; otherwise onPostExecute reports the outcome.
 */
package com.obvara.mobilekap;

import Functions.RaporJson;

import Models.SplashPageModel;

import DalviVel.FragmentRaporlarim;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class RaporEklemeActivity extends BaseActivity implements View.OnClickListener {
	private ConnectionDetector cd;
	private SplashPageModel splashPageModel;
	
	private LinearLayout  sektor_layout,
						  kurum_layout,
						  firma_layout,
						  kelime_layout,
						  iller_layout;
	
	private RadioGroup radio_group;
	private Spinner sektor_spinner,
					kurum_spinner,
					iller_spinner;
	
	private Button rapor_ekle;
	
	private EditText 
					kelime_edit,
					firma_edit;
	
	/**
	 * Indexes into kurumlar and sektorler, one less than the spinner position. The spinner
	 * listeners set them, and onClick reads them.
	 */
	protected int selected_kurum,
				  selected_sector;
	private String sektor = "";
	private JSONArray sektorler,kurumlar;
	JSONParser jsonParser = new JSONParser();
	public JSONObject donus_rapor_ekle;
	private String res;
	public String request_hata;
	public String donus_rapor_ekle_hata;
	private String kurum;
	private String kriter;
	/**
	 * Criterion picked in the radio group: 1 sector, 2 institution, 3 keyword, 4 company. It stays
	 * 0 until a button is checked, and then onClick leaves kriter as it was.
	 */
	private int rapor_kriter_adi;
	private String firma,
				   kelime;
	private String ihale_il;
	/**
	 * Reads FragmentRaporlarim.donus when the activity is constructed. That field must already
	 * hold the list response before this screen starts, since onCreate reads its arrays.
	 */
	public RaporEklemeActivity(){
		// Variables
		donus = FragmentRaporlarim.donus;
	
	}
	JSONObject  donus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapor_ekleme);
		
		
		cd 					= new ConnectionDetector(getApplicationContext());// Internet Bağlantısı
		
		// Only warns. The screen is still built, and onClick checks the connection again before
		// posting.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
		}
		splashPageModel = new SplashPageModel();// Uygulama Verileri Modeli 
		Sifrele s = new Sifrele(getApplicationContext()); 
		// The device id stored here is posted later as device_id with the request.
		splashPageModel.setDevice_id(s.Unique());// Uygulama Verilerine Cihaz Id'sini Girer
		
		// Must run before the spinner setup below, because it assigns the spinner and button
		// fields. It also hides every input layout until a criterion is picked.
		setUIElements();
		// SPINNER SEKTOR BİLGİLERİNİ ÇEKME
		
		List<String>  sektorlist = new ArrayList<String>();
		// The placeholder takes position 0, so entry i of sektorler shows at position i+1. This is
		// why the listeners subtract one.
		sektorlist.add("Sektör Seçiniz");
		try {
			// If the key is missing or an entry lacks sektor_adi, the JSONException skips
			// setAdapter and the spinner stays without entries.
			sektorler = donus.getJSONArray("sektorler");
			for (int i = 0; i < sektorler.length(); i++) {
			sektorlist.add(sektorler.getJSONObject(i).getString("sektor_adi"));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, sektorlist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sektor_spinner.setAdapter(dataAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// SPINNER KURUM BİLGİLERİNİ ÇEKME
		
		List<String>  kurumlist = new ArrayList<String>();
		kurumlist.add("Kurum Seçiniz");
		try {
			// Same pattern as the sectors: a missing key or kurum_adi leaves the institution
			// spinner without an adapter.
			kurumlar = donus.getJSONArray("kurumlar");
			for (int i = 0; i < kurumlar.length(); i++) {	
			kurumlist.add(kurumlar.getJSONObject(i).getString("kurum_adi"));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, kurumlist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			kurum_spinner.setAdapter(dataAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Rapor Ekle İşlemi için Start Button Click Listener
		rapor_ekle.setOnClickListener(this);
		
		sektor_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the spinner position to an index into sektorler. For example, position
				// 3 gives index 2. The placeholder gives -1, which the lookup in onClick rejects
				// with a JSONException, so sektor stays empty.
				selected_sector = position-1;
			}
		});
		kurum_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same offset as the sector spinner. For example, position 1 gives index 0, the
				// first entry of kurumlar, and the placeholder gives -1.
				selected_kurum = position-1;
				
				
			}
		});
		// Rapor Eklemek için Kriter Seçilmesi
		radio_group = (RadioGroup)findViewById(R.id.radio);
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch shows only the input for its criterion, always shows the province
				// layout, and records the criterion number that onClick reads.
				if (checkedId == R.id.sektor) {
					sektor_layout.setVisibility(View.VISIBLE);
					kurum_layout.setVisibility(View.GONE);
					firma_layout.setVisibility(View.GONE);
					kelime_layout.setVisibility(View.GONE);
					iller_layout.setVisibility(View.VISIBLE);
					rapor_kriter_adi = 1;
				}else if(checkedId == R.id.kurum){
					sektor_layout.setVisibility(View.GONE);
					kurum_layout.setVisibility(View.VISIBLE);
					firma_layout.setVisibility(View.GONE);
					kelime_layout.setVisibility(View.GONE);
					iller_layout.setVisibility(View.VISIBLE);
					rapor_kriter_adi = 2;
				}else if (checkedId == R.id.kelime) {
					sektor_layout.setVisibility(View.GONE);
					kurum_layout.setVisibility(View.GONE);
					kelime_layout.setVisibility(View.VISIBLE);
					firma_layout.setVisibility(View.GONE);
					iller_layout.setVisibility(View.VISIBLE);
					rapor_kriter_adi = 3;
				}else if (checkedId == R.id.firma) {
					sektor_layout.setVisibility(View.GONE);
					kurum_layout.setVisibility(View.GONE);
					kelime_layout.setVisibility(View.GONE);
					firma_layout.setVisibility(View.VISIBLE);
					iller_layout.setVisibility(View.VISIBLE);
					rapor_kriter_adi = 4;
				}
			}
		});
	}
	public void setUIElements(){
		sektor_layout = 	(LinearLayout)findViewById(R.id.sektor_layout);
		kurum_layout  =   	(LinearLayout)findViewById(R.id.kurum_layout);
		firma_layout  =   	(LinearLayout)findViewById(R.id.firma_layout);
		kelime_layout = 	(LinearLayout)findViewById(R.id.Kelime_layout);
		iller_layout  = 	(LinearLayout)findViewById(R.id.iller_layout);
		sektor_layout.setVisibility(View.GONE);
		kurum_layout.setVisibility(View.GONE);
		firma_layout.setVisibility(View.GONE);
		kelime_layout.setVisibility(View.GONE);
		iller_layout.setVisibility(View.GONE);
		
		sektor_spinner    =  	(Spinner)findViewById(R.id.sektor_spinner);
		kurum_spinner     =   	(Spinner)findViewById(R.id.kurum_spinner);
		iller_spinner     =  	(Spinner)findViewById(R.id.iller_spinner);
		rapor_ekle        =   	(Button)findViewById(R.id.raporkaydet);
		
		kelime_edit       =   	(EditText)findViewById(R.id.kelime_edit);
		firma_edit        =   	(EditText)findViewById(R.id.firma_edit);
	}	
	@Override
	public void onClick(View v) {
		// Only the field of the chosen criterion is filled. The other fields are posted empty, so
		// nothing picked under an earlier criterion or an earlier tap goes out.
		sektor = kurum = kelime = firma = "";
		if (rapor_kriter_adi == 1) {
			kriter = "S";
			try {
				 // If this lookup fails, sektor keeps the empty value from the reset above and the
				 // request is still posted.
				 sektor = sektorler.getJSONObject(selected_sector).getString("sektor_id");
			     
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (rapor_kriter_adi == 2) {
			kriter = "I";
			try {
				// As with sectors, a failed lookup posts an empty kurum.
				kurum = kurumlar.getJSONObject(selected_kurum).getString("kurum_id");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		}else if (rapor_kriter_adi == 3) {
			kriter = "K";
			kelime = kelime_edit.getText().toString();
		}else if (rapor_kriter_adi == 4) {
			kriter = "F";
			firma = firma_edit.getText().toString();
		}
		
		// The province value is taken from sehirler_array_value at the iller spinner's selected
		// position. That array needs an entry for every spinner position, or the index is out of
		// bounds.
		ihale_il = getResources().getStringArray(R.array.sehirler_array_value)[iller_spinner.getSelectedItemPosition()];
		
		
		if (cd.isConnectingToInternet()) {
			// A new task is created per tap, since an AsyncTask instance can be executed only
			// once.
			new RaporEklePost().execute();
		}else{
			Toast.makeText(getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Runs one add request: a blocking progress dialog, the POST on a background thread, then the
	 * result handling on the UI thread. It reads kriter, the four criterion values and ihale_il,
	 * so onClick must set them before execute.
	 */
	class RaporEklePost extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog;
		protected String donus_hata_mesaji;
		protected String tab;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(RaporEklemeActivity.this);
	        pDialog.setMessage("İhale Alarmı Ekleniyor");
	        pDialog.setIndeterminate(true);
	        // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
	        // dialog.
	        pDialog.setCancelable(false);
	        pDialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... params)  {
			List<NameValuePair> params_rapor = new ArrayList<NameValuePair>();
			
		    // Credentials come from the local database. Each of the four keys must be present,
		    // since toString is called on every value.
		    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	        HashMap<String, String> bilgiler = db.getUserDetails();
	        String uye_id = bilgiler.get("uye_id").toString();
	        String sifre = bilgiler.get("sifre").toString();
	        String mobil_session = bilgiler.get("mobil_session").toString();
	        String uye_turu = bilgiler.get("uye_turu").toString();
	        
			params_rapor.add(new BasicNameValuePair("servis", "raporekle"));
			params_rapor.add(new BasicNameValuePair("kriter", kriter));
			params_rapor.add(new BasicNameValuePair("sektor", sektor));
			
			params_rapor.add(new BasicNameValuePair("kurum", kurum));
			params_rapor.add(new BasicNameValuePair("kelime", kelime));
			params_rapor.add(new BasicNameValuePair("firma", firma));
			params_rapor.add(new BasicNameValuePair("il", ihale_il));
			
			
			params_rapor.add(new BasicNameValuePair("uye_id", uye_id));
			params_rapor.add(new BasicNameValuePair("sifre", sifre));
			params_rapor.add(new BasicNameValuePair("mobil_session", mobil_session));
			params_rapor.add(new BasicNameValuePair("uye_turu", uye_turu));
			params_rapor.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
			
			// getting JSON string from URL

			String json = jsonParser.makeHttpRequest("https://www.tender-service.example/webservice/servis.php","POST", params_rapor,20000);
			try {
				// JSON Sonucunu Object Olarak Döndürme
				donus_rapor_ekle = new JSONObject(json);
				request_hata = donus_rapor_ekle.getString("request_hata");
				// A request_hata of 0 means the server handled the call. sonuc then tells whether
				// the report was added: 1 for added, 0 for refused.
				if (Integer.parseInt(request_hata) == 0) {
	                donus_rapor_ekle_hata = donus_rapor_ekle.getString("sonucmesaji");
	                if (donus_rapor_ekle.getString("sonuc") != null) {
	                    res = donus_rapor_ekle.getString("sonuc");
	                    // On success, the session token returned by the server replaces the stored
	                    // one in the login row with id 1, so later requests send the new token.
	                    if (Integer.parseInt(res) == 1) {
	                        DatabaseHandler db_login = new DatabaseHandler(getApplicationContext());
	                        SQLiteDatabase sqdb = db_login.getWritableDatabase();
	                        ContentValues values = new ContentValues();
	                        values.put("mobil_session", donus_rapor_ekle.getString("mobil_session"));
	                        sqdb.update("login", values, "id='1'", null);
	                        sqdb.close();
	                        
	                        /*Raporların Güncellenmesi*/
	                        // Flags the report list to be reloaded when it is next shown.
	                        RaporJson.guncelleme_varmi = true;
	                        
	                        // Returns to TabSliderMenu on tab index 2. If it is already in the
	                        // task, CLEAR_TOP removes the activities above it, and finish closes
	                        // this screen.
	                        Intent intent = new Intent(getApplicationContext(),TabSliderMenu.class);
	                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        intent.putExtra("tab_sira", 2);
	                        startActivity(intent);
	                        finish();
	                     }
	               }
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An answer that can't be read is shown as a failed connection.
				request_hata = "1";
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// dismiss the dialog
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so this Runnable runs there as well.
			runOnUiThread(new Runnable() {
				public void run() {
					// request_hata is "1" when no parseable response arrived, for example a
					// failed connection or a JSON error.
					if (request_hata != null && Integer.parseInt(request_hata) == 0) {
						// res is only read here, where request_hata is 0, because doInBackground
						// sets it only in that case.
						if (Integer.parseInt(res) == 0) {
							try {
								// tab comes from the add response.
								donus_hata_mesaji = donus_rapor_ekle.getString("sonucmesaji");
								tab = donus_rapor_ekle.getString("tab");
							} catch (JSONException e) {
								e.printStackTrace();
								tab = "";
							}
							// With tab "cikis" the user goes back to the splash screen. With
							// "login" the server message is shown and the user is logged out on
							// Tamam. Any other tab only toasts the message.
							if (tab.matches("cikis")) {
								Intent i = new Intent( getApplicationContext(), SplashScreen.class);
								startActivity(i);
								finish();
							} else if (tab.matches("login")) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(RaporEklemeActivity.this);
								alertDialog.setTitle("Uyarı");
								alertDialog.setMessage(donus_hata_mesaji);
								alertDialog.setIcon(R.drawable.hata_icon);
								alertDialog.setPositiveButton("Tamam",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,final int which) {
												UserFunctions userFunction = new UserFunctions();
												userFunction.logoutUser(getApplicationContext());
												Intent i = new Intent(getApplicationContext(),TabSliderMenu.class);
												startActivity(i);
												finish();
											}
										});
								alertDialog.show();
							} else {
								Toast.makeText(getApplicationContext(),donus_hata_mesaji, Toast.LENGTH_LONG).show();
							}
	                    } else if (Integer.parseInt(res) == 1) {
	                    	
	                        // By this point doInBackground has already started TabSliderMenu and
	                        // finished the activity. The toast still appears because it uses the
	                        // application context.
	                        Toast.makeText(getApplicationContext(), "İhale Alarmınız Oluşturuldu", Toast.LENGTH_SHORT).show();
	                         
                   } 
					} else {
						Toast.makeText(getApplicationContext(), "Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
