package mx.valdenia.recargacelchiapas.WServices;

import org.json.JSONObject;

/**
 * Client of the deposits API (Global.URL_COADSY): GET url + path, or POST params as a JSON body.
 * The request and the callbacks are RestApiClient's.
 */
public class ApiCoadsyConsumer extends RestApiClient {

    public enum METHOD {
        GET, POST
    }

    public interface RestInterface extends RestApiClient.RestInterface {
    }

    public ApiCoadsyConsumer(String url, String path, JSONObject params, METHOD method, RestInterface restInterface) {
        super(url + path, method == METHOD.POST ? (params != null ? params.toString() : "{}") : null, JSON, restInterface);
    }
}
