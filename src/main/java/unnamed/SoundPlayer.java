package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * active becomes true only after a successful load. Until then every method returns false.
 */
public final class SoundPlayer extends ActorBase {
  // fields
  private Player player = null;

  // constructors
  public SoundPlayer() {
    // empty player
  }

  // constructor
  public SoundPlayer(byte[] soundChunk) {
    this.loadDefault(soundChunk);
  }

  // constructor
  public SoundPlayer(byte[] soundChunk, byte soundType) {
    this.load(soundChunk, soundType);
  }

  // play
  public final boolean play(int loopCount) {

    // check for active state
    if (this.active == false)
      return false;

    // play
    try {
      // restart
      this.player.stop();

      // -1 loops indefinitely. A loopCount of 0 throws inside the try, so play returns false.
      this.player.setLoopCount((loopCount == -1) ? -1 : loopCount);
      this.player.start();

      return true;
    } catch (Exception e) {
      return false;
    }

  }

  // stop
  public final boolean stop() {

    // check for active state
    if (this.active == false)
      return false;

    // stop
    try {
      this.player.stop();

      // Polls every 10 ms until the player leaves STARTED.
      while (this.player.getState() == Player.STARTED) {
        try {
          Thread.sleep(10);
        } catch (Exception e) {
        }
      }

      return true;
    } catch (Exception e) {
      return false;
    }

  }

  // return true if playing
  public final boolean isPlaying() {

    // check for active state
    if (this.active == false)
      return false;

    try {
      if (this.player.getState() == Player.STARTED)
        return true; // was playing
    } catch (Exception e) {
    }

    return false;
  }

  // construct (type 0 is AMR, otherwise MIDI)
  public final boolean load(byte[] soundChunk, byte soundType) {

    // type: 0 is AMR, anything else MIDI. Prefetch happens at load time. Any
    // failure returns false and leaves active unchanged.
    try {
      // assimilate sound
      this.type = soundType;
      this.player = Manager.createPlayer(new ByteArrayInputStream(soundChunk),
          (this.type == 0) ? "audio/amr" : "audio/midi");

      // initialize buffers
      this.player.prefetch();

      // mark active
      this.active = true;

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // construct as AMR sound
  public final boolean loadDefault(byte[] soundChunk) {
    return this.load(soundChunk, (byte) 0);
  }
}
