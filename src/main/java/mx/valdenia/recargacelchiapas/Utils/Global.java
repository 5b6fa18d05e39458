/*
 * Holds app-wide static state. This covers SharedPreferences accessors for the session and user
 * data, the current balance, web service base URLs and method names, and cached API results. Each
 * accessor reopens the private preferences file named by mPreference and stores the handle in the
 * shared preferences field. Getters read with a default of "" (false for the session flag);
 * setters write with apply(). CustomTextWatcher reads miSaldo to validate transfer amounts.
 */
package mx.valdenia.recargacelchiapas.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class Global {

    /**
     * Upper limit for the AMOUNTTRANSFER check; at its starting 0.00 every positive amount fails
     * until it is assigned.
     */
    public static Double miSaldo = 0.00;

    /**
     * Returns false when the flag was never stored.
     */
    public static Boolean SESION(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getBoolean("SESION", false);
    }

    /**
     * Toggles instead of setting: it reads the current flag through SESION and writes the
     * opposite, so two calls in a row restore the original value.
     */
    public static void EdSESION(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SESION", !SESION(context));
        editor.apply();
    }

    /**
     * Returns "" when no user has been stored; the other string getters follow the same default.
     */
    public static String USUARIO(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("usuario", "");
    }

    public static void EdUSUARIO(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("usuario", value);
        editor.apply();
    }

    public static String FOLIOPOS(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("folio_pos", "");
    }

    public static void EdFOLIOPOS(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The stored value is prefixed with mAppID, so EdFOLIOPOS(context, "25") stores "1000625",
        // and FOLIOPOS returns the prefixed string.
        editor.putString("folio_pos", mAppID + value);
        editor.apply();
    }

    public static String NOMBRE(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("nombre", "");
    }

    public static void EdNOMBRE(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nombre", value);
        editor.apply();
    }

    public static String PADRE(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("padre", "");
    }

    public static void EdPADRE(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("padre", value);
        editor.apply();
    }

    public static String REFERENCIA(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("referencia", "");
    }

    public static void EdREFERENCIA(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("referencia", value);
        editor.apply();
    }

    public static String TIPOP(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("tipop", "");
    }

    public static void EdTIPOP(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tipop", value);
        editor.apply();
    }

    public static String CONTRA(Context context) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        return preferences.getString("contra", "");
    }

    public static void EdCONTRA(Context context, String value) {
        preferences = context.getSharedPreferences(Global.mPreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("contra", value);
        editor.apply();
    }

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // SHARED PREFERENCES //
    public static String mPreference = "PreferenceRecargatodo";

    /**
     * SERVICIO is left at the int default 0 and TAE is 1, so the two constants differ.
     */
    public static class Types {
        public static int SERVICIO;
        public static int TAE = 1;
    }

    /**
     * Overwritten by each accessor call; no accessor relies on the handle left by an earlier one.
     */
    static SharedPreferences preferences;
    /**
     * Numeric id, kept apart from the string mAppID used as the folio prefix.
     */
    public static int APPID = 701;

    //API_VARIABLES\\
    public static JSONObject productsList;
    public static JSONObject errorList;
    public static String gTipoComision;
    public static JSONArray gCommissionTransaction;
    public static JSONArray gSpecialCommission;

    //WEB_SERVICE\\
    public static String URL = "https://www.topup-service.example:9110/service.asmx/";
    /**
     * Base address for the api/ paths that follow.
     */
    public static String URL_COADSY = "https://www.dev-deposits-api.example/";

    //methods

    // API COADSY
    public static String getDepositInfo = "api/banks/complete.info/";

    public static String api_clientDeposits = "api/client_deposits/get/";

    public static String api_addClientDeposit = "api/client_deposits/add/";

    public static String api_DepositComment = "api/client_deposits/tracing/get/detail/";

    public static String getTransferReport = "transfers_sent";

    /**
     * Method names of the service at URL; each is a plain string with no leading slash.
     */
    public static String login_method = "Login_User";

    public static String getProducts_method = "pos_prices_products";

    public static String balance_method = "Check_Balance";

    public static String makeTransaction_method = "Request_Transaction";

    public static String checkTransaction_method = "check_transaction";

    public static String createUser_method = "add_clients_pos";

    public static String getCommissions = "products_and_commissions";

    public static String getClientList = "combobox_clients";

    public static String salesReport_method = "Sales_Report_Mobile";

    public static String getClientInfo = "Query_Clients";

    public static String getClientBalance = "Sales_Point_Get_balance";

    public static String makeTransferBalance = "register_balance_transfer";

    public static String addDevice = "add_device_address";

    public static String updateCredentials = "credentials_update";

    /**
     * Kept as a String, like mAppID.
     */
    public static String mPlatformID = "1";

    /**
     * Also the prefix that EdFOLIOPOS puts before each stored folio.
     */
    public static String mAppID = "10006";
}
