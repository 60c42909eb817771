package bg.vd.fastvid.model;

/** A speed: the label shown in the speed list and the ffmpeg filter graph that makes it. */
public class FFModel {

    private final String id;
    private final String value;
    private final float factor;

    public FFModel(String id, String value, float factor) {
        this.id = id;
        this.value = value;
        this.factor = factor;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
