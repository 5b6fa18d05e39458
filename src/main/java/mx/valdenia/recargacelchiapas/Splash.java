/*
 * Shows a loading animation for three seconds, then opens Login and finishes. A background thread
 * does the wait and starts the next activity. onDestroy interrupts that thread, and an interrupt
 * during the sleep jumps straight to the catch, skipping the start of Login.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

public class Splash extends AppCompatActivity {

    AVLoadingIndicatorView loader;
    /**
     * Holds the waiting thread so that onDestroy can interrupt it.
     */
    Thread timerLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loader = (AVLoadingIndicatorView) findViewById(R.id.avi_loader);
        startAnim();

        timerLogo = new Thread() {
            public void run() {
                try {
                    sleep(3000);//Tiempo de espera del logo.
                    Intent intent = new Intent(getApplication(), Login.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timerLogo.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the wait ends stops it, so Login does not open after the user has gone.
        timerLogo.interrupt();
    }

    public void startAnim(){
        loader.show();
    }
}
