/*
 * Test screen with one button that sends an HTTP DELETE for one of the user's cars through Volley.
 * It fetches the cars from the local database, drops the current user car, and sends the request
 * for the first one left. The server response or the parsed error is only written to the log.
 */
package com.selletra.pro.gui.activity;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.volley.VolleyInstance;
import com.selletra.pro.util.Messages;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.List;

public class TestActivity extends LocalizedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test3);
		findViewById(R.id.make_request).setOnClickListener(v -> {
			Car userCar = CarUtils.getUserCar(TestActivity.this);
			// The database fetch is called with the arguments CAR_STATE_ACTIVE, EXCLUDE_DEFAULT and the account's user id, and
			// returns a mutable list that is trimmed below.
			List<Car> cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(this).getUserId());
			//skip the current car
			for (int i = 0; i < cars.size(); i++) {
				// Only the first car with a matching id is removed. The loop breaks at once, since
				// removing shifts the later indices.
				if (cars.get(i).getId() == userCar.getId()) {
					cars.remove(i);
					break;
				}
			}
			// If the user car was the only one, nothing is sent.
			if(!cars.isEmpty()){
				VolleyInstance instance = VolleyInstance.getInstance();
				String sessionId = Account.getInstance(this).getSessionId();
				// The request targets the remote id of the first car left, along with the current
				// session id.
				String url = String.format("%s/api/UserCar/car?sessionId=%s&carId=%s", SupportSendHTTPMess.getGeneralUrl(), sessionId, cars.get(0).getRemoteId());
				StringRequest request = new StringRequest(Request.Method.DELETE,url , new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TestActivity", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TestActivity", String.valueOf(Messages.parse(error)));
					}
				});
				// Volley's DefaultRetryPolicy with a 30000 ms timeout, zero retries and a backoff
				// multiplier of 1.0, so a timeout fails at once.
				request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
				instance.addToRequestQueue(request);
			}
		});
	}

	private void requestRemoteCarsJson() {
		String sessionGuid = Account.getInstance(this).getSessionId();
		String url = String.format("%s%s%s", SupportSendHTTPMess.getGeneralUrl(), "/api/UserCar/cars?sessionId=", sessionGuid);

		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("TestActivity", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TestActivity", String.valueOf(Messages.parse(error)));
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		VolleyInstance.getInstance().addToRequestQueue(request);
	}
}
