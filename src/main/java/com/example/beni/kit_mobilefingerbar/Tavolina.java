/*
 * Activity that lists table groups and tables fetched from SQL Server and opens an order for the
 * chosen table. onCreate builds one button per row of tavgroupsremote and shows the tables of
 * group 1, and tapping a group button reloads the table grid for that group id. Tapping a table
 * stores its name in Porosia.Tavolina and runs Porosia.hap_porosin. It then shows a toast if UID
 * comes back empty, or otherwise starts MyActivity and finishes. The back, menu and home keys are
 * consumed with a toast, so leaving goes through dalja or logout.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class Tavolina  extends Activity {
    Connect con = new Connect();
    public String db_connect_string="jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014";
    public String db_password="YOUR_DB_PASSWORD";
    public String db_userid="sa";
    public int btnwidth=340;
    public int btnheight=200;
    /**
     * Indexed by the table id from column 6 of i_view_tavolinat, so ids must stay below 50000. kam
     * holds column 4 and ta holds column 1, and the click handler reads them back by button id.
     */
    String   kam[] =new String[50000];
    String ta[] =new String[50000];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Permitting everything lets the JDBC calls below run on the main thread; under the
        // default policy Android would throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_tavolina);
        krijobutonatg();
        gjenerotavolinat(1);
    }


    /**
     * Builds one button per group row, taking its id from column 1 and its label from column 2 in
     * upper case. A click passes the button id to gjenerotavolinat as the group number. A database
     * error is printed and leaves whatever buttons were already added.
     */
    private void krijobutonatg(){
        TableLayout grupet = findViewById(R.id.grupe);
        grupet.removeAllViewsInLayout();
        grupet.setBaselineAligned(false);
        TableRow nr = null;
        LinearLayout linear = null;
        int ik=0;
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            Statement stmt = conn.createStatement();
            ResultSet rs;

            rs = stmt.executeQuery("SELECT * FROM dbo.tavgroupsremote");
            ik=0;
            nr = new TableRow(this);
            linear = new LinearLayout(this);
            linear.setBaselineAligned(false);
            nr.addView(linear);
            grupet.addView(nr);
            while ( rs.next() )
            {
                if(ik>2){
                    nr = new TableRow(this);
                    linear = new LinearLayout(this);
                    linear.setBaselineAligned(false);
                    nr.addView(linear);
                    grupet.addView(nr);
                    ik=0;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 5, 5); //left top right bottom

                Button btn = new Button(this);
                btn.setLayoutParams(params);
                btn.setWidth(btnwidth);
                btn.setHeight(btnheight);
                btn.setTypeface(null, Typeface.BOLD);
                btn.setText(rs.getString(2).toUpperCase());
                btn.setTextSize(18);
                btn.setBackgroundResource(R.drawable.cbtnbad);

                btn.setId(rs.getInt(1));
                linear.addView(btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gjenerotavolinat(btn.getId()) ;
                    }
                });
            }

            conn.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills the table grid for group gr, three buttons per row. ik counts buttons in
     * the current row, and a new row starts when it reaches 3, so 7 tables give rows of 3, 3 and
     * 1.
     */
    private void gjenerotavolinat(int gr){
        TableLayout tabela = findViewById(R.id.tabel);
        tabela.removeAllViewsInLayout();
        tabela.setBaselineAligned(false);

        TableRow nr = null;
        LinearLayout linear = null;
        try
        {

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            Statement stmt = conn.createStatement();
            ResultSet rs;
            rs = stmt.executeQuery("exec i_view_tavolinat "+gr);
            int ik=0;
            int ii=0;
            ik=0;
            nr = new TableRow(this);
            linear = new LinearLayout(this);
            linear.setBaselineAligned(false);
            nr.addView(linear);
            tabela.addView(nr);

            while ( rs.next() )
            {



                if(ik>2){
                    nr = new TableRow(this);
                    linear = new LinearLayout(this);
                    linear.setBaselineAligned(false);
                    nr.addView(linear);
                    tabela.addView(nr);
                    ik=0;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 5, 5); //left top right bottom

                Button btn = new Button(this);
                btn.setLayoutParams(params);
                btn.setWidth(btnwidth);
                btn.setHeight(btnheight);
                btn.setTypeface(null, Typeface.BOLD);
                btn.setTextSize(15);

                btn.setBackgroundResource(R.drawable.cbtnbad);
                btn.setId(rs.getInt(6));
                String kamarieri = rs.getString(4);
                kam[rs.getInt(6)] = kamarieri;
                ta[rs.getInt(6)] =rs.getString(1);


                String color = rs.getString(5);
                // When column 4 is non-null, the button gets the icon and a second line showing
                // that text in the colour from column 5. Otherwise only column 7 and column 1 are
                // shown.
                if (kamarieri==null){
                    kamarieri="";
                }else{

                    Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.imagey);
                    btn.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);

                    kamarieri="<br>"+kamarieri;
                }
                btn.setText(Html.fromHtml("<font>"+rs.getString(7)+" "+rs.getString(1)+"</font>"+"<font color='"+color+"'>"+kamarieri+"</font>"));
                linear.addView(btn);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Porosia porosia = new Porosia();
                        // The static field is set before hap_porosin because the procedure call
                        // reads it from there. An empty UID is the only failure signal. On success
                        // this activity finishes, so it does not stay under MyActivity.
                        Porosia.Tavolina = ""+ta[btn.getId()];
                        porosia.hap_porosin(""+btn.getId());

                        Log.d("UIDIIIII:", porosia.UID);


                        if (porosia.UID.equals("")){
                            Toast.makeText(getApplicationContext(), "Tavolina eshte shfrytezur!!!",
                                    Toast.LENGTH_LONG).show();
                        }else{
                            Intent myIntent = new Intent(Tavolina.this, MyActivity.class);
                            Tavolina.this.startActivity(myIntent);
                            largokta();
                        }
                    }
                });
                ii++;
                ik++;
            }
            conn.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void largokta(){
        finish();
    }


    /**
     * finish followed by System.exit(1) ends the whole process, not just this screen.
     */
    public void dalja(View oView) {
        finish();
        System.exit(1);

    }

    /**
     * Opens Login and finishes, so this activity is not kept underneath.
     */
    public void logout(View oView) {
        Intent myIntent = new Intent(Tavolina.this, Login.class);
        Tavolina.this.startActivity(myIntent);
        finish();

    }



    /**
     * Back, menu and home key-downs return true, which consumes the event after a toast; every
     * other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {

        if (i == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            // Disable back button
            return true;
        }
        if (i == KeyEvent.KEYCODE_MENU) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            // Disable menu button
            return true;
        }
        if (i == KeyEvent.KEYCODE_HOME) {
            Toast.makeText(this, "Kujdes!!!.",
                    Toast.LENGTH_LONG).show();
            // Disable home button
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }


    /**
     * Shows the toast each time the options menu is about to be prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        return true;
    }
    /**
     * Does not call super, so a back press never finishes the activity.
     */
    @Override
    public void onBackPressed() {

        Toast.makeText(this,"Kujdes!!!.", Toast.LENGTH_LONG).show();

    }

}
