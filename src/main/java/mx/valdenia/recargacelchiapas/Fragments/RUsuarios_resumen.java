/*
 * Last page of the user registration pager. When the page becomes visible, it takes the user JSON
 * held by the RegistrarUsuario activity, shows its user and pass values, sets its stage to "3" and
 * hands the object back to the activity. Tapping the password copies it to the clipboard and shows
 * a toast, and the finish button closes the activity.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.RegistrarUsuario;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class RUsuarios_resumen extends Fragment {

    ViewPager viewPager;
    JSONObject jsonObject;

    TextView passText, userText;
    Button goBack, terminarButton;

    public RUsuarios_resumen() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is left empty; the page gets its data from the activity, not from
     * arguments.
     */
    public static RUsuarios_resumen newInstance() {
        RUsuarios_resumen fragment = new RUsuarios_resumen();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //ACA SE EJECUTA EL COPY AL CLIPBOARD AL DAR CLICK EN LA CONTRASEÑA
    View.OnClickListener copyText = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // android.content.ClipboardManager.setText exists from API 11 (Honeycomb), so on older
            // systems the tap copies nothing and shows no toast.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                clipboard.setText(passText.getText());
                Toast.makeText(getContext(), "Contrase\u00f1a copiada", Toast.LENGTH_LONG).show();
            }
        }
    };

    View.OnClickListener finish = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ends the whole host activity, not just this page.
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rusuarios_resumen, container, false);
        goBack = (Button)view.findViewById(R.id.resume_goback);
        viewPager = (CustomViewPager)getActivity().findViewById(R.id.viewpager);

        passText = (TextView)view.findViewById(R.id.rresume_pass_value);
        userText = (TextView)view.findViewById(R.id.rresume_user_value);

        terminarButton = (Button)view.findViewById(R.id.buttonFuga);
        terminarButton.setOnClickListener(finish);
        passText.setOnClickListener(copyText);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Make sure that we are currently visible
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every change of visibility, but only becoming visible reads the activity's
        // object. A null object leaves the fields as they were.
        if (isVisibleToUser) {
            JSONObject storedUser = ((RegistrarUsuario)getActivity()).getmJsonObjectUserFragment();
            if(storedUser!=null){
                jsonObject = storedUser;
                try {
                    passText.setText(jsonObject.getString("pass"));
                    userText.setText(jsonObject.getString("user"));
                    // stage is set only after both reads succeed. A missing "pass" or "user"
                    // throws first, so nothing is changed or handed back, although the password is
                    // already shown if only "user" is missing.
                    jsonObject.put("stage","3");
                    ((RegistrarUsuario)getActivity()).setmJsonObjectUserFragment(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
