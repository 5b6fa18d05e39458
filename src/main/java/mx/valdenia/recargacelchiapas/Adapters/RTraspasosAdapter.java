package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.RTraspasos_busqueda;
import mx.valdenia.recargacelchiapas.Fragments.RTraspasos_resultado;

/**
 * Two tabs in fixed order: the transfer report search and its results.
 */
public class RTraspasosAdapter extends FragmentPagerAdapter {

    public RTraspasosAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return RTraspasos_busqueda.newInstance();

            case 1:
                return RTraspasos_resultado.newInstance();

        }
        // Any position outside 0 to 1 falls back to the search tab. getCount must stay at 2
        // to match the cases.
        return RTraspasos_busqueda.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
