/*
 * Shows a sales report for one chosen day. Focusing the date field opens a date picker. The picked
 * date is written as day/month/year and sent, together with the stored user, to the sales-report
 * web method as a URL-encoded "jrquest" form field. The reply is XML whose "string" element holds
 * JSON text. Each entry of its "Sales_Report_Mobile" array becomes a Venta, and its amount is
 * added to totalVentas before the count, total and list are shown. The drawer button only closes
 * the activity.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.VentaAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogDate;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.ProgressFragment;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Objects.Venta;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ReporteVentas extends AppCompatActivity {

    Context context;
    ImageButton drawerButton;
    DrawerLayout drawerLayout;
    Drawer_menu drawer_menu;
    EditText editDate;
    String dateFormat;
    ArrayList<Venta> optionsArray;
    LinearLayout layoutResults;
    TextView salesQuantityText,salesTotalText;
    /**
     * Running sum of the Cantidad values in the last report. It is reset to zero when a date is
     * picked and again when a non-null reply is parsed.
     */
    Double totalVentas = 0.0;
    TextView usuarioText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ventas);

        context = this;

        drawerButton = (ImageButton) findViewById(R.id.rventas_button_drawermenu);
        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layoutResults = (LinearLayout) findViewById(R.id.layout_results_rsales);

        drawerButton.setOnClickListener(showMenu);


        //TEXT VIEWS
        editDate = (EditText) findViewById(R.id.rventas_edit_datepicker);
        salesQuantityText = (TextView) findViewById(R.id.total_sales_quantity);
        salesTotalText = (TextView) findViewById(R.id.total_quantity);
        usuarioText = (TextView) findViewById(R.id.balance_textview_usuario);


        //Pedimos nombre del usuario
        String nombre = Global.NOMBRE(getApplicationContext()).trim();
        usuarioText.setText(nombre);


        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker that the focus listener starts.
        editDate.setInputType(InputType.TYPE_NULL);
        editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus opens the picker. Every way out of the picker clears focus,
                // so the next tap on the field gains focus again and reopens it.
                if(b == true){
                    showDatePicker();
                }
            }
        });
    }
    public void showDatePicker(){
        DialogDate date = new DialogDate(new DialogDate.ListenDataSet() {
            @Override
            public void callback(View view, int y, int m, int d) {
                // The picker's month is zero-based, hence m+1. Parts are not zero-padded, so day 5
                // of picker month 0 starts with "5/1/".
                dateFormat = String.valueOf(d) + "/" + String.valueOf(m+1) + "/" + String.valueOf(y);
                editDate.setText(dateFormat);
                String dateString = editDate.getText().toString();
                // The request runs asynchronously, so the hiding and the reset below happen before
                // the reply arrives. The reply handler then sets visibility and total again.
                checkTransactions(dateString);
                layoutResults.setVisibility(View.GONE);
                totalVentas = 0.0;
                editDate.clearFocus();
            }

            @Override
            public void cancel() {
                // Clearing focus on cancel lets the next tap on the field open the picker again.
                editDate.clearFocus();
            }
        });
        date.show(getSupportFragmentManager(), "datepicker");
    }

    public void checkTransactions(String date){
        JSONObject jsonRequest  = new JSONObject();
        String url = Global.URL;
        String method_name = Global.salesReport_method;
        final ProgressFragment progressFragment = ProgressFragment.newInstance("Revisando Transferencias", "Espere Porfavor!");
        try{
            jsonRequest.put("User", Global.USUARIO(getApplicationContext()));
            jsonRequest.put("Carrier_ID", "TODO");
            jsonRequest.put("date_sales",date);
        }catch (JSONException e){
            e.printStackTrace();
        }

        String json = jsonRequest.toString();
        // If encoding fails, the body stays empty and the request is still sent.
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
                // A fresh list on each reply keeps rows from an earlier date out of the adapter
                // set below.
                optionsArray = new ArrayList<Venta>();
                try{
                    if(result != null) {
                        totalVentas = 0.0;
                        // XML.toJSONObject puts the element's text under the "content" key, and
                        // that text is itself JSON, so it is parsed a second time.
                        JSONObject jsonResponse = XML.toJSONObject(result).getJSONObject("string");
                        JSONObject resultado = new JSONObject(jsonResponse.getString("content"));
                        Log.d("RestAP","resultado: " + resultado );
                        // "Sales_Report_Mobile" holds the array as a string, so it is parsed
                        // again, and each element is parsed from its string form too.
                        JSONArray sales = new JSONArray(resultado.getString("Sales_Report_Mobile"));
                        Integer length = sales.length();
                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                JSONObject sale = new JSONObject(sales.getString(i));
                                String folio = sale.getString("Folio_Operadora");
                                String cellphone = sale.getString("Telefono");
                                Double cantidad = sale.getDouble("Cantidad");
                                String date = sale.getString("Fecha");
                                String nombre = sale.getString("Nombre");

                                // With amounts 50 and 100, totalVentas becomes 150.0. The screen
                                // then shows "2" sales and "$ 150.0", using Double.toString
                                // formatting.
                                totalVentas = totalVentas + cantidad;
                                Log.d("RestAP", "Aqui tengo todas las ventas: "+ sale);
                                optionsArray.add(new Venta(cellphone,cantidad.toString(),date,folio,nombre));
                            }
                            editDate.clearFocus();
                            salesQuantityText.setText(length.toString());
                            salesTotalText.setText("$ " +totalVentas.toString());
                            layoutResults.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getApplicationContext(), "Esta fecha no tiene ventas registradas.", Toast.LENGTH_SHORT).show();
                            editDate.clearFocus();
                            layoutResults.setVisibility(View.GONE);
                            progressFragment.dismiss(getSupportFragmentManager());
                        }
                        // The layout manager and a new adapter are set on every reply rather than
                        // once in onCreate.
                        RecyclerView recyclerVentas = (RecyclerView) findViewById(R.id.recycler_ventas);
                        recyclerVentas.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerVentas.setAdapter(new VentaAdapter(getApplicationContext(), optionsArray));
                    progressFragment.dismiss(getSupportFragmentManager());
                    }else {
                        // A null result is treated as a failed connection. The alert is posted
                        // through a Handler, and only while the activity is not finishing.
                        if (!ReporteVentas.this.isFinishing()) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogAlert dialogo = DialogAlert.newInstance("Hubo un problema al conectar con el servicio web", "Problema de conexión", R.drawable.erroricon);
                                    dialogo.show(getSupportFragmentManager(), "error_conect");
                                }
                            });
                        }
                    }
                }
                catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    progressFragment.dismiss();
                }
            }
        });
        restApiClient.execute();
    }

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The drawer button does not open a drawer. It finishes the activity and returns to
            // the previous screen.
            finish();

        }
    };
}
