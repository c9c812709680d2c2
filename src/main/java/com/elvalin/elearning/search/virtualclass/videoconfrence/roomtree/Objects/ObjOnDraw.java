package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

import java.util.ArrayList;

/**
 * One board stroke as sent over the socket. drawTool is pen, line, rectangle, rectangle_fill,
 * ellipse, ellipse_fill, circle, arrow or eraser; lineColor "#RRGGBB"; size is the sender's canvas
 * "width,height"; points are "x,y" in the sender's canvas pixels (firstPoint/lastPoint for shapes,
 * path for pen and eraser).
 */
public class ObjOnDraw {
    private String drawTool = "";
    private String lineColor = "";
    private String lineWidth = "";
    private String size = "";
    private String firstPoint = "";
    private String lastPoint = "";
    private ArrayList<String> path = new ArrayList<>();

    public String getDrawTool() {
        return drawTool;
    }

    public void setDrawTool(String drawTool) {
        this.drawTool = drawTool;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(String lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(String firstPoint) {
        this.firstPoint = firstPoint;
    }

    public String getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(String lastPoint) {
        this.lastPoint = lastPoint;
    }

    public ArrayList<String> getPath() {
        return path;
    }

    public void setPath(ArrayList<String> path) {
        this.path = path;
    }
}
