/*
 * Stores a text object as its string, anchor point and font size; recovery takes all four from a
 * previous text record.
 */
package com.jalderel.animation.paint.dto;

public final class DraggableTextDto extends DraggableObjectDto {

    /**
     * the text
     */
    private String text;

    /**
     * x of the text
     */
    private double x;

    /**
     * y of the text baseline
     */
    private double y;

    /**
     * font size
     */
    private double fontSize;

    public DraggableTextDto() {
    }

    public DraggableTextDto(String text, double x, double y, double fontSize) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // Text, position and font size come only from a previous text record; paint, pivot and
        // history come from super.recovery in either case.
        if (pre instanceof DraggableTextDto same) {
            text = same.text;
            x = same.x;
            y = same.y;
            fontSize = same.fontSize;
        }
    }
}
