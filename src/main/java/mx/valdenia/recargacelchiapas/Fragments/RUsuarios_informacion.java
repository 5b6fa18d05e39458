/*
 * First step of registering a sales point user. It checks the user id, name and password, or
 * generates a password when the auto switch is on. It then stores the data as JSON on the activity
 * and moves the pager to the next page. randomPass builds a 10-character password from fixed
 * character ranges and shuffles it with disorderString. Each time the page becomes visible,
 * LoadingForm shows a loading view for three seconds before revealing the form.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.valdenia.recargacelchiapas.Fragments.Dialogs.DialogAlert;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.RegistrarUsuario;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class RUsuarios_informacion extends Fragment {
    EditText mUserEdit, mNameEdit, mPassEdit, mRePassEdit;
    TextInputLayout mPassEditLayout, mRePassEditLayout;
    Button mNextButton;
    /**
     * Mirrors the auto switch; true means the typed password fields are ignored and a password is
     * generated.
     */
    Boolean mIsChecked = false;
    SwitchCompat mAutoSwitch;
    Button goBack;
    ViewPager viewPager;
    LinearLayout loadingLayout, formLayout;

    View.OnClickListener mNextTab = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the activity has no pager, a click does nothing.
            if(viewPager != null){
                String usuario = mUserEdit.getText().toString();
                String nombre = mNameEdit.getText().toString();
                String password = mPassEdit.getText().toString();
                String rePassword = mRePassEdit.getText().toString();
                JSONObject  jsonObject = new JSONObject();
                // The checks run in order: non-empty user and name, a user id of exactly 10
                // characters, then the password rules. The first failure shows its own dialog and
                // stops.
                if (usuario.length() > 0 && nombre.length() > 0  ) {
                    if (usuario.length() == 10) {
                        if(mIsChecked){
                            // With the switch on, the generated password is stored and neither
                            // typed password field is read.
                            String passwordAutomatico = randomPass();
                            try {
                                jsonObject.put("user",usuario);
                                jsonObject.put("name",nombre);
                                jsonObject.put("pass",passwordAutomatico);
                                // Both branches build the same fields: tuser is always "PDV",
                                // stage is "1", and auto records whether the password was
                                // generated.
                                jsonObject.put("tuser", "PDV");
                                jsonObject.put("auto",mIsChecked);
                                jsonObject.put("stage","1");
                                ((RegistrarUsuario)getActivity()).setmJsonObjectUserFragment(jsonObject);
                                // The JSON goes to the activity before the pager moves to page
                                // index 1.
                                viewPager.setCurrentItem(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else{
                            // The two entries must be equal and non-empty; because they are equal,
                            // only rePassword needs the structure check.
                            if(rePassword.equals(password) && rePassword.length() > 0){
                                if( checkPasswordStructure(rePassword)  ){
                                    try {
                                        jsonObject.put("user",usuario);
                                        jsonObject.put("name",nombre);
                                        jsonObject.put("pass",password);
                                        jsonObject.put("tuser", "PDV");
                                        jsonObject.put("auto",mIsChecked);
                                        jsonObject.put("stage","1");
                                        ((RegistrarUsuario)getActivity()).setmJsonObjectUserFragment(jsonObject);
                                        viewPager.setCurrentItem(1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }else {
                                    DialogAlert dialogAlert = DialogAlert.newInstance("La contraseña debe tener al menos 6 caracteres, 1 letra mayúscula, 1 letra minúscula, 1 número y debe finalizar con al menos 1 signo de puntuación ( ! @ # $ % & * . _ )",null, R.drawable.ic_info_outline_black_24dp);
                                    dialogAlert.show(getFragmentManager(),"error_conect");
                                }
                            }else{
                                DialogAlert.newInstance("Las contraseñas no coinciden o estan vacias","Error en Formulario", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_form");
                            }
                        }
                    }else{
                        DialogAlert.newInstance("El usuario debe tener 10 caracteres","Error en Formulario", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_form");
                    }

                }else{
                    DialogAlert.newInstance("Todos los campos son obligatorios","Error en Formulario", R.drawable.erroricon).show(getActivity().getSupportFragmentManager(),"error_form");
                }
            }
        }
    };

    public static RUsuarios_informacion newInstance(){
        RUsuarios_informacion fragment = new RUsuarios_informacion();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_rusuarios_informacion, container, false);
        //Instanciar views q estan dentro del fragment xml de registrar usuario
        goBack = root.findViewById(R.id.resume_goback);
        viewPager=(CustomViewPager) getActivity().findViewById(R.id.viewpager);
        mNextButton=root.findViewById(R.id.ruser_button_next);
        mUserEdit=root.findViewById(R.id.ruser_edit_usuario);
        mNameEdit=root.findViewById(R.id.ruser_edit_nombre);
        mPassEdit=root.findViewById(R.id.ruser_edit_pass);
        mRePassEdit=root.findViewById(R.id.ruser_edit_repass);
        mPassEditLayout = root.findViewById(R.id.ruser_ilayout_pass);
        mRePassEditLayout = root.findViewById(R.id.ruser_ilayout_repass);
        loadingLayout = root.findViewById(R.id.loading_layout);
        formLayout = root.findViewById(R.id.info_layout);
        mRePassEdit = root.findViewById(R.id.ruser_edit_repass);
        mAutoSwitch=root.findViewById(R.id.ruser_switch_auto);

        mNextButton.setOnClickListener(mNextTab);
        // Turning the switch on hides both password fields, and turning it off shows them again.
        mAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked=isChecked;
                if (isChecked) {
                    mRePassEditLayout.setVisibility(View.GONE);
                    mPassEditLayout.setVisibility(View.GONE);
                } else {
                    mRePassEditLayout.setVisibility(View.VISIBLE);
                    mPassEditLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible, a new delay thread starts and shows the loading
            // view before the form.
            LoadingForm();
        }
    }
    // Generar random pass
    public static String randomPass(){
        // Builds the password from 3 symbol or digit characters, 3 uppercase letters, 1 more
        // symbol or digit, and 3 lowercase letters, so it is always 10 characters long.
        StringBuilder passRandom = new StringBuilder();
        Random rnd = new SecureRandom();
        // signos y numeros
        for (int x=0;x<3;x++) {
            // nextInt(21) returns 0 to 20, giving ASCII codes 33 to 53.
            int rand = rnd.nextInt(54-33) + 33; //Signos y numeros en ASCII
            char y = (char) rand;
            passRandom.append(y);
        }
        // letras mayusculas
        for (int i=0;i<3;i++) {
            // nextInt(25) + 65 gives codes 65 to 89.
            int rand = rnd.nextInt(90-65) + 65; //Letras mayusculas en ASCII
            char y = (char) rand;
            passRandom.append(y);
        }
        // signos y numeros
        for (int x=0;x<1;x++) {
            int rand = rnd.nextInt(54-33) + 33; //Signos y numeros en ASCII
            char y = (char) rand;
            passRandom.append(y);
        }
        // letras minusculas
        for (int i=0;i<3;i++) {
            // nextInt(25) + 97 gives codes 97 to 121.
            int rand = rnd.nextInt(122-97) + 97; //Letras minusculas en ASCII
            char y = (char) rand;
            passRandom.append(y);
        }
        // Shuffles the characters, starting with an empty output and position 0.
        return disorderString(passRandom,new StringBuilder(),0);
    }

    // Invierte bloques de longitud aleatoria para desordenar la cadena
    public static String disorderString(StringBuilder or, StringBuilder disorded, int iteration){
        // Takes a block from position iteration up to a random end randNum and appends it
        // reversed. It then repeats from randNum until the end reaches the string's length.
        Random rnd = new SecureRandom();
        int sizeOr = or.length()-iteration;
        // randNum falls between iteration and the length inclusive. When it equals iteration,
        // nothing is appended and the call repeats from the same position.
        int randNum = rnd.nextInt(sizeOr + 1) + iteration;
        for(int i=randNum;i != iteration;i--){
            disorded.append(or.charAt(i-1));
        }
        // Example with "ABCDEF": randNum 2 appends "BA", then randNum 6 appends "FEDC" and ends,
        // giving "BAFEDC". Every input character appears exactly once in the output.
        if(or.length() == randNum){
            return  disorded.toString();
        }else{
            return disorderString(or,disorded,randNum);
        }
    }

    public boolean checkPasswordStructure(String password){
        // Matches when the password has at least 6 characters and contains a digit, a lowercase
        // letter, an uppercase letter, and one of @ . # $ % ^ & + =. Because the lookaheads can
        // hold at the start, they cover the whole string.
        Pattern patron = Pattern.compile("^.*(?=.{6,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@.#$%^&+=]).*$");
        Matcher matcher = patron.matcher(password);
        if( matcher.matches() ){
            return true;
        }else {
            return false;
        }
    }

    public void LoadingForm(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, hence the synchronized block. No code
                    // here notifies it, so the call simply acts as a 3000 ms delay.
                    synchronized (this){
                        wait(3000);
                        // The fragment may have been detached during the delay; then the views are
                        // left alone.
                        if(getActivity() == null){
                            return;
                        }
                        // View changes must run on the UI thread, so the swap from loading view to
                        // form is posted there.
                        getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    formLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }
                        );
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
