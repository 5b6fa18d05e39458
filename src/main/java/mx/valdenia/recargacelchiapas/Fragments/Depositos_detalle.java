package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogDate;
import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogTimePicker;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.ReportarDeposito;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.ApiCoadsyConsumer;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detalle del deposito: second page of ReportarDeposito. It shows the client chosen on the form
 * page, takes the deposit's amount, date, time and, for the transfer types that ask for it, the
 * client account, and submits the deposit to the deposits API.
 */
public class Depositos_detalle extends Fragment {
    ViewPager viewPager;
    LinearLayout loadingLayout, clientAccountLayout;
    TextView clienteText, validacionesText;
    EditText montoEdit, fechaEdit, horaEdit, cuentaClienteEdit;
    Button enviarButton;
    /**
     * What Depositos_formulario handed over with ReportarDeposito.setData: bank_id, account_id,
     * type, VALIDATIONS, clientAccountField, sales_point, sales_point_name, reference and email.
     */
    JSONObject mJsonData;
    /**
     * Chosen date and time; -1 while none has been picked. The month is zero-based, as the picker
     * gives it.
     */
    int anio = -1, mes, dia;
    int hora = -1, minuto;

    /**
     * The arguments bundle is empty; the page reads its data from ReportarDeposito.
     */
    public static Depositos_detalle newInstance(){
        Bundle args = new Bundle();
        Depositos_detalle fragment = new Depositos_detalle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_depositos_detalle, container, false);
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        clienteText = (TextView) rootView.findViewById(R.id.depositos_detalle_cliente);
        validacionesText = (TextView) rootView.findViewById(R.id.depositos_detalle_validaciones);
        montoEdit = (EditText) rootView.findViewById(R.id.depositos_montoField);
        fechaEdit = (EditText) rootView.findViewById(R.id.depositos_fechaField);
        horaEdit = (EditText) rootView.findViewById(R.id.depositos_horaField);
        cuentaClienteEdit = (EditText) rootView.findViewById(R.id.depositos_cuentaClienteField);
        clientAccountLayout = (LinearLayout) rootView.findViewById(R.id.depositos_cuentaCliente_layout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.depositos_detalle_loading);
        enviarButton = (Button) rootView.findViewById(R.id.depositos_detalle_enviar);

        // The date and time are only picked from their dialogs: no keyboard, a tap opens the
        // picker.
        fechaEdit.setInputType(InputType.TYPE_NULL);
        fechaEdit.setFocusable(false);
        fechaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });
        horaEdit.setInputType(InputType.TYPE_NULL);
        horaEdit.setFocusable(false);
        horaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime();
            }
        });
        enviarButton.setOnClickListener(onClickEnviar);

        // The pager may make this page the visible one before its view exists; the data is then
        // read here.
        if (getUserVisibleHint()) {
            cargarDatos();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The form page may have changed the data since the last visit, so it is read again every
        // time the page comes into view.
        if (isVisibleToUser && clienteText != null) {
            cargarDatos();
        }
    }

    /**
     * Reads the form page's data from ReportarDeposito and shows the client, the type's
     * indications and, when the type asks for it, the client account field.
     */
    public void cargarDatos(){
        mJsonData = ((ReportarDeposito)getActivity()).getData();
        // Swiping here before Next leaves no data, or data without a client.
        if (mJsonData == null || !mJsonData.has("sales_point")) {
            clienteText.setText("Selecciona primero el cliente, el banco, el tipo de depósito y la cuenta.");
            validacionesText.setVisibility(View.GONE);
            clientAccountLayout.setVisibility(View.GONE);
            return;
        }
        clienteText.setText(mJsonData.optString("sales_point_name").trim() + "\nReferencia: " + mJsonData.optString("reference"));

        String validaciones = mJsonData.optString("VALIDATIONS", "");
        if (validaciones.equals("") || validaciones.equals("null")) {
            validacionesText.setVisibility(View.GONE);
        } else {
            validacionesText.setText("Indicaciones: " + validaciones);
            validacionesText.setVisibility(View.VISIBLE);
        }

        if (mJsonData.optBoolean("clientAccountField", false)) {
            clientAccountLayout.setVisibility(View.VISIBLE);
        } else {
            clientAccountLayout.setVisibility(View.GONE);
            cuentaClienteEdit.setText("");
        }
    }

    // Revisamos el formulario y enviamos el deposito
    public View.OnClickListener onClickEnviar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mJsonData == null || !mJsonData.has("sales_point") || !mJsonData.has("bank_id")
                    || !mJsonData.has("account_id") || !mJsonData.has("type")) {
                Toast.makeText(getContext(), "Selecciona el cliente, el banco, el tipo de depósito y la cuenta antes de continuar", Toast.LENGTH_SHORT).show();
                return;
            }

            String monto = montoEdit.getText().toString().trim();
            double cantidad;
            try {
                cantidad = Double.parseDouble(monto);
            } catch (NumberFormatException e) {
                cantidad = 0;
            }
            if (cantidad <= 0) {
                Toast.makeText(getContext(), "Escribe el monto del depósito", Toast.LENGTH_SHORT).show();
                return;
            }
            if (anio < 0) {
                Toast.makeText(getContext(), "Selecciona la fecha del depósito", Toast.LENGTH_SHORT).show();
                return;
            }
            if (hora < 0) {
                Toast.makeText(getContext(), "Selecciona la hora del depósito", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean cuentaRequerida = mJsonData.optBoolean("clientAccountField", false);
            String cuentaCliente = cuentaClienteEdit.getText().toString().trim();
            if (cuentaRequerida && cuentaCliente.equals("")) {
                Toast.makeText(getContext(), "Escribe la cuenta del cliente", Toast.LENGTH_SHORT).show();
                return;
            }

            // For example 5 March 2024 at 14:07 is sent as "2024-03-05 14:07:00".
            String fechaDeposito = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", anio, mes + 1, dia, hora, minuto);

            JSONObject jsonEnvio = new JSONObject();
            try {
                jsonEnvio.put("sales_point_id", mJsonData.getString("sales_point"));
                jsonEnvio.put("sales_point_name", mJsonData.getString("sales_point_name"));
                jsonEnvio.put("bank_id", mJsonData.getString("bank_id"));
                jsonEnvio.put("account_id", mJsonData.getString("account_id"));
                jsonEnvio.put("transference_type_id", mJsonData.getInt("type"));
                jsonEnvio.put("amount", monto);
                jsonEnvio.put("datetime_deposit", fechaDeposito);
                jsonEnvio.put("reference", mJsonData.optString("reference"));
                jsonEnvio.put("email", mJsonData.optString("email"));
                // Sent empty for the types that do not ask for the client account.
                jsonEnvio.put("client_account", cuentaRequerida ? cuentaCliente : "");
                jsonEnvio.put("plataform_id", Global.mPlatformID);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Selecciona el cliente, el banco, el tipo de depósito y la cuenta antes de continuar", Toast.LENGTH_SHORT).show();
                return;
            }
            sendDeposit(jsonEnvio);
        }
    };

    /**
     * Posts the deposit. The reply is plain JSON: {"Response":"1","id":"<n>"} when it was
     * recorded, otherwise {"Response":"0","message":"<why>"}; null means no connection.
     */
    public void sendDeposit(JSONObject jsonEnvio){
        String url = Global.URL_COADSY;
        String subUrl = Global.api_addClientDeposit;
        new ApiCoadsyConsumer(url, subUrl, jsonEnvio, ApiCoadsyConsumer.METHOD.POST, new ApiCoadsyConsumer.RestInterface() {
            @Override
            public void onBefore() {
                startLoading();
            }

            @Override
            public void onFinish(String result) {
                // The user may have left the screen while the request ran.
                if (getActivity() == null) {
                    return;
                }
                stopLoading();
                if (result == null) {
                    DialogAlert.newInstance("Error al conectar con el servidor", "Error de conexión", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(), "error_dialog");
                    return;
                }
                try {
                    JSONObject respuesta = new JSONObject(result);
                    if (respuesta.getString("Response").equals("1")) {
                        String folio = respuesta.optString("id", "");
                        String mensaje = "El depósito se reportó correctamente";
                        if (!folio.equals("")) {
                            mensaje = mensaje + " con el folio " + folio;
                        }
                        mensaje = mensaje + ". Se aplicará cuando sea validado.";
                        DialogAlert.newInstance(mensaje, "Depósito reportado", R.drawable.confirmationicon).show(getActivity().getSupportFragmentManager(), "deposit_dialog");
                        limpiarCampos();
                        // The form page resets itself when it comes back into view.
                        viewPager.setCurrentItem(0);
                    } else {
                        String mensaje = respuesta.optString("message", "");
                        if (mensaje.equals("")) {
                            mensaje = "El depósito no pudo ser registrado";
                        }
                        DialogAlert.newInstance(mensaje, "Error al reportar", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(), "error_dialog");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogAlert.newInstance("No podemos entender la respuesta del servidor", "Error al reportar", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(), "error_dialog");
                }
            }
        }).execute();
    }

    public void showDate() {
        DialogDate newFragment = new DialogDate(new DialogDate.ListenDataSet() {

            @Override
            public void callback(View view, int year, int monthOfYear, int dayOfMonth) {
                anio = year;
                mes = monthOfYear;
                dia = dayOfMonth;
                // monthOfYear is zero-based, hence +1.
                fechaEdit.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year));
            }

            @Override
            public void cancel() {
            }
        });
        newFragment.show(getFragmentManager(), "datepicker");
    }

    public void showTime() {
        DialogTimePicker newFragment = new DialogTimePicker(new DialogTimePicker.ListenDataSet() {

            @Override
            public void callback(View view, int hourOfDay, int minute) {
                // The hour is 0 to 23 whatever clock the picker showed.
                hora = hourOfDay;
                minuto = minute;
                horaEdit.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }

            @Override
            public void cancel() {
            }
        });
        newFragment.show(getFragmentManager(), "timepicker");
    }

    /**
     * Empties the page after a deposit was recorded, so the same data cannot be sent twice.
     */
    public void limpiarCampos() {
        montoEdit.setText("");
        fechaEdit.setText("");
        horaEdit.setText("");
        cuentaClienteEdit.setText("");
        anio = -1;
        hora = -1;
        mJsonData = null;
        clienteText.setText("");
        validacionesText.setVisibility(View.GONE);
        clientAccountLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the send button and locks the fields while the request runs, so no second deposit
     * goes out.
     */
    public void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        enviarButton.setVisibility(View.GONE);
        montoEdit.setEnabled(false);
        fechaEdit.setEnabled(false);
        horaEdit.setEnabled(false);
        cuentaClienteEdit.setEnabled(false);
    }

    public void stopLoading() {
        loadingLayout.setVisibility(View.GONE);
        enviarButton.setVisibility(View.VISIBLE);
        montoEdit.setEnabled(true);
        fechaEdit.setEnabled(true);
        horaEdit.setEnabled(true);
        cuentaClienteEdit.setEnabled(true);
    }
}
