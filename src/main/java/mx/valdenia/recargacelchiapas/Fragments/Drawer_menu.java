/*
 * Builds the navigation drawer: a header showing the stored user name and a vertical RecyclerView
 * of thirteen entries, drawn by DrawerAdapter. Each entry pairs a label, given twice, with an
 * Intent for the activity it opens, and the last entry, "Salir", has none. onCreateView must run
 * before setUp, because setUp colours the header view found there with a colour read from a string
 * resource.
 */
package mx.valdenia.recargacelchiapas.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Adapters.DrawerAdapter;
import mx.valdenia.recargacelchiapas.CambioCredenciales;
import mx.valdenia.recargacelchiapas.CuentasBancarias;
import mx.valdenia.recargacelchiapas.MacAddress;
import mx.valdenia.recargacelchiapas.MisDepositos;
import mx.valdenia.recargacelchiapas.Objects.DrawerElement;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.RegistrarUsuario;
import mx.valdenia.recargacelchiapas.ReportarDeposito;
import mx.valdenia.recargacelchiapas.ReporteTraspasos;
import mx.valdenia.recargacelchiapas.ReporteVentas;
import mx.valdenia.recargacelchiapas.Saldo;
import mx.valdenia.recargacelchiapas.Servicios;
import mx.valdenia.recargacelchiapas.TAE;
import mx.valdenia.recargacelchiapas.Traspaso;
import mx.valdenia.recargacelchiapas.Utils.Global;

public class Drawer_menu extends Fragment {
    RecyclerView principalRecycler;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    TextView usuarioLoggeado;


    /**
     * Fills the header and the menu list each time the view is created; the entries are plain
     * DrawerElement objects rebuilt on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer_menu, container, false);
        principalRecycler = (RecyclerView) rootView.findViewById(R.id.menu_aside);
        usuarioLoggeado = (TextView) rootView.findViewById(R.id.drawer_text_user);
        usuarioLoggeado.setText(Global.USUARIO(getContext()));
        // The header holding the user's name, which setUp colours.
        linearLayout = (LinearLayout) usuarioLoggeado.getParent();
        // Entries are added in the order they are handed to DrawerAdapter.
        ArrayList<DrawerElement> drawerElements = new ArrayList<>();

        //Agregamos los elementos para mostrar en el drawer
        DrawerElement maintDrawerElement = new DrawerElement("Recarga Electrónica", "Recarga Electrónica", new Intent(getContext(), TAE.class));
        drawerElements.add( maintDrawerElement );
        DrawerElement serviciosDrawerElement = new DrawerElement("Pago de Servicios", "Pago de Servicios", new Intent(getContext(), Servicios.class));
        drawerElements.add( serviciosDrawerElement );
        DrawerElement saldoDrawerElement = new DrawerElement("Consulta de Saldo", "Consulta de Saldo", new Intent(getContext(), Saldo.class));
        drawerElements.add( saldoDrawerElement );
        DrawerElement reportDrawerElement = new DrawerElement("Reporte de ventas", "Reporte de ventas", new Intent(getContext(), ReporteVentas.class));
        drawerElements.add( reportDrawerElement );
        DrawerElement usersDrawerElement = new DrawerElement("Registrar Usuario", "Registrar Usuario", new Intent(getContext(), RegistrarUsuario.class));
        drawerElements.add( usersDrawerElement );
        DrawerElement depositosDrawerElement = new DrawerElement("Reportar Depósito", "Reportar Depósito", new Intent(getContext(), ReportarDeposito.class));
        drawerElements.add( depositosDrawerElement );
        DrawerElement depositosMisDrawerElement = new DrawerElement("Mis Depósitos", "Mis Depósitos", new Intent(getContext(), MisDepositos.class));
        drawerElements.add( depositosMisDrawerElement );
        DrawerElement cuentasDrawerElement = new DrawerElement("Cuentas Bancarias", "Cuentas Bancarias", new Intent(getContext(), CuentasBancarias.class));
        drawerElements.add( cuentasDrawerElement );
        DrawerElement traspasosDrawerElement = new DrawerElement("Reporte de Traspasos", "Reporte de Traspasos", new Intent(getContext(), ReporteTraspasos.class));
        drawerElements.add( traspasosDrawerElement );
        DrawerElement passwordDrawerElement = new DrawerElement("Cambio de Contraseña", "Cambio de Contraseña", new Intent(getContext(), CambioCredenciales.class));
        drawerElements.add( passwordDrawerElement );
        DrawerElement traspasoDrawerElement = new DrawerElement("Traspaso", "Traspaso", new Intent(getContext(), Traspaso.class));
        drawerElements.add( traspasoDrawerElement );
        DrawerElement macAddressElement = new DrawerElement("Identificador", "Identificador", new Intent(getContext(), MacAddress.class));
        drawerElements.add( macAddressElement );
        // The only entry built with a null Intent.
        DrawerElement logOutDrawerElement = new DrawerElement("Salir", "Salir", null);
        drawerElements.add( logOutDrawerElement );


        // Inicializamos el RecyclerView con los elementos que creamos anteriormente y el adaptador
        principalRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // The adapter gets the activity itself, while the layout manager above uses the
        // application context.
        DrawerAdapter adapter = new DrawerAdapter(getActivity(), drawerElements);
        principalRecycler.setAdapter(adapter);

        return rootView;
    }
    /**
     * Needs onCreateView to have run first, since linearLayout is set there. colorResId names a
     * string resource whose text is passed to Color.parseColor; text such as "#RRGGBB" is
     * accepted, and text it cannot parse throws IllegalArgumentException.
     */
    public void setUp(DrawerLayout drawerLayout, int colorResId) {
        //Seteamos el color del recurso de texto recibido
        linearLayout.setBackgroundColor(Color.parseColor(getString(colorResId)));
    }
}
