/*
 * Finds devices on the local network with an SSDP search and merges them with devices stored in
 * DbDevice. The sorted result is published into the App's shared device list. addRokus drives the
 * flow: discoverDevices gathers replies, parseResponse turns each into a RokuDevice, and stored
 * names replace the default names. The whole call blocks the calling thread for at least the
 * two-second receive timeout.
 */
package com.zallezo.rokucast;

import android.app.Activity;
import android.util.Log;

import com.zallezo.rokucast.db.DbDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RokuFinder {

	private List<RokuDevice> discoverDevices() {
		List<RokuDevice> results = new ArrayList<RokuDevice>();
		/*
		 * Sends an SSDP M-SEARCH request for the roku:ecp search target and collects the replies until the socket times out.
		 */
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// The SocketTimeoutException raised after 2 s without a reply is an IOException, so
			// the receive loop below stops two seconds after the last reply.
			socket.setSoTimeout(2000);// milliseconds

			byte[] buffer = new byte[1024];
			String ssdpRequest = "M-SEARCH * HTTP/1.1\nHost: 239.255.255.250:1900\nMan: \"ssdp:discover\"\nST: roku:ecp\n";

			DatagramPacket sendPacket = new DatagramPacket(ssdpRequest.getBytes(), ssdpRequest.getBytes().length, InetAddress.getByName(""), 1900);
			socket.send(sendPacket);

			boolean scanning = true;
			while (scanning) {
				DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(receivePacket);
					// Only the received length is decoded, so leftover bytes from an earlier,
					// longer reply in the shared buffer are ignored.
					String response = new String(receivePacket.getData(), 0, receivePacket.getLength());
					parseResponse(results, response);
					System.out.println("Response:\n" + response.substring(0, Math.min(172, response.length())));
					System.out.println("-- End of Response --");
				} catch (IOException e) {
					scanning = false;
				}
			}
		} catch (Exception e) {
			Log.e("ROKUCAST", "RokuFinder.findRokus Error: ", e);
		} finally {
			if (socket != null)
				socket.close();
		}
		return results;
	}

	private void parseResponse(List<RokuDevice> list, String response) {
		if (response != null && response.length() > 0) {
			String serial = null, location = null;

			String searchFor = "uuid:roku:ecp:";
			// Header names are found in a lower-case copy but values are cut from the original, so
			// names match in any case while values keep their case. A match at position 0 is not
			// accepted.
			String lower = response.toLowerCase(Locale.US);

			int idx = lower.indexOf(searchFor);
			if (idx > 0) {
				idx += searchFor.length();
				int end = response.indexOf(0x0A, idx);
				// The value runs to the next line feed or the end and is trimmed, which drops a
				// trailing carriage return: "USN: uuid:roku:ecp:ABC123\r\n" yields serial ABC123.
				serial = response.substring(idx, end < 0 ? response.length() : end).trim();
			}

			searchFor = "location:";
			idx = lower.indexOf(searchFor);
			if (idx > 0) {
				idx += searchFor.length();
				int end = response.indexOf(0x0A, idx);
				location = response.substring(idx, end < 0 ? response.length() : end).trim();
			}

			// A reply lacking either header adds no device.
			if (serial != null && location != null) {
				list.add(new RokuDevice(serial, location));
			}
		}
	}

	public void addRokus(Activity activity) {
		try {
			List<RokuDevice> currentDevices = discoverDevices();

			List<RokuDevice> dbDevices = new ArrayList<RokuDevice>();
			DbDevice db = new DbDevice(activity);
			try {
				db.open();
				dbDevices = db.getAll();
			} catch (Exception e) {
				Log.e("ROKUCAST", "RokuFinder.addRokus.db", e);
			} finally {
				db.close();
			}

			// Check for name in db
			for (RokuDevice cur : currentDevices) {
				// Each discovered device first gets the default name "Roku - <serial>". It then
				// takes the stored name of any database device with the same serial.
				cur.setName("Roku - " + cur.getSerial());

				for (RokuDevice dv : dbDevices)
					if (cur.equals(dv) && dv.getName() != null)
						cur.setName(dv.getName());
			}

			// Append devices from the db that have no serial
			for (RokuDevice dv : dbDevices)
				if (dv.getSerial() == null)
					currentDevices.add(dv);

			// The shared list is cleared only after the merged list is fully built and sorted by
			// name.
			Collections.sort(currentDevices);

			((App) activity.getApplication()).devices.clear();
			((App) activity.getApplication()).devices.addAll(currentDevices);
		} catch (Exception e) {
			Log.e("ROKUCAST", "RokuFinder.addRokus Error: ", e);
		}
	}
}
