package mx.valdenia.recargacelchiapas.Objects;

import android.content.Intent;

/**
 * Side drawer entry: a MenuElement without the icon. A null intent marks the logout entry.
 */
public class DrawerElement extends MenuElement {

    /**
     * As in MenuElement, the first argument goes to __Titulo and the second to __Name.
     */
    public DrawerElement(String TituloMenu, String ButtonText, Intent intent) {
        super(TituloMenu, ButtonText, intent, 0);
    }
}
