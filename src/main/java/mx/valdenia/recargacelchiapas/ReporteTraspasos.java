/*
 * Transfer report screen that hosts RTraspasosAdapter pages in a CustomViewPager with swiping off,
 * so pages change only through setCurrentItem on the pager from getViewPager. The header button
 * closes the screen from page 0 and returns to page 0 from any other page. The activity keeps a
 * list of Traspaso objects that pages set and read to share the loaded report.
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

import mx.valdenia.recargacelchiapas.Adapters.RTraspasosAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

public class ReporteTraspasos extends AppCompatActivity {

    ImageButton drawerButton;
    Drawer_menu drawer_menu;
    DrawerLayout drawerLayout;
    TextView usrNombre_text;

    /**
     * Starts as an empty list, so a page reading it before any set gets no rows instead of null;
     * the setter replaces the reference rather than copying items.
     */
    ArrayList<mx.valdenia.recargacelchiapas.Objects.Traspaso> mArrayRTraspasosFragment = new ArrayList<>();

    CustomViewPager viewPager;

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works as a back button: from a detail page it returns to page 0, and only from page
            // 0 does it close.
            if(viewPager.getCurrentItem() == 0){
                finish();
            } else{
                viewPager.setCurrentItem(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_traspasos);

        // The layout activity_reporte_traspasos uses the rusuario_ view ids for its header button
        // and user name.
        drawerButton = (ImageButton) findViewById(R.id.rusuario_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        usrNombre_text = (TextView) findViewById(R.id.rusuario_textview_usuario);

        String us = Global.NOMBRE(getApplicationContext());
        us = us.trim();
        usrNombre_text.setText(us);
        drawerButton.setOnClickListener(showMenu);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        RTraspasosAdapter adapter = new RTraspasosAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(false);
    }

    public ViewPager getViewPager(){
        return viewPager;
    }

    public void setmArrayRTraspasosFragment(ArrayList<mx.valdenia.recargacelchiapas.Objects.Traspaso> mArray){
        mArrayRTraspasosFragment = mArray;
    }

    public ArrayList<mx.valdenia.recargacelchiapas.Objects.Traspaso> getmArrayRTraspasosFragment(){
        return mArrayRTraspasosFragment;
    }
}
