/*
 * Lists notices by title and date. Tapping one opens a dialog showing its title, its content and
 * then its date. The click handler is built once per holder and reads the Notice that the latest
 * bind stored on that holder.
 */
package mx.valdenia.recargacelchiapas.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.valdenia.recargacelchiapas.Objects.Notice;
import mx.valdenia.recargacelchiapas.R;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    ArrayList<Notice> Notices;
    Context context;



    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HolderClick holderClick;
        public TextView noticeTitle;
        public TextView noticeDate;
        Notice notice;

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
            noticeTitle = (TextView) v.findViewById(R.id.item_notice_title);
            noticeDate =(TextView) v.findViewById(R.id.item_notice_date);
            v.setOnClickListener(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, null);
        ViewHolder vhPO = new ViewHolder(v, new ViewHolder.HolderClick() {
            @Override
            public void onIClick(View v, ViewHolder cTViewHolder) {
                Bundle bundle = new Bundle();
                Notice notice = cTViewHolder.notice;
                // The dialog is built with the RecyclerView's own context, captured from
                // onCreateViewHolder, rather than the adapter's context field.
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                builder.setTitle(notice.getTitulo());
                // The content is followed by a blank line and then the date.
                builder.setMessage(notice.getContenido()+ "\n\n"+notice.getFecha());
                builder.setIcon(R.drawable.read);
                builder.show();

            }
        });
        return vhPO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notice notice = Notices.get(position);
        holder.noticeTitle.setText(notice.getTitulo());
        holder.noticeDate.setText(notice.getFecha());
        // Stored so the click handler shows the notice this row currently displays.
        holder.notice = notice;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (Notices != null) {
            return Notices.size();
        } else {
            return 0;
        }
    }

    public NotificationsAdapter(Context context, ArrayList<Notice> notices) {
        this.context = context;
        Notices = notices;
    }
}
