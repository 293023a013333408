/*
 * Runs a quick tender search screen. onCreateView inflates the layout, binds the widgets and
 * routes all their clicks to onClick. There are two rows of toggle buttons, one for the tender
 * type and one for the date range, and each row holds at most one "aktif" choice. The bottom
 * search button copies the typed text, the spinner city and the two toggle choices into fields,
 * then starts IhaleListele when a connection is present. That task posts these fields and the
 * stored user credentials to the web service on a worker thread and keeps the parsed reply in
 * donus, request_hata and res. onPostExecute then reads that reply to return to SplashScreen, show
 * an alert or show a toast.
 */
package DalviVel;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SplashScreen;

import controlStatements.ConnectionDetector;
import controlStatements.DatabaseHandler;
import controlStatements.JSONParser;
import controlStatements.Sifrele;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search request is built from fields that onClick writes on the UI thread and IhaleListele
 * reads later on its worker thread.
 */
public class FragmentHizliArama extends BaseFragment implements View.OnClickListener
{
	// Progress Dialog
	private ProgressDialog pDialog;
	
	// alttaki butonlar
	private Button btn_mal_alimi,btn_yapim,btn_hizmet,btn_danismanlik,btn_bugun,btn_hafta,btn_ay;
	/**
	 * Only this button starts a search; the other buttons only change the toggle state.
	 */
	private ImageButton btn_aramaalt;
	// genel arama
	private FloatLabel genel_arama;
	
	// spinner hızlı arama
	private Spinner spinner_hizli_arama;
	// Res JSON'dan deger almak icin
	public String request_hata;
	
	/**
	 * Carries just the device id that onCreateView sets; it is sent as device_id.
	 */
	private SplashPageModel splashPageModel;
	
 	// JSON parser class
	private JSONParser jsonParser = new JSONParser();
	// JSON degiskeni
	public static JSONObject donus=null;
	/**
	 * Holds the reply's "sonuc" string, where 1 means success and 0 means an error with a tab
	 * directive; it stays null until a reply with request_hata 0 is parsed.
	 */
	private String res;
	
	/**
	 * Copied from the widgets when the search button is clicked, so the task sends the values of
	 * the most recent click.
	 */
	private String arama,ihale_il,tip;

	// butonların durum degistirme durumu
	private String mal_aktif="pasif";
	private String yapim_aktif="pasif";
	private String hizmet_aktif="pasif";
	private String danismanlik_aktif="pasif";
	
	/**
	 * The date row follows the same rule as the type row, and the search maps these flags to
	 * ekleme values bugun, hafta or ay.
	 */
	private String bugun_aktif="pasif";
	private String hafta_aktif="pasif";
	private String ay_aktif="pasif";
	// arama
	private String aramalt_aktif="pasif";
	// internet baglantı kontrol
	private ConnectionDetector cd;

	/**
	 * Root view kept so setUIElements can look up children; it must be assigned before
	 * setUIElements runs.
	 */
	private View v;
	private String ekleme="";
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) 
	{
		v =inflater.inflate(R.layout.fragment_fragment_hizli_arama, container, false);
		
		// internet bağlantı kontrol işlemleri
		cd = new ConnectionDetector(this.getActivity().getApplicationContext());

		// Check if Internet present
		if (!cd.isConnectingToInternet()) 
		{
			// Only warns here; the screen is still built, and the connection is checked again on
			// each search.
			Toast.makeText(this.getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();
		}
		splashPageModel=new SplashPageModel();
		Sifrele s=new Sifrele(this.getActivity().getApplicationContext());
		// The id from Sifrele.Unique() is stored once per view creation and reused for every
		// request.
		splashPageModel.setDevice_id(s.Unique());
		
		// Must run before the listener calls below, which would otherwise dereference null fields.
		setUIElements();
		
		btn_mal_alimi.setOnClickListener(this);
		genel_arama.setOnClickListener(this);
		btn_yapim.setOnClickListener(this);
		btn_hizmet.setOnClickListener(this);
		btn_danismanlik.setOnClickListener(this);
		btn_bugun.setOnClickListener(this);
		btn_hafta.setOnClickListener(this);
		btn_ay.setOnClickListener(this);
		btn_aramaalt.setOnClickListener(this);
		
		return v;
	}
	/**
	 * Looks widgets up by id; each cast throws ClassCastException if the layout gives that id a
	 * different widget type.
	 */
	private void setUIElements() 
	{
		btn_mal_alimi=(Button) v.findViewById(R.id.btn_mal_alimi);
		btn_yapim=(Button) v.findViewById(R.id.btn_yapim);
		btn_hizmet=(Button) v.findViewById(R.id.btn_hizmet);
		btn_danismanlik=(Button) v.findViewById(R.id.btn_danismanlik);
		
		btn_bugun=(Button) v.findViewById(R.id.btn_bugun);
		btn_hafta=(Button) v.findViewById(R.id.btn_hafta);
		btn_ay=(Button) v.findViewById(R.id.btn_ay);
		
		genel_arama=(FloatLabel) v.findViewById(R.id.genelarama);

		// The selected position of this spinner indexes sehirler_array_value in onClick, so its
		// entries must line up one to one with that array.
		spinner_hizli_arama=(Spinner)v.findViewById(R.id.hizli_arama_spinner);
		
		btn_aramaalt=(ImageButton) v.findViewById(R.id.hizliarama_alt_button);
		
	}

	/**
	 * Compares the clicked view with each field using a chain of independent ifs; each view
	 * matches at most one branch.
	 */
	public void onClick(View v)
	{
		if(v.equals(btn_aramaalt))
		{
			arama=genel_arama.getEditText().getText().toString();
			// The spinner shows display names while the request needs the matching value: position
			// 3 sends element 3 of sehirler_array_value.
			ihale_il = getResources().getStringArray(R.array.sehirler_array_value)[spinner_hizli_arama.getSelectedItemPosition()];
			
			// matches does a whole-string regex match, which acts as equality here because "aktif"
			// has no metacharacters; with no type selected, tip is sent as "".
			if(mal_aktif.matches("aktif"))
			{
				tip="M";
			}
			else if(yapim_aktif.matches("aktif"))
			{
				tip="Y";
			}
			else if(hizmet_aktif.matches("aktif"))
			{
				tip="H";
			}
			else if(danismanlik_aktif.matches("aktif"))
			{
				tip="D";
			}
			else
			{
				tip="";
			}
			
			// With no date range selected, ekleme is "" and no date filter value is sent.
			if(bugun_aktif.matches("aktif"))
			{
				ekleme="bugun";
			}
			else if(hafta_aktif.matches("aktif"))
			{
				ekleme="hafta";
			}
			else if(ay_aktif.matches("aktif"))
			{
				ekleme="ay";
			}
			else
			{
				ekleme="";
			}
			// Without a connection no task starts and only the toast appears.
			if(cd.isConnectingToInternet())
			{
				// A new task is created on each click because an AsyncTask instance can execute
				// only once.
				new IhaleListele().execute();
			}
			else{ Toast.makeText(this.getActivity().getApplicationContext(),getString(R.string.internet_hata), Toast.LENGTH_LONG).show();}
		}
		
		if(v.equals(btn_mal_alimi))
		{
			if(mal_aktif.matches("pasif"))
			{
				// Selecting a type highlights it, resets the other three buttons and sets their
				// flags to pasif, so only one type stays active.
				btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				yapim_aktif="pasif";
				hizmet_aktif="pasif";
				danismanlik_aktif="pasif";
				mal_aktif="aktif";
			}
			else if(mal_aktif.matches("aktif"))
			{
				// A second click on the active type clears it and leaves no type selected.
				btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				mal_aktif="pasif";
			}
		}
		if(v.equals(btn_yapim))
		{
			if(yapim_aktif.matches("pasif"))
			{
				btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				mal_aktif="pasif";
				hizmet_aktif="pasif";
				danismanlik_aktif="pasif";
				yapim_aktif="aktif";
			}
			else if(yapim_aktif.matches("aktif"))
			{
				btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				yapim_aktif="pasif";
			}
		}
		if(v.equals(btn_hizmet))
		{
			if(hizmet_aktif.matches("pasif"))
			{
				btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				yapim_aktif="pasif";
				mal_aktif="pasif";
				danismanlik_aktif="pasif";
				hizmet_aktif="aktif";
			}
			else if(hizmet_aktif.matches("aktif"))
			{
				btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				hizmet_aktif="pasif";
			}
		}
		if(v.equals(btn_danismanlik))
		{
			if(danismanlik_aktif.matches("pasif"))
			{
				btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_mal_alimi.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_yapim.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_hizmet.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				yapim_aktif="pasif";
				hizmet_aktif="pasif";
				mal_aktif="pasif";
				danismanlik_aktif="aktif";
			}
			else if(danismanlik_aktif.matches("aktif"))
			{
				btn_danismanlik.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				danismanlik_aktif="pasif";
			}
		}
		
		// 2. satır
		if(v.equals(btn_bugun))
		{
			if(bugun_aktif.matches("pasif"))
			{
				// Same exclusive toggle as the type row, applied to today, week and month.
				btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				ay_aktif="pasif";
				hafta_aktif="pasif";
				bugun_aktif="aktif";
			}
			else if(bugun_aktif.matches("aktif"))
			{
				btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				bugun_aktif="pasif";
			}
		}
		if(v.equals(btn_hafta))
		{
			if(hafta_aktif.matches("pasif"))
			{
				btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				bugun_aktif="pasif";
				ay_aktif="pasif";
				hafta_aktif="aktif";
			}
			else if(hafta_aktif.matches("aktif"))
			{
				btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				hafta_aktif="pasif";
			}
		}
		if(v.equals(btn_ay))
		{
			if(ay_aktif.matches("pasif"))
			{
				btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.aktif_button));
				btn_hafta.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				btn_bugun.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				
				bugun_aktif="pasif";
				hafta_aktif="pasif";
				ay_aktif="aktif";
			}
			else if(ay_aktif.matches("aktif"))
			{
				btn_ay.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_login_button));
				ay_aktif="pasif";
			}
		}
	}
	/**
	 * Arka planda Ihaleleri listeleme
	 * */
	class IhaleListele extends AsyncTask<Void, Void, Void> 
	{
		// Tab hata mesajı ve donus_hata_mesajları için
		public String donus_hata_mesaji,tab;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			// Non-cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("İhaleler Listeleniyor..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * İhaleler Listelenme işlemi
		 * */
		@Override
		protected Void doInBackground(Void... unused) 
		{
		    // Credentials come from the local login store; each key must be present, since calling
		    // toString on a missing entry throws NullPointerException.
		    DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());
		    
		    HashMap<String, String> bilgiler = db.getUserDetails();
		    
		    String uye_id =bilgiler.get("uye_id").toString();
		    String sifre =bilgiler.get("sifre").toString();
		    String mobil_session =bilgiler.get("mobil_session").toString();
		    String uye_turu=bilgiler.get("uye_turu").toString();
		    // JSON -----------------------------------------------
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// servis selects the service operation, and limit_start 0 requests the list from its
			// first entry.
			params.add(new BasicNameValuePair("servis", "ihaleler_aktif"));
			params.add(new BasicNameValuePair("tip", tip));
			params.add(new BasicNameValuePair("ihale_il", ihale_il));
			params.add(new BasicNameValuePair("ekleme", ekleme));
			params.add(new BasicNameValuePair("arama", arama));
			// tab fragment listeleeme parametreleri
			params.add(new BasicNameValuePair("limit_start", "0"));
			// ----------------| Model class Splashpage
			params.add(new BasicNameValuePair("device_id", splashPageModel.getDevice_id()));
			params.add(new BasicNameValuePair("uye_id", uye_id));
			params.add(new BasicNameValuePair("sifre", sifre));
			params.add(new BasicNameValuePair("mobil_session", mobil_session));
			params.add(new BasicNameValuePair("uye_turu", uye_turu));

			// The request blocks, which is why it runs in doInBackground and not on the UI thread.
			String json = jsonParser.makeHttpRequest("https://www.tender-portal.example/webservice/servis.php","POST", params,20000);
			
		    try 
			{
				// Kept in the static field because onPostExecute reads "tab" from it later; a
				// reply that cannot be parsed goes to the catch below.
				donus = new JSONObject(json);
				request_hata=donus.getString("request_hata");
				
				// A request_hata of 0 means the server accepted the request; any other value skips
				// reading the result.
				if(Integer.parseInt(request_hata) == 0)
				{
					// sonuc mesajı
					donus_hata_mesaji=donus.getString("sonucmesaji");
					// normal apı den donen veriler
					if(donus.getString("sonuc")!=null)
					{
						res = donus.getString("sonuc");
						// eğer hata yoksa session süresini güncelle
						if(Integer.parseInt(res) == 1)
						{
							// On success, the reply's new mobil_session is written to the login
							// row with id 1, so the next request sends the updated session.
							DatabaseHandler dbcreator = new DatabaseHandler(tabSliderMenu.getApplicationContext());
							// database i oku ve yaz
							SQLiteDatabase sqdb = dbcreator.getWritableDatabase();
							// session sonuçlarını sqlite database e yaz
		        			ContentValues values=new ContentValues();
		        			values.put("mobil_session",donus.getString("mobil_session"));
		        			sqdb.update( "login", values, "id='1'", null );
		        			sqdb.close();
						}	
					}
				}
 
			} catch (JSONException e)
			{
				// Setting request_hata to "1" sends onPostExecute to the "could not connect"
				// toast.
				e.printStackTrace();
				// An answer that can't be read is shown as a failed connection.
				request_hata = "1";
			}
			
			return null;
		}

		/**
		 * After completing background task dismiss the Progress Dialog
		 * **/
		@Override
		protected void onPostExecute(Void unused) 
		{
			// Left or rotated while the search ran: the dialog and the screen went with the old
			// window.
			if (getActivity() == null)
				return;
			// Progress Dialogu kapat
			pDialog.dismiss();
			
			// UI tread çalıştırma
			getActivity().runOnUiThread(new Runnable() {
				
				// Reads request_hata and res from the task's worker thread: with 0 and res 0 it
				// acts on the tab directive, with res 1 it does nothing further, and otherwise it
				// shows a connection failure toast.
				public void run() {
					// eğer istekte bir hata yoksa
					if (request_hata != null && Integer.parseInt(request_hata) == 0) // 0 ise problem yok
					{
						if (Integer.parseInt(res) == 0)
						{
							try 
							{
								// A reply without "tab" becomes "", which falls through to the
								// toast branch.
								tab = donus.getString("tab");
							} catch (JSONException e) 
							{
								e.printStackTrace();
								tab = "";
							}
							
							// tab ya göre verileri ve sayfayı ayarla
							if (tab.matches("cikis"))
							{
								// proje baslangıcına yönlendir.
								Intent i = new Intent(getActivity().getApplicationContext(),SplashScreen.class);
								// Mevcut aktiviteyi history den sil
								startActivity(i);
								// Finishing after the restart removes this activity, so pressing
								// back does not return to a screen whose session was rejected.
								getActivity().finish();
							}
							else if (tab.matches("login")) 
							{
									

								// Shows the server's message with an OK button that only closes
								// the alert.
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

								// başlık
								alertDialog.setTitle("Uyarı");
								// mesaj
								alertDialog.setMessage(donus_hata_mesaji);
								// ikon ekle
								alertDialog.setIcon(R.drawable.hata_icon);
								// tıklama sonucu
								alertDialog.setPositiveButton("Tamam",new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int which) 
									{
									}
								});
									alertDialog.show();
							}
									
							else 
							{
								// hata mesajını göster
								Toast.makeText(getActivity().getApplicationContext(),donus_hata_mesaji,Toast.LENGTH_SHORT).show();
							}
						}
						else if (Integer.parseInt(res) == 1)
						{
						}
					}
					else
					{
						// sunucuya bağlanılamadı mesajı
						Toast.makeText(getActivity().getApplicationContext(),"Sunucuya Bağlanamadı.Tekrar Deneyiniz",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
