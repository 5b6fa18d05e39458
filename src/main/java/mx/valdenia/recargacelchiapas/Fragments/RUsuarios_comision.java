/*
 * Second step of registering a sales point user. It loads the commission schedule for the current
 * sales point, lists each product's commission and offers an editable general commission, then
 * posts the new user together with those commissions. getCommissions runs on every view creation
 * and fills the list and the shared Global fields gTipoComision, gSpecialCommission and
 * gCommissionTransaction; typing in the general field rewrites entry 0 of gSpecialCommission. When
 * the page becomes visible it picks up the user data the activity holds. The add button then runs
 * registerUser, which builds paramUserObject, and createUser, which sends it.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.ComisionAdapter;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Objects.Comision;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.RegistrarUsuario;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Utils.InputFilterMinMax;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class RUsuarios_comision extends Fragment {
    Button mAddButton, goBack;
    TextView mGralComisionText;
    EditText mGralComisionEdit;
    RecyclerView principalRecycler;
    ViewPager viewPager;
    /**
     * User data from the previous step, taken from the activity in setUserVisibleHint;
     * registerUser reads it, and createUser writes a stage value into it after a successful
     * registration.
     */
    JSONObject mJsonObject;
    /**
     * Request body. registerUser builds it and createUser serialises it, so createUser must only
     * run after registerUser has filled it.
     */
    JSONObject paramUserObject;
    LinearLayout progressLayout, generalCommissionLayout;

    /**
     * Rows shown by the adapter, emptied and refilled from each commissions response.
     */
    ArrayList<Comision> optionsArray = new ArrayList<>();

    View.OnClickListener addUser=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            registerUser();
        }
    };

    /**
     * The arguments bundle is left empty; the fragment needs no parameters.
     */
    public static RUsuarios_comision newInstance(){
        RUsuarios_comision fragment = new RUsuarios_comision();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rusuarios_comision, container, false);
        //Instanciar views q estan dentro del fragment xml de registrar usuario
        mGralComisionText = root.findViewById(R.id.c_general_txt);
        mGralComisionEdit = root.findViewById(R.id.c_general_edit);
        mAddButton = root.findViewById(R.id.rcomision_button_add);
        goBack = root.findViewById(R.id.resume_goback);
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        progressLayout = root.findViewById(R.id.comision_process_layout);
        generalCommissionLayout = root.findViewById(R.id.layout_general_comision);
        principalRecycler = root.findViewById(R.id.recycler_ventas);

        //Evento para modificar la comision general
        mGralComisionEdit.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //obtener todo el contenido del JSONObject
                    JSONObject jsonObject = null;
                    try {
                        // The element is copied by parsing its text, updated and put back at index
                        // 0. getCommissions always leaves exactly one object there; if the array
                        // is empty, get(0) throws a JSONException that is caught below. Example:
                        // typing "1.5" turns {"name":"purchaseCommission","commission":"0.0000"}
                        // into the same object with commission 1.5.
                        jsonObject = new JSONObject(Global.gSpecialCommission.get(0).toString());
                        jsonObject.put("commission",s);
                        // Colocar el nuevo objeto jsonObject en el array
                        Global.gSpecialCommission.put(0,jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {}
            }
        );
        // The request is asynchronous, so the list and label fill in later. A rebuilt view sends
        // the request again.
        getCommissions();
        mAddButton.setOnClickListener(addUser);
        return root;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The general commission label, filled by getCommissions, sets the upper bound of the
            // edit field. Example: label "2.5000" allows entries from 0.0 to 2.5; with no special
            // parameters the label is "0.0000", so only 0 fits.
            double maxValue = Double.parseDouble( mGralComisionText.getText().toString() );
            mGralComisionEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, maxValue)});
            // The activity holds the JSON stored by the information step. A null result keeps
            // whatever mJsonObject already held.
            JSONObject jsonObject = ((RegistrarUsuario)getActivity()).getmJsonObjectUserFragment();
            if(jsonObject != null){
                mJsonObject = jsonObject;
            }
        }
    }

    public void createUser(){
        String URL = Global.URL;
        String METHOD = Global.createUser_method;
        //Aqui se fija los datos del usuario que se enviaran al servidor
        String json = paramUserObject.toString();
        Log.d("Restop", "Aqui tengo el json de envio");

        // The body is a single form field, jrquest, holding the URL-encoded JSON. If encoding
        // fails, the body is sent empty.
        String urlParameters = "jrquest=";
        try {
            urlParameters += URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlParameters = "";
        }
        RestApiClient client = new RestApiClient(URL,null,METHOD,urlParameters, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String result) {
                // The screen may have been left while the request ran.
                if(getActivity() == null){
                    return;
                }
                if(result!=null){
                    try {
                        // Loading stops before any parsing, so the form and button come back even
                        // when the response fails to parse.
                        stopLoading();// Para el loading cuando termina de procesar todo
                        // The reply is XML. The text of its "string" element is JSON text whose
                        // "Response" field carries the outcome code.
                        JSONObject resultObj= XML.toJSONObject(result);
                        resultObj=resultObj.getJSONObject("string");
                        JSONObject repuestaObj = new JSONObject(resultObj.getString("content"));
                        String repuesta=repuestaObj.getString("Response");
                        Log.d("RestAp", "Aqui tengo la respuesta: " + repuestaObj );
                        // "1" means registered, "0" means the sales point already exists, "-2"
                        // means the server rejected the data, and any other value is treated as
                        // unreadable.
                        if(repuesta.equals("1")){
                            DialogAlert.newInstance("El PDV se registro correctamente","PDV agregado", R.drawable.users).show(getActivity().getSupportFragmentManager(),"chido_dialog");
                            //cambiar de pestaña de registrar usuario
                            ViewPager viewPager = ((RegistrarUsuario)getActivity()).getViewPager();
                            // The activity's copy is updated with stage "1" before the pager moves
                            // to page index 2.
                            mJsonObject.put("stage", "1");
                            ((RegistrarUsuario)getActivity()).setmJsonObjectUserFragment(mJsonObject);
                            viewPager.setCurrentItem(2);

                        }else if(repuesta.equals("0")){
                            // mostrar dialog de operacion terminada
                            DialogAlert.newInstance("El PDV ya se habia registrado","Error al agregar", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_dialog");
                        }else if(repuesta.equals("-2")){
                            // mostrar dialog de operacion terminada
                            DialogAlert.newInstance("Hay un problema con la información que nos mandaste","Error al agregar", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_dialog");
                        }else{
                            // mostrar dialog de operacion terminada
                            DialogAlert.newInstance("No podemos entender la respuesta del servidor","Error al agregar", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_dialog");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A null result means no response arrived; loading is stopped before the
                    // connection error dialog is shown.
                    stopLoading();
                    // mostrar dialog de operacion terminada
                    DialogAlert.newInstance("Error al conectar con el servidor","Error de conexión", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_dialog");
                }

            }
            @Override
            public void onBefore() {
                // startLoading disables the add button, so no second request can start until
                // onFinish runs.
                startLoading(); // Inicia el loading cuando se este haciendo peticion
            }
        } );

        client.execute();

    }

    public void getCommissions(){
        // The error list is reset to empty on each load; registerUser refuses to send while it
        // holds any entry.
        Global.errorList = new JSONObject();
        String URL = Global.URL;
        String METHOD = Global.getCommissions;
        // A user of type "PDV" asks with its own user id; any other type asks with its parent's
        // id.
        String salesPoint = Global.TIPOP(getContext()).equals("PDV") ? Global.USUARIO(getContext()) : Global.PADRE(getContext());
        String params = "sales_point=";
        try {
            params += URLEncoder.encode( salesPoint , "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params = "";
        }
        RestApiClient client = new RestApiClient(URL,null,METHOD,params, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onFinish(String result) {
                if(result!=null){
                    JSONObject repuestaObj = new JSONObject();
                    JSONObject purchaseCommission = new JSONObject();
                    JSONArray purchaseArray = new JSONArray();
                    JSONArray specials = new JSONArray();
                    try {
                        JSONObject resultObj= XML.toJSONObject(result);
                        resultObj=resultObj.getJSONObject("string");
                        // "content", "commissionsProducts" and "specialParameters" arrive as JSON
                        // text, so each is parsed again.
                        JSONObject contentObj = new JSONObject(resultObj.getString("content"));
                        JSONArray comisionesTransacciones = new JSONArray(contentObj.getString("commissionsProducts"));
                        JSONArray specialParameters = new JSONArray(contentObj.getString("specialParameters"));
                        Integer numeroProducto = comisionesTransacciones.length();
                        // Only the first special parameter is read: its value goes to the label
                        // and its name becomes the commission type.
                        if(specialParameters.length() > 0){
                            JSONObject jsonObject = new JSONObject(specialParameters.getString(0));
                            String gralValue = jsonObject.getString("value");
                            mGralComisionText.setText(gralValue);
                            String gralTypeCom = jsonObject.getString("name");
                            Global.gTipoComision = gralTypeCom;
                            // Both branches leave gSpecialCommission as one object with commission
                            // "0.0000". The server's general value goes only to the label, and the
                            // text watcher overwrites the commission at index 0.
                            purchaseCommission.put("name","purchaseCommission");
                            purchaseCommission.put("commission","0.0000");
                            specials.put(purchaseCommission);
                            Global.gSpecialCommission = specials;
                        }else{
                            // With no special parameters the type becomes DIFERENCIAL and the
                            // label "0.0000", which also makes the edit field's upper bound 0.
                            Global.gTipoComision = "DIFERENCIAL";
                            mGralComisionText.setText("0.0000");
                            purchaseCommission.put("name","purchaseCommission");
                            purchaseCommission.put("commission","0.0000");
                            specials.put(purchaseCommission);
                            Global.gSpecialCommission = specials;
                        }
                        // For DIFERENCIAL the general field is hidden, so no typing changes
                        // gSpecialCommission.
                        if( Global.gTipoComision.equals("DIFERENCIAL") ){
                            mGralComisionEdit.setVisibility(View.GONE);
                        }else{
                            mGralComisionEdit.setVisibility(View.VISIBLE);
                        }
                        // A view built again asks again: the list starts empty each time.
                        optionsArray.clear();
                        // Each product yields two outputs: a display row in optionsArray and a
                        // request entry in purchaseArray, both in server order.
                        for (int i = 0; i < numeroProducto; i++) {
                            JSONObject productCommission = new JSONObject();
                            JSONObject jsonObject = new JSONObject(comisionesTransacciones.getString(i));
                            String carrier = jsonObject.getString("carrier");
                            Double commission = jsonObject.getDouble("value");
                            String group = jsonObject.getString("group");
                            // The display name is looked up in Global.productsList by carrier. A
                            // carrier missing there makes getString throw, which jumps to the
                            // outer catch: the adapter and gCommissionTransaction are then not
                            // updated for this response.
                            optionsArray.add( new Comision(i,Global.productsList.getString(carrier),commission.toString(),carrier,group ) );
                            try {
                                // Every request entry starts with commission "0.0" and both flags
                                // set to "true", whatever value the server showed for that
                                // product.
                                productCommission.put("statusFlag","true");
                                productCommission.put("commission","0.0");
                                productCommission.put("status","true");
                                productCommission.put("carrier",carrier);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            purchaseArray.put(productCommission);
                        }
                        // The whole transaction array is replaced; registerUser sends it as
                        // commissionsTransactions.
                        Global.gCommissionTransaction = purchaseArray;
                        // A new layout manager and adapter are attached on each response, over the
                        // freshly refilled list.
                        principalRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        ComisionAdapter adapter = new ComisionAdapter( getContext(), optionsArray );
                        principalRecycler.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            @Override
            public void onBefore() {}
        } );

        client.execute();
    }
    public void registerUser(){
        paramUserObject = new JSONObject();
        // Without user data from the previous step, a click does nothing.
        if(mJsonObject != null){
            try {
                String usuario=mJsonObject.getString("user");
                String nombre=mJsonObject.getString("name");
                String password=mJsonObject.getString("pass");
                String tuserPerfil=mJsonObject.getString("tuser");
                // parent_id follows the same rule as the sales point in getCommissions;
                // user_modified is always the current user.
                if(Global.TIPOP(getContext()).equals("PDV")){
                    paramUserObject.put("parent_id",Global.USUARIO(getContext()));
                    paramUserObject.put("user_modified",Global.USUARIO(getContext()));
                }else{
                    paramUserObject.put("parent_id",Global.PADRE(getContext()));
                    paramUserObject.put("user_modified",Global.USUARIO(getContext()));
                }
                paramUserObject.put("user",usuario);
                paramUserObject.put("password",password);
                paramUserObject.put("name",nombre);
                // Phone and email are sent as empty strings.
                paramUserObject.put("phone","");
                paramUserObject.put("email","");
                paramUserObject.put("client_profile",tuserPerfil);

                // Both arrays are taken as getCommissions and the general commission text watcher
                // last left them.
                paramUserObject.put("commissionsTransactions",Global.gCommissionTransaction);
                paramUserObject.put("specialParameters",Global.gSpecialCommission);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any entry in the error list blocks sending and shows a snackbar instead.
            if( Global.errorList.length()>0 ){
                Snackbar.make(principalRecycler, "Hay un error en las comisiones, revisa el formularo antes de continuar.", Snackbar.LENGTH_LONG).show();
            }else{
                createUser();
            }
        }
    }
    /*Funciones para ocultar y mostrar layouts en loading*/
    public void startLoading(){
        // Hides both commission sections and disables the add button while a request runs;
        // stopLoading undoes exactly these four changes.
        progressLayout.setVisibility(View.VISIBLE);
        mAddButton.setEnabled(false);
        generalCommissionLayout.setVisibility(View.GONE);
        principalRecycler.setVisibility(View.GONE);
    }
    public void stopLoading(){
        progressLayout.setVisibility(View.GONE);
        mAddButton.setEnabled(true);
        generalCommissionLayout.setVisibility(View.VISIBLE);
        principalRecycler.setVisibility(View.VISIBLE);
    }
}
