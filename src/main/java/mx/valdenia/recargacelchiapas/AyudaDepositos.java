/*
 * Shows a help screen whose text is a string resource rendered as HTML, with one button that
 * closes the screen so the user returns to whatever activity launched it.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AyudaDepositos extends AppCompatActivity {

    //Elementos
    TextView descriptionText;
    Button showDeposits;

    //LISTENERS
    public View.OnClickListener goToDeposits = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //REGRESA AL FORMULARIO
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_depositos);

        //IDENTIFICAR ELEMENTOS
        descriptionText = findViewById(R.id.textoInfo);
        showDeposits = findViewById(R.id.showdepositsform);

        // Html.fromHtml turns the resource's markup into styled spans; passing the raw string to
        // setText would show the tags as literal text.
        descriptionText.setText(Html.fromHtml(getString(R.string.detalle)));

        showDeposits.setOnClickListener(goToDeposits);
    }
}
