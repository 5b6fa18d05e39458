/*
 * Wraps a JSON array parsed from a string, together with its date string.
 */
package mx.valdenia.recargacelchiapas.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class Product {
    private JSONArray array;
    private String dateI;
    private Integer id;

    public Product(int id,String json, String dateI) {
        this.id = id;
        // When the string is not valid JSON the exception is only printed, so getArray returns
        // null.
        try {
            this.array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.dateI = dateI;
    }

    public JSONArray getArray() {
        return array;
    }

    public String getFecha() {
        return dateI;
    }
}
