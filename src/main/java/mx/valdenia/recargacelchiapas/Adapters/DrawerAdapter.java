/*
 * Shows the navigation drawer's entries. Tapping an entry opens its activity, passing the entry's
 * title as the "Titulo" extra, or, when the entry has no intent, logs the user out. Logout updates
 * the session through Global, opens Login, posts the current user as "sales_point" to the
 * delete_sales_point endpoint, clears the stored user and password, and finishes the current
 * activity. The constructor's context must therefore be an Activity, since logout casts it in
 * order to finish it.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Login;
import mx.valdenia.recargacelchiapas.Objects.DrawerElement;
import mx.valdenia.recargacelchiapas.R;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.WServices.RestApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    ArrayList<DrawerElement> itemsMenu;
    Context context;


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HolderClick holderClick;
        public TextView opcion_TextView;
        /**
         * A null intent marks the entry that logs out instead of navigating.
         */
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
            v.setOnClickListener(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_menu, null);
        ViewHolder vhPO = new ViewHolder(v, new ViewHolder.HolderClick() {
            @Override
            public void onIClick(View v, ViewHolder cTViewHolder) {
                Bundle bundle = new Bundle();
                bundle.putString("Titulo", cTViewHolder.Titulo);
                // The holder's intent object is reused on every tap, so putExtras puts the
                // "Titulo" extra on the same Intent each time.
                if (cTViewHolder.intent != null){
                    cTViewHolder.intent.putExtras(bundle);
                    context.startActivity(cTViewHolder.intent);
                } else {
                    Global.EdSESION(context);
                    context.startActivity(new Intent(context, Login.class));
                    JSONObject jsonData = new JSONObject();
                    try {
                        // The user is read here, before EdUSUARIO clears it a few steps later, so
                        // the request carries the user who is logging out rather than an empty
                        // value.
                        jsonData.put("sales_point",Global.USUARIO(context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both callbacks are empty, so the response is never checked and logout
                    // continues without waiting for the request.
                    new RestApiClient(Global.URL_COADSY, "api/gcm_client/delete_sales_point/",
                            jsonData, RestApiClient.METHOD.POST,
                            new RestApiClient.RestInterface() {
                                @Override
                                public void onBefore() {

                                }

                                @Override
                                public void onFinish(String response) {

                                }
                            }).execute();
                    Global.EdUSUARIO(context,"");
                    Global.EdCONTRA(context,"");
                    ((Activity) context).finish();
                }
            }
        });
        return vhPO;
    }

    @Override
    public void onBindViewHolder(DrawerAdapter.ViewHolder holder, int position) {
        DrawerElement me = itemsMenu.get(position);
        holder.opcion_TextView.setText(me.get__Name());
        // Intent and title are copied onto the holder because the click handler is created once
        // per holder and must act on whichever entry is currently bound.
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

    public DrawerAdapter(Context context, ArrayList<DrawerElement> itemsMenu) {
        this.context = context;
        this.itemsMenu = itemsMenu;
    }
}
