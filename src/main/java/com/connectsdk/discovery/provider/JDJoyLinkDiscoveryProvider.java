/*
 * Finds devices on the local network over UDP. a() starts two threads, one running receiveTask and
 * one running beaconTask. receiveDevices reads datagrams through the static socket into the static
 * packet and checks a 16-byte header, the lengths and a checksum. It then turns the JSON payload
 * into a ServiceDescription keyed by the sender's IP address. buildPacket lays out the same
 * 16-byte header in front of outgoing payloads. The running flag and the static socket and buffer
 * are shared between the threads and this object, and b() clears them.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;
import android.text.TextUtils;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.provider.a.b;
import com.connectsdk.discovery.provider.a.c;
import com.connectsdk.service.config.ServiceDescription;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JDJoyLinkDiscoveryProvider implements DiscoveryProvider {
	private static final String TAG = JDJoyLinkDiscoveryProvider.class.getSimpleName();

	ConcurrentHashMap<String, ServiceDescription> devices;
	CopyOnWriteArrayList<com.connectsdk.discovery.i> listeners;

	DiscoveryFilter filter;

	/**
	 * Volatile so the worker threads see b() and clearRunning reset it.
	 */
	volatile boolean running = false;
	
	/**
	 * These are static, so they are shared by every instance; b() closes and clears the socket and
	 * drops the buffer.
	 */
	static DatagramSocket socket = null;
	static DatagramPacket packet = null;
	static byte[] buffer = null;

	public JDJoyLinkDiscoveryProvider(Context context) {
		devices = new ConcurrentHashMap<>();
		listeners = new CopyOnWriteArrayList<>();
	}

	private Runnable receiveTask = new e(this);
	private Runnable beaconTask = new f(this);
	private Thread receiveThread;
	private Thread beaconThread;

	@Override
	public final void a(DiscoveryFilter filter) {
		this.filter = filter;
	}

	@Override
	public final void a(com.connectsdk.discovery.i listener) {
		listeners.add(listener);
	}

	@Override
	public final void a() {
		// Guards against a double start; b() must reset running before a() can launch new threads.
		if (!running) {
			running = true;

			// A fresh 1400-byte buffer is allocated on each start because b() sets it to null.
			buffer = new byte[1400];

			receiveThread = new Thread(receiveTask);
			beaconThread = new Thread(beaconTask);
			receiveThread.start();
			beaconThread.start();
		}
	}

	@Override
	public final void b() {
		running = false;

		if (receiveThread != null) {
			// Interrupting alone does not wake a blocked DatagramSocket.receive; closing the
			// socket below makes receive throw, after which the loop sees running is false.
			receiveThread.interrupt();
			receiveThread = null;
		}

		if (beaconThread != null) {
			beaconThread.interrupt();
			beaconThread = null;
		}

		if (socket != null) {
			socket.close();
			socket = null;
		}

		buffer = null;
	}

	@Override
	public final void c() {
		// b() resets running first; otherwise a() would see it still set and start no threads.
		b();
		a();
	}

	@Override
	public final void d() {
		b();

		if (devices != null)
			devices.clear();
	}

	/**
	 * Clears running so the receive loop ends at its next check; always returns false.
	 */
	static boolean clearRunning(JDJoyLinkDiscoveryProvider provider) {
		provider.running = false;
		return false;
	}

	// Receives packets until b() stops discovery and registers every device answering with a valid
	// JSON payload
	static void receiveDevices(JDJoyLinkDiscoveryProvider provider) {
		while (provider.running && !Thread.currentThread().isInterrupted()) {
			// b() closes the socket and then clears the field, so a null socket means discovery stopped.
			DatagramSocket receiveSocket = socket;
			if (receiveSocket == null) {
				break;
			}
			try {
				receiveSocket.receive(packet);
			} catch (IOException ignored) {
				// A failed receive leaves the previous packet in the buffer; it is not parsed again.
				continue;
			}

			// Only a leading value of 305419707 lets a packet through; all others are skipped
			// before any parsing.
			long magic = c.a(c.b(packet.getData()));
			if (magic == 1935811195 || magic != 305419707) {
				continue;
			}

			com.connectsdk.discovery.provider.a.a_2 header = new com.connectsdk.discovery.provider.a.a_2();
			com.connectsdk.discovery.provider.a.a_2.a(packet.getData(), header);

			b message = new b();
			byte[] data = packet.getData();

			// states: 1 read header, 2 read options, 3 verify checksum and read payload, 4 invalid, 5 done
			int state = 1;
			do {
				switch (state) {
					case 1:
						com.connectsdk.discovery.provider.a.a_2.a(data, message.a);
						if (message.a.a != 305419707) {
							state = 4;
						} else if (message.a.b < 0 || message.a.c_3 < 0
								|| 16 + message.a.b + message.a.c_3 > packet.getLength()) {
							state = 4;
						} else if (message.a.b > 0) {
							state = 2;
						} else {
							state = 3;
						}
						break;
					case 2: {
						byte[] options = new byte[message.a.b];
						System.arraycopy(data, 16, options, 0, message.a.b);
						message.b = options;
						state = 3;
						break;
					}
					case 3: {
						// The checksum covers options and payload together, all bytes after the
						// 16-byte header; with b=4 and c_3=20 that is bytes 16 to 39, compared
						// with header field j.
						int bodyLength = message.a.b + message.a.c_3;
						byte[] body = new byte[bodyLength];
						System.arraycopy(data, 16, body, 0, bodyLength);
						if (message.a.j != c.a(body)) {
							state = 4;
							break;
						}

						if (message.a.a == 305419707) {
							com.connectsdk.discovery.provider.a.a_2.a(data, message.a);
							// The payload follows the options, e.g. with b=4 it starts at offset
							// 20 and spans c_3 bytes.
							int payloadOffset = message.a.b + 16;
							short payloadLength = message.a.c_3;
							byte[] payload = new byte[payloadLength];
							System.arraycopy(data, payloadOffset, payload, 0, payloadLength);
							System.arraycopy(payload, 0, new byte[payload.length], 0, payload.length);
							message.a.c_3 = (short) payload.length;

							short contentLength = message.a.c_3;
							byte[] content = new byte[contentLength];
							System.arraycopy(payload, 0, content, 0, contentLength);
							message.c = content;
						}
						state = 5;
						break;
					}
					default:
						break;
				}
			} while (state != 5 && state != 4);

			// Packets that fail validation or carry no payload are dropped without notifying
			// anyone.
			if (state == 4 || message.c == null) {
				continue;
			}

			String ipAddress = packet.getAddress().toString().substring(1);
			String jsonString = new String(message.c);

			// A payload of exactly {"cmd":2} is ignored, and each IP address is registered only
			// once until d() clears the map.
			if (!jsonString.equals("{\"cmd\":2}") && !provider.devices.containsKey(ipAddress)) {
				ServiceDescription serviceDescription = parseServiceDescription(jsonString, ipAddress);
				if (serviceDescription != null) {
					// Requires a(DiscoveryFilter) to have been called before packets arrive.
					serviceDescription.s = provider.filter.a;
					serviceDescription.R = com.connectsdk.a.a_2.b();
					provider.devices.put(ipAddress, serviceDescription);

					com.connectsdk.a.a_2.a(new g(provider, serviceDescription));
				}
			}
		}
	}

	// Prepends the 16-byte header (magic, option and payload lengths, flags, checksum) to the payload
	static byte[] buildPacket(byte[] payload) {
		com.connectsdk.discovery.provider.a.a_2 header = new com.connectsdk.discovery.provider.a.a_2(c.a(305419707));

		header.b = 0;

		short payloadLength = (short) payload.length;
		// Swaps the two bytes of the length, e.g. 300 = 0x012C becomes 0x2C01, which the
		// big-endian writes below put on the wire as 0x2C then 0x01.
		header.c_3 = (short) ((payloadLength & 0xff) << 8 | (payloadLength >> 8) & 0xff);

		short checksum = c.a(payload);
		// The checksum is byte-swapped the same way before it is written at bytes 14 and 15.
		header.j = (short) ((checksum & 0xff) << 8 | (checksum >> 8) & 0xff);

		byte[] headerBytes = new byte[16];

		long magic = header.a;
		// The magic goes into bytes 0 to 3 with the most significant byte first.
		headerBytes[3] = (byte) magic;
		headerBytes[2] = (byte) ((magic >> 8) & 0xff);
		headerBytes[1] = (byte) ((magic >> 16) & 0xff);
		headerBytes[0] = (byte) ((magic >> 24) & 0xff);

		short optionLength = header.b;
		headerBytes[5] = (byte) (optionLength & 0xff);
		headerBytes[4] = (byte) ((optionLength >> 8) & 0xff);

		short bodyLength = header.c_3;
		headerBytes[7] = (byte) (bodyLength & 0xff);
		headerBytes[6] = (byte) ((bodyLength >> 8) & 0xff);

		// Bytes 8 to 13 take one byte each from fields d to i, which this method leaves as the
		// constructor set them.
		headerBytes[8] = (byte) (header.d & 0xff);
		headerBytes[9] = (byte) (header.e & 0xff);
		headerBytes[10] = (byte) (header.f & 0xff);
		headerBytes[11] = (byte) (header.g & 0xff);
		headerBytes[12] = (byte) (header.h & 0xff);
		headerBytes[13] = (byte) (header.i & 0xff);

		short headerChecksum = header.j;
		headerBytes[15] = (byte) (headerChecksum & 0xff);
		headerBytes[14] = (byte) ((headerChecksum >> 8) & 0xff);

		// With b=0 there are no options, so the payload starts right after the header at offset
		// 16.
		byte[] result = new byte[payload.length + 16];
		System.arraycopy(headerBytes, 0, result, 0, 16);
		System.arraycopy(payload, 0, result, 16, payload.length);
		return result;
	}

	/**
	 * Returns null for malformed JSON; missing keys fall back to the optString and optInt
	 * defaults, "" and 0, so N is true when d_idt is absent or empty.
	 */
	static ServiceDescription parseServiceDescription(String jsonString, String ipAddress) {
		ServiceDescription serviceDescription = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			serviceDescription = new ServiceDescription();
			serviceDescription.c = ipAddress;
			serviceDescription.E = json.optString("mac");
			serviceDescription.F = json.optString("productuuid");
			serviceDescription.G = json.optInt("devkey");
			serviceDescription.H = json.optInt("lancon");
			serviceDescription.I = json.optInt("devtype");
			serviceDescription.J = json.optInt("trantype");
			serviceDescription.K = json.optString("CID");
			serviceDescription.L = json.optString("firmwareVersion");
			serviceDescription.M = json.optString("modelCode");
			serviceDescription.O = json.optString("feedid");
			serviceDescription.P = json.optString("d_idt");
			serviceDescription.N = TextUtils.isEmpty(serviceDescription.P);
			
			// Set to 2 here, where the Bluetooth provider sets a to 1.
			serviceDescription.a = 2;
		} catch (JSONException ignored) {

		}
		return serviceDescription;
	}
}
