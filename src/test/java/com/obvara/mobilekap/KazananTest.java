package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.iangclifton.android.floatlabel.FloatLabel;

import DalviLio.KazananFirmaFragment;
import NormeDex.SingleIhaleFragment;

import java.util.ArrayList;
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
    /**
     * The search fragment that ara types into; it is reassigned whenever a new instance may be on
     * screen, since ara reads its view.
     */
    private KazananFirmaFragment arama;

    @Before
    public void aramaEkrani() throws Exception {
        // Login must come first; the drawer is then opened at position 4 and the test waits for
        // the search fragment.
        menu = Ekran.uyeGirisi(servis);
        Ekran.cekmece(menu, 4);
        arama = Ekran.ekranda(menu, KazananFirmaFragment.class);
    }

    @Test
    public void aFirmNameListsTheTendersItWonWithTheAmountAndARowOpensTheTender() throws Exception {
        ara("anadolu");

        // Same call and fields as the first page (limit_start 0); comparing getCount with its
        // length below needs every match for this name to fit on that page.
        JSONArray beklenen = Ekran.uyeCagir(servis, menu, "servis", "kazanan_firmalar", "firma_adi", "anadolu",
                "limit_start", "0").getJSONArray("ihaleler");
        ListView liste = (ListView) Ekran.ekranda(menu, KazananListeleFragment.class).getView();
        // The title joins the row count and " Sonuç", e.g. 3 rows give "3 Sonuç".
        assertEquals(beklenen.length() + " Sonuç", Ekran.baslik(menu));
        assertEquals(beklenen.length(), liste.getCount());
        for (int i = 0; i < beklenen.length(); i++) {
            JSONObject satir = beklenen.getJSONObject(i);
            // contains only checks that each field's text shows somewhere in the row, not in which
            // view.
            List<String> metinler = Ekran.satir(liste, i);
            assertTrue(metinler.contains(satir.getString("ihaleno")));
            assertTrue(metinler.contains(satir.getString("ihale_kazanani")));
            assertTrue(metinler.contains(satir.getString("ihale_bedeli")));
        }

        // Clicking row 1, the second row, needs at least two matches, or getJSONObject(1) below
        // throws.
        Ekran.tikla(liste, 1);
        SingleIhaleFragment detay = Ekran.ekranda(menu, SingleIhaleFragment.class);
        // The detail's title is the clicked row's tender number.
        assertEquals(beklenen.getJSONObject(1).getString("ihaleno"), Ekran.baslik(menu));
        List<String> metinler = new ArrayList<String>();
        // The detail's fields are rows of dinamik_listview, so the texts of every row are gathered
        // before looking for the winner.
        ListView dinamik = (ListView) detay.getView().findViewById(R.id.dinamik_listview);
        for (int i = 0; i < dinamik.getCount(); i++) {
            metinler.addAll(Ekran.satir(dinamik, i));
        }
        assertTrue(metinler.contains(beklenen.getJSONObject(1).getString("ihale_kazanani")));
    }

    @Test
    public void allWinnersComeTwentyAtATimeAsTheListIsScrolled() throws Exception {
        // An empty name lists all winners, which must be more than one page.
        ara("");

        final ListView liste = (ListView) Ekran.ekranda(menu, KazananListeleFragment.class).getView();
        // The total comes as a string, hence parseInt; over 20 means at least a second page
        // exists.
        final int toplam = Integer.parseInt(Ekran.uyeCagir(servis, menu, "servis", "kazanan_firmalar",
                "limit_start", "0").getString("toplam_ihale_sayisi"));
        assertTrue(toplam > 20);
        assertEquals(20, liste.getCount());
        // Selecting row 19, the last of the first 20, should fetch more; the wait ends only when
        // every row has come, e.g. 45 winners need pages of 20 and 5 more.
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

        final String mesaj = Ekran.uyeCagir(servis, menu, "servis", "kazanan_firmalar", "firma_adi",
                "böyle bir firma yok", "limit_start", "0").getString("sonucmesaji");
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return mesaj.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With no match no list is pushed; the search fragment stays in main_content.
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof KazananFirmaFragment);
    }

    @Test
    public void aSearchAPageOrATenderWithNoAnswerShowsTheConnectionMessageAndPagingGoesOnAfter() throws Exception {
        // kes(true) points servis.url at a port that was opened and closed, so the search fails as
        // with no connection.
        servis.kes(true);
        ara("");
        Ekran.baglantiHatasi();
        // A failed search must not leave the search screen.
        assertTrue(Ekran.ekrandaki(menu) instanceof KazananFirmaFragment);

        servis.kes(false);
        ara("");
        final ListView liste = (ListView) Ekran.ekranda(menu, KazananListeleFragment.class).getView();
        // Given the live list and the call name; per the test name, paging must go on after a page
        // that gets no answer.
        Ekran.sayfaGelmezse(servis, menu, liste, "kazanan_firmalar");

        servis.kes(true);
        // With the connection cut again, a row's detail fails and the list must stay on screen.
        Ekran.tikla(liste, 0);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof KazananListeleFragment);
    }

    @Test
    public void aSearchAnsweredAfterTheScreenWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        // The callback fetches whichever search fragment is on screen and searches with it; the
        // helper is told which list fragment to expect.
        Ekran.aramaSurerkenAyrilinca(menu, KazananListeleFragment.class, () -> {
            arama = Ekran.ekranda(menu, KazananFirmaFragment.class);
            ara("");
            return null;
        });
    }

    @Test
    public void backFromATenderTheListPagesOnAfterTheRowsItShows() throws Exception {
        ara("");
        final ListView liste = (ListView) Ekran.ekranda(menu, KazananListeleFragment.class).getView();
        // Scrolling to row 19 loads a second page so row 20 exists.
        liste.setSelection(19);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return liste.getCount() > 20;
            }
        });
        // Row 20 is the first of the second page; after back from a detail and paging again the
        // same row must be at 20, so nothing is repeated or skipped.
        List<String> yirmiBirinci = Ekran.satir(liste, 20);
        Ekran.tikla(liste, 0);
        Ekran.ekranda(menu, SingleIhaleFragment.class);
        menu.onBackPressed();

        final ListView geri = (ListView) Ekran.ekranda(menu, KazananListeleFragment.class).getView();
        geri.setSelection(19);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return geri.getCount() > 20;
            }
        });
        assertEquals(yirmiBirinci, Ekran.satir(geri, 20));
    }

    @Test
    public void aTenderOrAPageAnsweredAfterTheListWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        ara("");
        Ekran.listedenAyrilinca(menu, KazananListeleFragment.class);
    }

    /**
     * The text goes into the FloatLabel's EditText and the search button is clicked; arama must
     * already have a view.
     */
    private void ara(String firma) {
        ((FloatLabel) arama.getView().findViewById(R.id.kazanan_firma_arama)).getEditText().setText(firma);
        arama.getView().findViewById(R.id.kazanan_arama_alt).performClick();
    }
}
