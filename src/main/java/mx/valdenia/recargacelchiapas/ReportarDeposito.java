/*
 * Deposit reporting screen that hosts DepositoAdapter pages in a CustomViewPager with swiping on,
 * and whose header button closes the activity. setData and getData keep one JSONObject on the
 * activity so its pages can hand data to each other, and getViewPager looks the pager up itself if
 * asked before onCreate has assigned it.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import mx.valdenia.recargacelchiapas.Adapters.DepositoAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONObject;

public class ReportarDeposito extends AppCompatActivity{

    ImageButton drawerButton;
    Drawer_menu drawer_menu;
    DrawerLayout drawerLayout;
    TextView usrNombre_text;

    CustomViewPager viewPager;

    /**
     * Holds whatever a page last passed to setData; null until then.
     */
    JSONObject jsonObject;

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportar_deposito);

        drawerButton = (ImageButton) findViewById(R.id.depositos_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        usrNombre_text = (TextView) findViewById(R.id.depositos_textview_usuario);

        String name = Global.NOMBRE(getApplicationContext());
        name = name.trim();
        usrNombre_text.setText(name);
        drawerButton.setOnClickListener(showMenu);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        DepositoAdapter adapter = new DepositoAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Unlike the registration screens, swiping between deposit pages is allowed.
        viewPager.setPagingEnabled(true);
    }

    public CustomViewPager getViewPager(){
        // Looks up the pager here as well, so a page calling this before onCreate has assigned the
        // field still gets the view from the layout.
        if(viewPager == null){
            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        }
        return viewPager;
    }

    public void setData(JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }

    public JSONObject getData(){
        return jsonObject;
    }
}
