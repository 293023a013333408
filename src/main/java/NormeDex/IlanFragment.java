package NormeDex;

/**
 * The announcement of the tender shown in SingleIhaleFragment.
 */
public class IlanFragment extends MetinFragment {

    public IlanFragment() {
        super("İlan Detayı", "ihale", "ilan_metni");
    }
}
