/*
 * Remote exit switch: when SELF_DESTRUCT_IN_USE is true at construction, a background thread
 * waits, reads a text file over HTTP, waits again and, if the file calls for it, sends KILL_APP to
 * a WeakHandler. The handler's callback on this object then ends the process. Any failure to read
 * the file, or a file with no deciding line, counts as a request to exit.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class SelfDestruct implements IMessageHandler
{
    public boolean SELF_DESTRUCT_IN_USE = false;
    public String SELF_DESTRUCT_ADDRESS = "http://games.example/score/karate/destruct.txt";

    private Activity mMainActivity;
    /**
     * Static, so every instance shares it; the constructor creates it before starting the thread
     * that sends to it.
     */
    private static WeakHandler mHandler = null;
    public static int KILL_APP = 1;

    public SelfDestruct(Activity act)
    {
        mMainActivity = act;
        if ( SELF_DESTRUCT_IN_USE ) {
            // The handler must exist before checkForSelfDestruct runs, because the thread sends
            // through it.
            mHandler = new WeakHandler(this);
            checkForSelfDestruct();
        }
    }

    /**
     * Other message codes are ignored. The sleep blocks the handler's thread for 2 s before the
     * process exits.
     */
    public void handleMessageFromHandler(Message msg)
    {
        if ( msg.what == KILL_APP ) {

            do {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                }

                System.out.println("SELF DESTRUCTING APP !!!");
                System.exit(0);
            } while (true);
        }

    }

    private void checkForSelfDestruct()
    {
        System.out.println("checkForSelfDestruct : Checking for self destruct");

        // With the 4 s waits before and after the fetch and the 2 s wait in the handler, exit
        // comes at least 10 s after construction, plus the fetch time.
        final Runnable loadSelfDestruct = new Runnable() {
            public void run() {

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                }

                boolean shouldDestroy;

                try {
                    shouldDestroy = checkForSelfDestructImpl();
                    System.out.println("Should self destruct: " + shouldDestroy);
                } catch (Exception exc) {
                    System.out.println("Exception at selfdestruct: " + exc.toString());
                    // A thrown check is treated as a request to exit.
                    shouldDestroy = true;
                }

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                }

                if ( shouldDestroy ) {
                    mHandler.sendEmptyMessage(KILL_APP);
                }
            }
        };

        Thread gameStateThread = new Thread(loadSelfDestruct);
        gameStateThread.start();
    }

    /**
     * The result starts as true, so an empty file or one where every line has '#' leads to exit.
     * Example: lines "#note", "0" give false; lines "0", "1" give true; a line " 0" with a space
     * gives true.
     */
    private boolean checkForSelfDestructImpl()
    {
        boolean shouldSelfDestruct = true;

        try {
            URL url = new URL(SELF_DESTRUCT_ADDRESS);
            URLConnection conn = url.openConnection();

            conn.setDoInput(true);

            InputStream inStream = conn.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(inStream));

            String str;

            while (  (str = in.readLine()) != null  ) {
                // Lines containing '#' are skipped; the last other line decides the result.
                if ( str.contains("#") == false ) {
                    if ( str.equalsIgnoreCase("0") ) {
                        shouldSelfDestruct = false;
                    } else {
                        shouldSelfDestruct = true;
                    }
                }
            }

            if ( in != null ) {
               in.close();
            }

        } catch (Exception exc) {
            // After an exception the current value stands: true, unless a "0" line was read before
            // the failure.
            System.out.println("checkForSelfDestructImpl threw an exception: " + exc.toString());
        }

        return shouldSelfDestruct;
    }

}
