/*
 * Holds one commission entry's index, name, parent value, group and carrier as given; they are
 * read back through getters and there are no setters.
 */
package mx.valdenia.recargacelchiapas.Objects;

public class Comision {
    private Integer index;
    private String nombre;
    private String cpadre;
    private String group;
    private String carrier;

    /**
     * The constructor takes carrier before group, the reverse of the field order, so callers must
     * pass them in that order.
     */
    public Comision(Integer index, String nombre, String cpadre, String carrier, String group) {
        this.index = index;
        this.nombre = nombre;
        this.cpadre = cpadre;
        this.carrier = carrier;
        this.group = group;
    }

    public String getNombre() {
        return nombre;
    }

    public Integer getIndex() {
        return index;
    }

    public String getCpadre() {
        return cpadre;
    }

    public String getGroup() {
        return group;
    }

    public String getCarrier() {
        return carrier;
    }
}
