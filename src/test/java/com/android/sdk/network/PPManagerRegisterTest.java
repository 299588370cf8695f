package com.android.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** PPManager's register exchange (0x1000 -> 0x5000) against a fake gateway on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PPManagerRegisterTest {

	// PPManager is a singleton that keeps its socket once inited, so both tests share one peer
	private static ServerSocket server;
	private static volatile Socket peer;

	/** The peer resets the link, so PPManager drops it and later tests can init against another gateway. */
	@AfterClass
	public static void resetLink() throws Exception {
		if (peer != null) {
			peer.setSoLinger(true, 0);
			peer.close();
		}
		server.close();
		for (int i = 0; i < 250 && PPManager.getInstance().isInited(); i++) Thread.sleep(20);
		assertFalse(PPManager.getInstance().isInited());
	}

	@Test
	public void registerAcceptedIsRegistered() throws Exception {
		assertEquals(1, register("1234")[0]);
	}

	@Test
	public void registerRefusedIsUnregistered() throws Exception {
		int[] state = register("wrong");
		assertEquals(2, state[0]);
		assertEquals(7, state[1]);
	}

	private static int[] register(String password) throws Exception {
		if (server == null) startPeer();
		final AtomicReference<int[]> state = new AtomicReference<int[]>();
		PPManagerRegisterObserver ob = new PPManagerRegisterObserver() {
			@Override
			public void onRegistrationStateChanged(int registerState, int registerFailedCode, String broadcastNumber, String egwIp) {
				state.set(new int[] { registerState, registerFailedCode });
			}
		};
		PPManager ppm = PPManager.getInstance();
		ppm.addObserver(ob);
		try {
			ppm.setIPParameter("127.0.0.1", server.getLocalPort());
			assertTrue(ppm.init());
			assertTrue(ppm.register("101", password, "1.0", "00:11:22:33:44:55"));
			long end = System.currentTimeMillis() + 10000;
			while (state.get() == null && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} finally {
			ppm.delObserver(ob);
		}
		return state.get();
	}

	/** Answers 0x1000 with [1][bcLen][bc][egwLen][egw] for password "1234", else [2][7]; 0x100F with 0x500F. */
	private static void startPeer() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				peer = s;
				s.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[] head = new byte[40];
				while (true) {
					in.readFully(head);
					byte[] body = new byte[ByteBuffer.wrap(head, 36, 4).getInt()];
					in.readFully(body);
					short type = ByteBuffer.wrap(head, 34, 2).getShort();
					String answer;
					if (type == 0x1000) {
						int u = body[0];
						String pwd = new String(body, 2 + u, body[1 + u], "UTF-8");
						answer = "1234".equals(pwd)
								? "\1\1" + "8" + "\t" + "127.0.0.1" : "\2\7"; // [1][1]"8"[9]"127.0.0.1" or [2][7]
					} else if (type == 0x100F) {
						answer = "";
					} else {
						continue;
					}
					byte[] payload = answer.getBytes("ISO-8859-1");
					ByteBuffer frame = ByteBuffer.allocate(40 + payload.length);
					frame.putShort((short) 3).position(34);
					frame.putShort((short) (type | 0x4000)).putInt(payload.length).put(payload);
					out.write(frame.array());
				}
			} catch (Exception e) {
				// the test JVM ends
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
