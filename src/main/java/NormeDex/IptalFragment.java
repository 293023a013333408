package NormeDex;

/**
 * The cancellation notice of the tender shown in SingleIhaleFragment.
 */
public class IptalFragment extends MetinFragment {

    public IptalFragment() {
        super("İptal", "ihale", "iptal_metni");
    }
}
