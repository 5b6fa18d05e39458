/*
 * Hosts the deposit screens in a `CustomViewPager` fed by `MisDepositosAdapter`, with swiping
 * turned off. The pages share a deposit list and a running total through this activity's public
 * getters and setters, and can switch pages through `getViewPager`. The header button returns to
 * page 0 and clears the total, or closes the activity when already on page 0.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.MisDepositosAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Objects.Deposito;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

public class MisDepositos extends AppCompatActivity {

    Drawer_menu drawer_menu;

    TextView usrNombre_text;

    ImageButton drawerButton;
    CustomViewPager viewPager;

    DrawerLayout drawerLayout;

    /**
     * Starts empty; the setter replaces the reference with the caller's list rather than copying
     * it.
     */
    ArrayList<Deposito> mArrayMisDepositosFragment = new ArrayList<>();

     /**
      * Running total shared between pages; it is set back to 0.0 whenever the back button leaves a
      * later page.
      */
     Double totalDeposits=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_depositos);

        this.drawerButton= (ImageButton) findViewById(R.id.rusuario_button_drawermenu);

        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        this.usrNombre_text=(TextView) findViewById(R.id.rusuario_textview_usuario);

        String name = Global.NOMBRE(getApplicationContext()).trim();

        this.usrNombre_text.setText(name);

        this.drawerButton.setOnClickListener(this.showMenu);

        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        MisDepositosAdapter adapter = new MisDepositosAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // Swiping is turned off, so pages change through `setCurrentItem` calls, such as the one
        // in `showMenu` or through `getViewPager`.
        viewPager.setPagingEnabled(false);

    }

    /**
     * Lets the pager's pages move between pages, since the user cannot swipe.
     */
    public ViewPager getViewPager(){
        return viewPager;
    }

    /**
     * Acts as a back button: on page 0 it finishes; on any other page it returns to page 0 and
     * clears the total kept for that page.
     */
    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(viewPager.getCurrentItem() == 0) {
                finish();
            }else{
                viewPager.setCurrentItem(0);
                resetTotal();
            }
        }
    };

    public void setmArrayMisDepositosFragment(final ArrayList<Deposito> mArrayMisDepositosFragment) {
        this.mArrayMisDepositosFragment = mArrayMisDepositosFragment;
    }

    public ArrayList<Deposito> getmArrayMisDepositosFragment() {
        return mArrayMisDepositosFragment;
    }

    public void resetTotal(){
        totalDeposits=0.0;
    }

    public void setTotalDeposits(final Double  totalDeposits){
        this.totalDeposits = totalDeposits;
    }

      public Double getTotalDeposits(){
        return totalDeposits;
    }

}
