/*
 * Shows the signed-in user's name and three account notices, each loaded from a string resource as
 * HTML, with a header button that closes the screen.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import mx.valdenia.recargacelchiapas.Utils.Global;

public class CuentasBancarias extends AppCompatActivity {

    //ELEMENTOS
    TextView banortetxt, bancomertxt, santandertxt, usrNombre_text;
    ImageButton goBack;

    //LISTENERS

    public View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuentas_bancarias);

        //IDENTIFICACION DE ELEMENTOS
        banortetxt = findViewById(R.id.banortetext);
        bancomertxt = findViewById(R.id.bancomertext);
        santandertxt = findViewById(R.id.santandertext);

        usrNombre_text = (TextView) findViewById(R.id.traspaso_textview_usuario);
        // The header button is wired to onClickBack, which finishes the activity and returns to
        // the caller.
        goBack = (ImageButton) findViewById(R.id.traspaso_button_drawermenu);

        //NOMBRE DE USUARIO
        String nombre = Global.NOMBRE(getApplicationContext());
        // trim is called on the result directly, so Global.NOMBRE must return a non-null string or
        // this line throws.
        String nameUsr = nombre.trim();
        usrNombre_text.setText(nameUsr);

        //LISTENERS
        goBack.setOnClickListener(onClickBack);

        //TEXTOS DE LAS CUENTAS
        Spanned disclaimerBanorte = Html.fromHtml(getString(R.string.cuentabanorte));
        Spanned disclaimerBancomer = Html.fromHtml(getString(R.string.cuentabancomer));
        Spanned disclaimerSantander = Html.fromHtml(getString(R.string.cuentasantander));

        banortetxt.setText(disclaimerBanorte);
        bancomertxt.setText(disclaimerBancomer);
        santandertxt.setText(disclaimerSantander);
    }


}
