/*
 * Lists deposit records, with each row showing account, amount, date, bank and status, plus a bar
 * colored by status. Tapping a row opens a detail dialog. The click handler is built once per
 * holder in onCreateViewHolder and reads the Deposito that onBindViewHolder last stored on that
 * holder, so a recycled row shows the details of what it currently displays. The context passed to
 * the constructor is used both to build the dialog and to resolve the bar colors.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Objects.Deposito;
import mx.valdenia.recargacelchiapas.R;

public class DepositosRVAdapter extends RecyclerView.Adapter<DepositosRVAdapter.ViewHolder> {

    ArrayList<Deposito> depositos;
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HolderClick holderClick;
        public TextView depositoCuenta;
        public TextView depositoMonto;
        public TextView depositoFecha;
        public TextView depositoBanco;
        public TextView depositoEstado;
        public LinearLayout depositoBar;
        /**
         * Set at the end of every bind and read by the click handler to fill the dialog.
         */
        Deposito deposito;

        public ViewHolder(View v, HolderClick cL) {
            super(v);
            holderClick = cL;
            depositoCuenta = (TextView) v.findViewById(R.id.deposito_cuenta);
            depositoMonto = (TextView) v.findViewById(R.id.deposito_monto);
            depositoFecha = (TextView) v.findViewById(R.id.deposito_fecha);
            depositoBanco = (TextView) v.findViewById(R.id.deposito_banco);
            depositoEstado = (TextView) v.findViewById(R.id.deposito_status);
            depositoBar = (LinearLayout) v.findViewById(R.id.principal_layout_ideposit);

            // The whole row is the click target. Clicks are forwarded to the HolderClick supplied
            // when the holder was created.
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposito, null);
        ViewHolder vhPO = new ViewHolder(v, new ViewHolder.HolderClick() {
            @Override
            public void onIClick(View v, ViewHolder cTViewHolder) {
                Bundle bundle = new Bundle();
                Deposito mDeposito = cTViewHolder.deposito;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Detalle");
                // Bank, account and client are trimmed before display, while the other fields
                // appear exactly as their getters return them. Every line, including the last,
                // ends with a newline.
                builder.setMessage(
                        "Id depósito: " + mDeposito.getId()+"\n" +
                                "Banco: " + mDeposito.getBanco().trim() + "\n"+
                                "Cuenta: " + mDeposito.getCuenta().trim()+"\n" +
                                "Fecha: " + mDeposito.getFecha()+"\n" +
                                "Monto: " + mDeposito.getMonto() + "\n" +
                                "Tipo Movimiento: "+ mDeposito.getTipomov()+"\n" +
                                "Cliente: " + mDeposito.getCliente().trim() + "\n" +
                                "Comentario: "+ mDeposito.getComentario()+"\n"+
                                "Estado: " + mDeposito.getStatus() + "\n"
                );
                builder.setIcon(R.drawable.detail);
                builder.setCancelable(true);
                builder.show();
            }
        });
        return vhPO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Deposito deposito = depositos.get(position);
        holder.depositoCuenta.setText(deposito.getCuenta());
        // Only the "$ " prefix is added; the amount's own toString() form is shown unchanged.
        holder.depositoMonto.setText("$ " + deposito.getMonto().toString());
        holder.depositoFecha.setText(deposito.getFecha());
        holder.depositoBanco.setText(deposito.getBanco());
        holder.depositoEstado.setText(deposito.getStatus());
        // Exact, case-sensitive matches choose the color: "Aplicado" is green, "En Espera" is
        // orange, and every other status is red.
        if (deposito.getStatus().equals("Aplicado")) {
            holder.depositoBar.setBackgroundColor(ContextCompat.getColor(context,R.color.Green));
        } else if (deposito.getStatus().equals("En Espera")) {
            holder.depositoBar.setBackgroundColor(ContextCompat.getColor(context,R.color.Orange));
        } else {
            holder.depositoBar.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
        }
        holder.deposito = deposito;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (depositos != null) {
            return depositos.size();
        } else {
            return 0;
        }
    }

    public DepositosRVAdapter(Context context, ArrayList<Deposito> depositos) {
        this.context = context;
        this.depositos = depositos;
    }
}
