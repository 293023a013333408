package NormeDex;

/**
 * The text of the KİK decision shown in SingleIhaleFragment.
 */
public class KikFragment extends MetinFragment {

    public KikFragment() {
        super("Kik Detay", "karar", "karar_metni");
    }
}
