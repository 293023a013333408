package NormeDex;

/**
 * The correction notice of the tender shown in SingleIhaleFragment.
 */
public class DuzeltmeFragment extends MetinFragment {

    public DuzeltmeFragment() {
        super("Düzeltme", "ihale", "duzeltme_metni");
    }
}
