/*
 * A plain holder for one song's title, URL and image text, read and written through getters and
 * setters with no checks.
 */
package utility.videosongs;

public class DataItemone {
    String songtitle;
    String songurl;

    public String getSongtitle() {
        return songtitle;
    }

    public void setSongtitle(String songtitle) {
        this.songtitle = songtitle;
    }

    public String getSongurl() {
        return songurl;
    }

    public void setSongurl(String songurl) {
        this.songurl = songurl;
    }

    public String getSongimage() {
        return songimage;
    }

    public void setSongimage(String songimage) {
        this.songimage = songimage;
    }

    /**
     * Declared after its accessors, but it is used like the other two fields and starts as null
     * until set.
     */
    String songimage;
}
