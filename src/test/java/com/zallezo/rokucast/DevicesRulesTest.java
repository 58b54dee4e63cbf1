/*
 * Robolectric tests of how RokuDevice derives its host and ECP address and how it compares, how
 * DbDevice stores found and manual devices, and how RokuFinder merges SSDP replies with stored
 * rows. The scan test answers the finder's search from a loopback socket on another thread, then
 * reads the merged list from the App instance.
 */
package com.zallezo.rokucast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallezo.rokucast.db.DbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules device discovery and the device table rest on. */
@RunWith(RobolectricTestRunner.class)
public class DevicesRulesTest {

	private static List<RokuDevice> all(DbDevice db) {
		return db.getAll();
	}

	@Test
	public void deviceHostAndEcpAddress() {
		// A found device takes its host from its location URL. A manual device has no location, so
		// its ECP URL is built from the host with port 8060.
		RokuDevice found = new RokuDevice("SN1", "http://10.1.2.3:8060/");
		assertEquals("10.1.2.3", found.getHost());
		assertEquals("http://10.1.2.3:8060/", found.getEcpUrl());
		RokuDevice manual = new RokuDevice(4, null, "tv.local", "Den");
		assertEquals("tv.local", manual.getHost());
		assertEquals("http://tv.local:8060/", manual.getEcpUrl());
		// Manual devices compare by id, so two devices with the same host are still different.
		// Found devices compare by serial, whatever their id, location and name.
		assertFalse(manual.equals(new RokuDevice(5, null, "tv.local", "Den")));
		assertTrue(found.equals(new RokuDevice(9, "SN1", null, "Other")));
	}

	@Test
	public void deviceTableKeepsOneRowPerSerialAndUrlsOnlyForManualDevices() {
		DbDevice db = new DbDevice(Robolectric.buildActivity(Activity.class).get());
		db.open();
		// Saving the same serial twice updates one row rather than adding a second, so the later
		// name "Hall" is the one kept.
		RokuDevice found = new RokuDevice("SN1", "http://127.0.0.1:8060/");
		found.setName("Kitchen's");
		db.save(found);
		found.setName("Hall");
		db.save(found);
		db.save(new RokuDevice(-1, null, "tv.local", "Den"));
		// The manual row comes first here, ahead of the found one.
		List<RokuDevice> rows = all(db);
		assertEquals(2, rows.size());
		assertEquals("Den", rows.get(0).getName());
		assertEquals("tv.local", rows.get(0).getLocation());
		assertEquals("Hall", rows.get(1).getName());
		// The location is stored only for manual devices; a found device's row keeps none, because
		// its location comes from each scan.
		assertEquals(null, rows.get(1).getLocation());

		// Saving with an existing id updates that manual row in place.
		db.save(new RokuDevice(rows.get(0).getId(), null, "tv2.local", "Den"));
		assertEquals("tv2.local", all(db).get(0).getLocation());
		// A found device can be deleted by its serial alone.
		db.delete(new RokuDevice(-1, "SN1", null, null));
		assertEquals(1, all(db).size());
		db.delete(all(db).get(0));
		assertTrue(all(db).isEmpty());
		db.close();
	}

	@Test
	public void scanMergesRepliesWithStoredNames() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		DbDevice db = new DbDevice(act);
		db.open();
		RokuDevice named = new RokuDevice("SN2", null);
		named.setName("Kitchen");
		db.save(named);
		db.save(new RokuDevice(-1, null, "attic.local", "Attic"));
		db.close();

		// Binds loopback port 1900, the SSDP port, where the finder's search arrives; the reply
		// goes back to the sender address of that search.
		DatagramSocket players = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1900));
		Thread answer = new Thread(() -> {
			try {
				DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
				players.receive(search);
				// The first reply spells "usn" and "Location" in lower or mixed case, so header
				// matching must ignore case; it carries the stored serial SN2. The second reply
				// has no USN and adds no device. The third is a new serial at the same address.
				for (String reply : new String[] {
						"HTTP/1.1 200 OK\r\nST: roku:ecp\r\nusn: uuid:roku:ecp:SN2\r\nLocation: http://127.0.0.1:8060/\r\n\r\n",
						"HTTP/1.1 200 OK\r\nST: roku:ecp\r\nLOCATION: http://127.0.0.9:8060/\r\n\r\n",
						"HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:SN3\r\nLOCATION: http://127.0.0.1:8060/\r\n\r\n" }) {
					byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
					players.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		try {
			new RokuFinder().addRokus(act);
		} finally {
			answer.join();
			players.close();
		}
		List<RokuDevice> devices = ((App) act.getApplication()).devices;
		// The stored manual device comes first, then the replies in order. SN2 takes its stored
		// name, and SN3 gets the default "Roku - " plus serial.
		assertEquals(3, devices.size());
		assertEquals("Attic", devices.get(0).getName());
		assertEquals("Kitchen", devices.get(1).getName());
		assertEquals("Roku - SN3", devices.get(2).getName());
		assertEquals("127.0.0.1", devices.get(1).getHost());
		// Both players report the same host but are still unequal, because found devices compare
		// by serial.
		assertNotEquals(devices.get(1), devices.get(2));
	}
}
