/*
 * Builds the first page of a deposit report. One POST to the Global.URL_COADSY service fills the
 * bank spinner, and each bank choice refills the deposit-type and account spinners from that
 * bank's data. A second request to Global.URL fills the client spinner from an XML-wrapped reply.
 * Every spinner listener writes or removes keys in the shared mJsonToSend object, and
 * getClientInfo adds the sales point, name, reference and email when its reply arrives. The Next
 * button hands that object to the hosting ReportarDeposito activity and turns its pager to page 1,
 * and setUserVisibleHint clears the form when the page is shown again after a bank was chosen.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mx.valdenia.recargacelchiapas.AyudaDepositos;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.ReportarDeposito;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.ApiCoadsyConsumer;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Formulario de los reportes de depositos
 */
public class Depositos_formulario extends Fragment {
    ViewPager viewPager;
    LinearLayout loadingLayout, formLayout;
    Spinner tipoSpinner, clientsSpinner, bancoSpinner;
    Spinner accountSpinner;
    Button nextButton;
    ImageButton helpButton;
    DialogAlert dialogRecomendacion;
    /**
     * Payload built up by the spinner listeners and getClientInfo, then handed to ReportarDeposito
     * by onClickNext. Choosing a placeholder removes the matching keys, so the presence of a key
     * means a real choice was made.
     */
    JSONObject mJsonToSend = new JSONObject();
    /**
     * Derived from the chosen deposit type and copied into the payload as clientAccountField.
     */
    Boolean clientAccountRequired = false;
    /**
     * Bank objects from the deposit-info reply, in server order; bancoSpinner position p maps to
     * index p-1 here because position 0 is the "Banco" label.
     */
    JSONArray mBankObject = new JSONArray();
    /**
     * Transfer types of the bank chosen last, rebuilt on each bank choice; tipoSpinner position p
     * maps to index p-1.
     */
    JSONArray mTypeObject = new JSONArray();
    /**
     * Accounts of the bank chosen last, rebuilt on each bank choice; accountSpinner position p
     * maps to index p-1.
     */
    JSONArray mAccountObject = new JSONArray();
    /**
     * Client objects lined up one-to-one with clientsSpinner positions, with an empty-string
     * placeholder at index 0 matching the "Clientes" label.
     */
    JSONArray clientsArray = new JSONArray();
    /**
     * Id actually sent to the client-info service, which can differ from the picked client's id
     * (see getClientInfo).
     */
    String salesPoint = "";
    ArrayList<String> clientsStrings;
    Button goBack;

    /**
     * Shared listener for clientsSpinner, attached only once the client list has been loaded.
     */
    AdapterView.OnItemSelectedListener selectedItem= new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (position!=0&&position>=1) {
                    // clientsArray carries its own placeholder, so the position is used unshifted:
                    // position 3 reads clientsArray[3]. Id_Punto_Venta was already read once while
                    // the list was built.
                    String idsalesPoint = clientsArray.getJSONObject(position).getString("Id_Punto_Venta");
                    Log.d("RestApi", "Aqui tengo el punto de venta; "+idsalesPoint);
                    getClientInfo(idsalesPoint);
                } else {
                    // Back on the placeholder, the client chosen before is dropped.
                    mJsonToSend.remove("sales_point");
                    mJsonToSend.remove("sales_point_name");
                    mJsonToSend.remove("reference");
                    mJsonToSend.remove("email");
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public static Depositos_formulario newInstance(){
        Bundle args = new Bundle();
        Depositos_formulario fragment = new Depositos_formulario();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the form, wires the two buttons, starts both network requests and attaches the
     * account and type listeners. The bank listener is attached only inside the deposit-info
     * reply, after the bank adapter exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_depositos_formulario, container, false);
        goBack = (Button) rootView.findViewById(R.id.resume_goback);
        // Buscamos todas las vistas dentro del layout
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        bancoSpinner = (Spinner) rootView.findViewById(R.id.depositos_bancoField);
        tipoSpinner = (Spinner) rootView.findViewById(R.id.depositos_tipoTField);
        clientsSpinner = (Spinner) rootView.findViewById(R.id.depositos_clientField);
        accountSpinner = (Spinner) rootView.findViewById(R.id.depositos_accountField);
        nextButton = (Button) rootView.findViewById(R.id.depositos_form_next);
        helpButton = (ImageButton) rootView.findViewById(R.id.fab_info_depositos);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        formLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        helpButton.setOnClickListener(showHelp);
        nextButton.setOnClickListener(onClickNext);
        // Runs asynchronously; clientsSpinner stays empty until the reply is handled in its
        // onFinish.
        getClientsList();

        // Asks the deposit-info service for section "D" of the platform given by
        // Global.mPlatformID.
        JSONObject queryJson = new JSONObject();
        try {
            queryJson.put("plataform", Global.mPlatformID);
            queryJson.put("section", "D");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Request parameters
        String url = Global.URL_COADSY;
        String subUrl = Global.getDepositInfo;
        // The consumer posts queryJson and passes the raw body to onFinish; a null body leaves
        // bancoSpinner without an adapter.
        new ApiCoadsyConsumer(url,subUrl,queryJson,ApiCoadsyConsumer.METHOD.POST, new ApiCoadsyConsumer.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String result) {
                // The screen may have been left while the request ran.
                if (getActivity() == null){
                    return;
                }
                // Se analizará el JSON que nos devuelven para mostrar los bancos disponibles
                if(result != null){
                    try {
                        /* La respuesta trae los bancos como texto JSON en la llave "banks";
                         * cada banco trae a su vez "transfers" y "accounts" como texto JSON.
                         */
                        JSONObject response = new JSONObject(result);
                        // "banks" is read as a string and parsed a second time, because the reply
                        // nests the array as JSON text.
                        JSONArray bankArray = new JSONArray(response.getString("banks"));
                        Log.d("SiTENGO","JSON: "+result);

                        JSONObject bankContainer;
                        int rLimit = bankArray.length();
                        List bank = new ArrayList<>();
                        // Placeholder at position 0, which is why every bank lookup below
                        // subtracts one.
                        bank.add("Banco");
                        for (int i = 0; i < rLimit; i++) {
                            // Each entry is itself JSON text and is parsed into an object before
                            // being stored.
                            bankContainer = new JSONObject(bankArray.getString(i));
                            mBankObject.put(bankContainer);
                            bank.add(bankContainer.getString("name"));
                        }

                        // Adaptador para el módulo de bancos,
                        ArrayAdapter<List> adapter = new ArrayAdapter(getContext(), R.layout.spinner_dropdown_item, bank);
                        bancoSpinner.setAdapter(adapter);
                        // Imprimimos los bancos disponibles y pedimos al usuario que escoga uno
                        // Esto ejecuta un evento cada que el usuario cambia el select del banco
                        bancoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Runs on each bank choice. A real bank stores bank_id and rebuilds
                            // both the type and account spinners, together with their backing
                            // arrays, from that bank's "transfers" and "accounts". The placeholder
                            // only removes bank_id.
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                try {
                                    JSONObject transferType;
                                    JSONObject selectedBank;
                                    JSONArray arrayAccounts;
                                    JSONArray mTransfers;
                                    if (i != 0) {
                                        // Example: position 2 reads mBankObject index 1, the
                                        // second bank in the reply.
                                        selectedBank = mBankObject.getJSONObject(i - 1);

                                        //Parseamos los resultados (tipo de depósito)
                                        String TransfersString = selectedBank.getString("transfers");
                                        mTransfers = new JSONArray(TransfersString);

                                        String AccountsString = selectedBank.getString("accounts");
                                        arrayAccounts = new JSONArray(AccountsString);

                                        // Colocamos nuestro banco en el json faltante
                                        mJsonToSend.put("bank_id", selectedBank.getString("id"));

                                        Log.d("AMIMEGUSTA", "Bankname: "+selectedBank.getString("name"));
                                        // Choosing the bank with exactly this name also shows a
                                        // recommendation dialog before the lists are rebuilt.
                                        if (selectedBank.getString("name").equals("SANTANDER")){
                                            dialogRecomendacion = DialogAlert.newInstance("A partir del dia 4 de septiembre SANTANDER cobrara 10 pesos, le recomendamos usar gratis los siguientes bancos:\n- BANCO AZTECA\n- BANCOMER\n- BANORTE", "Recomendación", R.drawable.ideaicon);
                                            dialogRecomendacion.show(getFragmentManager(), "dialog_alert");
                                        }

                                        int rLimit = mTransfers.length();
                                        List typeNames = new ArrayList<>();
                                        typeNames.add("Tipo deposito");
                                        // A new array for each bank, so tipoSpinner positions
                                        // refer only to the current bank's types.
                                        mTypeObject = new JSONArray();
                                        for(int j = 0; j < rLimit; j++) {
                                            // Hacemos la relación de posición con el objeto para enviarlo de forma dinámica
                                            transferType = new JSONObject(mTransfers.getString(j));
                                            mTypeObject.put(transferType);
                                            Log.d("TIPOSSSSS", transferType.getString("id"));
                                            typeNames.add((transferType.getString("description")));
                                        }

                                        ArrayAdapter<List> adapterTipo = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_dropdown_item, typeNames);
                                        tipoSpinner.setAdapter(adapterTipo);

                                        //Parseamos los resultados

                                        rLimit = arrayAccounts.length();
                                        // Replaced together with the account adapter below, which
                                        // keeps position p matched to index p-1 for the current
                                        // bank.
                                        mAccountObject = new JSONArray();
                                        List accountNames = new ArrayList<>();
                                        JSONObject accountContainer;
                                        accountNames.add("Cuenta");
                                        for(int a = 0; a < rLimit; a++) {
                                            // Hacemos la relación de posición con el objeto para enviarlo de forma dinámica
                                            accountContainer = new JSONObject(arrayAccounts.getString(a));
                                            mAccountObject.put(accountContainer);
                                            accountNames.add((accountContainer.getString("name")));
                                        }

                                        ArrayAdapter<List> adapterCuenta = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_dropdown_item, accountNames);
                                        accountSpinner.setAdapter(adapterCuenta);

                                    } else {
                                        // Eliminamos el banco del json
                                        mJsonToSend.remove("bank_id");
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }).execute();

        // Cuenta seleccionada
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the chosen account's id, or drops account_id on the placeholder. Position p
            // reads mAccountObject index p-1, which holds the accounts of the bank chosen last.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                try {
                    JSONObject selectedAccount;

                    if (i != 0) {
                        String mAccountString = mAccountObject.getString(i-1);
                        selectedAccount = new JSONObject(mAccountString);
                        // Colocamos nuestra cuenta en el json faltante
                        mJsonToSend.put("account_id", selectedAccount.getString("id"));
                    } else {
                        mJsonToSend.remove("account_id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tipo de deposito seleccionado
        tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A real type stores "type" and its "validations" text, sets clientAccountField and
            // may show a hint dialog. The placeholder removes "type" and "VALIDATIONS" but leaves
            // clientAccountField as it was last set.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String mTransferString;
                    JSONObject selectedType;
                    Integer typeId;
                    if (i != 0) {
                        mTransferString = mTypeObject.getString(i-1);
                        selectedType = new JSONObject(mTransferString);
                        // The id arrives as a string and is turned into an int here so it can be
                        // compared with the numeric ids below.
                        typeId = Integer.parseInt(selectedType.getString("id"));

                        mJsonToSend.put("VALIDATIONS", selectedType.getString("validations"));

                        mJsonToSend.put("type", typeId);

                        // These type ids mark the client account field as required, the others
                        // clear it; the flag is sent as "clientAccountField".
                        clientAccountRequired = typeId == 1 || typeId == 2 || typeId == 9 || typeId == 10 || typeId == 12 || typeId == 20 || typeId == 21 || typeId == 25;

                        // Example: type id 9 puts true here, while type id 3 puts false.
                        mJsonToSend.put("clientAccountField", clientAccountRequired);

                        // Types 3, 4, 8, 13 and 17 each get a hint about references or cents; any
                        // other id leaves mensaje empty, so no dialog is shown.
                        String mensaje = "";
                        if (typeId == 3){
                            mensaje = "Recuerda agregar en el concepto tu numero de referencia anteponiendo el prefijo RF. EJEMPLO: RF999999. O realiza tus depositos agregando centavos (excepto .50 y .99)";
                        } else if(typeId == 4){
                            mensaje = "Solicita al ejecutivo que agregue tu número de referencia al concepto de tu deposito o realiza tus depositos agregando centavos (excepto .50 y .99).";
                        } else if (typeId == 8){
                            mensaje = "Deposita con centavos: Puedes realizar tus depósitos en efectivo agregandole centavos(excepto .50 y .99).";
                        } else if (typeId == 13){
                            mensaje = "Solicita al ejecutivo que agregue tu número de referencia al concepto de tu deposito o realiza tus depositos agregando centavos (excepto .50 y .99).";
                        } else if (typeId == 17){
                            mensaje = "Solicita al ejecutivo que agregue tu número de referencia al concepto de tu deposito o realiza tus depositos agregando centavos (excepto .50 y .99).";
                        }

                        if (!mensaje.equals("")){
                            dialogRecomendacion = DialogAlert.newInstance(mensaje, "Recomendación", R.drawable.ideaicon);
                            dialogRecomendacion.show(getFragmentManager(), "dialog_alert");
                        }

                    } else {
                        mJsonToSend.remove("type");
                        mJsonToSend.remove("VALIDATIONS");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return rootView;
    }

    /**
     * The pager calls this on every visibility change, so LoadingForm starts a new three-second
     * timer each time, whether the page is visible or not. When the page comes back after a bank
     * was chosen, the activity's copy of the payload is taken. If that copy is non-null, all four
     * spinners return to their placeholders, and the fragment and the activity both get a new
     * empty payload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LoadingForm();
        if (isVisibleToUser && mJsonToSend.has("bank_id")) {
            Log.d("TADDDDD", mJsonToSend.toString());
            mJsonToSend = ((ReportarDeposito)getActivity()).getData();
            if (mJsonToSend != null) {
                Log.d("TADDDDD-AFTER", mJsonToSend.toString());
                // Moving to the placeholders fires the listeners, which remove their keys from the
                // object just taken from the activity before it is replaced.
                bancoSpinner.setSelection(0);
                accountSpinner.setSelection(0);
                tipoSpinner.setSelection(0);
                clientsSpinner.setSelection(0);
                mJsonToSend = new JSONObject();
                ((ReportarDeposito)getActivity()).setData(mJsonToSend);
            }

        }

    }

    // Devolvemos un objeto json con la informacion del formulario a la vista padre.
    public View.OnClickListener onClickNext = new View.OnClickListener() {
        // getString throws JSONException when a key is absent, so missing any of the five checked
        // keys lands in the catch, which shows the error dialog. reference, email and VALIDATIONS
        // are not checked here. With all five present, the payload goes to the activity and its
        // pager moves to page 1.
        @Override
        public void onClick(View view) {
            try {
                // Si el usuario intenta salir cuando el deposito no contiene algún dato le advertiremos que llene todos los campos
                if (mJsonToSend.getString("type") != null && mJsonToSend.getString("account_id") != null
                        && mJsonToSend.getString("sales_point") != null && mJsonToSend.getString("sales_point_name") != null
                        && mJsonToSend.getString("bank_id") != null){
                    ((ReportarDeposito)getActivity()).setData(mJsonToSend);
                    ((ReportarDeposito)getActivity()).getViewPager().setCurrentItem(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This dialog is the only feedback for an incomplete form.
                DialogAlert.newInstance("Selecciona todos los campos antes de continuar", "Error de formulario", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(), "alert_form");
            }
        }
    };

    // Mostramos un a ventana emergente con la información para hacer depositos
    public View.OnClickListener showHelp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the AyudaDepositos activity for deposit help instead of a dialog.
            Intent intent = new Intent(getContext(), AyudaDepositos.class);
            startActivity(intent);
        }
    };

    /**
     * Posts the stored user and password to Global.URL + getClientList as a form body
     * "jrquest=<url-encoded JSON>" and fills clientsSpinner from the reply. A missing context or
     * credential is only logged, and the request is still sent with whatever fields were put.
     */
    public void getClientsList(){
        String url = Global.URL;
        String subUrl = Global.getClientList;
        JSONObject queryJson = new JSONObject();

        try {

            queryJson.put("User", Global.USUARIO(getContext()));
            queryJson.put("Password", Global.CONTRA(getContext()));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String jsonString = queryJson.toString();
        String jrquest = "";

        //Convertimos a UTF-8 el body.
        try {
            // Example: {"User":"a"} becomes jrquest=%7B%22User%22%3A%22a%22%7D.
            jrquest = "jrquest=" + URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //Realizamos la el envío
        new RestApiClient(url, null, subUrl, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {

            @Override
            public void onBefore() {

            }

            @Override            
            public void onFinish(String result) {
                JSONObject response;
                JSONObject stringObject;
                JSONArray clientsList;
                JSONObject client;
                String clientName;
                // The screen may have been left while the request ran.
                if (getActivity() == null){
                    return;
                }
                // Labels are rebuilt from scratch on every reply, so a repeated call adds no
                // duplicate entries.
                clientsStrings = new ArrayList<>();
                clientsStrings.add("Clientes");

                try {

                    if (result != null) {
                        // The body is XML; the converter turns its root "string" element into an
                        // object whose "content" key holds the JSON text parsed next.
                        response = XML.toJSONObject(result).getJSONObject("string");
                        stringObject = new JSONObject(response.getString("content"));
                        clientsList = new JSONArray(stringObject.getString("combobox_clients"));
                        Integer arrayLenght = clientsList.length();
                        // Placeholder at index 0 keeps clientsArray aligned with the spinner
                        // labels, which are rebuilt from scratch too.
                        clientsArray = new JSONArray();
                        clientsArray.put("");
                        // Starts at 1, so entry 0 of combobox_clients is not offered. Server entry
                        // i becomes spinner position i, matching clientsArray index i.
                        for (int i = 1; i < arrayLenght; i++) {
                            client = new JSONObject(clientsList.getString(i));
                            // Falla si el cliente no trae punto de venta
                            client.getString("Id_Punto_Venta");
                            clientName = client.getString("Nombre").trim();

                            clientsArray.put(client);
                            clientsStrings.add(clientName);
                        }

                        ArrayAdapter<List> clientsAdapter = new ArrayAdapter(getContext(), R.layout.spinner_dropdown_item, clientsStrings);
                        clientsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                        clientsSpinner.setAdapter(clientsAdapter);
                        // Attached after the adapter, so the listener only ever sees positions
                        // backed by the freshly built clientsArray.
                        clientsSpinner.setOnItemSelectedListener(selectedItem);
                    } else {
                        // A null reply leaves clientsSpinner unchanged and only shows a short
                        // toast.
                        Toast.makeText(getContext(), "No se encontro una lista de clientes", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }).execute();
    }

    /**
     * Fetches name, reference and email for one sales point and writes them, with the sales point,
     * into mJsonToSend when the reply arrives. The request body is the bare id, form-encoded, not
     * JSON.
     */
    public void getClientInfo(String clientId){
        String url = Global.URL;
        String subUrl = Global.getClientInfo;
        String jrquest = "";


        // An id containing both "PADRE" and the logged-in user name is replaced by the user name
        // alone; any other id is sent unchanged.
        if (clientId.contains("PADRE") && clientId.contains(Global.USUARIO(getContext()))){
            salesPoint = Global.USUARIO(getContext());
        } else {
            salesPoint = clientId;
        }
        // The reply is stored with the sales point it was asked for, whatever is picked meanwhile.
        final String idSalesPoint = salesPoint;


        //Convertimos a UTF-8 el body.
        try {
            // Example: an id "AB 1" is sent as jrquest=AB+1.
            jrquest = "jrquest=" + URLEncoder.encode(salesPoint, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        new RestApiClient(url, null, subUrl, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String result) {
                JSONObject response;
                JSONObject stringObject;
                JSONArray clientsQuery;
                JSONObject clientData;
                // A null reply writes nothing, so keys from any client chosen earlier stay as they
                // were.
                if (result != null) {
                    try {
                        response = XML.toJSONObject(result).getJSONObject("string");
                        stringObject = new JSONObject(response.getString("content"));
                        clientsQuery = stringObject.getJSONArray("Query_Clients");
                        // Only the first row of Query_Clients is used; an empty array throws and
                        // is only logged.
                        clientData = clientsQuery.getJSONObject(0);

                        mJsonToSend.put("sales_point", idSalesPoint);
                        mJsonToSend.put("sales_point_name", clientData.getString("Nombre"));

                        mJsonToSend.put("reference", clientData.getString("Referencia"));
                        mJsonToSend.put("email", clientData.getString("email").trim());
                        Log.d("RestApi", "Aqui tengo el json de envio; "+mJsonToSend);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("RestApi", "<<<<  Error >>>> "+e.getMessage());
                    }
                }
            }

        }).execute();
    }

    /**
     * Swaps the loading layout for the form after about three seconds. A background thread does
     * the waiting and posts the swap to the UI thread. It returns without touching any view if the
     * fragment has been detached by then.
     */
    public void LoadingForm(){
        Thread mThread = new Thread(){
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, hence the synchronized block; nothing
                    // in this code notifies it, so it lasts until the timeout or an interrupt.
                    synchronized (this) {
                        wait(3000);
                        if (getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                formLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });

                    }
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }
}
