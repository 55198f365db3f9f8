import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * This holds at most one Player, which loops a MIDI resource until the next call.
 */
final class MusicPlayer {
    private Player player;

    /**
     * The held player is stopped and closed. A resource then gets a new player, looped without
     * end at the given volume; null leaves the music off.
     */
    public final void play(String resource, int volume) {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            if (resource != null) {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
                this.player.setLoopCount(-1);
                this.player.realize();
                VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(volume);
                }
                this.player.start();
            }
        }
        catch (Exception exception) {
            // without an audio device the game goes on in silence
        }
    }
}
