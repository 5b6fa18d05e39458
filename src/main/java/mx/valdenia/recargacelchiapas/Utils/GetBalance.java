/*
 * Queries a user's balance from the web service and parses the reply. responseBalance puts User
 * and Password into a JSON object, URL-encodes it as the jrquest form field and starts a POST
 * through RestApiClient with the balance method name. It returns null at once without waiting.
 * When the callback runs, it parses the XML reply, takes the JSON text found under the string
 * element's content key, and copies Ventas, Saldo_Inicial, Compras and Balance into the static
 * mGetBalance, storing Balance under the key Saldo.
 */
package mx.valdenia.recargacelchiapas.Utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class GetBalance {

    /**
     * Replaced on every call, so it holds the credentials of the latest request.
     */
    static JSONObject jsonEnvio;
    /**
     * Set only inside the callback, so right after responseBalance returns it still holds the
     * previous result, or null if no reply has been parsed yet.
     */
    static JSONObject mGetBalance;

    public static String responseBalance(String user, String password) {

        final String ULTRA_URL = Global.URL;
        final String BALANCE_METHOD = Global.balance_method;
        String json;

        Log.d("RestAp", "User: " + user);

        // The body is form-encoded: this prefix plus the URL-encoded JSON, so {"User":"a"} is sent
        // as jrquest=%7B%22User%22%3A%22a%22%7D.
        String body = "jrquest=";

        jsonEnvio = new JSONObject();
        try {
            jsonEnvio.put("User", user);
            jsonEnvio.put("Password", password);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        json = jsonEnvio.toString();

        try {
            body = body + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails the body is emptied, and the request is still sent with no
            // payload.
            body = "";
        }

        new RestApiClient(ULTRA_URL, null, BALANCE_METHOD, body, RestApiClient.METHOD.POST,
                new RestApiClient.RestInterface() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onFinish(String response) {
                        String SALDO_INICIAL;
                        String BALANCE;
                        String COMPRAS;
                        String VENTAS;
                        // A null response is ignored and leaves mGetBalance unchanged.
                        if (response != null) {
                            try {
                                JSONObject json_string = XML.toJSONObject(response);
                                // The reply must parse to a string element whose content key holds
                                // JSON text; otherwise JSONException is caught below.
                                JSONObject res = json_string.getJSONObject("string");
                                // Saca la información del restApi
                                JSONObject infoClient = new JSONObject(res.getString("content"));
                                Log.d("AquiANDO", "Aqui ando >>>>>: " + infoClient);
                                //DATOS DEL JSONOBJECT DEL SERVIDOR \\
                                VENTAS = infoClient.getString("Ventas");
                                SALDO_INICIAL = infoClient.getString("Saldo_Inicial");
                                COMPRAS = infoClient.getString("Compras");
                                BALANCE = infoClient.getString("Balance");

                                Log.d("AquiANDO", "Con el json terminado: " + VENTAS + " , " + SALDO_INICIAL + " , " + BALANCE + " , " + COMPRAS + " , ");

                                try {
                                    // A fresh object is built so no field from an earlier reply
                                    // survives.
                                    mGetBalance = new JSONObject();
                                    mGetBalance.put("Ventas", VENTAS);
                                    mGetBalance.put("Saldo_Inicial", SALDO_INICIAL);
                                    mGetBalance.put("Compras", COMPRAS);
                                    mGetBalance.put("Saldo", BALANCE);
                                    mGetBalance.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d("AquiANDO", "hay un error: " + e.toString());
                                }

                            } catch (JSONException e) {
                                Log.d("RestAp", "Tengo un error" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }


                }).execute();

        // The caller always gets null; the balance only appears later in mGetBalance.
        return null;
    }

}
