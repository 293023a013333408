package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import DalviLio.KikKararlariFragment;
import NormeDex.KikFragment;
import NormeDex.SingleIhaleFragment;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drawer item 5, "KİK Kararları": the decision search, its list and a decision's text. */
@RunWith(RobolectricTestRunner.class)
public class KikTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;
    /**
     * The decisions search fragment ara fills; reassigned when a new instance may be on screen.
     */
    private KikKararlariFragment arama;

    @Before
    public void aramaEkrani() throws Exception {
        // Login comes first; drawer position 5 opens this search.
        menu = Ekran.uyeGirisi(servis);
        Ekran.cekmece(menu, 5);
        arama = Ekran.ekranda(menu, KikKararlariFragment.class);
    }

    @Test
    public void typeDateAndTextsNarrowTheDecisionsAndOneOpensWithItsText() throws Exception {
        ((Spinner) arama.getView().findViewById(R.id.spinner_karar)).setSelection(1); // Uyuşmazlık
        ((Spinner) arama.getView().findViewById(R.id.spinner_tarih)).setSelection(3); // 2024
        ((Spinner) arama.getView().findViewById(R.id.spinner_ay)).setSelection(6); // Haziran
        // Arguments go in the order number, name, institution, complaining firm.
        ara("UH.I", "zemin", "karayolları", "kuzey");

        // The spinner choices above appear here as tip 1, yayin_yil 2024 and yayin_ay 6; if the
        // spinner entries change, these values must change with them.
        JSONArray beklenen = Ekran.uyeCagir(servis, menu, "servis", "kik_kararlari", "tip", "1", "yayin_yil", "2024",
                "yayin_ay", "6", "arama_no", "UH.I", "arama_adi", "zemin", "arama_kurum", "karayolları",
                "arama_firma", "kuzey", "limit_start", "0").getJSONArray("kayitlar");
        ListView liste = (ListView) Ekran.ekranda(menu, IhaleListeleKikFragment.class).getView();
        // Title is count plus " Karar", e.g. 2 rows give "2 Karar".
        assertEquals(beklenen.length() + " Karar", Ekran.baslik(menu));
        assertEquals(beklenen.length(), liste.getCount());
        JSONObject karar = beklenen.getJSONObject(0);
        // Only the first decision's row is checked, by its decision number.
        assertTrue(Ekran.satir(liste, 0).contains(karar.getString("karar_no")));

        Ekran.tikla(liste, 0);
        SingleIhaleFragment detay = Ekran.ekranda(menu, SingleIhaleFragment.class);
        // The detail's title is the decision's ihale_no, not its karar_no.
        assertEquals(karar.getString("ihale_no"), Ekran.baslik(menu));
        // The documents button opens a dialog whose component_list must hold exactly the one "Kik
        // Detay" entry.
        detay.getView().findViewById(R.id.button_dokuman_list).performClick();
        ListView menuListe = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        assertEquals(1, menuListe.getCount());
        assertEquals("Kik Detay", Ekran.satir(menuListe, 0).get(0));
        Ekran.tikla(menuListe, 0);
        // The expected text is fetched by the decision's id, from kik_karari.
        assertEquals(Ekran.uyeCagir(servis, menu, "servis", "kik_karari", "id", karar.getString("id"))
                .getJSONObject("karar").getString("karar_metni"),
                ((TextView) Ekran.ekranda(menu, KikFragment.class).getView().findViewById(R.id.metin))
                .getText().toString());
    }

    @Test
    public void allDecisionsComeTwentyAtATimeAsTheListIsScrolled() throws Exception {
        ara("", "", "", "");

        final ListView liste = (ListView) Ekran.ekranda(menu, IhaleListeleKikFragment.class).getView();
        // Here the total is toplam_kayit_sayisi, a string, hence parseInt.
        final int toplam = Integer.parseInt(Ekran.uyeCagir(servis, menu, "servis", "kik_kararlari", "limit_start", "0")
                .getString("toplam_kayit_sayisi"));
        assertTrue(toplam > 20);
        // The title shows the full total, not the loaded rows, e.g. 57 decisions give "57 Karar"
        // while the list has 20.
        assertEquals(toplam + " Karar", Ekran.baslik(menu));
        assertEquals(20, liste.getCount());
        // Row 19 is the last of the first page; the wait ends when every decision has been loaded.
        liste.setSelection(19);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return liste.getCount() == toplam;
            }
        });
    }

    @Test
    public void aSearchWithoutMatchShowsTheServiceMessage() throws Exception {
        // Only the name field is filled, with text nothing matches.
        ara("", "böyle bir ihale yok", "", "");

        String mesaj = Ekran.uyeCagir(servis, menu, "servis", "kik_kararlari", "arama_adi", "böyle bir ihale yok",
                "limit_start", "0").getString("sonucmesaji");
        // ProgressDialog extends AlertDialog, so the latest dialog may be the loading one; the
        // condition waits for a showing dialog that is not.
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        assertEquals(mesaj, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSearchWithNoAnswerAfterAFruitlessOneShowsTheConnectionMessageNotTheOldOne() throws Exception {
        // A fruitless search first; its message dialog is closed with the positive button.
        ara("", "böyle bir ihale yok", "", "");
        Ekran.dugme(Ekran.yeniDialog(null), AlertDialog.BUTTON_POSITIVE);

        // The next search then fails for want of connection.
        servis.kes(true);
        ara("", "", "", "");
        Ekran.baglantiHatasi();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The old no-match dialog must not show again: the latest is either the loader or not
        // showing.
        assertTrue(d instanceof ProgressDialog || !d.isShowing());
    }

    @Test
    public void aSearchAnsweredAfterTheScreenWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        // Re-fetches the search fragment on screen before searching, as ara reads arama's view.
        Ekran.aramaSurerkenAyrilinca(menu, IhaleListeleKikFragment.class, () -> {
            arama = Ekran.ekranda(menu, KikKararlariFragment.class);
            ara("", "", "", "");
            return null;
        });
    }

    @Test
    public void aTenderOrAPageAnsweredAfterTheListWasLeftOrTurnedDoesNotBreakIt() throws Exception {
        ara("", "", "", "");
        // Hands the list fragment class to the helper, which covers answers arriving after the
        // list is left or turned.
        Ekran.listedenAyrilinca(menu, IhaleListeleKikFragment.class);
    }

    /**
     * Each value goes into its FloatLabel's EditText; an empty string leaves that criterion out of
     * the search.
     */
    private void ara(String no, String adi, String kurum, String firma) {
        ((FloatLabel) arama.getView().findViewById(R.id.kararnumarasiara)).getEditText().setText(no);
        ((FloatLabel) arama.getView().findViewById(R.id.ihaleadiara)).getEditText().setText(adi);
        ((FloatLabel) arama.getView().findViewById(R.id.kurumadiara)).getEditText().setText(kurum);
        ((FloatLabel) arama.getView().findViewById(R.id.sikayetcifirmadaara)).getEditText().setText(firma);
        // Only the click sends the search, so every field must be filled before it.
        arama.getView().findViewById(R.id.kik_kararlari_ara).performClick();
    }
}
