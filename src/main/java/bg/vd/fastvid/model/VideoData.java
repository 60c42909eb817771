package bg.vd.fastvid.model;

/** One video file: its path and its file name. */
public class VideoData {

    private final String path;
    private final String name;

    public VideoData(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
