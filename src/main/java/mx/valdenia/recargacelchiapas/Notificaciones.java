/*
 * Lists the notices saved in `DbManager`, in reversed order, in a `RecyclerView` through
 * `NotificationsAdapter`. When there are none, it shows the default layout and hides the list
 * instead. The header shows the user name saved in `Global`, and the header button closes the
 * screen.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mx.valdenia.recargacelchiapas.Adapters.NotificationsAdapter;
import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Objects.Notice;
import mx.valdenia.recargacelchiapas.Utils.Global;

public class Notificaciones extends AppCompatActivity{

    ImageButton drawerButton;
    LinearLayout layoutDefault;

    DbManager dbManager;

    /**
     * Stays null when the database has no notices, since it is only filled in the non-empty
     * branch.
     */
    ArrayList<Notice> optionsArray;

    TextView usrNombre_text, titleNotice, bodyNotice;
    ImageView bodyImage;

    RecyclerView principalRecycler;

    public static final String TAG = "NOTICIAS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);

        drawerButton= (ImageButton) findViewById(R.id.notifications_button_drawermenu);
        usrNombre_text=(TextView) findViewById(R.id.balance_textview_usuario);
        titleNotice = (TextView) findViewById(R.id.notification_title);
        bodyNotice = (TextView) findViewById(R.id.text_notifiactions);
        bodyImage = (ImageView) findViewById(R.id.image_notifiactions);
        layoutDefault = (LinearLayout) findViewById(R.id.layout_first);
        principalRecycler = (RecyclerView) findViewById(R.id.recycler_notificaciones);

        String name = Global.NOMBRE(getApplicationContext()).trim();

        usrNombre_text.setText(name);

        dbManager=DbManager.getInstance(getApplicationContext());

        // `getAllNotices` is called twice; this first call is used only for its size, and the list
        // shown comes from the second call.
        if(dbManager.getAllNotices().size()>0){

            optionsArray = dbManager.getAllNotices();

            layoutDefault.setVisibility(View.GONE);

            // Reversed in place, so the last notice returned by the database is shown at the top.
            Collections.reverse(optionsArray);

            principalRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            NotificationsAdapter adapter = new NotificationsAdapter(getApplicationContext(), optionsArray);
            principalRecycler.setAdapter(adapter);

        }else{

            // Only the empty case needs to hide the recycler; in the other branch the layout keeps
            // the recycler's own visibility.
            layoutDefault.setVisibility(View.VISIBLE);

            principalRecycler.setVisibility(View.GONE);

        }

        drawerButton.setOnClickListener(showMenu);

    }

    /**
     * Closes the activity instead of opening a drawer.
     */
    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           finish();
        }
    };

}
