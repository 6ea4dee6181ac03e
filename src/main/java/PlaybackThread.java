import javax.microedition.media.MediaException;

final class PlaybackThread extends Thread {
	private final SoundPlayer sound;

	PlaybackThread(SoundPlayer sound) {
		this.sound = sound;
	}
	public final void run() {
		// The player is created and started under the SoundPlayer's lock, so play, stop and close
		// wait for it instead of closing it halfway.
		synchronized (this.sound) {
			try {
				try {
					this.sound.createPlayer(SoundPlayer.getFileName(this.sound));
				} catch (Throwable ignored) {
					// any failure while creating the player is ignored
				}
				// no player when the sound could not be loaded or created
				if (SoundPlayer.getPlayer(this.sound) == null)
					return;
				// Realize and prefetch come before start, and the loop count is set before the player
				// is started.
				SoundPlayer.getPlayer(this.sound).realize();
				SoundPlayer.getPlayer(this.sound).prefetch();
				SoundPlayer.getPlayer(this.sound)
						.setLoopCount(SoundPlayer.getLoopCount(this.sound));
				SoundPlayer.getPlayer(this.sound).start();
			} catch (MediaException e) {
				e.printStackTrace();
				// A media error clears the file name, as close does.
				SoundPlayer.setFileName(this.sound, "");
			}
		}
	}
}
