package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import DalviLio.KazananFirmaFragment;
import Functions.AjandaJson;
import NormeDex.SingleIhaleFragment;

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
import org.robolectric.shadows.ShadowToast;

/** Drawer item 4, "Kazanan Firmalar": the winners search, its list and a tender's detail. */
@RunWith(RobolectricTestRunner.class)
public class KazananTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;
    private KazananFirmaFragment arama;

    @Before
    public void aramaEkrani() throws Exception {
        AjandaJson.tabSliderPosition = 0;
        menu = Ekran.uyeGirisi(servis);
        ((ListView) menu.findViewById(R.id.nav_list)).performItemClick(null, 4, 4);
        arama = ekranda(KazananFirmaFragment.class);
    }

    @Test
    public void aFirmNameListsTheTendersItWonWithTheAmountAndARowOpensTheTender() throws Exception {
        ara("anadolu");

        JSONArray beklenen = cagir("kazanan_firmalar", "firma_adi", "anadolu", "limit_start", "0")
                .getJSONArray("ihaleler");
        ListView liste = (ListView) ekranda(KazananListeleFragment.class).getView();
        assertEquals(beklenen.length() + " Sonuç", baslik());
        assertEquals(beklenen.length(), liste.getCount());
        for (int i = 0; i < beklenen.length(); i++) {
            JSONObject satir = beklenen.getJSONObject(i);
            List<String> metinler = satir(liste, i);
            assertTrue(metinler.contains(satir.getString("ihaleno")));
            assertTrue(metinler.contains(satir.getString("ihale_kazanani")));
            assertTrue(metinler.contains(satir.getString("ihale_bedeli")));
        }

        tikla(liste, 1);
        SingleIhaleFragment detay = ekranda(SingleIhaleFragment.class);
        assertEquals(beklenen.getJSONObject(1).getString("ihaleno"), baslik());
        List<String> metinler = new ArrayList<String>();
        ListView dinamik = (ListView) detay.getView().findViewById(R.id.dinamik_listview);
        for (int i = 0; i < dinamik.getCount(); i++) {
            metinler.addAll(satir(dinamik, i));
        }
        assertTrue(metinler.contains(beklenen.getJSONObject(1).getString("ihale_kazanani")));
    }

    @Test
    public void allWinnersComeTwentyAtATimeAsTheListIsScrolled() throws Exception {
        ara("");

        final ListView liste = (ListView) ekranda(KazananListeleFragment.class).getView();
        final int toplam = Integer.parseInt(cagir("kazanan_firmalar", "limit_start", "0")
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
    public void aSearchWithoutMatchShowsTheServiceMessage() throws Exception {
        ara("böyle bir firma yok");

        final String mesaj = cagir("kazanan_firmalar", "firma_adi", "böyle bir firma yok", "limit_start", "0")
                .getString("sonucmesaji");
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return mesaj.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof KazananFirmaFragment);
    }

    private void ara(String firma) {
        ((FloatLabel) arama.getView().findViewById(R.id.kazanan_firma_arama)).getEditText().setText(firma);
        arama.getView().findViewById(R.id.kazanan_arama_alt).performClick();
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

    private static void tikla(ListView liste, int i) {
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    private static List<String> satir(ListView liste, int i) {
        return Ekran.metinler(liste.getAdapter().getView(i, null, liste));
    }
}
