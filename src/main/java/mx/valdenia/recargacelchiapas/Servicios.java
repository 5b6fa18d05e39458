/*
 * Hosts the services flow as a pager of fragments from ServiciosAdapter, with swiping turned off,
 * and shows the current balance in a header text view. The balance is requested once in onCreate
 * and again each time page 1 is selected. Each request posts the stored user and password as a
 * URL-encoded "jrquest" JSON field to the balance web method. The Balance value from the reply's
 * JSON is formatted by Functions.FormatMoney. A getter and setter give the pages one shared JSON
 * object slot. The top button steps back to page 0 before it closes the activity.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mx.valdenia.recargacelchiapas.Adapters.ServiciosAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Servicios extends AppCompatActivity{


    /**
     * Slot for a JSON object that the pager's fragments share. It stays null until the setter is
     * called, so readers must allow for null.
     */
    JSONObject mJsonObjectServiceFragment = null;
    ImageButton drawerButton;
    DrawerLayout drawerLayout;
    Drawer_menu drawer_menu;

    CustomViewPager viewPager;

    // balance
    TextView balance;
    String mBalanceString;
    JSONObject jsonEnvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);

        //Pedimos referencia a los componentes vista de la actividad
        drawerButton = (ImageButton) findViewById(R.id.servicios_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerButton.setOnClickListener(showMenu);

        balance = (TextView) findViewById(R.id.servicios_textview_cantidad);

        // Find the view pager
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // Create an adapter that knows which fragment should be shown on each page
        ServiciosAdapter adapter = new ServiciosAdapter(getSupportFragmentManager());

        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);
        // With paging off, the page changes only through setCurrentItem calls, such as the one in
        // showMenu.
        viewPager.setPagingEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only arriving on page 1 refreshes the balance. Pages 0 and 2 do nothing.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        checkBalance();
                        break;
                    case 2:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Checamos el balance desde la inicializacion de la actividad
        checkBalance();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //FUNCTIONS TO CHECK BALANCE
    public void checkBalance(){
        //Leemos las variables contenidas en la direccion URL del archivo Global.
        String url = Global.URL;
        String method_name = Global.balance_method;
        // Revision de saldo
        jsonEnvio = new JSONObject();   //Objeto vacio que contiene los datos json a enviar

        //Seteamos el objeto para enviar correctamente sus datos.
        try{
            jsonEnvio.put("User",Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password",Global.CONTRA(getApplicationContext()));

        }catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
        String json = jsonEnvio.toString();
        String finalJSON = "";
        try {
            finalJSON = "jrquest=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The reply arrives later through onFinish. Each checkBalance call starts a new request,
        // and whichever reply comes last sets the text.
        RestApiClient restApiClient = new RestApiClient(url, null, method_name, finalJSON, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {}

            @Override
            public void onFinish(String result) {
                // A null result leaves the previously shown balance unchanged.
                if (result != null) {
                    try {
                        JSONObject stringElement = XML.toJSONObject(result).getJSONObject("string");
                        JSONObject resultado = new JSONObject(stringElement.getString("content"));
                        Log.d("AquiANDO", "Aqui ando >>>>>: " + resultado);
                        // All four fields are read although only Balance is shown, so a reply
                        // missing any of them leaves the balance text unchanged.
                        String Ventas = resultado.getString("Ventas");
                        String Saldo_Inicial = resultado.getString("Saldo_Inicial");
                        String Compras = resultado.getString("Compras");
                        String Balance = resultado.getString("Balance");

                        Log.d("AquiANDO", "Con el json terminado: " + Ventas +" , "+ Saldo_Inicial + " , "+ Balance + " , "+ Compras +" , " );

                        //Setear el balance pedido con un textView
                        //El formato de numero es puesto por la clase de Functions
                        balance.setText(Functions.FormatMoney(Balance));

                    } catch (JSONException e) {
                        Log.d("RestAp", "Tengo un error" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        });
        restApiClient.execute();
    }
    /**
     * Keeps the given reference itself, so later changes to that object are visible to every page
     * that reads it.
     */
    public void setmJsonObjectServiceFragment(JSONObject jsonObject){
        mJsonObjectServiceFragment = jsonObject;
    }

    public JSONObject getmJsonObjectServiceFragment(){
        return mJsonObjectServiceFragment;
    }

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // From page 1 or 2, the button returns to page 0. Only on page 0 does it close the
            // activity.
            if(viewPager.getCurrentItem() == 0){
                finish();
            }else{
                viewPager.setCurrentItem(0);
            }
        }
    };
}
