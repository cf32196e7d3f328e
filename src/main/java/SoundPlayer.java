/*
 * Wraps one MMAPI Player for a MIDI resource read from the classpath: load opens it, play starts
 * it, stop halts it and release closes it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//播放声音的工具类
public final class SoundPlayer {
	public InputStream stream = null;
	public Player player = null;
	public String contentType = "audio/midi";

	/**
	 * 初始化
	 * 
	 * @param fileName
	 *            声音文件名
	 */
	public final void load(String fileName) {
		// A player still loaded is stopped and closed first.
		release();
		try {
			stream = getClass().getResourceAsStream(fileName);
			player = Manager.createPlayer(stream, contentType);
		} catch (Exception ex) {
			System.out.println("init sound err");
			ex.printStackTrace();
		}
	}

	public final void release() {
		try {
			// A non-null stream marks that something is loaded; player keeps its reference after
			// being closed.
			if (stream != null) {
				player.stop();
				player.close();
				stream = null;
			}
		} catch (Exception ex) {
			System.out.println("destory sound err");
		}
	}

	public final void stop() {
		try {
			player.stop();
		} catch (Exception e) {
			System.out.println("stop err");
		}
	}

	public final void play(int loopCount) {
		try {
			player.realize();
			player.prefetch();
			// Set before start, since MMAPI rejects this call on a started player; -1 loops
			// without end.
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			System.out.println("play err");
			e.printStackTrace();
		}
	}
}
