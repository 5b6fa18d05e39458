/*
 * Multi-step user registration screen hosting RUsuariosAdapter pages in a CustomViewPager with
 * swiping turned off, so pages change only through setCurrentItem on the pager returned by
 * getViewPager. Pages store their progress as a JSONObject through setmJsonObjectUserFragment, and
 * onBackPressed reads its "stage" value to decide whether leaving is allowed. The header button
 * acts by page: page 0 closes, page 1 asks before going back to page 0, pages 2 and 3 only warn.
 */
package mx.valdenia.recargacelchiapas;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import mx.valdenia.recargacelchiapas.Adapters.RUsuariosAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarUsuario extends AppCompatActivity {

    ImageButton drawerButton;
    Drawer_menu drawer_menu;
    DrawerLayout drawerLayout;
    TextView userText;

    CustomViewPager viewPager = null;

    /**
     * Stays null until a page stores its data; null means registration has not started, so back
     * simply closes the screen.
     */
    JSONObject mJsonObjectUserFragment = null;

    /**
     * Handles the header button; page indexes 0 to 3 are the registration steps, and any other
     * index does nothing.
     */
    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int page = viewPager.getCurrentItem();
            switch (page){
                case 0:
                    finish();
                    break;
                case 1:
                    // Going back from page 1 discards what was typed, so the user must confirm
                    // first; "No" leaves the dialog to close with no other effect.
                    new AlertDialog.Builder(RegistrarUsuario.this)
                            .setTitle("Confirmación")
                            .setMessage("Si regresas los datos actuales se van a perder. ¿Estas seguro de que quieres regresar?")
                            .setPositiveButton("Si",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            viewPager.setCurrentItem(0);
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                            .setIcon(R.drawable.dielogicon).show();
                    break;
                // Leaving from pages 2 or 3 would leave a half-created user, so the button only
                // shows a warning.
                case 2:
                    Toast.makeText(getApplicationContext(), "La creación del usuario estara incompleta si sales. Termina de crear el usuario antes de salir",
                            Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "La creación del usuario estara incompleta si sales. Termina de crear el usuario antes de salir",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rusuario);

        drawerButton = (ImageButton) findViewById(R.id.rusuario_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userText = (TextView) findViewById(R.id.rusuario_textview_usuario);
        String us = Global.NOMBRE(getApplicationContext());
        us = us.trim();
        userText.setText(us);
        drawerButton.setOnClickListener(showMenu);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        RUsuariosAdapter adapter = new RUsuariosAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With paging off, only code calling setCurrentItem can move between steps, which keeps
        // users from skipping ahead by swiping.
        viewPager.setPagingEnabled(false);
    }

    @Override
    public void onBackPressed(){
        try{
            // Back closes the screen only before any stage is stored or once stage is "3"; a
            // stored object without a "stage" key throws, which is caught, so back then does
            // nothing.
            if(mJsonObjectUserFragment == null || mJsonObjectUserFragment.getString("stage").equals("3")) {
                finish();
            } else{
                Toast.makeText(this, "La creación del usuario estara incompleta si sales. Termina de crear el usuario antes de salir",
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages use this to advance the step through setCurrentItem.
     */
    public ViewPager getViewPager(){
        return viewPager;
    }

    public void setmJsonObjectUserFragment(JSONObject mJsonObject){
        mJsonObjectUserFragment = mJsonObject;
    }

    public JSONObject getmJsonObjectUserFragment(){
        return mJsonObjectUserFragment;
    }
}
