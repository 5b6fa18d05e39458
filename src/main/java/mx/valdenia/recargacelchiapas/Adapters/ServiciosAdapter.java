package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.Servicios_formulario;
import mx.valdenia.recargacelchiapas.Fragments.Servicios_resumen;

/**
 * Two tabs in fixed order: the bill payment form and its summary.
 */
public class ServiciosAdapter extends FragmentPagerAdapter {

    public ServiciosAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return Servicios_formulario.newInstance();

            case 1:
                return Servicios_resumen.newInstance();

        }
        // Any position outside 0 to 1 falls back to the form tab. getCount must stay at 2
        // to match the cases.
        return Servicios_formulario.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
