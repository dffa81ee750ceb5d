package cn.projcet.hf.securitycenter.entity;

/**
 * Invite link to share: the page address, its title, a short subtitle and a picture address.
 */
public class ShareUrl {

    public String url;

    public String title;

    public String minTitle;

    public String picture;
}
