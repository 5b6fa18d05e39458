/*
 * Feeds a RecyclerView with sales. onCreateViewHolder inflates item_venta and keeps its five text
 * views in a ViewHolder. onBindViewHolder then fills those views from the Venta at that position,
 * putting a dollar sign before the amount and a label before the folio.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Objects.Venta;
import mx.valdenia.recargacelchiapas.R;

/**
 * Lists Venta records, one row per sale with its number, amount, time, folio and company. Rows do
 * not respond to taps.
 */
public class VentaAdapter extends RecyclerView.Adapter<VentaAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor and may be null, which getItemCount treats as an
     * empty list.
     */
    ArrayList<Venta> ventas;
    Context context;

    /**
     * Looks up each row's views once, so binding a recycled row only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ventaNumero;
        public TextView ventaMonto;
        public TextView ventaHora;
        public TextView ventaFolio;
        public TextView ventaCarrier;

        public ViewHolder(View v) {
            super(v);
            ventaNumero = (TextView) v.findViewById(R.id.venta_numero);
            ventaMonto = (TextView) v.findViewById(R.id.venta_monto);
            ventaHora = (TextView) v.findViewById(R.id.venta_hora);
            ventaFolio = (TextView) v.findViewById(R.id.venta_folio);
            ventaCarrier = (TextView) v.findViewById(R.id.venta_carrier);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row keeps the width its layout asks for.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_venta, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Venta venta = ventas.get(position);
        holder.ventaNumero.setText(venta.getNumero());
        // For example, a monto of 50 shows as "$ 50", and a folio of 123 shows as "Folio: 123".
        holder.ventaMonto.setText("$ " + venta.getMonto());
        holder.ventaHora.setText(venta.getHora());
        holder.ventaFolio.setText("Folio: " + venta.getFolio());
        holder.ventaCarrier.setText(venta.getCarrier());
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        if (ventas != null) {
            return ventas.size();
        } else {
            return 0;
        }
    }

    public VentaAdapter(Context context, ArrayList<Venta> ventas) {
        this.context = context;
        this.ventas = ventas;
    }
}
