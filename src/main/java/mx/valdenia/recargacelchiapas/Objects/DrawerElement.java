package mx.valdenia.recargacelchiapas.Objects;

import android.content.Intent;

/**
 * Side drawer entry: MenuElement without the icon. A null intent marks the logout entry.
 */
public class DrawerElement {
    private String __Name;
    private String __Titulo;
    private Intent __intentClass;

    /**
     * As in MenuElement, the first argument goes to __Titulo and the second to __Name.
     */
    public DrawerElement(String TituloMenu, String ButtonText, Intent intent) {
        __Titulo = TituloMenu;
        __Name = ButtonText;
        __intentClass = intent;
    }

    public Intent get__intentClass() {
        return __intentClass;
    }

    public String get__Titulo() {
        return __Titulo;
    }

    public String get__Name() {
        return __Name;
    }
}
