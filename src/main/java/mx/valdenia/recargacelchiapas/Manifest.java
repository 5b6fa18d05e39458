/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package mx.valdenia.recargacelchiapas;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "mx.valdenia.recargacelchiapas.permission.C2D_MESSAGE";
    }
}
