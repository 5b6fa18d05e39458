package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Utils.Global;
import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the replacement servers on 127.0.0.1 with Global pointed at them,
 * waiting for the app's requests, and moving between screens as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static final String USER = "5512345678";
    protected static final String PASS = "Clave#123";

    protected ReplacementServer server;
    private HttpServer fixed;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        Global.URL = "http://127.0.0.1:" + server.port() + "/service.asmx/";
        Global.URL_COADSY = "http://127.0.0.1:" + server.port() + "/";
        // Each test has a new application and data folder: the process-wide helper goes with it.
        Field instance = DbManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    /** From now on every request, to either server, gets `body`: a reply the replacement never gives. */
    protected void replyAll(final String body) throws IOException {
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        fixed.start();
        Global.URL = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/service.asmx/";
        Global.URL_COADSY = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the condition holds: requests finish on their own threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("Timed out waiting for " + what);
    }

    /** Runs `leave` while the requests it starts are held back, then lets them answer. */
    protected static void beforeTheReplies(Runnable leave) throws Exception {
        final CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        try {
            leave.run();
        } finally {
            held.countDown();
        }
        answered();
    }

    /** Runs the main looper until the requests sent so far are answered: AsyncTasks run one at a time. */
    protected static void answered() throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                answered.countDown();
            }
        });
        waitFor("the replies", new Callable<Boolean>() {
            public Boolean call() {
                return answered.getCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that `from` starts, checks it is `screen` and opens it. */
    protected static <A extends Activity> A next(final Activity from, Class<A> screen) throws Exception {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in on the Login screen as a user would and returns the Principal screen it opens. */
    protected static Principal login(String user, String pass) throws Exception {
        Login login = open(Login.class, new Intent());
        type(login, R.id.login_edit_user, user);
        type(login, R.id.login_edit_password, pass);
        login.findViewById(R.id.login_btn_login).performClick();
        return next(login, Principal.class);
    }

    /** Taps the entry of a list (the main menu, the side drawer) that shows `label`. */
    protected static void tapEntry(RecyclerView list, String label) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.item_menu_texto);
            if (title != null && label.equals(title.getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("No entry " + label);
    }

    /** Opens a screen from the main menu of a logged-in user. */
    protected static <A extends Activity> A fromMenu(Principal principal, String label, Class<A> screen) throws Exception {
        tapEntry((RecyclerView) principal.findViewById(R.id.principal_recycler), label);
        return next(principal, screen);
    }

    /** The message of the dialog shown last (DialogAlert and the AlertDialogs). */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks a spinner's entry as a user would; its listener runs as the looper idles. */
    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the screen's pager (R.id.viewpager) shows. */
    protected static int page(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Taps the positive button ("Aceptar", "Si") of the dialog shown last. */
    protected static void pressOk() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog fragment shown under `tag`, gives its message and closes it. */
    protected static String answer(final AppCompatActivity activity, final String tag) throws Exception {
        waitFor(tag, new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        String message = dialogMessage();
        pressOk();
        return message;
    }
}
