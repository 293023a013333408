package NormeDex;

/**
 * The result notice of the tender shown in SingleIhaleFragment.
 */
public class SonucFragment extends MetinFragment {

    public SonucFragment() {
        super("Sonuç", "ihale", "sonuc_metni");
    }
}
