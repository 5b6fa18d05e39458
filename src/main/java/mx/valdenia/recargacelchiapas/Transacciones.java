/*
 * Shows the account balance and today's sales for one group, chosen through the "reportConsumer"
 * extra. onCreate works out the group name and then sends two POST requests through RestApiClient:
 * one for the balance and one for the day's sales report. Both replies arrive as XML whose string
 * element holds JSON text, and each onFinish callback unwraps that text before writing into views
 * found in onCreate. Sales are kept only when their Grupo matches the group name; they are summed
 * into totalVentas and listed in a RecyclerView through VentaAdapter.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mx.valdenia.recargacelchiapas.Adapters.VentaAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Objects.Venta;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Transacciones extends AppCompatActivity {


    /**
     * Clicking the header button closes this activity and returns to the previous screen rather
     * than opening a drawer.
     */
    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Rebuilt on every checkBalance call, so it only holds the latest balance request.
     */
    JSONObject jsonEnvio;
    /**
     * Group name that filters the sales report and appears in the title. It is empty when the
     * intent has no extras, and null when extras exist without this key.
     */
    String mConsumer;
    Drawer_menu drawer_menu;
    DrawerLayout drawerLayout;
    ImageButton drawerButton;
    TextView balance,salesQuantityText,salesTotalText,titleTransaction;
    LinearLayout layoutResults;

    /**
     * Running sum of Cantidad for matching sales. It is reset at the start of each non-null sales
     * reply so that repeated calls don't add up.
     */
    Double totalVentas=0.0;

    /**
     * Replaced by a fresh list on every sales reply, then handed to the adapter.
     */
    ArrayList<Venta> optionsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transacciones);

        // On first launch the value comes from the intent. After the activity is recreated it
        // comes from the bundle written in onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                mConsumer = "";
            } else {
                mConsumer= extras.getString("reportConsumer");

            }
        } else {
            // Stored with putString and read back with getSerializable; the cast works because
            // String is Serializable.
            mConsumer= (String) savedInstanceState.getSerializable("reportConsumer");
        }

        // Both requests start before the views below are looked up, yet their callbacks write into
        // balance, salesQuantityText, salesTotalText and layoutResults. They therefore depend on
        // onFinish running after onCreate has assigned those fields.
        checkBalance();
        checkTransactions(mConsumer);

        titleTransaction = (TextView)findViewById(R.id.rventas_text_message);

        drawerButton = (ImageButton) findViewById(R.id.transactions_button_drawermenu);

        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        balance = (TextView) findViewById(R.id.transactions_textview_cantidad);

        salesQuantityText = (TextView) findViewById(R.id.total_sales_quantity);
        salesTotalText = (TextView) findViewById(R.id.total_quantity);

        layoutResults = (LinearLayout) findViewById(R.id.layout_results_rsales);

        drawerButton.setOnClickListener(showMenu);

        // For a group named Norte the title reads "Transacciones/Norte.".
        titleTransaction.setText("Transacciones/"+mConsumer+".");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("reportConsumer", mConsumer);
    }

    public void checkBalance() {

        String Url = Global.URL;
        String Method = Global.balance_method;
        jsonEnvio = new JSONObject();

        try{
            // Credentials are read from Global. A JSONException or NullPointerException while
            // building the body is only printed, and the request is still sent with whatever
            // fields were put.
            jsonEnvio.put("User", Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password", Global.CONTRA(getApplicationContext()));

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String data = jsonEnvio.toString();
        String codedData="";

        try {
            // The JSON body is URL-encoded and sent as the single form field jrquest.
            codedData = "jrquest="+URLEncoder.encode(data,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RestApiClient restServiceClient = new RestApiClient(Url, null, Method, codedData, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String json) {

                if (json != null) {

                    JSONObject jsonObject = null;

                    try {
                        // XML.toJSONObject puts the text of the string element under the key
                        // content, which is then parsed as the actual JSON reply.
                        // getJSONObject("string") throws if that element comes back as plain text
                        // instead of an object.
                        jsonObject = XML.toJSONObject(json);

                        JSONObject stringElement = jsonObject.getJSONObject("string");
                        JSONObject contentJson = new JSONObject(stringElement.getString("content"));
                        Log.d("AquiANDO", "Aqui ando >>>>>: " + contentJson);

                        String Ventas = contentJson.getString("Ventas");
                        String SaldoInicial = contentJson.getString("Saldo_Inicial");
                        String Compras = contentJson.getString("Compras");
                        String Balance = contentJson.getString("Balance");


                        Log.d("AquiANDO", "Con el json terminado: " + Ventas + " , " + SaldoInicial + " , " + Balance + " , " + Compras+" , ");
                        // Only Balance reaches the screen, formatted by Functions.FormatMoney. A
                        // missing key throws JSONException before this line and leaves the
                        // previous text in place.
                        balance.setText(Functions.FormatMoney(Balance));


                    } catch (JSONException e) {
                        Log.d("RestAp", "Tengo un error" + e.toString());
                        e.printStackTrace();
                    }

                }
            }
        });

        restServiceClient.execute();

    }

    public void checkTransactions(final String nombreConsumer){

        JSONObject requestJson = new JSONObject();

        final String Url = Global.URL;
        String Method = Global.salesReport_method;
        // Today's date in day/month/year order, so the report covers only the current day.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

        try {
            // Agregamos datos a enviar
            requestJson.put("User", Global.USUARIO(getApplicationContext()));
            requestJson.put("Carrier_ID","TODO");
            requestJson.put("date_sales", date);

        }catch (JSONException e){
            e.printStackTrace();
        }

        String data = requestJson.toString();

        String codedData = "";

        try {
            codedData = "jrquest=" + URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RestApiClient restServiceClient = new RestApiClient(Url, null, Method, codedData, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(final String json) {
                optionsArray = new ArrayList<>();

                try {
                    if (json != null) {
                        totalVentas=0.0;
                        JSONObject jsonObject = XML.toJSONObject(json);

                        JSONObject stringElement = jsonObject.getJSONObject("string");
                        JSONObject contentJson = new JSONObject(stringElement.getString("content"));

                        // Sales_Report_Mobile holds the array as a string, hence the second parse.
                        // Each entry below is likewise parsed again from its string form.
                        JSONArray sales = new JSONArray(contentJson.getString("Sales_Report_Mobile"));
                        Integer contador = sales.length();


                        // An empty array shows a toast and hides the results block. A null reply
                        // instead leads to the connection dialog further down.
                        if (contador != 0) {

                            for (int y = 0; y < contador; y++) {

                                JSONObject saleDetail = new JSONObject(sales.getString(y));
                                String folio = saleDetail.getString("Folio_Operadora");
                                String phoneNumber = saleDetail.getString("Telefono");
                                Double cantidad = saleDetail.getDouble("Cantidad");
                                String fecha = saleDetail.getString("Fecha");
                                String carrier = saleDetail.getString("Nombre");
                                String grupo = saleDetail.getString("Grupo");

                                // Only sales whose Grupo equals the consumer name are counted.
                                // Example: two entries in the group with Cantidad 20.0 and 50.0,
                                // plus one in another group, give totalVentas 70.0, a count of "2"
                                // and the text "$ 70.0". A null name throws NullPointerException
                                // here, which is caught below, so no adapter is set.
                                if (nombreConsumer.equals(grupo)) {
                                    totalVentas += cantidad;
                                    Log.d("RestAP", "Aqui tengo todas las ventas: " + saleDetail);
                                    optionsArray.add(new Venta(phoneNumber, cantidad.toString(), fecha, folio, carrier));
                                    // The labels are refreshed on every match. If nothing matches,
                                    // they and the visibility of layoutResults keep their previous
                                    // state, while the RecyclerView gets an empty list.
                                    salesQuantityText.setText(String.valueOf(optionsArray.size()));
                                    salesTotalText.setText("$ "+totalVentas.toString());
                                    layoutResults.setVisibility(View.VISIBLE);
                                }
                            }

                            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_ventas);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            recyclerView.setAdapter(new VentaAdapter(getApplicationContext(), optionsArray));



                        } else {
                            Toast.makeText(getApplicationContext(), "Esta fecha no tiene ventas registradas.", Toast.LENGTH_SHORT).show();
                            layoutResults.setVisibility(View.GONE);


                        }


                    } else {
                        // new Handler() binds to the Looper of the thread running onFinish, and
                        // the dialog is posted to it rather than shown directly.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogAlert.newInstance("Hubo un problema al conectar con el servicio web", "Problema de conexión", R.drawable.erroricon).show(getSupportFragmentManager(), "error_conect");
                            }
                        });
                    }
                }catch (JSONException | NullPointerException e) {
                    // Parsing failures and a null consumer name end up here and are only printed.
                    // Views updated before the failure keep their new values.
                    e.printStackTrace();
                }
            }
        });

        restServiceClient.execute();
    }
}
