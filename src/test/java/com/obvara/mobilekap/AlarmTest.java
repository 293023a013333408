/*
 * Robolectric tests of the alarm screens against ServisStub. Each test starts logged in on
 * FragmentRaporlarim with RaporJson's cache cleared, then covers listing alarms, adding one per
 * criterion, paging, an ended session, a save sent while the screen turns, leaving the app, and a
 * lost connection. Expected values come from asking the service again through Ekran.uyeCagir and
 * comparing its answer with the texts the rows show.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import DalviVel.FragmentRaporlarim;
import Functions.RaporJson;
import NormeDex.SingleIhaleFragment;

import controlStatements.UserFunctions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Turkish lower-casing is needed for the containment checks: with TR, "İ" becomes "i" and "I"
     * becomes "ı", so "İnşaat" and "inşaat" compare equal.
     */
    private static final Locale TR = new Locale("tr");

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;

    @Before
    public void sifirla() throws Exception {
        // Clearing the static cache makes each test's FragmentRaporlarim fetch afresh instead of
        // drawing an earlier test's answer.
        RaporJson.rapordonus = null;
        RaporJson.guncelleme_varmi = true;
        FragmentRaporlarim.donus = null;
        menu = Ekran.uyeGirisi(servis);
        Ekran.cekmece(menu, 2);
        // An adapter on the list means raporlariGoster has run.
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentRaporlarim && alarmlar().getAdapter() != null);
    }

    private ListView alarmlar() {
        return (ListView) Ekran.ekrandaki(menu).getView().findViewById(R.id.rapor_listview);
    }

    private static void sec(Spinner spinner, String metin) throws Exception {
        // Spinner items are matched by their toString text; with no match the test fails with the
        // text it looked for.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(metin)) {
                spinner.setSelection(i);
                Ekran.bekle(() -> true);
                return;
            }
        }
        throw new AssertionError("no " + metin);
    }

    /** Adds an alarm through the form; the app returns to the alarm list, which shows it. */
    private void alarmEkle(int kriter, String deger, String il) throws Exception {
        // Counted before adding, so the wait below can require exactly one more row.
        final int onceki = alarmlar().getAdapter().getCount();
        menu.findViewById(R.id.rapor_ekle_button).performClick();
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof RaporEkleFragment
                && Ekran.ekrandaki(menu).getView() != null);
        View form = Ekran.ekrandaki(menu).getView();
        form.findViewById(kriter).performClick();
        Ekran.bekle(() -> true);
        // Sector and institution are picked from spinners, while keyword and company are typed;
        // for example R.id.firma writes into firma_edit.
        if (kriter == R.id.sektor || kriter == R.id.kurum) {
            sec((Spinner) form.findViewById(kriter == R.id.sektor ? R.id.sektor_spinner : R.id.kurum_spinner), deger);
        } else {
            ((EditText) form.findViewById(kriter == R.id.kelime ? R.id.kelime_edit : R.id.firma_edit)).setText(deger);
        }
        sec((Spinner) form.findViewById(R.id.iller_spinner), il);
        form.findViewById(R.id.raporkaydet).performClick();
        // The list only grows by one if FragmentRaporlarim fetched again after the save, rather
        // than drawing its old cache.
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentRaporlarim && alarmlar().getAdapter() != null
                && alarmlar().getAdapter().getCount() == onceki + 1);
        assertEquals("İhale Alarmınız Oluşturuldu", ShadowToast.getTextOfLatestToast());
    }

    /** Taps an alarm and waits for its tender list. */
    private ListView ihaleleri(int sira) throws Exception {
        // Clicking by position, with no row view, is enough to reach FragmentRaporlarim's click
        // listener.
        alarmlar().performItemClick(null, sira, sira);
        Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof IhaleListeleRaporFragment
                && Ekran.ekrandaki(menu).getView() != null);
        return (ListView) Ekran.ekrandaki(menu).getView().findViewById(R.id.ihale_listele_rapor);
    }

    /** Every listed tender, as the stand-in details it, meets the criterion and the province. */
    private void hepsiUyar(ListView lv, int kriter, String deger, String il) throws Exception {
        assertTrue(lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The fifth text of a tender row is used as its id.
            String id = Ekran.metinler(lv.getAdapter().getView(i, null, lv)).get(4);
            JSONObject t = Ekran.uyeCagir(servis, menu, "servis", "ihale", "id", id).getJSONObject("ihale");
            HashMap<String, String> satir = new HashMap<String, String>();
            JSONArray dinamik = t.getJSONArray("dinamikveri");
            for (int j = 0; j < dinamik.length(); j++) {
                satir.put(dinamik.getJSONObject(j).getString("key"), dinamik.getJSONObject(j).getString("value"));
            }
            // The field to test depends on the criterion: sector checks "Sektör", institution
            // checks "İdare", keyword checks the name adi, and company checks the winners array as
            // JSON text.
            String alan = kriter == R.id.sektor ? satir.get("Sektör") : kriter == R.id.kurum ? satir.get("İdare")
                    : kriter == R.id.kelime ? t.getString("adi") : t.getJSONArray("kazanan_firmalar").toString();
            assertTrue(id + ": " + alan, alan.toLowerCase(TR).contains(deger.toLowerCase(TR)));
            // "İl Seçiniz" accepts any province; otherwise the tender place or the work place must
            // equal the chosen province.
            assertTrue(id + ": " + il, il.equals("İl Seçiniz") || il.equals(satir.get("İhale Yeri"))
                    || il.equals(satir.get("İşin Yapılacağı Yer")));
        }
    }

    @Test
    public void theMembersAlarmsAreListedAndATappedOneShowsOnlyItsTenders() throws Exception {
        // The alarm list expected on screen, read straight from the service.
        JSONArray raporlar = Ekran.uyeCagir(servis, menu, "servis", "raporlarim").getJSONArray("raporlar");
        ListView lv = alarmlar();
        assertEquals(raporlar.length(), lv.getAdapter().getCount());
        for (int i = 0; i < raporlar.length(); i++) {
            JSONObject r = raporlar.getJSONObject(i);
            // The first three texts of each row must be the alarm's name, description and
            // provinces, in that order.
            assertEquals(Arrays.asList(r.getString("kriter_adi"), r.getString("kriter_aciklama"),
                    r.getString("iller_listesi")), Ekran.metinler(lv.getAdapter().getView(i, null, lv)).subList(0, 3));
        }

        ListView ihaleler = ihaleleri(0);
        // The service's tender count is a string, so the row count is turned into one to compare.
        assertEquals(raporlar.getJSONObject(0).getString("ihale_sayisi"), "" + ihaleler.getAdapter().getCount());
        // The first alarm is checked as a sector alarm, with its kriter as the value to find.
        hepsiUyar(ihaleler, R.id.sektor, raporlar.getJSONObject(0).getString("kriter"),
                raporlar.getJSONObject(0).getString("iller_listesi"));
    }

    @Test
    public void anAlarmAddedForEachCriterionListsOnlyTheTendersMeetingIt() throws Exception {
        // One alarm per criterion, each paired with a province that every listed tender must
        // match.
        Object[][] alarmlar = {{R.id.sektor, "İnşaat ve Yapı", "Gaziantep"},
                {R.id.kurum, "Milli Eğitim Bakanlığı", "Konya"},
                {R.id.kelime, "gıda", "Bursa"},
                {R.id.firma, "Kuzey Turizm", "İzmir"}};
        for (Object[] a : alarmlar) {
            alarmEkle((Integer) a[0], (String) a[1], (String) a[2]);
            int son = alarmlar().getAdapter().getCount() - 1;
            List<String> satir = Ekran.metinler(alarmlar().getAdapter().getView(son, null, alarmlar()));
            // The third text of the new row is its province list.
            assertEquals(a[2], satir.get(2));
            hepsiUyar(ihaleleri(son), (Integer) a[0], (String) a[1], (String) a[2]);
            // Going back must land on the alarm list again before the next alarm is added.
            menu.onBackPressed();
            Ekran.bekle(() -> Ekran.ekrandaki(menu) instanceof FragmentRaporlarim && alarmlar().getAdapter() != null);
        }
    }

    @Test
    public void aBroadAlarmShowsItsSecondPageAfterScrollingToTheEnd() throws Exception {
        // A common keyword with any province gives more tenders than one page holds.
        alarmEkle(R.id.kelime, "Alımı", "İl Seçiniz");
        final ListView lv = ihaleleri(alarmlar().getAdapter().getCount() - 1);
        // Twenty rows make one page.
        assertEquals(20, lv.getAdapter().getCount());
        final String toplam = ((TextView) menu.findViewById(R.id.actionBar_centered)).getText().toString();

        // Selecting the last row loads further pages until the row count matches the total in the
        // title, such as "45 İhale" waiting for 45 rows.
        lv.setSelection(19);
        Ekran.bekle(() -> (lv.getAdapter().getCount() + " İhale").equals(toplam));
        hepsiUyar(lv, R.id.kelime, "Alımı", "İl Seçiniz");
    }

    @Test
    public void anAlarmRefusedForAnEndedSessionAsksToLogInAgainAndOneSentAsTheScreenTurnedDoesNotBreakIt()
            throws Exception {
        View form = gidaFormu();
        // A fresh login sent straight to the service is expected to end the app's session, so the
        // save below is refused.
        servis.cagir("servis", "giris", "mail", Ekran.MAIL, "sifre", UserFunctions.sha1(Ekran.SIFRE));
        form.findViewById(R.id.raporkaydet).performClick();
        AlertDialog uyari = Ekran.yeniDialog(null);
        assertEquals("Oturumunuzun süresi doldu. Lütfen tekrar giriş yapınız.", shadowOf(uyari).getMessage().toString());
        uyari.dismiss();

        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        form.findViewById(R.id.raporkaydet).performClick();
        // The second save is sent with background work held, and donerken hands back the
        // TabSliderMenu to use afterwards; that screen must end on AnaSayfaFragment.
        menu = Ekran.donerken(menu, arkaPlan);
        assertTrue(Ekran.ekrandaki(menu) instanceof AnaSayfaFragment);
    }

    @Test
    public void anAlarmAddedWhileTheAppWasLeftReturnsToTheListWhenItIsBack() throws Exception {
        final int onceki = alarmlar().getAdapter().getCount();
        View form = gidaFormu();
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        form.findViewById(R.id.raporkaydet).performClick();
        // The app is left while the save is pending; the held task runs only after
        // FragmentRaporlarim is on screen again, and the list must then grow by one.
        Ekran.evdeyken(arkaPlan);
        Ekran.ekranda(menu, FragmentRaporlarim.class);
        arkaPlan.remove(0).run();
        Ekran.bekle(() -> alarmlar().getAdapter() != null && alarmlar().getAdapter().getCount() == onceki + 1);
    }

    @Test
    public void anAlarmsTendersWithNoAnswerShowTheConnectionMessageAndPageOnAfterATenderWasOpened() throws Exception {
        alarmEkle(R.id.kelime, "Alımı", "İl Seçiniz");
        ListView lv = ihaleleri(alarmlar().getAdapter().getCount() - 1);
        final String toplam = Ekran.baslik(menu);
        // With the service cut, scrolling to the end must show the connection error and keep the
        // tender list on screen.
        servis.kes(true);
        lv.setSelection(19);
        Ekran.baglantiHatasi();
        assertTrue(Ekran.ekrandaki(menu) instanceof IhaleListeleRaporFragment);

        // With the service back, a tender is opened and closed; the recreated list must still page
        // up to the total in the title.
        servis.kes(false);
        Ekran.tikla(lv, 0);
        Ekran.ekranda(menu, SingleIhaleFragment.class);
        menu.onBackPressed();
        final ListView yeni = (ListView) Ekran.ekranda(menu, IhaleListeleRaporFragment.class).getView()
                .findViewById(R.id.ihale_listele_rapor);
        yeni.setSelection(19);
        Ekran.bekle(() -> (yeni.getAdapter().getCount() + " İhale").equals(toplam));

        // With the service cut again, tapping a tender must show the internet_hata toast and stay
        // on the list.
        servis.kes(true);
        Ekran.tikla(yeni, 0);
        assertEquals(menu.getString(R.string.internet_hata), Ekran.yeniToast());
        assertTrue(Ekran.ekrandaki(menu) instanceof IhaleListeleRaporFragment);
    }

    /** Opens the add form with the keyword criterion and "gıda" filled in. */
    private View gidaFormu() throws Exception {
        menu.findViewById(R.id.rapor_ekle_button).performClick();
        View form = Ekran.ekranda(menu, RaporEkleFragment.class).getView();
        form.findViewById(R.id.kelime).performClick();
        ((EditText) form.findViewById(R.id.kelime_edit)).setText("gıda");
        return form;
    }
}
