/*
 * Lists the deposits that MisDepositos_busqueda stored in the MisDepositos activity, under a
 * header with the total, the client and the reference. The view starts with an empty adapter. Each
 * time the page becomes visible, it reads the list and total back from the activity and sets a new
 * adapter. The search page fills the activity first, then moves the pager here.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.DepositosRVAdapter;
import mx.valdenia.recargacelchiapas.MisDepositos;
import mx.valdenia.recargacelchiapas.Objects.Deposito;
import mx.valdenia.recargacelchiapas.R;

import org.json.JSONArray;

public class MisDepositos_resultado extends Fragment{

    RecyclerView recyclerView;
    DepositosRVAdapter depositosRVAdapter;

    /**
     * Empty until the page is first shown, so the initial adapter displays no rows.
     */
    ArrayList<Deposito> depositoArrayList = new ArrayList<>();

    JSONArray arreglo;
    TextView userC, referenceC, totalC;

    /**
     * The attached Bundle is empty; the data comes from the activity instead.
     */
    public static MisDepositos_resultado newInstance (){

        MisDepositos_resultado fragment = new MisDepositos_resultado();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mis_depositos_resultado, container, false);

        userC = (TextView) view.findViewById(R.id.usuario_c);
        referenceC = (TextView) view.findViewById(R.id.referencia_c);
        totalC = (TextView) view.findViewById(R.id.total_c);

        recyclerView = (RecyclerView) view.findViewById(R.id.rtraspasos_fragment_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        depositosRVAdapter = new DepositosRVAdapter(getContext(), depositoArrayList);
        recyclerView.setAdapter(depositosRVAdapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager may mark the page visible before its view exists: then there is nothing to
        // fill yet.
        if(isVisibleToUser && getView() != null)
        {
            // Replaces the field with the activity's list; the adapter built in onCreateView keeps
            // the old empty list, so a new one is set below.
            depositoArrayList = ((MisDepositos) getActivity()).getmArrayMisDepositosFragment();

            // When the list is empty, the header labels go back to what they first showed.
            if(depositoArrayList.isEmpty())
            {
                Snackbar.make(recyclerView, "No se encontraron traspasos en ese rango de fechas", Snackbar.LENGTH_LONG).show();
                totalC.setText("$ 0.00");
                userC.setText("Cliente");
                referenceC.setText("Referencia");
            }
            else
            {
                // Formatted to two decimals in the device's default locale: for example, a total
                // of 150.5 shows as "$ 150.50".
                totalC.setText("$ "+String.format("%.2f",((MisDepositos) getActivity()).getTotalDeposits()));
                // The header shows the first deposit's client and reference only.
                userC.setText(depositoArrayList.get(0).getCliente());
                referenceC.setText(depositoArrayList.get(0).getReferencia());
            }

            // Set in both branches, so an empty result also clears the rows from an earlier
            // search.
            depositosRVAdapter = new DepositosRVAdapter(getContext(), depositoArrayList);
            recyclerView.setAdapter(depositosRVAdapter);

        }
    }

}
