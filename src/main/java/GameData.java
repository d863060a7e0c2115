/*
 * A background thread plays game music through media Players. Other code sets
 * GameCanvas.instance.soundCommand and calls wake, which notifies the thread. run then takes the
 * command and resets it to -1. Command 3 starts GameCanvas.instance.requestedTrack and command 5
 * stops the current track, after which the thread waits for the next command. Players are built on
 * demand by loadPlayer into players, which uses the same order as tracks. currentTrack and
 * lastPlayed record which track is playing and which one stopped last.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class GameData extends Thread {
	// Four entries per track: resource path, MIME type, loop flag, priority.
	private Object[] tracks = new Object[] { "/menu.mid", "audio/midi",
			new Integer(0), new Integer(0), "/trophyroom.mid", "audio/midi",
			new Integer(0), new Integer(1), "/win.mid", "audio/midi",
			new Integer(0), new Integer(2), "/lose.mid", "audio/midi",
			new Integer(0), new Integer(3) };
	/**
	 * lock refers to this object, so wait and notify on lock run while holding the monitor taken
	 * by synchronized (this).
	 */
	volatile GameData lock = this;
	volatile int currentTrack;
	volatile int lastPlayed;
	Player[] players;
	long nextStartTime;
	boolean started = false;
	// Each method does nothing unless its key matches the one held by EncryptedSplashCanvas.guardValues.
	public static int guardKey14 = 26902;
	public static int guardKey15 = 36239;
	public static int guardKey16 = 56440;
	public static int guardKey17 = 16316;

	public final void preloadAll() {
		if (guardKey14 != EncryptedSplashCanvas.guardValues[14])
			return;
		if (!started)
			return;
		System.gc();
		for (int i = 0; i < 4; i++)
			loadPlayer(i);
	}

	private void loadPlayer(int idx) {
		if (guardKey16 != EncryptedSplashCanvas.guardValues[16])
			return;
		if (idx > 3)
			return;
		if (players[idx] == null) {
			try {
				// idx << 2 is the index of the track's first entry, so track 2 starts at index 8.
				if (tracks[idx << 2] != "") {
					players[idx] = Manager.createPlayer(new Object()
							.getClass().getResourceAsStream(
									(String) tracks[idx << 2]), (String) tracks[(idx << 2)
							+ 1]);
					players[idx].realize();
					if (((Integer) tracks[(idx << 2) + 2]).intValue() == 1)
						players[idx].setLoopCount(-1);
				}
			} catch (Exception e) {
			}
			System.gc();
		}
	}

	private void stopCurrent() {
		if (guardKey14 != EncryptedSplashCanvas.guardValues[14])
			return;
		if (currentTrack != -1) {
			// AMR players are stopped and rewound so they can be reused. Other players are closed
			// and set to null, so loadPlayer builds them again.
			if (tracks[(currentTrack << 2) + 1] == "audio/amr") {
				try {
					players[currentTrack].stop();
				} catch (Exception e) {
				}
				try {
					players[currentTrack].setMediaTime(-1L);
				} catch (Exception e) {
				}
			} else {
				try {
					players[currentTrack].close();
				} catch (Exception e) {
				}
				players[currentTrack] = null;
				System.gc();
			}
			lastPlayed = currentTrack;
			currentTrack = -1;
		}
	}

	public final void wake() {
		if (guardKey17 != EncryptedSplashCanvas.guardValues[17])
			return;
		if (!started)
			return;
		if (GameCanvas.instance.soundCommand != -1) {
			try {
				synchronized (this) {
					lock.notify();
				}
			} catch (Exception e) {
			}
			Thread.yield();
		}
	}

	public final void run() {
		if (guardKey15 != EncryptedSplashCanvas.guardValues[15])
			return;
		int nextTrack;
		while (true) {
			synchronized (this) {
				nextTrack = GameCanvas.instance.soundCommand;
				GameCanvas.instance.soundCommand = -1;
			}
			if (!GameCanvas.instance.paused) {
				if (GameCanvas.instance.options[0] == 1) {
					if (nextTrack == 3) {
						if (GameCanvas.instance.requestedTrack != -1) {
							// A request replaces the playing track if 500 ms have passed, if
							// nothing is playing, or if its priority value is lower. For example,
							// priority 2 interrupts priority 3 at once.
							if ((nextStartTime < System.currentTimeMillis())
									|| (currentTrack == -1)
									|| (((Integer) tracks[(GameCanvas.instance.requestedTrack << 2) + 3])
											.intValue() < ((Integer) tracks[(currentTrack << 2) + 3])
											.intValue())) {
								int track = GameCanvas.instance.requestedTrack;
								try {
									loadPlayer(track);
									if (currentTrack != track) {
										stopCurrent();
										if (track == lastPlayed) {
											loadPlayer(track);
										}
									}
									players[track].start();
									// Rebuilds the player that stopCurrent may have closed, so the
									// previous track is ready when it is requested again.
									if (lastPlayed != -1)
										loadPlayer(lastPlayed);
									currentTrack = track;
								} catch (Exception e) {
								}
								nextStartTime = System.currentTimeMillis() + 500L;
							}
						}
					}
				}
			}
			if (nextTrack == 5) {
				stopCurrent();
				if ((lastPlayed != -1) && (!GameCanvas.instance.paused))
					loadPlayer(lastPlayed);
			}
			try {
				synchronized (this) {
					// Waits only if no command has arrived since it was cleared, so a notify sent
					// while the thread was busy is not missed.
					if (GameCanvas.instance.soundCommand == -1)
						lock.wait();
				}
			} catch (Exception e) {
			}
		}
	}
}
