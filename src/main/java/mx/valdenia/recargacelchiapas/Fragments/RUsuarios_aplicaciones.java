package mx.valdenia.recargacelchiapas.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Widgets.CustomViewPager;

/**
 * Third page of the registration pager. The commission page has already registered the user when
 * it moves here; this page only tells so and leads on to the summary.
 */
public class RUsuarios_aplicaciones extends Fragment {

    ViewPager viewPager;
    Button continuarButton;

    public RUsuarios_aplicaciones() {
        // Required empty public constructor
    }

    public static RUsuarios_aplicaciones newInstance() {
        RUsuarios_aplicaciones fragment = new RUsuarios_aplicaciones();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    View.OnClickListener goResumen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Page 3 is RUsuarios_resumen, which shows the new user's credentials.
            viewPager.setCurrentItem(3);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rusuarios_aplicaciones, container, false);
        // The pager lives in the host activity's layout, not in this fragment's.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
        continuarButton = (Button) view.findViewById(R.id.raplicaciones_button_next);
        continuarButton.setOnClickListener(goResumen);
        return view;
    }
}
