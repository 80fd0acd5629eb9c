package com.syteza.ngaridoctor.settings;

/**
 * One slice of the income composition chart: its label, its amount and its colour ("#rrggbb").
 */
public class ChartSlice {
    private String label;
    private double value;
    private String color;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
