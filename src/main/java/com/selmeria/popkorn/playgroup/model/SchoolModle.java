/*
 * A school's name and the paths of its logo and two images.
 */
package com.selmeria.popkorn.playgroup.model;

public class SchoolModle {
    public String name;
    public String logoPath;
    public String image1Path;
    public String image2Path;
}
