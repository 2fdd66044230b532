package evmetix.verifica.UI;

import androidx.fragment.app.Fragment;

/**
 * Fragment with no members of its own, so it shows only what the base Fragment class provides.
 */
public class UIVerificentrosFragment extends Fragment {
}
