/*
 * Lets the user pick a client, a report type and a date range, then requests the transfer report
 * and hands the parsed rows to the hosting ReporteTraspasos activity. On view creation it fetches
 * the client list into spinnerClients, and choosing an entry stores that client's Id_Punto_Venta
 * in Parent_ID. The accept button validates the form and calls getRTraspasosWS, which sends
 * Parent_ID and userToConsult, turns the reply into Traspaso objects and moves the pager to page
 * 1, where the result fragment shows them. Both requests post a URL-encoded JSON body under the
 * key jrquest and unwrap the same XML-wrapped JSON reply.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogDate;
import mx.valdenia.recargacelchiapas.Objects.Traspaso;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.ReporteTraspasos;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class RTraspasos_busqueda extends Fragment {

    EditText initialDate, finalDate;
    /**
     * dateFormat holds the text last written by either date picker; userToConsult is filled in
     * getClientsList from Global.USUARIO and later sent as Parent_ID in the report request.
     */
    String dateFormat, userToConsult;
    Button goMenu, goBack;
    ViewPager viewPager;
    ArrayList<String> clientsStrings;
    List<JSONObject> clientsArray;
    Spinner spinnerClients, spinnerTipoRep;
    /**
     * Parent_ID stays null until a selection event arrives from spinnerClients, and keeps its last
     * value if reading the id fails.
     */
    private String TypeReport = null, Parent_ID = null;
    RelativeLayout rtLayout;
    LinearLayout processLayout;
    /**
     * Both are rebuilt on every report request, so they only ever hold the most recent request
     * body.
     */
    JSONArray arrayEnvio = new JSONArray();
    JSONObject jsonEnvio;

    public static RTraspasos_busqueda newInstance() {
        RTraspasos_busqueda fragment = new RTraspasos_busqueda();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rtraspasos_busqueda, container, false);

        goBack = (Button) view.findViewById(R.id.resume_goback);

        goMenu = (Button) view.findViewById(R.id.rtraspasos_accept);
        initialDate = (EditText) view.findViewById(R.id.rtraspasos_dateI_edit);
        finalDate = (EditText) view.findViewById(R.id.rtraspasos_dateF_edit);

        // The pager belongs to the hosting activity's layout, not to this fragment's view, so it
        // is looked up through getActivity().
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

        spinnerClients = (Spinner) view.findViewById(R.id.rtraspasos_client);
        spinnerTipoRep = (Spinner) view.findViewById(R.id.rtraspasos_tipo);

        rtLayout = (RelativeLayout) view.findViewById(R.id.relativeRtraspasos);
        processLayout = (LinearLayout) view.findViewById(R.id.process_layout);

        // The client list is requested here, but the spinner only gets its adapter and listener
        // when the reply arrives, so a report sent before then carries a null Parent_ID.
        goMenu.setOnClickListener(runGetRTraspasos);
        getClientsList();
        // TYPE_NULL keeps the keyboard from editing the field, so dates only come from the picker
        // opened on focus; the picker callbacks clear focus so the next tap can reopen it.
        initialDate.setInputType(InputType.TYPE_NULL);
        initialDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateInitial();
                }
            }
        });

        finalDate.setInputType(InputType.TYPE_NULL);
        finalDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateFinal();
                }
            }
        });
        return view;
    }

    /**
     * Posts the stored user name and password and fills spinnerClients from the reply's
     * combobox_clients array, building clientsStrings and clientsArray in the same loop so a
     * spinner position indexes straight into its JSON object.
     */
    public void getClientsList(){
        String url = Global.URL;
        String method = Global.getClientList;
        JSONObject jsonEnvio = new JSONObject();
        RestApiClient client;
        userToConsult = Global.USUARIO(getContext());
        try {
            jsonEnvio.put("User", userToConsult);
            jsonEnvio.put("Password", Global.CONTRA(getContext()));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String JsonEnvio = jsonEnvio.toString();
        String PostBody = "";

        try {
            // UTF-8 is always supported in Java, so this catch is not expected to run and PostBody
            // keeps its empty value only if it does.
            PostBody = "jrquest=" + URLEncoder.encode(JsonEnvio, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new RestApiClient(url, null, method, PostBody, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String response) {
                // The screen may have been left while the request ran.
                if (getActivity() == null) {
                    return;
                }
                clientsStrings = new ArrayList<>();
                clientsArray = new ArrayList<>();
                try {
                    if (response != null) {
                        // org.json keeps the text of the XML string element under the key content;
                        // that text is itself JSON, whose combobox_clients value is again a JSON
                        // array held as a string.
                        JSONObject cabecero = XML.toJSONObject(response);
                        JSONObject stringElement = cabecero.getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content")); //Obtememos mi arreglo
                        JSONArray respuesta = new JSONArray(content.getString("combobox_clients"));
                        Integer size = respuesta.length();
                        for (int i = 0; i < size; i++) {
                            // Each entry is read as a string and parsed again, so it is handled
                            // the same whether it arrives as text or as an object.
                            JSONObject c = new JSONObject(respuesta.getString(i));
                            // The trimmed name is only for display; the untrimmed object is what
                            // the selection listener reads.
                            String clientName = c.getString("Nombre").trim();
                            clientsStrings.add(clientName);
                            clientsArray.add(c);
                        }

                        ArrayAdapter<String> clientsAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown_item, clientsStrings);
                        clientsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spinnerClients.setAdapter(clientsAdapter);
                        spinnerClients.setOnItemSelectedListener(selectedItem);
                    } else {
                        Toast.makeText(RTraspasos_busqueda.this.getContext(), "Hay campos vacios, o cadenas incorrectas, verifica el formulario antes de continuar", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore() {
            }
        });
        client.execute();
    }

    /**
     * The position matches clientsArray because the adapter was built over clientsStrings in the
     * same order.
     */
    AdapterView.OnItemSelectedListener selectedItem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Parent_ID = clientsArray.get(position).getString("Id_Punto_Venta");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Checks run in order: a report type other than position 0, two filled dates, a start not
     * later than the end, and a span of at most 15 days. The first failing check shows its
     * Snackbar and no request is made.
     */
    View.OnClickListener runGetRTraspasos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String dateI = initialDate.getText().toString();
            String dateF = finalDate.getText().toString();

            // The comparison runs even when a field is empty, but its result is only read once
            // both dates pass the length check.
            Long compareDates = Functions.compareDates(dateI, dateF);
            Integer tipoReporte = spinnerTipoRep.getSelectedItemPosition();

            if(tipoReporte != 0){
                // Picker text is at least day, month, two slashes and the year, so it always
                // exceeds 3 characters while an empty field fails.
                if(dateI.length() > 3 && dateF.length() > 3){
                    if(compareDates == 1) {
                        Snackbar.make(rtLayout, "La fecha inicial no puede ser mayor a la fecha final", Snackbar.LENGTH_LONG).show();
                    }else if(Functions.daysBetweenDates(dateI, dateF) > 15){
                        Snackbar.make(rtLayout, "El periodo de fecha no debe de ser mayor a 15 dias", Snackbar.LENGTH_LONG).show();
                    }else{
                        getRTraspasosWS();
                    }
                }else{
                    Snackbar.make(rtLayout, "Debes seleccionar un rango de fechas antes de continuar", Snackbar.LENGTH_LONG).show();
                }

            }else{
                Snackbar.make(rtLayout,"Debes seleccionar el tipo de reporte antes de continuar", Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds the request from the current form: the selected client's Id_Punto_Venta goes under
     * User and the logged-in user under Parent_ID, Type_Report is the spinner's visible text and
     * Type_Balance is fixed to TAE.
     */
    public void getRTraspasosWS(){
        String url = Global.URL;
        String method = Global.getTransferReport;
        RestApiClient client;
        arrayEnvio = new JSONArray();
        jsonEnvio = new JSONObject();
        try {
            jsonEnvio.put("User", Parent_ID);
            jsonEnvio.put("Parent_ID", userToConsult);
            jsonEnvio.put("Type_Report", spinnerTipoRep.getSelectedItem().toString());
            jsonEnvio.put("Type_Balance", "TAE");
            // The appended times make the range run from the first second of the start day to the
            // last second of the end day.
            jsonEnvio.put("Start_Date", initialDate.getText() + " 00:00:00");
            jsonEnvio.put("End_Date", finalDate.getText() + " 23:59:59");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // The report request wraps its object in a one-element array, unlike the client-list
        // request, which sends a bare object.
        arrayEnvio.put(jsonEnvio);
        String JsonEnvio = arrayEnvio.toString();
        Log.d("RestAp","Tengo el envio asi: " + JsonEnvio);
        String PostBody = "";

        try {
            PostBody = "jrquest=" + URLEncoder.encode(JsonEnvio, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new RestApiClient(url, null, method, PostBody, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String response) {
                // The screen may have been left while the request ran.
                if (getActivity() == null) {
                    return;
                }
                // Controls are re-enabled before the null check, so a null reply leaves the form
                // usable but shows no message.
                stopLoading();
                if(response != null){
                    ArrayList<Traspaso> traspaso = new ArrayList<>();
                    try{
                        JSONObject cabecero = XML.toJSONObject(response);
                        JSONObject stringElement = cabecero.getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content")); //Obtememos mi arreglo
                        // Same envelope as the client list, with the rows under transfers_sent.
                        JSONArray respuesta = new JSONArray(content.getString("transfers_sent"));
                        Integer size = respuesta.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject c = new JSONObject(respuesta.getString(i));
                            String Fecha = Functions.CleanDateString(c.getString("Fecha")); /// Funcion para darle formato a la fecha
                            String Cliente = c.getString("Cliente");
                            String Nombre = c.getString("Nombre");
                            String Referencia = c.getString("Referencia");
                            String Autorizacion = c.getString("Autorizacion");
                            String Banco = c.getString("Banco");
                            String Abono = Functions.FormatMoney(c.getString("Abono"));
                            String Descripcion = c.getString("Descripcion");
                            String Supervisor = c.getString("Supervisor");
                            String Valor = Functions.FormatMoney(c.getString("Valor"));
                            // The loop index becomes the row's id; the date and both money fields
                            // are reformatted through Functions before storing.
                            traspaso.add(new Traspaso(i, Fecha, Cliente, Nombre, Valor, Abono, Banco, Referencia, Autorizacion, Descripcion, Supervisor));
                        }
                        ((ReporteTraspasos) RTraspasos_busqueda.this.getActivity()).setmArrayRTraspasosFragment(traspaso);
                        ((ReporteTraspasos) RTraspasos_busqueda.this.getActivity()).getViewPager().setCurrentItem(1);
                    }catch (JSONException e){
                        Log.d("RestAp", "Tengo un error" + e.toString());
                        e.printStackTrace();
                        Snackbar.make(rtLayout, "No podemos entender la respuesta del servidor", Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onBefore() {
                startLoading();
            }
        });
        client.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * The picker's month is zero-based, hence the +1; the text is day/month/year without zero
     * padding, so day 5 with month index 2 becomes 5/3/ followed by the year.
     */
    public void showDateInitial() {
        DialogDate newFragment = new DialogDate(new DialogDate.ListenDataSet() {

            @Override
            public void callback(View view, int year, int monthOfYear, int dayOfMonth) {
                dateFormat = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
                initialDate.setText(dateFormat);
                initialDate.clearFocus();
            }

            @Override
            public void cancel() {
                initialDate.clearFocus();
            }
        });
        newFragment.show(getFragmentManager(), "datepicker");
    }

    /**
     * Same as showDateInitial but writes to finalDate; both dialogs share the tag datepicker.
     */
    public void showDateFinal() {
        DialogDate newFragment = new DialogDate(new DialogDate.ListenDataSet() {

            @Override
            public void callback(View view, int year, int monthOfYear, int dayOfMonth) {
                dateFormat = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
                finalDate.setText(dateFormat);
                finalDate.clearFocus();
            }

            @Override
            public void cancel() {
                finalDate.clearFocus();
            }
        });
        newFragment.show(getFragmentManager(), "datepicker");
    }

    /**
     * Hiding the accept button during a request keeps a second one from being started; stopLoading
     * undoes each change.
     */
    public void startLoading() {
        processLayout.setVisibility(View.VISIBLE);
        goMenu.setVisibility(View.GONE);
        finalDate.setEnabled(false);
        initialDate.setEnabled(false);
        spinnerClients.setEnabled(false);
        spinnerTipoRep.setEnabled(false);
    }

    public void stopLoading() {
        processLayout.setVisibility(View.GONE);
        goMenu.setVisibility(View.VISIBLE);
        finalDate.setEnabled(true);
        initialDate.setEnabled(true);
        spinnerClients.setEnabled(true);
        spinnerTipoRep.setEnabled(true);
    }
}
