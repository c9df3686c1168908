package net.valritor.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 *     The detail info for one whole brand.
 *     This bean contains brand, trade, trademark, and
 *     a list of videos.
 * </p>
 */
public class BrandDetailInfo implements Serializable {

    /**
     * Public fields alongside getters; both give the same references.
     */
    public Brand brand;

    public Brand trade;

    public List<Brand> trademark;

    // all videos in this brand
    private List<VideoItem> video;

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Brand getTrade() {
        return trade;
    }

    public void setTrade(Brand trade) {
        this.trade = trade;
    }

    public List<Brand> getTrademark() {
        return trademark;
    }

    public void setTrademark(List<Brand> trademark) {
        this.trademark = trademark;
    }

    public List<VideoItem> getVideo() {
        return video;
    }

    public void setVideo(List<VideoItem> video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // Leaves out trade and video, so logs of this object do not show them.
        return "BrandDetailInfo{" +
                "brand=" + brand +
                ", trademark=" + trademark +
                '}';
    }
}
