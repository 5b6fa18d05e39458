package mx.valdenia.recargacelchiapas.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mx.valdenia.recargacelchiapas.Fragments.Depositos_detalle;
import mx.valdenia.recargacelchiapas.Fragments.Depositos_formulario;

/**
 * Two tabs in fixed order: the deposit form (client, bank, type, account) and the deposit's
 * details, from which it is submitted.
 */
public class DepositoAdapter extends FragmentPagerAdapter {

    public DepositoAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return Depositos_formulario.newInstance();

            case 1:
                return Depositos_detalle.newInstance();

        }
        // Any position outside 0 to 1 falls back to the form tab. getCount must stay at 2
        // to match the cases.
        return Depositos_formulario.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
