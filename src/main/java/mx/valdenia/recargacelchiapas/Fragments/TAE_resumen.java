/*
 * Fragment page of the activity's view pager that shows the result of a TAE transaction.
 * onCreateView inflates the layout and keeps references to its text views and to the activity's
 * pager. setUserVisibleHint then fills those views from the JSON result object the TAE activity
 * holds, each time the page becomes visible. The back button moves the pager to its first page.
 * The view references must exist before the hint can fill them.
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
import mx.valdenia.recargacelchiapas.TAE;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class TAE_resumen extends Fragment {

    Button goBack;
    TextView description,date,notice,status,folio,carrier,amount,phone;
    /**
     * Last result object read from the activity; only setUserVisibleHint reads or sets it.
     */
    JSONObject taeResume;
    ViewPager viewPager;

    public TAE_resumen() {
        // Required empty public constructor
    }

    public static TAE_resumen newInstance() {
        TAE_resumen fragment = new TAE_resumen();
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
        View view = inflater.inflate(R.layout.fragment_tae_resumen, container, false);

        goBack = (Button)view.findViewById(R.id.resume_goback);
        // The pager is part of the activity's layout, not this fragment's, so it is looked up
        // through getActivity(); the cast requires the view with that id to be a CustomViewPager.
        viewPager = (CustomViewPager)getActivity().findViewById(R.id.viewpager);
        description = (TextView)view.findViewById(R.id.description_tae);
        date = (TextView)view.findViewById(R.id.resume_date_today);
        notice = (TextView)view.findViewById(R.id.notice_tae);
        status = (TextView)view.findViewById(R.id.transaction_status_txt);
        folio = (TextView)view.findViewById(R.id.resume_folio_number);
        carrier = (TextView)view.findViewById(R.id.resume_carrier_name);
        amount = (TextView)view.findViewById(R.id.resume_amount_number);
        phone = (TextView)view.findViewById(R.id.resume_number_text);

        goBack.setOnClickListener(toTAE);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reading on every change to visible means the page shows the activity's current result
        // object each time it is swiped to. Shown before its view is made, or on a screen made anew
        // that has no result yet, it keeps its layout's texts.
        if(isVisibleToUser // if this fragment is visible to the user
                && description != null && ((TAE)getActivity()).getmJsonObjectTAEFragment() != null) {
            // Each getString throws JSONException when its key is missing, which ends the block.
            // For example, without "carriername" the description, notice, folio and date are
            // updated, while carrier, phone, amount and status keep their earlier text.
            try {
                taeResume = ((TAE)getActivity()).getmJsonObjectTAEFragment();
                Log.d("RestAp","Aqui tengo lo que se mando: "+taeResume);
                description.setText(taeResume.getString("description"));
                notice.setText(taeResume.getString("notice"));
                folio.setText(taeResume.getString("folio"));
                date.setText(taeResume.getString("date"));
                carrier.setText(taeResume.getString("carriername"));
                // Number and Price come from the nested "jsonsent" object, not from the result's
                // top level.
                phone.setText(taeResume.getJSONObject("jsonsent").getString("Number"));
                amount.setText(taeResume.getJSONObject("jsonsent").getString("Price"));

                // Only the code "00" counts as success and shows green; any other code, empty
                // included, shows red error text.
                if(taeResume.getString("code").equals("00")) {
                    status.setText("Transacción Exitosa.");
                    status.setTextColor(Color.GREEN);
                } else  {
                    status.setText("Error en Transacción.");
                    status.setTextColor(Color.RED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    View.OnClickListener toTAE = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Index 0 is the pager's first page.
            viewPager.setCurrentItem(0);
        }
    };
}
