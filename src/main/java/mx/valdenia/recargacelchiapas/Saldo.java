/*
 * Shows the account balance breakdown as soon as the screen opens. checkBalance posts the stored
 * user and password as a URL-encoded "jrquest" JSON field to the balance web method. The reply
 * handler fills four text views from it. The reply is XML whose "string" element carries JSON
 * text, and its Ventas, Saldo_Inicial, Compras and Balance values are shown with a "$ " prefix,
 * exactly as received. The drawer button only closes the activity.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Saldo extends AppCompatActivity {

    ImageButton drawerButton;
    DrawerLayout drawerLayout;
    Drawer_menu drawer_menu;
    TextView inicialText;
    TextView comprasText;
    TextView ventasText;
    TextView saldoText;
    /**
     * Request body of the latest checkBalance call, rebuilt on each call.
     */
    JSONObject jsonEnvio;
    String initialString = "";
    String comprasString = "";
    String ventasString = "";
    String balanceString = "";

    private static String ARG_INIT = "INITIAL";
    private static String ARG_COMPRAS = "COMPRAS";
    private static String ARG_VENTAS = "VENTAS";
    private static String ARG_ACTUAL = "ACTUAL";
    TextView usuarioText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo);

        inicialText = (TextView) findViewById(R.id.balance_init_amount);
        comprasText = (TextView) findViewById(R.id.balance_today_amount);
        ventasText = (TextView) findViewById(R.id.balance_todaySales_amount);
        saldoText = (TextView) findViewById(R.id.balance_totalBalance_amount);

        drawerButton = (ImageButton) findViewById(R.id.balance_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        usuarioText = (TextView) findViewById(R.id.balance_textview_usuario);

        drawerButton.setOnClickListener(showMenu);


        //Pedimos nombre del usuario
        String nombre = Global.NOMBRE(getApplicationContext()).trim();
        usuarioText.setText(nombre);

        //Send balance request to the server
        checkBalance();
    }

    /**
     * Sends one asynchronous balance request. The text views change only when a reply arrives and
     * parses.
     */
    public void checkBalance(){
        String url = Global.URL;
        String method_name = Global.balance_method;
        jsonEnvio = new JSONObject();

        try{
            jsonEnvio.put("User",Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password",Global.CONTRA(getApplicationContext()));
        }catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }

        String json = jsonEnvio.toString();
        String postBody = "";
        try {
            postBody = "jrquest=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestApiClient restApiClient = new RestApiClient(url, null, method_name, postBody, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String result) {
                // A null result leaves all four views as they were.
                if (result != null) {
                    try {
                        JSONObject stringElement = XML.toJSONObject(result).getJSONObject("string");
                        JSONObject resultado = new JSONObject(stringElement.getString("content"));

                        // All four values are read before any view is set, so if one key is
                        // missing, no view changes.
                        String Ventas = resultado.getString("Ventas");
                        String Saldo_Inicial = resultado.getString("Saldo_Inicial");
                        String Compras = resultado.getString("Compras");
                        String Balance = resultado.getString("Balance");

                        // The values are shown unformatted, apart from the "$ " prefix.
                        inicialText.setText("$ "+Saldo_Inicial);
                        comprasText.setText("$ "+Compras);
                        ventasText.setText("$ "+Ventas);
                        saldoText.setText("$ "+Balance);

                    } catch (JSONException e) {
                        Log.d("RestAp", "Tengo un error" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        });
        restApiClient.execute();
    }

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}
