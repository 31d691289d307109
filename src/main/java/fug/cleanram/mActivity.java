/*
 * Lays out the launcher screen and keeps its views and memory figures in static fields, which the
 * clean task writes and other classes and tests read. It starts the clean with argument 0 only
 * after the views are found.
 */
package fug.cleanram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Launcher screen. It runs a quick clean as it opens; ClearRAM fills the fields below and shows
 * btn_ok, which opens the RAM screen with the figures.
 */
public class mActivity extends Activity {

    static Context context;
    static boolean isClearsEnabled;
    static int RAM_PERSENT;
    static String RAM_ALL;
    static String RAM_FREE;
    static Button btn_ok;
    static TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;

        textView = (TextView) findViewById(R.id.textView);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three figures go to Settings as extras: RAM_PERSENT as an int, the other two
                // as strings. finish() then removes this screen, so Back does not return to it.
                Intent intent = new Intent(context, Settings.class);
                intent.putExtra(PrefsName.RAM_ALL, RAM_ALL);
                intent.putExtra(PrefsName.RAM_FREE, RAM_FREE);
                intent.putExtra(PrefsName.RAM_PERSENT, RAM_PERSENT);
                startActivity(intent);
                finish();
            }
        });

        new ClearRAM(this, 0).execute();
    }
}
