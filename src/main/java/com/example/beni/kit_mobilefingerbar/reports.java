/*
 * Lists the report rows for Porosia.UID: on creation, totalet runs dbo.ihap_slave on the UI
 * thread, as Totali does, but reads a different column layout. Column 1 is the article, column 2
 * the quantity, column 3 the total and column 4 a date. These go into one map per row, and a
 * SimpleAdapter binds the rows to R.layout.rptlist. Any failure is logged and shown as a "Gabim"
 * toast, and the list is then left empty.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class reports extends Activity {

    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = new HashMap<String, String>();

    ArrayList<HashMap<String, String>> artikujt = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> mapa = new HashMap<String, String>();

    Connect con = new Connect();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_reports);

        // totali kete ekrani do i kete thirre
        totalet();

    }



    public void totalet() {
        Connection conn;
        // toa sums column 3 over all rows but is never shown on this screen.
        float toa = 0;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(Connect.db_connect_string,
                    Connect.db_userid, Connect.db_password);

            PreparedStatement stmt = conn.prepareStatement("exec dbo.ihap_slave ?");
            stmt.setString(1, String.valueOf(Porosia.UID));
            ResultSet rs = stmt.executeQuery();

            Log.w("Conn: ","exec dbo.ihap_slave");
            while (rs.next()) {
                toa += Float.parseFloat(rs.getString(3));
                mapa.put("ID", "Artikulli: " + rs.getString(1));
                int s = rs.getInt(2);
                mapa.put("Sasia", "" + s);
                // The total is parsed and turned back into text, so "12.50" shows as "12.5"; a
                // non-numeric value throws and ends the loop.
                mapa.put("Total", ""+Float.parseFloat(rs.getString(3)));
                mapa.put("Data", rs.getString(4));
                artikujt.add(mapa);
                // Each row gets a fresh map so list entries do not share state.
                mapa = new HashMap<String, String>();
            }
            conn.close();


            ListView list = findViewById(R.id.listarpt);


            // The Data key is bound to the view cmim, so the date appears where the layout's price
            // view sits.
            SimpleAdapter adapter = new SimpleAdapter(this,
                    artikujt, R.layout.rptlist,

                    new String[]{"ID", "Data", "Sasia", "Total"}, new int[]{
                    R.id.Art, R.id.cmim, R.id.sasia,R.id.total});
            list.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
        }

    }
}
