/*
 * Loads recorded speed and MAF samples from a bundled asset, then replays them onto a chart in
 * real time. In onCreate the text file is parsed into three parallel lists. A background thread
 * then walks the samples, sleeping for each recorded gap and posting the sample index to a Handler
 * on the UI thread, which appends one point per series to the Drawer. onDestroy stops the thread
 * and drops queued messages so no point is drawn after teardown.
 */
package com.galtania.chartbuilder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Button;

import com.galtania.chartbuilder.gui.Drawer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends Activity {
	Drawer drawer;
	/**
	 * Timestamps of the "Speed" lines; only this list supplies the replay delays.
	 */
	ArrayList<Double> speedTime = new ArrayList<Double>();
	ArrayList<Double> speedValue = new ArrayList<Double>();
	/**
	 * Filled independently of the speed lists, so index m pairs the m-th MAF line with the m-th
	 * Speed line.
	 */
	ArrayList<Double> MAFValue = new ArrayList<Double>();
	int chartsValue = 0;
	
	Button button1, button2, button3, button4, button5;
	Thread myThread;
	/**
	 * Created during activity construction, so it is bound to the main looper and handleMessage
	 * runs on the UI thread where the Drawer may be touched.
	 */
	Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
             switch (msg.what)
             {
               case 1:
            	   {
            		       // The x coordinate is the current wall-clock time, not the recorded
            		       // timestamp, and both series share it.
            		       double xf = System.currentTimeMillis();
            		       // arg1 carries the sample index m sent by the replay thread; the loop
            		       // bound keeps it within both lists.
            		       double yf1 = speedValue.get(msg.arg1);
            		       double yf2 = MAFValue.get(msg.arg1);
            		   	   double[] xar = {xf,xf};
            		       double[] yar2 = {yf1,yf2};
            		       drawer.setPoint(xar, yar2);
            	   }
                 break;  
             }
          }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawer = new Drawer(this, null);
		setContentView(drawer);
		drawer.initChart(2,new int[] {0,1},new int[] {0,1});
		
		InputStream ims = null;
		try {
	        ims = getBaseContext().getAssets().open("1345472502800.txt");
	        System.out.println();
	    	BufferedReader bf = new BufferedReader(new InputStreamReader(ims));

	    	String str;
    		 
			// Each line is split on ';', with field 0 used as the time and field 3 as the value; a
			// line containing both words is added to both series.
			while ((str=bf.readLine())!=null)
			{	
				if(str.contains("Speed"))
				{	
					String[] mystring = str.split(";");
					speedTime.add(Double.parseDouble(mystring[0]));
					speedValue.add(Double.parseDouble(mystring[3]));
				}
				if(str.contains("MAF"))
				{	
					String[] mystring = str.split(";");
					MAFValue.add(Double.parseDouble(mystring[3]));
				}
			}	    	
	    	
	      } catch (IOException e) {
	    	  e.printStackTrace();
	      } finally {
	    	  if (ims != null) {
	    		  try {
	    			  ims.close();
	    		  } catch (IOException e) {
	    			  e.printStackTrace();
	    		  }
	    	  }
	      }
		    
		    // Replays the recorded samples, waiting the recorded interval between them
		    myThread = new Thread("chartbuilder unused"){
			    @Override
			    public void run(){
		    		// Runs only while m+1 exists in speedTime and m exists in speedValue and
		    		// MAFValue, so every get here and in the handler stays in range.
		    		for(int m=0;m<100500 && m+1<speedTime.size() && m<speedValue.size() && m<MAFValue.size();m++)
		    		{
					try {
						// The gap between consecutive timestamps is truncated to int and used as
						// milliseconds; for example timestamps 1000.0 and 1250.7 give a 250 ms
						// sleep.
						sleep((int)(speedTime.get(m+1)-speedTime.get(m)));
						 myHandler.obtainMessage(1, m,m).sendToTarget();
					} catch (InterruptedException e) {
						// An interrupt from onDestroy ends the replay here; if it arrives outside
						// sleep, the next sleep throws at once.
						e.printStackTrace();
						return;
					}
					
		    		}	
		    }
		    };
		    myThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	 protected void onPause(){
	        super.onPause();
	 }
	 
	 protected void onStop(){
	     super.onStop();
	 	}
	 
	@Override
	protected void onStart() {
	 	super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (myThread != null) {
			myThread.interrupt();
		}
		// Removes index messages already queued, so handleMessage cannot draw after the activity
		// is gone.
		myHandler.removeMessages(1);
		super.onDestroy();
	}

}
