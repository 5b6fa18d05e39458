/*
 * Takes a service payment. The user picks a company from stored products of group SERVICIO, enters
 * a reference and an amount, confirms, and the fragment posts the payment, then polls its status
 * until a final answer comes or ten checks are used up. jsonToSend is filled from two places: the
 * spinner listener puts Carrier, and the submit handler puts the folio, number, price and
 * credentials. makeTransaction and checkTransaction both end by building a result object for the
 * Servicios activity and then moving the pager to page 1. startLoading locks the form while a
 * payment is pending, and stopLoading unlocks it on every path that hands over a result.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mx.valdenia.recargacelchiapas.AyudaVisualServicios;
import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Objects.Product;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Servicios;
import mx.valdenia.recargacelchiapas.Transacciones;
import mx.valdenia.recargacelchiapas.Utils.CustomTextWatcher;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Servicios_formulario extends Fragment {
    //Variables para la base de datos
    DbManager dbManager;

    //Widgets para validar los campos.
    CustomTextWatcher referenceWatcher, amountWatcher;
    /**
     * Each is set by its watcher's callback to the opposite of the reported error. Both start
     * false, so submit is refused until each field has been validated without error at least once.
     */
    private boolean reference, amount;

    //Widgets de el fragment.
    EditText serviceReference,serviceAmount;
    Button serviceSubmit, serviceCleanForm, servicesReport;
    TextView servicesMessage;

    String TAG = "><><><><<";

    String folioPOS = "";
    String fechaP;

    TextInputLayout textInputLayoutReference,textInputLayoutAmount;
    ImageButton serviceVA; // boton de visual aid

    LinearLayout fragmentTaeLayout,procesLayout,buttonLayout;

    Spinner servicesCarrier;
    /**
     * Number of status checks made, compared against 10 in checkTransaction. It is reset when
     * this page becomes visible again.
     */
    Integer counter =0;
    /**
     * Runs each status check 8 s after the reply before it, so the wait never blocks the screen.
     */
    Handler handler = new Handler();
    Integer size;
    String codeCarrier;
    /**
     * Spinner labels: index 0 is the "Compañía" placeholder, and index i+1 names the company
     * stored at carriersArray index i.
     */
    final List<String> carrierStrings = new ArrayList<String>();

    ArrayList<Product> optionsArray;

    Date date;
    DateFormat dateFormat;

    public Servicios_formulario() {
        // Required empty public constructor
    }

    public static Servicios_formulario newInstance() {
        Servicios_formulario fragment = new Servicios_formulario();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A status check still waiting would run with no screen to show its outcome.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes codeCarrier, which the spinner listener sets to the chosen Carrier_ID, or to "0" for
     * the placeholder.
     */
    View.OnClickListener visualaid = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), AyudaVisualServicios.class);
            intent.putExtra("carrierCode",codeCarrier);
            startActivity(intent);
        }
    };

    View.OnClickListener cleanData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cleanForm();
        }
    };

    View.OnClickListener servicesubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order: both field flags first, then a real company, since position 0
            // is the placeholder. Each failure shows its own Snackbar and sends nothing.
            Integer position = servicesCarrier.getSelectedItemPosition();
            if(reference && amount){
                if(position!=0){
                    try {
                        String servicereferenceS = serviceReference.getText().toString();
                        String serviceamountS = serviceAmount.getText().toString();


                        // Runs first so that Global.EdFOLIOPOS is handed the new stamp before
                        // Global.FOLIOPOS is read for this request.
                        createFolioPos();

                        // jsonToSend lives as long as the fragment, so put replaces any value an
                        // earlier payment left under the same key. Carrier was already put there
                        // by the spinner listener.
                        jsonToSend.put("Folio_POS", Global.FOLIOPOS(getContext()));
                        jsonToSend.put("Number",servicereferenceS);
                        jsonToSend.put("Price",serviceamountS);

                        jsonToSend.put("User", Global.USUARIO(getContext()));
                        jsonToSend.put("Password", Global.CONTRA(getContext()));

                        String payments= "Compañía: "+servicesCarrier.getSelectedItem().toString()+"\n";

                        payments+="Referencia: "+servicereferenceS+"\n";

                        // Price is read back from jsonToSend, so the dialog shows exactly the
                        // amount that will be sent.
                        payments+="Cantidad: "+jsonToSend.getString("Price")+"\n";

                        Log.d("RestAp","Aqui tengo el json de envio: ");

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Confirmación")
                                .setMessage(payments+"\n¿Los datos son correctos?")
                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // startLoading comes first so the form is locked while the
                                        // request is pending. Choosing "No" sends nothing and
                                        // leaves the form as typed, although jsonToSend is already
                                        // filled.
                                        startLoading();
                                        makeTransaction();
                                    }})
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }})
                                .setIcon(R.drawable.dielogicon).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }else{
                    Snackbar.make(fragmentTaeLayout,"Debes seleccionar una compañía antes de continuar", Snackbar.LENGTH_LONG).show();
                }
            }else{
                Snackbar.make(fragmentTaeLayout,"Hay campos vacios, o cadenas incorrectas, verifica el formulario antes de continuar", Snackbar.LENGTH_LONG).show();
            }
        }
    };

    View.OnClickListener servicereports = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), Transacciones.class);
            // "SERVICIO" is the same group name that loadCarriers filters products on.
            intent.putExtra("reportConsumer","SERVICIO");
            startActivity(intent);
        }
    };

    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servicios_formulario, container, false);

        // Must be set before loadCarriers, which reads the products from it.
        dbManager = DbManager.getInstance(getContext());

        procesLayout = (LinearLayout)view.findViewById(R.id.service_process_layout);
        buttonLayout = (LinearLayout)view.findViewById(R.id.service_button_layout);

        servicesReport = (Button)view.findViewById(R.id.tae_report);

        fragmentTaeLayout = (LinearLayout)view.findViewById(R.id.linear_fragment_tae);
        // The pager belongs to the activity's layout, not to this view. Both result paths call
        // setCurrentItem(1) on it.
        viewPager = (CustomViewPager)getActivity().findViewById(R.id.viewpager);
        servicesCarrier = (Spinner)view.findViewById(R.id.services_carrier);
        servicesMessage = (TextView)view.findViewById(R.id.services_text_message);

        textInputLayoutReference = (TextInputLayout)view.findViewById(R.id.servicios_layout_reference);
        textInputLayoutAmount = (TextInputLayout)view.findViewById(R.id.servicios_layout_amount);

        serviceReference = (EditText)view.findViewById(R.id.servicios_reference);
        serviceAmount = (EditText)view.findViewById(R.id.servicios_amount);
        serviceSubmit = (Button)view.findViewById(R.id.service_button_submit);
        serviceCleanForm = (Button)view.findViewById(R.id.service_clean);
        serviceVA = (ImageButton)view.findViewById(R.id.fab_info_servicios);

        servicesReport.setOnClickListener(servicereports);
        serviceCleanForm.setOnClickListener(cleanData);
        serviceSubmit.setOnClickListener(servicesubmit);
        serviceVA.setOnClickListener(visualaid);

        // Must come after servicesCarrier and servicesMessage are found, because it sets the
        // spinner's adapter and its listener writes to the message view.
        loadCarriers();

        // Each watcher reports through listenError. The flag keeps the last report, so a field
        // counts as valid only once a text change has been validated.
        referenceWatcher = new CustomTextWatcher(textInputLayoutReference, CustomTextWatcher.TypeValidations.SREFERENCE, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                reference = !error;
            }
        });

        amountWatcher = new CustomTextWatcher(textInputLayoutAmount, CustomTextWatcher.TypeValidations.LENGHT, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                amount = !error;
            }
        });
        serviceReference.addTextChangedListener(referenceWatcher);
        serviceAmount.addTextChangedListener(amountWatcher);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Make sure that we are currently visible
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the page again lets a new payment poll its full 10 times.
        if (isVisibleToUser) {
            counter = 0;
        }

    }

    /**
     * Kept in step with carrierStrings, one index lower, because loadCarriers appends to both in
     * the same step.
     */
    JSONArray carriersArray = new JSONArray();
    /**
     * Reads only the first stored product and parses its getArray text as a JSON array of carrier
     * objects. With no products, or a text that fails to parse, the array stays empty, size is 0,
     * and the spinner gets no adapter or listener.
     */
    public void loadCarriers(){
        JSONArray jsonArray = new JSONArray();

        if(dbManager.getAllProducts().size()>0){
            optionsArray = dbManager.getAllProducts();
            Log.d("RestAp","Aqui tengo la fechiux: "+optionsArray.get(0).getFecha());
            Log.d("RestAp","Aqui tengo el arreglo: "+optionsArray.get(0).getArray());
            try {
                jsonArray = new JSONArray(optionsArray.get(0).getArray().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Integer size = jsonArray.length();

        JSONObject jsonObject = new JSONObject();
        String description = "";
        String group = "";

        // A view made again for the same fragment builds both lists anew.
        carrierStrings.clear();
        carriersArray = new JSONArray();
        carrierStrings.add("Compañía");

        if(size!=0){
            for(int i=0; i< size; i++){
                try {
                    jsonObject = new JSONObject(jsonArray.getString(i));
                    description = jsonObject.getString("Description").trim();
                    group = jsonObject.getString("Group").trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only group SERVICIO is kept, and a description already listed is skipped, so
                // each company appears once with its first object. For example, rows A(SERVICIO),
                // B(X), A(SERVICIO), C(SERVICIO) give the labels Compañía, A, C.
                if(group.equals("SERVICIO") && !carrierStrings.contains(description)){
                    carrierStrings.add(description);
                    carriersArray.put(jsonObject);
                }
            }


            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_dropdown_item, carrierStrings);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            servicesCarrier.setAdapter(dataAdapter);

            servicesCarrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {

                    // Position p above 0 reads carriersArray[p-1]. For example, the third label
                    // (p=2) reads the second stored object. Its Carrier_ID goes to codeCarrier and
                    // to jsonToSend, and its observacion text goes to servicesMessage.
                    if(position != 0){
                        position = position - 1;
                        JSONObject jsonObject;
                        try {
                            if(position>=0){
                                jsonObject = carriersArray.getJSONObject(position);
                                Log.d("RestAp","Aqui tengo el json: "+jsonObject.toString());
                                String code = jsonObject.getString("Carrier_ID");
                                String message = jsonObject.getString("observacion");
                                codeCarrier = code;
                                jsonToSend.put("Carrier",code);
                                servicesMessage.setText(message);
                            }else{
                                codeCarrier = "0";
                                servicesMessage.setText("Pago de Servicios");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        codeCarrier = "0";
                        servicesMessage.setText("Pago de Servicios");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    }

    /**
     * Posts jsonToSend. A null or unreadable response or Confirmation "24" leads to polling
     * through checkTransaction. Any other code is treated as the final outcome and handed to the
     * activity.
     */
    public void makeTransaction(){
        String URL = Global.URL;
        String method = Global.makeTransaction_method;
        String jsonParams ="";
        String jsonStringToSent = jsonToSend.toString();
        try {
            // The body is form-style: key jrquest holding the URL-encoded JSON text. UTF-8 is a
            // charset every Java platform must support, so this catch does not run in practice.
            jsonParams = "jrquest="+ URLEncoder.encode(jsonStringToSent,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new RestApiClient(URL, null, method, jsonParams, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String result) {
                // Closed meanwhile, the screen has nowhere to show the outcome.
                if(!isAdded()){
                    return;
                }
                if(result != null){
                    JSONObject content;
                    try {
                        // The reply is XML whose <string> element carries JSON text.
                        // XML.toJSONObject turns the XML into nested objects, and that text is
                        // then read from the element's "content" key and parsed again.
                        JSONObject xmlDoc = XML.toJSONObject(result);
                        JSONObject stringElement = xmlDoc.getJSONObject("string");
                        content = new JSONObject(stringElement.getString("content"));
                        String code = content.getString("Confirmation");
                        if (code.equals("24")) {
                            checkTransaction();

                        } else {
                            // A missing Notice, transaction_date, Description or Folio throws
                            // before stopLoading, and the outer catch then polls instead of
                            // reporting.
                            String notice = content.getString("Notice");
                            String date = content.getString("transaction_date");
                            String description = content.getString("Description");
                            String folio = content.getString("Folio");
                            JSONObject resultJson = new JSONObject();
                            try {
                                stopLoading();
                                resultJson.put("jsonsent", jsonToSend);
                                resultJson.put("carriername", servicesCarrier.getSelectedItem().toString());
                                resultJson.put("notice", notice);
                                resultJson.put("description", description);
                                resultJson.put("date", date);
                                resultJson.put("folio", folio);
                                resultJson.put("code",code);
                                // cleanForm runs only after carriername has been read, because it
                                // returns the spinner to position 0, whose label is the
                                // placeholder.
                                cleanForm();
                                ((Servicios)getActivity()).setmJsonObjectServiceFragment(resultJson);
                                // The activity already holds resultJson by the time page 1 is
                                // selected.
                                viewPager.setCurrentItem(1);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The outcome is unknown, as with no response: its status is asked.
                        checkTransaction();
                    }
                }else{
                    checkTransaction();
                }
            }

            @Override
            public void onBefore() {

            }
        }).execute();

    }

    /**
     * Makes up to 10 checks, each posted to run 8000 ms later, so up to about 80 s of waiting
     * across retries. Each check that gets a null or unreadable response or "24" calls this method
     * again.
     */
    public void checkTransaction(){
        // counter is raised only here, when a check is scheduled. For example, starting from 0,
        // the tenth call leaves it at 10, and the eleventh call takes the else branch without
        // sending any request.
        if (counter < 10) {
            counter = counter+1;
            // postDelayed returns at once. The request is built 8000 ms later inside run, so the
            // user and folio are read at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String URL = Global.URL;
                    String method = Global.checkTransaction_method;
                    JSONObject statusRequest = new JSONObject();
                    try {
                        // The status request carries only User and Folio_Pos, read the same way as
                        // the payment's Folio_POS. Nothing between retries calls createFolioPos,
                        // so every check asks about the same folio.
                        statusRequest.put("User", Global.USUARIO(getContext()));
                        statusRequest.put("Folio_Pos",Global.FOLIOPOS(getContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonParams ="";
                    String jsonStringToSent = statusRequest.toString();
                    try {
                        jsonParams = "jrquest="+ URLEncoder.encode(jsonStringToSent,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    new RestApiClient(URL, null, method, jsonParams, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
                        @Override
                        public void onFinish(String result) {
                            // Closed meanwhile, the screen has nowhere to show the outcome.
                            if(!isAdded()){
                                return;
                            }
                            if(result!=null){
                                JSONObject content;
                                try {
                                    JSONObject xmlDoc = XML.toJSONObject(result);
                                    JSONObject stringElement = xmlDoc.getJSONObject("string");
                                    content = new JSONObject(stringElement.getString("content"));
                                    String code = content.getString("Confirmation");
                                    // Each further check goes back through this method, which
                                    // posts a new delayed run. The chain is bounded by counter,
                                    // not by a loop.
                                    if(code.equals("24")){
                                        checkTransaction();
                                    }
                                    else{
                                        String notice = content.getString("Notice");
                                        String date = content.getString("transaction_date");
                                        String description = content.getString("Description");
                                        String folio = content.getString("Folio");
                                        JSONObject resultJson = new JSONObject();
                                        try {
                                            stopLoading();
                                            // jsonToSend is the payment request, not
                                            // statusRequest, so the result describes what was
                                            // paid.
                                            resultJson.put("jsonsent", jsonToSend);
                                            resultJson.put("carriername", servicesCarrier.getSelectedItem().toString());
                                            resultJson.put("notice", notice);
                                            resultJson.put("description", description);
                                            resultJson.put("date", date);
                                            resultJson.put("folio", folio);
                                            resultJson.put("code",code);
                                            // Same order as in makeTransaction: the carrier name
                                            // is read before cleanForm resets the spinner.
                                            cleanForm();
                                            ((Servicios)getActivity()).setmJsonObjectServiceFragment(resultJson);
                                            viewPager.setCurrentItem(1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    checkTransaction();
                                }
                            }else{
                                checkTransaction();
                            }
                        }

                        @Override
                        public void onBefore() {

                        }
                    }).execute();
                }
            }, 8000);

        }else{
            // Once the 10 checks are used up, the result carries folio "00000", an error
            // description and code "-1", which is never "00".
            JSONObject resultJson = new JSONObject();
            try {
                // Reached only after ten checks without a final answer. stopLoading unlocks the
                // form here as well, so the user can start another payment.
                stopLoading();
                resultJson.put("jsonsent", jsonToSend);
                resultJson.put("carriername", servicesCarrier.getSelectedItem().toString());
                resultJson.put("notice", "");
                resultJson.put("description", "Error en transacción, verificar corte.");
                resultJson.put("date", "");
                resultJson.put("folio", "00000");
                resultJson.put("code", "-1");
                cleanForm();
                ((Servicios)getActivity()).setmJsonObjectServiceFragment(resultJson);
                viewPager.setCurrentItem(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the spinner listener, the submit handler and both result paths. It is the same
     * object for the fragment's life.
     */
    JSONObject jsonToSend = new JSONObject();

    /**
     * Clearing the text fires the watchers, so reference and amount take whatever the validations
     * report for an empty field.
     */
    public void cleanForm(){
        serviceReference.setText("");
        serviceReference.clearFocus();
        // Turning the error off after emptying the field removes any error message left on the
        // layout.
        textInputLayoutReference.setErrorEnabled(false);
        serviceAmount.setText("");
        serviceAmount.clearFocus();
        textInputLayoutAmount.setErrorEnabled(false);
        serviceReference.addTextChangedListener(referenceWatcher);
        serviceAmount.addTextChangedListener(amountWatcher);
        // When the selection actually changes, the spinner listener then sets codeCarrier to "0"
        // and restores the "Pago de Servicios" message.
        servicesCarrier.setSelection(0);
    }

    /**
     * Swaps the button layout for the processing layout and disables the three inputs, so the form
     * cannot change while the payment and its status checks are pending.
     */
    public void startLoading(){
        procesLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        serviceAmount.setEnabled(false);
        serviceReference.setEnabled(false);
        servicesCarrier.setEnabled(false);
    }

    /**
     * Exact reverse of startLoading. Each path that hands a result to the activity calls it before
     * building that result.
     */
    public void stopLoading(){
        procesLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        serviceAmount.setEnabled(true);
        serviceReference.setEnabled(true);
        servicesCarrier.setEnabled(true);
    }

    public void createFolioPos(){
        // The stamp is the current local time as 14 digits: a four-digit year, then two digits
        // each for month, day, hour on a 24-hour clock, minute and second.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = new Date();
        fechaP = dateFormat.format(date);
        Global.EdFOLIOPOS(getContext(),fechaP);
    }

}
