/*
 * Lets the signed-in user change their password in two server round trips. The first press of the
 * button sends the stored user name and the typed current password to the login method; only a
 * reply of 1 reveals the new-password fields and rebinds the same button to the update step. The
 * second press checks that both new entries match and fit the password pattern, then posts the
 * user name, current password and new password to the update method. On success, a non-cancelable
 * dialog clears the stored session values and local notices and opens the login screen. Both
 * requests send a form field jrquest holding URL-encoded JSON and read back a JSON reply wrapped
 * in XML.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CambioCredenciales extends AppCompatActivity {

    //ELEMENTOS
    ImageButton drawerButton;

    Button actionResetCredentials;
    /**
     * The current-password field is locked when verification starts and stays locked after
     * success, so the value sent in the update request is the one the server accepted.
     */
    EditText currentPasswordET, newPassword, newRePassword;
    TextView currentUser;

    LinearLayout newPassLayout;
    /**
     * Progress area shown in place of the action button while the verification request is in
     * flight.
     */
    LinearLayout processLayout;

    //DATOS
    Context context;
    DbManager dbManager;
    DialogAlert dialogAlert;
    /**
     * Set to false when the verification reply is null; inside onFinish's non-null branch a local
     * String of the same name shadows it.
     */
    Boolean response;

    Integer flag = 2;

    //LISTENERS

    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Starting action of the main button; checkSession rebinds the button to runResetPassword
     * after a successful check and back to this listener after a failed one.
     */
    View.OnClickListener checkCurrentPass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkCurrentPassword();
        }
    };

    View.OnClickListener runResetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateCredentials();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambio_credenciales);

        drawerButton = (ImageButton) findViewById(R.id.credentials_button_drawermenu);

        newPassLayout = (LinearLayout) findViewById(R.id.layout_new_pass);
        processLayout = (LinearLayout) findViewById(R.id.process_layout_cont);

        currentPasswordET = (EditText) findViewById(R.id.currentPassword);
        newPassword = (EditText) findViewById(R.id.newPass);
        newRePassword = (EditText) findViewById(R.id.newRePass);

        currentUser = (TextView) findViewById(R.id.current_user_text);


        actionResetCredentials = (Button) findViewById(R.id.updatePass);
        actionResetCredentials.setOnClickListener(checkCurrentPass);

        drawerButton.setOnClickListener(showMenu);

        currentUser.setText("Usuario: " + Global.USUARIO(getApplicationContext()));
        currentUser.setEnabled(false);
    }

    /**
     * Phase one: input made only of whitespace is rejected with a dialog. Otherwise the button is
     * hidden, the progress area is shown and the field is locked until checkSession's callback
     * restores the UI.
     */
    public void checkCurrentPassword(){
        String passwordIn = currentPasswordET.getText().toString();
        // The trimmed length is used only for the emptiness test; the untrimmed text is what gets
        // sent.
        if (passwordIn.trim().length() != 0){
            //VERIFICAR CONTRASEÑA
            processLayout.setVisibility(View.VISIBLE);
            actionResetCredentials.setVisibility(View.GONE);
            currentPasswordET.setEnabled(false);
            checkSession(passwordIn);

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Verifica")
                    .setMessage("El campo de contraseña no debe estar vacio")
                    .setIcon(R.drawable.infoicon)
                    .show();
        }
    }

    /**
     * Phase two, reachable only after checkSession has rebound the button; it reads the locked
     * current-password field again so the verified value goes into the request.
     */
    public void updateCredentials(){
        String currentPassword = currentPasswordET.getText().toString();
        String newPass = newPassword.getText().toString();
        String rePass = newRePassword.getText().toString();

        // The form counts as empty only when both fields are empty; if just one is empty the pair
        // cannot match, so the mismatch message is shown instead.
        if (newPass.equals("") && rePass.equals("")){
            Snackbar.make(newPassLayout, "Hay campos vacios, verifica el formulario antes de continuar", Snackbar.LENGTH_LONG).show();
        } else {
            if(newPass.equals(rePass)){
                // The server also applies its own rule: a reply other than 1 shows the same
                // requirements dialog as a local rejection.
                if(checkPasswordStructure(newPass)) {
                    String url = Global.URL;
                    String method = Global.updateCredentials;
                    JSONObject body = new JSONObject();

                    try {
                        body.put("User", Global.USUARIO(getApplicationContext()));
                        body.put("Password", currentPassword);
                        body.put("New_Password", newPass);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    String json = body.toString();
                    String jrquest = "";

                    try {
                        // The server expects a form field rather than raw JSON; for example
                        // {"User":"a"} becomes jrquest=%7B%22User%22%3A%22a%22%7D.
                        jrquest = "jrquest=" + URLEncoder.encode(json, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // RestApiClient receives the base URL, null as its second argument, the method
                    // name and the encoded body. The request starts on execute(), and onFinish
                    // gets the raw reply or null; a null reply here leaves the screen unchanged.
                    new RestApiClient(url, null, method, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
                        @Override
                        public void onBefore() {

                        }

                        @Override
                        public void onFinish(String result) {
                            if (result != null) {
                                try {
                                    // The reply is XML whose string element carries the JSON text;
                                    // XML.toJSONObject exposes that text under the key content,
                                    // which is parsed again to reach Response.
                                    JSONObject xmlDoc = XML.toJSONObject(result);
                                    JSONObject stringElement = xmlDoc.getJSONObject("string");
                                    JSONObject response = new JSONObject(stringElement.getString("content"));


                                    String update = response.getString("Response");
                                    // Only 1 counts as success; any other value shows the
                                    // requirements dialog, and a missing Response key throws into
                                    // the catch below.
                                    if (update.equals("1")) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(CambioCredenciales.this);
                                        builder.setTitle("Confirmación");
                                        builder.setMessage("Se actualizó correctamente la contraseña, es necesario iniciar sesión nuevamente.");
                                        builder.setIcon(R.drawable.confirmationicon);
                                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dbManager = DbManager.getInstance(context);
                                                Global.EdSESION(getApplicationContext());
                                                Intent intent = new Intent(getApplicationContext(), Login.class);
                                                startActivity(intent);

                                                // Each stored user value is overwritten with an
                                                // empty string so the login screen starts with no
                                                // session data; the notices table is then emptied
                                                // and finish removes this screen from the back
                                                // stack.
                                                Global.EdTIPOP(getApplicationContext(), "");
                                                Global.EdUSUARIO(getApplicationContext(), "");
                                                Global.EdNOMBRE(getApplicationContext(), "");
                                                Global.EdCONTRA(getApplicationContext(), "");
                                                Global.EdPADRE(getApplicationContext(), "");
                                                Global.EdREFERENCIA(getApplicationContext(), "");
                                                dbManager.truncateNotices();
                                                finish();
                                            }
                                        });
                                        // Not cancelable, so the only way out is the Ok button,
                                        // which makes sure the stored values are cleared before
                                        // leaving.
                                        builder.setCancelable(false);
                                        builder.show();

                                    } else {
                                        dialogAlert = DialogAlert.newInstance("La contraseña debe tener al menos 6 caracteres, 1 letra mayúscula, 1 letra minúscula, 1 número y debe finalizar con al menos 1 signo de puntuación ( ! @ # $ % & * . _ )", null, R.drawable.ic_info_outline_black_24dp);
                                        dialogAlert.show(getSupportFragmentManager(), "error_conect");
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply lands here and shows the generic
                                    // connection error; the form stays in its post-verification
                                    // state so the user can press the button again.
                                    Log.d("RestAp", "Tengo un error" + e.toString());
                                    e.printStackTrace();
                                    sendMessage("Error de conexión", "Ocurrio un error insesperado, intenta nuevamente mas tarde.", R.drawable.erroricon);
                                }

                            }


                        }
                    }).execute();
                } else {
                    dialogAlert = DialogAlert.newInstance("La contraseña debe tener al menos 6 caracteres, 1 letra mayúscula, 1 letra minúscula, 1 número y debe finalizar con al menos 1 signo de puntuación ( ! @ # $ % & * . _ )", null, R.drawable.ic_info_outline_black_24dp);
                    dialogAlert.show(getSupportFragmentManager(), "error_conect");
                }

            } else{
                Snackbar.make(newPassLayout, "Las contraseñas no coinciden, verifica el formulario antes de continuar", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    //Patron para contraseñas válidas
    public boolean checkPasswordStructure(String password){
        // Every lookahead is tested where the leading .* stops, and backtracking lets it stop at
        // the start. In effect the whole input needs at least 6 characters, a digit, a lowercase
        // letter, an uppercase letter and one of the listed symbols. Example: Abcde1! passes;
        // abcde1! fails because it has no uppercase letter.
        String PASSWORD_PATTERN = "^.*(?=.{6,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*+=._]).*$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);
        if(matcher.matches()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Phase one request: posts the user name and the typed password to the login method. The
     * callback switches the UI to the new-password form when Response is 1 and restores the verify
     * state otherwise.
     */
    public void checkSession(String currentPassword){
        String url = Global.URL;
        String method = Global.login_method;
        JSONObject body = new JSONObject();

        try {
            body.put("User",Global.USUARIO(getApplicationContext()));
            body.put("Password", currentPassword);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String json = body.toString();
        String jrquest = "";

        try {
            jrquest = "jrquest=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new RestApiClient(url, null, method, jrquest, RestApiClient.METHOD.POST, new RestApiClient.RestInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish(String result) {
                if (result != null) {
                    //Convierte resultado obtenido del servicio web a un JSON
                    String response = "";
                    JSONObject xmlDoc;
                    try {
                        xmlDoc = XML.toJSONObject(result);
                        JSONObject stringElement = xmlDoc.getJSONObject("string");
                        JSONObject json = new JSONObject(stringElement.getString("content"));
                        response = json.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Success keeps the current-password field locked, shows the new fields and
                    // rebinds the button, so the next press runs updateCredentials.
                    if(response.equals("1")){
                        processLayout.setVisibility(View.GONE);
                        currentPasswordET.setEnabled(false);

                        actionResetCredentials.setVisibility(View.VISIBLE);
                        newPassLayout.setVisibility(View.VISIBLE);
                        actionResetCredentials.setText("Cambiar contraseña");
                        actionResetCredentials.setOnClickListener(runResetPassword);
                    } else {
                        sendMessage("Error de Autenticación","La contraseña que ingresaste es incorrecta.", R.drawable.lockicon);

                        // Undoes everything checkCurrentPassword changed: the field is unlocked,
                        // the progress area hidden, and the button shown again with its original
                        // label and listener.
                        currentPasswordET.setEnabled(true);
                        processLayout.setVisibility(View.GONE);
                        actionResetCredentials.setText("Verificar");
                        newPassLayout.setVisibility(View.GONE);
                        actionResetCredentials.setVisibility(View.VISIBLE);
                        actionResetCredentials.setOnClickListener(checkCurrentPass);
                    }

                } else {
                    // This assigns the Boolean field, because the String response exists only in
                    // the non-null branch; the button keeps its current label and the
                    // checkCurrentPass listener.
                    response = false;
                    processLayout.setVisibility(View.GONE);
                    actionResetCredentials.setVisibility(View.VISIBLE);
                    currentPasswordET.setEnabled(true);
                    sendMessage("Error de conexión", "Ocurrio un error insesperado, intenta nuevamente mas tarde.", R.drawable.erroricon);
                }
            }
        }).execute();
    }

    /**
     * Shows a title, message and icon with no buttons, so the dialog closes only through its
     * default cancel behaviour.
     */
    public void sendMessage(String title, String message, Integer icon){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .show();
    }
}
