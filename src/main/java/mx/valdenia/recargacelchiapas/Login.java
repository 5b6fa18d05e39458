/*
 * Handles sign-in. Two text watchers keep the `user` and `pass` flags current, and `login()` posts
 * the credentials only when both are set. It unwraps the XML-wrapped JSON reply and, when the
 * reply's Response is "1", saves the profile through `Global` and empties the product table.
 * `carriersWS` then downloads the product catalogue, stores it and opens `Principal`.
 * `startLoading` runs before the login request, and every failure path calls `stopLoading` so the
 * form can be used again.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Utils.CustomTextWatcher;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Login extends AppCompatActivity {

    /**
     * Log tag for the messages this screen writes.
     */
    String TAG="ActivityLogin";

    EditText userEditText, passEditText;
    LinearLayout procesLayout;

    TextInputLayout userTextInput, passTextInput;

    /**
     * `jsonObject` is rebuilt on each `login()` call and `envioCarriers` on each `carriersWS`
     * call, so no earlier request's fields carry over.
     */
    JSONObject jsonObject, envioCarriers = new JSONObject();

    Button loginButton;

    /**
     * Each flag holds the latest validation result from its field's watcher. Both start false, so
     * `login()` refuses to send until each field has been edited and has passed validation.
     */
    private boolean user, pass;

    DbManager dbManager;

    /**
     * Both dialogs are built once per activity instance and reused on every failure, always under
     * the same "dialog_alert" tag.
     */
    DialogAlert dialogAlertSesion = DialogAlert.newInstance("Usuario o contraseña incorrecta", "Error al autenticar", R.drawable.erroricon);
    DialogAlert dialogAlertError = DialogAlert.newInstance("Hubo un problema al conectar con el servicio web", "Error de conexión", R.drawable.erroricon);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A session already marked in `Global` skips the form and goes straight to `Principal`.
        if(Global.SESION(getApplicationContext())){
            startActivity(new Intent(getApplicationContext(), Principal.class));
            finish();
        }

        dbManager = DbManager.getInstance(getApplicationContext());

        procesLayout = (LinearLayout) findViewById(R.id.tae_process_layout);

        loginButton = (Button) findViewById(R.id.login_btn_login);

        userTextInput = (TextInputLayout) findViewById(R.id.login_tilayout_user);
        passTextInput = (TextInputLayout) findViewById(R.id.login_tilayout_pass);
        userEditText = (EditText) findViewById(R.id.login_edit_user);
        passEditText = (EditText) findViewById(R.id.login_edit_password);

        // The watcher runs the LENGHT check on each text change and reports whether there is an
        // error; the callback stores the inverse, so `user` means the field is currently valid.
        CustomTextWatcher userWatcher  = new CustomTextWatcher(userTextInput, CustomTextWatcher.TypeValidations.LENGHT, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean myerror) {
                user = !myerror;
            }
        });

        CustomTextWatcher passWatcher  = new CustomTextWatcher(passTextInput, CustomTextWatcher.TypeValidations.LENGHT, new CustomTextWatcher.throwInterface() {
            @Override
            public void listenError(boolean myerror) {
                pass= !myerror;
            }
        });

        userEditText.addTextChangedListener(userWatcher);
        passEditText.addTextChangedListener(passWatcher);

        loginButton.setOnClickListener(loginButtonClick);

    }

    View.OnClickListener loginButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login();
        }
    };

    public void login(){

        // This local `user` is the typed text and hides the boolean field of the same name, which
        // is why the check below uses `this.user`.
        String user = userEditText.getText().toString();
        final String passLogin = passEditText.getText().toString();

        // Goes by the watcher flags rather than re-checking the text, so a field that was never
        // edited blocks the request even if it was filled some other way.
        if(this.user && this.pass){

            jsonObject=new JSONObject();

            try {

                jsonObject.put("User",  user);
                jsonObject.put("Password",  passLogin);

            } catch(JSONException | NullPointerException e) {

                e.printStackTrace();

            }

            // The JSON is percent-encoded as UTF-8 and prefixed, so the POST body is one form
            // field named `jrquest` whose value is the whole credentials object.
            String data = jsonObject.toString();

            String jrquest = "";

            try {

                // Java platforms must support UTF-8, so this catch does not fire in practice; if
                // it did, `jrquest` would stay "" and the request would still be sent.
                jrquest = "jrquest=" + URLEncoder.encode(data, "UTF-8");

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

            }

            Log.d(TAG, "Checando inicio de sesion");
            // `onBefore` shows the progress view before the call. `onFinish` receives the raw
            // reply, and a null reply is treated as a connection failure.
            new RestApiClient(Global.URL, null, Global.login_method, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
                @Override
                public void onFinish(String json) {

                    if (json!=null){

                        JSONObject loginReply = new JSONObject();

                        // `code` stays "" if parsing fails, which sends the flow to the
                        // wrong-credentials dialog rather than the connection-error one.
                        String code="";

                        try {

                            // The reply is XML whose root element is "string". Its text is itself
                            // JSON, and `XML.toJSONObject` exposes that text under the key
                            // "content" because the element carries attributes alongside its text.
                            JSONObject jsonObject = XML.toJSONObject(json).getJSONObject("string");

                            loginReply = new JSONObject(jsonObject.getString("content"));


                            code = loginReply.getString("Response");

                        } catch (JSONException e) {

                            Log.d("RestAp","Tengo un error"+e.toString());
                            e.printStackTrace();

                        }

                        // Only the exact string "1" counts as a successful login; any other value,
                        // including "", shows the authentication error.
                        if(code.equals("1")){

                            // Every field defaults to "". If one key is missing, the
                            // `JSONException` skips the assignments after it, and those fields,
                            // including the trimmed password, keep "".
                            String username="", idPadre="", name="", type="", password="", idReference="";

                            try{

                                idPadre = loginReply.getString("Id_Padre").trim();
                                username = loginReply.getString("User").trim();
                                idReference = loginReply.getString("reference").trim();
                                type = loginReply.getString("Tipo_Perfil").trim();
                                name = loginReply.getString("Name").trim();
                                password = passLogin.trim();

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }

                            Global.EdUSUARIO(getApplicationContext(), username);
                            Global.EdTIPOP(getApplicationContext(), type);
                            // EdSESION flips the flag: a second try after a failed catalogue
                            // finds it already on.
                            if (!Global.SESION(getApplicationContext())) {
                                Global.EdSESION(getApplicationContext());
                            }
                            Global.EdNOMBRE(getApplicationContext(), name);
                            Global.EdCONTRA(getApplicationContext(), password);
                            Global.EdPADRE(getApplicationContext(), idPadre);
                            Global.EdREFERENCIA(getApplicationContext(), idReference);

                            // The product table is emptied before the catalogue request, so the
                            // rows afterwards come only from this login's response.
                            dbManager.truncateProducts();
                            carriersWS(username, password);

                        }else {

                            // The `Handler` posts to the current thread's looper, so hiding the
                            // progress view and showing the dialog run after this callback has
                            // returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoading();
                                    dialogAlertSesion.show(getSupportFragmentManager(), "dialog_alert");
                                }
                            });
                        }
                    }else{
                        stopLoading();
                        dialogAlertError.show(getSupportFragmentManager(), "dialog_alert");
                    }
                }

                @Override
                public void onBefore() {
                    startLoading();
                }
            }).execute();

        }else{

            Toast.makeText(getApplicationContext(), "Debes llenar todos los campos.", Toast.LENGTH_SHORT).show();

        }
    }

   /**
    * Called only after a successful login, while the progress view is still visible, so its own
    * `onBefore` does nothing. On success the activity finishes without hiding the view; on either
    * failure the form is restored.
    */
   public void carriersWS(String user, String password ){


       String url = Global.URL;
       String method = Global.getProducts_method;
       envioCarriers = new JSONObject();

       try {

           envioCarriers.put("User", user);
           envioCarriers.put("Password", password);

       } catch (JSONException | NullPointerException e) {

           e.printStackTrace();

       }

       String data = envioCarriers.toString();

       String jrquest = "";

       try {

           jrquest = "jrquest=" + URLEncoder.encode(data, "UTF-8");

       } catch (UnsupportedEncodingException e) {

           e.printStackTrace();
       }


       new RestApiClient(url, null, method, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
           @Override
           public void onFinish(String json) {

               if (json != null) {

                   try {

                       // The reply has the same XML-wrapped shape as the login reply: the JSON
                       // text sits under "content" of the "string" element.
                       JSONObject jsonObject = XML.toJSONObject(json).getJSONObject("string");
                       JSONObject content = new JSONObject(jsonObject.getString("content"));

                       // The whole "pos_prices_products" value is passed to `InsertProduct` as one
                       // string; parsing it into rows is left to `DbManager`.
                       dbManager.InsertProduct(content.getString("pos_prices_products"));

                       Intent intent = new Intent(getApplicationContext(), Principal.class);
                       startActivity(intent);
                       finish();

                   } catch (JSONException e) {
                       e.printStackTrace();
                       stopLoading();
                       dialogAlertError.show(getSupportFragmentManager(), "dialog_alert");
                   }

               } else {
                   stopLoading();
                   dialogAlertError.show(getSupportFragmentManager(), "dialog_alert");
               }
           }

           @Override
           public void onBefore() {
           }
       }).execute();


   }

    /**
     * Hides the button and disables both fields while a request is running, so another login
     * cannot start; `stopLoading` reverses each step.
     */
    public void startLoading(){
        procesLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        userEditText.setEnabled(false);
        passEditText.setEnabled(false);
    }

    public void stopLoading(){
        procesLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        userEditText.setEnabled(true);
        passEditText.setEnabled(true);
    }

}
