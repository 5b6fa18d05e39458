/*
 * An Android screen that moves balance between the logged-in user and one of their clients, either
 * as a deposit (abono) or as a withdrawal (retiro). onCreate starts two POST requests, one for the
 * user's own balance and one for the client list, then binds the views and listeners. The client
 * list fills a spinner whose positions match the indexes in clientsArray. Picking a client stores
 * its id in jsonEnvio and fetches that client's balance. The Abono or Retiro button sets positivo
 * and the limit in Global.miSaldo, the send button validates and asks for confirmation, and
 * makeTransfer posts jsonEnvio and resets the form on success.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Utils.CustomTextWatcher;
import mx.valdenia.recargacelchiapas.Utils.Functions;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Traspaso extends AppCompatActivity {


    /**
     * Index 0 holds an empty-string placeholder and each later index holds the client row shown at
     * the same spinner position. getClientsList only appends to it and nothing clears it.
     */
    JSONArray clientsArray = new JSONArray();
    /**
     * Request body for makeTransfer, built up over time. Selecting a client sets or removes
     * "User", and makeTransfer puts the remaining keys on every call. Those keys stay in the
     * object between transfers and are overwritten by the next put.
     */
    JSONObject jsonEnvio = new JSONObject();
    Button btnTraspass, btnAbonoOp, btnRetiroOp;
    TextView clientBalanceText, initialBalanceText,usrNombre_text;
    EditText editObsv,editAmount;
    Spinner spinnerClients;
    /**
     * Shared by checkBalance and checkSonBalance. Each writes its parsed result here, or null when
     * its reply does not parse, and then shows it, so the field holds whichever response was
     * handled last.
     */
    String mBalanceString;
    /**
     * true means a deposit to the client and false a withdrawal from them. It starts as true, so
     * the first tap on Abono takes the branch that only restyles the buttons.
     */
    Boolean positivo = true;
    LinearLayout linearOptions;
    ImageButton goBack;
    Context context;
    /**
     * Taken from btnRetiroOp before either mode button is restyled, so it can restore the
     * unselected look of both buttons.
     */
    Drawable buttonBgDefault;
    ArrayList<String> clientsStrings ;
    CustomTextWatcher amountWatcher;
    /**
     * Parsed in sendTrass and read later by makeTransfer once the user confirms, so the two must
     * stay in that order.
     */
    Double valueToPass;
    TextInputLayout tilAmount,tilObs;
    /**
     * Written only by the amount watcher's callback, as the inverse of its error flag. sendTrass
     * shows the confirmation dialog only when this is true.
     */
    Boolean amountTransfer;

    /**
     * Position 0 is the "Clientes" heading, so choosing it clears and hides the form. Any other
     * position reads the row at the same index in clientsArray. For example, if combobox_clients
     * rows 2 and 4 have an id and row 3 does not, the spinner shows [Clientes, name2, name4] and
     * clientsArray holds ["", row2, row4], so position 2 maps to row4.
     */
    AdapterView.OnItemSelectedListener selectedItem = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (position == 0) {
                editAmount.setText(null);
                editObsv.setText(null);
                tilAmount.setErrorEnabled(false);
                btnTraspass.setVisibility(View.GONE);
                tilAmount.setVisibility(View.GONE);
                tilObs.setVisibility(View.GONE);
                linearOptions.setVisibility(View.GONE);
                // Drops the previous client id so a later transfer cannot reuse it without a new
                // selection.
                jsonEnvio.remove("User");
                clientBalanceText.setText("N/A");
            } else {

                if (position >= 1) {
                    try {
                        String salesPointId = clientsArray.getJSONObject(position).getString("Id_Punto_Venta");
                        Log.d("RestAp","Aqui tengo la seleccion: "+salesPointId+" en la posicion: "+position);
                        // The balance request starts before the id is stored. Its reply updates
                        // the client's balance label and, in withdrawal mode, the limit.
                        checkSonBalance(salesPointId);
                        jsonEnvio.put("User", salesPointId);
                        editAmount.setText(null);
                        editObsv.setText(null);
                        tilAmount.setErrorEnabled(false);

                        // Only the Abono/Retiro choice appears here. The amount and comment fields
                        // stay hidden until one of those buttons is tapped.
                        linearOptions.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * The checks run in order: parse the amount, reject zero, require a selected client, require
     * the watcher to accept the amount, then ask for confirmation.
     */
    View.OnClickListener sendTrass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Empty or non-numeric text becomes 0.0, and the field is rewritten to match, so
                // the zero-amount error follows. A negative number passes the zero test, which
                // leaves amountTransfer as the only check on it.
                valueToPass = Double.parseDouble(editAmount.getText().toString());
            }catch (NumberFormatException e){
                editAmount.setText("0.0");
                valueToPass = 0.0;
            }
            if (valueToPass == 0){
                DialogAlert.newInstance("Es necesario asignar un monto mayor a cero",
                        "Error en formulario",
                        R.drawable.erroricon)
                        .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");
            }else if(valueToPass == 0){
                DialogAlert.newInstance("Es necesario asignar un monto mayor a cero",
                        "Error en formulario",
                        R.drawable.erroricon)
                        .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");
            }else{
                if (spinnerClients.getSelectedItemPosition() == 0){
                    DialogAlert.newInstance("Es necesario seleccionar un cliente antes de continuar",
                            "Error en formulario",
                            R.drawable.erroricon)
                            .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");
                }else {
                    // When the watcher has flagged the amount, the transfer is refused with an
                    // insufficient-balance message. Its wording depends on the mode: the user's
                    // own balance for a deposit, the client's balance for a withdrawal.
                    if (amountTransfer) {
                        String text = "";
                        if (positivo){
                            // The message uses the raw field text rather than valueToPass. For
                            // example, typing "50" produces: Abono de $50 al usuario: "name".
                            text = "Abono de $" + editAmount.getText().toString() + " al usuario: \"" + spinnerClients.getSelectedItem().toString() + "\"";
                        }else {
                            text = "Retiro de $" + editAmount.getText().toString() + " del usuario: \"" + spinnerClients.getSelectedItem().toString() + "\"";
                        }
                        new AlertDialog.Builder(Traspaso.this)
                                .setTitle("Confirmación")
                                .setMessage(text+"\n¿Los datos de la transferencia son correctos?")
                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The transfer is sent only after "Si". "No" closes the
                                        // dialog and leaves the form as it was.
                                        makeTransfer();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(R.drawable.dielogicon)
                                .show();
                    }else{
                        DialogAlert.newInstance(positivo ? "No tienes saldo suficiente para realizar la transferencia." : "El usuario no tiene saldo suficiente para realizar el retiro.",
                                "Saldo insuficiente",
                                R.drawable.erroricon)
                                .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");
                    }
                }
            }

        }
    };
    View.OnClickListener abonoChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            abonoOpAction();
        }
    };
    View.OnClickListener retiroChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retiroOpAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both requests are started before the findViewById calls below, and their callbacks write
        // to view fields that are only assigned further down in this method.
        setContentView(R.layout.activity_traspaso);
        checkBalance();
        getClientsList();

        clientBalanceText = (TextView) findViewById(R.id.traspaso_value_clientBalance);
        initialBalanceText = (TextView) findViewById(R.id.traspaso_value_Balance);
        usrNombre_text = (TextView) findViewById(R.id.traspaso_textview_usuario);
        spinnerClients = (Spinner) findViewById(R.id.clientCbox);
        editAmount = (EditText) findViewById(R.id.traspaso_amount);
        editObsv = (EditText) findViewById(R.id.traspaso_comment);
        btnTraspass = (Button) findViewById(R.id.traspaso_button_traspaso);
        btnAbonoOp = (Button) findViewById(R.id.traspaso_btn_abono);
        btnRetiroOp = (Button) findViewById(R.id.traspaso_btn_retiro);
        linearOptions = (LinearLayout) findViewById(R.id.traspaso_layout_op);
        goBack = (ImageButton) findViewById(R.id.traspaso_button_drawermenu);
        tilAmount = (TextInputLayout) findViewById(R.id.traspaso_amount_til);
        tilObs = (TextInputLayout) findViewById(R.id.traspaso_comment_til);

        // This callback is the only place that writes amountTransfer.
        amountWatcher = new CustomTextWatcher(tilAmount, CustomTextWatcher.TypeValidations.AMOUNTTRANSFER, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean error) {
                amountTransfer = !error;
            }
        });
        // abonoOpAction and retiroOpAction detach this watcher while they clear the field and
        // attach it again afterwards.
        editAmount.addTextChangedListener(amountWatcher);



        buttonBgDefault = btnRetiroOp.getBackground();

        String name = Global.NOMBRE(getApplicationContext()).trim();

        usrNombre_text.setText(name);


        goBack.setOnClickListener(onClickBack);
        btnTraspass.setOnClickListener(sendTrass);
        btnAbonoOp.setOnClickListener(abonoChange);
        btnRetiroOp.setOnClickListener(retiroChange);
    }

    /**
     * Adds its keys to the shared jsonEnvio, which already holds "User" from the spinner
     * selection. The body is form-encoded as the single parameter jrquest, which carries the
     * URL-encoded JSON, the same scheme getClientsList and checkBalance use.
     */
    public void makeTransfer(){

        //--JSON de Envio
        String url = Global.URL;
        String serverMethodURL = Global.makeTransferBalance;
        String IP = "127.0.0.1";
        String stringJson ;
        RestApiClient rest;

        String Observation = editObsv.getText().toString();

        try {
            jsonEnvio.put("Observation", Observation);
            jsonEnvio.put("IP_Address", IP);
            if (!positivo){
                // A withdrawal is sent as a negative string. For example, valueToPass 50.0 becomes
                // "-50.0", while a deposit sends "50.0".
                jsonEnvio.put("Value", "-"+(valueToPass).toString());
            }
            else{
                jsonEnvio.put("Value",(valueToPass).toString());
            }
            // Credentials come from Global for the logged-in user and are added to the body on
            // every transfer.
            jsonEnvio.put("User_Update", Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password", Global.CONTRA(getApplicationContext()));
            jsonEnvio.put("Type_Balance", "TAE");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        stringJson = jsonEnvio.toString();

        String urlParameters = "";
        try {
            urlParameters = "jrquest=" + URLEncoder.encode(stringJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rest =  new RestApiClient(url,null, serverMethodURL, urlParameters, RestApiClient.METHOD.POST,
                new RestApiClient.RestInterface(){
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onFinish(String response) {

                        String commentResponse;
                        if (response != null) {
                            try {
                                // The reply is XML whose "string" element carries a "content" text
                                // holding JSON. Inside it, "register_balance_transfer" is itself a
                                // JSON array string, and its first entry is an object string with
                                // the "Response" code.
                                JSONObject xmlJson = XML.toJSONObject(response);
                                JSONObject stringElement = xmlJson.getJSONObject("string");
                                JSONObject content = new JSONObject(stringElement.getString("content"));
                                JSONArray responseTransf = new JSONArray(content.getString("register_balance_transfer"));



                                JSONObject responseObject = new JSONObject(responseTransf.getString(0));
                                String codigoCom = responseObject.getString("Response");
                                Log.d("RestAp","aqui ando con el responseTransf: "+responseTransf);
                                Log.d("RestAp","aqui ando con el responseObject: "+responseObject);
                                Log.d("RestAp","aqui ando con el codeResponse: "+codigoCom);
                                // "1" means success, and cleanForm runs before the dialog opens.
                                // "2" and "4" have their own messages, and any other code gets a
                                // generic failure. A dialog is shown for every code, but a parse
                                // failure only logs.
                                switch (codigoCom){

                                    case "2":
                                        commentResponse = "El monto de la solicitud excede el balance disponible en la cuenta.";

                                        break;

                                    case "4":
                                        commentResponse = "No tiene permitido realizar transferencias.";

                                        break;

                                    case "1":
                                        commentResponse = "La transferencia se realizo correctamente.";
                                        cleanForm();
                                        break;

                                    default:
                                        commentResponse = "No se realizo la transferencia.";
                                        break;
                                }
                                DialogAlert
                                        .newInstance(commentResponse,
                                                null, R.drawable.ic_info_black_24dp)
                                        .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");

                            } catch (JSONException e) {
                                Log.d("RestAp","Tengo un error" + e.toString());
                                e.printStackTrace();
                            }
                        }else {

                            // A null response is treated as a connection failure and leaves the
                            // form untouched, so the user can retry.
                            DialogAlert
                                    .newInstance("Error en la conexión",
                                            "Error", R.drawable.ic_info_black_24dp)
                                    .show(Traspaso.this.getSupportFragmentManager(),"error_deposit_dialog");

                        }
                    }
                });

        rest.execute();

    }

    /**
     * Uses a local jsonEnvio that hides the field, so fetching the list never touches the transfer
     * body.
     */
    public void getClientsList() {
        //--JSON de Envio
        String url = Global.URL;
        String serverMethodURL = Global.getClientList;
        String stringJson ;
        RestApiClient rest;
        JSONObject jsonEnvio = new JSONObject();
        try {

            jsonEnvio.put("User", Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password", Global.CONTRA(getApplicationContext()));



        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        stringJson = jsonEnvio.toString();

        String urlParameters = "";
        try {
            urlParameters = "jrquest=" + URLEncoder.encode(stringJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rest = new RestApiClient(url, null, serverMethodURL, urlParameters, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String response) {

                // The display list is rebuilt on every reply and starts with the heading
                // "Clientes" at index 0, matching the placeholder put into clientsArray below.
                clientsStrings = new ArrayList<String>();
                clientsStrings.add("Clientes");

                try {
                    if (response != null) {


                        JSONObject xmlJson = XML.toJSONObject(response);
                        JSONObject stringElement = xmlJson.getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content"));
                        JSONArray registros = new JSONArray(content.getString("combobox_clients"));


                        Integer registrosCount = registros.length();
                        // Placeholder so that spinner positions match the array indexes
                        clientsArray.put("");

                        // Entries 0 and 1 of "combobox_clients" are never shown. A JSONException
                        // from any row (one without "Nombre") ends the loop, and then the adapter
                        // and listener are never set.
                        for (int j = 2; j < registrosCount; j++) {

                            JSONObject row = new JSONObject(registros.getString(j));

                            // Rows without an id are left out here
                            if (!row.has("Id_Punto_Venta")) {
                                continue;
                            }
                            String nombreSpinner = row.getString("Nombre").trim();
                            clientsStrings.add(nombreSpinner);
                            clientsArray.put(row);



                        }

                        // The same spinner_dropdown_item layout is used for both the closed
                        // spinner and its dropdown rows.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getApplicationContext(),
                                R.layout.spinner_dropdown_item,
                                clientsStrings
                        );
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                        spinnerClients.setAdapter(adapter);
                        // The listener is attached only after a successful parse. If the response
                        // is null or fails to parse, the spinner gets no adapter or listener, and
                        // no client can be chosen.
                        spinnerClients.setOnItemSelectedListener(selectedItem);

                    } else {

                        // A null response only shows this toast, and the spinner stays empty.
                        Toast.makeText(getApplicationContext(), "Hay campos vacios, o cadenas incorrectas, verifica el formulario antes de continuar", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        rest.execute();

    }

    /**
     * Switching from withdrawal to deposit resets the form and sets the limit to the user's own
     * balance. The watcher is detached while the field is cleared so the clearing does not run
     * validation. When deposit mode is already active, only the buttons are restyled and the
     * fields shown.
     */
    public void abonoOpAction(){

        if (!positivo){
            positivo = true;
            editAmount.removeTextChangedListener(amountWatcher);
            editAmount.setText(null);
            editObsv.setText(null);
            tilAmount.setErrorEnabled(false);
            // The limit is read back from the label text rather than from a stored number, so it
            // depends on that text parsing as a Double.
            Global.miSaldo = Double.parseDouble(initialBalanceText.getText().toString());
            btnAbonoOp.setBackground(getResources().getDrawable(R.color.colorAccent));
            btnRetiroOp.setBackgroundDrawable(buttonBgDefault);

            btnAbonoOp.setTextColor(getResources().getColor(R.color.White));
            btnRetiroOp.setTextColor(getResources().getColor(R.color.Black));
            btnTraspass.setVisibility(View.VISIBLE);
            tilAmount.setVisibility(View.VISIBLE);
            tilObs.setVisibility(View.VISIBLE);
            editAmount.addTextChangedListener(amountWatcher);
        }else{
            btnAbonoOp.setBackground(getResources().getDrawable(R.color.colorAccent));
            btnRetiroOp.setBackgroundDrawable(buttonBgDefault);

            btnAbonoOp.setTextColor(getResources().getColor(R.color.White));
            btnRetiroOp.setTextColor(getResources().getColor(R.color.Black));
            btnTraspass.setVisibility(View.VISIBLE);
            tilAmount.setVisibility(View.VISIBLE);
            tilObs.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirror of abonoOpAction: switching into withdrawal mode makes the selected client's
     * displayed balance the limit, and the watcher is detached while the fields are cleared. When
     * withdrawal mode is already active, only the buttons are restyled.
     */
    public void retiroOpAction(){

        if (positivo){
            positivo = false;
            editAmount.removeTextChangedListener(amountWatcher);
            editAmount.setText(null);
            editObsv.setText(null);
            tilAmount.setErrorEnabled(false);
            // Until the client's balance arrives the label holds "N/A" or "~~", read as 0.00.
            Global.miSaldo = Double.parseDouble(Functions.FormatMoney(clientBalanceText.getText().toString()));
            btnRetiroOp.setBackground(getResources().getDrawable(R.color.colorAccent));
            btnAbonoOp.setBackgroundDrawable(buttonBgDefault);

            btnRetiroOp.setTextColor(getResources().getColor(R.color.White));
            btnAbonoOp.setTextColor(getResources().getColor(R.color.Black));
            btnTraspass.setVisibility(View.VISIBLE);
            tilAmount.setVisibility(View.VISIBLE);
            tilObs.setVisibility(View.VISIBLE);
            editAmount.addTextChangedListener(amountWatcher);
        }else{
            btnRetiroOp.setBackground(getResources().getDrawable(R.color.colorAccent));
            btnAbonoOp.setBackgroundDrawable(buttonBgDefault);

            btnRetiroOp.setTextColor(getResources().getColor(R.color.White));
            btnAbonoOp.setTextColor(getResources().getColor(R.color.Black));
            btnTraspass.setVisibility(View.VISIBLE);
            tilAmount.setVisibility(View.VISIBLE);
            tilObs.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs after a successful transfer. Returning the spinner to the heading entry triggers the
     * position-0 branch of selectedItem, which clears the fields and removes "User". positivo is
     * not reset, so the next Abono or Retiro tap compares against the mode of the finished
     * transfer.
     */
    public void cleanForm(){
        clientBalanceText.setText("~~");

        spinnerClients.setSelection(0);
        // Refreshes the user's own balance label and Global.miSaldo to reflect the completed
        // transfer.
        checkBalance();
        btnAbonoOp.setBackgroundDrawable(buttonBgDefault);
        btnRetiroOp.setBackgroundDrawable(buttonBgDefault);

        btnAbonoOp.setTextColor(getResources().getColor(R.color.Black));
        btnRetiroOp.setTextColor(getResources().getColor(R.color.Black));
        btnTraspass.setVisibility(View.GONE);
        tilAmount.setVisibility(View.GONE);
        tilObs.setVisibility(View.GONE);
        linearOptions.setVisibility(View.GONE);

    }

    /**
     * Posts the user's credentials and reads a numeric "Balance" from the JSON inside the XML
     * "content". A parse failure leaves Global.miSaldo unchanged, and a null response sets it to
     * 0.0.
     */
    public void checkBalance() {

        //--JSON de Envio
        String url = Global.URL;
        String serverMethodURL = Global.balance_method;
        String stringJson ;
        RestApiClient rest;
        JSONObject jsonEnvio = new JSONObject();
        try {
            jsonEnvio.put("User", Global.USUARIO(getApplicationContext()));
            jsonEnvio.put("Password", Global.CONTRA(getApplicationContext()));



        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        stringJson = jsonEnvio.toString();

        String urlParameters = "";
        try {
            urlParameters = "jrquest=" + URLEncoder.encode(stringJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rest = new RestApiClient(url, null, serverMethodURL, urlParameters, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String response) {
                Double res;

                if (response != null) {
                    try {
                        JSONObject xmlJson = XML.toJSONObject(response);
                        JSONObject stringElement = xmlJson.getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content"));
                        res = content.getDouble("Balance");
                        mBalanceString = res.toString();
                        // Overwrites the limit whatever the current mode, including withdrawal
                        // mode, where it otherwise holds the client's balance.
                        Global.miSaldo = res;

                    } catch (JSONException e) {
                        Log.d("RestAp","Tengo un error" + e.toString());
                        e.printStackTrace();
                        mBalanceString = null;
                    }

                    // This also runs after a parse failure. In that case mBalanceString is null,
                    // which is shown as 0.00.
                    initialBalanceText.setText(Functions.FormatMoney(mBalanceString));
                } else {

                    Global.miSaldo = 0.0;
                    initialBalanceText.setText(Functions.FormatMoney("0.0"));

                }
            }
        });

        rest.execute();
    }

    /**
     * Sends only the sales-point id, with no credentials, and reads "Saldo_Disponible" as a
     * string. A null response changes nothing, so the label keeps its previous text.
     */
    public void checkSonBalance(String client) {

        String url = Global.URL;
        String serverMethodURL = Global.getClientBalance;
        RestApiClient rest;

        String urlParameters = "";
        try {
            urlParameters = "sales_point=" + URLEncoder.encode(client, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rest = new RestApiClient(url, null, serverMethodURL, urlParameters, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String response) {
                String res;

                if (response != null) {
                    try {
                        JSONObject xmlJson = XML.toJSONObject(response);
                        JSONObject stringElement = xmlJson.getJSONObject("string");
                        JSONObject content = new JSONObject(stringElement.getString("content"));
                        res = content.getString("Saldo_Disponible");
                        Log.d("RestAp","Tengo: "+res);
                        mBalanceString = res;

                    } catch (JSONException e) {
                        Log.d("RestAp","Tengo un error" + e.toString());
                        e.printStackTrace();
                        mBalanceString = null;
                    }

                    clientBalanceText.setText(Functions.FormatMoney(mBalanceString));
                    // In withdrawal mode the client just picked sets the limit.
                    if (!positivo) {
                        // The limit is parsed from the label after formatting, so it follows
                        // whatever text FormatMoney produced for this reply.
                        Global.miSaldo = Double.parseDouble(clientBalanceText.getText().toString());
                    }
                }
            }
        });

        rest.execute();
    }

    /**
     * Closes this screen straight away, without confirmation. Any unsent form data is discarded.
     */
    public View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }

    };

}
