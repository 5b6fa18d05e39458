/*
 * Main menu screen: on creation it checks the product cache in DbManager and, if the cache is
 * empty or was not stored today, clears it and calls carriersWS to download it again. carriersWS
 * posts the stored user and password to the web service, parses the XML-wrapped JSON reply, saves
 * the "pos_prices_products" value and then starts a fresh Principal so the new instance reads the
 * refreshed cache. onCreate also sends users without a session to Login, fills the shared
 * Global.productsList code-to-name map and shows the menu entries in a RecyclerView through
 * MenuAdapter. A collapsing app bar shows the app name only while fully collapsed.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mx.valdenia.recargacelchiapas.Adapters.MenuAdapter;
import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.ProgressFragment;
import mx.valdenia.recargacelchiapas.Objects.MenuElement;
import mx.valdenia.recargacelchiapas.Objects.Product;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Principal extends AppCompatActivity{

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    DbManager dbManager;
    ArrayList<Product> optionsArray;
    int limitByte = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_principal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        initCollapsingToolbar();

        dbManager = DbManager.getInstance(getApplicationContext());

        // The cache counts as current only when the date stored on the first product matches
        // today's date formatted as dd/MM/yyyy; Functions.compareDates returning anything but 0
        // forces a reload, so only the first row's date is ever checked.
        if(dbManager.getAllProducts().size() > 0) {
            optionsArray = dbManager.getAllProducts();
            Date dateNow = Calendar.getInstance().getTime();
            String formatoDeFecha = "dd/MM/yyyy";
            SimpleDateFormat formateador = new SimpleDateFormat(formatoDeFecha);
            String fechaAc = formateador.format(dateNow);
            if(Functions.compareDates(optionsArray.get(0).getFecha(), fechaAc) != 0){
                dbManager.truncateProducts();
                carriersWS();
            }
        }   else {
            // An empty table is truncated anyway before downloading, so the insert that follows
            // starts from no rows.
            dbManager.truncateProducts();
            carriersWS();
        }

        // startActivity and finish do not return from onCreate, so the product map and the menu
        // below are still built before the activity closes.
        if(!Global.SESION(getApplicationContext())){
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        }

        // A new object replaces Global.productsList on every onCreate; keys are two-digit carrier
        // or service codes as strings and values are display names, shared through Global.
        Global.productsList = new JSONObject();

        try{
            Global.productsList.put("01", "TELCEL");
            Global.productsList.put("02", "MOVISTAR");
            Global.productsList.put("03", "UNEFON");
            Global.productsList.put("04", "IUSACELL");
            Global.productsList.put("05", "NEXTEL");
            Global.productsList.put("06", "VIRGIN");
            Global.productsList.put("07", "ALO");
            Global.productsList.put("08", "MAZ TIEMPO");
            Global.productsList.put("09", "TUENTI");
            Global.productsList.put("10", "AT&T");
            Global.productsList.put("11", "WEEX");
            Global.productsList.put("12", "FLASH MOBILE");
            Global.productsList.put("26", "TELEVIA");

            Global.productsList.put("30", "IAVE");
            Global.productsList.put("32", "AMIGO SIN LIMITE");
            Global.productsList.put("35", "INTERNET AMIGO");

            Global.productsList.put("36", "CIERTO");
            Global.productsList.put("37", "PASE URBANO");

            Global.productsList.put("71", "INTERNET MOVISTAR");
            Global.productsList.put("72", "PAQUETE INTERNET MOVISTAR");

            Global.productsList.put("99", "SERVICIOS");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // List order is display order; the final "Salir" entry has no Intent, so what it does is
        // left to MenuAdapter.
        ArrayList<MenuElement> menuList = new ArrayList<>();
        menuList.add(new MenuElement("Recarga Electrónica", "Recarga Electrónica", new Intent(getApplicationContext(), TAE.class), R.drawable.tae));
        menuList.add(new MenuElement("Pago de Servicios", "Pago de Servicios", new Intent(getApplicationContext(), Servicios.class), R.drawable.servicios));
        menuList.add(new MenuElement("Consulta de Saldo", "Consulta de Saldo", new Intent(getApplicationContext(), Saldo.class), R.drawable.saldo));
        menuList.add(new MenuElement("Registrar Usuario", "Registrar Usuario", new Intent(getApplicationContext(), RegistrarUsuario.class), R.drawable.nuevousuario));
        menuList.add(new MenuElement("Reporte de ventas", "Reporte de ventas", new Intent(getApplicationContext(), ReporteVentas.class), R.drawable.reporteventas));
        menuList.add(new MenuElement("Reportar Depósito", "Reportar Depósito", new Intent(getApplicationContext(), ReportarDeposito.class), R.drawable.depositos));
        menuList.add(new MenuElement("Mis Depósitos", "Mis Depósitos", new Intent(getApplicationContext(), MisDepositos.class), R.drawable.misdepositos));
        menuList.add(new MenuElement("Cuentas Bancarias", "Cuentas Bancarias", new Intent(getApplicationContext(), CuentasBancarias.class), R.drawable.baccounts));
        menuList.add(new MenuElement("Reporte de Traspasos", "Reporte de Traspasos", new Intent(getApplicationContext(), ReporteTraspasos.class), R.drawable.reportetraspasos));
        menuList.add(new MenuElement("Cambio de Contraseña", "Cambio de Contraseña", new Intent(getApplicationContext(), CambioCredenciales.class), R.drawable.credenciales));
        menuList.add(new MenuElement("Traspaso", "Traspaso", new Intent(getApplicationContext(), Traspaso.class), R.drawable.traspaso));
        menuList.add(new MenuElement("Notificaciones", "Notificaciones", new Intent(getApplicationContext(), Notificaciones.class), R.drawable.notificaciones));
        menuList.add(new MenuElement("Identificador", "Identificador", new Intent(getApplicationContext(), MacAddress.class), R.drawable.mac));
        menuList.add(new MenuElement("Salir", "Salir", null, R.drawable.salir));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.principal_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter receives the activity itself rather than the application context.
        recyclerView.setAdapter(new MenuAdapter(this, menuList));

    }

    /**
     * Returns true only when Play Services report SUCCESS; a user-resolvable error shows Google's
     * dialog tagged with PLAY_SERVICES_RESOLUTION_REQUEST, any other error logs and closes the
     * activity, and both of those return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A single space keeps the expanded bar visually untitled.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 marks the scroll range as not yet measured; it is read once, on the first offset
            // callback, after layout has happened.
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed; with a range of 200, an offset of -200 gives 0 and shows the name,
                // and isShow makes the title reset only once on the way back out.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    /**
     * Downloads the product list and stores it; callers must truncate the table first, as onCreate
     * does, because the insert only adds rows.
     */
    public void carriersWS(){
        // Without a session there are no credentials to send; onCreate opens Login instead.
        if(!Global.SESION(getApplicationContext())){
            return;
        }
        // The same dialog is shown in onBefore and dismissed in both branches of onFinish.
        final ProgressFragment progressFragment = ProgressFragment.newInstance("Cargando Carriers", "Actualizando compañias, espere  porfavor");
        String URL = Global.URL;
        String method = Global.getProducts_method;
        JSONObject json = new JSONObject();
        try {
            json.put("User", Global.USUARIO(getApplicationContext()));
            json.put("Password", Global.CONTRA(getApplicationContext()));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String data = json.toString();
        String envio = "";
        try {
            // The body is a single form field, jrquest, holding the URL-encoded JSON; if encoding
            // failed the body would stay empty.
            envio = "jrquest=" + URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RestApiClient cliente = new RestApiClient(URL, null,
                method, envio,
                RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String result) {
                // A null result is treated as a failed request: the dialog closes and the table
                // stays empty until the next onCreate triggers another download.
                if(result != null) {
                    progressFragment.dismiss();

                    try {
                        // The reply is XML whose root element is named string; its text, found
                        // under the key content, is itself a JSON document, so it needs a second
                        // parse.
                        JSONObject xmlJSONObj = XML.toJSONObject(result);
                        JSONObject stringElement = xmlJSONObj.getJSONObject("string");
                        JSONObject cont = new JSONObject(stringElement.getString("content"));
                        // The products value is passed to DbManager as a raw string, not as a
                        // parsed array.
                        dbManager.InsertProduct(cont.getString("pos_prices_products"));

                        // Relaunching Principal reruns onCreate, which now finds today's rows and
                        // skips the download.
                        Intent intent=new Intent(getApplicationContext(),Principal.class);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        // On a parse failure nothing is stored and no relaunch happens, so the
                        // menu stays up with an empty cache.
                        e.printStackTrace();
                    }
                } else {
                    progressFragment.dismiss();
                }
            }

            @Override
            public void onBefore(){
                progressFragment.show(getSupportFragmentManager(), "load_deposit");
            }
        });
        // Starts the request; the progress dialog and the parsing happen only when RestApiClient
        // invokes the callbacks above.
        cliente.execute();
    }
}
