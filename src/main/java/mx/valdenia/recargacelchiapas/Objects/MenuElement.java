/*
 * One menu entry that holds a title, a button text, the Intent to start and an int icon value, all
 * set once in the constructor and read through getters.
 */
package mx.valdenia.recargacelchiapas.Objects;

import android.content.Intent;

public class MenuElement {
    private String __Name;
    private String __Titulo;
    private Intent __intentClass;
    private int IconButton;

    /**
     * TituloMenu goes to the title field and ButtonText to the name field.
     */
    public MenuElement(String TituloMenu,String ButtonText, Intent intent,int IconButtN) {
        __Titulo = TituloMenu;
        __Name = ButtonText;
        __intentClass = intent;
        IconButton = IconButtN;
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

    public int getIconButton() {
        return IconButton;
    }
}
