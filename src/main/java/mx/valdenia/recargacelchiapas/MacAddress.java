/*
 * Shows the phone's device identifier from `TelephonyManager.getDeviceId`, which needs
 * READ_PHONE_STATE. `onCreate` calls `getInfo` at once if the permission is already granted, or
 * requests it. `onRequestPermissionsResult` then calls `getInfo`, or shows a message if the
 * permission is refused. The header shows the user name saved in `Global`, and the header button
 * closes the screen.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Utils.Global;

public class MacAddress extends AppCompatActivity{

    Drawer_menu drawer_menu;

    ImageButton drawerButton;
    TextView macString, userText;
    DrawerLayout drawerLayout;

    /**
     * Request code sent with the permission request and matched in `onRequestPermissionsResult`.
     */
    private final int REQUEST_ACCESS_PHONE_DATA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_address);

        drawerButton= (ImageButton) findViewById(R.id.macaddress_button_drawermenu);

        drawer_menu = (Drawer_menu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        macString = (TextView) findViewById(R.id.macaddress_init);
        userText = (TextView) findViewById(R.id.macaddress_textview_usuario);

        String name = Global.NOMBRE(getApplicationContext()).trim();
        userText.setText(name);

        drawerButton.setOnClickListener(showMenu);

        // The request is asynchronous; the result arrives in `onRequestPermissionsResult`, so
        // `getInfo` must not be called here in that branch.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_ACCESS_PHONE_DATA);
        }else {
            getInfo();
        }
    }

    /**
     * Despite its name, this listener closes the activity rather than opening the drawer.
     */
    View.OnClickListener showMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){

            case REQUEST_ACCESS_PHONE_DATA:

                // `grantResults` is empty when the permission request is interrupted, so the
                // length check keeps index 0 from being read on an empty array; that case shows
                // the message too.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getInfo();
                }else{
                    macString.setText("Permite a la aplicación acceder a la información del teléfono");
                }

                break;

        }

    }

    /**
     * Call only once READ_PHONE_STATE is granted, since both callers check the permission first.
     */
    public void getInfo(){

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneInfo = telephonyManager.getDeviceId();

        macString.setText(phoneInfo);

    }

}
