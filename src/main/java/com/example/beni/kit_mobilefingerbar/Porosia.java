/*
 * Keeps one order session in static state and sends it to SQL Server stored procedures over jTDS
 * JDBC. hap_porosin starts a session by producing the UID that every later call sends. proceso_art
 * then fetches RoundID through roundID, inserts each queued item with add_porosin and ends with
 * prinporosi. printfature and printparagon send the same UID to their own procedures, and each
 * method opens and closes its own connection using the Connect instance's credentials.
 */
package com.example.beni.kit_mobilefingerbar;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

public class Porosia {
    public static int Init=1;

    public static String Kamarieri;

    public static String Tavolina;

    /**
     * Position n in Menush, Opsion, Sasia, Arti and Cmime describes one queued item, and a Menush
     * value of -1 marks an item that proceso_art skips and rarray drops. The r arrays are scratch
     * space for rarray.
     */
    public static Integer[] Menush = new Integer[50000];
    public static Integer[] rMenush = new Integer[50000];

    public static String[] Opsion = new String[50000];
    public static String[] rOpsion = new String[50000];

    public static String[] Sasia = new String[50000];
    public static String[] rSasia = new String[50000];

    public static String[] Arti = new String[50000];
    public static String[] rArti = new String[50000];

    public static String[] Cmime = new String[50000];
    public static String[] rCmime = new String[50000];

    Connect con = new Connect();
    public String db_connect_string = "jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014";
    public String db_password = "YOUR_DB_PASSWORD";
    public String db_userid = "sa";

    /**
     * RoundID is written only by roundID(), while UID is written by UID(), hap_porosin and its
     * failure path and is read by every procedure call, so hap_porosin has to run first.
     */
    public static int RoundID =0;
    public static String UID ="";

    public void UID(){
        UID = UUID.randomUUID().toString();
    }

    /**
     * Returns true only if the procedure runs without throwing. The text "null", which proceso_art
     * passes for an empty Opsion slot, is sent as an empty string, and numeric values are bound as
     * strings.
     */
    public boolean add_porosin( int artID, int roundID, String notes, String sasia){
        if (notes.equals("null")) {
            notes = "";
        }
        try{
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            PreparedStatement stmt = conn.prepareStatement("exec i_insert_slave_by_menuid2 ?,?,?,?,?,?");
            System.out.println("exec i_insert_slave_by_menuid2 '"+UID+"','"+sasia+"','"+Porosia.Kamarieri+"','"+roundID+"','"+artID+"','"+notes+"'");
            stmt.setString(1, UID);
            stmt.setString(2, sasia);
            stmt.setString(3, Porosia.Kamarieri);
            stmt.setString(4, String.valueOf(roundID));
            stmt.setString(5, String.valueOf(artID));
            stmt.setString(6, notes);
            stmt.execute();
            conn.close();
            return true;
        }
        catch (Exception except){
            except.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces UID with a fresh random value, then each row from ihap_faturen overwrites it with
     * column 2, so the last row wins and with no rows the random value stays. The procedure gets
     * the static Tavolina field, not the argument. On any exception UID becomes empty, which is
     * the failure signal callers check.
     */
    public void hap_porosin( String tavolina){
        UID();
        try{
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            PreparedStatement stmt = conn.prepareStatement("exec dbo.ihap_faturen ?,?,?");
            stmt.setString(1, UID);
            stmt.setString(2, Kamarieri);
            stmt.setString(3, Tavolina);
            ResultSet rs;
            rs = stmt.executeQuery();
            while (rs.next())
            {
                System.out.println("exec dbo.ihap_faturen '"+UID+"','"+Kamarieri+"','"+Tavolina+"'");
                UID = rs.getString(2);
                Log.d("UIDManager:", UID);
            }
            conn.close();
        }
        catch (Exception except){
            except.printStackTrace();
            UID = "";
        }
    }



        /**
         * Whether or not the call succeeds, Opsion and Sasia are then replaced by empty arrays, so
         * their slots read as null until they are refilled; Menush, Arti and Cmime are kept.
         */
        public void prinporosi( int roundID){

            try{
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
                PreparedStatement stmt = conn.prepareStatement("exec iprint_porosia ?,?");
                stmt.setString(1, UID);
                stmt.setString(2, String.valueOf(roundID));
                stmt.execute();
                conn.close();
            }
            catch (Exception except){
                except.printStackTrace();
            }
            Opsion = new String[50000];
            Sasia = new String[50000];
        }

        /**
         * Sends only UID; failures are printed, and the caller gets no result either way.
         */
        public void printfature(){

            try{
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
                PreparedStatement stmt = conn.prepareStatement("exec  dbo.imbyll_faturen_fiskal ?");
                stmt.setString(1, UID);
                stmt.execute();
                conn.close();
            }
            catch (Exception except){
                except.printStackTrace();
            }
        }

        public void printparagon(){

            try{
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
                PreparedStatement stmt = conn.prepareStatement("exec  dbo.imbyll_faturen_par ?");
                stmt.setString(1, UID);
                stmt.execute();
                conn.close();
            }
            catch (Exception except){
                except.printStackTrace();
            }
        }

        /**
         * The round number is fetched first so that all inserts and the final print share it.
         * add_porosin sits before && so it still runs for every item after a failure; results
         * true, false, true give false.
         */
        public  boolean proceso_art(int i){
            roundID();
            boolean derguar = true;
            for(int i1=0; i1<i ;i1=i1+1){

                int vlera = Menush[i1];
                String ops = ""+Opsion[i1];
                String sasi = ""+Sasia[i1];
                Log.w("Conni: ", ""+Opsion[i1]);
                if(vlera != -1) {
                    derguar = add_porosin(vlera,RoundID,ops,sasi) && derguar;
                }
            }
            prinporosi( RoundID);
            return derguar;
        }

        /**
         * Moves kept items to the front in their original order. tt is the write position: a -1
         * entry decrements it and the shared increment restores it. Example with Menush 5, -1, 7:
         * 5 goes to slot 0, tt stays 1 for the -1, and 7 goes to slot 1.
         */
        public static void rarray (int i){
            int tt =0;
            for(int i1=0; i1<i ;i1=i1+1) {
                String vlera = "" + Menush[i1];
                String ops = "" + Opsion[i1];
                String sas = "" + Sasia[i1];
                String cmim = "" + Cmime[i1];
                String art = "" + Arti[i1];

                if (vlera.equals("-1") || vlera.equals(null)) {
                    tt--;
                } else {
                    // Concatenation turns any null slot into the text "null", and only the option
                    // text is cleared back to empty.
                    if (ops.equals("null")) {
                        ops = "";
                    }
                    System.out.print(sas);
                    rArti[tt] = art;
                    rCmime[tt] = cmim;
                    rSasia[tt] = sas;
                    rOpsion[tt] = ops;
                    rMenush[tt] = new Integer(vlera);
                    System.out.println("vlera:" + vlera);
                    System.out.println("vargu:" + tt + rMenush[tt]);
                    System.out.println("vargu ops:" + tt + rOpsion[tt]);
                    System.out.println("vargu sasia:" + tt + rSasia[tt]);
                }
                tt++;
            }

            Sasia = rSasia.clone();
            Arti = rArti.clone();
            Cmime = rCmime.clone();
            Menush = rMenush.clone();
            Opsion = rOpsion.clone();
        }

        public static void fixso( int i){
        }



    /**
     * Stores column 1 of the last returned row in RoundID. With no rows or on failure RoundID
     * keeps its previous value, and the lookup uses UID, so a session must already be open.
     */
    public void roundID(){
        try{
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            PreparedStatement stmt = conn.prepareStatement("exec dbo.ihap_slave_roundid ?");
            stmt.setString(1, UID);
            ResultSet rs;
            rs = stmt.executeQuery();
            while (rs.next())
            {
                RoundID = rs.getInt(1);
            }
            conn.close();
        }
        catch (Exception except){
            except.printStackTrace();
        }
    }

}
