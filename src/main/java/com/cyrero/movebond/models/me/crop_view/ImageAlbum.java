package com.cyrero.movebond.models.me.crop_view;

/**
 * One photo album (a MediaStore bucket): its id and name, the id of the image shown as its cover
 * and the number of images in it.
 */
public class ImageAlbum {
    private String buket_id;
    private String ablumName;
    private int imageid;
    private String count;

    public ImageAlbum(String buket_id, String ablumName, int imageid, String count) {
        this.buket_id = buket_id;
        this.ablumName = ablumName;
        this.imageid = imageid;
        this.count = count;
    }

    public String getBuket_id() {
        return buket_id;
    }

    public String getAblumName() {
        return ablumName;
    }

    public int getImageid() {
        return imageid;
    }

    public String getCount() {
        return count;
    }
}
