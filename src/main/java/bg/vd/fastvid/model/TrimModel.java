package bg.vd.fastvid.model;

/**
 * One segment of the video to save: its start and end (as HH:mm:ss and in ms), its speed code
 * (an ffmpeg filter graph, or "1" for 1x) and label, the file written for it so far ("" before
 * it is cut), whether it keeps its sound, and whether its speed pass is done.
 */
public class TrimModel {

    private final String startTime;
    private final String endTime;
    private final long startLong;
    private final long endLong;
    private final String speed;
    private final String speedText;
    private String path;
    private boolean volume;
    private boolean speedDone;

    public TrimModel(String startTime, String endTime, long startLong, long endLong, String speed, String speedText,
                     String path, boolean volume, boolean speedDone) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startLong = startLong;
        this.endLong = endLong;
        this.speed = speed;
        this.speedText = speedText;
        this.path = path;
        this.volume = volume;
        this.speedDone = speedDone;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartLong() {
        return startLong;
    }

    public long getEndLong() {
        return endLong;
    }

    public String getSpeed() {
        return speed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVolume() {
        return volume;
    }

    public void setVolume(boolean volume) {
        this.volume = volume;
    }

    public boolean isSpeedDone() {
        return speedDone;
    }

    public void setSpeedDone(boolean speedDone) {
        this.speedDone = speedDone;
    }
}
