package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.MisDepositos_busqueda;
import mx.valdenia.recargacelchiapas.Fragments.MisDepositos_resultado;

/**
 * Two tabs in fixed order: the deposit search and its results.
 */
public class MisDepositosAdapter extends FragmentPagerAdapter {

    public MisDepositosAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return MisDepositos_busqueda.newInstance();

            case 1:
                return MisDepositos_resultado.newInstance();

        }
        // Any position outside 0 to 1 falls back to the search tab. getCount must stay at 2
        // to match the cases.
        return MisDepositos_busqueda.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
