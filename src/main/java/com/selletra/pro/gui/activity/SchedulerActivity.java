/*
 * Base for gauge screens that show one live OBD value fed by a command scheduler service.
 * Subclasses must set command and widget in their own onCreate. Once the service connects, the
 * command is registered through MessengerIO with BIND_LISTENER. Results come back through
 * callBackMessenger into CallBackHandler, and onPause sends UNBIND_LISTENER to unregister. The mirroring
 * flag is kept across recreation under the MIRRORED key and applied to the widget in onStart.
 */
package com.selletra.pro.gui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;
import com.galtania.widget.view.MirroringView;
import com.galtania.widget.view.MirroringWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SchedulerActivity extends MyActivity {

		private static long time = System.currentTimeMillis();
		private static String TAG = SchedulerActivity.class.toString();

		/**
		 * Null until onServiceConnected wraps the binder; MessengerIO calls made before that are
		 * passed null.
		 */
		protected Messenger cmdSchedulerMessenger = null;

		/**
		 * The single command registered with the scheduler; it must be set before the service
		 * connects.
		 */
		protected String command;
		private boolean isMirrored;

		/**
		 * Service connection to the commands scheduler, registering this activity
		 * to receive the results of the specified command.
		 */
		protected ServiceConnection cmdSchedulerConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {

						final Bundle bundle = new Bundle();

						bundle.putString("namePlug", "");
						bundle.putString("nameListener", "SchedulerActivity");
						MessengerIO.sendMsg(SchedulerActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.UNBIND_LISTENER, bundle);
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {

						Log.i("cmdSchedulerConnection", "onServiceConnected");

						cmdSchedulerMessenger = new Messenger(service);

						// The registration bundle carries a one-element command list, a
						// command-set name and the listener name that onPause uses again to
						// unregister.
						final ArrayList<String> commands = new ArrayList<>();

						commands.add(command);

						Bundle bundle = new Bundle();

						bundle.putStringArrayList("strListCommands", commands);
						bundle.putString("strnameCommands", "1");
						bundle.putString("nameListener", "SchedulerActivity");

						Log.i("cmdSchedulerConnection", "Sending message");

						MessengerIO.sendMsg(SchedulerActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.BIND_LISTENER, bundle);
				}
		};

		/**
		 * The Messenger receiving callback messages from the command scheduler.
		 */
		protected Messenger callBackMessenger = new Messenger(
				new SchedulerActivity.CallBackHandler(new WeakReference<SchedulerActivity>(this),
						new WeakReference<>(cmdSchedulerConnection)));

		protected MirroringWidget widget;
		public static final String MIRRORED = "mirrored";

		/**
		 * Holds the activity and the connection only through weak references, so queued messages
		 * do not keep a finished activity alive. Messages that arrive after the activity is
		 * collected are ignored. The connection reference is not null because
		 * cmdSchedulerConnection is declared above callBackMessenger and is initialized first.
		 */
		private static class CallBackHandler extends Handler {

				private WeakReference<SchedulerActivity>  activityReference;
				private WeakReference<ServiceConnection> cmdSchedulerConnectionReference;

				public CallBackHandler(WeakReference<SchedulerActivity> activityReference,
				                       WeakReference<ServiceConnection> cmdSchedulerConnectionReference) {
						this.activityReference = activityReference;
						this.cmdSchedulerConnectionReference = cmdSchedulerConnectionReference;
				}

				@Override
				public void handleMessage(Message msg) {

						Log.i("CallBackHandler", "handleMessage, msg.what=" + msg.what);

						final SchedulerActivity schedulerActivity = this.activityReference.get();

						if (null != schedulerActivity) {

								final Bundle bundle = msg.getData();

								// Receive the OBDResponse object carrying the command result
								OBDResponse response = (OBDResponse) bundle.getSerializable("OBDResponse");

								// CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT delivers a result and CALLBACK_CLOSE_SELF reports that the
								// connection closed; every code is then also passed to the base
								// Handler.
								switch (msg.what) {

										// Command result loaded
										case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT:

												Log.i("CallBackHandler", "handleMessage, " + "CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT=" + response.toString());

												// Only responses with a numeric value reach the
												// widget; other responses are logged as errors.
												if (response.isNumericReady()) {
														schedulerActivity.handleResult(response);

												} else {
														Logger.error(schedulerActivity, TAG, "isNumericReady false");
												}

												break;

										// Connection has been closed
										case CmdScheduler.CALLBACK_CLOSE_SELF:

												// On a closed connection the global connectionLost
												// flag is set, the user is told, and the screen
												// finishes.
												OBDCardoctorApplication.connectionLost = true;
												schedulerActivity.showToast(R.string.connection_lost);
												Logger.debug(schedulerActivity, TAG, "CmdScheduler" + ".CALLBACK_CLOSE_SELF");
												schedulerActivity.finish();
												break;

								}

								super.handleMessage(msg);
						}

				}

		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				String activityName = (String) getIntent().getExtras().getSerializable("activityName");
				// The mirroring state survives recreation; on a fresh start it begins as false.
				if (savedInstanceState != null) {
						isMirrored = savedInstanceState.getBoolean(MIRRORED);
				}

		}

		@Override
		protected void onStart() {
				super.onStart();
				// widget must already be assigned in the subclass's onCreate, because onStart
				// dereferences it.
				widget.setMirroring(isMirrored);

				widget.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// Each tap flips the stored flag and applies it to the clicked
								// view.
								isMirrored =! isMirrored;
								((MirroringView) v).setMirroring(isMirrored);
						}
				});
		}

		@Override
		protected  void onSaveInstanceState(Bundle outState){
				outState.putBoolean(MIRRORED, isMirrored);
				super.onSaveInstanceState(outState);
		}

		/**
		 * Declared final so every subclass unregisters this listener with UNBIND_LISTENER when it leaves
		 * the foreground.
		 */
		@Override
		protected final  void onPause(){

				final Bundle bundle = new Bundle();

				bundle.putString("nameListener", "SchedulerActivity");

				MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.UNBIND_LISTENER, bundle);

				super.onPause();

		}

		/**
		 * The formatter from the response is set before the value, so the value is displayed in
		 * that format.
		 */
		private void handleResult(OBDResponse response)
		{
				widget.setFormat(response.getDoubleFormatter());
				widget.setValue(response.getNumericDisplayResult());
		}

		@Override
		protected final ServiceConnection getServiceConnection() {
				return cmdSchedulerConnection;
		}

}
