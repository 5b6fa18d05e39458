/*
 * Stands in for the two servers the app calls, which can't be had here:
 * - the top-up web service at Global.URL (an ASMX service: POST /service.asmx/<method> with a form
 *   body, mostly jrquest=<URL-encoded JSON>; each reply is <string xmlns="http://tempuri.org/">
 *   holding the JSON text, XML-escaped);
 * - the deposits API at Global.URL_COADSY (plain JSON: POST /api/...).
 * Set Global.URL = "http://127.0.0.1:<port>/service.asmx/" and Global.URL_COADSY =
 * "http://127.0.0.1:<port>/". The state starts from stubs/seed.json (system property
 * replacement.seed overrides the path) and changes with the calls; nothing is saved back.
 * Runs alone: java -cp <org.json jar>:<classes> replacement.ReplacementServer [port]
 * It uses only the org.json members that Android's own org.json also has, so it runs inside the
 * Robolectric tests too.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReplacementServer {

    /** Dates are kept in this form; it sorts as text, and CleanDateString reads it. */
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    /** Form of the dates the top-up service shows as they are (sales, transaction_date). */
    static final String SHOWN = "dd/MM/yyyy HH:mm:ss";

    private final HttpServer server;
    private JSONArray users, products, sales, transfers, banks, deposits, gcmClients;
    private int nextFolio = 482100, nextDeposit = 1, nextReference = 100100;

    private ReplacementServer(int port, JSONObject seed) throws IOException, JSONException {
        load(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ReplacementServer start(int port) throws IOException {
        String path = System.getProperty("replacement.seed", "stubs/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        ReplacementServer replacement;
        try {
            replacement = new ReplacementServer(port, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad seed " + path + ": " + e.getMessage(), e);
        }
        replacement.server.start();
        return replacement;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer replacement = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server on http://127.0.0.1:" + replacement.port() + "/");
    }

    /* ━━━━ SEED ━━━━ */

    private void load(JSONObject seed) throws JSONException {
        users = seed.getJSONArray("users");
        products = seed.getJSONArray("products");
        banks = seed.getJSONArray("banks");
        gcmClients = seed.getJSONArray("gcm_clients");
        sales = new JSONArray();
        transfers = new JSONArray();
        deposits = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            nextReference = Math.max(nextReference, (int) num(users.getJSONObject(i).optString("reference")));
        }
        JSONArray seedSales = seed.getJSONArray("sales");
        for (int i = 0; i < seedSales.length(); i++) {
            JSONObject s = seedSales.getJSONObject(i);
            JSONObject product = product(s.getString("carrier"), num(s.optString("amount")));
            sales.put(obj("user", s.getString("user"), "folio_pos", s.getString("folio_pos"), "folio", folio(),
                    "number", s.getString("number"), "amount", num(s.optString("amount")), "carrier", s.getString("carrier"),
                    "name", product.getString("Description"), "group", product.getString("Group"),
                    "date", seedDate(s), "code", "00", "description", "Transaccion exitosa", "notice", ""));
        }
        JSONArray seedTransfers = seed.getJSONArray("transfers");
        for (int i = 0; i < seedTransfers.length(); i++) {
            JSONObject t = seedTransfers.getJSONObject(i);
            transfers.put(obj("parent", t.getString("parent"), "client", t.getString("client"),
                    "value", num(t.optString("value")), "observation", t.optString("observation"),
                    "authorization", folio(), "date", seedDate(t)));
        }
        JSONArray seedDeposits = seed.getJSONArray("deposits");
        for (int i = 0; i < seedDeposits.length(); i++) {
            JSONObject d = seedDeposits.getJSONObject(i);
            nextDeposit = Math.max(nextDeposit, (int) num(d.optString("id")));
            String why = addDeposit(d, seedDate(d), d.optString("status"), d.optString("comment"));
            if (why != null) {
                throw new JSONException("deposit " + d.optString("id") + ": " + why);
            }
        }
    }

    /** A seed record's date: "days_ago" days before today, at "time". */
    private static String seedDate(JSONObject o) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -(int) num(o.optString("days_ago", "0")));
        String[] t = o.optString("time", "12:00:00").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, Integer.parseInt(t[2]));
        return format(ISO, c.getTime());
    }

    /* ━━━━ HTTP ━━━━ */

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            if (path.startsWith("/service.asmx/")) {
                Map<String, String> form = form(body);
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    form.putAll(form(query));
                }
                JSONObject content = service(path.substring("/service.asmx/".length()), form);
                type = "text/xml; charset=utf-8";
                reply = content == null ? null : "<string xmlns=\"http://tempuri.org/\">"
                        + content.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</string>";
            } else {
                String name = path.replaceAll("^/+|/+$", "");
                JSONObject content = api(name, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                reply = content == null ? null : content.toString();
            }
            if (reply == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                reply = "Unknown method " + path;
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            reply = "Bad request: " + e;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /* ━━━━ TOP-UP SERVICE (Global.URL) ━━━━ */

    /** The reply of one method, or null for an unknown one. */
    private JSONObject service(String method, Map<String, String> form) throws JSONException {
        String jrquest = form.containsKey("jrquest") ? form.get("jrquest").trim() : "";
        // jrquest holds a JSON object, a one-element JSON array (transfers_sent) or plain text.
        JSONObject rq = jrquest.startsWith("{") ? new JSONObject(jrquest)
                : jrquest.startsWith("[") ? new JSONArray(jrquest).getJSONObject(0) : new JSONObject();
        JSONObject u = auth(rq.optString("User"), rq.optString("Password"));
        switch (method) {
            case "Login_User":
                return u == null ? obj("Response", "0", "Description", "Usuario o contrasena incorrecta")
                        : obj("Response", "1", "User", u.getString("user"), "Name", u.getString("name"),
                        "Id_Padre", u.getString("Id_Padre"), "reference", u.getString("reference"),
                        "Tipo_Perfil", u.getString("Tipo_Perfil"));

            case "pos_prices_products":
                return u == null ? denied() : obj("pos_prices_products", products.toString());

            case "Check_Balance":
                return u == null ? denied() : balance(u);

            case "Request_Transaction":
                return transaction(u, rq);

            case "check_transaction": {
                JSONObject sale = null;
                for (int i = 0; i < sales.length(); i++) {
                    JSONObject s = sales.getJSONObject(i);
                    if (s.getString("user").equals(rq.optString("User")) && s.getString("folio_pos").equals(rq.optString("Folio_Pos"))) {
                        sale = s;
                    }
                }
                return sale != null ? confirmation(sale) : confirmation(obj("code", "14", "notice", "", "folio", "",
                        "date", format(ISO, new Date()), "description", "No existe una transaccion con el folio " + rq.optString("Folio_Pos")));
            }

            case "Sales_Report_Mobile": {
                Date day = parse("d/M/yyyy", rq.optString("date_sales"));
                String carrier = rq.optString("Carrier_ID", "TODO");
                JSONArray list = new JSONArray();
                for (int i = 0; day != null && i < sales.length(); i++) {
                    JSONObject s = sales.getJSONObject(i);
                    if (s.getString("user").equals(rq.optString("User")) && s.getString("code").equals("00")
                            && s.getString("date").startsWith(format("yyyy-MM-dd", day))
                            && (carrier.isEmpty() || carrier.equals("TODO") || carrier.equals(s.getString("carrier")))) {
                        list.put(obj("Folio_Operadora", s.getString("folio"), "Telefono", s.getString("number"),
                                "Cantidad", money(s.getDouble("amount")), "Fecha", shown(s.getString("date")),
                                "Nombre", s.getString("name"), "Grupo", s.getString("group")));
                    }
                }
                return obj("Sales_Report_Mobile", list.toString());
            }

            case "combobox_clients": {
                JSONArray list = new JSONArray();
                if (u != null) {
                    // 0: a placeholder (it stands for all clients in transfers_sent); 1: the user itself.
                    list.put(obj("Id_Punto_Venta", "TODOS", "Nombre", "Todos los clientes"));
                    list.put(obj("Id_Punto_Venta", "PADRE-" + u.getString("user"), "Nombre", u.getString("name")));
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);
                        if (c.getString("Id_Padre").equals(u.getString("user"))) {
                            list.put(obj("Id_Punto_Venta", c.getString("user"), "Nombre", c.getString("name")));
                        }
                    }
                }
                return obj("combobox_clients", list.toString());
            }

            case "Query_Clients": {
                JSONObject c = user(jrquest);
                JSONArray list = new JSONArray();
                if (c != null) {
                    list.put(obj("Nombre", c.getString("name"), "Referencia", c.getString("reference"), "email", c.optString("email")));
                }
                return obj("Query_Clients", list);
            }

            case "Sales_Point_Get_balance": {
                JSONObject c = user(form.get("sales_point"));
                return c == null ? obj("Saldo_Disponible", "0.00", "Description", "Punto de venta no encontrado")
                        : obj("Saldo_Disponible", money(c.getDouble("balance")));
            }

            case "register_balance_transfer":
                return obj("register_balance_transfer", new JSONArray().put(transfer(rq)).toString());

            case "transfers_sent":
                return obj("transfers_sent", transfersSent(rq).toString());

            case "products_and_commissions": {
                JSONObject c = user(form.get("sales_point"));
                return obj("commissionsProducts", c == null ? "[]" : c.getJSONArray("commissions").toString(),
                        "specialParameters", c == null ? "[]" : c.getJSONArray("specialParameters").toString());
            }

            case "add_clients_pos":
                return addClient(rq);

            case "credentials_update":
                if (u == null || rq.optString("New_Password").trim().isEmpty()) {
                    return obj("Response", "0", "Description", u == null ? "Contrasena actual incorrecta" : "Falta la contrasena nueva");
                }
                u.put("password", rq.optString("New_Password"));
                return obj("Response", "1", "Description", "Contrasena actualizada");

            default:
                return null;
        }
    }

    private static JSONObject denied() throws JSONException {
        return obj("Response", "0", "Description", "Usuario o contrasena incorrecta");
    }

    /** Check_Balance: Balance = Saldo_Inicial + Compras - Ventas - what the user gave away today. */
    private JSONObject balance(JSONObject u) throws JSONException {
        String id = u.getString("user"), today = format("yyyy-MM-dd", new Date());
        double ventas = 0, compras = 0, given = 0;
        for (int i = 0; i < sales.length(); i++) {
            JSONObject s = sales.getJSONObject(i);
            if (s.getString("user").equals(id) && s.getString("code").equals("00") && s.getString("date").startsWith(today)) {
                ventas += s.getDouble("amount");
            }
        }
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject t = transfers.getJSONObject(i);
            double value = t.getDouble("value");
            if (!t.getString("date").startsWith(today)) {
                continue;
            }
            // A positive value goes from the parent to the client; a negative one comes back.
            double toUser = t.getString("client").equals(id) ? value : t.getString("parent").equals(id) ? -value : 0;
            compras += Math.max(toUser, 0);
            given += Math.max(-toUser, 0);
        }
        double now = u.getDouble("balance");
        return obj("Saldo_Inicial", money(now - compras + ventas + given), "Compras", money(compras),
                "Ventas", money(ventas), "Balance", money(now));
    }

    /** Request_Transaction: sells a product (Carrier, Price) from the user's balance. */
    private JSONObject transaction(JSONObject u, JSONObject rq) throws JSONException {
        String carrier = rq.optString("Carrier").trim(), folioPos = rq.optString("Folio_POS").trim();
        String number = rq.optString("Number").trim();
        double amount = num(rq.optString("Price"));
        JSONObject product = product(carrier, amount);
        JSONObject sale = obj("user", rq.optString("User"), "folio_pos", folioPos, "folio", "", "number", number,
                "amount", Double.isNaN(amount) ? 0 : amount, "carrier", carrier,
                "name", product == null ? "" : product.getString("Description"),
                "group", product == null ? "" : product.getString("Group"),
                "date", format(ISO, new Date()), "notice", "");
        String code = "00", why = "Transaccion exitosa";
        if (u == null) {
            return confirmation(sale.put("code", "01").put("description", "Usuario o contrasena incorrecta"));
        }
        for (int i = 0; i < sales.length(); i++) {
            JSONObject s = sales.getJSONObject(i);
            if (s.getString("user").equals(u.getString("user")) && s.getString("folio_pos").equals(folioPos) && s.getString("code").equals("00")) {
                return confirmation(s); // the same folio again: the sale already made, not a second one
            }
        }
        boolean tae = product != null && product.getString("Group").equals("TAE");
        if (folioPos.isEmpty()) {
            code = "12";
            why = "Falta el folio de la transaccion";
        } else if (product == null) {
            code = "05";
            why = "No existe el producto: compania " + carrier + ", monto " + rq.optString("Price");
        } else if (tae && carrier.equals("26") ? number.length() != 11 : tae ? !number.matches("\\d{10}") : number.length() < 6) {
            code = "09";
            why = tae ? "Numero no valido" : "Referencia no valida";
        } else if (u.getDouble("balance") < amount) {
            code = "07";
            why = "Saldo insuficiente: saldo $" + money(u.getDouble("balance")) + ", monto $" + money(amount);
        } else {
            u.put("balance", round(u.getDouble("balance") - amount));
            sale.put("folio", folio()).put("notice", "Saldo disponible: $" + money(u.getDouble("balance")));
            why = tae ? "Recarga aplicada" : "Pago aplicado";
        }
        sales.put(sale.put("code", code).put("description", why));
        return confirmation(sale);
    }

    private static JSONObject confirmation(JSONObject sale) throws JSONException {
        return obj("Confirmation", sale.getString("code"), "Notice", sale.getString("notice"),
                "transaction_date", shown(sale.getString("date")), "Description", sale.getString("description"),
                "Folio", sale.getString("folio"));
    }

    /** register_balance_transfer: Value > 0 gives balance to the client, Value < 0 takes it back. */
    private JSONObject transfer(JSONObject rq) throws JSONException {
        JSONObject giver = auth(rq.optString("User_Update"), rq.optString("Password"));
        JSONObject client = user(rq.optString("User"));
        double value = num(rq.optString("Value"));
        if (giver == null) {
            return obj("Response", "3", "Description", "Usuario o contrasena incorrecta");
        } else if (Double.isNaN(value) || value == 0) {
            return obj("Response", "0", "Description", "Monto no valido: " + rq.optString("Value"));
        } else if (client == null || !client.getString("Id_Padre").equals(giver.getString("user"))) {
            return obj("Response", "4", "Description", "El usuario " + rq.optString("User") + " no es su cliente");
        }
        JSONObject from = value > 0 ? giver : client, to = value > 0 ? client : giver;
        if (from.getDouble("balance") < Math.abs(value)) {
            return obj("Response", "2", "Description", "El monto excede el saldo de " + from.getString("user"));
        }
        from.put("balance", round(from.getDouble("balance") - Math.abs(value)));
        to.put("balance", round(to.getDouble("balance") + Math.abs(value)));
        String authorization = folio();
        transfers.put(obj("parent", giver.getString("user"), "client", client.getString("user"), "value", value,
                "observation", rq.optString("Observation"), "authorization", authorization, "date", format(ISO, new Date())));
        return obj("Response", "1", "Description", "Traspaso realizado", "Autorizacion", authorization);
    }

    /** transfers_sent: the parent's transfers by client ("TODOS" or "PADRE-..." for all), type and dates. */
    private JSONArray transfersSent(JSONObject rq) throws JSONException {
        String client = rq.optString("User"), type = rq.optString("Type_Report").toLowerCase(Locale.ROOT);
        boolean allClients = client.isEmpty() || client.equals("TODOS") || client.contains("PADRE");
        Date start = parse("d/M/yyyy HH:mm:ss", rq.optString("Start_Date"));
        Date end = parse("d/M/yyyy HH:mm:ss", rq.optString("End_Date"));
        JSONArray list = new JSONArray();
        for (int i = 0; start != null && end != null && i < transfers.length(); i++) {
            JSONObject t = transfers.getJSONObject(i);
            double value = t.getDouble("value");
            String date = t.getString("date");
            JSONObject c = user(t.getString("client"));
            if (t.getString("parent").equals(rq.optString("Parent_ID")) && (allClients || client.equals(t.getString("client")))
                    && !(type.contains("abono") && value < 0) && !(type.contains("retiro") && value > 0)
                    && date.compareTo(format(ISO, start)) >= 0 && date.compareTo(format(ISO, end)) <= 0) {
                list.put(obj("Fecha", date, "Cliente", t.getString("client"), "Nombre", c == null ? "" : c.getString("name"),
                        "Referencia", c == null ? "" : c.getString("reference"), "Autorizacion", t.getString("authorization"),
                        "Banco", "TAE", "Abono", money(Math.abs(value)), "Descripcion", t.getString("observation"),
                        "Supervisor", t.getString("parent"), "Valor", money(value)));
            }
        }
        return list;
    }

    /** add_clients_pos: "1" added, "0" the user exists, "-2" data missing. */
    private JSONObject addClient(JSONObject rq) throws JSONException {
        JSONObject parent = user(rq.optString("parent_id"));
        String id = rq.optString("user").trim();
        if (parent == null || id.isEmpty() || rq.optString("password").isEmpty() || rq.optString("name").trim().isEmpty()) {
            return obj("Response", "-2", "Description", "Faltan datos: parent_id valido, user, password y name");
        } else if (user(id) != null) {
            return obj("Response", "0", "Description", "El usuario " + id + " ya existe");
        }
        JSONArray commissions = new JSONArray(), given = array(rq.opt("commissionsTransactions"));
        for (int i = 0; i < given.length(); i++) {
            JSONObject c = given.getJSONObject(i);
            JSONObject own = commission(parent, c.optString("carrier"));
            if (own != null && c.optString("status").equals("true")) {
                double value = num(c.optString("commission"));
                commissions.put(obj("carrier", c.optString("carrier"), "value", Double.isNaN(value) ? 0 : value, "group", own.getString("group")));
            }
        }
        JSONArray special = array(rq.opt("specialParameters"));
        JSONArray parentSpecial = parent.getJSONArray("specialParameters");
        double purchase = special.length() > 0 ? num(special.getJSONObject(0).optString("commission")) : 0;
        JSONArray specialParameters = new JSONArray().put(obj("name",
                parentSpecial.length() > 0 ? parentSpecial.getJSONObject(0).getString("name") : "DIFERENCIAL",
                "value", String.format(Locale.US, "%.4f", Double.isNaN(purchase) ? 0 : purchase)));
        users.put(obj("user", id, "password", rq.optString("password"), "name", rq.optString("name").trim(),
                "Tipo_Perfil", rq.optString("client_profile", "PDV").isEmpty() ? "PDV" : rq.optString("client_profile"),
                "Id_Padre", parent.getString("user"), "reference", String.valueOf(++nextReference),
                "email", rq.optString("email"), "phone", rq.optString("phone"), "balance", 0.0,
                "commissions", commissions, "specialParameters", specialParameters));
        return obj("Response", "1", "Description", "Punto de venta registrado", "User", id);
    }

    /* ━━━━ DEPOSITS API (Global.URL_COADSY) ━━━━ */

    private JSONObject api(String path, JSONObject rq) throws JSONException {
        switch (path) {
            case "api/banks/complete.info":
                return obj("banks", banks);

            case "api/client_deposits/get": {
                JSONArray list = new JSONArray();
                for (int i = deposits.length() - 1; i >= 0; i--) {
                    if (deposits.getJSONObject(i).getString("sales_point_id").equals(rq.optString("sales_point_id"))) {
                        list.put(deposits.getJSONObject(i));
                    }
                }
                return obj("Client-Deposits", list);
            }

            case "api/client_deposits/add": {
                String when = rq.optString("datetime_deposit").trim();
                Date date = parse("yyyy-MM-dd HH:mm:ss", when);
                String why = date == null ? "Fecha de deposito no valida: " + when
                        : addDeposit(rq, format(ISO, date), "En Espera", "");
                return why != null ? obj("Response", "0", "message", why)
                        : obj("Response", "1", "id", deposits.getJSONObject(deposits.length() - 1).getString("id"));
            }

            case "api/gcm_client/delete_sales_point": {
                String salesPoint = rq.optString("sales_point");
                JSONArray left = new JSONArray();
                for (int i = 0; i < gcmClients.length(); i++) {
                    if (!gcmClients.getString(i).equals(salesPoint)) {
                        left.put(gcmClients.getString(i));
                    }
                }
                boolean removed = left.length() < gcmClients.length();
                gcmClients = left;
                return obj("Response", removed ? "1" : "0", "message", removed ? "Punto de venta eliminado" : "Punto de venta no registrado");
            }

            default:
                return null;
        }
    }

    /** Records a deposit, its names looked up; gives why it can't be, or null when recorded. */
    private String addDeposit(JSONObject rq, String date, String status, String comment) throws JSONException {
        JSONObject salesPoint = user(rq.optString("sales_point_id"));
        JSONObject bank = find(banks, "id", rq.optString("bank_id"));
        JSONObject account = bank == null ? null : find(bank.getJSONArray("accounts"), "id", rq.optString("account_id"));
        JSONObject type = bank == null ? null : find(bank.getJSONArray("transfers"), "id", rq.optString("transference_type_id"));
        double amount = num(rq.optString("amount"));
        if (salesPoint == null) {
            return "Punto de venta no encontrado: " + rq.optString("sales_point_id");
        } else if (bank == null || account == null || type == null) {
            return "Banco, cuenta o tipo de deposito no validos";
        } else if (Double.isNaN(amount) || amount <= 0) {
            return "El monto debe ser mayor a cero";
        }
        String id = rq.optString("id").isEmpty() ? String.valueOf(++nextDeposit) : rq.optString("id");
        deposits.put(obj("id", id, "datetime_deposit", date, "sales_point_id", salesPoint.getString("user"),
                "sales_point_name", salesPoint.getString("name"), "reference", rq.optString("reference"),
                "bank_id", bank.getString("id"), "bank_name", bank.getString("name"),
                "account_id", account.getString("id"), "account_name", account.getString("name"),
                "transference_type_id", type.getString("id"), "transference_type_name", type.getString("description"),
                "amount", money(amount), "reference1", rq.optString("client_account"), "reference2", "", "email", rq.optString("email"),
                "status", status, "comment", comment));
        return null;
    }

    /* ━━━━ HELPERS ━━━━ */

    private JSONObject user(String id) throws JSONException {
        return id == null ? null : find(users, "user", id.trim());
    }

    private JSONObject auth(String id, String password) throws JSONException {
        JSONObject u = user(id);
        return u != null && u.getString("password").equals(password) ? u : null;
    }

    /** The product sold: a TAE one of that Carrier_ID and Monto, a SERVICIO one for any positive amount. */
    private JSONObject product(String carrier, double amount) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("Carrier_ID").equals(carrier) && amount > 0
                    && (p.getString("Group").equals("SERVICIO") || num(p.getString("Monto")) == amount)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject commission(JSONObject u, String carrier) throws JSONException {
        return find(u.getJSONArray("commissions"), "carrier", carrier);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A real JSON array or JSON text of one (the app sends either); none gives an empty one. */
    private static JSONArray array(Object value) throws JSONException {
        return value == null ? new JSONArray() : new JSONArray(value.toString());
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private String folio() {
        return String.valueOf(nextFolio++);
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String shown(String iso) {
        Date date = parse(ISO, iso);
        return date == null ? iso : format(SHOWN, date);
    }
}
