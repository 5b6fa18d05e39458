/*
 * Record of one deposit that holds its id, bank, client, reference, account, date, amount,
 * movement type, two references, comment and status exactly as passed. Each value has a getter and
 * none has a setter.
 */
package mx.valdenia.recargacelchiapas.Objects;

public class Deposito {
    private String cliente;
    private String referencia;
    private String cuenta;
    private String fecha;
    /**
     * The amount is a boxed Double, so it can be null, and a caller that unboxes it would then
     * throw.
     */
    private Double monto;
    private String tipomov;
    private String ref1;
    private String ref2;
    private String comentario;
    private String status;
    private String banco;
    private int id;

    /**
     * The arguments start with id and bank, then follow the field order from client to status.
     * Every value besides id and the amount is a String.
     */
    public Deposito(int id,String banco,String cliente, String referencia, String cuenta, String fecha, Double monto, String tipomov, String ref1, String ref2, String comentario, String status) {
        this.id = id;
        this.banco = banco;
        this.cliente = cliente;
        this.referencia = referencia;
        this.cuenta = cuenta;
        this.fecha = fecha;
        this.monto = monto;
        this.tipomov = tipomov;
        this.ref1 = ref1;
        this.ref2 = ref2;
        this.comentario = comentario;
        this.status = status;
    }
    public String getCliente() {
        return cliente;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getFecha() {
        return fecha;
    }

    public Double getMonto() {
        return monto;
    }

    public String getTipomov() {
        return tipomov;
    }

    public String getRef1() {
        return ref1;
    }

    public String getRef2() {
        return ref2;
    }

    public String getComentario() {
        return comentario;
    }

    public String getStatus() {
        return status;
    }


    public int getId() {
        return id;
    }

    public String getBanco() {
        return banco;
    }
}
