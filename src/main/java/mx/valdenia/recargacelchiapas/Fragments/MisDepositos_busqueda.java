/*
 * Shows a deposit search form with a client picker, fetches that client's deposits, and hands them
 * to the hosting MisDepositos activity before moving its pager to the results page. The client
 * list is requested as soon as the view is created, and its async callback fills the spinner.
 * Picking an item stores the client id in userToConsult, which the accept button passes to
 * checkDeposits. startLoading and stopLoading swap the loading and form layouts. When this page
 * becomes visible again, LoadingForm waits three seconds, resets the activity's total and shows
 * the form.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.MisDepositos;
import mx.valdenia.recargacelchiapas.Objects.Deposito;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.ApiCoadsyConsumer;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Assumes its host activity is MisDepositos, since the callbacks cast getActivity() to it without
 * checking.
 */
public class MisDepositos_busqueda extends Fragment{

    RelativeLayout rtLayout;
    LinearLayout processLayout, formLayout;

    EditText initialDate, finalDate;
    Spinner spinnerTipoRep, spinnerClients;
    Button goBack, goMenu;

    ViewPager viewPager;
    /**
     * Index 0 holds an empty-string placeholder, so spinner position p maps to clientsArray entry
     * p.
     */
    JSONArray clientsArray = new JSONArray();
    /**
     * Spinner labels, with the "Clientes" placeholder first, kept in step with clientsArray.
     */
    ArrayList<String> clientsStrings;

    /**
     * Null until a spinner item is picked; checkDeposits treats null and "" the same and shows a
     * form error.
     */
    String userToConsult = null;
    /**
     * Running sum of the amounts in the latest response, reset at the start of each search.
     */
    Double totalDepositos = 0.00;

    /**
     * The arguments Bundle is empty; it is attached only so getArguments() is not null.
     */
    public static MisDepositos_busqueda newInstance (){

        MisDepositos_busqueda fragment = new MisDepositos_busqueda();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mis_depositos_busqueda, container, false);

        // Starts the async client request before the views are looked up; its callback uses
        // spinnerClients, which is assigned later in this method.
        getClientsList();
        goBack = (Button) view.findViewById(R.id.resume_goback);
        goMenu = (Button) view.findViewById(R.id.rtraspasos_accept);
        initialDate = (EditText) view.findViewById(R.id.rtraspasos_dateI_edit);
        finalDate =   (EditText) view.findViewById(R.id.rtraspasos_dateF_edit);
        // The pager is looked up in the activity's layout, not in this fragment's view.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        spinnerClients = (Spinner) view.findViewById(R.id.rtraspasos_client);
        spinnerTipoRep = (Spinner) view.findViewById(R.id.rtraspasos_tipo);
        rtLayout = (RelativeLayout) view.findViewById(R.id.relativeRtraspasos);
        processLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        formLayout = (LinearLayout) view.findViewById(R.id.form_Layout);

        // Only the accept button gets a listener here.
        goMenu.setOnClickListener(runGetDeposits);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs each time the pager brings this page into view, including on return from the
        // results page.
        if(isVisibleToUser)
        {
            LoadingForm();
        }
    }

    /**
     * Sends a GET to the deposit comment endpoint with a fixed query and only logs the body when
     * it is not null.
     */
    public void checkMessage()
    {
        String mUrl = Global.URL_COADSY;
        String subUrl = Global.api_DepositComment + "?client_deposit_id=110995&status=R";

        ApiCoadsyConsumer apiRestClient = new ApiCoadsyConsumer(mUrl, subUrl,
                null, ApiCoadsyConsumer.METHOD.GET, new ApiCoadsyConsumer.RestInterface() {
            @Override
            public void onFinish(String response) {

                if(response!= null){
                    Log.d("RestAp", "Aqui tengo: >>>>" + response);
                }
            }

            @Override
            public void onBefore() {

            }
        });

        apiRestClient.execute();
    }

    /**
     * Posts the sales point id and platform id; on a non-empty result it stores the deposits and
     * running total in the activity and switches the pager to page 1.
     */
    public void checkDeposits(String iduser)
    {
        // Reset before the request, so a second search does not add to the first.
        totalDepositos = 0.00;

        // Null and "" both fall through to the "select all fields" alert, which also ends the
        // loading state.
        if(iduser != null && !iduser.equals("")){

            // An id containing "PADRE" that also contains the current user name is replaced by
            // that user name alone.
            if(iduser.contains("PADRE"))
                if(iduser.contains(Global.USUARIO(getContext())))
                    iduser = Global.USUARIO(getContext());

            JSONObject parameters = new JSONObject();

            try {
                parameters.put("sales_point_id", iduser);
                parameters.put("plataform_id", Global.mPlatformID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String mUrl = Global.URL_COADSY;
            String subUrl = Global.api_clientDeposits;

            ApiCoadsyConsumer apiRestClient = new ApiCoadsyConsumer(mUrl, subUrl,
                    parameters, ApiCoadsyConsumer.METHOD.POST, new ApiCoadsyConsumer.RestInterface() {
                @Override
                public void onFinish(String response) {

                    // The screen may have been left while the request ran.
                    if(getActivity() == null)
                        return;

                    // The outer catch covers a response that is not JSON at all; the inner one
                    // covers a missing or malformed "Client-Deposits" field or item.
                    try {

                        if(response!= null){

                            JSONObject mResponse = new JSONObject(response);
                            JSONArray mDepositosArray;
                            Integer cantidad;
                            JSONObject mDeposito;

                            ArrayList<Deposito> mArraySalida = new ArrayList<>();

                            try {
                                // "Client-Deposits" is read as a string and parsed again, so it
                                // may arrive either as a JSON array or as text holding one.
                                mDepositosArray = new JSONArray(mResponse.getString("Client-Deposits"));

                                cantidad =  mDepositosArray.length();

                                // An empty list shows an alert and returns to the form without
                                // touching the activity's stored list or the pager.
                                if(cantidad==0)
                                {
                                    DialogAlert dialog = DialogAlert.newInstance("No se encontraron registros para este usuario",
                                            "No se encontraron registros", R.drawable.erroricon);
                                    dialog.show(getActivity().getSupportFragmentManager(), "alert_form");

                                    stopLoading();

                                    return;
                                }

                                // On success stopLoading is never called, so the loading layout
                                // stays until LoadingForm runs on the next visit.
                                for (int i = 0; i < cantidad; i++) {

                                    // Each element is also read as a string and parsed again as an
                                    // object.
                                    mDeposito = new JSONObject(mDepositosArray.getString(i));

                                    String date = Functions.CleanDateString(mDeposito.getString("datetime_deposit"));
                                    String user = mDeposito.getString("sales_point_name");
                                    Integer idDeposits = Integer.parseInt(mDeposito.getString("id"));
                                    String reference = mDeposito.getString("reference");
                                    String bank = mDeposito.getString("bank_name");
                                    String accountBank = mDeposito.getString("account_name");
                                    // Numeric fields arrive as strings and are parsed here, as is
                                    // "id" above.
                                    Double amount = Double.parseDouble(mDeposito.getString("amount"));
                                    String ref1 = mDeposito.getString("reference1");
                                    String ref2 = mDeposito.getString("reference2");
                                    String state = mDeposito.getString("status");
                                    String trasferenceType = mDeposito.getString("transference_type_name");
                                    String comment = mDeposito.getString("comment");

                                    // For example, amounts "100.50" and "50" give 150.5, which is
                                    // also the last value pushed to the activity.
                                    totalDepositos = totalDepositos + amount;

                                    ((MisDepositos)getActivity()).setTotalDeposits(totalDepositos);

                                    mArraySalida.add(new Deposito(idDeposits, bank, user, reference, accountBank, date, amount,
                                            trasferenceType, ref1, ref2, comment, state));
                                }

                                ((MisDepositos) getActivity()).setmArrayMisDepositosFragment(mArraySalida);

                                ((MisDepositos) getActivity()).getViewPager().setCurrentItem(1);

                            } catch (JSONException e) { e.printStackTrace(); stopLoading(); }

                        }else{
                            // A null response just returns to the form, with no message.
                            stopLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopLoading();
                    }
                }

                @Override
                public void onBefore() {

                }
            });

            apiRestClient.execute();
        }else{
            DialogAlert dialog = DialogAlert.newInstance("Selecciona todos los campos antes de continuar", "Error de formulario",
                    R.drawable.erroricon);
            dialog.show(getActivity().getSupportFragmentManager(), "alert_form");

            stopLoading();
        }
    }

    /**
     * Posts the stored user and password to the client-list service and turns the XML-wrapped
     * reply into the spinner entries.
     */
    public void getClientsList()
    {
        String mURL = Global.URL;
        String mURL_api = Global.getClientList;
        // If URL encoding fails, the request goes out with an empty body.
        String json = "";

        JSONObject mJSON_parameters = new JSONObject();

        try {

            // A missing context or credential is caught here, and the request is still sent with
            // whatever fields were set.
            mJSON_parameters.put("User", Global.USUARIO(getContext()));
            mJSON_parameters.put("Password", Global.CONTRA(getContext()));

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // The body is form-encoded: the JSON text, URL-encoded, under the key "jrquest".
        json = mJSON_parameters.toString();

        try {
            json = "jrquest=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            json = "";
        }

        RestApiClient restApiClient = new RestApiClient(mURL, null, mURL_api,
                json, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {

            @Override
            public void onFinish(String response) {

                // The screen may have been left while the request ran.
                if(getActivity() == null)
                    return;

                // Rebuilt on every response, so the labels never pile up across calls.
                clientsStrings = new ArrayList<>();
                clientsStrings.add("Clientes");
                try {
                    if(response != null){

                    // The reply is XML whose "string" element carries the JSON text in its
                    // "content" field.
                    JSONObject stringElement = XML.toJSONObject(response).getJSONObject("string");
                    JSONObject mResponse = new JSONObject(stringElement.getString("content"));
                    JSONArray mSubUsers_array;
                    String nombre;

                    // Like the deposits field, "combobox_clients" is a string parsed again as an
                    // array.
                    mSubUsers_array = new JSONArray(mResponse.getString("combobox_clients"));
                    Integer cantidad =  mSubUsers_array.length();

                    JSONObject user;

                    //Starting the array with empty data
                    clientsArray = new JSONArray();
                    // Placeholder for spinner position 0, the "Clientes" label.
                    clientsArray.put("");

                        // Starts at 1, so element 0 of the server array is not added to either
                        // list.
                        for (int i = 1; i < cantidad; i++) {

                            user = new JSONObject(mSubUsers_array.getString(i));

                                // Fails the entry if the id is missing
                                user.getString("Id_Punto_Venta");
                                // A missing "Id_Punto_Venta" above or "Nombre" here throws, which
                                // leaves the loop and skips building the adapter.
                                nombre =user.getString("Nombre").trim();

                                clientsArray.put(user);

                            clientsStrings.add(nombre);
                        }

                        // The adapter is set only after every entry has parsed, so the two lists
                        // line up index by index.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown_item,clientsStrings);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spinnerClients.setAdapter(adapter);
                        spinnerClients.setOnItemSelectedListener(selectedItem);

                    }else{ Toast.makeText(getContext(), "No se encontro una lista de clientes", Toast.LENGTH_SHORT).show(); }

                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onBefore() {

            }
        });

        restApiClient.execute();
    }

    /**
     * Shows the loading layout first; checkDeposits goes back to the form on every error path.
     */
    View.OnClickListener runGetDeposits = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            startLoading();
            checkDeposits(userToConsult);

        }
    };

    /**
     * Maps the spinner position into clientsArray to read the selected client's id.
     */
    AdapterView.OnItemSelectedListener selectedItem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 sets ""; the JSONObject parse below then fails on the "" placeholder, so
            // "" remains.
            if(position == 0){
                userToConsult = "";
            }

            try {
                Log.d("RestAp", "Aqui tengo el json seleccionado" + clientsArray.get(position));

                // Goes through toString() because each entry is a JSONObject, except the
                // placeholder at 0.
                JSONObject jsonObject = new JSONObject(clientsArray.get(position).toString());
                userToConsult = jsonObject.getString("Id_Punto_Venta");

                Log.d("RestAp", "Aqui tengo el usuario seleccionado: "+ userToConsult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Either the loading layout or the form is shown, never both; stopLoading reverses this.
     */
    public void startLoading()
    {
        processLayout.setVisibility(LinearLayout.VISIBLE);
        formLayout.setVisibility(LinearLayout.GONE);
    }

    /**
     * Called on every error path of checkDeposits and in its empty-result branch.
     */
    public void stopLoading()
    {
        processLayout.setVisibility(LinearLayout.GONE);
        formLayout.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Uses a background thread as a three-second timer before resetting the total and showing the
     * form.
     */
    public void LoadingForm()
    {
        Thread animationThread = new Thread() {
            @Override
            public void run() {

                try {
                    // wait() needs this thread's own monitor, so the block synchronizes on the
                    // thread object.
                    synchronized (this) {

                        // Nothing notifies this monitor, so the call returns once three seconds
                        // pass.
                        wait(3000);

                        // Checked after the delay, because the fragment may have left its activity
                        // in the meantime.
                        if(getActivity() == null)
                            return;

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Log.d("RestAp", "Si entro aqui por que se terminan los 3 segundos");

                                ((MisDepositos) getActivity()).resetTotal();

                                // Touches views, so it must run through runOnUiThread; an
                                // interrupted wait skips this and leaves the layouts unchanged.
                                formLayout.setVisibility(LinearLayout.VISIBLE);
                                processLayout.setVisibility(LinearLayout.GONE);
                            }
                        });
                    }
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };

        animationThread.start();
    }
}
