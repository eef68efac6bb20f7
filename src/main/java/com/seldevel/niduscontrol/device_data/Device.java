/*
 * Holds one device's identity and status strings, which stay "error" unless the full constructor
 * fills them, plus two values the app may edit: the name and sVendor. deviceNamePost and
 * sVendorPost wrap the current value in a small XML document and pass it to devicePOST. devicePOST
 * sends that document to /setup.xml on the given host with the given user and password, and maps
 * the reply to 0, -1 or -2. The setters only store values, so a field is changed first and then
 * its matching post method is called.
 */
package com.seldevel.niduscontrol.device_data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Device {
	
	/**
	 * The sVendor range and name length are exposed through getters; setsVendor and setDeviceName
	 * store values as given, so callers compare against these limits themselves.
	 */
	private final int sVendorMin = 0;
	private final int sVendorMax = 32768; // 0..32768
	private final int nameSize = 16;

	private String version = "error";
	private String date = "error";


	//Fields that we change by app and post to the device
	private String deviceName = "error";
	/**
	 * -1 lies outside the 0..32768 range, so it cannot be taken for a value set within it.
	 */
	private int sVendor = -1;



	private String upTime = "error";
	private String vendor = "error";
	private String model = "error";
	private String mac = "error";
	private String xmlVer = "error";

	//Constructor with all values
	public Device(String version, String xmlVer, String mac, String model, String vendor,
				  int sVendor, String deviceName, String date, String upTime) {
		super();
		this.version = version;
		this.date = date;
		this.deviceName = deviceName;
		this.sVendor = sVendor;
		this.upTime = upTime;
		this.vendor = vendor;
		this.model = model;
		this.mac = mac;
		this.xmlVer = xmlVer;
	}

	// Constructor with default "error" values
	public Device() {
		super();
	}

	@Override
	public String toString() {
		String ret = "\n \t\t\t---DEVICE---"
				+ "\n \t\t Version : " + version
				+ "\n \t\t XmlVer : " + xmlVer
				+ "\n \t\t MAC : " + mac + "\n \t\t Model : " + model
				+ "\n \t\t Vendor : " + vendor + "\n \t\t Svendor : " + sVendor
				+ "\n \t\t Name : " + deviceName
				+ "\n \t\t Date : " + date
				+ "\n \t\t UpTime : " + upTime;
		return ret;
	}

	/**
	 * Returns 0 only when the status is 200 and the body, read line by line and joined without
	 * separators, is exactly "0". It returns -2 on status 401 and -1 on any other status, any
	 * other body or any exception. execute blocks until the reply arrives.
	 */
	public int devicePOST(String URL, String id, String pass, String sysSetupXmlString){
		HttpPost httpPost;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		httpPost = new HttpPost("http://" + URL + "/setup.xml");
		Credentials creds = new UsernamePasswordCredentials(id, pass);
		// Credentials are scoped to the URL's host and port; with no port in the URL, getPort
		// gives -1, which AuthScope treats as any port.
		httpClient.getCredentialsProvider().setCredentials
				(new AuthScope(httpPost.getURI().getHost(), httpPost.getURI().getPort()), creds);

		// If the body cannot be encoded, the exception is only printed and the request is still
		// sent, without a body.
		try {
			httpPost.setEntity( new StringEntity(sysSetupXmlString));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpResponse response;
		try {
			response = httpClient.execute(httpPost);
			org.apache.http.StatusLine s = response.getStatusLine();
			int code = s.getStatusCode();
			String reason = s.getReasonPhrase();
			Log.i("Http log", "Status Code : " +  code);
			Log.i("Http log", "Reason phrase : " +  reason);


			if(code==401) {
				return -2; //Unauthorized
			}else if (code==200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 65728);
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				String rep = builder.toString();
				Log.d("Http log", rep);
				if(rep.equals("0")){
					//SUCCESS
					return 0;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// A new client is built on each call and shut down here on every path, including the
			// early returns, so no connection outlives the call.
			httpClient.getConnectionManager().shutdown();
		}

		return -1; // Error
	}

	public int deviceNamePost(String URL, String id, String pass){
		// The name is concatenated into the element text exactly as stored.
		String sysSetupXmlString = "<Root><Device><DeviceName>" + deviceName + "</DeviceName></Device></Root>";
		return devicePOST(URL,id,pass, sysSetupXmlString);
	}

	public int sVendorPost(String URL, String id, String pass){
		// The int is written in decimal form as the element text.
		String sysSetupXmlString = "<Root><Device><SVendor>" + sVendor + "</SVendor></Device></Root>";

		return devicePOST(URL,id,pass, sysSetupXmlString);
	}


	//Getters and Setters
	public String getVersion() {
		return version;
	}

	public String getXmlVer() {
		return xmlVer;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}
	public String getVendor() {
		return vendor;
	}

	public String getUpTime() {
		return upTime;
	}

	public int getsVendor() {
		return sVendor;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDate() {
		return date;
	}

	public int getsVendorMin() {
		return sVendorMin;
	}

	public int getsVendorMax() {
		return sVendorMax;
	}

	public int getNameSize() {
		return nameSize;
	}

	public void setsVendor(int sVendor) {
		this.sVendor = sVendor;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
