package mx.valdenia.recargacelchiapas.Adapters;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Objects.Traspaso;
import mx.valdenia.recargacelchiapas.R;

/**
 * Lists the rows of the transfer report. Tapping a row opens a dialog with every field of that
 * transfer.
 */
public class TraspasoAdapter extends RecyclerView.Adapter<TraspasoAdapter.ViewHolder> {

    ArrayList<Traspaso> traspasos;
    Context context;

    /**
     * Forwards clicks to the HolderClick given at creation and passes itself, so the handler reads
     * whichever Traspaso was bound last.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HolderClick holderClick;
        public TextView traspasoFecha;
        public TextView traspasoNombre;
        public TextView traspasoValor;
        public TextView traspasoAbono;
        public TextView traspasoDescripcion;
        Traspaso traspaso;

        public ViewHolder(View v, HolderClick cL) {
            super(v);
            holderClick = cL;
            traspasoFecha = (TextView) v.findViewById(R.id.traspaso_fecha);
            traspasoNombre = (TextView) v.findViewById(R.id.traspaso_nombre);
            traspasoValor = (TextView) v.findViewById(R.id.traspaso_valor);
            traspasoAbono = (TextView) v.findViewById(R.id.traspaso_abono);
            traspasoDescripcion = (TextView) v.findViewById(R.id.traspaso_descripcion);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            holderClick.onIClick(v, this);
        }

        public interface HolderClick {
            void onIClick(View v, ViewHolder cTViewHolder);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row keeps the width its layout asks for.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_traspaso, parent, false);
        ViewHolder vhPO = new ViewHolder(v, new ViewHolder.HolderClick() {
            @Override
            public void onIClick(View v, ViewHolder cTViewHolder) {
                Traspaso mTraspaso = cTViewHolder.traspaso;
                // The adapter may hold the application context, which cannot show dialogs, so the
                // dialog takes the context of the tapped row, that is, its Activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Traspaso " + (mTraspaso.getIndex() + 1));
                builder.setMessage(
                        "Fecha: " + mTraspaso.getFecha() + "\n" +
                                "Cliente: " + mTraspaso.getCliente() + "\n" +
                                "Nombre: " + mTraspaso.getNombre() + "\n" +
                                "Valor: $ " + mTraspaso.getValor() + "\n" +
                                "Abono: $ " + mTraspaso.getAbono() + "\n" +
                                "Banco: " + mTraspaso.getBanco() + "\n" +
                                "Referencia: " + mTraspaso.getReferencia() + "\n" +
                                "Autorización: " + mTraspaso.getAutorizacion() + "\n" +
                                "Descripción: " + mTraspaso.getDescripcion() + "\n" +
                                "Supervisor: " + mTraspaso.getSupervisor() + "\n"
                );
                builder.setIcon(R.drawable.detail);
                builder.setCancelable(true);
                builder.setPositiveButton("Aceptar", null);
                builder.show();
            }
        });
        return vhPO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Traspaso traspaso = traspasos.get(position);
        holder.traspasoFecha.setText(traspaso.getFecha());
        holder.traspasoNombre.setText(traspaso.getNombre());
        holder.traspasoValor.setText("Valor: $ " + traspaso.getValor());
        holder.traspasoAbono.setText("Abono: $ " + traspaso.getAbono());
        holder.traspasoDescripcion.setText(traspaso.getDescripcion());
        // Keeps the bound transfer on the holder so a tap shows the details of the transfer this
        // row currently displays.
        holder.traspaso = traspaso;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        if (traspasos != null) {
            return traspasos.size();
        } else {
            return 0;
        }
    }

    public TraspasoAdapter(Context context, ArrayList<Traspaso> traspasos) {
        this.context = context;
        this.traspasos = traspasos;
    }
}
