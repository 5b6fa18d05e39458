/*
 * Shows the outcome of a service transaction that the host activity holds as JSON. onCreateView
 * inflates the layout, binds its text views and a back button, and finds the activity's pager. The
 * back button returns that pager to its first page. Each time the pager shows this page,
 * setUserVisibleHint reads the activity's current JSON and writes it into the bound views. The
 * host must be a Servicios activity whose layout contains a CustomViewPager.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Servicios;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class Servicios_resumen extends Fragment {

    /**
     * Set only in setUserVisibleHint, to the JSON last read from the activity.
     */
    JSONObject servicesResume;
    /**
     * Belongs to the activity's layout, not this fragment's.
     */
    ViewPager viewPager;
    TextView description, date, notice, status, folio, carrier, amount, phone;
    Button goBack;

    public Servicios_resumen() {
        // Required empty public constructor
    }

    /**
     * The bundle carries no entries; all shown data comes from the activity when the page becomes
     * visible.
     */
    public static Servicios_resumen newInstance() {
        Servicios_resumen fragment = new Servicios_resumen();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_servicios_resumen, container, false);
        goBack = (Button) v.findViewById(R.id.resume_goback);
        // Searches the activity's views, so it needs the fragment attached; the cast throws
        // ClassCastException if that view is not a CustomViewPager.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        description = (TextView) v.findViewById(R.id.description_tae);
        date = (TextView) v.findViewById(R.id.resume_date_today);
        notice = (TextView) v.findViewById(R.id.notice_tae);
        status = (TextView) v.findViewById(R.id.transaction_status_txt);
        folio = (TextView) v.findViewById(R.id.resume_folio_number);
        carrier = (TextView) v.findViewById(R.id.resume_carrier_name);
        amount = (TextView) v.findViewById(R.id.resume_amount_number);
        phone = (TextView) v.findViewById(R.id.resume_number_text);

        goBack.setOnClickListener(toServicios);

        return v;
    }

    View.OnClickListener toServicios = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 0 is the pager's first page.
            viewPager.setCurrentItem(0);
        }
    };


    /**
     * Runs whenever the pager shows or hides this page; only on showing does it reload the
     * summary, so each visit reflects the activity's latest service result. Shown before its view
     * is made, or on a screen made anew that has no result yet, it keeps its layout's texts.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null description stands for every view being bound, since onCreateView binds them
        // all together.
        if (isVisibleToUser && description != null
                && ((Servicios) getActivity()).getmJsonObjectServiceFragment() != null) {

            try {
                servicesResume = ((Servicios) getActivity()).getmJsonObjectServiceFragment();
                Log.d("RestAp", "Aqui tengo lo que se mando: " + servicesResume);
                description.setText(servicesResume.getString("description"));
                notice.setText(servicesResume.getString("notice"));
                folio.setText(servicesResume.getString("folio"));
                date.setText(servicesResume.getString("date"));
                carrier.setText(servicesResume.getString("carriername"));
                // Number and Price are read from the nested "jsonsent" object, not from top-level
                // keys.
                phone.setText(servicesResume.getJSONObject("jsonsent").getString("Number"));
                amount.setText(servicesResume.getJSONObject("jsonsent").getString("Price"));
                // Only the exact string "00" counts as success; any other code, such as "05",
                // shows the red error text.
                if (servicesResume.getString("code").equals("00")) {
                    status.setText("Transacción Exitosa.");
                    status.setTextColor(Color.GREEN);
                } else {
                    status.setText("Error en Transacción.");
                    status.setTextColor(Color.RED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
