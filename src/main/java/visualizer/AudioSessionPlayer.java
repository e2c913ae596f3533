package visualizer;

/**
 * Something that follows the audio of a playback session, given by its id.
 */
public interface AudioSessionPlayer {
    void setPlayer(int audioSessionId);
}
