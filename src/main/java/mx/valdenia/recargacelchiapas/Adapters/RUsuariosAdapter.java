/*
 * Supplies four pager pages in a fixed order: information, commission, applications and summary.
 * Each page is a new fragment from its newInstance factory.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.RUsuarios_aplicaciones;
import mx.valdenia.recargacelchiapas.Fragments.RUsuarios_comision;
import mx.valdenia.recargacelchiapas.Fragments.RUsuarios_informacion;
import mx.valdenia.recargacelchiapas.Fragments.RUsuarios_resumen;

public class RUsuariosAdapter extends FragmentPagerAdapter {

    public RUsuariosAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Cases 0 to 3 must match the count of 4 returned by getCount. Any other position falls
        // back to the information page.
        switch(position){
            case 0 :
                return RUsuarios_informacion.newInstance();

            case 1:
                return RUsuarios_comision.newInstance();

            case 2:
                return RUsuarios_aplicaciones.newInstance();

            case 3:
                return RUsuarios_resumen.newInstance();

        }
        return RUsuarios_informacion.newInstance();
    }

    @Override
    public int getCount() {
        return 4;
    }
}
