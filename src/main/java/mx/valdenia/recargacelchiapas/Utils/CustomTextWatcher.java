/*
 * Validates a text field after each edit and shows or clears an error on its TextInputLayout. The
 * constructor stores the layout, one TypeValidations rule and an optional listener.
 * afterTextChanged asks that rule whether the current text passes, switches the layout's error
 * state, sets the rule's message on failure and reports the outcome to the listener. The other two
 * TextWatcher callbacks only log. Each rule's check and message come from switches on the enum
 * constant.
 */
package mx.valdenia.recargacelchiapas.Utils;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;

public class CustomTextWatcher implements TextWatcher {

    private TextInputLayout mTextInputLayout;
    private TypeValidations mValidate;
    private throwInterface mThrowInterface;

    public CustomTextWatcher(TextInputLayout textInputLayout, TypeValidations validations, throwInterface throwInterface) {
        mValidate = validations;
        mTextInputLayout = textInputLayout;
        mThrowInterface = throwInterface;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.d("BEFORE", "aqui inicia todo el pedo");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.d("ONTEXT", "aqui esta pasando todo el pedo");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // This runs after every change, so the error shown follows the text as it is typed rather
        // than waiting for a submit.
        if (mValidate.Validate(editable)) {
            mTextInputLayout.setErrorEnabled(false);
            // The listener is optional; when it is null the layout is still updated but nobody is
            // told.
            if (mThrowInterface != null)
                mThrowInterface.listenError(false);
        } else {
            mTextInputLayout.setErrorEnabled(true);
            mTextInputLayout.setError(mValidate.messageError());
            if (mThrowInterface != null)
                mThrowInterface.listenError(true);
        }
    }

    /**
     * Receives true when the text fails its rule and false when it passes, once per edit.
     */
    public interface throwInterface {
        void listenError(boolean error);
    }

    public enum TypeValidations {
        LENGHT,
        PHONE,
        TELEVIA,
        EMAIL,
        AMOUNTTRANSFER,
        COMISIONSERV,
        SREFERENCE
        ;

        /**
         * COMISIONSERV has no case here, so it falls through to the final return and any text
         * passes.
         */
        public boolean Validate(Editable editable) {
            switch (this) {
                case LENGHT: return isLenght(editable);
                case PHONE: return isPhone(editable);
                case AMOUNTTRANSFER: return amountTransfer(editable);
                case EMAIL: return isEmail(editable);
                case TELEVIA: return isTelevia(editable);
                case SREFERENCE: return isSReference(editable);
            }
            return true;
        }

        /**
         * The fallback message is reached only by COMISIONSERV, which never fails in Validate.
         */
        public String messageError() {
            switch (this) {
                case LENGHT: return "El campo no puede estar vacio";
                case AMOUNTTRANSFER: return "No hay saldo suficiente";
                case PHONE: return "El telefono no es valido";
                case EMAIL: return "El email no es valido";
                case TELEVIA: return "La referencia no es valida";
                case SREFERENCE: return "La referencia no es valida";
            }
            return "Error en el campo";
        }

        private boolean isLenght(Editable editable) {
            // Trimming makes whitespace-only text count as empty, so "   " fails and " a" passes.
            if (editable.toString().trim().length() > 0)
                return true;
            else
                return false;
        }

        private boolean isPhone(Editable editable) {
            // Both conditions must hold, and the length is taken untrimmed: a ten-digit number
            // like 5551234567 can pass, while nine or eleven digits fail on length.
            if ((Patterns.PHONE.matcher(editable.toString()).matches()) && (editable.toString().length() == 10))
                return true;
            else
                return false;
        }

        private boolean isTelevia(Editable editable) {
            // Exactly 11 characters after trimming; 10 or 12 fail.
            if (editable.toString().trim().length() == 11)
                return true;
            else
                return false;
        }

        private boolean amountTransfer(Editable editable) {
            // For non-empty text, a lone "." is turned into "0." so it parses as 0.0; the amount
            // then passes when it is at most Global.miSaldo, e.g. 50 against a balance of 50.0
            // passes and 50.01 fails.
            if (!editable.toString().equals("")) {
                Editable value = (editable.toString().equals("."))
                        ? new SpannableStringBuilder("0" + editable.toString()) : editable ;
                Double amount = Double.parseDouble(value.toString());
                if (amount <= Global.miSaldo)
                    return true;
                else
                    return false;
            } else {
                // Reached only with empty text, so the length is 0 and this returns false.
                if (editable.toString().length() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        private boolean isSReference(Editable editable) {
            // Needs more than five trimmed characters, so six is the shortest passing reference.
            if (editable.toString().trim().length() > 5)
                return true;
            else
                return false;
        }

        /**
         * Returns a Boolean that Validate unboxes; the match uses the platform's email address
         * pattern on the untrimmed text.
         */
        public static Boolean isEmail(Editable editable) {
            if (Patterns.EMAIL_ADDRESS.matcher(editable.toString()).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
