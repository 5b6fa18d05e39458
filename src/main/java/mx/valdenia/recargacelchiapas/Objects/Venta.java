/*
 * One sale record with number, amount, time, folio and carrier, all kept as Strings and read back
 * through getters.
 */
package mx.valdenia.recargacelchiapas.Objects;

public class Venta {
    private String numero;
    private String monto;
    private String carrier;
    private String folio;
    private String hora;

    /**
     * The constructor order is number, amount, time, folio, carrier, which differs from the field
     * order.
     */
    public Venta(String numero, String monto, String hora, String folio, String carrier) {
        this.numero = numero;
        this.monto = monto;
        this.folio = folio;
        this.hora = hora;
        this.carrier = carrier;
    }

    public String getNumero() {
        return numero;
    }

    public String getMonto() {
        return monto;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getFolio() {
        return folio;
    }

    public String getHora() {
        return hora;
    }
}
