package evmetix.verifica.V4.Utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Guarda objetos (presentador, modelo) a través de los cambios de configuración en un fragmento
 * sin vista que se retiene. Cada objeto se guarda con el nombre de su clase.
 */
public class StateMaintainer {

    private final String mStateMaintenerTag;
    private final FragmentManager mFragmentManager;
    private StateMngFragment mStateMaintainerFrag;

    public StateMaintainer(FragmentManager fragmentManager, String stateMaintainerTAG) {
        mFragmentManager = fragmentManager;
        mStateMaintenerTag = stateMaintainerTAG;
    }

    /**
     * True la primera vez que se crea la pantalla: entonces agrega el fragmento retenido. Después
     * de un cambio de configuración el fragmento ya existe y da false.
     */
    public boolean firstTimeIn() {
        // Must be called before put or get; until then mStateMaintainerFrag is null.
        mStateMaintainerFrag = (StateMngFragment) mFragmentManager.findFragmentByTag(mStateMaintenerTag);
        if (mStateMaintainerFrag == null) {
            mStateMaintainerFrag = new StateMngFragment();
            // commit runs later. A second lookup in the same pass would not find this fragment
            // yet, so call this only once per onCreate.
            mFragmentManager.beginTransaction().add(mStateMaintainerFrag, mStateMaintenerTag).commit();
            return true;
        }
        return false;
    }

    public void put(Object obj) {
        // The key is the runtime class name, so a second object of the same class replaces the
        // first.
        mStateMaintainerFrag.mData.put(obj.getClass().getName(), obj);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Returns null for an unknown key. A wrong T only fails with ClassCastException where the
        // caller assigns the result.
        return (T) mStateMaintainerFrag.mData.get(key);
    }

    public static class StateMngFragment extends Fragment {
        private final HashMap<String, Object> mData = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so mData survives activity recreation. It is not written to the Bundle and
            // is lost if the process dies.
            setRetainInstance(true);
        }
    }
}
