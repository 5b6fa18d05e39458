package mx.valdenia.recargacelchiapas.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for amounts and dates shown on the screens.
 */
public class Functions {

    /**
     * Day-first dates as the date pickers write them ("5/3/2024") and as the product cache stamps
     * them ("05/03/2024"). A single-letter field also reads a zero-padded number, so one format
     * covers both. Text after the year, such as a time, is ignored.
     */
    private static final String FORMATO_FECHA = "d/M/yyyy";

    /**
     * Date-time as the servers send it, once the "T" is replaced by a space and the fractional
     * seconds are cut off.
     */
    private static final String FORMATO_SERVIDOR = "yyyy-MM-dd HH:mm:ss";

    private static final String FORMATO_PANTALLA = "dd/MM/yyyy HH:mm";

    private static final long MILIS_DIA = 24L * 60L * 60L * 1000L;

    /**
     * Gives an amount as a plain number with two decimals, e.g. "1500" gives "1500.00". There is
     * no "$" and no thousands separator, because Traspaso reads the shown text back with
     * Double.parseDouble. Null or text that is not a number gives "0.00".
     */
    public static String FormatMoney(String cantidad) {
        if (cantidad == null) {
            return "0.00";
        }
        try {
            // A "$" or thousands separators the server may add are dropped before parsing.
            String limpio = cantidad.replace("$", "").replace(",", "").trim();
            double valor = Double.parseDouble(limpio);
            if (Double.isNaN(valor) || Double.isInfinite(valor)) {
                return "0.00";
            }
            // Locale.US keeps the decimal point a "." whatever the device language is.
            return String.format(Locale.US, "%.2f", valor);
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    /**
     * Compares two day-first dates ("d/M/yyyy" or "dd/MM/yyyy"): 0 when both are the same day, 1
     * when the first is later and -1 when it is earlier. A date that cannot be read (an empty field
     * included) also gives -1, so Principal, which tests != 0, refreshes its cache.
     */
    public static long compareDates(String fechaA, String fechaB) {
        Date a = parseFecha(fechaA);
        Date b = parseFecha(fechaB);
        if (a == null || b == null) {
            return -1;
        }
        int resultado = a.compareTo(b);
        if (resultado > 0) {
            return 1;
        } else if (resultado < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Days from the first date to the second, both day-first; negative when the second is earlier.
     * For example "1/3/2024" to "16/3/2024" gives 15. A date that cannot be read gives 0.
     */
    public static long daysBetweenDates(String fechaA, String fechaB) {
        Date a = parseFecha(fechaA);
        Date b = parseFecha(fechaB);
        if (a == null || b == null) {
            return 0;
        }
        // Rounded, so a day that is 23 or 25 hours long because of a clock change still counts
        // as one.
        return Math.round((double) (b.getTime() - a.getTime()) / MILIS_DIA);
    }

    /**
     * Turns a server date-time such as "2024-03-05T14:07:09" (also with a space instead of the
     * "T", or with fractional seconds) into "05/03/2024 14:07". Text that cannot be read is
     * returned as given.
     */
    public static String CleanDateString(String fecha) {
        if (fecha == null) {
            return null;
        }
        String texto = fecha.trim().replace('T', ' ');
        int punto = texto.indexOf('.');
        if (punto > 0) {
            texto = texto.substring(0, punto);
        }
        SimpleDateFormat entrada = new SimpleDateFormat(FORMATO_SERVIDOR, Locale.US);
        entrada.setLenient(false);
        try {
            Date date = entrada.parse(texto);
            return new SimpleDateFormat(FORMATO_PANTALLA, Locale.US).format(date);
        } catch (ParseException e) {
            return fecha;
        }
    }

    /**
     * Reads a day-first date, or gives null when the text is null or not a valid date.
     */
    private static Date parseFecha(String fecha) {
        if (fecha == null) {
            return null;
        }
        // Not lenient, so an impossible date like "31/2/2024" is refused instead of rolled over.
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA, Locale.US);
        formato.setLenient(false);
        try {
            return formato.parse(fecha.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
