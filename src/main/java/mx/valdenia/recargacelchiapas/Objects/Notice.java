/*
 * One stored notice with an id, title, content and date string; getFecha turns the date into
 * relative text with PrettyTime.
 */
package mx.valdenia.recargacelchiapas.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class Notice {
    private String titulo;
    private String contenido;
    private Integer id;
    private String fecha;

    public Notice(int id_v, String titulo,String contenido, String fecha) {
        id = id_v;
        this.titulo = titulo;
        this.contenido = contenido;
        this.fecha = fecha;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getContenido() {
        return contenido;
    }

    public String getFecha() {
        // The raw string is the fallback. If it does not match dd-MM-yyyy HH:mm, the parse throws,
        // the trace is printed and the caller gets fecha unchanged. Otherwise PrettyTime describes
        // the moment relative to now.
        String value = fecha;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date filldate = null;
        try {
            filldate = simpleDateFormat.parse(fecha);
            PrettyTime p = new PrettyTime();
            value = p.format(filldate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }
}
