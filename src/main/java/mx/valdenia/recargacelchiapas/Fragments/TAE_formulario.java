/*
 * Runs the electronic top-up form: it fills a carrier spinner from the first stored product
 * record, fills an amount spinner with the entries for the chosen carrier, checks both number
 * fields with text watchers, and after the user confirms it posts the sale as URL-encoded JSON.
 * The jsonToSend object is built up across steps. The carrier listener writes "Carrier", the
 * amount listener writes "Price", and submit adds folio, number and credentials, so a carrier and
 * an amount must be picked before submit. A reply whose Confirmation is not "24" becomes a result
 * object handed to the TAE activity, and the pager moves to page 1. A "24" reply, or a null or
 * unreadable one, starts checkTransaction polling on the handler instead. cleanForm then resets
 * the fields, the watchers and the stored folio.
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
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Objects.Product;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.TAE;
import mx.valdenia.recargacelchiapas.Transacciones;
import mx.valdenia.recargacelchiapas.Utils.CustomTextWatcher;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class TAE_formulario extends Fragment {

    /**
     * Log tag used by every Log.d call in this class.
     */
    private static final String TAG = "RestAp";

    /**
     * processLayout and buttonLayout swap visibility in startLoading and stopLoading;
     * fragmentTaeLayout is the anchor for every Snackbar shown by submit.
     */
    LinearLayout fragmentTaeLayout, processLayout, buttonLayout;
    /**
     * Found in the activity's layout rather than in this fragment's view; page 1 is where each
     * result is shown.
     */
    ViewPager viewPager;
    TextView mSaldo;
    /**
     * Set by the watcher callbacks to the inverse of their error flag. Submit needs both phone
     * flags or both televia flags to be true.
     */
    private boolean phone, rephone, televia, reTelevia;
    /**
     * Source of the stored product records; it must be set before loadCarriers runs.
     */
    DbManager dbManager;

    /**
     * The two layouts where the watchers show their errors. Each layout is shared by the phone
     * watcher and the televia watcher for the same field.
     */
    TextInputLayout textInputLayoutNumber, textInputLayoutReNumber;

    String folioPOS = "";
    /**
     * date, dateFormat and fechaP are only written by createFolioPos and are kept between calls.
     */
    Date date;
    DateFormat dateFormat;
    String fechaP;
    /**
     * Number of status checks scheduled for the current wait; checkTransaction stops scheduling
     * once it reaches 10.
     */
    Integer counter = 0;
    /**
     * Runs each status check 8 s after the reply before it, so the wait never blocks the screen.
     */
    Handler handler = new Handler();

    /**
     * The amount spinner is filled only after a carrier is picked; the carrier spinner is filled
     * once, in loadCarriers.
     */
    Spinner taeAmmountSpinner, taeCarrierSpinner;
    EditText taeNumber, taeReNumber;
    TextView taeInfoMessage;
    Button taeSubmit, taeCleanForm, taeReports;

    /**
     * Two pairs of watchers for the same two fields. selectedCarrier keeps only one pair attached
     * at a time: the phone pair by default, or the televia pair for carrier "26".
     */
    CustomTextWatcher phoneWatcher, rePhoneWatcher, televiaWhatcher, reTeleviaWhatcher;

    /**
     * Index 0 of each list is a placeholder ("Compañía" or "Monto"). Spinner position n matches
     * index n-1 of taeCarriersArray or amountArray, which is why the listeners subtract one.
     */
    List<String> carrierStrings = new ArrayList<>(), amountStrings = new ArrayList<>();

    /**
     * carriersArray keeps every product record, while taeCarriersArray keeps only the first record
     * for each TAE description. amountArray holds the records of the carrier chosen now.
     */
    JSONArray carriersArray = new JSONArray(), taeCarriersArray = new JSONArray(), amountArray = new JSONArray();
    /**
     * The sale request, filled in by the two spinner listeners and by submit, then sent as is by
     * makeTransaction.
     */
    JSONObject jsonToSend = new JSONObject();

    ArrayList<Product> optionsArray;

    /**
     * Gives the fragment an empty argument Bundle; nothing in this class reads it.
     */
    public static TAE_formulario newInstance(){
        TAE_formulario tae_formulario = new TAE_formulario();
        Bundle args = new Bundle();

        tae_formulario.setArguments(args);

        return tae_formulario;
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
     * dbManager is set before loadCarriers, which reads the products through it. The phone
     * watchers are attached last, so the number fields start under phone validation until a
     * carrier is picked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tae_formulario, container, false);

        dbManager = DbManager.getInstance(getContext());

        processLayout   = (LinearLayout) view.findViewById(R.id.tae_process_layout);
        buttonLayout    = (LinearLayout) view.findViewById(R.id.tae_button_layout);

        fragmentTaeLayout = (LinearLayout) view.findViewById(R.id.linear_fragment_tae);
        // The cast requires the activity's viewpager view to be a CustomViewPager.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        mSaldo = (TextView) getActivity().findViewById(R.id.tae_textview_cantidad);

        taeAmmountSpinner   = (Spinner) view.findViewById(R.id.tae_monto);
        taeCarrierSpinner   = (Spinner) view.findViewById(R.id.tae_carrier);
        textInputLayoutNumber = (TextInputLayout) view.findViewById(R.id.tae_layout_number);
        textInputLayoutReNumber = (TextInputLayout) view.findViewById(R.id.tae_layout_re_number);
        taeNumber           = (EditText) view.findViewById(R.id.tae_number);
        taeReNumber         = (EditText) view.findViewById(R.id.tae_re_number);
        taeInfoMessage      = (TextView) view.findViewById(R.id.tae_text_message);
        taeSubmit           = (Button) view.findViewById(R.id.tae_button_submit);
        taeCleanForm        = (Button) view.findViewById(R.id.tae_clean);
        taeReports          = (Button) view.findViewById(R.id.tae_reports);

        // Runs before the buttons get their listeners, so the carrier spinner and its listener are
        // in place when the form becomes usable.
        loadCarriers();

        taeSubmit.setOnClickListener(taesubmit);
        taeCleanForm.setOnClickListener(cleanData);
        taeReports.setOnClickListener(taereports);

        // Each callback stores the opposite of the error flag, so a field counts as valid only
        // after its watcher has reported no error.
        phoneWatcher = new CustomTextWatcher(textInputLayoutNumber, CustomTextWatcher.TypeValidations.PHONE, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                phone = !error;
            }
        });

        rePhoneWatcher = new CustomTextWatcher(textInputLayoutReNumber, CustomTextWatcher.TypeValidations.PHONE, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                rephone = !error;
            }
        });

        televiaWhatcher = new CustomTextWatcher(textInputLayoutNumber, CustomTextWatcher.TypeValidations.TELEVIA, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                televia = !error;
            }
        });

        reTeleviaWhatcher = new CustomTextWatcher(textInputLayoutReNumber, CustomTextWatcher.TypeValidations.TELEVIA, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                reTelevia = !error;
            }
        });

        // Only the phone pair is attached here; the televia pair is attached only by
        // selectedCarrier.
        taeNumber.addTextChangedListener(phoneWatcher);
        taeReNumber.addTextChangedListener(rePhoneWatcher);

        return view;
    }

    /**
     * The pager calls this on page changes; the reset gives the next sale a fresh count of status
     * checks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            counter = 0;
        }
    }

    View.OnClickListener cleanData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cleanForm();
        }
    };

    /**
     * Opens the Transacciones screen with reportConsumer set to "TAE".
     */
    View.OnClickListener taereports = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), Transacciones.class);
            intent.putExtra("reportConsumer", "TAE");
            startActivity(intent);
        }
    };

    /**
     * Builds the carrier list from the JSON array kept in the first product record only. Given
     * records {Description "A", Group "TAE", Carrier_ID "1", Monto "20"}, {Description "A", Group
     * "TAE", Carrier_ID "1", Monto "50"} and {Description "B", Group "PIN"}, carrierStrings
     * becomes ["Compañía", "A"], taeCarriersArray holds the first "A" record, and carriersArray
     * holds all three. With no records the array stays empty and the spinner gets no adapter or
     * listener.
     */
    public void loadCarriers(){
        JSONArray jsonArray = new JSONArray();

        if(dbManager.getAllProducts().size() > 0){
            optionsArray = dbManager.getAllProducts();
            Log.d(TAG, "Aqui tengo la fechiux: " + optionsArray.get(0).getFecha());
            Log.d(TAG, "Aqui tengo el arreglo: " + optionsArray.get(0).getArray());
            try {
                // The stored array is turned into a string and parsed again. A parse failure is
                // only logged, which leaves the array empty.
                jsonArray = new JSONArray(optionsArray.get(0).getArray().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the array is empty, the block below is skipped, so the carrier spinner keeps whatever
        // adapter it had.
        Integer jsonArraySize = jsonArray.length();
        JSONObject productsJSONObject = new JSONObject();
        String carrierString = "", typeString = "";

        // A view made again for the same fragment builds the lists anew.
        carrierStrings.clear();
        carriersArray = new JSONArray();
        taeCarriersArray = new JSONArray();
        carrierStrings.add("Compañía");

        if(jsonArraySize != 0) {
            for (int i = 0; i < jsonArraySize; i++) {
                // If one element fails to parse, productsJSONObject, carrierString and typeString
                // keep the values of the element before it.
                try {
                    productsJSONObject = new JSONObject(jsonArray.getString(i));
                    carrierString = productsJSONObject.getString("Description").trim();
                    typeString = productsJSONObject.getString("Group").trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                carriersArray.put(productsJSONObject);

                // Carriers are kept unique by their trimmed description, so the first TAE record
                // for a description decides the Carrier_ID used later.
                if (typeString.equals("TAE") && !carrierStrings.contains(carrierString)) {
                    carrierStrings.add(carrierString);
                    taeCarriersArray.put(productsJSONObject);
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown_item, carrierStrings);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // Setting the adapter makes the spinner report position 0, which selectedCarrier
            // treats as the placeholder.
            taeCarrierSpinner.setAdapter(adapter);
            taeCarrierSpinner.setOnItemSelectedListener(selectedCarrier);
        }

    }

    /**
     * Checks run in this order: watcher flags, then placeholder positions, then equality of the
     * two numbers. Only after all three pass is a folio created and the confirmation dialog shown.
     */
    View.OnClickListener taesubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer amountPosition = taeAmmountSpinner.getSelectedItemPosition(),
                    carrierPosition = taeCarrierSpinner.getSelectedItemPosition();

            // The phone pair or the televia pair must both be valid. Flags of a pair that is not
            // attached keep their last value.
            if((phone && rephone ) || (televia && reTelevia)){

                // Position 0 on either spinner is the placeholder, so both a carrier and an amount
                // must be picked.
                if(carrierPosition == 0 || amountPosition == 0){
                    Snackbar.make(fragmentTaeLayout, "Debes seleccionar una Compañía y un monto antes de continuar", Snackbar.LENGTH_LONG).show();
                }else {

                    try {
                        String number = taeNumber.getText().toString();

                        if(number.equals(taeReNumber.getText().toString())) {
                            String message;

                            // Stores a new timestamp folio in Global, which the next line reads
                            // back into the request.
                            createFolioPos();

                            jsonToSend.put("Folio_POS", Global.FOLIOPOS(getContext()));
                            jsonToSend.put("Number", number);
                            jsonToSend.put("User", Global.USUARIO(getContext()));
                            jsonToSend.put("Password", Global.CONTRA(getContext()));

                            // Carrier and Price were put by the spinner listeners. If either is
                            // missing, getString throws, the catch below only logs it, and no
                            // dialog appears.
                            String keyCarrier = jsonToSend.getString("Carrier");

                            // The carrier label shown comes from Global.productsList, looked up by
                            // the carrier key, not from the spinner text.
                            message     = "Compañía: " + Global.productsList.getString(keyCarrier)+
                                    "\nTelefono: " + number +
                                    "\nCantidad: " + jsonToSend.getString("Price") +
                                    "\n";

                            // "Si" locks the form and then sends the sale. "No" only closes the
                            // dialog, so the folio stays stored and the next submit writes a new
                            // one.
                            new AlertDialog
                                    .Builder(getActivity())
                                    .setTitle("Confirmación")
                                    .setMessage(message + "\n¿Los datos son correctos?")
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startLoading();
                                            makeTransaction();
                                        }

                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.dielogicon)
                                    .show();
                        }else{
                            Snackbar.make(fragmentTaeLayout, "El numero de teléfono debe ser igual.", Snackbar.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }else{
                Snackbar.make(fragmentTaeLayout, "Hay campos vacíos, o cadenas incorrectas, verifica el formulario antes de continuar", Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Rebuilds the amount list for the chosen carrier. Picking position 2 reads Carrier_ID from
     * taeCarriersArray[1], say "5". Every record in carriersArray whose trimmed Carrier_ID is "5"
     * then adds its Monto to amountStrings and itself to amountArray, in stored order. Position 0
     * only resets the lists and the info text.
     */
    AdapterView.OnItemSelectedListener selectedCarrier = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String carrier = "";
            String amount = "";

            amountStrings = new ArrayList<String>();
            amountArray = new JSONArray();
            amountStrings.add("Monto");
            taeInfoMessage.setText("Recarga Electrónica");


            if(position != 0 && position-1 >= 0){
                try {
                    // Changing carrier clears both numbers and their errors, so a number checked
                    // under one carrier's rules is not carried over to another.
                    taeNumber.setText("");
                    taeNumber.clearFocus();
                    textInputLayoutNumber.setErrorEnabled(false);
                    taeReNumber.setText("");
                    taeReNumber.clearFocus();
                    textInputLayoutReNumber.setErrorEnabled(false);

                    // Every watcher is taken off first, so the fields are checked only for the
                    // carrier chosen now: by the phone watchers, or for "26" by the TELEVIA ones.
                    taeNumber.removeTextChangedListener(televiaWhatcher);
                    taeReNumber.removeTextChangedListener(reTeleviaWhatcher);
                    taeNumber.removeTextChangedListener(phoneWatcher);
                    taeReNumber.removeTextChangedListener(rePhoneWatcher);
                    taeNumber.addTextChangedListener(phoneWatcher);
                    taeReNumber.addTextChangedListener(rePhoneWatcher);

                    // Resetting to 0 before the new adapter is set keeps a stale amount from
                    // staying selected.
                    taeAmmountSpinner.setSelection(0);
                    carrier = taeCarriersArray.getJSONObject(position-1).getString("Carrier_ID");
                    // Overwrites the request's carrier each time a real carrier is picked.
                    jsonToSend.put("Carrier", carrier);

                    Log.d(TAG, "Carrier Code :: " + carrier);

                    Integer sizeArray = carriersArray.length();

                    if(sizeArray != 0){

                        for (int i = 0; i < sizeArray; i++) {
                            // Each stored record is parsed again from its string form, so
                            // amountArray holds new objects, not the ones in carriersArray.
                            JSONObject newJsonObject = new JSONObject(carriersArray.getString(i));

                            String key = newJsonObject.getString("Carrier_ID").trim();
                            amount = newJsonObject.getString("Monto").trim();

                            Log.d(TAG, "Tengo el monto: "+key);

                            if(key.equals(carrier)){
                                amountStrings.add(amount);
                                amountArray.put(newJsonObject);
                            }

                        }

                        Log.d(TAG, "Amount strings :: " + amountStrings.toString() );
                        Log.d(TAG, "Amount array :: " + amountArray.toString() );

                        // For this carrier id the fields switch from the phone watchers to the
                        // televia watchers, and both fields are limited to 11 characters.
                        if(carrier.equals("26")) {
                            taeNumber.removeTextChangedListener(phoneWatcher);
                            taeReNumber.removeTextChangedListener(rePhoneWatcher);
                            taeNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                            taeReNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                            taeNumber.addTextChangedListener(televiaWhatcher);
                            taeReNumber.addTextChangedListener(reTeleviaWhatcher);
                        }

                        // A new adapter replaces the amount list each time. Its listener maps
                        // spinner position n to amountArray[n-1].
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), R.layout.spinner_dropdown_item, amountStrings);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        taeAmmountSpinner.setAdapter(adapter);
                        taeAmmountSpinner.setOnItemSelectedListener(selectedAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Position n takes amountArray[n-1], writes its Monto into the request as Price, and shows its
     * observacion text. Position 0 is the placeholder, and submit refuses it, so Price is only
     * sent after a real choice.
     */
    AdapterView.OnItemSelectedListener selectedAmount = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String amount;
            String infoMessage;

            if(position != 0) {
                try {
                    if(position-1 >= 0) {
                        JSONObject newJsonObject = amountArray.getJSONObject(position - 1);
                        amount = newJsonObject.getString("Monto");
                        infoMessage = newJsonObject.getString("observacion");

                        jsonToSend.put("Price", amount);
                        taeInfoMessage.setText(infoMessage);

                        Log.d(TAG, "Tengo el monto: "+amount);
                    }else{
                        taeInfoMessage.setText("Recarga Electrónica");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sends jsonToSend as the form field jrquest, URL-encoded as UTF-8; if the encoding fails, the
     * body is empty. The reply is XML whose string element holds JSON text under the key content.
     * That text is parsed again to read Confirmation, which decides between showing a result and
     * polling.
     */
    public void makeTransaction(){


        String strURL       = Global.URL;
        String method       = Global.makeTransaction_method;
        Log.d(TAG, "Aqui tengo el json de TAE:" + jsonToSend.toString());

        String RequestObjectWS  = jsonToSend.toString();

        try {
            RequestObjectWS = "jrquest=" + URLEncoder.encode(RequestObjectWS,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RequestObjectWS = "";
        }



        // onFinish is where the reply is handled; onBefore does nothing.
        RestApiClient restApiClient = new RestApiClient(strURL, null, method, RequestObjectWS, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String response) {
                // Closed meanwhile, the screen has nowhere to show the outcome.
                if(!isAdded()){
                    return;
                }

                // A null or unreadable response is handled like code "24": the status is polled
                // rather than the sale being reported as failed.
                if(response != null){

                    try {
                        JSONObject stringElement = XML.toJSONObject(response).getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content"));
                        String responseCode = content.getString("Confirmation");

                        // Code "24" and any parse failure lead to polling. Every other code,
                        // success or not, ends the sale and is shown on page 1.
                        if(responseCode.equals("24")){
                            checkTransaction();
                        }else{
                            // If any of these four keys is missing, getString throws, and the
                            // outer catch starts polling.
                            String mCorte       = content.getString("Notice"),
                                    mApplyDate  = content.getString("transaction_date"),
                                    mMessage    = content.getString("Description"),
                                    mFolio      = content.getString("Folio");

                            JSONObject confirmationJsonObject = new JSONObject();

                            try {

                                stopLoading();
                                confirmationJsonObject.put("jsonsent", jsonToSend);
                                // The carrier label is read from the spinner before cleanForm
                                // resets it to the placeholder, so this step must stay ahead of
                                // cleanForm.
                                confirmationJsonObject.put("carriername", taeCarrierSpinner.getSelectedItem().toString());
                                confirmationJsonObject.put("notice", mCorte);
                                confirmationJsonObject.put("description", mMessage);
                                confirmationJsonObject.put("date", mApplyDate);
                                confirmationJsonObject.put("folio", mFolio);
                                confirmationJsonObject.put("code", responseCode);

                                // cleanForm clears the stored folio only after the result object
                                // is built. The cast that follows requires the host activity to be
                                // TAE.
                                cleanForm();
                                ((TAE) getActivity()).setmJsonObjectTAEFragment(confirmationJsonObject);

                                // Page 1 of the pager is where the result object set on the
                                // activity is shown.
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
        });

        // The request runs once execute is called; the reply arrives later in onFinish.
        restApiClient.execute();

    }

    /**
     * Polls the status method up to 10 times, each request posted to run 8000 ms later, so a
     * pending sale waits at least 80 seconds before it is reported as failed. The counter is reset
     * only when this page becomes visible again, not at the start of each transaction.
     */
    public void checkTransaction(){

        // Worked count: the first call raises counter from 0 to 1 and schedules one check. After
        // the call that raises it from 9 to 10, the next "24" reply finds counter at 10 and falls
        // through to the timeout result below.
        if(counter < 10){

            counter++;
            // The wait runs on the handler, so the screen goes on answering meanwhile.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each delayed check builds its request when it runs, reading user and folio
                    // from Global at that moment. That is why the folio must stay stored until a
                    // result ends the wait.
                    String strURL       = Global.URL;
                    String method       = Global.checkTransaction_method;
                    String RequestObjectWS  = "";
                    JSONObject reqJsonObject = new JSONObject();

                    try {
                        reqJsonObject.put("User", Global.USUARIO(getContext()));
                        // The status request carries only the user and the folio under the key
                        // Folio_Pos; no number, carrier or price is sent.
                        reqJsonObject.put("Folio_Pos", Global.FOLIOPOS(getContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestObjectWS  = reqJsonObject.toString();

                    try {
                        RequestObjectWS = "jrquest=" + URLEncoder.encode(RequestObjectWS,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        RequestObjectWS = "";
                    }

                    // The reply is handled exactly as in makeTransaction, and every retry counts
                    // toward the same limit of 10.
                    RestApiClient restApiClient = new RestApiClient(strURL, null, method, RequestObjectWS, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
                        @Override
                        public void onBefore() {

                        }

                        @Override
                        public void onFinish(String response) {
                            // Closed meanwhile, the screen has nowhere to show the outcome.
                            if(!isAdded()){
                                return;
                            }

                            if(response != null){

                                try {
                                    JSONObject stringElement = XML.toJSONObject(response).getJSONObject("string");
                                    JSONObject content = new JSONObject(stringElement.getString("content"));
                                    String responseCode = content.getString("Confirmation");

                                    // A repeat of "24" schedules the next check through
                                    // checkTransaction, which also enforces the limit.
                                    if(responseCode.equals("24")){
                                        checkTransaction();
                                    }else{
                                        String mCorte       = content.getString("Notice"),
                                                mApplyDate  = content.getString("transaction_date"),
                                                mMessage    = content.getString("Description"),
                                                mFolio      = content.getString("Folio");

                                        JSONObject confirmationJsonObject = new JSONObject();

                                        try {

                                            stopLoading();
                                            confirmationJsonObject.put("jsonsent", jsonToSend);
                                            // As in makeTransaction, the carrier label is taken
                                            // before cleanForm resets the spinner.
                                            confirmationJsonObject.put("carriername", taeCarrierSpinner.getSelectedItem().toString());
                                            confirmationJsonObject.put("notice", mCorte);
                                            confirmationJsonObject.put("description", mMessage);
                                            confirmationJsonObject.put("date", mApplyDate);
                                            confirmationJsonObject.put("folio", mFolio);
                                            confirmationJsonObject.put("code", responseCode);

                                            // The folio is cleared only once the sale has a final
                                            // result, so no later check can run with it.
                                            cleanForm();
                                            ((TAE) getActivity()).setmJsonObjectTAEFragment(confirmationJsonObject);

                                            viewPager.setCurrentItem(1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An unreadable status reply counts as another attempt, just
                                    // like a "24".
                                    checkTransaction();
                                }

                            }else{

                                checkTransaction();

                            }
                        }
                    });

                    // Only this delayed runnable sends the request; the handler posted it 8000 ms
                    // after checkTransaction ran.
                    restApiClient.execute();
                }
            }, 8000);

        }else{

            // The timeout result carries folio "00000" and code "-1", which is never "00".
            JSONObject confirmationJsonObject = new JSONObject();

            // The form is unlocked first and the spinner label is read before cleanForm, in the
            // same order as the reply paths.
            try {
                stopLoading();
                confirmationJsonObject.put("jsonsent", jsonToSend);
                confirmationJsonObject.put("carriername", taeCarrierSpinner.getSelectedItem().toString());
                confirmationJsonObject.put("notice", "");
                confirmationJsonObject.put("description", "Error en transacción, verificar corte.");
                confirmationJsonObject.put("date", "");
                confirmationJsonObject.put("folio", "00000");
                confirmationJsonObject.put("code", "-1");

                cleanForm();
                ((TAE) getActivity()).setmJsonObjectTAEFragment(confirmationJsonObject);

                viewPager.setCurrentItem(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Returns the form to its start state after a result. It does not change the jsonToSend keys,
     * so Carrier and Price stay until the spinners write them again.
     */
    public void cleanForm(){
        // Clears the stored folio, so a later submit always writes a new one before sending.
        Global.EdFOLIOPOS(getContext(), null);
        taeNumber.setText("");
        taeNumber.clearFocus();
        textInputLayoutNumber.setErrorEnabled(false);
        taeReNumber.setText("");
        taeReNumber.clearFocus();
        textInputLayoutReNumber.setErrorEnabled(false);
        // Taken off first, so a watcher is never on a field twice.
        taeNumber.removeTextChangedListener(phoneWatcher);
        taeReNumber.removeTextChangedListener(rePhoneWatcher);
        taeNumber.addTextChangedListener(phoneWatcher);
        taeReNumber.addTextChangedListener(rePhoneWatcher);
        taeAmmountSpinner.setSelection(0);
        // When the carrier selection changes to 0, selectedCarrier runs for the placeholder, which
        // resets the info text and empties amountArray.
        taeCarrierSpinner.setSelection(0);
    }

    /**
     * Hides the buttons and disables every input while a sale is in progress. Without this, the
     * spinners could overwrite Carrier or Price in jsonToSend while polling still reads it.
     */
    public void startLoading(){
        processLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        taeNumber.setEnabled(false);
        taeReNumber.setEnabled(false);
        taeAmmountSpinner.setEnabled(false);
        taeCarrierSpinner.setEnabled(false);
    }

    /**
     * Undoes startLoading. It is called on each path that ends the sale, before the result is
     * handed to the activity.
     */
    public void stopLoading(){
        processLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        taeNumber.setEnabled(true);
        taeReNumber.setEnabled(true);
        taeAmmountSpinner.setEnabled(true);
        taeCarrierSpinner.setEnabled(true);
    }

    /**
     * The folio is a 14-digit timestamp (year, month, day, 24-hour time down to seconds) in the
     * device's default time zone, stored in Global. Two submits within the same second get the
     * same folio.
     */
    public void createFolioPos(){
        dateFormat  = new SimpleDateFormat("yyyyMMddHHmmss");
        date        = new Date();
        fechaP      = dateFormat.format(date);
        Global.EdFOLIOPOS(getContext(), fechaP);
    }
}
