package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import DalviLio.IhaleSonucFragment;
import Functions.AjandaJson;
import NormeDex.IptalFragment;
import NormeDex.SingleIhaleFragment;
import NormeDex.SonucFragment;

import controlStatements.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer item 3, "Arşiv & Sonuçlar": the archive search, its list and the past tender's notices. */
@RunWith(RobolectricTestRunner.class)
public class ArsivTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;
    private IhaleSonucFragment arama;

    @Before
    public void aramaEkrani() throws Exception {
        AjandaJson.tabSliderPosition = 0;
        menu = Ekran.uyeGirisi(servis);
        ((ListView) menu.findViewById(R.id.nav_list)).performItemClick(null, 3, 3);
        arama = ekranda(IhaleSonucFragment.class);
    }

    @Test
    public void filtersAndTextListOnlyTheMatchingPastTendersAndARowShowsItsResultAndWinners() throws Exception {
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_tip)).setSelection(1); // Mal Alımı
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_ilan)).setSelection(1); // Sonuç İlanı Olanlar
        ara("alım");

        JSONArray beklenen = cagir("ihaleler_arsiv", "tip", "M", "ihaleilani", "1", "arama", "alım",
                "limit_start", "0").getJSONArray("ihaleler");
        ListView liste = (ListView) ekranda(ListeleFragmentForSonuc.class).getView();
        assertEquals(beklenen.length() + " İhale", baslik());
        assertEquals(beklenen.length(), liste.getCount());
        for (int i = 0; i < beklenen.length(); i++) {
            assertTrue(satir(liste, i).contains(beklenen.getJSONObject(i).getString("ihaleno")));
        }

        tikla(liste, 0);
        SingleIhaleFragment detay = ekranda(SingleIhaleFragment.class);
        JSONObject ihale = cagir("ihale", "id", beklenen.getJSONObject(0).getString("id")).getJSONObject("ihale");
        List<String> metinler = satirlar((ListView) detay.getView().findViewById(R.id.dinamik_listview));
        int baslikYeri = metinler.indexOf("Kazanan Firmalar");
        assertTrue(baslikYeri > 0);
        JSONObject kazanan = ihale.getJSONArray("kazanan_firmalar").getJSONObject(0);
        assertEquals(kazanan.getString("firma_adi"), metinler.get(baslikYeri + 1));
        assertEquals(kazanan.getString("ihale_bedeli"), metinler.get(baslikYeri + 2));

        dokuman(detay, "Sonuç");
        assertEquals(ihale.getString("sonuc_metni"), metin(ekranda(SonucFragment.class)));
    }

    @Test
    public void theWholeArchiveComesTwentyAtATimeAsTheListIsScrolled() throws Exception {
        ara("");

        final ListView liste = (ListView) ekranda(ListeleFragmentForSonuc.class).getView();
        final int toplam = Integer.parseInt(cagir("ihaleler_arsiv", "limit_start", "0")
                .getString("toplam_ihale_sayisi"));
        assertTrue(toplam > 20);
        assertEquals(20, liste.getCount());
        liste.setSelection(19);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return liste.getCount() == toplam;
            }
        });
    }

    @Test
    public void theCancelledTenderOpensItsCancellationNotice() throws Exception {
        ((Spinner) arama.getView().findViewById(R.id.spinner_ihale_ilan)).setSelection(2); // İptal İlanı Olanlar
        ara("");

        ListView liste = (ListView) ekranda(ListeleFragmentForSonuc.class).getView();
        assertEquals(1, liste.getCount());
        tikla(liste, 0);
        SingleIhaleFragment detay = ekranda(SingleIhaleFragment.class);
        dokuman(detay, "İptal");
        assertEquals(cagir("ihale", "id", "205").getJSONObject("ihale").getString("iptal_metni"),
                metin(ekranda(IptalFragment.class)));
    }

    @Test
    public void aSearchWithoutMatchShowsTheServiceMessage() throws Exception {
        ara("böyle bir ihale yok");

        final String mesaj = cagir("ihaleler_arsiv", "arama", "böyle bir ihale yok", "limit_start", "0")
                .getString("sonucmesaji");
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return mesaj.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof IhaleSonucFragment);
    }

    private void ara(String metin) {
        ((FloatLabel) arama.getView().findViewById(R.id.ihale_socuc_edittext)).getEditText().setText(metin);
        arama.getView().findViewById(R.id.ihale_sonuc_arama).performClick();
    }

    /** Opens the document menu of the detail and taps the entry with the given label. */
    private void dokuman(SingleIhaleFragment detay, String ad) {
        detay.getView().findViewById(R.id.button_dokuman_list).performClick();
        ListView liste = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        for (int i = 0; i < liste.getCount(); i++) {
            if (satir(liste, i).contains(ad)) {
                tikla(liste, i);
                return;
            }
        }
        throw new AssertionError(ad + " not in the document menu: " + satirlar(liste));
    }

    /** Waits until the fragment of the given type shows in the main screen's content. */
    private <T extends Fragment> T ekranda(final Class<T> tur) throws Exception {
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.main_content);
                return tur.isInstance(f) && f.getView() != null;
            }
        });
        return tur.cast(menu.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    /** Calls the stand-in as the stored member. */
    private JSONObject cagir(String ad, String... alanlar) throws Exception {
        HashMap<String, String> uye = new DatabaseHandler(menu).getUserDetails();
        List<String> form = new ArrayList<String>();
        for (String a : new String[] {"servis", ad, "uye_id", uye.get("uye_id"), "sifre", uye.get("sifre"),
                "mobil_session", uye.get("mobil_session"), "uye_turu", uye.get("uye_turu")}) {
            form.add(a);
        }
        for (String a : alanlar) {
            form.add(a);
        }
        return servis.cagir(form.toArray(new String[0]));
    }

    private String baslik() {
        return ((TextView) menu.getSupportActionBar().getCustomView().findViewById(R.id.actionBar_centered))
                .getText().toString();
    }

    private static String metin(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.metin)).getText().toString();
    }

    private static void tikla(ListView liste, int i) {
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    private static List<String> satir(ListView liste, int i) {
        return Ekran.metinler(liste.getAdapter().getView(i, null, liste));
    }

    private static List<String> satirlar(ListView liste) {
        List<String> metinler = new ArrayList<String>();
        for (int i = 0; i < liste.getCount(); i++) {
            metinler.addAll(satir(liste, i));
        }
        return metinler;
    }
}
