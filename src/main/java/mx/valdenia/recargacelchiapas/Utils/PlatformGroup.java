/*
 * Declares an empty class with no fields or methods.
 */
package mx.valdenia.recargacelchiapas.Utils;

public class PlatformGroup {
}
