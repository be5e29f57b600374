/*
 * Polls a URL once a minute for the race start time and stores it in the MTTimer. The first line
 * is read as seconds and stored as milliseconds; an empty or absent line stores 0. Any failure,
 * including a line that is not a number, is swallowed and keeps the timer's previous value. The
 * loop never ends on its own.
 */
package com.cydanex.clientsail.data;

import com.cydanex.client.gui.MTTimer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class StartTimeFilePoller extends Thread{
    private final URL url;
    private final MTTimer timer;

    public StartTimeFilePoller(URL url, MTTimer timer){
        this.url = url;
        this.timer = timer;
    }
    
    @Override
    public void run(){
        while(true){
            try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                        url.openStream()))) {

                String inputLine = null;

                if ((inputLine = in.readLine()) != null){
                    if(inputLine.equals("")){
                        timer.setRaceStartTime(0);
                    } else {
                        timer.setRaceStartTime(Long.valueOf(inputLine)*1000);
                    }
                } else {
                    timer.setRaceStartTime(0);
                }
            } catch (Exception e) {
            }
            try {
                //60 sec
                sleep (60000);
            } catch (Exception ex) {
            }
        }
    }
}
