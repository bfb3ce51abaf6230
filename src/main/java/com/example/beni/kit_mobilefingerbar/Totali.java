/*
 * Shows the bill for the current order: onCreate runs totalet, which calls the stored procedure
 * dbo.ihap_slave with Porosia.UID, fills a ListView with one row per item and sets the header
 * labels and the grand total. After that the screen waits for one of three buttons. fatura and
 * paragon print through a new Porosia, and kthehu prints nothing. All three then return to
 * Tavolina and close this screen. The back key, menu key and options menu are consumed with a
 * warning toast, so those buttons are the only way out.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Totali extends Activity {

    Connect con = new Connect();

    public String db_connect_string = "jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014";
    public String db_password = "PASSWORD_PLACEHOLDER";
    public String db_userid = "sa";

    public static class MultiSelectionSpinner {
    }

    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = new HashMap<String, String>();

    ArrayList<HashMap<String, String>> artikujt = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> mapa = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws; the
        // full-screen flags and fixed portrait orientation are set in the same place.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // permitAll lifts the StrictMode network check, so the JDBC call in totalet can run on the
        // UI thread without a NetworkOnMainThreadException; the screen blocks until the query
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_totali);

        // totali kete ekrani do i kete thirre
        totalet();

    }

    public void totalet() {
        Connection conn;
        // toa is the running total and ka the value from column 10 of the last row read. If the
        // query fails they stay 0 and null, and the labels below still get set.
        float toa = 0;
        String ka = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(Connect.db_connect_string,
                    Connect.db_userid, Connect.db_password);
            System.out.println("exec dbo.ihap_slave '" + Porosia.UID + "'");
            PreparedStatement stmt = conn.prepareStatement("exec dbo.ihap_slave ?");
            stmt.setString(1, String.valueOf(Porosia.UID));
            ResultSet rs = stmt.executeQuery();


            while (rs.next()) {
                // Column 8 is parsed as a float and summed; a null or non-numeric value throws,
                // which drops into the catch and leaves the list without an adapter.
                toa += Float.parseFloat(rs.getString(8));
                ka = rs.getString(10);
                mapa.put("ID", "Artikulli: " + rs.getString(5));
                mapa.put("Price", "Çmimi: " + rs.getString(7));
                int s = rs.getInt(6);
                mapa.put("Sasia", "" + s);
                artikujt.add(mapa);
                // A new map per row keeps each list entry distinct; reusing one map would make
                // every row show the last item.
                mapa = new HashMap<String, String>();
            }
            conn.close();
            ListView list = findViewById(R.id.listView);
            // The keys ID, Price and Sasia map in order onto the views Art, cmim and sasia in
            // R.layout.layout.
            SimpleAdapter adapter = new SimpleAdapter(this,
                    artikujt, R.layout.layout,
                    new String[]{"ID", "Price", "Sasia"}, new int[]{
                    R.id.Art, R.id.cmim, R.id.sasia});
            list.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
        }
        TextView ca = findViewById(R.id.cam);
        ca.setText(ka);

        TextView ta = findViewById(R.id.tav);
        ta.setText(Porosia.Tavolina);

        TextView cm = findViewById(R.id.cm);
        String pattern = "##.##";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        // The "##.##" pattern keeps at most two decimals and drops trailing zeros, e.g. 12.5 gives
        // "12.5 €", 3.456 gives "3.46 €" and 0 gives "0 €".
        String format = decimalFormat.format(toa);
        cm.setText(format + " €");
    }

    public void fatura(View view) {

        Porosia porosia = new Porosia();

        porosia.printfature();

        Intent intent = new Intent(Totali.this, Tavolina.class);
        startActivity(intent);
        // finish keeps this screen off the back stack, so returning from Tavolina cannot show a
        // bill that has already been printed.
        Totali.this.finish();

    }

    public void paragon(View view) {

        Porosia porosia = new Porosia();

        porosia.printparagon();

        Intent intent = new Intent(Totali.this, Tavolina.class);
        startActivity(intent);
        Totali.this.finish();

    }

    public void kthehu(View view) {

        Intent intent = new Intent(Totali.this, Tavolina.class);
        startActivity(intent);
        Totali.this.finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so the default behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Toast.makeText(this, "Kujdes!!!.",
                Toast.LENGTH_LONG).show();

        // Returning true lets the menu be shown, and the toast appears each time it is prepared.
        return true;
    }

    @Override
    public void onBackPressed() {

        Toast.makeText(this, "Kujdes!!!.",
                Toast.LENGTH_LONG).show();
    }
}
