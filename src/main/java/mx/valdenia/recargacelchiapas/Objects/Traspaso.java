package mx.valdenia.recargacelchiapas.Objects;

/**
 * Read-only row of the transfer report. Every field is set once in the constructor.
 */
public class Traspaso {
    private int index;
    private String fecha;
    private String cliente;
    private String nombre;
    private String valor;
    private String abono;
    private String banco;
    private String referencia;
    private String autorizacion;
    private String descripcion;
    private String supervisor;

    /**
     * index is the row's position in the server reply. valor and abono arrive already formatted by
     * Functions.FormatMoney and fecha by Functions.CleanDateString. All ten are strings, so
     * callers must keep this order.
     */
    public Traspaso(int index, String fecha, String cliente, String nombre, String valor, String abono, String banco, String referencia, String autorizacion, String descripcion, String supervisor) {
        this.index = index;
        this.fecha = fecha;
        this.cliente = cliente;
        this.nombre = nombre;
        this.valor = valor;
        this.abono = abono;
        this.banco = banco;
        this.referencia = referencia;
        this.autorizacion = autorizacion;
        this.descripcion = descripcion;
        this.supervisor = supervisor;
    }

    public int getIndex() {
        return index;
    }

    public String getFecha() {
        return fecha;
    }

    public String getCliente() {
        return cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }

    public String getAbono() {
        return abono;
    }

    public String getBanco() {
        return banco;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getAutorizacion() {
        return autorizacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getSupervisor() {
        return supervisor;
    }
}
