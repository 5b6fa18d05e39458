package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.TAE_formulario;
import mx.valdenia.recargacelchiapas.Fragments.TAE_resumen;

/**
 * Two tabs in fixed order: the top-up form and its summary.
 */
public class TAEAdapter extends FragmentPagerAdapter {

    public TAEAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return TAE_formulario.newInstance();

            case 1:
                return TAE_resumen.newInstance();

        }
        // Any position outside 0 to 1 falls back to the form tab. getCount must stay at 2
        // to match the cases.
        return TAE_formulario.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
