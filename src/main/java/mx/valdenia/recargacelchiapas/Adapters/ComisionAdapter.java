/*
 * Shows one editable commission row per Comision and keeps the shared
 * Global.gCommissionTransaction entries in step with what the user does in each row. Binding
 * copies the row's stored "commission" and "status" from its shared entry into the views. After
 * that, typing rewrites the entry's "commission" and the switch rewrites its "status". Each edit
 * is also checked against the parent value shown in the row: Global.errorList gets an entry under
 * the row index while the check fails and loses it once the check passes. Rows reach shared data
 * through Comision.getIndex() rather than adapter position, so a recycled holder writes to the
 * entry it was last bound to.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Objects.Comision;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class ComisionAdapter extends RecyclerView.Adapter<ComisionAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference. Positions in it drive binding, while the shared
     * transaction data is reached through each item's index.
     */
    ArrayList<Comision> Comisiones;
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView comisionNombre;
        public TextView comisionPadre;
        public TextView textoAlerta;
        public EditText comisionHijo;
        public Switch status;
        /**
         * Set on every bind and read by both the text watcher and the switch listener when an
         * event fires, so it always names the entry of the row currently shown.
         */
        Integer index;
        String carrier, group;
        Comision comision;
        /**
         * Becomes true once the watcher is attached. The flag lives with the holder, so a recycled
         * holder keeps exactly one watcher instead of adding another each time the field regains
         * focus.
         */
        boolean vigilado;

        public ViewHolder(View itemView) {
            super(itemView);
            comisionNombre = (TextView) itemView.findViewById(R.id.c_name_txt);
            comisionPadre = (TextView) itemView.findViewById(R.id.c_father_txt);
            textoAlerta = (TextView) itemView.findViewById(R.id.validation_text);
            comisionHijo = (EditText) itemView.findViewById(R.id.c_hijo_edit);
            status = (Switch) itemView.findViewById(R.id.c_status_s);
            // The text watcher is attached the first time the field gains focus. On losing focus,
            // an empty field is refilled with "0.0000" so it is never left blank.
            comisionHijo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && !vigilado) {
                        vigilado = true;
                        comisionHijo.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Empty text counts as 0.0. A lone "." becomes "0." so it parses
                                // as 0.0; for example, typing ".5" first passes through "." on its
                                // way to 0.5.
                                Double childCommission = 0.0;
                                if (!s.toString().equals("")) {
                                    if (s.toString().equals(".")) {
                                        childCommission = Double.parseDouble("0" + s.toString());
                                    } else {
                                        childCommission = Double.parseDouble(s.toString());
                                    }
                                }
                                JSONObject jsonObject;
                                try {
                                    // The stored entry is rebuilt from its string form, updated,
                                    // and put back under the same index, so its other keys such as
                                    // "status" keep their values.
                                    jsonObject = new JSONObject(Global.gCommissionTransaction.get(index)
                                            .toString());
                                    jsonObject.put("commission", childCommission);
                                    Global.gCommissionTransaction.put(index, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Unless the displayed name equals SERVICIOS, the value must not
                                // exceed the parent's. With a parent of "2.5", typing "3" gives
                                // 3.0 > 2.5, which shows the alert and marks the index. Typing
                                // "2.5" passes because the comparison is strict.
                                if (!comisionNombre.getText().equals("SERVICIOS")) {
                                    if (childCommission > Double.parseDouble(comisionPadre.getText().toString())) {
                                        textoAlerta.setVisibility(View.VISIBLE);
                                        textoAlerta.setText("La comision debe ser menor a la del padre");
                                        // The has() check keeps at most one entry per index across
                                        // repeated invalid keystrokes, and remove() in the passing
                                        // branch clears it.
                                        if (!Global.errorList.has(index.toString())) {
                                            try {
                                                Global.errorList.put(index.toString(), "true");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        textoAlerta.setVisibility(View.GONE);
                                        Global.errorList.remove(index.toString());
                                    }
                                } else {
                                    // For SERVICIOS the rule is reversed and the value must be at
                                    // least the parent's. With a parent of "2.5", typing "1" is
                                    // flagged, while "2.5" or more clears the flag.
                                    if (childCommission < Double.parseDouble(comisionPadre.getText().toString())) {
                                        textoAlerta.setVisibility(View.VISIBLE);
                                        textoAlerta.setText("El cobro de servicios debe ser mayor a la del padre");
                                        if (!Global.errorList.has(index.toString())) {
                                            try {
                                                Global.errorList.put(index.toString(), "true");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        textoAlerta.setVisibility(View.GONE);
                                        Global.errorList.remove(index.toString());
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                    } else if (!hasFocus) {
                        if (comisionHijo.getText().toString().isEmpty()) {
                            comisionHijo.setText("0.0000");
                        }
                    }
                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commission, null);
        ViewHolder vhPO = new ViewHolder(v);
        return vhPO;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Comision comision = Comisiones.get(position);
        // The index is assigned before the setText below because setting the text fires any
        // watcher already attached to this recycled holder. That watcher then writes the same
        // value back under holder.index and reruns the parent check for this row.
        holder.index = comision.getIndex();
        holder.comisionNombre.setText(comision.getNombre());
        holder.comisionPadre.setText(comision.getCpadre());
        // This default survives only if reading the stored entry throws before its "status" is
        // applied.
        holder.status.setChecked(true);
        holder.carrier = comision.getCarrier();
        holder.group = comision.getGroup();
        holder.comision = comision;


        // In "ADELANTADO" mode the child field is hidden for the TAE group and shown for SERVICIO.
        // In any other mode it is shown.
        if (Global.gTipoComision.equals("ADELANTADO")) {
            if (comision.getGroup().equals("TAE"))
                holder.comisionHijo.setVisibility(View.GONE);
            else if (comision.getGroup().equals("SERVICIO")) {
                holder.comisionHijo.setVisibility(View.VISIBLE);
            }
        } else {
            holder.comisionHijo.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject jso = new JSONObject(Global.gCommissionTransaction.get(
                    holder.index).toString());
            holder.comisionHijo.setText(jso.getString("commission"));
            // The status is stored as the string "true" or "false" by the switch listener and
            // parsed back here. Any other string reads as unchecked.
            holder.status.setChecked(Boolean.parseBoolean(jso.getString("status")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked() already reports the new position when the click arrives, so the
                // stored status follows what the user just selected.
                if (holder.status.isChecked()) {
                    try {
                        JSONObject jso = new JSONObject(Global.gCommissionTransaction.get(holder.index).toString());
                        jso.put("status", "true");
                        Global.gCommissionTransaction.put( holder.index, jso);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        JSONObject jso = new JSONObject(Global.gCommissionTransaction.get(holder.index).toString());
                        jso.put("status", "false");
                        Global.gCommissionTransaction.put( holder.index, jso);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        if (Comisiones != null) {
            return Comisiones.size();
        } else {
            return 0;
        }
    }


    public ComisionAdapter(Context context, ArrayList<Comision> comisiones) {
        this.context = context;
        this.Comisiones = comisiones;
    }
}
