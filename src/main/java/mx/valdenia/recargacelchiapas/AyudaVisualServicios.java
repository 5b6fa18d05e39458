/*
 * Displays a sample bill image and a caption for the service whose code the caller passes under
 * the extra key carrierCode. On first creation onCreate reads the code from the launching intent,
 * and on recreation it reads it from the saved state. A switch maps the code to a display label
 * and a drawable, and the caption is then built from that label. onSaveInstanceState writes the
 * code back under the same key, so a rotation shows the same service. The return button only
 * finishes the activity.
 */
package mx.valdenia.recargacelchiapas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AyudaVisualServicios extends AppCompatActivity {
    //ELEMENTOS
    TextView vaText;
    ImageView vaImage;
    /**
     * Default caption, kept when no label is resolved; the line break splits the heading from the
     * detail.
     */
    String vaMessage = "Ayuda visual. \nNo disponible";
    Button vaReturnButton;

    //DATOS
    String carrierCode = "";
    /**
     * Stays empty unless the switch matches a known code, and the caption step below tests for
     * exactly that.
     */
    String carrier = "";

    //LISTENERS
    View.OnClickListener goToServices = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //REGRESA AL FORMULARIO DE SERVICIOS
            finish();
        }
    };


        /* ━━━━ CICLOS DE VIDA ━━━━ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_visual_servicios);

        //INICIALIZACION DE LAS VARIABLES
        vaText = (TextView) findViewById(R.id.text_va_services);
        vaImage = (ImageView) findViewById(R.id.image_va_services);

        //OBTENER EL CODIGO DEL SERVICIO CARGADO
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // When the activity is launched without extras, the code is left null and the
            // placeholder image is shown below.
            if(extras == null) {
                carrierCode= null;
            } else {
                carrierCode= extras.getString("carrierCode");
            }
        } else {
            // The entry was stored with putString; a String is Serializable, so getSerializable
            // returns it and the cast back is exact.
            carrierCode= (String) savedInstanceState.getSerializable("carrierCode");
        }

        //CARGAR IMAGEN DE ACUERDO AL SERVICIO
        if (carrierCode != null){
            switch (carrierCode) {
                case "14":
                    carrier = "MEGACABLE";
                    vaImage.setImageResource(R.drawable.megacable);
                    break;
                case "15":
                    carrier = "TELMEX";
                    vaImage.setImageResource(R.drawable.telmex);
                    break;
                case "16":
                    carrier = "CFE";
                    vaImage.setImageResource(R.drawable.cfe);
                    break;
                case "17":
                    carrier = "SKY";
                    vaImage.setImageResource(R.drawable.sky);
                    break;
                case "18":
                    carrier = "AXTEL";
                    vaImage.setImageResource(R.drawable.axtel);
                    break;
                case "19":
                    carrier = "CABLEMAS";
                    vaImage.setImageResource(R.drawable.cablemas);
                    break;
                case "20":
                    carrier = "DISH";
                    vaImage.setImageResource(R.drawable.dish);
                    break;
                case "21":
                    carrier = "VeTV";
                    vaImage.setImageResource(R.drawable.vetv);
                    break;
                case "22":
                    carrier = "TELNOR";
                    vaImage.setImageResource(R.drawable.telnor);
                    break;
                case "24":
                    carrier = "MAXCOM";
                    vaImage.setImageResource(R.drawable.maxcom);
                    break;
                case "25":
                    carrier = "INFONAVIT";
                    vaImage.setImageResource(R.drawable.infonavit);
                    break;
                case "27":
                    carrier = "ECOGAS";
                    vaImage.setImageResource(R.drawable.ecogas);
                    break;
                case "28":
                    carrier = "GASNATURAL";
                    vaImage.setImageResource(R.drawable.gasnatural);
                    break;
                case "29":
                    carrier = "TESORERIA";
                    vaImage.setImageResource(R.drawable.tesoreria);
                    break;
                case "33":
                    carrier = "IZZI";
                    vaImage.setImageResource(R.drawable.izzi);
                    break;
                case "38":
                    carrier = "TOTALPLAY";
                    vaImage.setImageResource(R.drawable.totalplay);
                    break;
                // Codes with no case, such as 23 or 26, get the placeholder image and leave
                // carrier empty, so the caption stays at the default.
                default:
                    //ARCHIVO NO ENCONTRADO
                    vaImage.setImageResource(R.drawable.filemissing);
                    break;
            }
        } else {
            vaImage.setImageResource(R.drawable.filemissing);
        }

        //CAMBIAR MENSAJE AL CARGAR LA IMAGEN
        if (!carrier.equals("")){
            vaMessage = "Ayuda visual. \nEjemplo de recibo " + carrier;
        }

        //CARGAR EL MENSAJE SEGUN EL SERVICIO
        vaText.setText(vaMessage);

        //BOTON DE REGRESO
        vaReturnButton = (Button) findViewById(R.id.showservicesform);
        vaReturnButton.setOnClickListener(goToServices);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads on recreation; a null code is stored as
        // null and restores to the placeholder path.
        outState.putString("carrierCode", carrierCode);
    }
}
