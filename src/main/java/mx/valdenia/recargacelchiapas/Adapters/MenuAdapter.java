/*
 * Shows the main menu entries, each with a name and an icon. Tapping an entry opens its activity
 * with the entry's title as the "Titulo" extra. An entry without an intent instead asks whether to
 * close the session. Confirming clears the stored type, user, name, password, parent and
 * reference, empties the notices in the local database, opens Login and finishes the current
 * activity, which requires the constructor's context to be an Activity. Choosing "No" does nothing
 * beyond closing the dialog.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Login;
import mx.valdenia.recargacelchiapas.Objects.MenuElement;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Utils.Global;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    ArrayList<MenuElement> itemsMenu;
    DbManager dbManager;
    Context context;


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HolderClick holderClick;
        public TextView opcion_TextView;
        public ImageView imageViewIcon;
        public Intent intent;
        public String Titulo;

        @Override
        public void onClick(View v) {
            holderClick.onIClick(v, this);
        }

        public interface HolderClick {
            void onIClick(View v, ViewHolder cTViewHolder);
        }

        public ViewHolder(View v, HolderClick cL) {
            super(v);
            holderClick = cL;
            opcion_TextView = (TextView) v.findViewById(R.id.item_menu_texto);
            imageViewIcon = (ImageView) v.findViewById(R.id.iconButton);
            v.setOnClickListener(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_principal, null);
        // The database manager is fetched here so it is already in the field before any
        // confirmation dialog can call truncateNotices. getInstance runs each time a holder is
        // created.
        dbManager = DbManager.getInstance(context);
        ViewHolder vhPO = new ViewHolder(v, new ViewHolder.HolderClick() {
            @Override
            public void onIClick(View v, ViewHolder cTViewHolder) {
                Bundle bundle = new Bundle();
                bundle.putString("Titulo", cTViewHolder.Titulo);
                // A null intent marks the sign-out entry, which shows the confirmation dialog
                // instead of navigating.
                if (cTViewHolder.intent != null) {
                    cTViewHolder.intent.putExtras(bundle);
                    context.startActivity(cTViewHolder.intent);
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Cerrar Sesion");
                    builder.setMessage("¿Estas seguro de que quieres cerrar sesion?");
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Global.EdSESION(context);
                            context.startActivity(new Intent(context, Login.class));
                            Global.EdTIPOP(context,"");
                            Global.EdUSUARIO(context,"");
                            Global.EdNOMBRE(context,"");
                            Global.EdCONTRA(context,"");
                            Global.EdPADRE(context,"");
                            Global.EdREFERENCIA(context,"");
                            // Removing the stored notices at sign-out means the next user who logs
                            // in on this device does not see the previous user's notices.
                            dbManager.truncateNotices();
                            ((Activity) context).finish();

                        }
                    });
                    // The handler is empty because AlertDialog buttons dismiss the dialog by
                    // default, which is all "No" needs to do.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            }
                    });
                    builder.setIcon(R.drawable.closesesion);
                    builder.show();
                }
            }
        });
        return vhPO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuElement me = itemsMenu.get(position);
        holder.opcion_TextView.setText(me.get__Name());
        // getIconButton() is used as a drawable resource id.
        holder.imageViewIcon.setImageResource(me.getIconButton());
        holder.intent = me.get__intentClass();
        holder.Titulo = me.get__Titulo();
    }

    @Override
    public int getItemCount() {
        if (itemsMenu != null) {
            return itemsMenu.size();
        } else {
            return 0;
        }
    }

    public MenuAdapter(Context context, ArrayList<MenuElement> itemsMenu) {
        this.context = context;
        this.itemsMenu = itemsMenu;
    }

}
