/*
 * Plays sound resources through the MIDP media API. Resource bytes are read once into a cache
 * keyed by name. play closes any current player, stores the file name and loop count, and starts a
 * PlaybackThread. That thread holds this object's lock while it calls createPlayer with the stored
 * name, then reads the player and loop count back through the static accessors. stop and close
 * take the same lock, so they wait for a player that is still being built.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
	private Player player;
	private String fileName = "";
	/**
	 * Maps a resource name to its complete byte array; entries are only added, so a resource that
	 * loaded successfully is not read again.
	 */
	private Hashtable cache = new Hashtable();

	private int loopCount = 0;

	public final void loadResource(String name)
	{
		try {
			InputStream stream = getClass().getResourceAsStream(name);
			int i;
			if ((i = stream.available()) > 0) {
				// available() is only a first guess at the size, so reading goes on to the end
				ByteArrayOutputStream data = new ByteArrayOutputStream(i);
				// The buffer is sized to the first available() value, so a 2048-byte estimate
				// reads up to 2048 bytes per pass until read returns 0 or less.
				byte[] buffer = new byte[i];
				while ((i = stream.read(buffer)) > 0)
					data.write(buffer, 0, i);
				this.cache.put(name, data.toByteArray());
			}
			stream.close();
			return;
		} catch (Exception exception) {
			System.out.println(" 打开声音文件错误！ ");
		}
	}

	public final void createPlayer(String name)
	{
		try {
			if (this.cache.get(name) == null)
				loadResource(name);
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream((byte[])this.cache.get(name)));

			String extension = "";
			// The extension after the last dot is lowercased, so "bgm.MID" gives "mid" and
			// audio/midi; a name without a dot or with an unlisted extension keeps the empty
			// content type.
			int i = name.lastIndexOf('.');
			if (i >= 0)
				extension = name.substring(i + 1).toLowerCase();
			String contentType = "";
			if ((extension.equals("mpg")) || (extension.equals("avi")))
				contentType = "video/mpeg";
			else if ((extension.equals("mid")) || (extension.equals("kar")))
				contentType = "audio/midi";
			else if (extension.equals("wav"))
				contentType = "audio/x-wav";
			else if (extension.equals("jts"))
				contentType = "audio/x-tone-seq";
			else if (extension.equals("txt"))
				contentType = "audio/x-txt";
			else if (extension.equals("amr"))
				contentType = "audio/amr";
			else if (extension.equals("awb"))
				contentType = "audio/amr-wb";
			else if (extension.equals("gif"))
				contentType = "image/gif";
			else if (extension.equals("mp3"))
				contentType = "audio/mp3";
			// a player that an earlier thread left here is closed, not dropped while it plays
			if (this.player != null)
				this.player.close();
			this.player = Manager.createPlayer(stream, contentType);
		} catch (Exception e) {
			System.out.println(" 创建声音文件错误！ ");
		}
	}

	public final synchronized void stop()
	{
		if (this.player != null)
			try {
				this.player.stop();
				// close also clears the stored file name after the player stops.
				close();
			} catch (MediaException e) {
				System.out.println(" 关闭声音文件错误！ ");
			}
	}

	public final synchronized void play(String fileName, int loopCount) {
		close();
		this.fileName = fileName;
		this.loopCount = loopCount;
		new PlaybackThread(this).start();
	}

	public final synchronized void close() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
		this.fileName = "";
	}

	public static String getFileName(SoundPlayer sound) {
		return sound.fileName;
	}

	public static Player getPlayer(SoundPlayer sound) {
		return sound.player;
	}

	public static int getLoopCount(SoundPlayer sound) {
		return sound.loopCount;
	}

	/**
	 * Returns the value it has just stored.
	 */
	public static String setFileName(SoundPlayer sound, String fileName) {
		sound.fileName = fileName;
		return fileName;
	}
}
