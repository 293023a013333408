/*
 * Searches KİK decisions: the search button reads the filter spinners and text fields into this
 * fragment's fields. IhaleListele then posts those fields, the device id and the stored login
 * details to a web service on a background thread. Its doInBackground fills request_hata, res, the
 * static donus and a result-list fragment, which onPostExecute reads on the UI thread to show an
 * error, an alert, a return to SplashScreen, or the list. When a search succeeds, the login row's
 * mobil_session is replaced with the one in the answer.
 */
package DalviLio;

import Models.SplashPageModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.obvara.mobilekap.BaseFragment;
import com.obvara.mobilekap.IhaleListeleKikFragment;
import com.obvara.mobilekap.R;
import com.obvara.mobilekap.SplashScreen;
import com.obvara.mobilekap.TabSliderMenu;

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

public class KikKararlariFragment extends BaseFragment {
	
	private ConnectionDetector cd;
	
	private ProgressDialog pDialog;
	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * Last parsed answer. It is static, so it is shared by every instance of this fragment.
	 * onPostExecute reads "tab" from it after doInBackground has set it.
	 */
	public static JSONObject donus = null;
	
	/**
	 * Set only when request_hata is "0" and the answer has a sonuc. onPostExecute parses it only
	 * in that case.
	 */
	private String res;
	/**
	 * "0" means the service accepted the request. doInBackground sets it to "1" when the answer
	 * can't be read as JSON or a field it reads is missing.
	 */
	private String request_hata;
	
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	
	private View v;
	
	private ImageButton arama_button;
	
	private Spinner karar_seciniz_spinner, yayin_tarihi_seciniz, yayin_tarihi_seciniz_ay;
	private FloatLabel ihale_adi_edittext, karar_numarasi_edittext, kurumda_ara_edittext, sikayetci_firma_edittext;
	
	/**
	 * Filled by the click listener on the UI thread before IhaleListele starts. The task reads
	 * them again for both the request and the bundle handed to the list fragment.
	 */
	private String arama_no, arama_adi, arama_kurum, arama_firma, tip, yayin_yil,yayin_ay;
	
	private LinearLayout ay_layout;
	
	private SplashPageModel splashPageModel;

	/**
	 * Stores both strings in the arguments bundle, which onCreate copies back into mParam1 and
	 * mParam2.
	 */
	public static KikKararlariFragment newInstance(String param1, String param2) {
		KikKararlariFragment fragment = new KikKararlariFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public KikKararlariFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((TabSliderMenu) getActivity()).changeActionBarText("KİK Kararları");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.fragment_kik_kararlari, container, false);
		
		// Only warns. The form is still built, and the click listener checks the connection again
		// before each search.
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.internet_hata), Toast.LENGTH_LONG)
					.show();
		}
		
		// The device id from Sifrele is kept on this model and sent as device_id with every
		// search.
		splashPageModel = new SplashPageModel();
		Sifrele s = new Sifrele(getActivity().getApplicationContext());

		splashPageModel.setDevice_id(s.Unique());
		
		// Must run before the listeners below are attached, because they use the spinner, button
		// and layout fields it fills from the inflated view.
		setUIElements();
		
		// Spinner işlevleri
		yayin_tarihi_seciniz
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Position 0 means no year. The month row is shown only once a year is picked.
				// Hiding it doesn't reset the month spinner, so the click listener still reads its
				// selection.
				if (position != 0) {
					ay_layout
							.setVisibility(View.VISIBLE);
				} else {
					ay_layout.setVisibility(View.GONE);
				}
				
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
		
		arama_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected position indexes karar_array_value, so that array must line up
				// entry by entry with the spinner's displayed list. For example, position 2 sends
				// karar_array_value[2].
				tip = getResources().getStringArray(R.array.karar_array_value)[karar_seciniz_spinner
						.getSelectedItemPosition()];
				// The year is sent as the displayed item text, or "" for position 0. The month
				// instead maps its position through kik_ay_array_value, so a displayed month name
				// sends the value at the same index.
				if (yayin_tarihi_seciniz.getSelectedItemPosition() == 0) {
					yayin_yil = "";
				} else {
					yayin_yil = String
							.valueOf(yayin_tarihi_seciniz
									.getSelectedItem());
				}

				if (yayin_tarihi_seciniz_ay
						.getSelectedItemPosition() == 0) {
					yayin_ay = "";
				} else {
					yayin_ay = getResources().getStringArray(
							R.array.kik_ay_array_value)[yayin_tarihi_seciniz_ay
							.getSelectedItemPosition()];
				}
				arama_no = karar_numarasi_edittext.getEditText().getText().toString();
				arama_adi = ihale_adi_edittext.getEditText().getText().toString();
				arama_kurum = kurumda_ara_edittext.getEditText().getText().toString();
				arama_firma = sikayetci_firma_edittext.getEditText().getText().toString();
				if (cd.isConnectingToInternet()) {
					new IhaleListele().execute();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.internet_hata),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Needs v to be inflated already, so it is called from onCreateView after inflate.
	 */
	public void setUIElements() {
		// Spinnerlar
		karar_seciniz_spinner = (Spinner) v
				.findViewById(R.id.spinner_karar);
		yayin_tarihi_seciniz = (Spinner) v
				.findViewById(R.id.spinner_tarih);
		yayin_tarihi_seciniz_ay = (Spinner) v
				.findViewById(R.id.spinner_ay);

		// EditTextlerimiz
		karar_numarasi_edittext = (FloatLabel) v
				.findViewById(R.id.kararnumarasiara);
		ihale_adi_edittext = (FloatLabel) v
				.findViewById(R.id.ihaleadiara);
		kurumda_ara_edittext = (FloatLabel) v
				.findViewById(R.id.kurumadiara);
		sikayetci_firma_edittext = (FloatLabel) v
				.findViewById(R.id.sikayetcifirmadaara);
		
		arama_button = (ImageButton) v.findViewById(R.id.kik_kararlari_ara);

		// Aylar Spinnerimizin gozukmeme kosulu
		ay_layout = (LinearLayout) v
				.findViewById(R.id.spinner_ay_layout);
	}
	
	/**
	 * Runs one search. donus_hata_mesaji, tab and kikListeleFragment carry results from
	 * doInBackground to onPostExecute.
	 */
	class IhaleListele extends AsyncTask<Void, Void, Void> {

		public String donus_hata_mesaji;
		public String tab;
		private IhaleListeleKikFragment kikListeleFragment;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the form stays blocked until onPostExecute dismisses the dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("KiK Kararları Listeleniyor..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			DatabaseHandler db = new DatabaseHandler(tabSliderMenu.getApplicationContext());

			// Each of the four keys read below must be in this map, since calling toString on a
			// missing value throws NullPointerException, which this task doesn't catch.
			HashMap<String, String> bilgiler = db.getUserDetails();

			String uye_id = bilgiler.get("uye_id").toString();
			String sifre = bilgiler.get("sifre").toString();
			String mobil_session = bilgiler.get("mobil_session").toString();
			String uye_turu = bilgiler.get("uye_turu").toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The servis value selects the kik_kararlari service on the shared endpoint. The
			// login, device and filter values below go with it in one POST.
			params.add(new BasicNameValuePair("servis", "kik_kararlari"));
			
			//Baslangic degerimiz
			params.add(new BasicNameValuePair("limit_start", "0"));
			
			
			params.add(new BasicNameValuePair("device_id", splashPageModel
					.getDevice_id()));
			
			params.add(new BasicNameValuePair("uye_id", uye_id));
			params.add(new BasicNameValuePair("sifre", sifre));
			params.add(new BasicNameValuePair("mobil_session", mobil_session));
			params.add(new BasicNameValuePair("uye_turu", uye_turu));
			
			params.add(new BasicNameValuePair("arama_no", arama_no));
			params.add(new BasicNameValuePair("arama_adi", arama_adi));
			params.add(new BasicNameValuePair("arama_kurum", arama_kurum));
			params.add(new BasicNameValuePair("arama_firma", arama_firma));
			params.add(new BasicNameValuePair("tip", tip));
			params.add(new BasicNameValuePair("yayin_yil", yayin_yil));
			params.add(new BasicNameValuePair("yayin_ay", yayin_ay));
			
			String json = jsonParser
					.makeHttpRequest(
							"https://www.service-host.example/webservice/servis.php",
							"POST", params, 20000);

			try {
				
				donus = new JSONObject(json);

				request_hata = donus.getString("request_hata");

				if (Integer.parseInt(request_hata) == 0) {

					donus_hata_mesaji = donus.getString("sonucmesaji");

					// A missing sonuc makes getString throw JSONException, which the catch below
					// turns into request_hata "1".
					if (donus.getString("sonuc") != null) {
						res = donus.getString("sonuc");

						// A sonuc of 1 is a successful search, whose list onPostExecute opens, and a
						// sonuc of 0 is handled in onPostExecute through the "tab" field.
						if (Integer.parseInt(res) == 1) {
							
							
							// Stores the answer's mobil_session in the login row with id 1, so the
							// next request sends the session this one returned.
							SQLiteDatabase sqdb = new DatabaseHandler(
									tabSliderMenu.getApplicationContext())
									.getWritableDatabase();

							// Guncellenecek alan
							ContentValues values = new ContentValues();
							values.put("mobil_session", donus.getString("mobil_session"));
							sqdb.update("login", values, "id='1'", null);
							sqdb.close();
							
							// Hands the same filters to the list fragment, tagged nerden "kik".
							// The fragment is only built here and is attached later in
							// onPostExecute.
							Bundle bundle = new Bundle();
							bundle.putString("nerden", "kik");
							bundle.putString("arama_no", arama_no);
							bundle.putString("arama_adi", arama_adi);
							bundle.putString("arama_kurum", arama_kurum);
							bundle.putString("arama_firma", arama_firma);
							bundle.putString("tip", tip);
							bundle.putString("yayin_yil", yayin_yil);
							bundle.putString("yayin_ay", yayin_ay);
							
							kikListeleFragment = new IhaleListeleKikFragment();
							
							kikListeleFragment.setArguments(bundle);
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

		protected void onPostExecute(Void unused) {

			// Left or rotated while the search ran: the dialog and the screen went with the old
			// window.
			if (getActivity() == null)
				return;
			pDialog.dismiss();

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// A failed request, or an answer that couldn't be read, shows the connection
					// message, not the reaction to the res an earlier search left.
					if (Integer.parseInt(request_hata) != 0) {
						Toast.makeText(getActivity().getApplicationContext(),
								"Sunucuya Bağlanamadı.Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(res) == 0) {

						try {
							tab = donus.getString("tab");
						} catch (JSONException e) {
							e.printStackTrace();
							tab = "";
						}
						
						// matches takes a regex over the whole string. With these plain words it
						// acts as equality, and a missing tab ("") falls to the last branch.
						if (tab.matches("cikis")) {
							Intent i = new Intent(getActivity().getApplicationContext(),
									SplashScreen.class);
							startActivity(i);
							getActivity().finish();
						} else if (tab.matches("login")) {

							// The "login" branch and the fallback build the same dialog, showing
							// the service's sonucmesaji under the title "Uyarı".
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Uyarı");

							// Setting Dialog Message
							alertDialog.setMessage(donus_hata_mesaji);

							// Setting Icon to Dialog
							alertDialog.setIcon(R.drawable.hata_icon);

							// Setting Positive Button
							alertDialog.setPositiveButton("Tamam",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							// Showing Alert Dialog
							alertDialog.show();
						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Uyarı");

							// Setting Dialog Message
							alertDialog.setMessage(donus_hata_mesaji);

							// Setting Icon to Dialog
							alertDialog.setIcon(R.drawable.hata_icon);

							// Setting Positive Button
							alertDialog.setPositiveButton("Tamam",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							// Showing Alert Dialog
							alertDialog.show();
						}

					} else if (Integer.parseInt(res) == 1) {
						FragmentTransaction fTransaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						// Replaces the main content with the result list and adds the swap to the
						// back stack, so Back returns to this search form with its filters.
						fTransaction.replace(R.id.main_content, kikListeleFragment);

						fTransaction
								.addToBackStack(null);

						// As in TabSliderMenu.setFragment, a screen already saved doesn't throw.
						fTransaction.commitAllowingStateLoss();
					}
				}
			});
		}

	}
	
	/**
	 * Forwards the Uri only while mListener is set. onDetach clears mListener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	private OnFragmentInteractionListener mListener;

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	/**
	 * Callback through which onButtonPressed passes a Uri to the listener held in mListener.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
