// Stand-in for the DP content SDK's drama bean (com.bytedance.sdk.dp.DPDrama); fields computed from the id.
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    public String title;
    public String coverImage;
    public int total;

    DPDrama(long id) {
        this.id = id;
        this.title = "短剧 " + id;
        this.coverImage = "drama/" + id + "/cover.jpg";
        this.total = 20 + (int) (Math.abs(id) % 61);
    }
}
