/*
 * Downloads or loads an XML status document, flattens it into one string and walks it with a pull
 * parser, turning leaf texts into the app's device, network and values objects. parseStore keeps
 * per-section flags that flip on the whitespace text following a section tag, collects leaf texts
 * into positional attribute lists, and builds one entry object whenever an Entry element closes.
 * The create methods map those lists by position, defaulting missing or non-numeric fields, so
 * they must be called after parseStore on the same instance. parsePrint runs the same
 * preprocessing but only logs tags and leaf texts.
 */
package com.seldevel.niduscontrol.parser;

import android.content.Context;
import android.util.Log;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.device_data.Device;
import com.seldevel.niduscontrol.network_data.Network;
import com.seldevel.niduscontrol.values_data.AnalogEntry;
import com.seldevel.niduscontrol.values_data.ComEntry;
import com.seldevel.niduscontrol.values_data.DeviceEntry;
import com.seldevel.niduscontrol.values_data.EmailEntry;
import com.seldevel.niduscontrol.values_data.GroupEntry;
import com.seldevel.niduscontrol.values_data.InputEntry;
import com.seldevel.niduscontrol.values_data.Modbus;
import com.seldevel.niduscontrol.values_data.ModemEntry;
import com.seldevel.niduscontrol.values_data.OutputEntry;
import com.seldevel.niduscontrol.values_data.PingEntry;
import com.seldevel.niduscontrol.values_data.Portal;
import com.seldevel.niduscontrol.values_data.RegisterEntry;
import com.seldevel.niduscontrol.values_data.SensorEntry;
import com.seldevel.niduscontrol.values_data.Values;
import com.seldevel.niduscontrol.values_data.Watchdog;
import com.seldevel.niduscontrol.values_data.WeightDayEntry;
import com.seldevel.niduscontrol.values_data.WeightSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	/**
	 * Used only to open the bundled raw resource when the address selects local data.
	 */
	private Context context;
	private String ip;
	
	public XMLParser(Context ctx, String ip) { this.context = ctx; this.ip = ip; }
	
	/**
	 * Each attribute list gathers leaf texts in document order, and a create method later reads
	 * them by index, so the element order in the XML fixes the field mapping; these section-level
	 * lists are never reset, so a second parseStore on the same instance appends after the first
	 * run's values.
	 */
	private ArrayList<String> deviceAttributes = new ArrayList<String>();
	private ArrayList<String> networkAttributes = new ArrayList<String>();
	
	/**
	 * Each finished entry list is paired with an indented pending list that fills during one Entry
	 * and is replaced with a fresh list when that Entry closes.
	 */
	private ArrayList<ComEntry> com = new ArrayList<ComEntry>();
		private ArrayList<String> comAttributes = new ArrayList<String>();
	
	private ArrayList<String> portalAttributes = new ArrayList<String>();
	
	private ArrayList<ModemEntry> modems = new ArrayList<ModemEntry>();
		private ArrayList<String> modemAttributes = new ArrayList<String>();
		
	private ArrayList<EmailEntry> email = new ArrayList<EmailEntry>();
		private ArrayList<String> emailAttributes = new ArrayList<String>();
		
	private ArrayList<InputEntry> inputs = new ArrayList<InputEntry>();
		private ArrayList<String> inputAttributes = new ArrayList<String>();
		
	private ArrayList<OutputEntry> outputs = new ArrayList<OutputEntry>();
		private ArrayList<String> outputAttributes = new ArrayList<String>();
		
	private ArrayList<AnalogEntry> analog = new ArrayList<AnalogEntry>();
		private ArrayList<String> analogAttributes = new ArrayList<String>();
		
	private ArrayList<SensorEntry> sensors = new ArrayList<SensorEntry>();
		private ArrayList<String> sensorAttributes = new ArrayList<String>();
		
	private ArrayList<PingEntry> ping = new ArrayList<PingEntry>();
		private ArrayList<String> pingAttributes = new ArrayList<String>();
		
	private ArrayList<DeviceEntry> devices = new ArrayList<DeviceEntry>();
	private ArrayList<GroupEntry> groups = new ArrayList<GroupEntry>();
	private ArrayList<RegisterEntry> registers = new ArrayList<RegisterEntry>();
		/**
		 * Modbus devices, groups and registers fill from separate Devices, Groups and Registers
		 * subsections of Modbus, each with its own pending list.
		 */
		private ArrayList<String> modbusDeviceAttributes = new ArrayList<String>();
		private ArrayList<String> modbusGroupAttributes = new ArrayList<String>();
		private ArrayList<String> modbusRegisterAttributes = new ArrayList<String>();
		
	private ArrayList<String> weightSystemAttributes = new ArrayList<String>();
	/**
	 * A Scales Entry's own leaves go to weightSystemAttributes while its nested Registers entries
	 * become WeightDayEntry objects in weightDays, which are handed to the WeightSystem when the
	 * outer Entry closes.
	 */
	private ArrayList<WeightSystem> weightSystems = new ArrayList<WeightSystem>();
	private ArrayList<WeightDayEntry> weightDays = new ArrayList<WeightDayEntry>();
		private ArrayList<String> weightDayAttributes = new ArrayList<String>();
	
	
	/**
	 * Reads the same source as parseStore and writes each start tag, end tag and leaf text to the
	 * log without storing anything; unlike parseStore it tolerates a failed connection and a
	 * missing XML declaration.
	 */
	public void parsePrint() {
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			
			InputStream in_s = null;
			
			// This exact address reads the packaged values resource, so parsing can run without a
			// device on the network.
			if(ip.equals("1.2.3.4")) {
				in_s = context.getResources().openRawResource(R.raw.values);
			}
			else {
				try {
					URL url = new URL("http://" + ip + "/values.xml");
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					// Reads time out after 10 seconds and connecting after 15; an IOException here
					// leaves in_s null, and the null checks below then parse an empty string.
					con.setReadTimeout(10000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					in_s = con.getInputStream();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			BufferedReader rd = null;
			
			// readLine drops line breaks, so a text value spread over lines is joined with no
			// separator, for example "a" and "b" on two lines become "ab".
			if(in_s != null)
				rd = new BufferedReader(new InputStreamReader(in_s), 4096);
			
			String line;
			StringBuilder sb = new StringBuilder();
			
			while(rd != null) {
				line = rd.readLine();
				if(line == null)break;
				sb.append(line);
			}
			
			if(rd != null)
				rd.close();
			
			String contentOfMyInputStream = sb.toString();
			
			// Drop the XML declaration and separate adjacent tags so empty elements produce a TEXT event
			int stop = contentOfMyInputStream.indexOf("?>");
			// When no declaration is present the whole content is kept rather than cut.
			if(stop >= 0)
				contentOfMyInputStream = contentOfMyInputStream.substring(stop + 2);
			// Without the inserted space, "<A></A>" would give no TEXT event and the element's
			// empty value would be skipped; with it, "<A> </A>" yields a whitespace TEXT that is
			// logged as empty.
			contentOfMyInputStream = contentOfMyInputStream.replaceAll("><", "> <");
			
			// getBytes uses the platform default charset, and passing null as the encoding to
			// setInput lets the parser pick one itself.
			in_s = new ByteArrayInputStream(contentOfMyInputStream.getBytes());
			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in_s, null);
			
			String tagName = "";
			String tagText = "";
			
			// Only tag events update previousEventType, so during a TEXT event it tells whether
			// the last tag was an opening or a closing one.
			int previousEventType = 0;
			int eventType = parser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						eventType = parser.next();
						break;
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						Log.i("tagName" , "<" + tagName + ">");
						previousEventType = eventType;
						eventType = parser.next();
						break;
					case XmlPullParser.TEXT:
						tagText = parser.getText();
						// isWhitespace must be read before next(), because the call moves the
						// parser past this text.
						boolean isEmpty = parser.isWhitespace();
						eventType = parser.next();
						
						// A text framed by a start tag and an end tag is an element's own value;
						// whitespace between sibling tags fails this test and is not logged.
						if(previousEventType == XmlPullParser.START_TAG && eventType == XmlPullParser.END_TAG) {
							if(isEmpty)
								Log.i("tagText", "empty");
							else
								Log.i("tagText", "" + tagText);
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						Log.i("tagName" ,"</" + tagName + ">");
						previousEventType = eventType;
						eventType = parser.next();
						break;
					default:
						break;
				}
			}
			
		} catch(XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the attribute and entry lists from values.xml in one pass; section flags track where
	 * the parser is, and every decision happens on TEXT events, which the inserted spaces
	 * guarantee after every tag. Afterwards createDevice, createNetwork and createValues read what
	 * was collected.
	 */
	public void parseStore() {
		long startTime = System.currentTimeMillis();
		
		// Boxed Boolean flags flipped with ! act as open/closed switches; each section's opening
		// and closing tag are each followed by one whitespace text, so the flag turns on after the
		// start tag and off after the end tag.
		Boolean entryReading = false;
		Boolean deviceReading = false;
		Boolean networkReading = false;
		Boolean valuesReading = false;
		Boolean comReading = false;
		Boolean portalReading = false;
		Boolean modemsReading = false;
		Boolean emailReading = false;
		Boolean inputsReading = false;
		Boolean outputsReading = false;
		Boolean analogReading = false;
		Boolean sensorsReading = false;
		Boolean watchdogReading = false;
		
		Boolean modbusReading = false;
		Boolean modbusDevicesReading = false;
		Boolean modbusGroupsReading = false;
		Boolean modbusRegistersReading = false;
		
		Boolean scalesReading = false;
		Boolean scalesRegistersReading = false;
		// A separate flag for Entry elements inside Scales Registers lets a nested Entry close
		// without ending the outer Scales Entry, which is tracked by entryReading.
		Boolean entryScalesRegistersReading = false;
		
		InputStream in_s = null;
		
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			
			// The same address test as in parsePrint selects the packaged resource instead of an
			// HTTP request.
			if(ip.equals("1.2.3.4")){
				in_s = context.getResources().openRawResource(R.raw.values);
			}
            else {
            	try {
            		// The request goes through the Apache HttpClient and, unlike parsePrint, sets
            		// no timeouts; the response body stream becomes in_s.
            		HttpGet httpGet = new HttpGet("http://" + ip + "/values.xml");
            		HttpClient httpclient = new DefaultHttpClient();
            	 
            		HttpResponse response = httpclient.execute(httpGet);
            		HttpEntity httpEntity = response.getEntity();
            	 
            		in_s = httpEntity.getContent();
            	} catch(IOException e) {
            		e.printStackTrace();
            	}
            }
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(in_s), 4096);
			
			String line;
			StringBuilder sb = new StringBuilder();
 
			// Lines are concatenated without separators before the string edits below.
			while((line = rd.readLine()) != null)
				sb.append(line);
			
			rd.close();
 
			// Drop the XML declaration and separate adjacent tags so empty elements produce a TEXT event
			String contentOfMyInputStream = sb.toString();
			// Cuts everything up to and including the "?>" that closes the XML declaration, so
			// parsing starts at the root element.
			contentOfMyInputStream = contentOfMyInputStream.substring(contentOfMyInputStream.indexOf("?>") + 2);
			// Every tag boundary gains a whitespace TEXT event; the section toggles, the leaf test
			// and the Entry-end test below all depend on these events existing.
			contentOfMyInputStream = contentOfMyInputStream.replaceAll("><", "> <");
			in_s = new ByteArrayInputStream(contentOfMyInputStream.getBytes());
			
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in_s, null);
			
			int eventType = parser.getEventType();
			String tagName = "";
			// TEXT events leave this unchanged, so in the TEXT case it holds the kind of the most
			// recent tag event.
			int previousEventType = 0;
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						eventType = parser.next();
						break;
					case XmlPullParser.START_TAG:
						// tagName keeps the name of the last start or end tag, and the TEXT case
						// uses it to decide which section flag to flip.
						tagName = parser.getName();
						previousEventType = eventType;
						eventType = parser.next();
						break;
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						previousEventType = eventType;
						eventType = parser.next();
						break;
					case XmlPullParser.TEXT:
						String tagText = parser.getText();
						// Captured before next() moves the parser on; a whitespace-only value is
						// stored as an empty string below.
						Boolean isEmpty = parser.isWhitespace();
						
						// The whitespace after a section tag toggles the matching section flag
						if(tagName.equals("Device"))
							deviceReading = !deviceReading;
						else if(tagName.equals("Network"))
							networkReading = !networkReading;
						else if(tagName.equals("Values"))
							valuesReading = !valuesReading;
						else if(tagName.equals("Com") && valuesReading)
							comReading = !comReading;
						else if(tagName.equals("Portal") && valuesReading)
							portalReading = !portalReading;
						else if(tagName.equals("Modems") && valuesReading)
							modemsReading = !modemsReading;
						else if(tagName.equals("Email") && valuesReading) {
							// An element named Email inside an Entry would otherwise flip the
							// Email section flag, so the toggle is skipped while an Entry is open.
							if(!entryReading)
								emailReading = !emailReading;
						}
						else if(tagName.equals("Inputs") && valuesReading)
							inputsReading = !inputsReading;
						else if(tagName.equals("Outputs") && valuesReading)
							outputsReading = !outputsReading;
						else if(tagName.equals("Analog") && valuesReading)
							analogReading = !analogReading;
						else if(tagName.equals("Sensors") && valuesReading)
							sensorsReading = !sensorsReading;
						else if(tagName.equals("Watchdog") && valuesReading)
							watchdogReading = !watchdogReading;
						else if(tagName.equals("Modbus") && valuesReading)
							modbusReading = !modbusReading;
						else if(tagName.equals("Devices") && valuesReading && modbusReading)
							modbusDevicesReading = !modbusDevicesReading;
						else if(tagName.equals("Groups") && valuesReading && modbusReading)
							modbusGroupsReading = !modbusGroupsReading;
						else if(tagName.equals("Registers") && valuesReading && modbusReading)
							modbusRegistersReading = !modbusRegistersReading;
						else if(tagName.equals("Scales") && valuesReading)
							scalesReading = !scalesReading;
						else if(tagName.equals("Registers") && valuesReading && scalesReading)
							scalesRegistersReading = !scalesRegistersReading;
						else if(tagName.equals("Entry") && scalesRegistersReading)
							entryScalesRegistersReading = !entryScalesRegistersReading;
						else if(tagName.equals("Entry"))
							entryReading = !entryReading;
						
						// The toggles run before advancing, so the whitespace after "</Entry>" has
						// already switched entryReading off when a following "</Com>" is seen;
						// that stops the section's closing tag from building an extra entry.
						eventType = parser.next();
						
						// A START_TAG followed by TEXT and then END_TAG marks a leaf value; the
						// else-if chain sends it to the first open section, so for example inside
						// "<Com> <Entry> <Id>3</Id>" the text "3" joins comAttributes.
						if(previousEventType == XmlPullParser.START_TAG && eventType == XmlPullParser.END_TAG) {
							if(deviceReading) {
								if(isEmpty)
									deviceAttributes.add("");
								else
									deviceAttributes.add(tagText);
							}
							else if(networkReading) {
								if(isEmpty)
									networkAttributes.add("");
								else
									networkAttributes.add(tagText);
							}
							else if(valuesReading) {
								if(comReading) {
									// Com values are collected only inside an Entry; a leaf
									// directly under Com is dropped.
									if(entryReading) {
										if(isEmpty)
											comAttributes.add("");
										else
											comAttributes.add(tagText);
									}
								}
								else if(portalReading) {
									if(isEmpty)
										portalAttributes.add("");
									else
										portalAttributes.add(tagText);
								}
								else if(modemsReading) {
									if(entryReading)
										modemAttributes.add(tagText);
								}
								else if(emailReading) {
									if(entryReading) {
										if(isEmpty)
											emailAttributes.add("");
										else
											emailAttributes.add(tagText);
									}
								}
								else if(inputsReading) {
									if(entryReading) {
										if(isEmpty)
											inputAttributes.add("");
										else
											inputAttributes.add(tagText);
									}
								}
								else if(outputsReading) {
									if(entryReading) {
										if(isEmpty)
											outputAttributes.add("");
										else
											outputAttributes.add(tagText);
									}
								}
								else if(analogReading) {
									if(entryReading) {
										if(isEmpty)
											analogAttributes.add("");
										else
											analogAttributes.add(tagText);
									}
								}
								else if(sensorsReading) {
									if(entryReading) {
										if(isEmpty)
											sensorAttributes.add("");
										else
											sensorAttributes.add(tagText);
									}
								}
								else if(watchdogReading) {
									if(entryReading) {
										if(isEmpty)
											pingAttributes.add("");
										else
											pingAttributes.add(tagText);
									}
								}
								else if(modbusDevicesReading) {
									if(entryReading) {
										if(isEmpty)
											modbusDeviceAttributes.add("");
										else
											modbusDeviceAttributes.add(tagText);
									}
								}
								else if(modbusGroupsReading) {
									if(entryReading) {
										if(isEmpty)
											modbusGroupAttributes.add("");
										else
											modbusGroupAttributes.add(tagText);
									}
								}
								else if(modbusRegistersReading) {
									if(entryReading) {
										if(isEmpty)
											modbusRegisterAttributes.add("");
										else
											modbusRegisterAttributes.add(tagText);
									}
								}
								else if(scalesRegistersReading) {
									// Tested before scalesReading because both flags are on inside
									// a Scales Entry's Registers, and those leaves belong to the
									// day entries, not to the weight system.
									if(entryScalesRegistersReading) {
										if(isEmpty)
											weightDayAttributes.add("");
										else
											weightDayAttributes.add(tagText);
									}
								}
								else if(scalesReading) {
									if(entryReading) {
										if(isEmpty)
											weightSystemAttributes.add("");
										else
											weightSystemAttributes.add(tagText);
									}
								}
							}
						}
						
						// Two closing tags in a row, with only whitespace between them, mean a
						// leaf was followed by the end of its parent; the parent's entry is built
						// only when that parent is an Entry.
						if(previousEventType == XmlPullParser.END_TAG && eventType == XmlPullParser.END_TAG) {
							if(valuesReading) {
								if(comReading) {
									if(entryReading) {
										// After next(), the parser sits on the upcoming END_TAG,
										// so getName returns the name of the element that is
										// closing now.
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											// Padding to two values means a Com Entry with only an
											// id, such as ["3"], yields id 3 and state -1 instead
											// of an index error.
											ensureSize(comAttributes, 2);
											int comId = -1;
											try { comId = Integer.parseInt(comAttributes.get(0)); } catch(NumberFormatException e) {;}
											int comState = -1;
											try { comState = Integer.parseInt(comAttributes.get(1)); } catch(NumberFormatException e) {;}
											ComEntry ce = new ComEntry(comId, comState);
											// A new list is assigned rather than clearing the old
											// one, so the next Entry starts empty.
											comAttributes = new ArrayList<String>();
											com.add(ce);
										}
									}
								}
								else if(modemsReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											ModemEntry me = createModemEntry(modemAttributes);
											modemAttributes = new ArrayList<String>();
											modems.add(me);
										}
									}
								}
								else if(emailReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											EmailEntry ee = createEmailEntry(emailAttributes);
											emailAttributes = new ArrayList<String>();
											email.add(ee);
										}
									}
								}
								else if(inputsReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											InputEntry ie = createInputEntry(inputAttributes);
											inputAttributes = new ArrayList<String>();
											inputs.add(ie);
										}
									}
								}
								else if(outputsReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											OutputEntry oe = createOutputEntry(outputAttributes);
											outputAttributes = new ArrayList<String>();
											outputs.add(oe);
										}
									}
								}
								else if(analogReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											AnalogEntry ae = createAnalogEntry(analogAttributes);
											analogAttributes = new ArrayList<String>();
											analog.add(ae);
										}
									}
								}
								else if(sensorsReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											SensorEntry se = createSensorEntry(sensorAttributes);
											sensorAttributes = new ArrayList<String>();
											sensors.add(se);
										}
									}
								}
								else if(watchdogReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											PingEntry pe = createPingEntry(pingAttributes);
											pingAttributes = new ArrayList<String>();
											ping.add(pe);
										}
									}
								}
								else if(modbusDevicesReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											DeviceEntry de = createDeviceEntry(modbusDeviceAttributes);
											modbusDeviceAttributes = new ArrayList<String>();
											devices.add(de);
										}
									}
								}
								else if(modbusGroupsReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											GroupEntry ge = createGroupEntry(modbusGroupAttributes);
											modbusGroupAttributes = new ArrayList<String>();
											groups.add(ge);
										}
									}
								}
								else if(modbusRegistersReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											RegisterEntry re = createRegisterEntry(modbusRegisterAttributes);
											modbusRegisterAttributes = new ArrayList<String>();
											registers.add(re);
										}
									}
								}
								else if(scalesRegistersReading) {
									if(entryScalesRegistersReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											WeightDayEntry wde = createWeightDayEntry(weightDayAttributes);
											weightDayAttributes = new ArrayList<String>();
											weightDays.add(wde);
										}
									}
								}
								else if(scalesReading) {
									if(entryReading) {
										tagName = parser.getName();
										if(tagName.equals("Entry")) {
											// The day entries gathered from this Entry's Registers
											// are passed along; replacing weightDays with a new
											// list afterwards leaves the passed list untouched and
											// starts the next Scales Entry with none.
											WeightSystem ws = createWeightSystem(weightSystemAttributes, weightDays);
											weightSystemAttributes = new ArrayList<String>();
											weightDays = new ArrayList<WeightDayEntry>();
											weightSystems.add(ws);
										}
									}
								}
							}
						}
						
						break;
					default:
						break;
				}
			}
			
		} catch(XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		
		// Milliseconds are stored as a float so that dividing by 1000 below keeps fractions, for
		// example 250 ms is logged as 0.25 sec.
		float elapsedTime =  System.currentTimeMillis() - startTime;
		
		// If parsing reached the in-memory copy, in_s now refers to that copy; the original stream
		// was closed through rd.close().
		if(ip.equals("1.2.3.4")) {
			try {
				in_s.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				in_s.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		Log.i("tagTime", "Parsing time : " + elapsedTime/1000 + " sec");
	}
	
	/**
	 * Appends empty strings until the list has the given size, so the create methods can index
	 * every field; an empty string then fails number parsing and the field keeps its default.
	 */
	private static void ensureSize(ArrayList<String> attributes, int size) {
		while(attributes.size() < size)
			attributes.add("");
	}
	
	/**
	 * Maps the first nine Device leaf values by position; only the sixth is numeric, defaulting to
	 * -1 when absent or not an integer.
	 */
	public Device createDevice() {
		ensureSize(deviceAttributes, 9);
		String version = deviceAttributes.get(0);
		String xmlVer = deviceAttributes.get(1);
		String mac = deviceAttributes.get(2);
		String model = deviceAttributes.get(3);
		String vendor = deviceAttributes.get(4);
		
		int sVendor = -1;
		try { sVendor = Integer.parseInt(deviceAttributes.get(5)); } catch(NumberFormatException e) {;}
		
		String deviceName = deviceAttributes.get(6);
		String date = deviceAttributes.get(7);
		String upTime = deviceAttributes.get(8);
		
		return new Device(version, xmlVer, mac, model, vendor, sVendor, deviceName, date, upTime);
	}
	
	/**
	 * The first and seventh Network values are parsed as integers with -1 as the default, and the
	 * five between them are kept as text.
	 */
	public Network createNetwork() {
		ensureSize(networkAttributes, 7);
		int useDHCP = -1;
		try { useDHCP = Integer.parseInt(networkAttributes.get(0)); } catch(NumberFormatException e) {;}
		
		String ip = networkAttributes.get(1);
		String mask = networkAttributes.get(2);
		String gateway = networkAttributes.get(3);
		String dns1 = networkAttributes.get(4);
		String dns2 = networkAttributes.get(5);
		
		int httpPort = -1;
		try { httpPort = Integer.parseInt(networkAttributes.get(6)); } catch(NumberFormatException e) {;}
		
		return new Network(useDHCP, ip, mask, gateway, dns1, dns2, httpPort);
	}
	
	/**
	 * Builds Portal, Watchdog and Modbus now from the collected lists and passes the entry lists
	 * held in this parser's fields, so it must follow parseStore.
	 */
	public Values createValues() {
		return new Values(com, createPortal(), modems, email, inputs, outputs, analog, sensors, createWatchdog(), createModbus(), weightSystems);
	}
	
	/**
	 * Unlike the other builders it does not pad its list; any parse error or missing index is
	 * caught together and every field falls back to -1 or an empty string.
	 */
	public Portal createPortal() {
		Portal portal;
		try {
			// Six Portal values are read by position; for example if only five leaves were
			// present, get(5) throws and the whole Portal takes the fallback values.
			int state = Integer.parseInt(portalAttributes.get(0));
			long pushPeriod = Long.parseLong(portalAttributes.get(1));
			int mainConState = Integer.parseInt(portalAttributes.get(2));
			String mainMsg = portalAttributes.get(3);
			int fallbackConState = Integer.parseInt(portalAttributes.get(4));
			String fallbackMsg = portalAttributes.get(5);
			
			portal = new Portal(state, pushPeriod, mainConState,
					mainMsg, fallbackConState, fallbackMsg);
		}
		catch(Exception e) {
			e.printStackTrace();
			portal = new Portal(-1, -1L, -1, "", -1, "");
		}
		return portal;
	}
	
	/**
	 * Wraps the ping entries collected from the Watchdog section.
	 */
	public Watchdog createWatchdog() {
		return new Watchdog(ping);
	}

	/**
	 * Combines the three Modbus lists; entries keep the order in which their Entry elements
	 * closed.
	 */
	public Modbus createModbus() {
		return new Modbus(devices, groups, registers);
	}
	
	/**
	 * Reads nine positional values; the five numeric ones default to -1 when empty or not
	 * integers, and the rest pass through as text.
	 */
	public ModemEntry createModemEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 9);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		int mState = -1;
		try { mState = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		int signal = -1;
		try { signal = Integer.parseInt(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		int lastMState = -1;
		try { lastMState = Integer.parseInt(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		String lastDate = attributes.get(6);
		String lastSms = attributes.get(7);
		String lastMsg = attributes.get(8);
		
		return new ModemEntry(id, name, state, mState, signal, lastMState, lastDate, lastSms, lastMsg);
	}
	
	/**
	 * Eight positional values; id and the three state fields are integers defaulting to -1, the
	 * last three fields are text.
	 */
	public EmailEntry createEmailEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 8);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		int mState = -1;
		try { mState = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		int lastMState = -1;
		try { lastMState = Integer.parseInt(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		String lastDate = attributes.get(5);
		String lastEmail = attributes.get(6);
		String lastMsg = attributes.get(7);
		
		return new EmailEntry(id, name, state, mState, lastMState, lastDate, lastEmail, lastMsg);
	}
	
	/**
	 * Seven positional values; the fifth is parsed as a long, so values beyond the int range are
	 * accepted there.
	 */
	public InputEntry createInputEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 7);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int invert = -1;
		try { invert = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		int val = -1;
		try { val = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		long valPc = -1;
		try { valPc = Long.parseLong(attributes.get(4)); } catch(NumberFormatException e){;}
		
		int alarm = -1;
		try { alarm = Integer.parseInt(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		String lastUpdate = attributes.get(6);
		
		return new InputEntry(id, name, invert, val, valPc, alarm, lastUpdate);
	}
	
	/**
	 * Six positional values; like an input entry but without the long-valued fifth field, so alarm
	 * is fifth and the last update sixth.
	 */
	public OutputEntry createOutputEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 6);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int invert = -1;
		try { invert = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		int val = -1;
		try { val = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		int alarm = -1;
		try { alarm = Integer.parseInt(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		String lastUpdate = attributes.get(5);
		
		return new OutputEntry(id, name, invert, val, alarm, lastUpdate);
	}

	/**
	 * Four positional values: integer id, name, integer value defaulting to -1, and the last
	 * update text.
	 */
	public AnalogEntry createAnalogEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 4);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int val = -1;
		try { val = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		String lastUpdate = attributes.get(3);
		
		return new AnalogEntry(id, name, val, lastUpdate);
	}
	
	/**
	 * Eight positional values; the reading is kept as text so a value that fails to parse shows as
	 * "Err" instead of a number.
	 */
	public SensorEntry createSensorEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 8);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		// A successful parse is turned back into a string, so for example "0042" becomes "42".
		String value = "Err";
		try {
			long val = Long.parseLong(attributes.get(3));
			value = "" + val;
		} catch(NumberFormatException e) {;}

		// Missing limits default to one inside the int range, giving a minimum of -2147483647 and
		// a maximum of 2147483646, stored as longs.
		long min = Integer.MIN_VALUE + 1;
		try { min = Long.parseLong(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		long max = Integer.MAX_VALUE - 1;
		try { max = Long.parseLong(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		String units = attributes.get(6);
		
		String lastUpdate = attributes.get(7);
		
		return new SensorEntry(id, name, state, value, min, max, units, lastUpdate);
	}
	
	/**
	 * Seven positional values; the host is kept as text, and state, alarm and value are integers
	 * defaulting to -1.
	 */
	public PingEntry createPingEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 7);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(1);
		
		String host = attributes.get(2);
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		int alarm = -1;
		try { alarm = Integer.parseInt(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		int val = -1;
		try { val = Integer.parseInt(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		String lastUpdate = attributes.get(6);

		return new PingEntry(id, name, host, state, alarm, val, lastUpdate);
	}
	
	/**
	 * Four positional values in the order id, state, name, model; the two numbers default to -1.
	 */
	public DeviceEntry createDeviceEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 4);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(1)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(2);
		
		String model = attributes.get(3);

		return new DeviceEntry(id, state, name, model);
	}
	
	/**
	 * Three positional values: integer id, integer state and name.
	 */
	public GroupEntry createGroupEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 3);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(1)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(2);
		

		return new GroupEntry(id, state, name);
	}

	/**
	 * Thirteen positional values; scale and operator are range-checked, and the reading is kept as
	 * text with "Err" when it fails to parse.
	 */
	public RegisterEntry createRegisterEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 13);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(1)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(2);
		
		// 99999 is used both for a missing scale and for one outside -32000..32000, for example
		// "40000" becomes 99999 while "-32000" is kept.
		int scale = 99999;
		try { 
			scale = Integer.parseInt(attributes.get(3));
			
			if((scale < -32000) || (scale > 32000))
				scale = 99999; 

		} catch(NumberFormatException e) { ; }
		
		// Only operator codes 0 through 4 are kept; anything else, including a non-number, becomes
		// -1.
		int soper = -1;
		try { 
			soper = Integer.parseInt(attributes.get(4));
			
			if(soper < 0 || soper > 4)
				soper = -1;
		
		} catch(NumberFormatException e) { ; }
		
		String units = attributes.get(5);
		
		int groupID = -1;
		try { groupID = Integer.parseInt(attributes.get(6)); } catch(NumberFormatException e) {;}
		
		int deviceID = -1;
		try { deviceID = Integer.parseInt(attributes.get(7)); } catch(NumberFormatException e) {;}
		
		String address = attributes.get(8);
		
		// Integer limits; here a limit beyond the int range fails parsing and falls back to
		// -2147483647 or 2147483646.
		int min = Integer.MIN_VALUE + 1;
		try { min = Integer.parseInt(attributes.get(9)); } catch(NumberFormatException e) {;}
		
		int max = Integer.MAX_VALUE - 1;
		try { max = Integer.parseInt(attributes.get(10)); } catch(NumberFormatException e) {;}
		
		// The reading must fit an int; "70000" stays "70000", while text or a value beyond the int
		// range gives "Err".
		String value = "Err";
		try {
			int val = Integer.parseInt(attributes.get(11));
			value = "" + val;
		} catch(NumberFormatException e) {;}
		
		String lastUpdate = attributes.get(12);
		
		return new RegisterEntry(id, state, name, scale, soper, units, groupID, deviceID, address, min, max, value, lastUpdate);
	}
	
	/**
	 * Fourteen positional values from one Entry inside a Scales Entry's Registers; the ten
	 * measurements are longs defaulting to -1, the two dates stay text, and the index and sample
	 * count are ints.
	 */
	public WeightDayEntry createWeightDayEntry(ArrayList<String> attributes) {
		ensureSize(attributes, 14);
		int idx = -1;
		try { idx = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		long bodyWeight = -1;
		try { bodyWeight = Long.parseLong(attributes.get(1)); } catch(NumberFormatException e) {;}
		
		long dailyGain = -1;
		try { dailyGain = Long.parseLong(attributes.get(2)); } catch(NumberFormatException e) {;}
		
		long averageDailyGain = -1;
		try { averageDailyGain = Long.parseLong(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		long dailyIntake = -1;
		try { dailyIntake = Long.parseLong(attributes.get(4)); } catch(NumberFormatException e) {;}
		
		long cumulativeIntake = -1;
		try { cumulativeIntake = Long.parseLong(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		long fcr = -1;
		try { fcr = Long.parseLong(attributes.get(6)); } catch(NumberFormatException e) {;}
		
		long measuredWeight = -1;
		try { measuredWeight = Long.parseLong(attributes.get(7)); } catch(NumberFormatException e) {;}
		
		long lowWeight = -1;
		try { lowWeight = Long.parseLong(attributes.get(8)); } catch(NumberFormatException e) {;}
		
		String lowWeightDate = attributes.get(9);
		
		long highWeight = -1;
		try { highWeight = Long.parseLong(attributes.get(10)); } catch(NumberFormatException e) {;}
		
		String highWeightDate = attributes.get(11);
		
		long totalWeight = -1;
		try { totalWeight = Long.parseLong(attributes.get(12)); } catch(NumberFormatException e) {;}
		
		int sampleNumber = -1;
		try { sampleNumber = Integer.parseInt(attributes.get(13)); } catch(NumberFormatException e) {;}
		
		return new WeightDayEntry(idx, bodyWeight, dailyGain, averageDailyGain, dailyIntake, cumulativeIntake, fcr, measuredWeight, lowWeight, lowWeightDate, highWeight, highWeightDate, totalWeight, sampleNumber);
	}
	
	/**
	 * Twelve positional values describe the weight system and are combined with the day entries
	 * passed in, which come from the Registers of the same Scales Entry.
	 */
	public WeightSystem createWeightSystem(ArrayList<String> attributes, ArrayList<WeightDayEntry> registers) {
		ensureSize(attributes, 12);
		int id = -1;
		try { id = Integer.parseInt(attributes.get(0)); } catch(NumberFormatException e) {;}
		
		int state = -1;
		try { state = Integer.parseInt(attributes.get(1)); } catch(NumberFormatException e) {;}
		
		String name = attributes.get(2);
		
		int sType = -1;
		try { sType = Integer.parseInt(attributes.get(3)); } catch(NumberFormatException e) {;}
		
		String units = attributes.get(4);
		
		int days = -1;
		try { days = Integer.parseInt(attributes.get(5)); } catch(NumberFormatException e) {;}
		
		String statDate = attributes.get(6);
		String statRawDate = attributes.get(7);
		
		long statRawVal = -1;
		try { statRawVal = Long.parseLong(attributes.get(8)); } catch(NumberFormatException e) {;}
		
		String statLastDate = attributes.get(9);
		
		long statLastVal = -1;
		try { statLastVal = Long.parseLong(attributes.get(10)); } catch(NumberFormatException e) {;}
		
		int statLastNumber = -1;
		try { statLastNumber = Integer.parseInt(attributes.get(11)); } catch(NumberFormatException e) {;}
		
		return new WeightSystem(id, state, name, sType, units, days, statDate, statRawDate, statRawVal, statLastDate, statLastVal, statLastNumber, registers);
	}
}
