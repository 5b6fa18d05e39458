/*
 * Shows the transfer rows found by the search page in a RecyclerView. onCreateView installs a
 * TraspasoAdapter over an empty list so the view is valid before any search. When the pager marks
 * the page visible, setUserVisibleHint reads the list the search fragment stored on
 * ReporteTraspasos, shows a Snackbar that depends on whether it is empty, and swaps in a new
 * adapter over that list.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.TraspasoAdapter;
import mx.valdenia.recargacelchiapas.Objects.Traspaso;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.ReporteTraspasos;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

public class RTraspasos_resultado extends Fragment{

    RecyclerView recyclerView;
    TraspasoAdapter traspasoAdapter;
    Button goBack;
    ViewPager viewPager;
    ArrayList<Traspaso> traspasoArrayList = new ArrayList<>();

    public static RTraspasos_resultado newInstance() {
        RTraspasos_resultado fragment = new RTraspasos_resultado();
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
        View view = inflater.inflate(R.layout.fragment_rtraspasos_resultado, container, false);
        goBack = (Button) view.findViewById(R.id.resume_goback);

        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

        traspasoArrayList = new ArrayList<Traspaso>();
        recyclerView = (RecyclerView) view.findViewById(R.id.rtraspasos_fragment_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        traspasoAdapter = new TraspasoAdapter(getContext(), traspasoArrayList);
        recyclerView.setAdapter(traspasoAdapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may mark the page visible before its view exists: then there is nothing to
        // fill yet.
        if(isVisibleToUser && getView() != null){
            // The field is pointed at the activity's list rather than filled, so each visit shows
            // the rows of the latest search.
            traspasoArrayList = ((ReporteTraspasos) getActivity()).getmArrayRTraspasosFragment();
            if(traspasoArrayList.isEmpty()){
                Snackbar.make(recyclerView, "No se encontraron traspasos en ese rango de fechas", Snackbar.LENGTH_LONG).show();
            }else{
                Snackbar.make(recyclerView, "Puedes tocar cualquiera de los traspasos para ver a detalle la informaci\u00f3n", Snackbar.LENGTH_LONG).show();
            }
            // A fresh adapter is built each time the page is shown; this local shadows the
            // traspasoAdapter field, which keeps the adapter over the empty list from
            // onCreateView.
            TraspasoAdapter traspasoAdapter = new TraspasoAdapter(getContext(), traspasoArrayList);
            recyclerView.setAdapter(traspasoAdapter);
        }
    }
}
